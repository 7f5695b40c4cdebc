import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Canvas that updates and draws the entities. Positions in entities[][1..2] are 8.8 fixed point,
 * so 512 is 2 pixels and 8192 is 32 << 8.
 */
class GameScreen extends FullCanvas implements Runnable {

    public Random random = new Random();

    public int state = -1;
    public Image sprites[];
    public Image images[];
    public boolean frozen = false;

    /**
     * Indexed [type][row][frame] to {source x, source y, width, height}. It has one slot per
     * entity type, so types 0..14 are valid.
     */
    public byte frameData[][][][] = new byte[15][][][];
    public byte stageData[][][];

    public byte STAGE_FRAMES[] = {0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1 };

    public byte stageRowOffset[] = { 0, 0, 2, 6, 6, 5, 4, 5, 5, 6, 0, 0, 4, 0, 0 };

    // Entity speeds indexed by entity type
    public int entitySpeed[] = { 450, 1500, 150, 500, 500, 500, 550, 500, 500, 500, 400, 450, 500, 400, 300 };

    // Per entity: [0] type (-1 = free), [1] x and [2] y in 8.8 fixed point,
    // [3] direction (0 = left, 1 = right), [5] animation row, [6] frame
    public int entities[][];

    //   stateVars[5] = index of the entity carrying the player (-1 = none)
    //   stateVars[6] = flicker counter (>0 = flashing)
    public int stateVars[] = new int[8];
    /**
     * On level 18, effects[0][0] and effects[1][0] count entities leaving at the bottom left and
     * bottom right.
     */
    public int effects[][];

    public Sound startSound;

    public int level;
    public int lives;

    public int bonusValue;

    public boolean flag;
    /**
     * Counts entities removed while state is 9. It wraps at 5, and each wrap gives one extra life.
     */
    public int charIndex;

    public Player menuMusic;

    public void drawEntity(Graphics g, int entIdx) {
        int frame = entities[entIdx][6];  // current frame index
        int spriteType = entities[entIdx][0];  // entity type
        int row = entities[entIdx][5];  // animation row
        // The row may have changed while the frame index kept its old value. Falling back to frame
        // 0 keeps the lookup inside a shorter row.
        if (frame >= frameData[spriteType][row].length)
            frame = 0;

        int x = entities[entIdx][1] >> 8;  // world X
        // y is the sprite's bottom edge. Sprites are drawn at y - height so that different frame
        // heights share the same baseline.
        int y = (entities[entIdx][2] >> 8) + 1;  // world Y (+ base offset)
        int fx = frameData[spriteType][row][frame][0];
        int fy = frameData[spriteType][row][frame][1];
        int fw = frameData[spriteType][row][frame][2];
        int fh = frameData[spriteType][row][frame][3];

        switch (spriteType) {
            case 0: {
                // Flicker while the flash counter runs
                if (stateVars[6] > 0 && stateVars[6] % 2 == 0) break;
                drawClipped(g, sprites[0], x, y - fh, fx, fy, fw, fh,
                        true);
                break;
            }
            case 1: {
                drawClipped(g, sprites[1], x, y - fh, fx, fy, fw, fh,
                        false);
                break;
            }
            case 2: {
                drawClipped(g, sprites[1], x, y - fh, fx, fy, fw, fh,
                        false);
                // Overlay frame chosen by the entity's counter
                if (entities[entIdx][8] > 0) {
                    // The overlay step is [8] / 40, capped at 3. For example, 0..39 gives 0,
                    // 40..79 gives 1, and 120 or more gives 3. The overlay comes from type 1, row
                    // 2, and sits on the same baseline.
                    int trailStep = entities[entIdx][8] / 40;
                    if (trailStep > 3) trailStep = 3;
                    drawClipped(g, sprites[1], x, y - frameData[1][2][trailStep][3],
                            frameData[1][2][trailStep][0], frameData[1][2][trailStep][1],
                            frameData[1][2][trailStep][2], frameData[1][2][trailStep][3],
                            false);
                }
                break;
            }
            case 8: {
                switch (entities[entIdx][5]) {
                    case 8: {
                        drawClipped(g, images[entities[entIdx][4]], x, y - fh, fx, fy, fw, fh, true);
                        // Row 12 is read with the same frame index as row 8. Row 12 therefore
                        // needs at least as many frames as row 8.
                        drawClipped(g, images[entities[entIdx][4]], x + 4, y - frameData[entities[entIdx][0]][12][frame][3],
                                frameData[entities[entIdx][0]][12][frame][0], frameData[entities[entIdx][0]][12][frame][1],
                                frameData[entities[entIdx][0]][12][frame][2], frameData[entities[entIdx][0]][12][frame][3], true);
                        break;
                    }
                    case 9: {
                        drawClipped(g, images[entities[entIdx][4]], x + 4, y - fh, fx, fy, fw, fh, true);
                        break;
                    }
                    default: {
                        if (entities[entIdx][8] > 0) {
                            int step = entities[entIdx][8] / 40;
                            if (step > 3) step = 3;
                            // At step 3 only the overlay is drawn, with no body underneath.
                            if (step < 3) {
                                drawClipped(g, images[entities[entIdx][4]], x, y - fh, fx, fy, fw, fh,
                                        true);
                            }
                            drawClipped(g, sprites[1], x, y - frameData[1][2][step][3],
                                    frameData[1][2][step][0], frameData[1][2][step][1],
                                    frameData[1][2][step][2], frameData[1][2][step][3],
                                    false);
                            break;
                        }
                        drawClipped(g, images[entities[entIdx][4]], x, y - fh, fx, fy, fw, fh, true);
                        break;
                    }
                }
                break;
            }
            case 10: {
                if (entities[entIdx][11] > 0) break;  // hidden
                if (entities[entIdx][5] == 0) {
                    // Mirrored from frame 4 on
                    if (entities[entIdx][6] >= 4) {
                        drawClipped(g, images[entities[entIdx][4]], x, y - fh, fx, fy, fw, fh, true);
                    } else {
                        drawClipped(g, images[entities[entIdx][4]], x, y - fh, fx, fy, fw, fh, false);
                    }
                } else if (entities[entIdx][5] == 1) {
                    // Body plus a four-frame overlay
                    drawClipped(g, images[entities[entIdx][4]], x, y - fh, fx, fy, fw, fh, false);
                    // [10] % 4 cycles through four overlay frames. [10] must not be negative,
                    // because Java's % would then give a negative index.
                    drawClipped(g, sprites[1], x + 9, y - 7,
                            overlayFrames[4][entities[entIdx][10] % 4][0],
                            overlayFrames[4][entities[entIdx][10] % 4][1],
                            overlayFrames[4][entities[entIdx][10] % 4][2],
                            overlayFrames[4][entities[entIdx][10] % 4][3],
                            false);
                }
                break;
            }
            case 14: {
                if (entities[entIdx][5] == 0) {
                    // Randomly alternates between two frames
                    if (random.nextInt() < 0) {
                        drawClipped(g, sprites[1], x, y - 22, 0, 47, 22, 22, false);
                    } else {
                        drawClipped(g, sprites[1], x, y - 21, 0, 79, 24, 21, false);
                    }
                    // [11] picks the icon. Values 0..2 come from iconFrames, 3 from images[0], and
                    // 4 is a fixed 8x8 cell. Any other value draws no icon.
                    if (entities[entIdx][11] < 3) {
                        drawClipped(g, sprites[1], x + 7, y - 16, iconFrames[entities[entIdx][11]][0], iconFrames[entities[entIdx][11]][1], iconFrames[entities[entIdx][11]][2], iconFrames[entities[entIdx][11]][3], false);
                    }
                    if (entities[entIdx][11] == 3) {
                        drawClipped(g, images[0], x + 3, y - 18, 0, 0, 14, 14, false);
                    }
                    if (entities[entIdx][11] == 4) {
                        drawClipped(g, sprites[1], x + 7, y - 15, 44, 89, 8, 8, false);
                    }
                } else {
                    drawClipped(g, sprites[1], x, y - 12, 25, 88, 13, 11, false);
                }
                break;
            }
            default: {
                if (entities[entIdx][8] > 0) {
                    int step = entities[entIdx][8] / 40;
                    if (step > 3) step = 3;
                    if (step < 3) {
                        drawClipped(g, images[entities[entIdx][4]], x, y - fh, fx, fy, fw, fh,
                                true);
                    }
                    drawClipped(g, sprites[1], x, y - frameData[1][2][step][3],
                            frameData[1][2][step][0], frameData[1][2][step][1],
                            frameData[1][2][step][2], frameData[1][2][step][3],
                            false);
                    break;
                }
                drawClipped(g, images[entities[entIdx][4]], x, y - fh, fx, fy, fw, fh, true);
                break;
            }
        }
    }

    // Advance to next animation frame
    public void advanceFrame(int entIdx) {
        // Type 14 frames are fixed in drawEntity, so its frame counter is never advanced.
        if (entities[entIdx][0] == 14) return;
        entities[entIdx][6]++;
        byte[][][] anim = frameData[entities[entIdx][0]];
        byte[][] rows = anim[entities[entIdx][5]];
        if (entities[entIdx][6] >= rows.length) {
            // This animation holds on its last frame
            if (entities[entIdx][0] == 7 && entities[entIdx][5] == 6) {
                entities[entIdx][6] = rows.length - 1;
            } else {
                entities[entIdx][6] = 0;
            }
        }
    }

    // Axis-aligned rectangle overlap test
    public boolean collides(int ax, int ay, int aw, int ah,
                             int bx, int by, int bw, int bh) {
        // Compares centre distances with integer halves, and touching edges count as overlap. For
        // example, ax=0, aw=10 and bx=10, bw=10 give centres 5 and 15. The difference is 10, which
        // is <= 10, so the result is true.
        return Math.abs((ax + aw / 2) - bx - bw / 2) <= (aw + bw) / 2
                && Math.abs((ay + ah / 2) - by - bh / 2) <= (ah + bh) / 2;
    }

    // Whether either end of x1..x1+w1 lies inside x0..x0+w0
    public boolean inRange(int x1, int w1, int x0, int w0) {
        // Only the two ends of x1..x1+w1 are tested. A span reaching past x0..x0+w0 on both sides
        // therefore gives false.
        return (x1 >= x0 && x1 <= x0 + w0) || (x1 + w1 >= x0 && x1 + w1 <= x0 + w0);
    }

    // At the end of the animation: count down [9] loops, then switch to nextState
    public void switchState(int entIdx, int nextState, int delay, boolean turn) {
        // Acts only on ticks that find the last frame. With [9] = 0, the first such tick lowers it
        // to -1 and the next one switches.
        if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1) {
            if (entities[entIdx][9] >= 0) {
                entities[entIdx][9]--;
            } else {
                entities[entIdx][5] = nextState;
                // Resets [7], the fall speed, so a fall in the new state starts at about 2 pixels
                // per tick.
                entities[entIdx][7] = 500;
                entities[entIdx][6] = 0;
                // The delay is stored for the new state's own switchState countdown.
                entities[entIdx][9] = delay;
                if (turn) {
                    turnAround(entIdx);
                }
            }
        }
    }

    public void updateFlight(int entIdx, int groundState) {
        int spriteW;
        // Movement only happens on ticks at the last frame of the row. Earlier frames leave the
        // entity in place.
        if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1) {
            // Horizontal bounce between the screen edges
            if (entities[entIdx][3] == 1) {
                // abs(nextInt() % 300) is 0..299, so each step is 900..1199, about 3.5 to 4.7
                // pixels.
                entities[entIdx][1] += 900 + Math.abs(random.nextInt() % 300);
                spriteW = frameData[entities[entIdx][0]][entities[entIdx][5]][entities[entIdx][6]][2];
                if ((entities[entIdx][1] >> 8) + spriteW >= 176) {
                    // Subtraction binds before <<, so this is (176 - spriteW) << 8. The right edge
                    // of the sprite lands on pixel 176.
                    entities[entIdx][1] = 176 - spriteW << 8;
                    entities[entIdx][3] = 0;
                }
            } else {
                entities[entIdx][1] -= 900 + Math.abs(random.nextInt() % 300);
                if (entities[entIdx][1] < 0) {
                    entities[entIdx][1] = 0;
                    entities[entIdx][3] = 1;
                }
            }
            // Vertical bounce in screen 50..164 range
            if (entities[entIdx][7] == 0) {
                entities[entIdx][2] -= 700 + Math.abs(random.nextInt() % 300);
                if ((entities[entIdx][2] >> 8) - 32 < 50) {
                    // 12800 is 50 << 8.
                    entities[entIdx][2] = 12800;
                    entities[entIdx][7] = 1;
                }
            } else {
                entities[entIdx][2] += 700 + Math.abs(random.nextInt() % 300);
                if (entities[entIdx][2] >> 8 > 164) {
                    // 41984 is 164 << 8.
                    entities[entIdx][2] = 41984;
                    entities[entIdx][7] = 0;
                }
            }
            // While frozen, the entity keeps flying and never returns to groundState.
            if (frozen) return;
            // 20% chance per eligible tick (values 80..99 of 0..99).
            if (Math.abs(random.nextInt() % 100) >= 80) {
                entities[entIdx][5] = groundState;
                entities[entIdx][6] = 0;
            }
        }
    }

    public void updateBehavior(int entIdx) {
        switch (entities[entIdx][5]) {
            case 0:
                if (entities[entIdx][11] == 1) {
                    // With [11] == 1, the entity descends by [7] each tick until y reaches [10],
                    // which is in the same 8.8 units.
                    if (entities[entIdx][2] < entities[entIdx][10]) {
                        entities[entIdx][2] += entities[entIdx][7];
                    } else {
                        entities[entIdx][5] = 1;
                        entities[entIdx][6] = 0;
                        entities[entIdx][9] = 0;
                        entities[entIdx][11] = 0;
                    }
                }
                if (isPathClear(entIdx)) {
                    entities[entIdx][2] = computeWallLimit(entities[entIdx][1], entities[entIdx][2], 15, entities[entIdx][7]);
                    // Gravity adds 20 to the speed each tick, about 0.08 pixels per tick per tick.
                    entities[entIdx][7] += 20;
                    // Once the sprite's top passes 143 pixels below the 32-pixel offset, the
                    // entity wraps back to y = 32 pixels.
                    if ((entities[entIdx][2] >> 8) - 32 - frameData[entities[entIdx][0]][entities[entIdx][5]][entities[entIdx][6]][3] > 143) {
                        entities[entIdx][2] = 8192;
                    }
                    break;
                }
                entities[entIdx][5] = 1;
                entities[entIdx][6] = 0;
                entities[entIdx][9] = 0;
                break;
            case 1:
                // Walk horizontally, turn around at walls
                if (entities[entIdx][3] == 0) {
                    if (!moveLeft(entIdx, entitySpeed[entities[entIdx][0]]))
                        turnAround(entIdx);
                } else {
                    if (!moveRight(entIdx, entitySpeed[entities[entIdx][0]]))
                        turnAround(entIdx);
                }
                if (isPathClear(entIdx)) {
                    entities[entIdx][5] = 0;
                    // A fall from walking starts at 512, which is 2 pixels per tick.
                    entities[entIdx][7] = 512;
                    entities[entIdx][6] = 0;
                }
                break;
            case 2:
                turnAround(entIdx);
                entities[entIdx][5] = 1;
                entities[entIdx][6] = 0;
                break;
            case 3:
                if (entities[entIdx][8] > 0) {
                    entities[entIdx][8]--;
                } else {
                    entities[entIdx][5] = 1;
                    entities[entIdx][6] = 0;
                }
                if (isPathClear(entIdx)) {
                    entities[entIdx][2] = computeWallLimit(entities[entIdx][1], entities[entIdx][2], 15, entities[entIdx][7]);
                    entities[entIdx][7] += 20;
                    if ((entities[entIdx][2] >> 8) - 32 - frameData[entities[entIdx][0]][entities[entIdx][5]][entities[entIdx][6]][3] > 143) {
                        entities[entIdx][2] = 8192;
                    }
                }
                break;
            case 4:
                // Rise up, then disappear
                if (entities[entIdx][2] >> 8 > 32) {
                    // Rises at twice the current [7] speed. The slot is freed once the entity is
                    // at or above 32 pixels.
                    entities[entIdx][2] -= entities[entIdx][7] << 1;
                } else {
                    entities[entIdx][0] = -1;
                }
                break;
            default:
                break;
        }
    }

    // Bouncing entity: moves until blocked on the ground or after 15 bounces
    public void updateEnemy(int entIdx) {
        int si;
        // On level 18, entities reaching the bottom at either side are counted
        if (level == 18 && entities[entIdx][2] >> 8 > 163) {
            if (entities[entIdx][1] >> 8 < 33) {
                entities[entIdx][0] = -1;
                effects[0][0]++;
                return;
            }
            if (entities[entIdx][1] >> 8 > 99) {
                entities[entIdx][0] = -1;
                effects[1][0]++;
                return;
            }
        }

        // Carry the player along with the tracked entity
        if (entIdx == stateVars[5]) {
            // The carried player is kept 2 pixels (512) up and left of its carrier. This runs
            // before the carrier's own movement this tick.
            entities[0][2] = entities[entIdx][2] - 512;
            entities[0][1] = entities[entIdx][1] - 512;
        }

        if (isPathClear(entIdx)) {
            entities[entIdx][2] = computeWallLimit(entities[entIdx][1], entities[entIdx][2], 15, entities[entIdx][7]);
            entities[entIdx][7] += 20;
            if ((entities[entIdx][2] >> 8) - 32 - frameData[entities[entIdx][0]][entities[entIdx][5]][entities[entIdx][6]][3] > 143) {
                entities[entIdx][2] = 8192;
            }
        }

        // Walk left or right, flip direction at walls
        if (entities[entIdx][3] == 0) {
            si = entities[entIdx][0];
            if (!moveLeft(entIdx, entitySpeed[si])) {
                // Blocked while on the ground
                if (entities[entIdx][2] >> 8 == 163) {
                    entities[entIdx][0] = -1;  // despawn
                    if (state == 9) charIndex++;
                    // The wrap check runs in every state, but charIndex only grows in state 9.
                    if (charIndex == 5) { lives++; charIndex = 0; }
                    // Drop the carried player here and start its flicker
                    if (entIdx == stateVars[5]) {
                        // The player is left where the carrier was removed, switched to row 3, and
                        // made to flash for 40 ticks.
                        entities[0][2] = entities[entIdx][2];
                        entities[0][1] = entities[entIdx][1];
                        entities[0][5] = 3;
                        entities[0][6] = 0;
                        stateVars[6] = 40;  // flash 40 frames
                        stateVars[5] = -1;
                    }
                    // On levels 6, 13 and 18 the method carries on after the removal, so the
                    // direction flip and bounce count below still run.
                    if (level != 6 && level != 13 && level != 18)
                        { checkStageComplete(); return; }
                }
                entities[entIdx][3] = 1;
                // [8] counts wall bounces. At 15 the entity is removed.
                entities[entIdx][8]++;
            }
        } else {
            si = entities[entIdx][0];
            if (!moveRight(entIdx, entitySpeed[si])) {
                if (entities[entIdx][2] >> 8 == 163) {
                    entities[entIdx][0] = -1;
                    if (state == 9) charIndex++;
                    if (charIndex == 5) { lives++; charIndex = 0; }
                    if (entIdx == stateVars[5]) {
                        entities[0][2] = entities[entIdx][2];
                        entities[0][1] = entities[entIdx][1];
                        entities[0][5] = 3;
                        entities[0][6] = 0;
                        stateVars[6] = 40;
                        stateVars[5] = -1;
                    }
                    if (level != 6 && level != 13 && level != 18)
                        { checkStageComplete(); return; }
                }
                entities[entIdx][3] = 0;
                entities[entIdx][8]++;
            }
        }

        // Despawn after too many wall bounces
        if (entities[entIdx][8] >= 15) {
            if (state == 9) charIndex++;
            if (charIndex == 5) { lives++; charIndex = 0; }
            entities[entIdx][0] = -1;
            if (entIdx == stateVars[5]) {
                entities[0][2] = entities[entIdx][2];
                entities[0][1] = entities[entIdx][1];
                entities[0][5] = 3;
                entities[0][6] = 0;
                stateVars[6] = 40;
                stateVars[5] = -1;
            }
            if (level != 6 && level != 13 && level != 18)
                { checkStageComplete(); return; }
        }
    }

    // Walking enemy state machine
    public void updateGroundEnemy(int entIdx) {
        switch (entities[entIdx][5]) {
            case 0:
                // Below the player: start moving up
                if (entities[entIdx][2] >> 8 > entities[0][2] >> 8 && entities[0][5] != 3
                        && entities[0][5] != 4 && isStandable(entIdx)) {
                    entities[entIdx][5] = 1;
                    entities[entIdx][6] = 0;
                    entities[entIdx][9] = 7;
                }
                // Move left/right
                if (entities[entIdx][3] == 0) {
                    if (!moveLeft(entIdx, entitySpeed[entities[entIdx][0]])) {
                        // With a ledge ahead, the entity climbs (row 7, delay 8). Without one, it
                        // turns (row 6, delay 4).
                        if (hasLedgeAhead(entIdx)) {
                            entities[entIdx][5] = 7;
                            entities[entIdx][6] = 0;
                            entities[entIdx][9] = 8;
                        } else {
                            entities[entIdx][5] = 6;
                            entities[entIdx][6] = 0;
                            entities[entIdx][9] = 4;
                        }
                    }
                } else {
                    if (!moveRight(entIdx, entitySpeed[entities[entIdx][0]])) {
                        if (hasLedgeAhead(entIdx)) {
                            entities[entIdx][5] = 7;
                            entities[entIdx][6] = 0;
                            entities[entIdx][9] = 8;
                        } else {
                            entities[entIdx][5] = 6;
                            entities[entIdx][6] = 0;
                            entities[entIdx][9] = 4;
                        }
                    }
                }
                if (isPathClear(entIdx)) {
                    entities[entIdx][5] = 2;
                    entities[entIdx][7] = 500;
                    entities[entIdx][6] = 0;
                }
                break;
            case 1:
                // Moving up
                entities[entIdx][2] -= 765;
                switchState(entIdx, 2, 0, false);
                break;
            case 2:
                // Falling
                if (isPathClear(entIdx)) {
                    entities[entIdx][2] = computeWallLimit(entities[entIdx][1], entities[entIdx][2], 15, entities[entIdx][7]);
                    entities[entIdx][7] += 20;
                    if ((entities[entIdx][2] >> 8) - 32 - frameData[entities[entIdx][0]][entities[entIdx][5]][entities[entIdx][6]][3] > 143) {
                        entities[entIdx][2] = 8192;
                    }
                } else {
                    entities[entIdx][5] = 5;
                    entities[entIdx][6] = 0;
                    entities[entIdx][9] = 6;
                }
                break;
            case 3:
                // Counting down, still subject to gravity
                if (entities[entIdx][8] > 0) {
                    entities[entIdx][8]--;
                } else {
                    entities[entIdx][5] = 4;
                    entities[entIdx][6] = 0;
                    entities[entIdx][9] = 5;
                }
                if (isPathClear(entIdx)) {
                    entities[entIdx][2] = computeWallLimit(entities[entIdx][1], entities[entIdx][2], 15, entities[entIdx][7]);
                    entities[entIdx][7] += 20;
                    if ((entities[entIdx][2] >> 8) - 32 - frameData[entities[entIdx][0]][entities[entIdx][5]][entities[entIdx][6]][3] > 143) {
                        entities[entIdx][2] = 8192;
                    }
                }
                break;
            case 4:
                switchState(entIdx, 0, 0, false);
                break;
            case 5:
                // Wait out [9] animation loops, then return to state 0
                if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1) {
                    if (entities[entIdx][9] >= 0) {
                        entities[entIdx][9]--;
                    } else {
                        entities[entIdx][5] = 0;
                    }
                    entities[entIdx][6] = 0;
                }
                break;
            case 6:
                switchState(entIdx, 0, 0, true);
                break;
            case 7:
                entities[entIdx][2] -= 765;
                switchState(entIdx, 2, 0, false);
                if (entities[entIdx][3] == 0) {
                    // While climbing, the entity also drifts about 0.8 pixels (200) per tick the
                    // way it faces.
                    entities[entIdx][1] -= 200;
                } else {
                    entities[entIdx][1] += 200;
                }
                break;
            case 8:
                // Lands into row 9.
                updateFlight(entIdx, 9);
                break;
            case 9:
                if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1) {
                    // At the last frame of row 9, there is a 20% chance per tick to replace this
                    // entity. The new one spawns 15 pixels higher with bonusValue.
                    if (Math.abs(random.nextInt() % 100) >= 80) {
                        entities[entIdx][0] = -1;
                        spawnEnemy(entities[entIdx][1] >> 8,
                                (entities[entIdx][2] >> 8) - 15, bonusValue);
                    }
                }
                break;
            default:
                break;
        }
    }

    // Like updateGroundEnemy, with random turns
    public void updateWanderingEnemy(int entIdx) {
        switch (entities[entIdx][5]) {
            case 0:
                // Below the player: start moving up
                if (entities[entIdx][2] >> 8 > entities[0][2] >> 8 && entities[0][5] != 3
                        && entities[0][5] != 4 && isStandable(entIdx)) {
                    entities[entIdx][5] = 1;
                    entities[entIdx][6] = 0;
                    entities[entIdx][9] = 7;
                }
                // Wander: random turns, rarely switch to state 5
                if (hasGroundAhead(entIdx)) {
                    if (Math.abs(random.nextInt() % 2) == 0) {
                        turnAround(entIdx);
                    }
                } else if (Math.abs(random.nextInt() % 100) < 2) {
                    entities[entIdx][5] = 5;
                    entities[entIdx][6] = 0;
                    entities[entIdx][9] = 6;
                }
                // Move left/right
                if (entities[entIdx][3] == 0) {
                    if (!moveLeft(entIdx, entitySpeed[entities[entIdx][0]])) {
                        if (hasLedgeAhead(entIdx)) {
                            entities[entIdx][5] = 7;
                            entities[entIdx][6] = 0;
                            entities[entIdx][9] = 8;
                        } else {
                            entities[entIdx][5] = 6;
                            entities[entIdx][6] = 0;
                            entities[entIdx][9] = 4;
                        }
                    }
                } else {
                    if (!moveRight(entIdx, entitySpeed[entities[entIdx][0]])) {
                        if (hasLedgeAhead(entIdx)) {
                            entities[entIdx][5] = 7;
                            entities[entIdx][6] = 0;
                            entities[entIdx][9] = 8;
                        } else {
                            entities[entIdx][5] = 6;
                            entities[entIdx][6] = 0;
                            entities[entIdx][9] = 4;
                        }
                    }
                }
                if (isPathClear(entIdx)) {
                    entities[entIdx][5] = 2;
                    entities[entIdx][7] = 500;
                    entities[entIdx][6] = 0;
                }
                break;
            case 1:
                // Moving up
                entities[entIdx][2] -= 765;
                switchState(entIdx, 2, 0, false);
                break;
            case 2:
                // Falling
                if (isPathClear(entIdx)) {
                    entities[entIdx][2] = computeWallLimit(entities[entIdx][1], entities[entIdx][2], 15, entities[entIdx][7]);
                    entities[entIdx][7] += 20;
                    if ((entities[entIdx][2] >> 8) - 32 - frameData[entities[entIdx][0]][entities[entIdx][5]][entities[entIdx][6]][3] > 143) {
                        entities[entIdx][2] = 8192;
                    }
                } else {
                    entities[entIdx][5] = 5;
                    entities[entIdx][6] = 0;
                    entities[entIdx][9] = 6;
                }
                break;
            case 3:
                // Counting down, still subject to gravity
                if (entities[entIdx][8] > 0) {
                    entities[entIdx][8]--;
                } else {
                    entities[entIdx][5] = 4;
                    entities[entIdx][6] = 0;
                    entities[entIdx][9] = 5;
                }
                if (isPathClear(entIdx)) {
                    entities[entIdx][2] = computeWallLimit(entities[entIdx][1], entities[entIdx][2], 15, entities[entIdx][7]);
                    entities[entIdx][7] += 20;
                    if ((entities[entIdx][2] >> 8) - 32 - frameData[entities[entIdx][0]][entities[entIdx][5]][entities[entIdx][6]][3] > 143) {
                        entities[entIdx][2] = 8192;
                    }
                }
                break;
            case 4:
                switchState(entIdx, 0, 0, false);
                break;
            case 5:
                // Turn at frames 2 and 5, back to state 0 when the animation ends
                if (entities[entIdx][6] == 2 || entities[entIdx][6] == 5) {
                    turnAround(entIdx);
                }
                if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1) {
                    entities[entIdx][5] = 0;
                    entities[entIdx][6] = 0;
                }
                break;
            case 6:
                switchState(entIdx, 0, 0, true);
                break;
            case 7:
                entities[entIdx][2] -= 765;
                switchState(entIdx, 2, 0, false);
                if (entities[entIdx][3] == 0) {
                    entities[entIdx][1] -= 200;
                } else {
                    entities[entIdx][1] += 200;
                }
                break;
            case 8:
                updateFlight(entIdx, 9);
                break;
            case 9:
                // Same 20% replacement as in updateGroundEnemy, checked only on ticks at the last
                // frame.
                if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1 && Math.abs(random.nextInt() % 100) >= 80) {
                        entities[entIdx][0] = -1;
                        spawnEnemy(entities[entIdx][1] >> 8,
                                (entities[entIdx][2] >> 8) - 15, bonusValue);
                    }
                break;
            default:
                break;
        }
    }

}
