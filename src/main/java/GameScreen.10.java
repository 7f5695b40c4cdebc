import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends FullCanvas implements Runnable
{
	public Random	random = new Random();
	public long time;
	public Image[]	sprites;
	public Image[]	images;
	public byte[][][]	frames;
	/**
	 * Row 0 is the player. [0] is the state (-1 marks a free slot), [1] x and [2] bottom y in 8.8
	 * fixed point.
	 */
	public int[][]	entities;
	public int[]	flags = new int[8];
	public int[]	counter = new int[11];
	public int level;
	public int lives;
	/**
	 * 13 rows by 16 columns of 11 px tiles, covering 176x143.
	 */
	public byte[][]	map = new byte[13][16];
	public int screenWidth = 176;
	/**
	 * Two actor rows. [0] is the state (-1 gone), [1] x and [2] bottom y in 8.8 fixed point
	 * (pixels <<8), [3] direction for states 5 and 7, [4] frame, [5] tick timer, [6] times hit.
	 */
	public int[][]	actors;
	public int[][]	effects;
	public int[][]	bullets = new int[10][6];

	public void updateActors(Graphics g)
	{
		for(int i = 0 ; i < 2; i++)
		{
			int plr;
			// The hit count is capped at 2 for frame lookup. States 4 and 6 use it as a row, while
			// states 5 and 7 use plr<<1 (plus a toggle), so those tables need 3 and 6 rows.
			plr = actors[i][6];
			if(plr > 2)
				plr = 2;
			switch(actors[i][0])
			{
			case 0:
				// States 0, 2, 3, 4 and 6 draw the frame plus a mirrored copy beside it, so the
				// body is twice the frame width.
				drawClipped(g, images[1],
					    actors[i][1] >> 8, (actors[i][2] >> 8) - frames[actors[i][0]][actors[i][4]][3],
					    frames[actors[i][0]][actors[i][4]][0],	//x
					    frames[actors[i][0]][actors[i][4]][1],	//y
					    frames[actors[i][0]][actors[i][4]][2],	//width
					    frames[actors[i][0]][actors[i][4]][3],	//height
					    false);
				drawClipped(g, images[1],
					    (actors[i][1] >> 8 ) + frames[actors[i][0]][actors[i][4]][2], (actors[i][2] >> 8) - frames[actors[i][0]][actors[i][4]][3],
					    frames[actors[i][0]][actors[i][4]][0],	//x
					    frames[actors[i][0]][actors[i][4]][1],	//y
					    frames[actors[i][0]][actors[i][4]][2],	//width
					    frames[actors[i][0]][actors[i][4]][3],	//height
					    true);						//mirror
				if(actors[i][5] > 0)
					actors[i][5]--;
				else
				{
					// Adding 1000 per tick is about 3.9 px; the floor is 164 px.
					actors[i][2] += 1000;
					if((actors[i][2] >> 8) > 164)
					{
						actors[i][2] = 164 << 8;
						actors[i][0] = 1;
						actors[i][4] = 0;
						actors[i][5] = 10;
					}
				}
				break;
			case 1:
				drawClipped(g, images[1], actors[i][1] >> 8, (actors[i][2] >> 8) - frames[actors[i][0]][actors[i][4]][3], 
					    frames[actors[i][0]][actors[i][4]][0],	//x
					    frames[actors[i][0]][actors[i][4]][1],	//y
					    frames[actors[i][0]][actors[i][4]][2],	//width
					    frames[actors[i][0]][actors[i][4]][3],	//height
					    false);
				if(actors[i][5] > 0)
					actors[i][5]--;
				else
				{
					actors[i][0] = 6;
					actors[i][4] = 0;
					actors[i][5] = (int) Math.abs(random.nextInt()%10);
				}
				// This runs after a possible switch, so on the switching tick the box comes from
				// state 6's frame 0.
				checkHits(i,
					  frames[actors[i][0]][actors[i][4]][2],
					  frames[actors[i][0]][actors[i][4]][3]);
				break;
				
			case 2:
				actors[i][4]++;
				if(actors[i][4] >= 2)
					actors[i][4] = 0;
				drawClipped(g, images[1],
					    actors[i][1] >> 8, (actors[i][2] >> 8) - frames[actors[i][0]][actors[i][4]][3],
					    frames[actors[i][0]][actors[i][4]][0],	//x
					    frames[actors[i][0]][actors[i][4]][1],	//y
					    frames[actors[i][0]][actors[i][4]][2],	//width
					    frames[actors[i][0]][actors[i][4]][3],	//height
					    false);
				drawClipped(g, images[1],
					    (actors[i][1] >> 8 ) + frames[actors[i][0]][actors[i][4]][2], (actors[i][2] >> 8) - frames[actors[i][0]][actors[i][4]][3],
					    frames[actors[i][0]][actors[i][4]][0],	//x
					    frames[actors[i][0]][actors[i][4]][1],	//y
					    frames[actors[i][0]][actors[i][4]][2],	//width
					    frames[actors[i][0]][actors[i][4]][3],	//height
					    true);						//mirror
				// Rises until 32 px, then -1 retires the actor; the default case ignores it.
				if((actors[i][2] >> 8) > 32)
					actors[i][2] -= 1000;
				else
				{
					actors[i][0] = -1;
				}
				break;

			case 3:
				drawClipped(g, images[1],
					    actors[i][1] >> 8, (actors[i][2] >> 8) - frames[actors[i][0]][actors[i][4]][3],
					    frames[actors[i][0]][actors[i][4]][0],	//x
					    frames[actors[i][0]][actors[i][4]][1],	//y
					    frames[actors[i][0]][actors[i][4]][2],	//width
					    frames[actors[i][0]][actors[i][4]][3],	//height
					    false);
				drawClipped(g, images[1],
					    (actors[i][1] >> 8 ) + frames[actors[i][0]][actors[i][4]][2], (actors[i][2] >> 8) - frames[actors[i][0]][actors[i][4]][3],
					    frames[actors[i][0]][actors[i][4]][0],	//x
					    frames[actors[i][0]][actors[i][4]][1],	//y
					    frames[actors[i][0]][actors[i][4]][2],	//width
					    frames[actors[i][0]][actors[i][4]][3],	//height
					    true);						//mirror
				actors[i][2] += 1000;
				if((actors[i][2] >> 8) > 164)
				{
					actors[i][2] = 164 << 8;
					actors[i][0] = 6;
					actors[i][4] = 0;
					actors[i][5] = 10;
				}
				break;
			case 4:
				drawClipped(g, images[1],
					    actors[i][1] >> 8, (actors[i][2] >> 8) - frames[actors[i][0]][plr][3], 
					    frames[actors[i][0]][plr][0],	//x
					    frames[actors[i][0]][plr][1],	//y
					    frames[actors[i][0]][plr][2],	//width
					    frames[actors[i][0]][plr][3],	//height
					    false);
				drawClipped(g, images[1],
					    (actors[i][1] >> 8 ) + frames[actors[i][0]][plr][2], (actors[i][2] >> 8) - frames[actors[i][0]][plr][3],
					    frames[actors[i][0]][plr][0],	//x
					    frames[actors[i][0]][plr][1],	//y
					    frames[actors[i][0]][plr][2],	//width
					    frames[actors[i][0]][plr][3],	//height
					    true);						//mirror
				// Rises 500 (about 2 px) per tick and stops at 62 px, then holds in state 7 for 13
				// ticks, timer 12 down to 0.
				if((actors[i][2] >> 8) > 62)
					actors[i][2] -= 500;
				else
				{
					actors[i][2] = 62 << 8;
					actors[i][0] = 7;
					actors[i][4] = 0;
					actors[i][5] = 12;
				}
				checkHits(i, 17, 17);
				break;
			case 5:
				actors[i][4]++;
				if(actors[i][3] == 0)
					drawClipped(g, images[1],
						    actors[i][1] >> 8, (actors[i][2] >> 8) - frames[actors[i][0]][(plr<<1) + actors[i][4]%2][3],
						    frames[actors[i][0]][(plr<<1) + actors[i][4]%2][0],	//x
						    frames[actors[i][0]][(plr<<1) + actors[i][4]%2][1],	//y
						    frames[actors[i][0]][(plr<<1) + actors[i][4]%2][2],	//width
						    frames[actors[i][0]][(plr<<1) + actors[i][4]%2][3],	//height
						    false);
				else
					drawClipped(g, images[1],
						    actors[i][1] >> 8, (actors[i][2] >> 8) - frames[actors[i][0]][(plr<<1) + actors[i][4]%2][3],
						    frames[actors[i][0]][(plr<<1) + actors[i][4]%2][0],	//x
						    frames[actors[i][0]][(plr<<1) + actors[i][4]%2][1],	//y
						    frames[actors[i][0]][(plr<<1) + actors[i][4]%2][2],	//width
						    frames[actors[i][0]][(plr<<1) + actors[i][4]%2][3],	//height
						    true);
				// Moves about 1 px per tick sideways, bouncing at x 0 and at screenWidth minus the
				// frame width, while sinking about 1 px per tick.
				if(actors[i][3] == 0)
				{
					actors[i][1] -= 250;
					if(actors[i][1] < 0)
					{
						actors[i][3] = 1;
						actors[i][1] = 0;
					}
				}
				else
				{
					actors[i][1] += 250;
					if((actors[i][1]>>8) + frames[actors[i][0]][(plr<<1)][2] > screenWidth)
					{
						actors[i][3] = 0;
						actors[i][1] = (screenWidth - frames[actors[i][0]][(plr<<1)][2]) << 8;
					}
				}
				actors[i][2] += 250;
				// Past 164 px it waits in state 6 for 100 to 109 ticks. Math.abs of nextInt()%10
				// stays in 0 to 9 because % keeps the dividend's sign.
				if((actors[i][2] >> 8) > 164)
				{
					actors[i][0] = 6;
					actors[i][4] = 0;
					actors[i][5] = 100 + (int)Math.abs(random.nextInt()%10);
				}
				checkHits(i, 17, 17);
				break;
			case 6:
				drawClipped(g, images[1],
					    actors[i][1] >> 8, (actors[i][2] >> 8) - frames[actors[i][0]][plr][3], 
					    frames[actors[i][0]][plr][0],	//x
					    frames[actors[i][0]][plr][1],	//y
					    frames[actors[i][0]][plr][2],	//width
					    frames[actors[i][0]][plr][3],	//height
					    false);
				drawClipped(g, images[1],
					    (actors[i][1] >> 8 ) + frames[actors[i][0]][plr][2], (actors[i][2] >> 8) - frames[actors[i][0]][plr][3],
					    frames[actors[i][0]][plr][0],	//x
					    frames[actors[i][0]][plr][1],	//y
					    frames[actors[i][0]][plr][2],	//width
					    frames[actors[i][0]][plr][3],	//height
					    true);						//mirror
				if(actors[i][5] > 0)
					actors[i][5]--;
				else
				{
					actors[i][0] = 4;
					actors[i][4] = 0;
				}
				// The width is doubled to cover the mirrored half.
				checkHits(i, (frames[actors[i][0]][plr][2]<<1), frames[actors[i][0]][plr][3]);
				break;
			case 7:
				//mirror sprite when moving to the right
				if(actors[i][3] == 0)
					drawClipped(g, images[1],
						    actors[i][1] >> 8, (actors[i][2] >> 8) - frames[5][(plr << 1)][3], 
						    frames[5][(plr << 1)][0],	//x
						    frames[5][(plr << 1)][1],	//y
						    frames[5][(plr << 1)][2],	//width
						    frames[5][(plr << 1)][3],	//height
						    false);
				else
					drawClipped(g, images[1],
						    actors[i][1] >> 8, (actors[i][2] >> 8) - frames[5][(plr << 1)][3], 
						    frames[5][(plr << 1)][0],	//x
						    frames[5][(plr << 1)][1],	//y
						    frames[5][(plr << 1)][2],	//width
						    frames[5][(plr << 1)][3],	//height
						    true);
				//if boss stops to throw the projectile...
				if(actors[i][5] == 0 || actors[i][5] == 4 || actors[i][5] == 8)
				{
					// Throws happen at timer 8, 4 and 0, so three per stay in state 7. The x
					// starts 2 px per remaining tick ahead of the facing edge (<<9 is 2 px in 8.8
					// fixed point), e.g. timer 8 gives 16 px. It is then clamped so an 11 px wide
					// object stays on screen.
					int xx;
					if(actors[i][3] == 0)
						xx = actors[i][1] + (actors[i][5] << 9);
					else
						xx = actors[i][1] + (frames[5][(plr << 1)][2] << 8) - (actors[i][5] << 9);
					if(xx > (screenWidth - 11) << 8)
						xx = (screenWidth- 11) << 8;
					if(xx < 0)
						xx = 0;
					// The direction argument is 0 when the actor is right of the player entity and
					// 1 otherwise; both facing branches pass the same values. The last argument
					// 175 - ((t/2)+1)*11 - 1 gives 119, 141 and 163 for t = 8, 4 and 0, one 11 px
					// row lower per throw.
					if(actors[i][1] > entities[0][1])
						if(actors[i][3] == 0)
							spawnObject(11, xx, actors[i][2] - 20 * 256, 0, 175 - ((actors[i][5]/2)+1)*11 - 1);
						else
							spawnObject(11, xx, actors[i][2] - 20 * 256, 0, 175 - ((actors[i][5]/2)+1)*11 - 1);
					else
						if(actors[i][3] == 0)
							spawnObject(11, xx, actors[i][2] - 20 * 256, 1, 175 - ((actors[i][5]/2)+1)*11 - 1);
						else
							spawnObject(11, xx, actors[i][2] - 20 * 256, 1, 175 - ((actors[i][5]/2)+1)*11 - 1);
				}
				// The throw at timer 0 and the switch to state 5 happen in the same tick.
				if(actors[i][5] > 0)
					actors[i][5]--;
				else
				{
					actors[i][0] = 5;
					actors[i][4] = 0;
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Tests actor p's box (w by h, bottom edge at its y) against every entity in state 0 or 1,
	 * each taken as 15x15 with its bottom at its y. A state 0 hit costs a life only while
	 * entities[0][5] is at most 9 and flags[6] is not positive; setting [5] to 13 stops repeats. A
	 * state 1 entity is consumed and raises the actor's hit count: hits 1 to 3 send it falling
	 * (state 3), the fourth sends it rising away (state 2).
	 */
	public void checkHits(int p, int w, int h)
	{
		for(int i = 0; i < entities.length; i++)
			if(entities[i][0] >= 0 && entities[i][0] <= 1)
				if(collides(entities[i][1] >> 8, (entities[i][2] >> 8) - 15, 15, 15, actors[p][1] >> 8, (actors[p][2] >> 8) - h, w, h))
				{
					if(entities[i][0] == 0)
					{
						if(entities[0][5] <= 9 && flags[6] <= 0)
						{
							lives--;
							entities[0][5] = 13;
							entities[0][6] = 0;
							if(lives > 0)
								entities[0][9] = 8;
							else
								entities[0][9] = 16;
						}
					}
					
					if(entities[i][0] == 1)
					{
						actors[p][6]++;
						actors[p][0] = 3;
						if (actors[p][6] >= 4)
							actors[p][0] = 2;
						actors[p][4] = 0;
						entities[i][0] = -1;
					}
				}
	}

	
	public byte[] widths = new byte[]
	{
		0,
		3,
		4,
		8,
		8,
		7,
		5,
		7,
		10,
		10,
		3,
		4,
		8,
		4,
		1,
	};
	
	public byte[] idleStates = new byte[]
	{
		0,
		0,
		2,
		6,
		6,
		5,
		4,
		5,
		5,
		6,
		0,
		0,
		4,
		0,
		0,
	};

	
	public String[] imagePaths = new String[]
	{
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
		"/img/12.png",
	};
	
	public Image backBuffer;
	public byte[][] frameIndex = new byte[2][3];
	
	public Image backgroundImage;
	public Image background;
	
	/**
	 * Built once into a 176x143 buffer. The map picture is loaded only for this and released at
	 * the end.
	 */
	public void buildBackground()
	{
		if(backBuffer == null)
			backBuffer = Image.createImage(176, 143);
		System.gc();
		Graphics g = backBuffer.getGraphics();

		g.setColor(0x000000);
		g.fillRect(0,
			   0,
			   176,
			   143);

		//left
		drawClipped(g, images[1],
			    0, 115,
			    33, 74, 32, 28,
			    false);
		//right
		drawClipped(g, images[1],
			    176 - 32, 115,
			    33, 74, 32, 28,
			    true);


		//left
		drawClipped(g, images[1],
			    0, 0,
			    0, 0, 88, 37,
			    false);
		drawClipped(g, images[1],
			    43, 37,
			    43, 37, 45, 37,
			    false);
		//right
		drawClipped(g, images[1],
			    176 - 88, 0,
			    0, 0, 88, 37,
			    true);
		drawClipped(g, images[1],
			    176 - 88, 37,
			    43, 37, 45, 37,
			    true);

		try
		{
			backgroundImage = Image.createImage("/map.png");
		}catch(Exception e){}
		
		for(int y = 0; y < map.length; y++)
			for(int x = 0; x < map[y].length; x++)
				map[y][x] = 0;
		
		
		// Row 12, the last one at y 132 to 143, gets tiles 73 and 74 alternating across columns 4
		// to 11. Sixteen 11 px columns span the 176 px width.
		for(int i = 0; i < 4; i++)
		{
			map[12][4 + i*2] = 73;
			map[12][4 + i*2+1] = 74;
		}
		for(int x = 0; x < 16; x++)
		{
			g.setClip(x * 11,
				  12 * 11,	//y
				  11,
				  11);
			g.clipRect(x * 11,
				   12 * 11,
				   11,
				   11);
			// & 0xFF reads the signed byte as 0 to 255. Indexes are 1-based: tile 73 gives column
			// 73%14-1 = 2 and row 73/14 = 5. The picture is drawn at ((x-2)*11, 77), so its pixel
			// (22, 55) lands on (x*11, 132). A multiple of 14 is the last cell of row n/14-1.
			int snow = map[12][x] & 0xFF;
			//draw map block into screen buffer
			if(snow != 0)
			{
				g.setClip(x * 11,
					  12 * 11,	//y
					  11,
					  11);
				g.clipRect(x * 11,
					   12 * 11,
					   11,
					   11);
				/*
				   the tile index selects a cell of the map picture, 14 tiles per row;
				   the picture is shifted so that this cell lands on the clipped tile
				   */
				if(snow%14 != 0)
					g.drawImage(backgroundImage,
						    (x - snow%14 + 1) * 11, (12-snow/14) * 11,
						    0);
				else	//last tile of a row
					g.drawImage(backgroundImage,
						    (x - 14 + 1) * 11, (12-snow/14+1) * 11,
						    0);
			}
		}
		backgroundImage = null;
		background = null;
		System.gc();
	}
	
	public void paintScene2(Graphics g)
	{
		// While negative, effects[0][4] climbs by one every 5 s. It offsets the upper band, which
		// slides down 1 px per step until it sits at y 32.
		if(System.currentTimeMillis() - time > 5000 && effects[0][4] < 0)
		{
			time = System.currentTimeMillis();
			effects[0][4]++;
		}
		drawClipped(g, backBuffer,
			    0, 32 + effects[0][4],
			    0,
			    0,
			    screenWidth,
			    75,
			    false);
		// Buffer rows 115 to 142 go to screen y 147 and end at 175.
		drawClipped(g, backBuffer,
			    0, 147,
			    0,
			    115,
			    screenWidth,
			    28,
			    false);
		
			// A random 0 to 2 picks one of three frames on each paint. Door jitter uses
			// nextInt()%2, which is -1, 0 or 1.
			int id = Math.abs(random.nextInt() % 3);
			drawClipped(g, sprites[2],
					19, 175-sourceRects[6][id][3],
					sourceRects[6][id][0], sourceRects[6][id][1],	//x, y
					sourceRects[6][id][2], sourceRects[6][id][3],	//width, height
					false);
			id = Math.abs(random.nextInt() % 3);
			drawClipped(g, sprites[2],
					132, 175-sourceRects[6][id][3],
					sourceRects[6][id][0], sourceRects[6][id][1],	//x, y
					sourceRects[6][id][2], sourceRects[6][id][3],	//width, height
					false);


			//draw left door
			if(Math.abs(random.nextInt() % 100) < 10)
				drawClipped(g, sprites[1],
					    11*4+1 + random.nextInt()%2, 32,
					    11*6+5, 0,		//x, y
					    11+6, 44,		//width, height
					    false);
			else
				drawClipped(g, sprites[1],
					    11*4+1, 32,
					    11*6+5, 0,		//x, y
					    11+6, 44,		//width, height
					    false);
			//draw right door
			if(Math.abs(random.nextInt() % 100) < 10)
				drawClipped(g, sprites[1],
					    130 + random.nextInt()%2, 32,
					    11*6+5, 0,		//x, y
					    11+6, 44,		//width, height
					    true);
			else
				drawClipped(g, sprites[1],
					    130, 32,
					    11*6+5, 0,		//x, y
					    11+6, 44,		//width, height
					    true);

		// The per-side cycle is: 0 rises 6 px, 2 stays open 30 ticks, 1 lowers, 3 waits 70 ticks,
		// then back to 0. State 4 rises 2 px per tick to 71 and then -1 stops drawing.
		for(int i = 0; i < 2; i++)
		{
			switch(effects[i][2])
			{
			case -1:
				
				break;
			case 0:
				if(i == 0)
					drawClipped(g, images[1],
						    0, 111 - effects[i][1],
						    0,
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    false);
				else
					drawClipped(g, images[1],
						    11*13, 111-effects[i][1],
						    0, 
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    true);

				effects[i][1]++;
				// The spawn rate is 1, 2 or 3 with chances of 10%, 30% and 60%.
				if(effects[i][1] > 5)
				{
					effects[i][2] = 2;
					effects[i][3] = 30;
					int chance = Math.abs(random.nextInt() % 100);
					if(chance < 10)
						effects[i][5] = 1;
					else if(chance < 40)
						effects[i][5] = 2;
					else
						effects[i][5] = 3;
				}
				break;
			case 1:
				if(i == 0)
					drawClipped(g, images[1],
						    0, 111 - effects[i][1],
						    0,
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    false);
				else
					drawClipped(g, images[1],
						    11*13, 111-effects[i][1],
						    0, 
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    true);
				effects[i][1]--;
				if(effects[i][1] <= 0)
				{
					effects[i][2] = 3;
					effects[i][3] = 70;
				}
				break;
			case 2:
				if(i == 0)
					drawClipped(g, images[1],
						    0, 111 - effects[i][1],
						    0,
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    false);
				else
					drawClipped(g, images[1],
						    11*13, 111-effects[i][1],
						    0, 
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    true);

				effects[i][3]--;
				if(effects[i][3] <= 0)
					effects[i][2] = 1;
				
				// The division relies on effects[i][5] being 1, 2 or 3, and only state 0 sets it
				// before switching here. Spawns fall where the countdown is a multiple of 30/rate:
				// rate 1 gives 0, rate 2 gives 15 and 0, rate 3 gives 20, 10 and 0. That is one to
				// three spawns per 30-tick opening.
				if(effects[i][3] % (30 / effects[i][5]) == 0)
				{
					// Slot 0 is the player and is never taken. The first entity with a negative
					// state is filled; if none is free, nothing spawns this time.
					for(int ii = 1; ii < entities.length; ii++)
						if(entities[ii][0] < 0)
						{
							entities[ii][0] = 14;
							if(i == 0)
							{
								entities[ii][1] = 32 * 256;
								entities[ii][3] = 1;
							}
							else
							{
								entities[ii][1] = 126 * 256;
								entities[ii][3] = 0;
							}
							entities[ii][2] = 145 * 256;
							entities[ii][4] = 0;
							entities[ii][5] = 0;	//jump progress
							entities[ii][6] = 0;	//jump force
							
							// Max hp is 400, 300 or 200 with equal chance, and [10] starts at the
							// same value. Type [11] below takes 0 to 5 with chances 10, 10, 10,
							// 30, 15 and 25%.
							int chance = Math.abs(random.nextInt() % 30);
							if(chance < 10)
								entities[ii][7] = 400;
							else if(chance < 20)
								entities[ii][7] = 300;
							else
								entities[ii][7] = 200;
									
									//hp
							entities[ii][10] = entities[ii][7];
							entities[ii][8] = 0;	//energy
							entities[ii][9] = 0;	//color

							chance = Math.abs(random.nextInt() % 100);
							if(chance < 10)			//speed/once
								entities[ii][11] = 0;
							else if(chance < 20)	//defence
								entities[ii][11] = 1;
							else if(chance < 30)	//shoot/once
								entities[ii][11] = 2;
							else if(chance < 60)	//speed
								entities[ii][11] = 3;
							else if(chance < 75)	//defence
								entities[ii][11] = 4;
							else					//shoot
								entities[ii][11] = 5;
							
							break;
						}
				}
				break;
			case 3:
				if(i == 0)
					drawClipped(g, images[1],
						    0, 111,
						    0,
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    false);
				else
					drawClipped(g, images[1],
						    11*13, 111,
						    0, 
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    true);
				effects[i][3]--;
				if(effects[i][3] <= 0)
					effects[i][2] = 0;
				break;
			case 4:
				if(i == 0)
					drawClipped(g, images[1],
						    0, 111 - effects[i][1],
						    0,
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    false);
				else
					drawClipped(g, images[1],
						    11*13, 111-effects[i][1],
						    0, 
						    47,		//x, y
						    11*3,	//width,
						    55,		//height
						    true);
				effects[i][1] += 2;
				if(effects[i][1] >= 71)
					effects[i][2] = -1;
				break;
			default:
				break;
			}

			//draw frozen items holder
			for(int ii = 0; ii < effects[i][0]>>1; ii++)
				if(effects[i][0] < 8)
				{
					// This only runs while effects[i][0] < 8, so ii is at most 2, matching the
					// three columns of frameIndex. Each item cycles frames 0 to 2.
					frameIndex[i][ii]++;
					if(frameIndex[i][ii] >= 3)
						frameIndex[i][ii] = 0;
					if(i == 0)
					drawClipped(g, sprites[1],
						    8, 111 - effects[i][1] + ii*15,
						    spriteRects[13 + frameIndex[i][ii]][0], spriteRects[13 + frameIndex[i][ii]][1],
						    spriteRects[13 + frameIndex[i][ii]][2], spriteRects[13 + frameIndex[i][ii]][3],
						    false);
					else
					drawClipped(g, sprites[1],
						    176 - 8 - 10, 111 - effects[i][1] + ii*15,
						    spriteRects[13 + frameIndex[i][ii]][0], spriteRects[13 + frameIndex[i][ii]][1],
						    spriteRects[13 + frameIndex[i][ii]][2], spriteRects[13 + frameIndex[i][ii]][3],
						    false);
				}
			//if picked fourth item, start gate
			if(effects[i][0] >= 8 && effects[i][2] != -1)
				effects[i][2] = 4;			
		}
		//player reached the bottom beside the side walls: lose a life
		if((entities[0][2] >> 8) >= 177 - 14 && ((entities[0][1] >> 8) < 33 || ((entities[0][1] >> 8) + 15 > 132)))
		{
				// Triggers at y 163 px or lower when x is under 33 or the right edge (x + 15)
				// passes 132. Once [5] is 13 the life is not taken again.
				if(entities[0][5] == 13)
				return;
			lives--;
			entities[0][5] = 13;
			entities[0][6] = 0;
			if(lives > 0)
				entities[0][9] = 8;
			else
				entities[0][9] = 16;
		}
	}
	/**
	 * Raises counter[6] to at least 10 and frees bullet rows in state 0; other rows are left as
	 * they are.
	 */
	public void resetSlots()
	{
		if(counter[6] < 10)
			counter[6] = 10;
		counter[3] = -1;
		for(int i = 0; i < bullets.length; i++)
			if(bullets[i][0] == 0)
				bullets[i][0] = -1;
	}
	/**
	 * Format: one count byte, then for each table a length byte followed by that many x, y, w, h
	 * byte quads.
	 */
	public void loadBossData()
	{
		DataInputStream in = null;

		try
		{
			// Only levels 6 and 13 open a file. For any other level in stays null, readByte
			// throws, the catch swallows it, and frames keeps its old tables.
			if(level == 6)
				in = new DataInputStream(Class.forName("SnowBros").getResourceAsStream("boss1.bin"));
			else
				if(level == 13)
					in = new DataInputStream(Class.forName("SnowBros").getResourceAsStream("boss2.bin"));

			// readByte is signed, so counts must be 0 to 127. If the stream ends early, frames is
			// already replaced and its later rows stay null.
			frames = new byte[in.readByte()][][];
			for(int i = 0; i < frames.length; i++)
			{
				byte length = in.readByte();
				frames[i] = new byte[length][];
				for(int j = 0; j < frames[i].length; j++)
				{
					frames[i][j] = new byte[4];
					frames[i][j][0] = in.readByte();			//x
					frames[i][j][1] = in.readByte();			//y
					frames[i][j][2] = in.readByte();			//w
					frames[i][j][3] = in.readByte();			//h
				}
			}
			in.close();
		}catch(Exception e){}
	}
}
