import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

class GameScreen extends FullCanvas implements Runnable {

    /**
     * Math.abs(nextInt() % n) is used throughout to get 0..n-1.
     */
    public Random random = new Random();

    //========= Thread Variables =========//
    public long frameTime;

    //========= Graphics Variables =========//
    public Image[] sprites;
    public Image[] images;

    //========= Game Variables =========//
    public int gameState = -1;

    public int screenWidth = 176;

    public int level = 0;
    public int score = 0;
    public int lives = 0;

    // Index 0 is the player, the others are enemies
    public int entities[][];

    /*
    1 - 3 = picked up power-ups
    5 = index of the linked entity (-1 = none)
    6 = timer
    7 = timer
    */
    public int flags2[] = new int[8];

    public int enemyPositions[][];

    /*
    0 = pos x
    1 = pos y
    2 = frame
    */
    public int shots[][] = new int[10][5];

    /*
    0 = type
    1 = pos x
    2 = pos y
    3 = duration
    */
    public int items[][] = new int[15][4];

    /*
    0 = isActive (-1 = free)
    */
    public int bullets[][] = new int[10][6];

    /*
    0 = pos x
    1 = pos y
    2 = target y
    3 = state
    4 = frame index in hitBoxes
    5 = walking direction
    7 = timer
    8 = count
    9 = duration
    10 = blink timer
    */
    public int counters[] = new int[11];

    /*
    0 = value
    1 = pos x
    2 = pos y
    3 = end y
    */
    public int powerups[] = new int[4];
    public boolean flags[] = new boolean[3];

    public Sound sound;
    /**
     * Index of the last inserted high score; stays -1 until a score qualifies.
     */
    public int currentLevel = -1;

    //========= Options Variables =========//
    public Player music;
    /**
     * Always a multiple of 30000, the last score step that gave a life.
     */
    public int lastBonusScore = 0;

    //========= Animation Variables =========//
    public byte[][][][] frameData = new byte[15][][][];
    public byte[][][] frameData2;

    public byte[] widths = new byte[]{0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1};

    public byte shotFrames[][][] =
    {
        //x y w h
        {{0, 0, 3, 7}, {3, 0, 3, 7}}, //0 = 2 frames(shoot)
        {{6, 0, 9, 9}, {15, 0, 9, 9}}
    };

    // Frames per state: x y w h
    public byte hitBoxes[][][] =
    {
        //0
        {
            {0, 19, 15, 21},
            {17, 19, 15, 18}
        },
        //1
        {
            {35, 0, 15, 12}
        },
        //2
        {
            {0, 19, 15, 21},
            {17, 19, 15, 18}
        },
        //3
        {
            {18, 0, 16, 18},
            {18, 0, 16, 18},
            {0, 0, 17, 18},
            {0, 0, 17, 18}
        }
    };
    /**
     * Five high scores, kept highest first by insertScore and persisted by saveRecords.
     */
    public int[] cooldowns = new int[5];
    public int bonusCount;

    public String helpStrings[];

    /**
     * State flow: spawn goes to 1 (reach a height), then 2 (walk for 30 frames), then 0 (new
     * height, animated), then 2 again. The counters[7] timer sends 1 or 2 into 3 (shoot), which
     * returns to 2 with an 80-frame timer.
     */
    public void updatePlayer(Graphics g) {
        //-1 = spawn
        //0/1 = move to the target height
        //2 = horizontal movement
        //3 = shooting
        if (counters[10] > 0) {
            counters[10]--;
        }

        if (counters[7] > 0) { // Timer
            counters[7]--;
        }

        // Only states 1 and 2 are cut off by the timer; spawn (-1) and state 0 wait, and state 3
        // is excluded so the shooting loop is not restarted every frame.
        if (counters[3] > 0 && counters[7] == 0 && counters[3] != 3) { // When the timer runs out, go to shooting state
            counters[3] = 3;
            counters[4] = 0;
            counters[9] = 10; // Time spent shooting
        }

        switch (counters[3]) {
            case -1: // Spawn
            {
                // Positions are 8.8 fixed point (value >> 8 gives pixels): 29696 is x 116, 8192 is
                // y 32. counters[1] is the feet line; drawing subtracts the frame height.
                counters[0] = 29696; // Start pos x
                counters[1] = 8192; // Start pos y
                // The target is in pixels, not fixed point: Math.abs(nextInt() % 6) is 0..5, so
                // the height is one of 65, 76, ... 120.
                counters[2] = 32 + (3 + Math.abs(random.nextInt() % 6)) * 11; // Select to what height to go
                counters[3] = 1; // Go to the height
                counters[4] = 0; // Reset hitboxes index
                // First shot comes after 180 frames, through the timer check above.
                counters[7] = 180; // Timer
                counters[8] = 3;
                counters[5] = 0;
                // Odd values of this counter skip drawing below, giving a 40-frame blink.
                counters[10] = 40; // To Revive animation
            }
            break;
            case 0: // Vertical layout movement
            {
                counters[4]++; // To running animation
                if (counters[4] >= hitBoxes[counters[3]].length) {
                    counters[4] = 0;
                }

                if (counters[1] >> 8 < counters[2]) {
                    // 500 is about 1.95 pixels per frame; the state switches on the first frame
                    // that reaches or passes the target, so it can overshoot by up to 500 units.
                    counters[1] += 500;
                    if (counters[1] >> 8 >= counters[2]) {
                        counters[3] = 2; // To horizontal movement
                        counters[9] = 30; // Duration
                        counters[4] = 0; // Reset hitboxes index
                    }
                } else {
                    counters[1] -= 500;
                    if (counters[1] >> 8 <= counters[2]) {
                        counters[3] = 2; // To horizontal movement
                        counters[9] = 30; // Duration
                        counters[4] = 0; // Reset hitboxes index
                    }
                }
            }
            break;
            case 1: // To vertical layout
            {
                if (counters[1] >> 8 < counters[2]) {
                    counters[1] += 500;
                    if (counters[1] >> 8 >= counters[2]) {
                        counters[3] = 2; // To horizontal movement
                        counters[9] = 30; // Duration
                        counters[4] = 0; // Reset hitboxes index
                    }
                } else {
                    counters[1] -= 500;
                    if (counters[1] >> 8 <= counters[2]) {
                        counters[3] = 2; // To horizontal movement
                        counters[9] = 30; // Duration
                        counters[4] = 0; // Reset hitboxes index
                    }
                }
            }
            break;
            case 2: // Horizontal layout movement
            {
                counters[4]++;
                if (counters[4] >= hitBoxes[counters[3]].length) {
                    counters[4] = 0;
                }
                // Moves down only when both the left edge and a point 11 pixels to the right pass
                // isWalkable.
                if (isWalkable(counters[0], counters[1], 500) && isWalkable(counters[0] + (256 * 11), counters[1], 500)) { // Go down if can
                    counters[1] += 500;
                } else if (counters[5] == 0) {
                    counters[0] -= 300; // Walk in dir
                    if (counters[0] <= 0) // If end, change dir
                    {
                        counters[5] = 1;
                    }
                } else {
                    counters[0] += 300; // Walk in dir
                    // The right turn point is 176 - 13 = 163 pixels; on the left it turns once x
                    // reaches 0 or below.
                    if (counters[0] >> 8 >= screenWidth - 13) // If end, change dir
                    {
                        counters[5] = 0;
                    }
                }
                if (counters[9] > 0) {
                    counters[9]--; // Duration of walking
                }
                if (counters[9] == 0) {
                    counters[2] = 32 + (3 + Math.abs(random.nextInt() % 6)) * 11; // Select to what height to go
                    counters[3] = 0; // Go to the height
                    counters[4] = 0;
                }
            }
            break;
            case 3: // Shooting
            {
                // hitBoxes[3] has 4 frames and counters[9] starts at 10, so the loop runs 11 times
                // (44 frames) before the shot fires and counters[8] drops by one.
                counters[4]++;
                if (counters[4] >= hitBoxes[counters[3]].length) {
                    if (counters[9] > 0) {
                        counters[9]--;
                        counters[4] = 0;
                    } else {
                        counters[3] = 2; // Horizontal layout movement
                        counters[9] = 30; // Duration of walking
                        counters[7] = 80; // Timer
                        counters[4] = 0;
                        counters[8]--;
                        // The shot starts 2000 units, about 7.8 pixels, above the feet.
                        addProjectile(0, counters[0], counters[1] - 2000, 1); // Shoot
                    }
                }
            }
            break;
        }

        // Draw main here
        if (counters[10] % 2 == 0) {
            // While counters[10] counts down only even values draw; once it reaches 0 the sprite
            // draws every frame.
            drawClipped(g, sprites[2], counters[0] >> 8, (counters[1] >> 8) - hitBoxes[counters[3]][counters[4]][3],
                    hitBoxes[counters[3]][counters[4]][0], hitBoxes[counters[3]][counters[4]][1], hitBoxes[counters[3]][counters[4]][2],
                    hitBoxes[counters[3]][counters[4]][3], false);
        }

        // Collision with player's projectiles
        for (int i = 0; i < shots.length; i++) {
            if (shots[i][0] >= 0) {
                // The shot box always comes from shotFrames[0], picked by frame parity.
                if (collides(counters[0] >> 8, (counters[1] >> 8) - hitBoxes[counters[3]][counters[4]][3], hitBoxes[counters[3]][counters[4]][2],
                        hitBoxes[counters[3]][counters[4]][3],
                        shots[i][0] >> 8, shots[i][1] >> 8,
                        shotFrames[0][shots[i][2] % 2][2], shotFrames[0][shots[i][2] % 2][3])) {
                    // On a hit it reappears at a random x of 0..155 pixels and a height of
                    // 65..120, blinking for 40 frames; the break stops after the first hit.
                    counters[0] = Math.abs(random.nextInt() % (screenWidth - 20)) << 8;
                    counters[1] = (32 + (3 + Math.abs(random.nextInt() % 6)) * 11) << 8;
                    counters[4] = 0;
                    counters[7] = 100;
                    counters[5] = 0;
                    counters[10] = 40;
                    counters[3] = 2; // Horizontal layout movement
                    counters[9] = 30; // Duration of walking
                    break;
                }
            }
        }

        // Collision with enemies
        for (int i = 1; i < entities.length; i++) {
            if (entities[i][0] == 1) {
                // Only entities whose field 0 is 1 are tested, with a fixed 6 by 15 box.
                if (collides(entities[i][1] >> 8, entities[i][2] >> 8, 6, 15,
                        counters[0] >> 8, (counters[1] >> 8) - hitBoxes[counters[3]][counters[4]][3], hitBoxes[counters[3]][counters[4]][2],
                        hitBoxes[counters[3]][counters[4]][3])) {
                    counters[0] = Math.abs(random.nextInt() % (screenWidth - 20)) << 8;
                    counters[1] = (32 + (3 + Math.abs(random.nextInt() % 6)) * 11) << 8;
                    counters[4] = 0;
                    counters[7] = 100;
                    counters[5] = 0;
                    counters[10] = 40;
                    counters[3] = 2; // Horizontal layout movement
                    counters[9] = 30; // Duration of walking
                    break;
                }
            }
        }
    }

    public void updateItems(Graphics g) {
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] != -1) {
                if (items[i][0] == 11) // Falls down
                {
                    // Item positions are plain pixels, unlike the fixed-point entities. Item 11
                    // falls 3 pixels per frame until y is 151 or more, so it stops between 151 and
                    // 153.
                    if (items[i][2] < 151) {
                        items[i][2] += 3;
                    }
                }

                // Collision with player
                if (collides(items[i][1], items[i][2],
                        spriteRects[items[i][0]][2], spriteRects[items[i][0]][3],
                        entities[0][1] >> 8, (entities[0][2] >> 8) - frameData[entities[0][0]][entities[0][5]][entities[0][6]][3],
                        frameData[entities[0][0]][entities[0][5]][entities[0][6]][2], frameData[entities[0][0]][entities[0][5]][entities[0][6]][3])) {
                    switch (items[i][0]) {
                        case 0: // Power-up
                            flags2[1] = 1;
                            if (entities[0][5] == 0 || entities[0][5] == 1) {
                                entities[0][5] = 2;
                            } else if (entities[0][5] == 6 || entities[0][5] == 7) {
                                entities[0][5] = 8;
                            }
                            entities[0][6] = 0;

                            score += 500;
                            // A life is granted each time score passes a multiple of 30000, and
                            // lastBonusScore is rounded down to that multiple. Example:
                            // lastBonusScore 0, score 29800 plus 500 gives 30300, so one life and
                            // lastBonusScore 30000. The largest pickup is 10000, so one pickup
                            // never crosses two steps.
                            if ((score - lastBonusScore) / 30000 > 0) {
                                lastBonusScore = score - score % 30000;
                                lives++;
                            }

                            powerups[0] = 500; // Score
                            powerups[1] = items[i][1]; // Pos x
                            powerups[2] = items[i][2]; // Pos y
                            powerups[3] = items[i][2] - 15; // End y
                            break;
                        case 1: // Power-up
                            flags2[2] = 1;

                            score += 500;
                            if ((score - lastBonusScore) / 30000 > 0) {
                                lastBonusScore = score - score % 30000;
                                lives++;
                            }

                            powerups[0] = 500; // Score
                            powerups[1] = items[i][1]; // Pos x
                            powerups[2] = items[i][2]; // Pos y
                            powerups[3] = items[i][2] - 15; // End y
                            break;
                        case 2: // Power-up
                            flags2[3] = 1;

                            score += 500;
                            if ((score - lastBonusScore) / 30000 > 0) {
                                lastBonusScore = score - score % 30000;
                                lives++;
                            }

                            powerups[0] = 500; // Score
                            powerups[1] = items[i][1]; // Pos x
                            powerups[2] = items[i][2]; // Pos y
                            powerups[3] = items[i][2] - 15; // End y
                            break;
                        case 3:
                            if (entities[0][5] == 10) {
                                entities[0][6] = 0;
                                // flags2[5] must be read here before it is set to -1, or the
                                // linked entity would not be released.
                                entities[flags2[5]][5] = 0;
                                flags2[5] = -1;
                            }
                            flags2[7] = 200;
                            entities[0][5] = 12;
                            entities[0][6] = 0;
                            flags2[5] = -1;

                            score += 2000;
                            if ((score - lastBonusScore) / 30000 > 0) {
                                lastBonusScore = score - score % 30000;
                                lives++;
                            }

                            powerups[0] = 2000; // Score
                            powerups[1] = items[i][1]; // Pos x
                            powerups[2] = items[i][2]; // Pos y
                            powerups[3] = items[i][2] - 15; // End y
                            break;
                        case 4:
                        case 5:
                        case 6:
                            score += 200;
                            if ((score - lastBonusScore) / 30000 > 0) {
                                lastBonusScore = score - score % 30000;
                                lives++;
                            }

                            powerups[0] = 200; // Score
                            powerups[1] = items[i][1]; // Pos x
                            powerups[2] = items[i][2]; // Pos y
                            powerups[3] = items[i][2] - 15; // End y
                            break;
                        case 7:
                        case 8:
                        case 9:
                            score += 1000;
                            if ((score - lastBonusScore) / 30000 > 0) {
                                lastBonusScore = score - score % 30000;
                                lives++;
                            }

                            powerups[0] = 1000; // Score
                            powerups[1] = items[i][1]; // Pos x
                            powerups[2] = items[i][2]; // Pos y
                            powerups[3] = items[i][2] - 15; // End y
                            break;
                        // Shard mode swaps in a fresh 5-row entity table and returns at once, so
                        // items after this slot are not processed this frame and the floating
                        // score is not drawn until the next one. The level's own array is kept by
                        // reference in enemyPositions, while the new table is a separate array.
                        case 10: // Shard
                        {
                            //Shard Mode
                            gameState = 9;
                            frameTime = System.currentTimeMillis();

                            //Save Enemy Data
                            enemyPositions = entities;

                            //Initialise the new Enemy Data
                            entities = new int[5][12];

                            // Only player fields 0 to 8 are carried over; fields 9 to 11 of the
                            // new row start at zero.
                            entities[0][0] = enemyPositions[0][0];
                            entities[0][1] = enemyPositions[0][1];
                            entities[0][2] = enemyPositions[0][2];
                            entities[0][3] = enemyPositions[0][3];
                            entities[0][4] = enemyPositions[0][4];
                            entities[0][5] = enemyPositions[0][5];
                            entities[0][6] = enemyPositions[0][6];
                            entities[0][7] = enemyPositions[0][7];
                            entities[0][8] = enemyPositions[0][8];
                            if (entities[0][5] == 10) {
                                entities[0][5] = 3;
                                entities[0][6] = 0;
                                flags2[6] = 40;
                                flags2[5] = -1;
                            }

                            for (int j = 1; j < entities.length; j++) {
                                entities[j][0] = 2;
                                // Enemies start at x = 35, 60, 85 and 110 pixels for j = 1 to 4.
                                entities[j][1] = (10 + j * 25) << 8; // Pos x
                                entities[j][2] = 0; // Pos y
                                entities[j][3] = Math.abs(random.nextInt() % 2);
                                entities[j][4] = -1;
                                entities[j][5] = 0;
                                entities[j][6] = 0;
                                entities[j][7] = 256 * 2;
                                entities[j][8] = 0;
                                entities[j][10] = (52 + Math.abs(random.nextInt() % 60)) << 8;
                                entities[j][11] = 1;
                            }

                            for (int j = 0; j < bullets.length; j++) {
                                bullets[j][0] = -1;
                            }

                            // Freed here because the return skips the common free below.
                            items[i][0] = -1;
                            return;
                        }
                        case 11:
                        case 12:
                            score += 10000;
                            if ((score - lastBonusScore) / 30000 > 0) {
                                lastBonusScore = score - score % 30000;
                                lives++;
                            }

                            powerups[0] = 10000; // Score
                            powerups[1] = items[i][1]; // Pos x
                            powerups[2] = items[i][2]; // Pos y
                            powerups[3] = items[i][2] - 15; // End y
                            break;
                    }

                    // Every collected id, including ones with no case, is freed.
                    items[i][0] = -1;
                } else // Animate if not collided with player
                {
                    drawClipped(g, sprites[1], items[i][1], items[i][2],
                            spriteRects[items[i][0]][0], spriteRects[items[i][0]][1], spriteRects[items[i][0]][2], spriteRects[items[i][0]][3],
                            false);

                    // Uncollected items lose one duration step per frame and are freed at 0.
                    items[i][3]--;
                    if (items[i][3] <= 0) {
                        items[i][0] = -1;
                    }
                }
            }
        }

        // Draw picked up score
        if (powerups[3] < powerups[2]) {
            // The picked-up score rises one pixel per frame from the pickup y to 15 pixels above
            // it, then stops drawing.
            drawAlignedNumber(g, powerups[1], powerups[2], powerups[0], 0);
            powerups[2]--;
        }
    }

    // Drops a random item at the given position
    public void spawnEnemy(int x, int y, int data) {
        // Stays -1 when no roll matches; addItem then writes -1 into a free slot, which leaves it
        // free.
        int item = -1;
        // rand is 0..99, so each value is 1%.
        int rand = Math.abs(random.nextInt() % 100);

        // This check runs before the switch, so it wins over the data cases. Odds: 5% each for ids
        // 4-6, 7-9 and 0-2, 1% shard, 84% nothing.
        if (animationData[(level)].length == data) {
            if (rand >= 0 && rand <= 4) {
                item = 4 + Math.abs(random.nextInt() % 3);
            } else if (rand >= 5 && rand <= 9) {
                item = 7 + Math.abs(random.nextInt() % 3);
            } else if (rand >= 10 && rand <= 14) {
                item = 0 + Math.abs(random.nextInt() % 3);
            } else if (rand >= 15 && rand <= 15) {
                item = 10; //Shard
            }
        } else {
            switch (data) {
                case 2:
                case 3: {
                    // Odds: 1% shard, 5% id 3, 30% ids 4-6, 20% ids 7-9, 20% ids 0-2; rand 1..4
                    // and 80..99 give nothing.
                    if (rand >= 0 && rand <= 0) {
                        item = 10; //Shard
                    } else if (rand >= 5 && rand <= 9) {
                        item = 3;
                    } else if (rand >= 10 && rand <= 39) {
                        item = 4 + Math.abs(random.nextInt() % 3);
                    } else if (rand >= 40 && rand <= 59) {
                        item = 7 + Math.abs(random.nextInt() % 3);
                    } else if (rand >= 60 && rand <= 79) {
                        item = 0 + Math.abs(random.nextInt() % 3);
                    }
                }
                break;
                case 4:
                case 5: {
                    // Odds: 5% ids 4-6, 5% id 3, 30% ids 7-9, 40% ids 0-2, 1% shard, 19% nothing.
                    if (rand >= 0 && rand <= 4) {
                        item = 4 + Math.abs(random.nextInt() % 3);
                    } else if (rand >= 5 && rand <= 9) {
                        item = 3;
                    } else if (rand >= 10 && rand <= 39) {
                        item = 7 + Math.abs(random.nextInt() % 3);
                    } else if (rand >= 40 && rand <= 79) {

                        item = 0 + Math.abs(random.nextInt() % 3);
                    } else if (rand >= 80 && rand <= 80) {
                        item = 10; //Shard
                    }
                }
                break;
                default: {
                    // Odds: 30% ids 7-9, 30% ids 0-2, 20% id 3, 1% shard, 19% nothing.
                    if (rand >= 0 && rand <= 29) {
                        item = 7 + Math.abs(random.nextInt() % 3);
                    } else if (rand >= 30 && rand <= 59) {
                        item = 0 + Math.abs(random.nextInt() % 3);
                    } else if (rand >= 60 && rand <= 79) {
                        item = 3;
                    } else if (rand == 80) {
                        item = 10; //Shard
                    }
                }
                break;
            }
        }

        addItem(x, y, item, 200);
    }

    /**
     * Takes the first slot whose type is -1; when all 15 are in use the item is dropped.
     */
    public void addItem(int x, int y, int id, int duration) {
        for (int i = 0; i < items.length; i++) {
            if (items[i][0] == -1) {
                items[i][0] = id;
                items[i][1] = x;
                items[i][2] = y;
                items[i][3] = duration;
                break;
            }
        }
    }

    public void loadRecords(String name) {
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore(name, true);
            // A new, empty store gets these defaults.
            if (recordStore.getNumRecords() == 0) {
                for (int i = 0; i < cooldowns.length; i++) {
                    cooldowns[i] = 0;
                }
                bonusCount = 0;

                flags[0] = false;
                flags[1] = true;
                flags[2] = true;
            } else {
                // Record 1 holds 5 ints, 1 byte and 3 booleans (24 bytes) in this order;
                // saveRecords must write the same order.
                byte[] data = recordStore.getRecord(1);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

                for (int i = 0; i < cooldowns.length; i++) {
                    cooldowns[i] = (stream.readInt());
                }

                // Stored as one signed byte, so only -128..127 survive a round trip.
                bonusCount = (stream.readByte());

                for (int i = 0; i < flags.length; i++) {
                    flags[i] = stream.readBoolean();
                }
            }
        } catch (java.lang.Exception ignored) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (java.lang.Exception ignored) {
            }
        }
    }

    public void saveRecords(String name) {
        RecordStore recordStore = null;

        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(output);

            for (int i = 0; i < cooldowns.length; i++) {
                dataOutput.writeInt(cooldowns[i]);
            }

            dataOutput.writeByte(bonusCount);

            for (int i = 0; i < flags.length; i++) {
                dataOutput.writeBoolean(flags[i]);
            }

            recordStore = RecordStore.openRecordStore(name, true);

            if (recordStore.getNumRecords() == 0) {
                // On an empty store the first added record gets id 1, the id that loadRecords and
                // setRecord use.
                recordStore.addRecord(output.toByteArray(), 0, output.size());
            } else {
                recordStore.setRecord(1, output.toByteArray(), 0, output.size());
            }
        } catch (java.lang.Exception ignored) {
        }

    }

    public void insertScore() {

        // cooldowns is kept highest first; a score that ties or beats the last entry replaces it
        // and moves up, landing above equal scores. Example: table 900, 700, 500, 300, 100 and
        // score 600 swaps past 300 and 500, stops at 700, and currentLevel ends at 2.
        if (score >= cooldowns[4]) {
            cooldowns[4] = score;
            currentLevel = 4;

            // Move the new score up to its place
            for (int i = 4; cooldowns[i] >= cooldowns[i - 1]; i--) {
                currentLevel = i - 1;
                int k = cooldowns[i];
                cooldowns[i] = cooldowns[i - 1];
                cooldowns[i - 1] = k;

                // Stops at index 1 so the loop test never reads cooldowns[-1].
                if (i - 1 <= 0) {
                    break;
                }
            }
        }
    }

    public void loadHelp() {
        DataInputStream stream = null;

        try {
            stream = new DataInputStream(Class.forName("SnowBros").getResourceAsStream("helpString.bin"));
            // Resource layout: one signed count byte, then that many UTF strings, so at most 127
            // strings.
            int count = stream.readByte();

            helpStrings = new String[count];
            for (int i = 0; i < helpStrings.length; i++) {
                helpStrings[i] = stream.readUTF();

            }
        } catch (java.lang.Exception ignored) {
        }
    }

    public void startMusic(Player bgMusic) {
        try {

            InputStream stream = this.getClass().getResourceAsStream("/back.mid");
            music = Manager.createPlayer(stream, "audio/midi");
            music.realize();
            // -1 loops the MIDI without end; it is set before start.
            music.setLoopCount(-1);
            music.prefetch();
            music.start();

        } catch (java.lang.Exception exception) {
            System.out.println(exception);
        }
    }

    /**
     * A closed Player cannot be restarted; startMusic builds a new one each time.
     */
    public void stopMusic(Player bgMusic) {
        try {
            bgMusic.stop();
            bgMusic.deallocate();
            bgMusic.close();
        } catch (java.lang.Exception io) {
            System.out.println(io);
        }
    }
}
