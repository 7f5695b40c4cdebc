import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

class GameScreen extends FullCanvas implements Runnable
{
	public Random			random = new Random();
	public Image[]			sprites;
	public Image[]			images;

	public int				gameState = -1;

	//Control variables
	public boolean			frozen = false;
	public int				bonusValue, screenWidth = 176, screenHeight = 208;
	public boolean 			loaded;
	public int				level, score, lives, countdown, frameCounter;
	public boolean 			finished;

	public int[][]			entities, actors;
	public int[]			flags2 = new int[8];								// 4- index of the entity the hero stands on, -1 if none
	public int[][]			shots = new int[10][5];
	//Items - type, x, y, timer
	public int[][]			items = new int[15][4],
	effects;
	public int[]			bonusData;

	//flags[1] - music enabled
	public boolean[]		flags = new boolean[3];

	public Sound			sound;
	public int				charIndex;
	public Player			music;
	public int 				lastBonusScore = 0;

	//[actor type] [state] [frame] [sourceX, sourceY, width, height, ...]
	public byte[][][][]		frameData = new byte[15][][][];
	public byte[][][]		frameData2;
	public byte[]			widths = { 0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1 };
	public byte[]			idleStates = { 0, 0, 2, 6, 6, 5, 4, 5, 5, 6, 0, 0, 4, 0, 0 };

	public int[]			cooldowns = new int[5];

	public int cooldown;

	/**
	 * Slot 0 is handled apart and the loop starts at 1. Positions in columns 1 and 2 are 8.8 fixed
	 * point, so a shift right by 8 gives pixels.
	 */
	public void updateActors() {
		for (int i = 1; i < entities.length; i++) {
			if (entities[i][0] >= 0) {
				switch (entities[i][0]) {
					case -1:
						continue;
					case 1:
						updateEnemy(i);
						break;
					case 2:
						updateBehavior(i);
						// A state at or above widths[type] skips the shared hero and pair checks
						// below. Type 6 uses state 3 for this instead, and types 1, 10, 11 and 13
						// always reach the checks.
						if (!(entities[i][0] == -1 || entities[i][5] < widths[entities[i][0]])) {
							continue;
						}
						break;
					case 3:
						updateGroundEnemy(i);
						if (!(entities[i][0] == -1 || entities[i][5] < widths[entities[i][0]])) {
							continue;
						}
						break;
					case 4:
						updateWanderingEnemy(i);
						if (!(entities[i][0] == -1 || entities[i][5] < widths[entities[i][0]])) {
							continue;
						}
						break;
					case 5:
						updateAttacker(i);
						if (!(entities[i][0] == -1 || entities[i][5] < widths[entities[i][0]])) {
							continue;
						}
						break;
					case 6:
						updateRetreater(i);
						if (entities[i][5] == 3) {
							continue;
						}
						break;
					case 7:
						updateChaser(i);
						if (!(entities[i][0] == -1 || entities[i][5] < widths[entities[i][0]])) {
							continue;
						}
						break;
					case 8:
						updateDiver(i);
						if (!(entities[i][0] == -1 || entities[i][5] < widths[entities[i][0]])) {
							continue;
						}
						break;
					case 9:
						updatePatroller(i);
						if (!(entities[i][0] == -1 || entities[i][5] < widths[entities[i][0]])) {
							continue;
						}
						break;
					case 10:
						updateTurret(i);
						break;
					case 11:
						updateFlyer(i);
						break;
					case 12:
						updateEnemy2(i);
						if (!(entities[i][0] == -1 || entities[i][5] < widths[entities[i][0]])) {
							continue;
						}
						break;
					case 13:
						updateWalker(i);
						break;
					case 14:
						switch (entities[i][5]) {
							case 0:
								// Column 7 is a vertical step that shrinks by 20 each frame,
								// making an arc. Once it drops to -column 10, the entity rises at
								// a fixed 250 (just under 1 pixel).
								if (entities[i][7] > -entities[i][10]) {
									if (entities[i][3] == 0) {
										// 256 - 6 = 250, about 0.98 pixel per frame in 8.8.
										entities[i][1] -= 256 - 6;
									} else {
										entities[i][1] += 256 - 6;
									}
									entities[i][2] += entities[i][7];
									entities[i][7] -= 20;
								} else {
									entities[i][2] -= 256 - 6;
								}
								if ((entities[i][2] >> 8) < (32 + effects[0][4] + 82)) {
									entities[i][5] = 1;
									entities[i][9] = 4;
								}
								break;
							default:
								break;
							case 1:
								entities[i][9]--;
								// On expiry, column 11 picks the outcome.
								if (entities[i][9] <= 0) {
									if (entities[i][11] == 0 || entities[i][11] == 1 || entities[i][11] == 2) {
										// Types 0 to 2 turn into an item of the same type. With no
										// free item slot, the entity stays and tries again on
										// every later frame, since the timer is already spent.
										for (int j = 0; j < items.length; j++) {
											if (items[j][0] == -1) {
												items[j][0] = entities[i][11];
												items[j][1] = (entities[i][1] >> 8) + 5;
												items[j][2] = (entities[i][2] >> 8) - 12;
												items[j][3] = 400;
												entities[i][0] = -1;
												break;
											}
										}
										break;
									}
									if (entities[i][11] == 3) {
										entities[i][0] = 6;
										entities[i][5] = 1;
										entities[i][8] = 0;
										entities[i][7] = 500;
										// Return, not break: the entity becomes type 6, and the
										// rest of the entities are not updated this frame.
										return;
									}
									if (entities[i][11] == 4) {
										// 1792 and 3840 are 7 and 15 pixels in 8.8.
										addProjectile(5, entities[i][1] + 1792, entities[i][2] - 3840, 0);
										entities[i][0] = -1;
										break;
									}
									entities[i][0] = -1;
									break;
								}
								break;
						}
						if (!(entities[i][0] == -1 || entities[i][5] < widths[entities[i][0]])) {
							continue;
						}
						break;
				}

				// The hero stands on entity i in state 5. Its next state comes from flags2[0] and
				// flags2[1]: 8, 6, 2 or 0.
				if (i == flags2[4] && entities[0][5] == 5 && isPathClear(i)) {
					if (flags2[0] == 1) {
						if (flags2[1] == 1) {
							entities[0][5] = 8;
						} else {
							entities[0][5] = 6;
						}
					} else if (flags2[1] == 1) {
						entities[0][5] = 2;
					} else {
						entities[0][5] = 0;
					}
					flags2[4] = -1;
					entities[0][6] = 0;
				}

				if (entities[0][5] == 11 || entities[0][5] == 12) {
					// A 15x15 box above entity i against a 22x21 box above the hero.
					if (collides(entities[i][1] >> 8, (entities[i][2] >> 8) - 15, 15, 15, entities[0][1] >> 8, (entities[0][2] >> 8) - 22, 22, 21)) {
						if (entities[i][0] == -1 || entities[i][5] >= widths[entities[i][0]]) {
							continue;
						}
						if (entities[i][0] == 10) {
							int j = 0;
							// The entity is removed even if no item slot is free.
							while (j < items.length) {
								if (items[j][0] != -1) {
									j++;
								}
								else {
									items[j][0] = 12;
									items[j][1] = entities[i][1] >> 8;
									items[j][2] = (entities[i][2] >> 8) - 13;
									items[j][3] = 100;
									break;
								}
							}
							entities[i][0] = -1;
							continue;
						}
						if (entities[i][0] != 1) {
							entities[i][5] = widths[entities[i][0]];
						}
						if (entities[i][0] == 2) {
							entities[i][7] = 512;
							// Every fifth pickup gives a life and resets the count.
							charIndex++;
							if (charIndex == 5) {
								lives++;
								charIndex = 0;
							}
						} else {
							score += 100;
							// One life per 30000 points. With lastBonusScore 0 and score 30050,
							// lastBonusScore becomes 30000, so the next life comes at 60000.
							if ((score - lastBonusScore) / 30000 > 0) {
								lastBonusScore = score - (score % 30000);
								lives++;
							}
							// Math.abs is needed because a negative nextInt() gives remainder -1.
							// The result is 0 or 1.
							entities[i][3] = Math.abs(random.nextInt() % 2);
							entities[i][6] = 0;
							entities[i][7] = 0;
							entities[i][8] = 0;
						}
					}
				}

				if (entities[i][0] != 10) {
					// j starts after i, so each pair is tested once.
					for (int j = i + 1; j < entities.length; j++) {
						if (entities[j][0] >= 0 && entities[i][0] >= 0 && entities[j][0] != -1 && entities[j][5] < widths[entities[j][0]] && entities[j][0] != 10) {
							// Binary minus binds before the shift, so (width - 6) / 2 centres a
							// 6-wide box. A 16-wide frame gives 5.
							int offX1 = frameData[entities[i][0]][entities[i][5]][entities[i][6]][2] - 6 >> 1;
							int offY1 = frameData[entities[i][0]][entities[i][5]][entities[i][6]][3] - 6 >> 1;
							int offX2 = frameData[entities[j][0]][entities[j][5]][entities[j][6]][2] - 6 >> 1;
							int offY2 = frameData[entities[j][0]][entities[j][5]][entities[j][6]][3] - 6 >> 1;
							if (collides((entities[i][1] >> 8) + offX1, (entities[i][2] >> 8) + offY1, 6, 15, (entities[j][1] >> 8) + offX2, (entities[j][2] >> 8) + offY2, 6, 15)) {
								if (entities[i][0] == 1) {
									if (entities[j][0] != 1) {
										bonusValue++;
										// A value over 120 in column 8 matches the level at which
										// paintActor draws only the overlay. Then the type-1
										// entity bounces back and the other one is sent running
										// away from it.
										if (entities[j][8] > 120) {
											entities[i][5] = 1;
											turnAround(i);
											if (entities[j][1] > entities[i][1]) {
												setRunState(j, 1);
											} else {
												setRunState(j, 0);
											}
										} else {
											entities[j][5] = widths[entities[j][0]];
											score += 100;
											if ((score - lastBonusScore) / 30000 > 0) {
												lastBonusScore = score - (score % 30000);
												lives++;
											}
											entities[j][3] = Math.abs(random.nextInt() % 2);
											entities[j][6] = 0;
											entities[j][8] = 0;
										}
									}
								} else if (entities[j][0] == 1) {
									bonusValue++;
									if (entities[i][8] > 120) {
										entities[j][5] = 1;
										turnAround(j);
										if (entities[j][1] > entities[i][1]) {
											setRunState(i, 0);
										} else {
											setRunState(i, 1);
										}
									} else {
										entities[i][5] = widths[entities[i][0]];
										score += 100;
										if ((score - lastBonusScore) / 30000 > 0) {
											lastBonusScore = score - (score % 30000);
											lives++;
										}
										entities[i][3] = Math.abs(random.nextInt() % 2);
										entities[i][6] = 0;
										entities[i][8] = 0;
									}
								} else {
									if (entities[i][0] != 13 && entities[j][0] != 13 && entities[i][5] == 0 && entities[j][8] < 120) {
										entities[i][5] = idleStates[entities[i][0]];
										entities[i][6] = 0;
										entities[i][9] = 4;
										if ((entities[i][1] >> 8) > (entities[j][1] >> 8)) {
											// The push is ((15 - dx) >> 1) + 1 pixels. dx = 9
											// gives 4 pixels, or 1024 in 8.8.
											moveRight(i, (((15 - ((entities[i][1] - entities[j][1]) >> 8)) >> 1) + 1) << 8);
										} else {
											moveLeft(i, (((15 - ((entities[j][1] - entities[i][1]) >> 8)) >> 1) + 1) << 8);
										}
									}
									if (entities[i][0] != 13 && entities[j][0] != 13 && entities[j][5] == 0 && entities[i][8] < 120) {
										entities[j][5] = idleStates[entities[j][0]];
										entities[j][6] = 0;
										entities[j][9] = 4;
										if ((entities[i][1] >> 8) > (entities[j][1] >> 8)) {
											moveLeft(j, (((15 - ((entities[i][1] - entities[j][1]) >> 8)) >> 1) + 1) << 8);
										} else {
											moveRight(j, (((15 - ((entities[j][1] - entities[i][1]) >> 8)) >> 1) + 1) << 8);
										}
									}
									// Push apart only when both values are over 120, or both are
									// at or below 0 and neither entity is of type 10, 11 or 13.
									if ((entities[i][8] > 120 && entities[j][8] > 120) || (entities[i][8] <= 0 && entities[j][8] <= 0 && entities[i][0] != 10 && entities[j][0] != 10 && entities[i][0] != 13 && entities[j][0] != 13 && entities[i][0] != 11 && entities[j][0] != 11)) {
										if ((!(entities[i][0] == 12 && entities[i][5] == 7)) && (!(entities[j][0] == 12 && entities[j][5] == 7)) && (!(entities[i][0] == 6 && entities[i][5] == 3)) && (!(entities[j][0] == 6 && entities[j][5] == 3))) {
											// dx = 5 gives (10 + 1) >> 1 = 5 pixels for each
											// entity.
											int diff = Math.abs(15 - (Math.abs(entities[i][1] - entities[j][1]) >> 8)) + 1 >> 1;
											if (entities[i][1] < entities[j][1]) {
												entities[j][1] += diff << 8;
												// Clamps so that the frame's right edge stays left
												// of pixel 176.
												if ((entities[j][1] >> 8) + frameData[entities[j][0]][entities[j][5]][entities[j][6]][2] >= 176) {
													entities[j][1] = (176 - frameData[entities[j][0]][entities[j][5]][entities[j][6]][2]) << 8;
												}
												entities[i][1] -= diff << 8;
												if (entities[i][1] < 0) {
													entities[i][1] = 0;
												}
											} else {
												entities[i][1] += diff << 8;
												if ((entities[i][1] >> 8) + frameData[entities[i][0]][entities[i][5]][entities[i][6]][2] >= 176) {
													entities[i][1] = (176 - frameData[entities[i][0]][entities[i][5]][entities[i][6]][2]) << 8;
												}
												entities[j][1] -= diff << 8;
												if (entities[j][1] < 0) {
													entities[j][1] = 0;
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}
	public void setRunState(int index, int dir){
		entities[index][0] = 1;
		entities[index][5] = 0;
		entities[index][3] = dir;
		entities[index][6] = 0;
		entities[index][8] = 0;
		// Speed 1024 is 4 pixels in 8.8.
		entities[index][7] = 1024;
	}
	public void turnAround(int index){
		if(entities[index][3] == 0){
			entities[index][3] = 1;
		}
		else{
			entities[index][3] = 0;
		}
	}

	public void paintActors(Graphics g) {
		for (int i = 1; i < entities.length; i++) {
			if (entities[i][0] >= 0) {
				// Column 3 picks the drawing routine: 0 uses paintActor, anything else uses
				// drawEntity.
				if (entities[i][3] == 0) {
					paintActor(g, i);
				} else {
					drawEntity(g, i);
				}
				// Other entities change animation frames only in these game states. Slot 0 always
				// does.
				if (gameState == 8 || gameState == 10 || gameState == 11 || gameState == 12) {
					advanceFrame(i);
				}
			}
		}
		// Slot 0 is drawn last, so it sits on top.
		if (entities[0][3] == 0) {
			paintActor(g, 0);
		} else {
			drawEntity(g, 0);
		}

		advanceFrame(0);
	}
	
	public void checkStageComplete() {
		int i;

		// Find the first entity of type 1
		for (i = 1; i < entities.length && entities[i][0] != 1; i++);
		// None left: spawn items when the counter matches the level's table
		if (i == entities.length) {
			frozen = false;
			if (bonusValue == animationData[level].length) {
				for (int j = 0; j < 8; j++) {
					// x = j * 176 / 9 gives 0, 19, 39 and so on. The remainder of nextInt() can be
					// negative, so the last value ranges over 66 to 74.
					addItem(j * screenWidth / 9, 0, 11, 70 + random.nextInt() % 5);
				}
			}
		}
	}
	
	/**
	 * Levels 6, 13 and 18 end when their own objects are gone. Other levels end when only free or
	 * type-10 entities remain and no items are left.
	 */
	public void updateStageTransition() {
		if (level == 6) {
			if (bonusData[0] == 4) {
				countdown--;
			}
			if (countdown <= 0) {
				if (flags[1]) {
					stopMusic(music);
				}
				bonusData = null;
				level++;
				new Thread(new StageRunner(this)).start();
				loaded = false;
				gameState = 6;
				frameData2 = null;
				if (level == 7) {
					cooldown = level;
					saveRecords("SnowBros");
				}
			}
		} else if (level == 13) {
			if (actors[0][0] == -1 && actors[1][0] == -1) {
				countdown--;
			}
			if (countdown <= 0) {
				if (flags[1]) {
					stopMusic(music);
				}
				actors = null;
				level++;
				new Thread(new StageRunner(this)).start();
				loaded = false;
				gameState = 6;
				frameData2 = null;
				if (level == 7 || level == 14) {
					cooldown = level;
					saveRecords("SnowBros");
				}
			}
		} else if (level == 18) {
			if (effects[1][2] == -1 && effects[0][2] == -1) {
				countdown--;
			}
			if (countdown <= 0) {
				if (flags[1]) {
					stopMusic(music);
				}
				effects = null;
				gameState = 14;
				countdown = screenHeight;
				frameCounter = 0;
				insertScore();
				images = null;
				System.gc();
				cooldown = 0;
				saveRecords("SnowBros");
				// These rows have five columns with other meanings. Code that reads column 5 or
				// higher must not run on them.
				entities = new int[20][5];
				for (int i = 0; i < entities.length; i++) {
					entities[i][0] = (screenWidth / 2) << 8;
					entities[i][1] = (screenHeight - 10) << 8;
					entities[i][2] = random.nextInt() % 200;
					entities[i][3] = -500 - Math.abs(random.nextInt() % 400);
					// The result is in 0 to 255*65536-1.
					entities[i][4] = Math.abs(random.nextInt() % (255 * 65536));
				}
			}
		} else {
			int i, j;
			for (i = 1; i < entities.length && (entities[i][0] == -1 || entities[i][0] == 10); i++);
			for (j = 0; j < items.length && items[j][0] == -1; j++);
			
			if (i == entities.length && j == items.length) {
				countdown--;
				if (countdown <= 0) {
					if (flags[1]) {
						stopMusic(music);
					}
					level++;
					new Thread(new StageRunner(this)).start();
					loaded = false;
					gameState = 6;
				}
			}
		}
	}

	public void paintActor(Graphics g, int index) {
		int frame = entities[index][6];
		// The state can change without a frame reset, so a frame past the end of the state's list
		// falls back to 0.
		if (frame >= frameData[entities[index][0]][entities[index][5]].length) {
			frame = 0;
		}
		int x = entities[index][1] >> 8;
		// Sprites are anchored at the bottom: they are drawn at y - height.
		int y = (entities[index][2] >> 8) + 1;
		byte srcX = frameData[entities[index][0]][entities[index][5]][frame][0];
		byte srcY = frameData[entities[index][0]][entities[index][5]][frame][1];
		byte srcW = frameData[entities[index][0]][entities[index][5]][frame][2];
		byte srcH = frameData[entities[index][0]][entities[index][5]][frame][3];
		switch (entities[index][0]) {
			case 0:
				// While flags2[6] is positive, the sprite is skipped on even values, so it blinks.
				if (flags2[6] > 0 && flags2[6] % 2 == 0) {
					break;
				}
				drawClipped(g, sprites[0], x, y - srcH, srcX, srcY, srcW, srcH, false);
				break;
			case 1:
				drawClipped(g, sprites[1], x, y - srcH, srcX, srcY, srcW, srcH, false);
				break;
			case 2:
				drawClipped(g, sprites[1], x, y - srcH, srcX, srcY, srcW, srcH, false);
				if (entities[index][8] > 0) {
					// column 8 / 40, capped at 3, picks the overlay frame. For example, 95 gives
					// frame 2. At 3 (column 8 of 120 or more), only the overlay is drawn.
					int aux = entities[index][8] / 40;
					if (aux > 3) {
						aux = 3;
					}
					drawClipped(g, sprites[1], x, y - frameData[1][2][aux][3], frameData[1][2][aux][0], frameData[1][2][aux][1], frameData[1][2][aux][2], frameData[1][2][aux][3], false);
				}
				break;
			case 8:
				switch (entities[index][5]) {
					case 8:
						drawClipped(g, images[entities[index][4]], x, y - srcH, srcX, srcY, srcW, srcH, false);
						// State 8 draws a second part from the state-12 frame list, 4 pixels to
						// the right.
						drawClipped(g, images[entities[index][4]], x + 4, y - frameData[entities[index][0]][12][frame][3], frameData[entities[index][0]][12][frame][0], frameData[entities[index][0]][12][frame][1], frameData[entities[index][0]][12][frame][2], frameData[entities[index][0]][12][frame][3], false);
						break;
					case 9:
						drawClipped(g, images[entities[index][4]], x, y - srcH, srcX, srcY, srcW, srcH, false);
						break;
					default:
						if (entities[index][8] > 0) {
							int aux = entities[index][8] / 40;
							if (aux> 3) {
								aux = 3;
							}
							if (aux < 3) {
								drawClipped(g, images[entities[index][4]], x, y - srcH, srcX, srcY, srcW, srcH, false);
							}
							drawClipped(g, sprites[1], x, y - frameData[1][2][aux][3], frameData[1][2][aux][0], frameData[1][2][aux][1], frameData[1][2][aux][2], frameData[1][2][aux][3], false);
						} else {
							drawClipped(g, images[entities[index][4]], x, y - srcH, srcX, srcY, srcW, srcH, false);
						}
						break;
				}
				break;
			case 10:
				// While column 11 is positive, nothing is drawn.
				if (entities[index][11] > 0) {
					
				} else {
					switch (entities[index][5]) {
						case 0:
							if (entities[index][6] >= 4) {
								drawClipped(g, images[entities[index][4]], x, y - srcH, srcX, srcY, srcW, srcH, true);
							} else {
								drawClipped(g, images[entities[index][4]], x, y - srcH, srcX, srcY, srcW, srcH, false);
							}
							break;
						case 1:
							drawClipped(g, images[entities[index][4]], x, y - srcH, srcX, srcY, srcW, srcH, false);
							drawClipped(g, sprites[1], x + 9, y - 7, sourceRects[4][entities[index][10] % 4][0], sourceRects[4][entities[index][10] % 4][1], sourceRects[4][entities[index][10] % 4][2], sourceRects[4][entities[index][10] % 4][3], false);
							break;
						default:
							break;
					}
				}
				
				break;
			case 14:
				if (entities[index][5] == 0) {
					// The sign of nextInt() picks one of two frames at random each paint.
					if (random.nextInt() < 0) {
						drawClipped(g, sprites[1], x, y - 22, 0, 47, 22, 22, false);
					} else {
						drawClipped(g, sprites[1], x, y - 21, 0, 79, 24, 21, false);
					}
					// Values 0 to 2 match the item types this entity releases in updateActors.
					if (entities[index][11] < 3) {
						drawClipped(g, sprites[1], x + 7, y - 16, spriteRects[entities[index][11]][0], spriteRects[entities[index][11]][1], spriteRects[entities[index][11]][2], spriteRects[entities[index][11]][3], false);
					}
					if (entities[index][11] == 3) {
						drawClipped(g, images[0], x + 3, y - 18, 0, 0, 14, 14, false);
					}
					if (entities[index][11] == 4) {
						drawClipped(g, sprites[1], x + 7, y - 15, 44, 89, 8, 8, false);
					}
				} else if (entities[index][5] == 1) {
					drawClipped(g, sprites[1], x, y - 12, 25, 88, 13, 11, false);
				}
				break;
			default:
				if (entities[index][8] > 0) {
					int aux = entities[index][8] / 40;
					if (aux > 3) {
						aux = 3;
					}
					if (aux < 3) {
						drawClipped(g, images[entities[index][4]], x, y - srcH, srcX, srcY, srcW, srcH, false);
					}
					drawClipped(g, sprites[1], x, y - frameData[1][2][aux][3], frameData[1][2][aux][0], frameData[1][2][aux][1], frameData[1][2][aux][2], frameData[1][2][aux][3], false);
				} else {
					drawClipped(g, images[entities[index][4]], x, y - srcH, srcX, srcY, srcW, srcH, false);
				}
				break;
		}
	}
}
