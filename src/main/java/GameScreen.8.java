import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Game canvas; this file holds the per-frame AI update methods for the enemy types.
class GameScreen extends FullCanvas implements Runnable {

  public MIDlet midlet;
  public Random random = new Random();
  public Image[] images;
  public int bonusValue;
  public int level;
  public int status;
  // Per entity: [0] type (-1 when removed), [1]/[2] x/y in 1/256 px, [3] facing, [5] state, [6] animation frame.
  public int[][] entities;
  /**
   * Ten slots of six values. The chaser treats a slot whose [0] is negative as gone.
   */
  public int[][] bullets = new int[10][6];
  public byte[][][][] frameData = new byte[15][][][];
  public byte[][][] tileMap;
  /**
   * Indexed by entity type [0]. It has 15 entries, matching frameData. The diver's [10] budget is
   * spent in these units.
   */
  public int[] speeds = {450, 1500, 150, 500, 500, 500, 550, 500, 500, 500, 400, 450, 500, 400, 300};
  public String[] imagePaths = {"", "", "", "/img/01.png", "/img/02.png", "/img/03.png", "/img/04.png", "/img/03.png",
          "/img/05.png", "/img/02.png", "/img/06.png", "/img/07.png", "/img/08.png", "/img/09.png", "/img/10.png",
          "/img/11.png", "/img/12.png"};
  public int[] cooldowns = new int[5];

  /**
   * Attacker. It walks, jumps when its pixel y exceeds [10] on standable ground, and turns and
   * fires after a blocked move. The state picks both the behaviour and the frameData row.
   */
  public void updateAttacker(int i) {
      switch (this.entities[i][5]) {
          case 0:
              // [10] is a pixel y here, compared against y >> 8.
              if (this.entities[i][2] >> 8 > this.entities[i][10] && this.isStandable(i)) {
                  this.entities[i][5] = 1;
                  this.entities[i][6] = 0;
                  this.entities[i][9] = 7;
              }

              if (this.entities[i][3] == 0) {
                  if (!this.moveLeft(i, this.speeds[this.entities[i][0]])) {
                      this.entities[i][5] = 5;
                      this.entities[i][6] = 0;
                      this.entities[i][9] = 4;
                  }
              } else if (!this.moveRight(i, this.speeds[this.entities[i][0]])) {
                  this.entities[i][5] = 5;
                  this.entities[i][6] = 0;
                  this.entities[i][9] = 4;
              }

              // A clear path overrides the state chosen above. [11] counts these events: odd
              // counts turn back and even counts start a fall, so the two alternate.
              if (this.isPathClear(i)) {
                  ++this.entities[i][11];
                  if (this.entities[i][11] % 2 == 1) {
                      this.turnAround(i);
                  } else {
                      this.entities[i][5] = 2;
                      this.entities[i][7] = 500;
                      this.entities[i][6] = 0;
                  }
              }
              break;
          case 1:
              // 765/256 is about 3 px of y per update in this state.
              this.entities[i][2] -= 765;
              this.switchState(i, 2, 0, false);
              break;
          case 2:
              if (this.isPathClear(i)) {
                  // [7] starts at 500 on entering this state and grows by 20 per update while the
                  // path stays clear, reaching 700 after ten updates.
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  // This is the bottom check, in pixels: y minus 32 minus the current frame's [3]
                  // value. For example, y = 200 px with a frame value of 10 gives 158 > 143, so y
                  // resets to 8192 (32 px). The frame read is the one current after any state
                  // change made above.
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              } else {
                  this.entities[i][5] = 0;
                  this.entities[i][6] = 0;
              }
              break;
          case 3:
              // Falling still applies while [8] counts down. At zero the state becomes 4 with [9]
              // = 10, and the bottom check below then reads state 4's frame 0.
              if (this.entities[i][8] > 0) {
                  --this.entities[i][8];
              } else {
                  this.entities[i][5] = 4;
                  this.entities[i][6] = 0;
                  this.entities[i][9] = 10;
              }

              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              }
              break;
          case 4:
              this.switchState(i, 0, 0, false);
              break;
          case 5:
              this.entities[i][5] = 6;
              this.entities[i][9] = 8;
              this.entities[i][6] = 0;
              this.turnAround(i);
              break;
          case 6:
              // [9] counts updates spent at the last frame. A value of 8 counts down to -1, so the
              // shot comes on the tenth such update.
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1) {
                  if (this.entities[i][9] >= 0) {
                      --this.entities[i][9];
                  } else {
                      if (this.entities[i][3] == 0) {
                          // Facing decides the launch point: x itself for facing 0, x + 3840 (15
                          // px) for facing 1, and y - 1920 (7.5 px) either way.
                          this.addProjectile(1, this.entities[i][1], this.entities[i][2] - 1920, 0);
                      } else {
                          this.addProjectile(1, this.entities[i][1] + 3840, this.entities[i][2] - 1920, 1);
                      }

                      this.entities[i][5] = 0;
                      this.entities[i][6] = 0;
                  }
              }
              break;
          case 7:
              this.updateFlight(i, 8);
              break;
          case 8:
              // The remainder lies in -99..99, so Math.abs cannot overflow. Values 80..99 give
              // roughly a one-in-five chance per update at the last frame. The entity is removed,
              // and spawnEnemy gets its pixel position with y - 15.
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1 && Math.abs(this.random.nextInt() % 100) >= 80) {
                  this.entities[i][0] = -1;
                  this.spawnEnemy(this.entities[i][1] >> 8, (this.entities[i][2] >> 8) - 15, this.bonusValue);
              }
      }

  }

  /**
   * Retreater. It walks until blocked. A block at pixel y 162 or more removes it; otherwise state
   * 4 turns it around. State 3 moves it 800 (about 3 px) per update.
   */
  public void updateRetreater(int i) {
      switch (this.entities[i][5]) {
          case 0:
              if (this.entities[i][3] == 0) {
                  if (!this.moveLeft(i, this.speeds[this.entities[i][0]])) {
                      if (this.entities[i][2] >> 8 >= 162) {
                          this.entities[i][0] = -1;
                          // Break at once: [0] is now -1, and the code below this switch case
                          // indexes speeds and frameData by it.
                          break;
                      } else {
                          this.entities[i][5] = 4;
                          this.entities[i][6] = 0;
                      }
                  }
              } else if (!this.moveRight(i, this.speeds[this.entities[i][0]])) {
                  if (this.entities[i][2] >> 8 >= 162) {
                      this.entities[i][0] = -1;
                      // Same early exit for the other facing, for the same reason.
                      break;
                  } else {
                      this.entities[i][5] = 4;
                      this.entities[i][6] = 0;
                  }
              }

              if (this.isPathClear(i)) {
                  this.entities[i][5] = 1;
                  this.entities[i][7] = 500;
                  this.entities[i][6] = 0;
              }
              break;
          case 1:
              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      // Unlike the other types, passing the bottom check removes this one instead
                      // of resetting y to 32 px.
                      this.entities[i][0] = -1;
                  }
              } else {
                  this.entities[i][5] = 0;
                  this.entities[i][6] = 0;
              }
              break;
          case 2:
              if (this.entities[i][8] > 0) {
                  --this.entities[i][8];
              } else {
                  this.entities[i][5] = 0;
                  this.entities[i][6] = 0;
              }

              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              }
              break;
          case 3:
              // x is handled first; y moves only once x >> 8 is below pixel [11].
              if (this.entities[i][1] >> 8 >= this.entities[i][11]) {
                  this.entities[i][1] -= 800;
                  break;
              }

              if (this.entities[i][2] >> 8 < this.entities[i][10]) {
                  this.entities[i][2] += 800;
                  if (this.entities[i][2] >> 8 > this.entities[i][10]) {
                      // Clamp to exactly [10] px. For example, [10] = 100 and y = 25472 (99.5 px)
                      // plus 800 gives 26272 (102.6 px), which becomes 25600.
                      this.entities[i][2] = this.entities[i][10] << 8;
                  }

                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][0] = -1;
                  }
                  break;
              }

              this.entities[i][5] = 0;
              this.entities[i][6] = 0;
              break;
          case 4:
              this.turnAround(i);
              this.entities[i][5] = 0;
              this.entities[i][6] = 0;
              break;
          case 5:
              this.entities[i][0] = -1;
              // Level 6 drop: a roll of 0..29 gives item type 0..2, 30..59 gives 4..6, and 60..99
              // drops nothing. Type 3 is never chosen here.
              if (this.level == 6) {
                  int itemType = 0;
                  int roll = Math.abs(this.random.nextInt() % 100);
                  if (roll < 30) {
                      itemType = Math.abs(this.random.nextInt() % 3);
                  } else if (roll < 60) {
                      itemType = 4 + Math.abs(this.random.nextInt() % 3);
                  }

                  if (roll < 60) {
                      this.addItem(this.entities[i][1] >> 8, (this.entities[i][2] >> 8) - 15, itemType, 200);
                  }
              }
      }

  }

  /**
   * Chaser. [10] remembers entity 0's raw x, in 1/256 px units, unlike the pixel values other
   * types keep in [10]; -1 means none. [11] holds the bullets slot of its shot, with -1 meaning no
   * shot yet.
   */
  public void updateChaser(int i) {
      switch (this.entities[i][5]) {
          case 0:
              // At or past entity 0's pixel y, it jumps if it can and otherwise patrols. Otherwise
              // it aims at entity 0 and heads for the remembered x.
              if (this.entities[i][2] >> 8 >= this.entities[0][2] >> 8) {
                  if (this.isStandable(i)) {
                      this.entities[i][10] = -1;
                      this.entities[i][5] = 1;
                      this.entities[i][6] = 0;
                      this.entities[i][9] = 7;
                  } else {
                      if (this.entities[i][3] == 0) {
                          if (!this.moveLeft(i, this.speeds[this.entities[i][0]])) {
                              this.turnAround(i);
                          }
                      } else if (!this.moveRight(i, this.speeds[this.entities[i][0]])) {
                          this.turnAround(i);
                      }

                      if (this.isPathClear(i)) {
                          this.entities[i][5] = 2;
                          this.entities[i][7] = 500;
                          this.entities[i][6] = 0;
                      }
                  }
              } else if (this.entities[i][10] == -1) {
                  // A tie in x gives facing 0.
                  if (this.entities[i][1] >= this.entities[0][1]) {
                      this.entities[i][3] = 0;
                  } else {
                      this.entities[i][3] = 1;
                  }

                  this.entities[i][10] = this.entities[0][1];
              } else {
                  if (this.hasGroundAhead(i) && !this.isPathClear2(i)) {
                      this.turnAround(i);
                      // After a turn, the remembered x is dropped if the chaser now faces entity 0
                      // (facing 0 with its x larger, or facing 1 with its x smaller), so the next
                      // update re-aims.
                      if (this.entities[i][3] == 0 && this.entities[i][1] > this.entities[0][1] || this.entities[i][3] == 1 && this.entities[i][1] < this.entities[0][1]) {
                          this.entities[i][10] = -1;
                      }
                  }

                  if (this.entities[i][3] == 0) {
                      if (!this.moveLeft(i, this.speeds[this.entities[i][0]])) {
                          if (this.isStandable(i)) {
                              this.entities[i][5] = 1;
                              this.entities[i][9] = 7;
                              this.entities[i][6] = 0;
                          } else {
                              this.turnAround(i);
                          }
                      }
                  } else if (!this.moveRight(i, this.speeds[this.entities[i][0]])) {
                      if (this.isStandable(i)) {
                          this.entities[i][5] = 1;
                          this.entities[i][9] = 7;
                          this.entities[i][6] = 0;
                      } else {
                          this.turnAround(i);
                      }
                  }

                  // Fires when the remembered x lies strictly between x and x + 3840 (15 px). For
                  // example, x = 100 px and [10] = 110 px in the same units shoots.
                  if (this.entities[i][1] < this.entities[i][10] && this.entities[i][1] + 3840 > this.entities[i][10]) {
                      this.entities[i][5] = 6;
                      this.entities[i][6] = 0;
                  }

                  if (this.isPathClear(i)) {
                      this.entities[i][5] = 2;
                      this.entities[i][7] = 500;
                      this.entities[i][6] = 0;
                  }
              }
              break;
          case 1:
              this.entities[i][2] -= 765;
              this.switchState(i, 2, 0, false);
              break;
          case 2:
              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              } else {
                  this.entities[i][5] = 0;
                  this.entities[i][6] = 0;
              }
              break;
          case 3:
              if (this.entities[i][8] > 0) {
                  --this.entities[i][8];
              } else {
                  this.entities[i][5] = 4;
                  this.entities[i][6] = 0;
                  this.entities[i][9] = 10;
              }

              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              }
              break;
          case 4:
              this.switchState(i, 0, 0, false);
              break;
          case 5:
              this.entities[i][5] = 0;
              this.entities[i][6] = 0;
              this.turnAround(i);
              break;
          case 6:
              if (this.entities[i][11] == -1) {
                  // The result is kept as an index into bullets. If it is -1, the next update
                  // tries again.
                  this.entities[i][11] = this.addProjectile(2, this.entities[i][1], this.entities[i][2] - 3840, 0);
              }

              // Leaves only at the last frame, and only once there is no slot or that slot's [0]
              // is negative. Resetting [10] and [11] to -1 lets the next approach aim and shoot
              // afresh.
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1 && (this.entities[i][11] < 0 || this.bullets[this.entities[i][11]][0] < 0)) {
                  this.entities[i][10] = -1;
                  this.entities[i][5] = 0;
                  this.entities[i][6] = 0;
                  this.entities[i][11] = -1;
              }
              break;
          case 7:
              this.updateFlight(i, 8);
              break;
          case 8:
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1 && Math.abs(this.random.nextInt() % 100) >= 80) {
                  this.entities[i][0] = -1;
                  this.spawnEnemy(this.entities[i][1] >> 8, (this.entities[i][2] >> 8) - 15, this.bonusValue);
              }
      }

  }

  /**
   * Diver. [10] is a walk budget: each successful move subtracts the type's speed, and 0 or less
   * triggers a new roll. With a speed of 500, 6144 lasts 13 moves. Blocked moves turn without
   * spending the budget.
   */
  public void updateDiver(int i) {
      switch (this.entities[i][5]) {
          case 0:
              if (this.entities[i][10] <= 0) {
                  // roll is 0..59. 0..19 fires, then walks 4096. 20..29 jumps only if standable;
                  // otherwise [10] stays at 0 or less and it rolls again next update. 30..49
                  // starts the 7, 8, 9 sequence with a 1280 budget. 50..59 walks 6144.
                  int roll = Math.abs(this.random.nextInt() % 60);
                  if (roll <= 19) {
                      this.entities[i][5] = 6;
                      this.entities[i][6] = 0;
                      this.entities[i][10] = 4096;
                  } else if (roll <= 29) {
                      if (this.isStandable(i)) {
                          this.entities[i][5] = 1;
                          this.entities[i][6] = 0;
                          this.entities[i][9] = 7;
                      }
                  } else if (roll <= 49) {
                      this.entities[i][5] = 7;
                      this.entities[i][6] = 0;
                      this.entities[i][9] = 10;
                      // [11] is the phase of the 7, 8, 9 sequence. It is 0 on the way in; state 9
                      // sets it to 1, so states 8 and then 7 lead back to state 0.
                      this.entities[i][11] = 0;
                      this.entities[i][10] = 1280;
                  } else {
                      this.entities[i][10] = 6144;
                  }
              } else {
                  if (this.entities[i][3] == 0) {
                      if (this.moveLeft(i, this.speeds[this.entities[i][0]])) {
                          this.entities[i][10] -= this.speeds[this.entities[i][0]];
                      } else {
                          this.turnAround(i);
                      }
                  } else if (this.moveRight(i, this.speeds[this.entities[i][0]])) {
                      this.entities[i][10] -= this.speeds[this.entities[i][0]];
                  } else {
                      this.turnAround(i);
                  }

                  if (this.isPathClear(i)) {
                      this.entities[i][5] = 2;
                      this.entities[i][7] = 500;
                      this.entities[i][6] = 0;
                  }
              }
              break;
          case 1:
              this.entities[i][2] -= 765;
              this.switchState(i, 2, 0, false);
              break;
          case 2:
              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              } else {
                  this.entities[i][5] = 0;
                  this.entities[i][6] = 0;
              }
              break;
          case 3:
              if (this.entities[i][8] > 0) {
                  --this.entities[i][8];
              } else {
                  this.entities[i][5] = 4;
                  this.entities[i][6] = 0;
                  this.entities[i][9] = 10;
              }

              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              }
              break;
          case 4:
              this.switchState(i, 0, 0, false);
              break;
          case 5:
              this.switchState(i, 0, 0, true);
              break;
          case 6:
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1) {
                  this.entities[i][5] = 0;
                  this.entities[i][6] = 0;
                  if (this.entities[i][3] == 0) {
                      this.addProjectile(3, this.entities[i][1], this.entities[i][2] - 1920, 0);
                  } else {
                      this.addProjectile(3, this.entities[i][1] + 3840, this.entities[i][2] - 1920, 1);
                  }
              }
              break;
          case 7:
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1) {
                  if (this.entities[i][9] >= 0) {
                      --this.entities[i][9];
                  } else if (this.entities[i][11] == 0) {
                      this.entities[i][5] = 8;
                      this.entities[i][9] = 10;
                      this.entities[i][6] = 0;
                  } else {
                      this.entities[i][5] = 0;
                      this.entities[i][6] = 0;
                  }
              }
              break;
          case 8:
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1) {
                  if (this.entities[i][9] >= 0) {
                      --this.entities[i][9];
                  } else if (this.entities[i][11] == 0) {
                      this.entities[i][5] = 9;
                      // x shifts by 400 (about 1.6 px) on entering state 9.
                      this.entities[i][1] += 400;
                      this.entities[i][9] = 50;
                      this.entities[i][6] = 0;
                  } else {
                      this.entities[i][5] = 7;
                      this.entities[i][6] = 0;
                      this.entities[i][9] = 10;
                  }
              }
              break;
          case 9:
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1) {
                  this.turnAround(i);
                  // Turns on every update that finds the last frame. [9] = 50 gives 52 such
                  // updates before it returns to state 8.
                  if (this.entities[i][9] >= 0) {
                      --this.entities[i][9];
                  } else {
                      this.entities[i][11] = 1;
                      this.entities[i][5] = 8;
                      this.entities[i][6] = 0;
                      this.entities[i][9] = 10;
                  }
              }

              // Closes 250 (about 1 px) per update on each axis toward entity 0, ignoring walls.
              // Equal coordinates take the decreasing branch.
              if (this.entities[i][1] < this.entities[0][1]) {
                  this.entities[i][1] += 250;
              } else {
                  this.entities[i][1] -= 250;
              }

              if (this.entities[i][2] < this.entities[0][2]) {
                  this.entities[i][2] += 250;
              } else {
                  this.entities[i][2] -= 250;
              }
              break;
          case 10:
              this.updateFlight(i, 11);
              break;
          case 11:
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1 && Math.abs(this.random.nextInt() % 100) >= 80) {
                  this.entities[i][0] = -1;
                  this.spawnEnemy(this.entities[i][1] >> 8, (this.entities[i][2] >> 8) - 15, this.bonusValue);
              }
      }

  }

  /**
   * Patroller. A failed fall check sends it to state 5, which turns at frames 2 and 5, rather than
   * straight to state 0.
   */
  public void updatePatroller(int i) {
      switch (this.entities[i][5]) {
          case 0:
              if (this.entities[i][3] == 0) {
                  if (!this.moveLeft(i, this.speeds[this.entities[i][0]])) {
                      this.turnAround(i);
                  }
              } else if (!this.moveRight(i, this.speeds[this.entities[i][0]])) {
                  this.turnAround(i);
              }

              // This applies only when its y is smaller than entity 0's. Within 15 px in x, half
              // the time it starts state 7; otherwise it jumps if isBlockedAbove allows.
              if (this.entities[i][2] < this.entities[0][2]) {
                  if (this.inRange(this.entities[i][1] >> 8, 15, this.entities[0][1] >> 8, 15)) {
                      if (Math.abs(this.random.nextInt() % 100) < 50) {
                          this.entities[i][5] = 7;
                          this.entities[i][6] = 0;
                          this.entities[i][9] = 4;
                      } else if (this.isBlockedAbove(i)) {
                          this.entities[i][5] = 1;
                          this.entities[i][6] = 0;
                          this.entities[i][9] = 7;
                      }
                  } else if (this.isBlockedAbove(i)) {
                      this.entities[i][5] = 1;
                      this.entities[i][6] = 0;
                      this.entities[i][9] = 7;
                  }
              } else if (this.isBlockedAbove(i)) {
                  this.entities[i][5] = 1;
                  this.entities[i][6] = 0;
                  this.entities[i][9] = 7;
              }

              // Falling overrides any choice made above.
              if (this.isPathClear(i)) {
                  this.entities[i][5] = 2;
                  this.entities[i][7] = 500;
                  this.entities[i][6] = 0;
              }
              break;
          case 1:
              this.entities[i][2] -= 765;
              // Rises 765 per update for the whole state. At the last frame, [9] adds extra
              // updates before isWalled is checked.
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1) {
                  if (this.entities[i][9] >= 0) {
                      --this.entities[i][9];
                  } else if (this.isWalled(i)) {
                      this.entities[i][5] = 8;
                      this.entities[i][6] = 0;
                  } else {
                      this.entities[i][5] = 2;
                      this.entities[i][6] = 0;
                      this.entities[i][7] = 500;
                  }
              }
              break;
          case 2:
              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              } else {
                  this.entities[i][5] = 5;
                  this.entities[i][6] = 0;
              }
              break;
          case 3:
              if (this.entities[i][8] > 0) {
                  --this.entities[i][8];
              } else {
                  this.entities[i][5] = 4;
                  this.entities[i][6] = 0;
                  this.entities[i][9] = 5;
              }

              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              }
              break;
          case 4:
              this.switchState(i, 0, 0, false);
              break;
          case 5:
              if (this.entities[i][6] == 2 || this.entities[i][6] == 5) {
                  this.turnAround(i);
              }

              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1) {
                  this.entities[i][5] = 0;
                  this.entities[i][6] = 0;
              }
              break;
          case 6:
              this.turnAround(i);
              this.entities[i][5] = 0;
              this.entities[i][6] = 0;
              break;
          case 7:
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1) {
                  if (this.entities[i][9] >= 0) {
                      --this.entities[i][9];
                      this.turnAround(i);
                  } else {
                      // The drop starts with [7] at 250 rather than 500, and y is pushed by 500
                      // first.
                      this.entities[i][5] = 9;
                      this.entities[i][6] = 0;
                      this.entities[i][7] = 250;
                      this.entities[i][2] += 500;
                  }
              }
              break;
          case 8:
              if (this.isWalled(i)) {
                  // Climbs 500 per update, and only while the frame is 0.
                  if (this.entities[i][6] == 0) {
                      this.entities[i][2] -= 500;
                  }
              } else {
                  this.entities[i][5] = 4;
                  this.entities[i][6] = 0;
                  this.entities[i][9] = 5;
              }
              break;
          case 9:
              if (this.isPathClear(i)) {
                  this.entities[i][2] = this.computeWallLimit(this.entities[i][1], this.entities[i][2], 15, this.entities[i][7]);
                  this.entities[i][7] += 20;
                  if ((this.entities[i][2] >> 8) - 32 - this.frameData[this.entities[i][0]][this.entities[i][5]][this.entities[i][6]][3] > 143) {
                      this.entities[i][2] = 8192;
                  }
              } else {
                  this.entities[i][5] = 5;
                  this.entities[i][6] = 0;
              }
              break;
          case 10:
              this.updateFlight(i, 11);
              break;
          case 11:
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1 && Math.abs(this.random.nextInt() % 100) >= 80) {
                  this.entities[i][0] = -1;
                  this.spawnEnemy(this.entities[i][1] >> 8, (this.entities[i][2] >> 8) - 15, this.bonusValue);
              }
      }

  }

  /**
   * Turret. While [11] > 0 nothing else runs; the count runs down, and the state returns to 0 at
   * zero. Otherwise state 0 walks while [10] counts down, state 1 waits 20 updates and fires, and
   * [10] = 45 restarts the walk. A [10] of 0 or less never counts down, so the cycle stops there.
   */
  public void updateTurret(int i) {
      if (this.entities[i][11] > 0) {
          --this.entities[i][11];
          if (this.entities[i][11] == 0) {
              this.entities[i][5] = 0;
          }

      } else {
          switch (this.entities[i][5]) {
              case 0:
                  // Turns whenever isWalkable is true 2048 (8 px) right of x. The move results
                  // below are ignored.
                  if (this.isWalkable(this.entities[i][1] + 2048, this.entities[i][2], 500)) {
                      this.turnAround(i);
                  }

                  if (this.entities[i][3] == 0) {
                      this.moveLeft(i, this.speeds[this.entities[i][0]]);
                  } else {
                      this.moveRight(i, this.speeds[this.entities[i][0]]);
                  }

                  if (this.entities[i][10] > 0) {
                      --this.entities[i][10];
                      if (this.entities[i][10] == 0) {
                          this.entities[i][5] = 1;
                          this.entities[i][6] = 0;
                          this.entities[i][10] = 20;
                      }
                  }
                  break;
              case 1:
                  if (this.entities[i][10] > 0) {
                      --this.entities[i][10];
                      if (this.entities[i][10] == 0) {
                          this.entities[i][5] = 0;
                          this.entities[i][6] = 0;
                          this.entities[i][10] = 45;
                          // Four shots from the same point, x + 2304 (9 px) and y - 1792 (7 px),
                          // with last arguments ±600 and ±200.
                          this.addProjectile(4, this.entities[i][1] + 2304, this.entities[i][2] - 1792, 600);
                          this.addProjectile(4, this.entities[i][1] + 2304, this.entities[i][2] - 1792, -600);
                          this.addProjectile(4, this.entities[i][1] + 2304, this.entities[i][2] - 1792, 200);
                          this.addProjectile(4, this.entities[i][1] + 2304, this.entities[i][2] - 1792, -200);
                      }
                  }
          }

      }
  }
}
