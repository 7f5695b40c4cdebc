import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game screen: its fields and the paint method, which draws the title, menu, help,
// options, level intro, gameplay, score table and ending frames by state.
class GameScreen extends FullCanvas
  implements Runnable
{
  public Random random = new Random();
  public long startTime;
  public long frameTime;
  public Image[] sprites;
  public Image[] images;
  public Image backBuffer;
  public Image[] fontImages;
  /**
   * Starts at -1, which matches no case in paint, so nothing is drawn until a state is assigned.
   */
  public int gameState = -1;
  /**
   * The layout below uses fixed coordinates for a 176x208 screen.
   */
  public int screenWidth = 176;
  public int screenHeight = 208;
  public boolean loaded;
  public int frame;
  public boolean dialogOpen;
  public int level;
  public int creditsY;
  public int frameCounter;
  public boolean finished;
  public int[][] entities;
  public int[] flags2 = new int[8];
  public int[][] enemyPositions;
  public int[][] bullets = new int[10][6];
  public int[] counters = new int[11];
  public int[][] effects;
  public boolean[] flags = new boolean[3];
  public long deadline;
  public int charIndex;
  /**
   * At -1 no row in the score table blinks, because the loop index only runs 0 to 4.
   */
  public int currentLevel = -1;
  public byte[][][][] frameData = new byte[15][][][];
  public byte[][][] frameData2;
  public byte[] widths = {0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1};
  public int[] cooldowns = new int[5];
  public String[] helpStrings;
  public String[] endingMessages = {"Snowman", "The Devil", "Rescued princess.", "Happy Ending.", "Congrats! "};
  public int scrollOffset;

  public void paint(Graphics g)
  {
    int i;
    switch (this.gameState)
    {
    case 0:
      g.setColor(16777215);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      drawClipped(g, this.fontImages[0], 30, 64, 0, 0, 116, 79, false);
      // The splash shows for 2 seconds. startTime is reset on leaving, so the next screen's 2
      // seconds count from here.
      if (2000L < System.currentTimeMillis() - this.startTime) {
        this.gameState = 1;
        this.startTime = System.currentTimeMillis();
      }
      break;
    case 1:
      g.setColor(16777215);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);

      drawClipped(g, this.fontImages[0], 32, 115, 48, 116, 70, 11, false);
      drawClipped(g, this.fontImages[0], 107, 97, 48, 79, 45, 37, false);
      drawClipped(g, this.fontImages[0], 51, 130, 48, 127, 74, 13, false);

      drawClipped(g, this.fontImages[0], 25, 44, 0, 80, 48, 51, false);
      if (2000L < System.currentTimeMillis() - this.startTime)
      {
        // Title images load once, on the frame the second splash ends, before the title state
        // first paints.
        loadImages(new String[] { 
                    String.valueOf(new StringBuffer().append("/ui/").append("title").append(".png")), 
                    String.valueOf(new StringBuffer().append("/ui/").append("titleback").append(".png")) });
        this.gameState = 2;
        this.flags2[0] = 1;
        this.flags2[1] = 0;
        this.frameCounter = 0;
        // Title snow: [0] is the flake kind (0 is large, 1 is small), [1] is x and [2] is y.
        // Math.abs of a remainder keeps x in 0..175 and y in 0..207.
        this.entities = new int[30][12];
        for (i = 0; i < this.entities.length; i++) {
          this.entities[i][1] = Math.abs(this.random.nextInt() % this.screenWidth);
          this.entities[i][2] =Math.abs(this.random.nextInt() % this.screenHeight);
          this.entities[i][0] = Math.abs(this.random.nextInt() % 2);
        }
      }
      break;
    case 2:
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      g.drawImage(this.fontImages[1], 0, 120, 0);
      for (i = 0; i < this.entities.length; i++) {
        if (this.entities[i][0] == 0) {
          drawClipped(g, this.fontImages[0], this.entities[i][1], this.entities[i][2], 147, 68, 6, 6, false);
        }
        else {
          drawClipped(g, this.fontImages[0], this.entities[i][1], this.entities[i][2], 148, 76, 3, 3, false);
        }
        // x drifts by -1, 0 or +1 each frame, while y only moves down by 0 or 1.
        this.entities[i][1] += this.random.nextInt() % 2;
        this.entities[i][2] += Math.abs(this.random.nextInt() % 2);

        if (this.entities[i][2] > this.screenWidth) {
          this.entities[i][1] = Math.abs(this.random.nextInt() %
                                         this.screenWidth);
          this.entities[i][2] = 0;
        }
      }

      drawClipped(g, this.fontImages[0], 45, 147, 116, 0, 9, 10, false);
      drawClipped(g, this.fontImages[0], 122, 147, 116, 0, 9, 10, true);

      drawClipped(g, this.fontImages[0], 45, 23, 0, 67, 75, 65, false);

      drawClipped(g, this.fontImages[0], 35, 65, 74, 107, 85, 21, false);

      drawClipped(g, this.fontImages[0], 29, 27, 0, 0, 27, 28, false);
      drawClipped(g, this.fontImages[0], 59, 13, 28, 0, 26, 25, false);
      drawClipped(g, this.fontImages[0], 92, 44, 129, 0, 26, 26, false);
      drawClipped(g, this.fontImages[0], 120, 36, 127, 27, 27, 27, false);

      drawClipped(g, this.fontImages[0], 121, 68, 0, 48, 26, 8, false);
      drawClipped(g, this.fontImages[0], 8, 200, 26, 48, 35, 7, false);
      drawClipped(g, this.fontImages[0], 53, 199, 0, 60, 114, 7, false);
      int[][] rects ={{54, 0, 62, 20}, {75, 86, 62, 20}, {0, 28, 62, 20}, {74, 67, 62, 20}, {62, 19, 62, 20}, {61, 40, 62, 20}};

      // The selected item's strip is centred on (87,152) by subtracting half its size. For 62x20
      // it is drawn at (56,142).
      drawClipped(g, this.fontImages[0], 87 - (rects[this.frameCounter][2] >> 
                              1), 152 - (rects[this.frameCounter][3] >> 1), rects[this.frameCounter][0], rects[this.frameCounter][1], rects[this.frameCounter][2], rects[this.frameCounter][3], false);

      // flags2[0] is the walker's x and also picks one of 8 animation frames. The second sprite
      // trails to its left.
      drawClipped(g, this.sprites[0], this.flags2[0], 97, 
                  this.frameData[0][5][(this.flags2[0] % 8)][0], this.frameData[0][5][(this.flags2[0] % 8)][1], this.frameData[0][5][(this.flags2[0] % 8)][2], this.frameData[0][5][(this.flags2[0] % 8)][3], false);

      drawClipped(g, this.sprites[1], this.flags2[0] - this.frameData[0][5][(this.flags2[0] % 2)][2], 99, this.frameData[1][0][(this.flags2[0] % 2)][0], this.frameData[1][0][(this.flags2[0] % 2)][1], this.frameData[1][0][(this.flags2[0] % 2)][2], this.frameData[1][0][(this.flags2[0] % 2)][3], false);
      this.flags2[0] -= 1;
      // The walker wraps back to the right edge once it passes x=0.
      if (this.flags2[0] < 0) this.flags2[0] = this.screenWidth;
      break;




    case 4:
      if(this.finished) this.movePlayer();
      // Without help text nothing is drawn, but movePlayer above has still run.
      if(this.helpStrings==null) return;
      g.setFont( Font.getFont(0, 0, Font.SIZE_SMALL) );
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      // Help text is indented 15 px. The translate is undone before the frame border is drawn.
      g.translate(15, 0);
      for (i = 0; i < this.helpStrings.length; i++) {
        // Rows are 14 px apart and shifted by scrollOffset. A "line" entry becomes a rule through
        // the middle of its row (+7).
        if(this.helpStrings[i].equals("line")) g.drawLine(0, this.scrollOffset+(i*14)+7, this.screenWidth, this.scrollOffset+(i*14)+7);
        else if(i>=20 && i<= 23)
        {
        // Rows 20-23 use spriteRects 0-3 as icons, and the text starts 5 px after the icon's
        // width.
        drawClipped(g, this.sprites[1], 2, this.scrollOffset+(i*14)+2,
                    this.spriteRects[i-20][0], this.spriteRects[i-20][1], this.spriteRects[i-20][2], this.spriteRects[i-20][3],false);
         // The full-screen clip is restored before the text is drawn.
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(0, 0, this.screenWidth, this.screenHeight);
         g.drawString(this.helpStrings[i], 2+this.spriteRects[i-20][2] +5 ,this.scrollOffset+(i*14), 0);
        }
         else if(i>=24 && i<= 25)
        {
        // Rows 24-25 use spriteRects 9-10.
        drawClipped(g, this.sprites[1], 2, this.scrollOffset+(i*14)+2,
                    this.spriteRects[i-15][0], this.spriteRects[i-15][1], this.spriteRects[i-15][2], this.spriteRects[i-15][3],false);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(0, 0, this.screenWidth, this.screenHeight);
         g.drawString(this.helpStrings[i], 2+this.spriteRects[i-15][2] +5 ,this.scrollOffset+(i*14), 0);
        }
        else if(i==26)
        {
        drawClipped(g, this.sprites[3], 2 ,this.scrollOffset+(i*14)+3, 0, 35, 72, 12 ,false);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.clipRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawString(this.helpStrings[i],79 ,this.scrollOffset+(i*14), 0);
        
        }
        else
        {
          // Plain rows are drawn only while some of their 14 px is on screen (-14 < y < 208).
          if (this.scrollOffset +(i*14) > -14  &&  this.scrollOffset + (i*14) < this.screenHeight)
            g.drawString(this.helpStrings[i], 2, this.scrollOffset + (i * 14), 0);
          }
      }
      g.translate(-15, 0);
      for (i = 0; i < 5; i++) {
        // Five 39 px tiles from x=10 reach 205, past the 176 px width. The right edge at 166 is
        // drawn next and covers the overhang, and the corners are drawn last.
        drawClipped(g, this.fontImages[0], 10 + i * 39, 0, 11, 0, 39, 10, false);
        drawClipped(g, this.fontImages[0], 10 + i * 39, 198, 11, 0, 39, 10, false);
      }
      for (i = 0; i < 5; i++) {
        drawClipped(g, this.fontImages[0], 0, 10 + i * 39, 0, 11, 10, 39, false);
        drawClipped(g, this.fontImages[0], 166, 10 + i * 39, 0, 11, 10, 
                    39, false);
      }
      drawClipped(g, this.fontImages[0], 0, 0, 0, 0, 10, 10, false);
      drawClipped(g, this.fontImages[0], 166, 0, 0, 0, 10, 10, true);
      drawClipped(g, this.fontImages[0], 0, 198, 10, 10, 10, 10, false);
      drawClipped(g, this.fontImages[0], 141, 163, 50, 0, 35, 45, false);

      drawClipped(g, this.fontImages[0], 0, 0, 20, 10, 17, 17, false);
      drawClipped(g, this.fontImages[0], 23, 0, 37, 10, 9, 10, false);
      drawClipped(g, this.fontImages[0], 0, 20, 37,10, 9, 10, false);

      break;
    case 5:
    {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      


      g.setFont( Font.getFont(0, 0, Font.SIZE_SMALL) );
      g.setColor(16777215);
      String labels[]={"Audio:","Music:","Auto:"};
      for (i = 0; i < labels.length; i++)
      {
        // The row at index frameCounter is highlighted. flags needs one entry for each of the 3
        // labels.
        if(i==this.frameCounter) g.setColor(74, 175, 255);
        else g.setColor(16777215);
         g.drawString(labels[i], 40, 60+(i*40), 0);
         if(this.flags[i]) g.drawString("Y", 115,60+(i*40), 0);
         else g.drawString("N", 115,60+(i*40), 0);
      }


      

      for (i = 0; i < 5; i++) {
        drawClipped(g, this.fontImages[0], 10 + i * 39, 0, 11, 0, 39, 10, false);
        drawClipped(g, this.fontImages[0], 10 + i * 39, 198, 11, 0, 39, 10, false);
      }
      for (i = 0; i < 5; i++) {
        drawClipped(g, this.fontImages[0], 0, 10 + i * 39, 0, 11, 10, 39, false);
        drawClipped(g, this.fontImages[0], 166, 10 + i * 39, 0, 11, 10,
                    39, false);
      }
      drawClipped(g, this.fontImages[0], 0, 0, 0, 0, 10, 10, false);
      drawClipped(g, this.fontImages[0], 166, 0, 0, 0, 10, 10, true);
      drawClipped(g, this.fontImages[0], 0, 198, 10, 10, 10, 10, false);
      drawClipped(g, this.fontImages[0], 141, 163, 50, 0, 35, 45, false);

      drawClipped(g, this.fontImages[0], 0, 0, 20, 10, 17, 17, false);
      drawClipped(g, this.fontImages[0], 23, 0, 37, 10, 9, 10, false);
      drawClipped(g, this.fontImages[0], 0, 20,37, 10, 9, 10, false);
    }
      
      break;


    case 6:

       // frame is the height of the black band. With the dialog open the band grows from the top,
       // otherwise from the bottom. The icon and level number sit at the band's middle.
       if(this.loaded && this.dialogOpen) {
         g.drawImage(this.backBuffer, 0, 32, 0);
         if(this.level==18 &&this.loaded)
         {
         // Level 18 adds a side piece at each edge. The right one is mirrored at 143, since 143+33
         // equals the 176 width.
         drawClipped(g, this.images[1], 0, 111,0, 47, 33, 55, false);
         drawClipped(g, this.images[1], 143, 111,0, 47, 33, 55,true);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
                  g.clipRect(0, 0, this.screenWidth, this.screenHeight);
         }
         g.setColor(0);
         g.fillRect(0, 0, this.screenWidth, this.frame);
         drawClipped(g, this.sprites[0], this.screenWidth >> 1, this.frame >>
                     1, this.frameData[0][14][0][0], this.frameData[0][14][0][1], this.frameData[0][14][0][2], this.frameData[0][14][0][3], false);



//let's indicate the next level.
         g.setColor(0xff0000);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(0, 0, this.screenWidth, this.screenHeight);
         drawClipped(g, this.sprites[4],77, (this.frame >> 1)-14,0, 0, 14, 14,false);
         // The number shown is 1-based. A single digit (level < 9) puts the trailing icon at 102,
         // and two digits push it 10 px further to 112.
         drawAlignedNumber(g, 92, (this.frame >> 1)-14, this.level + 1,0);
         if(this.level<9 )
         drawClipped(g, this.sprites[4],102, (this.frame >> 1)-14,14, 0, 14, 14,false);
         else
         drawClipped(g, this.sprites[4],112, (this.frame >> 1)-14,14, 0, 14, 14,false);

      } else {
        g.setColor(0);
        g.fillRect(0, this.screenHeight - this.frame, this.screenWidth,
                   this.frame);
        drawClipped(g, this.sprites[0], this.screenWidth >> 1, this.screenHeight - (this.frame >> 1), this.frameData[0][14][0][0], this.frameData[0][14][0][1], this.frameData[0][14][0][2], this.frameData[0][14][0][3], false);


//let's indicate the next level.
         g.setColor(0xff0000);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(0, 0, this.screenWidth, this.screenHeight);
         drawClipped(g, this.sprites[4],77, this.screenHeight- (this.frame >> 1)-14,0, 0, 14, 14,false);
         drawAlignedNumber(g, 92, this.screenHeight- (this.frame >> 1)-14, this.level + 1,0);
         if(this.level <9 )
         drawClipped(g, this.sprites[4],102, this.screenHeight - (this.frame >> 1)-14,14, 0, 14, 14,false);
         else
         drawClipped(g, this.sprites[4],112, this.screenHeight - (this.frame >> 1)-14,14, 0, 14, 14,false);

      }



      break;
    case 3:
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);

				g.drawImage(this.backBuffer, 0, 32, 0);
        this.drawHud(g);


g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.clipRect(0, 0, this.screenWidth, this.screenHeight);
      // The box under index frameCounter is filled white and the other black. sprites[5] is drawn
      // over both afterwards.
      if (this.frameCounter == 0) {
        g.setColor(16777215);
        g.fillRect(62, 111, 20, 15);
        g.setColor(0);
        g.fillRect(99, 111, 20, 15);
      } else {

        g.setColor(0);
        g.fillRect(62, 111, 20, 15);
        g.setColor(16777215);
        g.fillRect(99, 111, 20, 15);
      }
g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.clipRect(0, 0, this.screenWidth, this.screenHeight);
      g.drawImage(this.sprites[5], 47, 71, 0);
      
      break;
    case 7:
				g.setColor(0);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        
        //apply the background.
				g.drawImage(this.backBuffer, 0, 32, 0);
        
        // State is updated before this frame's actors are painted.
        this.updateGame();


        this.updateEnemies();

        this.paintActors(g);
        this.drawHud(g);

        break;

        case 8:
                  if(this.finished) this.movePlayer();
        g.setColor(0);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);

				g.drawImage(this.backBuffer, 0, 32, 0);
     
      this.paintTerrain(g);
        this.paintProjectiles(g);
        this.paintActors(g);

        this.updateItems(g);
 this.updateStageTransition();
        this.updateGame();


         this.updateActors();
        this.drawHud(g);
          // counters[6] counts down once a second, and the player is not updated while it is above
          // 0.
          if( 1000L < (System.currentTimeMillis() - this.startTime) ) 
        {
          this.startTime = System.currentTimeMillis();
          if(this.counters[6] >0) this.counters[6]--;
        }

        if(this.counters[6] <=0)
        this.updatePlayer(g);

        break;
    case 9:
      // frameTime is not reset here, so once 10 seconds have passed this block runs every frame.
      if(10000L < (System.currentTimeMillis() - this.frameTime) ) 
      {
        for (i=1;i<this.entities.length;i++)
        {
          // Every slot after the first whose type is above 1 gets [8]=0 and [5]=4.
          if(this.entities[i][0]>0 && this.entities[i][0] !=1)
          {
            this.entities[i][8]=0;
            this.entities[i][5]=4;
          }
        }

       //wait until every slot after the first has a negative type
        for (i=1;i<this.entities.length;i++)
        {
          // Stops at the first non-negative type. i reaches the length only if every slot after
          // the first is negative.
          if(this.entities[i][0]>=0 ) break;
        }
        
        if(i==this.entities.length) {
          this.gameState=8;
          // The first row array itself is shared, not copied, so the player row is the same object
          // in both arrays.
          this.enemyPositions[0]=this.entities[0]; //keep the first entity's data.
          //now we switch array instances.
          this.entities=this.enemyPositions;
        }
      }
      
      if(this.finished) this.movePlayer();
        g.setColor(0);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				g.drawImage(this.backBuffer, 0, 32, 0);
       this.paintTerrain(g);
      

       this.updateGame();
			 this.updateActors();
			 this.paintActors(g);
       this.drawHud(g);
   
      break;
    case 10:
      if(this.finished) this.movePlayer();
      g.setColor(0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
          g.drawImage(this.backBuffer, 0, 32, 0);

                 this.paintTerrain(g);
       this.updateActors();
       this.paintScene(g);
       this.paintActors(g);
      this.drawHud(g);
     this.updateGame();
    this.updateStageTransition();
      this.updateItems(g);
      break;

    case 11:
      if(this.finished) this.movePlayer();
      g.setColor(0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);

          g.drawImage(this.backBuffer, 0, 32, 0);


         this.paintTerrain(g);
  this.paintActors(g);
       this.paintOverlay(g);
     this.updateActors();
    //now, the hud.
      this.drawHud(g);

     this.updateGame();
    this.updateStageTransition();
    this.updateItems(g);
      break;
    case 12:
      if(this.finished) this.movePlayer();
                g.setColor(0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);

          //apply the background.
          this.paintScene2(g);

       this.paintTerrain(g);
    this.paintProjectiles(g);
        this.updateItems(g);

        this.paintActors(g);

       this.updateGame();

        //now, the hud.
        this.drawHud(g);
         this.updateActors();
       this.updateStageTransition();
        break;
    case 13: {
    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
           for (i = 0; i < 5; i++)
      {
        drawClipped(g, this.fontImages[1], 10 + i * 39, 0, 11, 0, 39, 10, false);
        drawClipped(g, this.fontImages[1], 10 + i * 39, 198, 11, 0, 39, 10, false);
      }
      for (i = 0; i < 5; i++)
      {
        drawClipped(g, this.fontImages[1], 0, 10 + i * 39, 0, 11, 10, 39, false);
        drawClipped(g, this.fontImages[1], 166, 10 + i * 39, 0, 11, 10,
                    39, false);
      }
      drawClipped(g, this.fontImages[1], 0, 0, 0, 0, 10, 10, false);
      drawClipped(g, this.fontImages[1], 166, 0, 0, 0, 10, 10, true);
      drawClipped(g, this.fontImages[1], 0, 198, 10, 10, 10, 10, false);
      drawClipped(g, this.fontImages[1], 141, 163, 50, 0, 35, 45, false);

      drawClipped(g, this.fontImages[1], 0, 0, 20, 10, 17, 17, false);
      drawClipped(g, this.fontImages[1], 23, 0, 37, 10, 9, 10, false);
      drawClipped(g, this.fontImages[1], 0, 20,37, 10, 9, 10, false);
      for (i = 0; i < 3; i++)
      {
        drawClipped(g, this.fontImages[0], 50 + i * 30, 20, 76 + i * 21, 67, 19, 19, false);
      }      
      // frameCounter cycles 0..9. The entry at currentLevel is hidden on counts 0-4 and shown on
      // 5-9, a 10-frame blink.
      frameCounter++;
      if (this.frameCounter >= 10) this.frameCounter=0;
        for (i = 0; i < 5; i++)
        {
          // The five rows are 30 px apart starting at y=54. cooldowns supplies the value in the
          // right column.
          drawNumber(g, 26,  54 + i * 30,  i+1);

          // the entry at currentLevel blinks
          if(i != this.currentLevel  || this.frameCounter >= 5)
            drawNumber(g, 105,  54 + i * 30,  this.cooldowns[i]);
        } 
        break;
    }
	case 14: {
        int j = 0;
        g.setColor(0);
        g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        

        g.setColor(232, 233, 144);
        g.setFont( Font.getFont(0,0,Font.SIZE_SMALL) );
        g.translate(15,0);
        for (i = 0; i < this.endingMessages.length; i++)
          g.drawString(this.endingMessages[i], 0, this.creditsY + (i * 14), 0);

        // Credits rise 1 px per frame until the block is vertically centred. With 5 lines that is
        // (208-70)/2 = 69.
        if (this.creditsY >  (this.screenHeight-
                               (this.endingMessages.length*14))/2 )  this.creditsY--;
        
        g.translate(-15,0);
        // fireworks: positions and speeds are 24.8 fixed point
        for (i = 0; i < this.entities.length; i++) {
          int col = this.entities[i][4];
          g.setColor(col);
          // A dot is drawn both before and after the move, so each particle leaves a 2-point trail
          // per frame.
          g.drawLine(this.entities[i][0] >> 8, this.entities[i][1] >> 8,
                     this.entities[i][0] >> 8, this.entities[i][1] >> 8);

          this.entities[i][0] += this.entities[i][2];
          this.entities[i][1] += this.entities[i][3];
          g.drawLine(this.entities[i][0] >> 8, this.entities[i][1] >> 8,
                     this.entities[i][0] >> 8, this.entities[i][1] >> 8);

          // Gravity adds 80 (about 0.31 px) to the vertical speed every frame.
          this.entities[i][3] += 80;
          // Once a particle is falling, each colour channel fades by 8 per frame and is clamped at
          // 0, so a full channel reaches black in about 32 frames.
          if (this.entities[i][3] > 0)
          {
            int r = (col & 0xff0000) >> 16;
            int g2 = (col & 0xff00) >> 8;
            int b = col & 0xff;

            r -= 8;
            if (r < 0) r = 0;
            g2 -= 8;
            if (g2 < 0) g2 = 0;
            b -= 8;
            if (b < 0) b = 0;

            col = (r << 16) + (g2 << 8) + b;
            this.entities[i][4] = col;
          }
          // j counts finished particles, meaning those that are black or below the screen. A new
          // burst starts only when all are finished.
          if ((this.entities[i][4] == 0) ||
              (this.entities[i][1] >> 8 > this.screenHeight)) {
            j++;
          }

        }
        
        if (j == this.entities.length) {
          // The burst centre falls in 20..109 on both axes.
          int midX = Math.abs(this.random.nextInt() % 90) + 20;
          int midY = Math.abs(this.random.nextInt() % 90) + 20;

          for (i = 0; i < this.entities.length; i++) {
            this.entities[i][0] = (midX << 8);
            this.entities[i][1] = (midY << 8);
            // Horizontal speed is -399..399 (up to about 1.56 px per frame). Vertical speed is
            // -500..-999, upward at about 1.95 to 3.9 px per frame.
            this.entities[i][2] = this.random.nextInt() % 400;
            this.entities[i][3] = -500 - Math.abs(this.random.nextInt() % 500);
            // The colour stays below 0xFF0000, so red never exceeds 0xFE. A colour of 0 counts as
            // finished at once.
            this.entities[i][4] = Math.abs(this.random.nextInt() % 16711680);
          }


        }

      }
      break;
    }
  }



}
