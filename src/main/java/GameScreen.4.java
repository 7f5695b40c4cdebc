import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Positions are 8.8 fixed point (value >> 8 gives pixels) and y is the bottom edge, since drawing
 * subtracts the frame height. The tile grid is 11 px square and starts at pixel y 32, so row = (y
 * - 32) / 11.
 */
class GameScreen
  extends FullCanvas
  implements Runnable
{
  public MIDlet midlet;
  
  public Random random = new Random();
  
  public Image[] sprites;
  
  public int gameState = -1;
  
  public int nextState = -1;
  
  public byte[][] map = new byte[13][16];
  
  public int screenWidth = 176;
  
  public int score;
  
  public int lives;
  
  public boolean finished;
  
  public int stage;
  
  public int[][] entities;
  
  public int[] flags2 = new int[8];
  
  public int[][] shots = new int[10][5];
  
  public int[][] items = new int[15][4];
  
  public int[][] bullets = new int[10][6];
  
  public boolean[] flags = new boolean[3];
  
  public Sound sound;
  
  public int lastBonusScore = 0;
  
  public byte[][][][] frameData = new byte[15][][][];
  
  public byte[][][] frameData2;
  
  public byte[] widths = {
    0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 
    3, 4, 8, 4, 1 };
  
  public int[] speeds = {
    450, 1500, 150, 500, 500, 500, 550, 500, 500, 500, 
    400, 450, 500, 400, 300 };
  
  public String[] imagePaths = {
    "", 
    "", 
    "", 
    "/img/01.png", 
    "/img/02.png", 
    "/img/03.png", 
    "/img/04.png", 
    "/img/03.png", 
    "/img/05.png", 
    "/img/02.png", 
    "/img/06.png", 
    "/img/07.png", 
    "/img/08.png", 
    "/img/09.png", 
    "/img/10.png", 
    "/img/11.png", 
    "/img/12.png" };
  
  public byte[][][] shotFrames = {
    {
    { 0, 0, 3, 7 }, { 3, 0, 3, 7 } }, 
    {
    { 6, 0, 9, 9 }, { 15, 0, 9, 9 } } };
  
  public String[] helpStrings;
  
  /**
   * Puts the player, entity slot 0, at screenWidth << 7 = 176 * 128 = 22528, which is 88 px
   * (mid-screen), and at y 41728 >> 8 = 163 px.
   */
  public void resetPlayer()
  {
    this.flags2[0] = 0;
    this.flags2[1] = 0;
    this.flags2[2] = 0;
    this.flags2[3] = 0;
    this.flags2[4] = -1;
    this.flags2[5] = -1;
    this.flags2[6] = 40;
    this.flags2[7] = 0;
    this.entities[0][5] = 0;
    this.entities[0][6] = 0;
    this.entities[0][3] = 0;
    this.entities[0][1] = (this.screenWidth << 7);
    this.entities[0][2] = 41728;
  }
  
  // Takes the first free slot; positions are 8.8 fixed point. Returns -1 when all slots are in use.
  public int addProjectile(int kind, int x, int y, int direction)
  {
    for (int i = 0; i < this.bullets.length; i++) {
      if (this.bullets[i][0] < 0)
      {
        this.bullets[i][0] = kind;
        this.bullets[i][1] = x;
        this.bullets[i][2] = y;
        this.bullets[i][4] = direction;
        if (kind == 5) {
          this.bullets[i][5] = 100;
        } else {
          this.bullets[i][5] = 500;
        }
        this.bullets[i][3] = 0;
        return i;
      }
    }
    return -1;
  }
  
  /**
   * This both moves and draws, so each call advances every live projectile by one tick.
   */
  public void paintProjectiles(Graphics graphics)
  {
    for (int i = 0; i < this.bullets.length; i++) {
      if (this.bullets[i][0] >= 0) {
        switch (this.bullets[i][0])
        {
        case 0: 
          this.bullets[i][3] += 1;
          if (this.bullets[i][3] >= this.projectileFrames[0].length) {
            this.bullets[i][3] = 0;
          }
          // Kind 0 moves 300 (about 1.17 px) toward the player on each axis per tick. It is drawn
          // only on even frames, with a jitter of -2..2 px from nextInt() % 3.
          if (this.bullets[i][1] < this.entities[0][1])
          {
            this.bullets[i][4] = 1;
            this.bullets[i][1] += 300;
            if (this.bullets[i][3] % 2 == 0) {
              drawClipped(graphics, this.sprites[2], (this.bullets[i][1] >> 8) + this.random.nextInt() % 3, (this.bullets[i][2] >> 8) - this.projectileFrames[0][this.bullets[i][3]][3] + this.random.nextInt() % 3, this.projectileFrames[0][this.bullets[i][3]][0], this.projectileFrames[0][this.bullets[i][3]][1], this.projectileFrames[0][this.bullets[i][3]][2], this.projectileFrames[0][this.bullets[i][3]][3], true);
            }
          }
          else
          {
            this.bullets[i][4] = 0;
            this.bullets[i][1] -= 300;
            if (this.bullets[i][3] % 2 == 0) {
              drawClipped(graphics, this.sprites[2], (this.bullets[i][1] >> 8) + this.random.nextInt() % 3, (this.bullets[i][2] >> 8) - this.projectileFrames[0][this.bullets[i][3]][3] + this.random.nextInt() % 3, this.projectileFrames[0][this.bullets[i][3]][0], this.projectileFrames[0][this.bullets[i][3]][1], this.projectileFrames[0][this.bullets[i][3]][2], this.projectileFrames[0][this.bullets[i][3]][3], false);
            }
          }
          if (this.bullets[i][2] < this.entities[0][2]) {
            this.bullets[i][2] += 300;
          } else {
            this.bullets[i][2] -= 300;
          }
          break;
        case 1: 
        {
          if (this.bullets[i][4] == 0)
          {
            this.bullets[i][1] -= 800;
            drawClipped(graphics, this.sprites[2], this.bullets[i][1] >> 8, (this.bullets[i][2] >> 8) - this.projectileFrames[1][this.bullets[i][3]][3], this.projectileFrames[1][this.bullets[i][3]][0], this.projectileFrames[1][this.bullets[i][3]][1], this.projectileFrames[1][this.bullets[i][3]][2], this.projectileFrames[1][this.bullets[i][3]][3], false);
          }
          else
          {
            this.bullets[i][1] += 800;
            drawClipped(graphics, this.sprites[2], this.bullets[i][1] >> 8, (this.bullets[i][2] >> 8) - this.projectileFrames[1][this.bullets[i][3]][3], this.projectileFrames[1][this.bullets[i][3]][0], this.projectileFrames[1][this.bullets[i][3]][1], this.projectileFrames[1][this.bullets[i][3]][2], this.projectileFrames[1][this.bullets[i][3]][3], true);
          }
          this.bullets[i][3] += 1;
          // A kind 1 shot is freed when it enters a non-empty tile or runs past its last frame.
          int column = (this.bullets[i][1] >> 8) / 11;
          int row = ((this.bullets[i][2] >> 8) - 32) / 11;
          if (((column >= 0) && (column < this.map[row].length) && (this.map[row][column] != 0)) || (this.bullets[i][3] >= this.projectileFrames[this.bullets[i][0]].length)) {
            this.bullets[i][0] = -1;
          }
          break;
        }
        case 2: 
        {
          this.bullets[i][2] += 600;
          drawClipped(graphics, this.sprites[2], this.bullets[i][1] >> 8, (this.bullets[i][2] >> 8) - this.projectileFrames[2][this.bullets[i][3]][3], this.projectileFrames[2][this.bullets[i][3]][0], this.projectileFrames[2][this.bullets[i][3]][1], this.projectileFrames[2][this.bullets[i][3]][2], this.projectileFrames[2][this.bullets[i][3]][3], false);
          this.bullets[i][3] += 1;
          // Kind 2 falls 600 per tick. While it is above pixel 154 its frame is held at 9, and
          // below that it plays on and then stays on its last frame.
          if ((this.bullets[i][2] >> 8 < 154) && (this.bullets[i][3] > 9)) {
            this.bullets[i][3] = 9;
          }
          if (this.bullets[i][3] >= this.projectileFrames[this.bullets[i][0]].length) {
            this.bullets[i][3] = (this.projectileFrames[this.bullets[i][0]].length - 1);
          }
          int column = (this.bullets[i][1] >> 8) / 11;
          int row = ((this.bullets[i][2] >> 8) - 32) / 11;
          if (this.bullets[i][2] >> 8 > 164) {
            this.bullets[i][0] = -1;
          }
          break;
        }
        case 3: 
          if (this.bullets[i][4] == 0)
          {
            this.bullets[i][1] -= 800;
            drawClipped(graphics, this.sprites[1], this.bullets[i][1] >> 8, (this.bullets[i][2] >> 8) - this.projectileFrames[3][this.bullets[i][3]][3], this.projectileFrames[3][this.bullets[i][3]][0], this.projectileFrames[3][this.bullets[i][3]][1], this.projectileFrames[3][this.bullets[i][3]][2], this.projectileFrames[3][this.bullets[i][3]][3], false);
          }
          else
          {
            this.bullets[i][1] += 800;
            drawClipped(graphics, this.sprites[1], this.bullets[i][1] >> 8, (this.bullets[i][2] >> 8) - this.projectileFrames[3][this.bullets[i][3]][3], this.projectileFrames[3][this.bullets[i][3]][0], this.projectileFrames[3][this.bullets[i][3]][1], this.projectileFrames[3][this.bullets[i][3]][2], this.projectileFrames[3][this.bullets[i][3]][3], true);
          }
          // Kind 3 lives only while its pixel x is within 0..screenWidth-1.
          if ((this.bullets[i][1] >> 8 < this.screenWidth) && (this.bullets[i][1] >= 0)) {
            break;
          }
          this.bullets[i][0] = -1;
          break;
        case 4: 
          this.bullets[i][3] += 1;
          if (this.bullets[i][3] >= this.projectileFrames[4].length) {
            this.bullets[i][3] = 0;
          }
          drawClipped(graphics, this.sprites[1], this.bullets[i][1] >> 8, (this.bullets[i][2] >> 8) - this.projectileFrames[4][this.bullets[i][3]][3], this.projectileFrames[4][this.bullets[i][3]][0], this.projectileFrames[4][this.bullets[i][3]][1], this.projectileFrames[4][this.bullets[i][3]][2], this.projectileFrames[4][this.bullets[i][3]][3], false);
          this.bullets[i][1] += this.bullets[i][4];
          this.bullets[i][2] += this.bullets[i][5];
          // Gravity for kind 4 is 20 per tick, and the projectile is freed once its pixel y
          // reaches 175.
          this.bullets[i][5] += 20;
          if (this.bullets[i][2] >> 8 >= 175) {
            this.bullets[i][0] = -1;
          }
          break;
        case 5: 
        {
          // Gravity for kind 5 is 160 per tick, capped at 2560 (10 px per tick). It moves freely
          // while rising and goes through computeWallLimit while falling.
          this.bullets[i][5] += 160;
          if (this.bullets[i][5] > 2560) {
            this.bullets[i][5] = 2560;
          }
          if (this.bullets[i][5] < 0) {
            this.bullets[i][2] += this.bullets[i][5];
          } else {
            this.bullets[i][2] = computeWallLimit(this.bullets[i][1], this.bullets[i][2], 1, this.bullets[i][5]);
          }
          drawClipped(graphics, this.sprites[1], this.bullets[i][1] >> 8, (this.bullets[i][2] >> 8) - this.projectileFrames[5][this.bullets[i][3]][3], this.projectileFrames[5][this.bullets[i][3]][0], this.projectileFrames[5][this.bullets[i][3]][1], this.projectileFrames[5][this.bullets[i][3]][2], this.projectileFrames[5][this.bullets[i][3]][3], false);
          int column = (this.bullets[i][1] >> 8) / 11;
          int row = ((this.bullets[i][2] >> 8) - 32) / 11;
          if ((column >= 0) && (row >= 0) && (row < this.map.length) && (column < this.map[row].length))
          {
            if (isWalkable(this.bullets[i][1], this.bullets[i][2], this.bullets[i][5])) {
              break;
            }
            // landed: turns into the short-lived kind 6
            this.bullets[i][0] = 6;
            // Shifts 2048 = 8 px left. The 20 in [4] is a tick countdown, so kind 6 is drawn 20
            // times (19 down to 0) and freed on the next call.
            this.bullets[i][1] -= 2048;
            this.bullets[i][3] = 0;
            this.bullets[i][4] = 20;
          }
          else
          {
            // A kind 5 projectile whose tile falls outside the map is freed, not converted.
            this.bullets[i][0] = -1;
          }
          break;
        }
        case 6: 
          this.bullets[i][4] -= 1;
          if (this.bullets[i][4] < 0)
          {
            this.bullets[i][0] = -1;
          }
          else
          {
            this.bullets[i][3] += 1;
            if (this.bullets[i][3] >= this.projectileFrames[6].length) {
              this.bullets[i][3] = 0;
            }
            drawClipped(graphics, this.sprites[2], this.bullets[i][1] >> 8, (this.bullets[i][2] >> 8) - this.projectileFrames[6][this.bullets[i][3]][3] + 2, this.projectileFrames[6][this.bullets[i][3]][0], this.projectileFrames[6][this.bullets[i][3]][1], this.projectileFrames[6][this.bullets[i][3]][2], this.projectileFrames[6][this.bullets[i][3]][3], false);
          }
          break;
        default: 
          break;
        }
      }
    }
  }
  
  /**
   * Fires only when flags2[0] is 1, the player's [5] is not 10..13, and [6] is 0 or 3. The sound
   * plays before a slot is found, so it still plays when all shot slots are full.
   */
  public void fireShot()
  {
    if ((this.entities[0][5] == 10) || (this.entities[0][5] == 11) || (this.entities[0][5] == 12) || (this.entities[0][5] == 13)) {
      return;
    }
    if (this.flags2[0] != 1) {
      return;
    }
    if ((this.entities[0][6] != 3) && (this.entities[0][6] != 0)) {
      return;
    }
    if (this.flags[0]) {
      this.sound.play(1);
    }
    if (this.entities[0][3] == 0)
    {
      for (int i = 0; i < this.shots.length; i++) {
        if (this.shots[i][0] < 0)
        {
          // width << 7 is half the frame width in 8.8, so the shot starts at the player's
          // horizontal middle, (height - 8) px above the feet.
          this.shots[i][0] = (this.entities[0][1] + (this.frameData[0][this.entities[0][5]][this.entities[0][6]][2] << 7));
          this.shots[i][1] = (this.entities[0][2] - (this.frameData[0][this.entities[0][5]][this.entities[0][6]][3] - 8 << 8));
          this.shots[i][2] = 0;
          // A shot starts with a vertical velocity of -200 (upward). It gains 80 per tick in
          // moveShot and dies once the velocity passes 1024, which happens after 16 ticks (-200 +
          // 16 * 80 = 1080).
          this.shots[i][3] = -200;
          this.shots[i][4] = 0;
          return;
        }
      }
      return;
    }
    // A non-zero facing in entities[0][3] makes the shot travel right ([4] = 1), and 0 makes it
    // travel left.
    for (int j = 0; j < this.shots.length; j++) {
      if (this.shots[j][0] < 0)
      {
        this.shots[j][0] = (this.entities[0][1] + (this.frameData[0][this.entities[0][5]][this.entities[0][6]][2] << 7));
        this.shots[j][1] = (this.entities[0][2] - (this.frameData[0][this.entities[0][5]][this.entities[0][6]][3] - 8 << 8));
        this.shots[j][2] = 0;
        this.shots[j][3] = -200;
        this.shots[j][4] = 1;
        return;
      }
    }
  }
  
  public void moveShot(int index)
  {
    // When flags2[2] is 1, shots move twice as fast horizontally (1960 instead of 980 per tick).
    if (this.flags2[2] == 1)
    {
      if (this.shots[index][4] == 0) {
        this.shots[index][0] -= 1960;
      } else {
        this.shots[index][0] += 1960;
      }
    }
    else if (this.shots[index][4] == 0) {
      this.shots[index][0] -= 980;
    } else {
      this.shots[index][0] += 980;
    }
    this.shots[index][1] += this.shots[index][3];
    
    this.shots[index][3] += 80;
    
    this.shots[index][2] += 1;
    if (this.shots[index][3] > 1024)
    {
      this.shots[index][0] = -1;
      this.shots[index][1] = -1;
      return;
    }
    int column = (this.shots[index][0] >> 8) / 11;
    // Probes 5 px below the shot's y. Row is clamped to 12, the last map row, so shots near the
    // bottom test that row.
    int row = ((this.shots[index][1] >> 8) + 5 - 32) / 11;
    if (row >= 13) {
      row = 12;
    }
    // The order matters: row < 0 is checked before map[row] is indexed, and a negative x, which
    // gives a column below 0, is caught before the tile read.
    if ((row < 0) || (column >= this.map[row].length) || (row >= this.map.length) || (this.shots[index][0] >> 8 < 0)) {
      this.shots[index][0] = -1;
      this.shots[index][1] = -1;
      return;
    }
    if (this.map[row][column] != 0)
    {
      this.shots[index][0] = -1;
      this.shots[index][1] = -1;
    }
  }
  
  public void paintShots(Graphics graphics)
  {
    for (int i = 0; i < this.shots.length; i++) {
      if (this.shots[i][0] >= 0) {
        if (this.flags2[3] == 1)
        {
          if (this.shots[i][4] == 1) {
            drawClipped(graphics, this.sprites[1], this.shots[i][0] >> 8, this.shots[i][1] >> 8, this.shotFrames[1][(this.shots[i][2] % 2)][0], this.shotFrames[1][(this.shots[i][2] % 2)][1], this.shotFrames[1][(this.shots[i][2] % 2)][2], this.shotFrames[1][(this.shots[i][2] % 2)][3], true);
          } else {
            drawClipped(graphics, this.sprites[1], this.shots[i][0] >> 8, this.shots[i][1] >> 8, this.shotFrames[1][(this.shots[i][2] % 2)][0], this.shotFrames[1][(this.shots[i][2] % 2)][1], this.shotFrames[1][(this.shots[i][2] % 2)][2], this.shotFrames[1][(this.shots[i][2] % 2)][3], false);
          }
        }
        else if (this.shots[i][4] == 1) {
          drawClipped(graphics, this.sprites[1], this.shots[i][0] >> 8, this.shots[i][1] >> 8, this.shotFrames[0][(this.shots[i][2] % 2)][0], this.shotFrames[0][(this.shots[i][2] % 2)][1], this.shotFrames[0][(this.shots[i][2] % 2)][2], this.shotFrames[0][(this.shots[i][2] % 2)][3], true);
        } else {
          drawClipped(graphics, this.sprites[1], this.shots[i][0] >> 8, this.shots[i][1] >> 8, this.shotFrames[0][(this.shots[i][2] % 2)][0], this.shotFrames[0][(this.shots[i][2] % 2)][1], this.shotFrames[0][(this.shots[i][2] % 2)][2], this.shotFrames[0][(this.shots[i][2] % 2)][3], false);
        }
      }
    }
  }
  
  /**
   * Shots are fired, moved and hit-tested before they are painted, so a shot freed on this tick is
   * not drawn.
   */
  public void updateGame(Graphics graphics)
  {
    fireShot();
    for (int i = 0; i < this.shots.length; i++) {
      if (this.shots[i][0] >= 0)
      {
        moveShot(i);
        for (int j = 1; j < this.entities.length; j++) {
          // Slot 0 is the player, so only entities from 1 up are tested. The shot's hit box always
          // uses the size of the shotFrames[0] frame.
          if ((this.entities[j][0] >= 0) && 
            (collides(this.entities[j][1] >> 8, (this.entities[j][2] >> 8) - this.frameData[this.entities[j][0]][this.entities[j][5]][this.entities[j][6]][3], this.frameData[this.entities[j][0]][this.entities[j][5]][this.entities[j][6]][2], this.frameData[this.entities[j][0]][this.entities[j][5]][this.entities[j][6]][3], this.shots[i][0] >> 8, this.shots[i][1] >> 8, this.shotFrames[0][(this.shots[i][2] % 2)][2], this.shotFrames[0][(this.shots[i][2] % 2)][3])))
          {
            switch (this.entities[j][0])
            {
            case 1: 
              continue;
            case 2: 
              // An entity whose [5] is already at or above widths for its kind is skipped, so a
              // repeat hit does not restart it or score again.
              if ((this.entities[j][0] != -1) && (this.entities[j][5] >= this.widths[this.entities[j][0]])) {
                continue;
              }
              this.entities[j][5] = 3;
              this.entities[j][6] = 0;
              break;
            case 3: 
            case 4: 
            case 5: 
            case 7: 
            case 9: 
            case 12: 
              if ((this.entities[j][0] != -1) && (this.entities[j][5] >= this.widths[this.entities[j][0]])) {
                continue;
              }
              this.entities[j][5] = 3;
              this.entities[j][6] = 0;
              
              this.score += 10;
              // A life is added each time the score crosses a multiple of 30000. For example, with
              // lastBonusScore 0 and score 30005, it becomes 30000 and lives goes up by one. Only
              // one life is added per hit.
              if ((this.score - this.lastBonusScore) / 30000 > 0)
              {
                this.lastBonusScore = (this.score - this.score % 30000);
                
                this.lives += 1;
              }
              break;
            case 6: 
              if ((this.entities[j][0] != -1) && (this.entities[j][5] >= this.widths[this.entities[j][0]])) {
                continue;
              }
              this.entities[j][5] = 2;
              this.entities[j][6] = 0;
              
              this.score += 10;
              if ((this.score - this.lastBonusScore) / 30000 > 0)
              {
                this.lastBonusScore = (this.score - this.score % 30000);
                
                this.lives += 1;
              }
              break;
            case 8: 
              if ((this.entities[j][0] != -1) && (this.entities[j][5] >= 9)) {
                continue;
              }
              this.entities[j][5] = 3;
              this.entities[j][6] = 0;
              
              this.score += 10;
              if ((this.score - this.lastBonusScore) / 30000 > 0)
              {
                this.lastBonusScore = (this.score - this.score % 30000);
                
                this.lives += 1;
              }
              break;
            case 10: 
              if (this.entities[j][0] == -1) {
                continue;
              }
              // The entity is removed and item kind 12 spawns 13 px above its feet for 100. If all
              // 15 item slots are taken, no item appears.
              this.entities[j][0] = -1;
              
              this.score += 10;
              if ((this.score - this.lastBonusScore) / 30000 > 0)
              {
                this.lastBonusScore = (this.score - this.score % 30000);
                
                this.lives += 1;
              }
              for (int k = 0; k < this.items.length; k++) {
                if (this.items[k][0] == -1)
                {
                  this.items[k][0] = 12;
                  this.items[k][1] = (this.entities[j][1] >> 8);
                  this.items[k][2] = ((this.entities[j][2] >> 8) - 13);
                  this.items[k][3] = 100;
                  break;
                }
              }
              break;
            // Kinds 11 and 13 are reset on every hit, with no check of their current [5].
            case 11: 
              this.entities[j][5] = 3;
              this.entities[j][6] = 0;
              
              this.score += 10;
              if ((this.score - this.lastBonusScore) / 30000 > 0)
              {
                this.lastBonusScore = (this.score - this.score % 30000);
                
                this.lives += 1;
              }
              break;
            case 13: 
              this.entities[j][5] = 3;
              this.entities[j][6] = 0;
              this.entities[j][7] = 500;
              
              this.score += 10;
              if ((this.score - this.lastBonusScore) / 30000 > 0)
              {
                this.lastBonusScore = (this.score - this.score % 30000);
                
                this.lives += 1;
              }
              break;
            default: 
              break;
            }
            // Every hit raises [8] by 50 when flags2[3] is 1, or by 20 otherwise, capped at 250.
            // Kind 14 is never raised but is still capped.
            if (this.flags2[3] == 1)
            {
              if (this.entities[j][0] != 14) {
                this.entities[j][8] += 50;
              }
              if (this.entities[j][8] >= 250) {
                this.entities[j][8] = 250;
              }
            }
            else
            {
              if (this.entities[j][0] != 14) {
                this.entities[j][8] += 20;
              }
              if (this.entities[j][8] >= 250) {
                this.entities[j][8] = 250;
              }
            }
            this.shots[i][0] = -1;
            this.shots[i][1] = -1;
          }
        }
      }
    }
    paintShots(graphics);
  }
  
  /**
   * Checks the tile row just above the entity's feet row, at x and x + 15. Rows 2 and above always
   * give false. It is true when both columns are solid there, or in the row above that.
   */
  public boolean isBlockedAbove(int index)
  {
    int row = ((this.entities[index][2] >> 8) - 32 - 11) / 11;
    int left = (this.entities[index][1] >> 8) / 11;
    int right = ((this.entities[index][1] >> 8) + 15) / 11;
    if (row <= 2) {
      return false;
    }
    if (((this.map[row][left] != 0) && (this.map[row][right] != 0)) || ((row - 1 > 0) && (this.map[(row - 1)][left] != 0) && (this.map[(row - 1)][right] != 0))) {
      return true;
    }
    return false;
  }
  
  public boolean isPathClear2(int index)
  {
    int row = ((this.entities[index][2] >> 8) - 32 - 11) / 11;
    int left = (this.entities[index][1] >> 8) / 11;
    int right = ((this.entities[index][1] >> 8) + 15) / 11;
    if ((this.map[row][left] == 0) && (this.map[row][right] == 0)) {
      return true;
    }
    return false;
  }
  
  public boolean isWalled(int index)
  {
    int row = ((this.entities[index][2] >> 8) - 32) / 11;
    int left = (this.entities[index][1] >> 8) / 11;
    int right = ((this.entities[index][1] >> 8) + 15) / 11;
    if ((this.map[row][left] != 0) && (this.map[row][right] != 0)) {
      return true;
    }
    return false;
  }
  
  /**
   * A second pause before resume overwrites the saved state with 3, and resume then stays in state
   * 3.
   */
  public void pause()
  {
    this.nextState = this.gameState;
    this.gameState = 3;
  }
  
  public void resume()
  {
    this.gameState = this.nextState;
  }
  
  public boolean isStandable(int index)
  {
    // (w - 6) >> 1 centres a 6 px wide box in a frame. For example, w = 16 gives an offset of 5.
    int offsetX = (this.frameData[this.entities[index][0]][this.entities[index][5]][this.entities[index][6]][2] - 6 >> 1);
    int offsetY = (this.frameData[this.entities[index][0]][this.entities[index][5]][this.entities[index][6]][3] - 6 >> 1);
    for (int m = 1; m < this.entities.length; m++) {
      if ((m != index) && (this.entities[m][0] >= 0))
      {
        int otherOffsetX = (this.frameData[this.entities[m][0]][this.entities[m][5]][this.entities[m][6]][2] - 6 >> 1);
        int otherOffsetY = (this.frameData[this.entities[m][0]][this.entities[m][5]][this.entities[m][6]][3] - 6 >> 1);
        // The spot 22 px (two tiles) higher is rejected when any other live entity's 6x15 box
        // overlaps it.
        if (collides((this.entities[m][1] >> 8) + otherOffsetX, (this.entities[m][2] >> 8) + otherOffsetY, 6, 15, (this.entities[index][1] >> 8) + offsetX, (this.entities[index][2] >> 8) + offsetY - 22, 6, 15)) {
          return false;
        }
      }
    }
    int centerOffset = (this.frameData[this.entities[index][0]][this.entities[index][5]][this.entities[index][6]][2] - 15 >> 1);
    // Needs an empty tile two rows above the feet with a solid tile under it, for both columns
    // covered by a 15 px body centred in the frame.
    int row = ((this.entities[index][2] >> 8) - 32 - 22) / 11;
    int left = ((this.entities[index][1] >> 8) + centerOffset) / 11;
    int right = ((this.entities[index][1] >> 8) + centerOffset + 15) / 11;
    if (left == right) {
      return (this.map[row][left] == 0) && (this.map[(row + 1)][left] != 0);
    }
    return (this.map[row][left] == 0) && (this.map[(row + 1)][left] != 0) && (this.map[row][right] == 0) && (this.map[(row + 1)][right] != 0);
  }
}
