import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

/**
 * Canvas that also drives itself: run() ticks every 50 ms, advances the state machine, then
 * repaints.
 */
class GameScreen extends FullCanvas implements Runnable {

    public MIDlet midlet;
    public Random random = new Random();
    public long startTime;
    public long lastTime;

    public Image[] sprites;
    public Image[] images;
    public Image backBuffer;
    public Image backgroundImage;
    public Image background;
    public Image[] fontImages;

    public int gameState = -1;
    public int nextState = -1;
    /**
     * Tile map of 13 rows by 16 columns.
     */
    public byte[][] map = new byte[13][16];
    public boolean frozen = false;
    public int bonusValue;
    public int screenWidth = 176;
    public int screenHeight = 208;
    public boolean loaded;
    public int frame;

    public boolean dialogOpen;
    public int level;
    public int score;
    public int lives;
    public int stageTimer;
    public int frameCounter;
    public boolean finished;
    public int stage;
    public int[][] entities;
    public int[] flags2 = new int[8];
    public int[][] enemyPositions;
    public byte[][] frameIndex = new byte[2][3];
    public int[][] shots = new int[10][5];
    public int[][] items = new int[15][4];
    public int[][] bullets = new int[10][6];
    public int[] counters = new int[11];
    public int[] bonusData;
    public int[][] actors;
    public int[][] effects;
    public int[] powerups = new int[4];
    public boolean[] flags = new boolean[3];
    public Sound sound;
    public long deadline;
    public int charIndex;
    public int currentLevel = -1;
    public Player music;
    public int lastBonusScore = 0;

    // Game data
    public byte[][][][] monsterFrameData = new byte[15][][][];
    public byte[][][] frameRects;
    /**
     * These three tables and monsterFrameData are indexed by monster type and all hold 15 entries
     * (types 0 to 14).
     */
    public byte[] monsterFrameCount = {0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1};
    public byte[] monsterFrameOffset = {0, 0, 2, 6, 6, 5, 4, 5, 5, 6, 0, 0, 4, 0, 0};
    public int[] monsterDelay = {450, 1500, 150, 500, 500, 500, 550, 500, 500, 500, 400, 450, 500, 400, 300};
    /**
     * Indexed by the values in stageImages, which range from 3 to 16, so slots 0 to 2 are never
     * used; slots 7 and 9 reuse the files at 5 and 4.
     */
    public String[] imagePaths = {"", "", "", "/img/01.png", "/img/02.png", "/img/03.png", "/img/04.png", "/img/03.png",
            "/img/05.png", "/img/02.png", "/img/06.png", "/img/07.png", "/img/08.png", "/img/09.png", "/img/10.png",
            "/img/11.png", "/img/12.png"};
    /**
     * One entry per level, 0 to 18; each lists the imagePaths indexes that level needs.
     */
    public byte[][] stageImages = {{3}, {4, 5}, {3, 5}, {3, 4, 5}, {3}, {3, 4, 5}, {6, 14}, {3, 7, 8}, {3, 7, 8}, {9, 5, 10},
            {9, 8, 10}, {3, 7}, {9, 8, 10}, {11, 15}, {12}, {8, 12}, {12, 13}, {12}, {6, 16}};
    /**
     * One entry per level from 0 to 17. The first field of each row is a monster type indexing the
     * monster tables. Levels 6 and 13 are empty because run() loads them through loadBossData, and
     * level 18 has no entry because it skips loadStage.
     */
    public short[][][] stageMonsters = {{{3, 44, 87, 1, 0}, {3, 28, 65, 0, 0}, {3, 132, 65, 1, 0}, {3, 55, 32, 0, 0},
            {3, 105, 32, 1, 0}},
            {{4, 55, 109, 0, 0}, {4, 88, 87, 1, 0}, {5, 121, 43, 0, 1}, {4, 44, 21, 0, 0}, {4, 88, 21, 0, 0}},
            {{3, 11, 109, 1, 0}, {3, 150, 109, 0, 0}, {3, 40, 65, 1, 0}, {3, 121, 65, 0, 0}, {5, 8, 43, 0, 1},
            {5, 154, 43, 1, 1}},
            {{3, 55, 109, 0, 0}, {3, 100, 109, 1, 0}, {3, 6, 87, 1, 0}, {3, 160, 87, 0, 0}, {5, 50, 65, 0, 2},
            {5, 116, 65, 1, 2}, {4, 80, 21, 1, 1}},
            {{3, 33, 109, 0, 0}, {3, 105, 109, 0, 0}, {3, 160, 98, 1, 0}, {3, 33, 65, 1, 0}, {3, 40, 21, 1, 0},
            {3, 126, 21, 1, 0}},
            {{3, 16, 109, 1, 0}, {4, 80, 109, 0, 1}, {3, 150, 109, 0, 0}, {5, 16, 65, 0, 2}, {5, 146, 65, 1, 2},
            {3, 33, 43, 0, 0}, {3, 132, 43, 1, 0}, {4, 77, 32, 1, 1}}, new short[0][],
            {{7, 50, 109, 1, 1}, {7, 116, 109, 0, 1}, {3, 60, 87, 1, 0}, {3, 110, 87, 0, 0}, {7, 40, 65, 1, 1},
            {7, 116, 65, 0, 1}, {8, 33, 43, 0, 2}, {8, 126, 43, 1, 2}},
            {{7, 33, 109, 1, 1}, {7, 121, 109, 0, 1}, {8, 50, 65, 0, 2}, {8, 110, 65, 1, 2}, {7, 33, 31, 1, 1},
            {7, 121, 31, 0, 1}, {3, 60, 21, 0, 0}, {3, 106, 21, 1, 0}},
            {{10, 88, 32, 1, 2}, {9, 22, 109, 0, 0}, {9, 143, 109, 1, 0}, {9, 50, 65, 0, 0}, {9, 110, 65, 1, 0},
            {9, 70, 32, 1, 0}, {5, 33, 32, 0, 1}, {5, 121, 32, 1, 1}},
            {{10, 88, 43, 0, 2}, {9, 16, 131, 1, 0}, {9, 146, 131, 0, 0}, {9, 40, 76, 1, 0}, {9, 110, 76, 0, 0},
            {9, 60, 43, 1, 0}, {9, 100, 43, 0, 0}, {8, 143, 43, 0, 1}},
            {{3, 28, 109, 1, 0}, {3, 132, 109, 0, 0}, {3, 80, 87, 1, 0}, {3, 33, 43, 1, 0}, {3, 126, 43, 0, 0},
            {3, 77, 21, 0, 0}, {7, 33, 65, 1, 1}, {7, 126, 65, 0, 1}},
            {{10, 55, 32, 0, 2}, {9, 33, 98, 1, 0}, {9, 121, 98, 0, 0}, {9, 50, 65, 1, 0}, {9, 112, 65, 0, 0},
            {8, 28, 32, 1, 1}, {8, 110, 32, 0, 1}, {8, 132, 32, 0, 1}}, new short[0][],
            {{12, 16, 109, 1, 0}, {12, 143, 109, 0, 0}, {12, 44, 87, 1, 0}, {12, 110, 87, 0, 0}, {12, 16, 65, 1, 0},
            {12, 70, 43, 0, 0}, {12, 143, 65, 0, 0}},
            {{12, 6, 109, 1, 1}, {12, 150, 109, 0, 1}, {12, 6, 87, 1, 1}, {12, 150, 87, 0, 1}, {12, 6, 43, 1, 1},
            {12, 150, 43, 0, 1}, {8, 26, 65, 1, 0}, {8, 136, 65, 0, 0}},
            {{12, 6, 109, 0, 0}, {12, 70, 109, 1, 0}, {12, 130, 109, 0, 0}, {12, 40, 87, 0, 0}, {12, 112, 87, 1, 0},
            {13, 80, 65, 0, 1}, {13, 6, 43, 0, 1}, {13, 150, 43, 0, 1}},
            {{12, 33, 109, 1, 0}, {12, 110, 109, 1, 0}, {12, 8, 54, 1, 0}, {12, 66, 54, 1, 0}, {12, 90, 54, 1, 0},
            {12, 150, 54, 1, 0}}};
    /**
     * Rectangles are stored as bytes, so every value must stay at or below 127.
     */
    public byte[][][] smallRects = {{{0, 0, 3, 7}, {3, 0, 3, 7}}, {{6, 0, 9, 9}, {15, 0, 9, 9}}};
    public byte[][][] playerRects = {{{0, 19, 15, 21}, {17, 19, 15, 18}}, {{35, 0, 15, 12}}, {{0, 19, 15, 21}, {17, 19, 15, 18}},
            {{18, 0, 16, 18}, {18, 0, 16, 18}, {0, 0, 17, 18}, {0, 0, 17, 18}}};
    public byte[][][] effectRects = {{{33, 24, 20, 14}},
            {{1, 56, 11, 7}, {1, 56, 11, 7}, {1, 56, 11, 7}, {0, 64, 13, 8}, {0, 64, 13, 8}, {0, 64, 13, 8},
            {14, 61, 19, 10}, {14, 61, 19, 10}, {14, 61, 19, 10}, {39, 57, 17, 12}, {39, 57, 17, 12}, {25, 37, 12, 15},
            {25, 37, 12, 15}, {16, 37, 8, 15}, {16, 37, 8, 15}, {1, 40, 7, 16}},
            {{30, 51, 7, 11}, {30, 51, 7, 11}, {30, 51, 7, 11}, {8, 40, 8, 13}, {8, 40, 8, 13}, {8, 40, 8, 13},
            {68, 53, 10, 19}, {68, 53, 10, 19}, {56, 55, 12, 17}, {56, 55, 12, 17}, {38, 47, 15, 12}, {38, 47, 15, 12},
            {15, 53, 15, 8}, {15, 53, 15, 8}, {37, 40, 16, 7}}, {{75, 78, 10, 3}},
            {{24, 81, 7, 7}, {32, 81, 7, 7}, {40, 81, 7, 7}, {48, 81, 7, 7}}, {{44, 89, 8, 8}},
            {{53, 0, 23, 18}, {53, 38, 25, 15}, {53, 19, 25, 18}}};
    public byte[][] itemRects = {{21, 12, 9, 11}, {11, 20, 9, 11}, {21, 24, 9, 11}, {0, 36, 9, 11}, {11, 31, 9, 9},
            {10, 40, 11, 7}, {22, 36, 11, 10}, {33, 38, 12, 8}, {45, 38, 13, 8}, {58, 39, 11, 5}, {24, 0, 12, 12},
            {36, 0, 16, 17}, {36, 0, 16, 17}, {63, 62, 10, 13}, {63, 76, 11, 10}, {74, 63, 12, 14}};
    // Tone data for the Nokia sound player
    public byte[] toneData = {2, 74, 58, 64, 4, 0, 13, 36, -125, 84, 81, 90, 23, -96, 0};
    public int[] cooldowns = new int[5];
    public int cursor;
    public String[] menuItems;
    public String[] messages = {"Snowman", "The Devil", "Rescued princess.", "Happy Ending.", "Congrats! "};
    public int messageIndex;

    GameScreen(MIDlet midlet) {
        this.midlet = midlet;
        // Type 1 is the Nokia tone format that toneData is written in.
        sound = new Sound(toneData, 1);
        loadStaticImages();
        initFrames();
        loadRecords("SnowBros");
    }

    public void run() {
        // The loop never exits, so this thread runs for the life of the canvas.
        while (true) {
            try {
                // 50 ms between ticks caps the loop at about 20 updates a second; exceptions from
                // sleep are dropped so an interrupt does not end the loop.
                Thread.sleep(50L);
            } catch(Exception e) {}
            switch (gameState) {
            case -1:
                // Set before loading so the next tick does not load the logo again.
                gameState = 0;
                startTime = System.currentTimeMillis();
                loadImages(new String[] {
                    "/logo.png"
                });
                break;

            // Stage load
            case 6:
                // The stage is built only while loaded is false; it has to be cleared before
                // entering state 6 for a new level to load.
                if (!loaded) {
                    // Level 18 has no stageMonsters entry, so it builds the background instead of
                    // calling loadStage.
                    if (level == 18) {
                        loadMonsterImages();
                        loadMonsterData();
                        loadStaticImages();
                        buildBackground();
                        initStage();
                    } else {
                        if (level == 6 || level == 13) {
                            // Boss data must be in place before loadStage runs for these two
                            // levels.
                            loadBossData();
                        }
                        loadStage(level);
                        loadMonsterImages();
                        loadMonsterData();
                        loadStaticImages();
                        initStage();
                    }
                    // Set only after every load step, so the stage is built once per entry.
                    loaded = true;
                }
                break;
            default:
                break;
            }
            // Repaints on every tick, whatever the state.
            repaint();
        }
    }

}
