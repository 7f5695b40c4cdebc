import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameScreen extends FullCanvas implements Runnable
{
	public Image[] sprites;
	public Random random = new Random();
	public long startTime;
	public Image[] images;
	public int lives;
	public int bonusValue;
	public int[][] entities;
	public int[] movState = new int[8];
	public int[][] shots = new int[10][5];
	public int[] bonusData;
	public byte[][] animIndex = new byte[2][3];
	public byte[][][][] frameData = new byte[15][][][];
	public byte[][][] frameData2;

	public byte[] widths = {0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1};
	public byte[] idleStates = {0, 0, 2, 6, 6, 5, 4, 5, 5, 6, 0, 0, 4, 0, 0};
	public int[] speeds = {450, 1500, 150, 500, 500, 500, 550, 500, 500, 500, 400, 450, 500, 400, 300};
	public byte[][][] shotFrames = {{{0, 0, 3, 7}, {3, 0, 3, 7}}, {{6, 0, 9, 9}, {15, 0, 9, 9}}};

	/**
	 * Entity rows hold type in [0] (-1 marks a free slot), x and y in 8.8 fixed point in [1] and
	 * [2], facing in [3] (0 = left), state in [5] and frame in [6]. Each tick in state 0 the
	 * vertical speed [7] grows by 20/256 px.
	 */
	public void updateFlyer(int idx)
	{
		int spd;
		switch(entities[idx][5])
		{
			case 0:
				if((entities[idx][2] >> 8) < entities[idx][10])
				{
					entities[idx][2] += entities[idx][7];
					entities[idx][7] += 20;
					if((entities[idx][2] >> 8) > entities[idx][10])
						entities[idx][2] = entities[idx][10] << 8;
					break;
				}
				if(isPathClear(idx))
				{
					entities[idx][2] = computeWallLimit(entities[idx][1], entities[idx][2], 15, entities[idx][7]);
					entities[idx][7] += 20;
					break;
				}
				entities[idx][5] = 1;
				entities[idx][6] = 0;
				entities[idx][9] = 0;
				break;
			case 1:
				switchState(idx, 2, 0, false);
				break;
			case 2:
				if(entities[idx][3] == 0)
				{
					// The entity is freed only once it has moved its full frame width past the
					// left edge.
					entities[idx][1] -= speeds[entities[idx][0]];
					if((entities[idx][1] >> 8) < -frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][2])
						entities[idx][0] = -1;
				} else
				{
					entities[idx][1] += speeds[entities[idx][0]];
					if((entities[idx][1] >> 8) > screenWidth)
						entities[idx][0] = -1;
				}
				break;
			case 3:
				if(entities[idx][8] > 0)
					--entities[idx][8];
				else
				{
					entities[idx][5] = 2;
					entities[idx][6] = 0;
				}
				if(isPathClear(idx))
				{
					entities[idx][2] = computeWallLimit(entities[idx][1], entities[idx][2], 15, entities[idx][7]);
					entities[idx][7] += 20;
					// Falling below the playfield (top at 32, 143 px tall) wraps to the top, since
					// 8192 >> 8 = 32.
					if(((entities[idx][2] >> 8) - 32) - frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][3] > 143)
						entities[idx][2] = 8192;
				}
				break;
			case 4:
				entities[idx][0] = -1;
				spd = 0;
				// Math.abs of the remainder gives 0..99. 30% drop an item of kind 0..2, 30% kind
				// 4..6, and 40% drop nothing.
				int prob = Math.abs(random.nextInt() % 100);
				if(prob < 30)
					spd = Math.abs(random.nextInt() % 3);
				else
				if(prob < 60)
					spd = Math.abs(random.nextInt() % 3) + 4;
				if(prob < 60)
					addItem(entities[idx][1] >> 8, (entities[idx][2] >> 8) - 15, spd, 200);
				break;
			default:
				break;
		}
	}

	public void updateEnemy2(int idx)
	{
		switch(entities[idx][5])
		{
			case 0:
				// The player is always entity 0. If this entity is lower than the player, it
				// jumps; if they are on the same row, it charges.
				if(entities[idx][2] >> 8 > entities[0][2] >> 8 && isStandable(idx))
				{
					entities[idx][5] = 1;
					entities[idx][6] = 0;
					entities[idx][9] = 7;
				}
				if(entities[idx][2] >> 8 == entities[0][2] >> 8)
				{
					entities[idx][5] = 6;
					entities[idx][6] = 0;
					entities[idx][9] = 7;
				}
				if(entities[idx][3] == 0)
				{
					if(!moveLeft(idx, speeds[entities[idx][0]]))
					{
						if(hasLedgeAhead(idx))
						{
							entities[idx][5] = 5;
							entities[idx][6] = 0;
							entities[idx][9] = 8;
						} else
						{
							entities[idx][5] = 4;
							entities[idx][6] = 0;
							entities[idx][9] = 4;
						}
					}
				} else if(!moveRight(idx, speeds[entities[idx][0]]))
				{
					if(hasLedgeAhead(idx))
					{
						entities[idx][5] = 5;
						entities[idx][6] = 0;
						entities[idx][9] = 8;
					} else
					{
						entities[idx][5] = 4;
						entities[idx][6] = 0;
						entities[idx][9] = 4;
					}
				}
				if(isPathClear(idx))
				{
					entities[idx][5] = 2;
					entities[idx][7] = 500;
					entities[idx][6] = 0;
				}
				break;
			case 1:
				// 765 is about 3 px (765 / 256), a small lift before falling.
				entities[idx][2] -= 765;
				switchState(idx, 2, 0, false);
				break;
			case 2:
				if(isPathClear(idx))
				{
					entities[idx][2] = computeWallLimit(entities[idx][1], entities[idx][2], 15, entities[idx][7]);
					entities[idx][7] += 20;
					if(((entities[idx][2] >> 8) - 32) - frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][3] > 143)
						entities[idx][2] = 8192;
				} else
				{
					entities[idx][5] = 0;
					entities[idx][6] = 0;
				}
				break;
			case 3:
				if(entities[idx][8] > 0)
					--entities[idx][8];
				else
				{
					entities[idx][5] = 0;
					entities[idx][6] = 0;
				}
				if(isPathClear(idx))
				{
					entities[idx][2] = computeWallLimit(entities[idx][1], entities[idx][2], 15, entities[idx][7]);
					entities[idx][7] += 20;
					if(((entities[idx][2] >> 8) - 32) - frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][3] > 143)
						entities[idx][2] = 8192;
				}
				break;
			case 4:
				turnAround(idx);
				entities[idx][5] = 0;
				entities[idx][6] = 0;
				break;
			case 5:
				entities[idx][2] -= 765;
				switchState(idx, 2, 0, false);
				if(entities[idx][3] == 0)
					entities[idx][1] -= 200;
				else
					entities[idx][1] += 200;
				break;
			case 6:
				switchState(idx, 7, 0, false);
				break;
			case 7:
				if(entities[idx][3] == 0)
				{
					// A charge moves at twice the walking speed and turns on the first blocked
					// step.
					if(!moveLeft(idx, speeds[entities[idx][0]] << 1))
					{
						entities[idx][5] = 4;
						entities[idx][6] = 0;
						entities[idx][9] = 4;
					}
				} else
				if(!moveRight(idx, speeds[entities[idx][0]] << 1))
				{
					entities[idx][5] = 4;
					entities[idx][6] = 0;
					entities[idx][9] = 4;
				}
				break;
			case 8:
				updateFlight(idx, 9);
				break;
			case 9:
				// After the last frame, each tick has a 20% chance to free the slot and spawn;
				// until then it stays on that frame.
				if(entities[idx][6] >= frameData[entities[idx][0]][entities[idx][5]].length - 1 && Math.abs(random.nextInt() % 100) >= 80)
				{
					entities[idx][0] = -1;
					spawnEnemy(entities[idx][1] >> 8, (entities[idx][2] >> 8) - 15, bonusValue);
				}
				break;
			default:
				break;
		}
	}

	public void updateWalker(int idx)
	{
		switch(entities[idx][5])
		{
			case 0:
				// About 5% of ticks start a bounce run: [11] counts down 80 ticks, [10] counts
				// wall hits and [7] becomes the vertical direction (0 = up).
				if(Math.abs(random.nextInt() % 100) < 5)
				{
					entities[idx][5] = 1;
					entities[idx][10] = 0;
					entities[idx][7] = 0;
					entities[idx][11] = 80;
					entities[idx][6] = 0;
				}
				break;
			case 1:
				--entities[idx][11];
				if(entities[idx][3] == 1)
				{
					entities[idx][1] += speeds[entities[idx][0]];
					if((entities[idx][1] >> 8) + frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][2] >= 176)
					{
						// Here << binds looser than -, so this is (176 - width) << 8.
						entities[idx][1] = 176 - frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][2] << 8;
						entities[idx][3] = 0;
						++entities[idx][10];
					}
				} else
				{
					entities[idx][1] -= speeds[entities[idx][0]];
					if(entities[idx][1] < 0)
					{
						entities[idx][1] = 0;
						entities[idx][3] = 1;
						++entities[idx][10];
					}
				}
				if(entities[idx][7] == 0)
				{
					entities[idx][2] -= speeds[entities[idx][0]];
					if(entities[idx][2] >> 8 <= 32 + frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][3])
					{
						entities[idx][2] = 32 + frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][3] << 8;
						entities[idx][7] = 1;
						++entities[idx][10];
					}
				} else
				{
					entities[idx][2] += speeds[entities[idx][0]];
					if((entities[idx][2] >> 8) > 164)
					{
						// 41984 is 164 << 8, the lower bounce limit.
						entities[idx][2] = 41984;
						entities[idx][7] = 0;
						++entities[idx][10];
					}
				}
				// The run ends after 80 ticks or 3 bounces. It then falls at the fixed speed
				// speeds[13] (400), which state 2 never increases.
				if(entities[idx][11] == 0 || entities[idx][10] >= 3)
				{
					entities[idx][5] = 2;
					entities[idx][6] = 0;
					entities[idx][7] = speeds[13];
				}
				break;
			case 2:
				if(entities[idx][3] == 1)
					moveRight(idx, speeds[entities[idx][0]] >> 1);
				else
					moveLeft(idx, speeds[entities[idx][0]] >> 1);
				if(isPathClear(idx))
				{
					entities[idx][2] = computeWallLimit(entities[idx][1], entities[idx][2], 15, entities[idx][7]);
					if(((entities[idx][2] >> 8) - 32) - frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][3] > 143)
						entities[idx][2] = 8192;
				} else
				{
					entities[idx][5] = 0;
					entities[idx][6] = 0;
				}
				break;
			case 3:
				if(entities[idx][8] > 0)
					--entities[idx][8];
				else
				{
					entities[idx][5] = 2;
					entities[idx][6] = 0;
					entities[idx][7] = speeds[13];
				}
				if(isPathClear(idx))
				{
					entities[idx][2] = computeWallLimit(entities[idx][1], entities[idx][2], 15, entities[idx][7]);
					entities[idx][7] += 20;
					if(((entities[idx][2] >> 8) - 32) - frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][3] > 143)
						entities[idx][2] = 8192;
				}
				break;
			case 4:
				updateFlight(idx, 5);
				break;
			case 5:
				if(entities[idx][6] >= frameData[entities[idx][0]][entities[idx][5]].length - 1 && Math.abs(random.nextInt() % 100) >= 80)
				{
					entities[idx][0] = -1;
					spawnEnemy(entities[idx][1] >> 8, (entities[idx][2] >> 8) - 15, bonusValue);
				}
				break;
			default:
				break;
		}
	}

	public void initFrames()
	{
		frameData[0] = new byte[][][]{
			{{32, 18, 15, 18}},
			{{0, 57, 13, 18}, {85, 38, 14, 18}, {15, 57, 15, 18}, {85, 38, 14, 18}},
			{{17, 18, 14, 18}, {17, 18, 14, 18}, {0, 18, 15, 18}, {0, 18, 15, 18}},
			{{0, 0, 17, 18}, {17, 0, 15, 16}, {32, 0, 16, 15}, {48, 0, 15, 18}, {63, 0, 17, 18}, {80, 0, 18, 15}, {33, 37, 16, 20}, {33, 37, 16, 20}, {33, 37, 16, 20}},
			{{33, 37, 16, 20}},
			{{0, 37, 16, 20}, {0, 37, 16, 20}, {0, 37, 16, 20}, {0, 37, 16, 20}, {16, 37, 17, 20}, {16, 37, 17, 20}, {16, 37, 17, 20}, {16, 37, 17, 20}},
			{{32, 18, 15, 18}, {32, 18, 15, 18}, {65, 18, 17, 20}, {65, 18, 17, 20}, {64, 38, 21, 18}, {64, 38, 21, 18}},
			{{0, 57, 13, 18}, {85, 38, 14, 18}, {15, 57, 15, 18}, {85, 38, 14, 18}, {65, 18, 17, 20}, {64, 38, 21, 18}},
			{{17, 18, 14, 18}, {17, 18, 14, 18}, {0, 18, 15, 18}, {0, 18, 15, 18}},
			{{33, 37, 16, 20}, {33, 37, 16, 20}, {33, 37, 16, 20}, {33, 37, 16, 20}, {30, 57, 21, 20}, {30, 57, 21, 20}},
			{{47, 18, 18, 15}},
			{{40, 77, 30, 29}},
			{{0, 77, 40, 32}},
			{{82, 18, 21, 17}, {71, 86, 19, 12}, {71, 99, 19, 10}},
			{{49, 37, 15, 20}}
		};
		frameData[1] = new byte[][][]{
			{{52, 0, 19, 19}, {25, 61, 19, 19}},
			{{31, 18, 19, 19}, {51, 19, 19, 19}, {44, 61, 19, 19}},
			{{43, 49, 18, 12}, {23, 48, 19, 13}, {69, 44, 19, 18}, {52, 0, 19, 19}}
		};
		frameData[2] = new byte[][][]{
			{{0, 19, 11, 17}}, {{0, 9, 11, 10}, {11, 9, 10, 11}}, {{11, 9, 10, 11}},
				{{11, 9, 10, 11}}, {{0, 19, 11, 17}}
		};
	}


	public int screenWidth = 176;

	// takes the first free entity slot (index 0 is never used)
	public void spawnObject(int type, int xPos, int yPos, int dir, int val)
	{
		// Slot 0 is the player. If no slot is free, or the type is neither 6 nor 11, nothing is
		// spawned.
		for(int i = 1; i < entities.length; ++i)
		{
			if(entities[i][0] < 0)
			{
				if(type == 6)
				{
					entities[i][0] = 6;
					entities[i][1] = bonusData[1];
					// 10240 >> 8 = 40, so this spawns 40 px above the bonus object.
					entities[i][2] = bonusData[2] - 10240;
					entities[i][3] = Math.abs(random.nextInt() % 2);
					entities[i][4] = 0;
					entities[i][5] = 3;
					entities[i][6] = 0;
					entities[i][8] = 0;
					entities[i][7] = 500;

					int amp = Math.abs(random.nextInt() % 4);
					// Reads as ((2 + amp) << 1) * 11 + 31. For amp 0..3 the target row is 75, 97,
					// 119 or 141.
					entities[i][10] = 32 + (2 + amp << 1) * 11 - 1;

					// Gives 5..92.
					entities[i][11] = Math.abs(random.nextInt() % 88) + 5;
					return;
				} else
				if(type == 11)
				{
					entities[i][0] = 11;
					entities[i][1] = xPos;
					entities[i][2] = yPos;
					entities[i][3] = dir;
					entities[i][4] = 0;
					entities[i][5] = 0;
					entities[i][6] = 0;
					entities[i][8] = 0;
					entities[i][7] = 500;
					entities[i][10] = val;
					return;
				}
			}
		}
	}

	public void paintScene(Graphics g)
	{
		int i;
		switch(bonusData[0])
		{
			case -1: // await
				// The bonus object stays idle until 4 s after startTime. It then appears at x 130
				// (33280 = 130 << 8), at y 0, heading for row 109.
				if(4000L < System.currentTimeMillis() - startTime)
				{
					bonusData[0] = 0;
					bonusData[1] = 33280;
					bonusData[5] = 130;
					bonusData[2] = 0;
					bonusData[4] = 82;
					bonusData[7] = 0;
					bonusData[9] = 0;
					bonusData[3] = 109;
					bonusData[6] = 1;
					bonusData[10] = 0;
				}
				return;
			case 0:
				if(bonusData[7] > 0 && Math.abs(random.nextInt() % 3) == 0)
				{
					--bonusData[7];
					spawnObject(6, 0, 0, 0, 0);
				}

				// Falls toward row [3] at 1000/256 px per tick while [4] is 82, otherwise at half
				// that.
				if(bonusData[2] >> 8 < bonusData[3])
				{
					if(bonusData[4] == 82)
					{
						bonusData[2] += 1000;
					} else
					{
						bonusData[2] += 500;
					}
					if(bonusData[2] >> 8 >= bonusData[3])
					{
						bonusData[2] = bonusData[3] << 8;
						if(bonusData[4] == 82)
						{
							// A roll of 0..50 is a 51% chance of state 1. Otherwise it rises 4 px
							// in state 2 and then drops again.
							if(Math.abs(random.nextInt() % 100) <= 50)
							{
								bonusData[0] = 1;
								bonusData[9] = 6;
							} else
							{
								bonusData[0] = 2;
								bonusData[8] = 0;
								bonusData[9] = 6;
								bonusData[7] = 0;
								bonusData[4] = (bonusData[2] >> 8) - 4;
							}
						} else
						if(bonusData[9] >= 0)
						{
							bonusData[8] = 0;
							bonusData[0] = 2;
							--bonusData[9];
						} else
						{
							bonusData[0] = 2;
							bonusData[8] = 0;
							bonusData[4] = 82;
							bonusData[7] = 3;
							// The target row alternates between 109 and 164.
							if(bonusData[3] == 109)
								bonusData[3] = 164; else
								bonusData[3] = 109;
							// The x target moves only on arrival at row 164: 9 px left while [6]
							// is 1 and x > 110, otherwise 9 px right until it reaches 130, which
							// sets [6] again.
							if(bonusData[6] == 1 && (bonusData[1] >> 8) > 110)
							{
								if(bonusData[2] >> 8 == 164)
									bonusData[5] = (bonusData[1] >> 8) - 9;
							} else
							{
								bonusData[6] = 0;
								if(bonusData[2] >> 8 == 164)
									bonusData[5] = (bonusData[1] >> 8) + 9;
								if(bonusData[5] >= 130)
									bonusData[6] = 1;
							}
						}
						// After 8 hits, landing switches to state 3.
						if(bonusData[10] >= 8)
						{
							bonusData[0] = 3;
							bonusData[9] = 10;
							bonusData[8] = 0;
						}
					}
				}
				// Moves toward x target [5] at 683/256, about 2.7 px per tick, clamped so it never
				// passes the target.
				if(bonusData[1] >> 8 > bonusData[5])
				{
					bonusData[1] -= 683;
					if(bonusData[1] >> 8 < bonusData[5])
						bonusData[1] = bonusData[5] << 8;
				} else
				{
					bonusData[1] += 683;
					if(bonusData[1] >> 8 > bonusData[5])
						bonusData[1] = bonusData[5] << 8;
				}
				break;
			case 1:
				++bonusData[8];
				// Wraps one frame before the end of the row, so the last frame of row 1 is never
				// shown.
				if(bonusData[8] >= frameData2[1].length - 1)
				{
					if(bonusData[9] >= 0)
					{
						bonusData[8] = 0;
						--bonusData[9];
					} else
					{
						bonusData[0] = 2;
						bonusData[8] = 0;
						bonusData[4] = 82;
						bonusData[7] = 3;
						if(bonusData[3] == 109)
							bonusData[3] = 164; else
							bonusData[3] = 109;
						if(bonusData[6] == 1 && (bonusData[1] >> 8) > 110)
						{
							if(bonusData[2] >> 8 == 164)
								bonusData[5] = (bonusData[1] >> 8) - 9;
						} else
						{
							bonusData[6] = 0;
							if(bonusData[2] >> 8 == 164)
								bonusData[5] = (bonusData[1] >> 8) + 9;
							if(bonusData[5] >= 130)
								bonusData[6] = 1;
						}
					}
				}
				break;
			case 2:
				if(bonusData[2] >> 8 > bonusData[4])
				{
					if(bonusData[4] == 82)
						bonusData[2] -= 1000; else
						bonusData[2] -= 500;
				} else
				{
					bonusData[0] = 0;
					bonusData[8] = 0;
				}
				break;
			case 3:
				if(bonusData[9] >= 0)
				{
					bonusData[8] = 0;
					--bonusData[9];
				} else
				{
					bonusData[0] = 4;
					bonusData[8] = 0;
				}
				break;
			case 4:
				for(i = 0; i < shots.length; ++i)
				{
					if(shots[i][0] >= 0 && collides(bonusData[1] >> 8, (bonusData[2] >> 8) - 21, 54, 21, shots[i][0] >> 8, shots[i][1] >> 8, shotFrames[0][shots[i][2] % 2][2], shotFrames[0][shots[i][2] % 2][3]))
					{
						++bonusData[8];
						break;
					}
				}
				// The loop reaches shots.length only when no shot hit. The frame then resets, and
				// each hit advances it.
				if(i == shots.length)
					bonusData[8] = 0;
				if(bonusData[8] >= frameData2[4].length)
					bonusData[8] = 0;
				break;
		}

		if(bonusData[0] == 0 && Math.abs((bonusData[2] >> 8) - bonusData[3]) < 5)
			drawClipped(g, images[1], bonusData[1] >> 8, (bonusData[2] >> 8) - frameData2[1][0][3], frameData2[1][0][0], frameData2[0][0][1], frameData2[1][0][2], frameData2[1][0][3], false); else
			drawClipped(g, images[1], bonusData[1] >> 8, (bonusData[2] >> 8) - frameData2[bonusData[0]][bonusData[8]][3], frameData2[bonusData[0]][bonusData[8]][0], frameData2[bonusData[0]][bonusData[8]][1], frameData2[bonusData[0]][bonusData[8]][2], frameData2[bonusData[0]][bonusData[8]][3], false);

		for(i = 0; i < entities.length; ++i)
		{
			if(entities[i][0] >= 0 && entities[i][0] <= 1 && collides(entities[i][1] >> 8, (entities[i][2] >> 8) - 15, 15, 15, bonusData[1] >> 8, (bonusData[2] >> 8) - 35, 35, 35))
			{
				// A touch costs a life only while the player state is 9 or less, movState[6] is
				// not positive and the object is still in states 0 to 2. State 13 uses a [9] of 8,
				// or 16 when no lives are left.
				if(entities[i][0] == 0 && entities[0][5] <= 9 && movState[6] <= 0 && bonusData[0] < 3)
				{
					--lives;
					entities[0][5] = 13;
					entities[0][6] = 0;
					if(lives > 0)
						entities[0][9] = 8; else
						entities[0][9] = 16;
				}
				if(entities[i][0] == 1 && bonusData[0] < 3)
				{
					// Each type-1 entity that touches the object is consumed as one hit. The
					// eighth hit makes it fall to row 166, where the landing check moves it to
					// state 3.
					++bonusData[10];
					if(bonusData[10] >= 8 && bonusData[0] < 3)
					{
						bonusData[0] = 0;
						bonusData[9] = 10;
						bonusData[3] = 166;
						bonusData[8] = 0;
					}
					entities[i][0] = -1;
				}
			}
		}

		// One extra sprite is drawn per two hits, at most 3. Each one cycles spriteRects rows
		// 13..15.
		for(i = 0; i < bonusData[10] >> 1 && i < 3; ++i)
		{
			++animIndex[0][i];
			if(animIndex[0][i] >= 3)
				animIndex[0][i] = 0;
			if(bonusData[0] == 1)
			{
				byte applyxdata[][] = {
					{
						23, -48
					}, {
						30, -36
					}, {
						27, -24
					}
				};

				drawClipped(g, sprites[1], (bonusData[1] >> 8) + applyxdata[i][0], (bonusData[2] >> 8) + applyxdata[i][1], spriteRects[animIndex[0][i] + 13][0], spriteRects[animIndex[0][i] + 13][1], spriteRects[animIndex[0][i] + 13][2], spriteRects[animIndex[0][i] + 13][3], false);
			}
			if(bonusData[0] == 2 || bonusData[0] == 0)
			{
				byte applyxdata2[][] = {
					{
						25, -63
					}, {
						31, -51
					}, {
						26, -35
					}
				};

				drawClipped(g, sprites[1], (bonusData[1] >> 8) + applyxdata2[i][0], (bonusData[2] >> 8) + applyxdata2[i][1], spriteRects[animIndex[0][i] + 13][0], spriteRects[animIndex[0][i] + 13][1], spriteRects[animIndex[0][i] + 13][2], spriteRects[animIndex[0][i] + 13][3], false);
			}
		}
	}

}
