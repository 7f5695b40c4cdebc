/*
 * Runs a full-screen game canvas in which each repaint is one game tick: paint switches on
 * gameState to draw the logo, menus, help, options, pause, stage intro, play, ranking and ending
 * screens, and in the play states it also steps the game logic. run sleeps 50 ms per pass, builds
 * the requested stage in state 6 and asks for a repaint. The key handlers and movePlayer change
 * states and drive entities[0], the player row. All actors share the entities rows, whose
 * positions are 8.8 fixed point, together with the shots, bullets, items and map arrays. A stage
 * needs loadStage, loadMonsterImages, loadMonsterData and initStage in that order, and scores and
 * options persist in a record store.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.DataInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import javax.microedition.media.Manager;
import javax.microedition.rms.RecordStore;

class GameScreen extends FullCanvas implements Runnable {

    /**
     * Kept so the exit entry of the title menu can call notifyDestroyed on it; the shown code uses
     * it nowhere else.
     */
    public MIDlet midlet;
    /**
     * Shared source for the random choices: title particles, enemy turns, item drops and the
     * timings of the boss scenes. Math.abs(nextInt() % n) yields 0..n-1, while a bare nextInt() %
     * n yields -(n-1)..n-1, which the code uses for jitter and drift.
     */
    public Random random = new Random();
    /**
     * Timestamp reused by several timers: the 2000 ms logo and splash delays, the once-a-second
     * pumpkin countdown in state 8, and the 4000 ms wait before the level 6 scene starts moving.
     */
    public long startTime;

    /**
     * Images that stay loaded across stages, filled once by loadStaticImages in the order of the
     * IMG_* constants; slot 6 is drawn in code rather than read from a file and backs the two HUD
     * bands.
     */
    public Image[] sprites;
    /**
     * Per-stage images, one for each value of monsterMatrix[level] in the same order; an entity's
     * column [4] picks its picture from here. loadStage sets it to null and loadMonsterImages
     * fills it again, so those two calls must keep that order.
     */
    public Image[] images;
    /**
     * Off-screen 176x143 stage picture (background plus tiles) built once per stage and drawn at y
     * 32 every frame, so the tiles are not redrawn each tick; level 18 draws it in two parts
     * instead.
     */
    public Image backBuffer;
    /**
     * Holds the tileset picture only while loadStage or buildBackground draws tiles; both set it
     * back to null and call gc afterwards.
     */
    public Image backgroundImage;
    /**
     * Background picture held only while loadStage draws it into backBuffer; released right after,
     * before the tileset is loaded.
     */
    public Image background;
    /**
     * Holds whatever the last loadImages call read, in the order of its file list; the menu, help,
     * options and ranking screens index it, and starting a game sets it to null to free memory for
     * the stage.
     */
    public Image[] fontImages;

    /**
     * Selects the paint branch and the key handling: -1 start, 0 and 1 splash screens, 2 title
     * menu, 3 pause, 4 help, 5 options, 6 stage load and intro, 7 enemies dropping in, 8 normal
     * play, 9 the timed phase started by item 10, 10 to 12 the play branches with the scenes of
     * levels 6, 13 and 18, 13 ranking, 14 ending.
     */
    public int gameState = -1;
    /**
     * State that pause (3) goes back to; stored by the pause key and by pause().
     */
    public int nextState = -1;
    /**
     * Tile grid of 13 rows by 16 columns; 0 is empty and any other value solid. Tile row r covers
     * screen y 32 + 11r to 42 + 11r and column c covers x 11c to 11c + 10, so the ground line y
     * 163 is the last pixel row of row 11.
     */
    public byte[][] map = new byte[13][16];
    /**
     * Set when the fire key launches an entity and cleared by checkStageComplete once no type 1
     * entity is left; while it is set, updateFlight does not let a knocked entity move on to its
     * item-dropping state.
     */
    public boolean frozen = false;
    /**
     * Counts a launch chain: set to 1 when the fire key launches an entity and raised each time a
     * type 1 entity meets an entity of another type. checkStageComplete and dropRandomItem compare
     * it with the number of spawns in animationData[level].
     */
    public int bonusValue;
    /**
     * Same 176x208 size as canvasWidth and canvasHeight; paint mostly reads these, the key and
     * update code mostly reads the canvas pair.
     */
    public int screenWidth = 176;
    public int screenHeight = 208;
    /**
     * False from the moment a stage is requested until run's state 6 branch has built it; run
     * checks it so the loading happens once, and paint uses it to pick which intro drawing to
     * show.
     */
    public boolean loaded;
    /**
     * Height in pixels of the black band drawn over the screen in state 6; the figure and the
     * level number are placed at half of it.
     */
    public int frame;

    /**
     * Together with loaded, picks the state 6 drawing: both true draws the built stage with a band
     * from the top, otherwise a band is drawn up from the bottom of the screen.
     */
    public boolean dialogOpen;
    /**
     * Zero-based stage index; the intro shows level + 1. Levels 6, 13 and 18 take their own
     * branches in run, initStage, drawHud and updateStageTransition.
     */
    public int level;
    /**
     * Points; every place that adds to it also checks the extra-life rule through lastBonusScore.
     */
    public int score;
    /**
     * Player lives, drawn as icons 6 px apart. A hit lowers it before the death animation starts,
     * and when that animation ends with 0 left the game is over.
     */
    public int lives;
    /**
     * True between keyPressed and keyReleased; in the help and play screens paint calls movePlayer
     * on every frame while it holds, which gives key repeat.
     */
    public boolean keyDown;
    // [0] - игрок, остальные - враги
    public int[][] entities;
    //   playerFlags[5] = index of the entity carrying the player (-1 = none)
    //   playerFlags[6] = flicker counter (>0 = flashing)
    public int[] playerFlags = new int[8];
    /**
     * Holds the normal entity rows while item 10 swaps in a 5-row array; state 9 puts them back,
     * first storing the temporary row 0 into it so the player keeps its current position and
     * state.
     */
    public int[][] enemyPositions;
    /**
     * Per-side frame counters (0..2) for the up to three icons drawn beside each gate by
     * paintFinalStage.
     */
    public byte[][] frameIndex = new byte[2][3];
    /**
     * Ten player shots: [0] x and [1] y in 8.8, [2] tick count whose parity picks the frame, [3]
     * vertical speed, [4] direction (0 left, 1 right). A negative [0] marks a free slot.
     */
    public int[][] shots = new int[10][5];
    /**
     * Fifteen pickups: [0] kind (-1 free), [1] x and [2] y in whole pixels, [3] ticks left before
     * it vanishes. The kind also indexes spriteRects for its picture and its collision size.
     */
    public int[][] items = new int[15][4];
    /**
     * Ten enemy projectiles: [0] kind (negative is free), [1] x and [2] y in 8.8 with y at the
     * bottom edge, [3] frame, [4] direction, horizontal speed or remaining life depending on kind,
     * [5] vertical speed.
     */
    public int[][] bullets = new int[10][6];
    /**
     * State of the pumpkin run by updatePumpkin: [0] x and [1] y in 8.8, [2] target height, [3]
     * state, [4] frame, [5] walk direction, [6] seconds before it appears, [7] shot timer, [8] a
     * count lowered per shot, [9] duration, [10] blink ticks.
     */
    public int[] counters = new int[11];
    /**
     * Level 6 scene data created by initStage: [0] phase, [1] x and [2] y in 8.8, [3] target
     * height, [4] rise limit, [5] target x, [6] side flag, [7] spawns pending, [8] frame, [9]
     * repeat count, [10] hits taken.
     */
    public int[] bonusData;
    /**
     * The two level 13 figures, 7 ints each: [0] state (-1 done), [1] x and [2] y in 8.8, [3]
     * direction, [4] frame, [5] timer (BONUS_STATE), [6] hits taken.
     */
    public int[][] actors;
    /**
     * The two level 18 gates, row 0 left and row 1 right: [0] type 1 entities collected, [1] lift
     * in pixels, [2] state (-1 finished), [3] timer, [5] spawn rate; row 0's [4] is the vertical
     * offset of the sliding upper part of the stage.
     */
    public int[][] effects;
    /**
     * Floating score label: [0] value, [1] x, [2] current y, [3] end y. updateItems draws it and
     * moves it up 1 px a tick while [3] < [2]; initStage hides it by setting [3] equal to [2].
     */
    public int[] powerups = new int[4];
    /**
     * [0] tone sounds, [1] music, [2] auto mode for the throw pose; the options screen keeps [0]
     * and [1] from being on at the same time.
     */
    public boolean[] options = new boolean[3];
    /**
     * Tone player built from toneData in the constructor; fireShot plays it when options[0] is on.
     */
    public Sound sound;
    /**
     * Counts from 0 to 4 and is drawn as a bar 18 px wide per step; reaching 5 gives a life and
     * restarts it at 0.
     */
    public int powerGauge;
    /**
     * Row of highScores filled by the last insertScore, or -1 for none; the ranking screen makes
     * that row blink.
     */
    public int newScoreRank = -1;
    /**
     * Current MIDI player; startMusic replaces it with a new one each time music starts, because
     * stopMusic closes the old one.
     */
    public Player music;
    /**
     * Score at which the last extra life was given, kept as a multiple of 30000. Example: it is
     * 30000 at a score of 59990; after +100 the score is 60090, (60090 - 30000) / 30000 is 1, so a
     * life is added and this becomes 60000.
     */
    public int lastBonusScore = 0;

    // Game data
    /**
     * Indexed by the values in monsterMatrix, which range from 3 to 16, so slots 0 to 2 are never
     * used; slots 7 and 9 reuse the files at 5 and 4.
     */
    public String[] imagePaths = {"", "", "", "/img/01.png", "/img/02.png", "/img/03.png", "/img/04.png", "/img/03.png",
            "/img/05.png", "/img/02.png", "/img/06.png", "/img/07.png", "/img/08.png", "/img/09.png", "/img/10.png",
            "/img/11.png", "/img/12.png"};
    /**
     * One row per level 0..18. Each value is an entity type: it picks a file from imagePaths and,
     * minus 3, the block to read from the monster data stream, while its position in the row is
     * the image index that an entity's [4] uses. Example: level 1 {4, 5} loads 02.png and 03.png
     * as images[0] and images[1].
     */
    public byte[][] monsterMatrix = {{3}, {4, 5}, {3, 5}, {3, 4, 5}, {3}, {3, 4, 5}, {6, 14}, {3, 7, 8}, {3, 7, 8}, {9, 5, 10},
            {9, 8, 10}, {3, 7}, {9, 8, 10}, {11, 15}, {12}, {8, 12}, {12, 13}, {12}, {6, 16}};
    /**
     * Spawn lists for levels 0..17, one {type, x, y, direction, image index} row per enemy; y is
     * relative to the stage top, so the landing y on screen is y + 32. Levels 6 and 13 have empty
     * lists, and a normal level's entity array has one row more than its list, for the player.
     */
    public short[][][] animationData = {{{3, 44, 87, 1, 0}, {3, 28, 65, 0, 0}, {3, 132, 65, 1, 0}, {3, 55, 32, 0, 0},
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
     * Source rectangles {x, y, w, h} for projectile kinds 0..6, one entry per frame; a kind's
     * frame count is the length of its row, and paintProjectiles subtracts h from the bottom y to
     * place each frame.
     */
    public byte[][][] projectileFrames = {{{33, 24, 20, 14}},
            {{1, 56, 11, 7}, {1, 56, 11, 7}, {1, 56, 11, 7}, {0, 64, 13, 8}, {0, 64, 13, 8}, {0, 64, 13, 8},
            {14, 61, 19, 10}, {14, 61, 19, 10}, {14, 61, 19, 10}, {39, 57, 17, 12}, {39, 57, 17, 12}, {25, 37, 12, 15},
            {25, 37, 12, 15}, {16, 37, 8, 15}, {16, 37, 8, 15}, {1, 40, 7, 16}},
            {{30, 51, 7, 11}, {30, 51, 7, 11}, {30, 51, 7, 11}, {8, 40, 8, 13}, {8, 40, 8, 13}, {8, 40, 8, 13},
            {68, 53, 10, 19}, {68, 53, 10, 19}, {56, 55, 12, 17}, {56, 55, 12, 17}, {38, 47, 15, 12}, {38, 47, 15, 12},
            {15, 53, 15, 8}, {15, 53, 15, 8}, {37, 40, 16, 7}}, {{75, 78, 10, 3}},
            {{24, 81, 7, 7}, {32, 81, 7, 7}, {40, 81, 7, 7}, {48, 81, 7, 7}}, {{44, 89, 8, 8}},
            {{53, 0, 23, 18}, {53, 38, 25, 15}, {53, 19, 25, 18}}};
    /**
     * Source rectangles {x, y, w, h} in sprites[1]. Entries 0..12 are the pickup kinds of
     * items[][0]; 13..15 are the three frames cycled by the icons of the level 6 and 18 scenes;
     * the help screen borrows 0..3 and 9..10 as icons.
     */
    public byte[][] spriteRects = {{21, 12, 9, 11}, {11, 20, 9, 11}, {21, 24, 9, 11}, {0, 36, 9, 11}, {11, 31, 9, 9},
            {10, 40, 11, 7}, {22, 36, 11, 10}, {33, 38, 12, 8}, {45, 38, 13, 8}, {58, 39, 11, 5}, {24, 0, 12, 12},
            {36, 0, 16, 17}, {36, 0, 16, 17}, {63, 62, 10, 13}, {63, 76, 11, 10}, {74, 63, 12, 14}};
    // Tone data for the Nokia sound player
    public byte[] toneData = {2, 74, 58, 64, 4, 0, 13, 36, -125, 84, 81, 90, 23, -96, 0};
    /**
     * Five scores kept highest first; written by insertScore and persisted by saveRecords.
     */
    public int[] highScores = new int[5];
  /**
   * Time at which item 10 started state 9; that state sends its temporary enemies away once 10000
   * ms have passed since then.
   */
  public long frameTime;
  /**
   * Sprite rectangles by [type][state][frame] giving {x, y, w, h}. Slots 0..2 come from initFrames
   * and stay; 3..14 are refilled per stage by loadMonsterData, and slot 14 is set in code for
   * level 18. Widths and heights also size the collision boxes.
   */
  public byte[][][][] frameData = new byte[15][][][];
  /**
   * Per type, the first state that is not normal play; states below it count as active, and
   * setting the state to this value starts the states that end the entity. Example: type 3 has 8,
   * and updateGroundEnemy state 8 calls updateFlight, whose ground state then drops an item and
   * frees the slot.
   */
  public byte[] widths = {0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1};
  /**
   * Help lines read by loadHelp; paint draws them 14 px apart, a line equal to "line" as a
   * horizontal rule, and rows 20 to 26 with an icon in front of the text.
   */
  public String[] helpStrings;
  public String[] endingMessages = {"Snowman", "The Devil", "Rescued princess.", "Happy Ending.", "Congrats! "};
  /**
   * Y of the first help line; movePlayer keeps it between 15 at the top and canvasHeight - 14 *
   * lines - 14 at the bottom.
   */
  public int scrollOffset;
	/**
	 * Canvas size used by the key handling and the HUD; same values as screenWidth and
	 * screenHeight.
	 */
	public int canvasWidth = 176;
	public int canvasHeight = 208;
	/**
	 * Selected row of the current menu; the ranking screen reuses it as a 0..9 blink counter.
	 */
	public int menuIndex;
	/**
	 * Last key code pressed; movePlayer acts on it on every frame while keyDown is true.
	 */
	public int lastKey;
	/**
	 * Time of the last fire press when auto mode is off; updateGame drops the throw pose 500 ms
	 * after it.
	 */
	public long lastFireTime;
	/**
	 * Same values as widths; updateGame uses it to decide whether an enemy is still in a state
	 * that hurts the player on contact.
	 */
	public byte[] enemyStateLimits = { 0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1 };
	/**
	 * Horizontal step per tick in 1/256 px, by type; the player (type 0) moves 450, about 1.76 px
	 * a tick.
	 */
	public int[] moveSpeeds = { 450, 1500, 150, 500, 500, 500, 550, 500,
			500, 500, 400, 450, 500, 400, 300 };
	/**
	 * Level the continue entry starts from; set to 7 or 14 after the level 6 and 13 scenes, reset
	 * to 0 by the ending, and saved with the records.
	 */
	public int continueLevel;
  
  /**
   * Per-type step in 1/256 px with the same values as moveSpeeds and entitySpeed; the enemy
   * updates read this copy.
   */
  public int[] speeds = {
    450, 1500, 150, 500, 500, 500, 550, 500, 500, 500, 
    400, 450, 500, 400, 300 };
  
  /**
   * Shot pictures in sprites[1]: [look][frame] giving {x, y, w, h}. Look 1 is used while
   * playerFlags[3] is 1; collision tests read look 0's size either way.
   */
  public byte[][][] shotFrames = {
    {
    { 0, 0, 3, 7 }, { 3, 0, 3, 7 } }, 
    {
    { 6, 0, 9, 9 }, { 15, 0, 9, 9 } } };
    /**
     * State that updateEnemies switches to once every enemy has landed.
     */
    public static final byte STATE_PLAYING = 8;
    /**
     * Map dimensions that isWalkable and clampToWall test against before reading map.
     */
    public static final byte MAX_ROW_MAP = 13;
    public static final byte MAX_COL_MAP = 16;
    /**
     * Tiles per row in the tileset picture drawn by loadStage and buildBackground.
     */
    public static final byte TILESET_COL = 14;
    public static final byte TILESET_ROW = 14;
    /**
     * Tile edge in pixels; 13 rows of 11 px give the 143 px height of the back buffer.
     */
    public static final byte TILE_SIZE = 11;
    /**
     * Screen y where the stage begins; the HUD band covers the 32 px above it.
     */
    public static final byte STAGE_Y = 32;
    /**
     * Slots of sprites, in the order loadStaticImages fills them.
     */
    public static final byte IMG_SNOWSHAM = 0;
    public static final byte IMG_ITEM = 1;
    public static final byte IMG_PUMPKIN = 2;
    public static final byte IMG_SYSTEM = 3;
    public static final byte IMG_STAGEN = 4;
    public static final byte IMG_POP = 5;
    public static final byte IMG_DYNAMICBG = 6;
    /**
     * Length of sprites: the six loaded files plus the drawn strip in slot 6.
     */
    public static final byte NUMBER_OF_STATIC_IMAGE = 7;
    public static final String IMG_FOLDER = "/img/";
    public static final String IMG_NAME_FORMAT = ".png";
    public static final int BUFFER_WIDTH = 176;
    /**
     * 13 tile rows of 11 px.
     */
    public static final int BUFFER_HEIGHT = 143;
    /**
     * Index of the music flag in options.
     */
    public static final byte USE_MUSIC_FLAG = 1;
    /**
     * Tile value for an empty cell; loadStage also clears the back buffer with it as a colour.
     */
    public static final byte BLANK_COLOR = 0;
    /**
     * Column indexes into an entities row: [0] type, [1] x, [2] y at the bottom edge, [3]
     * direction, [5] state, [6] frame, [7] vertical speed, [8] the counter raised by shot hits.
     */
    public static final byte OWNER = 0;
    public static final byte XPOS = 1;
    public static final byte YPOS = 2;
    public static final byte DIRECTION = 3;
    public static final byte MS = 5;
    public static final byte DIRECTIONMS = 6;
    public static final byte HEIGHT = 7;
    public static final byte TIMEBOX = 8;
    /**
     * Per type, the state an active enemy switches to when it bumps into another active enemy in
     * updateActors.
     */
    public byte[] idleStates = {0, 0, 2, 6, 6, 5, 4, 5, 5, 6, 0, 0, 4, 0, 0};
    /**
     * Column of an actors row that holds its timer.
     */
    public static final byte BONUS_STATE = 5;
	/**
	 * Ticks left before a finished stage moves on (set to 30), and during the ending the y at
	 * which the text block starts.
	 */
	public int				countdown;
    // Entity speeds indexed by entity type
    public int entitySpeed[] = { 450, 1500, 150, 500, 500, 500, 550, 500, 500, 500, 400, 450, 500, 400, 300 };

	/**
	 * Frame counters (0..2) for the three icons drawn by paintScene; only row 0 is used there.
	 */
	public byte[][] animIndex = new byte[2][3];
	/**
	 * Last time paintFinalStage moved effects[0][4]; it steps once per 5000 ms.
	 */
	public long time;
	/**
	 * Frame rectangles of the level 6 or 13 scene read by loadBossData: [phase or figure
	 * state][frame] giving {x, y, w, h} in images[1].
	 */
	public byte[][][]	frames;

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
     * The order matters: sprites must be loaded before anything draws, initFrames fills the
     * frameData slots 0..2 that the title screen already uses, and loadRecords sets options and
     * highScores before any menu shows them.
     */
    GameScreen(MIDlet midlet) {
        this.midlet = midlet;
        sound = new Sound(toneData, 1);
        loadStaticImages();
        initFrames();
        loadRecords("SnowBros");
    }

    /**
     * Loops without end: state -1 moves on to the logo, and state 6 builds the requested stage
     * once; other states only repaint, since paint does the per-frame work.
     */
    public void run() {
        while (true) {
            try {
                // The 50 ms sleep sets the pace of the game, as every game tick happens inside a
                // paint; an interrupt is ignored.
                Thread.sleep(50L);
            } catch(Exception e) {}
            switch (gameState) {
            case -1:
                // Logo timing starts here; paint state 0 moves on after 2000 ms.
                gameState = 0;
                startTime = System.currentTimeMillis();
                loadImages(new String[] {
                    "/logo.png"
                });
                break;

            // Stage load
            case 6:
                // Guarded by loaded so the slow loading runs once while paint keeps showing the
                // intro band.
                if (!loaded) {
                    // Level 18 has no animationData entry, so it builds the background instead of
                    // calling loadStage.
                    if (level == 18) {
                        // Level 18 builds its stage picture with buildBackground, which draws from
                        // images[1], so loadMonsterImages has to come first; loadStaticImages
                        // returns at once when sprites is already set.
                        loadMonsterImages();
                        loadMonsterData();
                        loadStaticImages();
                        buildBackground();
                        initStage();
                    } else {
                        if (level == 6 || level == 13) {
                            // The scene levels 6 and 13 need their frame tables before initStage
                            // and play begin.
                            loadBossData();
                        }
                        // loadStage sets images to null, so it must run before loadMonsterImages
                        // fills them again; initStage comes last because it sizes entities from
                        // the level.
                        loadStage(level);
                        loadMonsterImages();
                        loadMonsterData();
                        loadStaticImages();
                        initStage();
                    }
                    // Lets paint switch to the drawing that shows the finished stage.
                    loaded = true;
                }
                break;
            default:
                break;
            }
            repaint();
        }
    }

// paint draws the title, menu, help,
// options, level intro, gameplay, score table and ending frames by state.

  public void paint(Graphics g)
  {
    int i;
    switch (this.gameState)
    {
    // Logo screen: white background and one piece of fontImages[0] (logo.png); any key skips the
    // 2000 ms wait.
    case 0:
      g.setColor(16777215);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      drawClipped(g, this.fontImages[0], 30, 64, 0, 0, 116, 79, false);
      if (2000L < System.currentTimeMillis() - this.startTime) {
        this.gameState = 1;
        this.startTime = System.currentTimeMillis();
      }
      break;
    // Second splash drawn from four pieces of the same logo picture; after 2000 ms it sets up the
    // title exactly as keyPressed does in state 1.
    case 1:
      g.setColor(16777215);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);

      drawClipped(g, this.fontImages[0], 32, 115, 48, 116, 70, 11, false);
      drawClipped(g, this.fontImages[0], 107, 97, 48, 79, 45, 37, false);
      drawClipped(g, this.fontImages[0], 51, 130, 48, 127, 74, 13, false);

      drawClipped(g, this.fontImages[0], 25, 44, 0, 80, 48, 51, false);
      if (2000L < System.currentTimeMillis() - this.startTime)
      {
        loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
        this.gameState = 2;
        this.playerFlags[0] = 1;
        this.playerFlags[1] = 0;
        this.menuIndex = 0;
        // On the title, entities is borrowed as 30 particles: [0] picks one of two sizes, [1] x
        // and [2] y in whole pixels.
        this.entities = new int[30][12];
        for (i = 0; i < this.entities.length; i++) {
          this.entities[i][1] = Math.abs(this.random.nextInt() % this.screenWidth);
          this.entities[i][2] =Math.abs(this.random.nextInt() % this.screenHeight);
          this.entities[i][0] = Math.abs(this.random.nextInt() % 2);
        }
      }
      break;
    // Title menu: particles drift, the label for menuIndex is centred near the bottom, and two
    // sprites walk left across the screen.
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
        // Each frame x changes by -1, 0 or 1 and y by 0 or 1; a particle that leaves the bottom
        // comes back at the top at a new random x.
        this.entities[i][1] += this.random.nextInt() % 2;
        this.entities[i][2] += Math.abs(this.random.nextInt() % 2);

        if (this.entities[i][2] > this.screenHeight) {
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
      // Label rectangles {x, y, w, h} in fontImages[0] for the six menu entries; the chosen one is
      // centred on (87, 152) by subtracting half its size. Example: a 62x20 label lands at (56,
      // 142).
      int[][] rects ={{54, 0, 62, 20}, {75, 86, 62, 20}, {0, 28, 62, 20}, {74, 67, 62, 20}, {62, 19, 62, 20}, {61, 40, 62, 20}};

      drawClipped(g, this.fontImages[0], 87 - (rects[this.menuIndex][2] >> 
                              1), 152 - (rects[this.menuIndex][3] >> 1), rects[this.menuIndex][0], rects[this.menuIndex][1], rects[this.menuIndex][2], rects[this.menuIndex][3], false);

      // playerFlags[0] is the walker's x and also picks one of 8 animation frames. The second sprite
      // trails to its left.
      drawClipped(g, this.sprites[0], this.playerFlags[0], 97, 
                  this.frameData[0][5][(this.playerFlags[0] % 8)][0], this.frameData[0][5][(this.playerFlags[0] % 8)][1], this.frameData[0][5][(this.playerFlags[0] % 8)][2], this.frameData[0][5][(this.playerFlags[0] % 8)][3], false);

      // The second sprite uses the two frames of frameData[1][0] and sits one walker width to the
      // left, 16 px for the frames used here.
      drawClipped(g, this.sprites[1], this.playerFlags[0] - this.frameData[0][5][(this.playerFlags[0] % 2)][2], 99, this.frameData[1][0][(this.playerFlags[0] % 2)][0], this.frameData[1][0][(this.playerFlags[0] % 2)][1], this.frameData[1][0][(this.playerFlags[0] % 2)][2], this.frameData[1][0][(this.playerFlags[0] % 2)][3], false);
      this.playerFlags[0] -= 1;
      // The walker moves 1 px left a frame and wraps to the right edge.
      if (this.playerFlags[0] < 0) this.playerFlags[0] = this.screenWidth;
      break;




    // Help screen. movePlayer may have just left it and set helpStrings to null, which is why the
    // null check comes before any drawing.
    case 4:
      if(this.keyDown) this.movePlayer();
      if(this.helpStrings==null) return;
      g.setFont( Font.getFont(0, 0, Font.SIZE_SMALL) );
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      g.setColor(16777215);
      // Text gets a 15 px left margin; the translate is undone after the loop so the border is
      // drawn in screen coordinates.
      g.translate(15, 0);
      for (i = 0; i < this.helpStrings.length; i++) {
        if(this.helpStrings[i].equals("line")) g.drawLine(0, this.scrollOffset+(i*14)+7, this.screenWidth, this.scrollOffset+(i*14)+7);
        else if(i>=20 && i<= 23)
        {
        // Rows 20..23 use spriteRects 0..3 as icons, with the text 5 px after the icon's width.
        drawClipped(g, this.sprites[1], 2, this.scrollOffset+(i*14)+2,
                    this.spriteRects[i-20][0], this.spriteRects[i-20][1], this.spriteRects[i-20][2], this.spriteRects[i-20][3],false);
         // drawClipped leaves the clip on the icon, so it is reset before the text is drawn.
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(0, 0, this.screenWidth, this.screenHeight);
         g.drawString(this.helpStrings[i], 2+this.spriteRects[i-20][2] +5 ,this.scrollOffset+(i*14), 0);
        }
         else if(i>=24 && i<= 25)
        {
        // Rows 24 and 25 use spriteRects 9 and 10 in the same way.
        drawClipped(g, this.sprites[1], 2, this.scrollOffset+(i*14)+2,
                    this.spriteRects[i-15][0], this.spriteRects[i-15][1], this.spriteRects[i-15][2], this.spriteRects[i-15][3],false);
         g.setClip(0, 0, this.screenWidth, this.screenHeight);
         g.clipRect(0, 0, this.screenWidth, this.screenHeight);
         g.drawString(this.helpStrings[i], 2+this.spriteRects[i-15][2] +5 ,this.scrollOffset+(i*14), 0);
        }
        else if(i==26)
        {
        // Row 26 uses a 72x12 piece of sprites[3] and starts its text at x 79.
        drawClipped(g, this.sprites[3], 2 ,this.scrollOffset+(i*14)+3, 0, 35, 72, 12 ,false);
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
        g.clipRect(0, 0, this.screenWidth, this.screenHeight);
        g.drawString(this.helpStrings[i],79 ,this.scrollOffset+(i*14), 0);
        
        }
        else
        {
          // Plain rows are drawn only when at least part of them is on screen.
          if (this.scrollOffset +(i*14) > -14  &&  this.scrollOffset + (i*14) < this.screenHeight)
            g.drawString(this.helpStrings[i], 2, this.scrollOffset + (i * 14), 0);
          }
      }
      g.translate(-15, 0);
      // Frame border from fontImages[0], which is rank.png here: 39 px strips along the top,
      // bottom and both sides, then corners and decorations; strips past the edge are clipped
      // away.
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
      drawClipped(g, this.fontImages[0], 0, 20, 37,10, 9, 10, false);

      break;
    // Options screen: three labels 40 px apart, each followed by Y or N for options[i].
    case 5:
    {
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);
      


      g.setFont( Font.getFont(0, 0, Font.SIZE_SMALL) );
      g.setColor(16777215);
      String labels[]={"Audio:","Music:","Auto:"};
      for (i = 0; i < labels.length; i++)
      {
        // The row at index menuIndex is highlighted. options needs one entry for each of the 3
        // labels.
        if(i==this.menuIndex) g.setColor(74, 175, 255);
        else g.setColor(16777215);
         g.drawString(labels[i], 40, 60+(i*40), 0);
         if(this.options[i]) g.drawString("Y", 115,60+(i*40), 0);
         else g.drawString("N", 115,60+(i*40), 0);
      }


      

      // Same border as the help screen.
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


    // Stage intro. The first branch shows the built stage under a band from the top; the second
    // draws a band from the bottom while the stage is still loading.
    case 6:

       if(this.loaded && this.dialogOpen) {
         g.drawImage(this.backBuffer, 0, 32, 0);
         // On level 18 two side pieces of images[1] are drawn over the stage, the right one
         // mirrored.
         if(this.level==18 &&this.loaded)
         {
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
         // Pieces of sprites[4] frame the number: left piece at 77, digits from 92, right piece at
         // 102 for one digit and 112 for two. Example: level 9 shows 10, with digits at 92 and
         // 101, so the right piece moves to 112.
         drawClipped(g, this.sprites[4],77, (this.frame >> 1)-14,0, 0, 14, 14,false);
         drawAlignedNumber(g, 92, (this.frame >> 1)-14, this.level + 1,0);
         if(this.level<9 )
         drawClipped(g, this.sprites[4],102, (this.frame >> 1)-14,14, 0, 14, 14,false);
         else
         drawClipped(g, this.sprites[4],112, (this.frame >> 1)-14,14, 0, 14, 14,false);

      } else {
        g.setColor(0);
        // Band of height frame rising from the bottom, with the figure and the level number
        // centred in it.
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
    // Pause: stage and HUD drawn under the menu picture sprites[5]; menuIndex 0 quits to the
    // title, 1 resumes.
    case 3:
      g.setColor(0);
      g.fillRect(0, 0, this.screenWidth, this.screenHeight);

				g.drawImage(this.backBuffer, 0, 32, 0);
        this.drawHud(g);


g.setClip(0, 0, this.screenWidth, this.screenHeight);
      g.clipRect(0, 0, this.screenWidth, this.screenHeight);
      // The box under index menuIndex is filled white and the other black. sprites[5] is drawn
      // over both afterwards.
      if (this.menuIndex == 0) {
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
    // Enemies dropping in: updateGame keeps the player's physics going and updateEnemies lands the
    // enemies, switching to state 8 when all are down; enemy frames do not advance in this state.
    case 7:
				g.setColor(0);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
        
        //apply the background.
				g.drawImage(this.backBuffer, 0, 32, 0);
        
        this.updateGame();


        this.updateEnemies();

        this.paintActors(g);
        this.drawHud(g);

        break;

        // Normal play, one tick: held keys, shots and enemy projectiles, drawing, items, the
        // stage-end check, player physics, enemy logic, HUD and finally the pumpkin.
        case 8:
                  if(this.keyDown) this.movePlayer();
        g.setColor(0);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);

				g.drawImage(this.backBuffer, 0, 32, 0);
     
      // updateShots also fires, so a new shot exists before shots move and are tested against
      // enemies.
      this.updateShots(g);
        this.paintProjectiles(g);
        this.paintActors(g);

        this.updateItems(g);
 this.updateStageTransition();
        this.updateGame();


         this.updateActors();
        this.drawHud(g);
          // counters[6] counts down once a second, and the pumpkin is not updated while it is above
          // 0.
          if( 1000L < (System.currentTimeMillis() - this.startTime) ) 
        {
          // Resetting startTime on each step lets the countdown fall by at most one per second.
          this.startTime = System.currentTimeMillis();
          if(this.counters[6] >0) this.counters[6]--;
        }

        if(this.counters[6] <=0)
        this.updatePumpkin(g);

        break;
    // State 9, started by item 10: after 10 s every temporary entity of a type above 1 gets [8]
    // cleared and state 4, and the saved rows come back once all temporary ones are gone.
    case 9:
      if(10000L < (System.currentTimeMillis() - this.frameTime) ) 
      {
        for (i=1;i<this.entities.length;i++)
        {
          if(this.entities[i][0]>0 && this.entities[i][0] !=1)
          {
            // For type 2, state 4 rises and then sets its type to -1, which frees the slot.
            this.entities[i][8]=0;
            this.entities[i][5]=4;
          }
        }

       //wait until every slot after the first has a negative type
        for (i=1;i<this.entities.length;i++)
        {
          if(this.entities[i][0]>=0 ) break;
        }
        
        // Reached only when no row after the player holds a type of 0 or more.
        if(i==this.entities.length) {
          this.gameState=8;
          this.enemyPositions[0]=this.entities[0]; //keep the first entity's data.
          //now we switch array instances.
          this.entities=this.enemyPositions;
        }
      }
      
      if(this.keyDown) this.movePlayer();
        g.setColor(0);
				g.fillRect(0, 0, this.screenWidth, this.screenHeight);
				g.drawImage(this.backBuffer, 0, 32, 0);
       this.updateShots(g);
      

       this.updateGame();
			 this.updateActors();
			 this.paintActors(g);
       this.drawHud(g);
   
      break;
    // Level 6 play: the state 8 tick without the pumpkin, plus paintScene for the scene's figure.
    case 10:
      if(this.keyDown) this.movePlayer();
      g.setColor(0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);
          g.drawImage(this.backBuffer, 0, 32, 0);

                 this.updateShots(g);
       this.updateActors();
       this.paintScene(g);
       this.paintActors(g);
      this.drawHud(g);
     this.updateGame();
    this.updateStageTransition();
      this.updateItems(g);
      break;

    // Level 13 play: updateActors(g) moves and draws the two figures before updateActors() runs
    // the enemies.
    case 11:
      if(this.keyDown) this.movePlayer();
      g.setColor(0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);

          g.drawImage(this.backBuffer, 0, 32, 0);


         this.updateShots(g);
  this.paintActors(g);
       this.updateActors(g);
     this.updateActors();
    //now, the hud.
      this.drawHud(g);

     this.updateGame();
    this.updateStageTransition();
    this.updateItems(g);
      break;
    case 12:
      if(this.keyDown) this.movePlayer();
                g.setColor(0);
          g.fillRect(0, 0, this.screenWidth, this.screenHeight);

          //apply the background.
          this.paintFinalStage(g);

       this.updateShots(g);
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
      // menuIndex cycles 0..9. The entry at newScoreRank is hidden on counts 0-4 and shown on
      // 5-9, a 10-frame blink.
      menuIndex++;
      if (this.menuIndex >= 10) this.menuIndex=0;
        for (i = 0; i < 5; i++)
        {
          // The five rows are 30 px apart starting at y=54. highScores supplies the value in the
          // right column.
          drawNumber(g, 26,  54 + i * 30,  i+1);

          // the entry at newScoreRank blinks
          if(i != this.newScoreRank  || this.menuIndex >= 5)
            drawNumber(g, 105,  54 + i * 30,  this.highScores[i]);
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
          g.drawString(this.endingMessages[i], 0, this.countdown + (i * 14), 0);

        if (this.countdown >  (this.screenHeight-
                               (this.endingMessages.length*14))/2 )  this.countdown--;
        
        g.translate(-15,0);
        // fireworks: positions and speeds are 24.8 fixed point
        for (i = 0; i < this.entities.length; i++) {
          int col = this.entities[i][4];
          g.setColor(col);
          g.drawLine(this.entities[i][0] >> 8, this.entities[i][1] >> 8,
                     this.entities[i][0] >> 8, this.entities[i][1] >> 8);

          this.entities[i][0] += this.entities[i][2];
          this.entities[i][1] += this.entities[i][3];
          g.drawLine(this.entities[i][0] >> 8, this.entities[i][1] >> 8,
                     this.entities[i][0] >> 8, this.entities[i][1] >> 8);

          this.entities[i][3] += 80;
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
          if ((this.entities[i][4] == 0) ||
              (this.entities[i][1] >> 8 > this.screenHeight)) {
            j++;
          }

        }
        
        if (j == this.entities.length) {
          int midX = Math.abs(this.random.nextInt() % 90) + 20;
          int midY = Math.abs(this.random.nextInt() % 90) + 20;

          for (i = 0; i < this.entities.length; i++) {
            this.entities[i][0] = (midX << 8);
            this.entities[i][1] = (midY << 8);
            this.entities[i][2] = this.random.nextInt() % 400;
            this.entities[i][3] = -500 - Math.abs(this.random.nextInt() % 500);
            this.entities[i][4] = Math.abs(this.random.nextInt() % 16711680);
          }


        }

      }
      break;
    }
  }

/**
 * The keys run the menus, options, ranking and play modes, chosen by gameState. entities
 * rows use [1] and [2] as 8.8 fixed-point x and y (y at the sprite bottom), [0] as type, [5] as
 * state, [6] as frame, [7] as fall speed, [8] as a counter and [9] as death repeats.
 */

	public void keyPressed(int keyCode) {
		this.lastKey = keyCode;
		this.keyDown = true;
		switch (this.gameState) {
		case 0:
			this.gameState = 1;
			this.startTime = System.currentTimeMillis();
			break;
		case 1:
			this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
			this.gameState = 2;
			this.playerFlags[0] = 1;
			this.playerFlags[1] = 0;
			this.menuIndex = 0;
			this.entities = new int[30][12];
			for (int i = 0; i < this.entities.length; i++) {
				this.entities[i][1] = Math.abs(this.random.nextInt()
						% this.canvasWidth);
				this.entities[i][2] = Math.abs(this.random.nextInt()
						% this.canvasHeight);
				this.entities[i][0] = Math.abs(this.random.nextInt() % 2);
			}
			break;
		case 2:
			switch (this.lastKey) {
			case -6:
			case -5:
			case 53:
				switch (this.menuIndex) {
				case 0:
					// начать игру
					this.fontImages = null;
					System.gc();
					this.loaded = false;
					new Thread(new StageRunner(this)).start();
					this.backBuffer = Image.createImage(176, 143);
					this.gameState = 6;
					this.score = 0;
					this.level = 0;
					this.lives = 3;
					this.newScoreRank = -1;
					this.continueLevel = 0;
					this.powerGauge = 0;
					this.resetRound();
					break;
				case 1:
					// продолжить с сохранённого уровня
					this.level = this.continueLevel;
					this.backBuffer = Image.createImage(176, 143);
					this.loaded = false;
					new Thread(new StageRunner(this)).start();
					this.gameState = 6;
					this.score = 0;
					this.lives = 3;
					this.fontImages = null;
					this.newScoreRank = -1;
					this.powerGauge = 0;
					this.resetRound();
					break;
				case 2:
					this.loadHelp();
					this.gameState = 4;
					this.loadImages(new String[] { "/ui/rank.png" });
					this.scrollOffset = 15;
					break;
				case 3:
					this.gameState = 13;
					this.loadImages(new String[] { "/ui/title.png", "/ui/rank.png" });
					break;
				case 4:
					this.gameState = 5;
					this.loadImages(new String[] { "/ui/rank.png" });
					this.menuIndex = 0;
					break;
				case 5:
					this.midlet.notifyDestroyed();
					break;
				default:
					break;
				}
				break;
			case -4:
			case -2:
				this.menuIndex = (this.menuIndex + 1) % 6;
				break;
			case -3:
			case -1:
				this.menuIndex = (this.menuIndex + 5) % 6;
				break;
			default:
				break;
			}
			break;
		case 3:
			switch (this.lastKey) {
			case -6:
			case -5:
			case 53:
				switch (this.menuIndex) {
				case 0:
					this.images = null;
					this.backBuffer = null;
					this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
					this.gameState = 2;
					this.playerFlags[0] = 1;
					this.playerFlags[1] = 0;
					this.menuIndex = 0;
					this.entities = new int[30][12];
					for (int i = 0; i < this.entities.length; i++) {
						this.entities[i][1] = Math
								.abs(this.random.nextInt() % this.canvasWidth);
						this.entities[i][2] = Math
								.abs(this.random.nextInt() % this.canvasHeight);
						this.entities[i][0] = Math.abs(this.random
								.nextInt() % 2);
					}
					break;
				case 1:
					this.gameState = this.nextState;
					if (this.options[USE_MUSIC_FLAG]) {
						this.startMusic(this.music);
					}
					break;
				default:
					break;
				}
				break;
			case -4:
			case -3:
				this.menuIndex = (this.menuIndex + 1) % 2;
				break;
			default:
				break;
			}
			break;
		case 5:
			switch (this.lastKey) {
			case -7:
				this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
				this.gameState = 2;
				this.playerFlags[0] = 1;
				this.playerFlags[1] = 0;
				this.menuIndex = 0;
				this.saveRecords("SnowBros");
				break;
			case -4:
			case -3:
				this.options[this.menuIndex] = !this.options[this.menuIndex];
				if (this.menuIndex == 0 && this.options[0] && this.options[1]) {
					this.options[1] = false;
				}
				if (this.menuIndex == 1 && this.options[0] && this.options[1]) {
					this.options[0] = false;
				}
				break;
			case -2:
				this.menuIndex = (this.menuIndex + 1) % 3;
				break;
			case -1:
				this.menuIndex = (this.menuIndex + 2) % 3;
				break;
			default:
				break;
			}
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			switch (this.lastKey) {
			case -6:
				this.nextState = this.gameState;
				this.gameState = 3;
				this.menuIndex = 0;
				if (this.options[USE_MUSIC_FLAG]) {
					this.stopMusic(this.music);
				}
				break;
			case -5:
			case 53: {
				if (this.entities[0][5] >= 10) {
					break;
				}
				int index = 1;
				while (index < this.entities.length) {
					if (this.entities[index][0] < 0
							|| this.entities[index][8] <= 120
							|| !this.collides(this.entities[index][1] >> 8,
									(this.entities[index][2] >> 8) - 19, 19, 19,
									this.entities[0][1] >> 8,
									(this.entities[0][2] >> 8) - 15, 15, 15)) {
						index++;
						continue;
					}
					if (!this.frozen) {
						this.frozen = true;
						this.bonusValue = 1;
						this.score += 100;
						// дополнительная жизнь каждые 30000 очков
						if ((this.score - this.lastBonusScore) / 30000 > 0) {
							this.lastBonusScore = this.score - this.score % 30000;
							this.lives++;
						}
					} else {
						this.bonusValue = 1;
						this.score += 100;
						if ((this.score - this.lastBonusScore) / 30000 > 0) {
							this.lastBonusScore = this.score - this.score % 30000;
							this.lives++;
						}
					}
					if (this.entities[0][1] > this.entities[index][1]) {
						this.setRunState(index, 0);
					} else {
						this.setRunState(index, 1);
					}
					break;
				}
				if (index == this.entities.length && this.options[2]) {
					if (this.playerFlags[0] != 1) {
						this.playerFlags[0] = 1;
					} else {
						this.playerFlags[0] = 0;
					}
					this.flipSpriteStates();
				}
				break;
			}
			case -1:
			case 50:
				switch (this.entities[0][5]) {
				case 0:
				case 1:
				case 2:
				case 5:
				case 6:
				case 7:
				case 8:
					this.entities[0][5] = 3;
					this.entities[0][6] = 0;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			break;
		case 13:
			if (this.lastKey == -7) {
				this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
				this.gameState = 2;
				this.playerFlags[0] = 1;
				this.playerFlags[1] = 0;
				this.menuIndex = 0;
				this.entities = new int[30][12];
				for (int i = 0; i < this.entities.length; i++) {
					this.entities[i][1] = Math.abs(this.random.nextInt()
							% this.canvasWidth);
					this.entities[i][2] = Math
							.abs(this.random.nextInt() % this.canvasHeight);
					this.entities[i][0] = Math
							.abs(this.random.nextInt() % 2);
				}
			}
			break;
		case 14:
			if (this.lastKey != -7 && this.lastKey != -6 && this.lastKey != -5) {
				break;
			}
			this.images = null;
			this.backBuffer = null;
			System.gc();
			this.gameState = 13;
			this.loadImages(new String[] { "/ui/title.png", "/ui/rank.png" });
			break;
		default:
			break;
		}
	}

	public void keyReleased(int keyCode) {
		this.keyDown = false;
		switch (this.gameState) {
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			switch (this.entities[0][5]) {
			case 1:
				this.entities[0][5] = 0;
				this.entities[0][6] = 0;
				break;
			case 5:
				if (this.playerFlags[0] == 1) {
					if (this.playerFlags[1] == 1)
						this.entities[0][5] = 8;
					else
						this.entities[0][5] = 6;
				} else if (this.playerFlags[1] == 1)
					this.entities[0][5] = 2;
				else
					this.entities[0][5] = 0;
				this.playerFlags[4] = -1;
				this.entities[0][6] = 0;
				break;
			case 7:
				this.entities[0][5] = 6;
				this.entities[0][6] = 0;
				break;
			case 11:
				this.entities[0][5] = 12;
				this.entities[0][6] = 0;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	public void movePlayer() {
		done: switch (this.gameState) {
		case 4:
			switch (this.lastKey) {
			case -7:
				this.gameState = 2;
				this.loadImages(new String[] { "/ui/title.png", "/ui/titleback.png" });
				this.playerFlags[0] = 1;
				this.playerFlags[1] = 0;
				this.menuIndex = 0;
				this.helpStrings = null;
				break;
			case -2:
			case 56:
				this.scrollOffset -= 5;
				if (this.scrollOffset < this.canvasHeight - this.helpStrings.length * 14 - 14) {
					this.scrollOffset = this.canvasHeight - this.helpStrings.length * 14 - 14;
				}
				break;
			case -1:
			case 50:
				this.scrollOffset += 5;
				if (this.scrollOffset > 15) {
					this.scrollOffset = 15;
				}
				break;
			default:
				break;
			}
			break;
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			if (this.entities[0][5] != 10 && this.entities[0][5] != 13) {
				switch (this.lastKey) {
				case -5:
				case 53:
					if (!this.options[2]) {
						this.lastFireTime = System.currentTimeMillis();
						if (this.playerFlags[0] != 1) {
							this.playerFlags[0] = 1;
							this.flipSpriteStates();
						}
					}
					break;
				case -4:
				case 54: {
					this.entities[0][3] = 1;
					switch (this.entities[0][5]) {
					case 0:
						this.entities[0][6] = 0;
						break;
					case 1:
						break;
					case 2: {
						if (this.burstEnemyFound()) {
							this.entities[0][5] = 5;
							this.entities[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.moveRight(0, 800);
						break done;
					}
					case 3: {
						this.moveRight(0, 600);
						break done;
					}
					case 4: {
						this.moveRight(0, 250);
						break done;
					}
					case 5:
						if (this.moveRight(this.playerFlags[4], 350)) {
							this.moveRight(0, 350);
						}
						this.entities[this.playerFlags[4]][8]++;
						break done;
					case 6:
						this.entities[0][6] = 0;
					case 7: {
						if (this.burstEnemyFound()) {
							this.entities[0][5] = 5;
							this.entities[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.entities[0][5] = 7;
						this.moveRight(0, this.moveSpeeds[this.entities[0][0]]);
						break done;
					}
					case 8: {
						if (this.burstEnemyFound()) {
							this.entities[0][5] = 5;
							this.entities[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.moveRight(0, 800);
						break done;
					}
					case 11:
						this.entities[0][1] += 512;
						if ((this.entities[0][1] >> 8)
								+ this.frameData[this.entities[0][0]][this.entities[0][5]][this.entities[0][6]][2] > this.canvasWidth) {
							this.entities[0][1] = this.canvasWidth
									- this.frameData[this.entities[0][0]][this.entities[0][5]][this.entities[0][6]][2] << 8;
						}
						break done;
					case 12:
						this.entities[0][5] = 11;
						this.entities[0][6] = 0;
						break done;
					default:
						break done;
					}
					if (this.burstEnemyFound()) {
						this.entities[0][5] = 5;
						this.entities[0][6] = 0;
						break;
					}
					this.playerFlags[4] = -1;
					this.entities[0][5] = 1;
					this.moveRight(0, this.moveSpeeds[this.entities[0][0]]);
					break;
				}
				case -3:
				case 52: {
					this.entities[0][3] = 0;
					switch (this.entities[0][5]) {
					case 0:
						this.entities[0][6] = 0;
						break;
					case 1:
						break;
					case 2: {
						if (this.burstEnemyFound()) {
							this.entities[0][5] = 5;
							this.entities[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.moveLeft(0, 800);
						break done;
					}
					case 3: {
						this.moveLeft(0, 600);
						break done;
					}
					case 4: {
						this.moveLeft(0, 250);
						break done;
					}
					case 5:
						if (this.moveLeft(this.playerFlags[4], 350)) {
							this.moveLeft(0, 350);
						}
						this.entities[this.playerFlags[4]][8]++;
						break done;
					case 6:
						this.entities[0][6] = 0;
					case 7: {
						if (this.burstEnemyFound()) {
							this.entities[0][5] = 5;
							this.entities[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.entities[0][5] = 7;
						this.moveLeft(0, this.moveSpeeds[this.entities[0][0]]);
						break done;
					}
					case 8: {
						if (this.burstEnemyFound()) {
							this.entities[0][5] = 5;
							this.entities[0][6] = 0;
							break done;
						}
						this.playerFlags[4] = -1;
						this.moveLeft(0, 800);
						break done;
					}
					case 11:
						this.entities[0][1] -= 512;
						if (this.entities[0][1] < 0) {
							this.entities[0][1] = 0;
						}
						break done;
					case 12:
						this.entities[0][5] = 11;
						this.entities[0][6] = 0;
						break done;
					default:
						break done;
					}
					if (this.burstEnemyFound()) {
						this.entities[0][5] = 5;
						this.entities[0][6] = 0;
						break;
					}
					this.playerFlags[4] = -1;
					this.entities[0][5] = 1;
					this.moveLeft(0, this.moveSpeeds[this.entities[0][0]]);
					break;
				}
				case -2:
				case 56:
					if (this.entities[0][5] == 12) {
						this.entities[0][2] += 512;
						if (this.entities[0][2] >> 8 > 164) {
							this.entities[0][2] = 41984;
						}
					}
					break;
				case -1:
				case 50:
					if (this.entities[0][5] == 12) {
						this.entities[0][2] -= 512;
						if ((this.entities[0][2] >> 8)
								- this.frameData[this.entities[0][0]][this.entities[0][5]][this.entities[0][6]][3] - 32 < 0) {
							this.entities[0][2] = this.frameData[this.entities[0][0]][this.entities[0][5]][this.entities[0][6]][3] + 32 << 8;
						}
					}
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	public void drawHud(Graphics graphics) {
		graphics.setColor(0);
		graphics.setClip(0, 0, this.canvasWidth, 32);
		graphics.clipRect(0, 0, this.canvasWidth, this.canvasHeight);
		graphics.fillRect(0, 0, this.canvasWidth, 32);
		graphics.drawImage(this.sprites[6], 0, 0, 0);
		graphics.setClip(0, 175, this.canvasWidth, 32);
		graphics.clipRect(0, 175, this.canvasWidth, this.canvasHeight);
		graphics.drawImage(this.sprites[6], 0, 175, 0);
		drawClipped(graphics, this.sprites[3], 7, 4, 82, 0, 15, 18, false);
		for (int i = 0; i < this.lives; i++) {
			drawClipped(graphics, this.sprites[3], 25 + 6 * i, 7, 72, 34, 11,
					13, false);
		}
		drawAlignedNumber(graphics, this.canvasWidth >> 1, 7, this.score, 1);
		if (this.level != 6 && this.level != 13 && this.level != 18) {
			drawClipped(graphics, this.sprites[3], 128, 8, 40, 9, 42, 10,
					false);
			if (this.counters[6] > 0) {
				drawClipped(graphics, this.sprites[3], 154 - 27
						* this.counters[6] / 60, 6, 72, 19, 15, 15, false);
			}
		}
		drawClipped(graphics, this.sprites[3], 0, 185, 0, 2, 40, 17, false);
		drawClipped(graphics, this.sprites[3], 40, 185, 0, 2, 40, 17, false);
		drawClipped(graphics, this.sprites[3], 92, 185, 0, 2, 40, 17, true);
		drawClipped(graphics, this.sprites[3], 132, 185, 0, 2, 40, 17, true);
		drawClipped(graphics, this.sprites[3], 52, 180, 0, 19, 72, 16, false);
		drawClipped(graphics, this.sprites[3], 52, 184, 0, 35,
				this.powerGauge * 18, 12, false);
	}

	public void drawNumber(Graphics graphics, int x, int y, int value) {
		String text = Integer.toString(value);
		for (int index = 0; index < text.length(); index++) {
			String digit = text.substring(index, index + 1);
			drawClipped(graphics, this.fontImages[1], x - (text.length() - index) * 9, y,
					Integer.parseInt(digit) * 9, 50, 9, 13, false);
		}
	}

	public void drawDigit(Graphics graphics, int x, int y, int digit) {
		drawClipped(graphics, this.sprites[3], x, y, digit * 9, 47, 9, 12, false);
	}

	public void drawAlignedNumber(Graphics graphics, int x, int y, int value,
			int align) {
		String text = Integer.toString(value);
		if (align == 0) {
			for (int index = 0; index < text.length(); index++) {
				drawDigit(graphics, x + index * 9, y,
						Integer.parseInt(text.substring(index, index + 1)));
			}
			return;
		}
		// выравнивание по центру
		for (int index = 0; index < text.length(); index++) {
			String digit = text.substring(index, index + 1);
			drawDigit(graphics, x - ((text.length() >> 1) - index) * 9, y,
					Integer.parseInt(digit));
		}
	}

	public void updateGame() {
		// сброс стрельбы через 500 мс после нажатия
		if (!this.options[2] && System.currentTimeMillis() - this.lastFireTime > 500L
				&& this.playerFlags[0] != 0) {
			this.playerFlags[0] = 0;
			this.flipSpriteStates();
		}
		if (this.playerFlags[6] > 0) {
			this.playerFlags[6]--;
		}
		switch (this.entities[0][5]) {
		case 3:
			// движение наверх после прыжка
			this.entities[0][2] -= 765;
			if (this.entities[0][6] >= this.frameData[0][3].length - 1) {
				if (this.playerFlags[0] == 1) {
					this.entities[0][5] = 9;
					this.entities[0][7] = 500;
				} else {
					this.entities[0][5] = 4;
					this.entities[0][7] = 500;
				}
				this.entities[0][6] = 0;
			}
			break;
		case 4:
		case 9:
			// движение вниз если нет препятствий
			if (this.isPathClear(0)) {
				this.entities[0][2] = this.computeWallLimit(
						this.entities[0][1], this.entities[0][2], 15,
						this.entities[0][7]);
				this.entities[0][7] += 20;
				if ((this.entities[0][2] >> 8)
						- this.frameData[0][this.entities[0][5]][this.entities[0][6]][3] > this.canvasHeight) {
					this.entities[0][2] = 8192;
				}
				break;
			}
			if (this.playerFlags[0] == 1) {
				if (this.playerFlags[1] == 1)
					this.entities[0][5] = 8;
				else
					this.entities[0][5] = 6;
			} else if (this.playerFlags[1] == 1)
				this.entities[0][5] = 2;
			else
				this.entities[0][5] = 0;
			this.entities[0][6] = 0;
			break;
		case 11:
		case 12:
			this.playerFlags[7]--;
			if (this.playerFlags[7] <= 0) {
				this.entities[0][5] = 4;
				this.entities[0][7] = 500;
				this.entities[0][6] = 0;
			}
			break;
		case 13:
			if (this.entities[0][6] >= this.frameData[0][13].length - 1) {
				if (this.entities[0][9] >= 0) {
					this.entities[0][9]--;
					this.entities[0][6] = 0;
					break;
				}
				if (this.lives > 0) {
					this.resetRound();
				} else {
					this.stopMusic(this.music);
					this.gameState = 13;
					this.images = null;
					this.backBuffer = null;
					System.gc();
					this.loadImages(new String[] { "/ui/title.png", "/ui/rank.png" });
					this.insertScore();
					this.saveRecords("SnowBros");
				}
				return;
			}
			break;
		default:
			break;
		}
		if (this.gameState != 7 && this.isPathClear(0)
				&& this.entities[0][5] != 3 && this.entities[0][5] != 4
				&& this.entities[0][5] != 11
				&& this.entities[0][5] != 12 && this.entities[0][5] != 4
				&& this.entities[0][5] != 9 && this.entities[0][5] != 10
				&& this.entities[0][5] != 13) {
			if (this.playerFlags[0] == 1) {
				this.entities[0][5] = 9;
			} else {
				this.entities[0][5] = 4;
			}
			this.entities[0][6] = 0;
			this.entities[0][7] = 500;
		}
		// столкновения игрока с врагами
		for (int enemyIndex = 1; enemyIndex < this.entities.length
				&& (this.entities[0][5] <= 9 && this.playerFlags[6] <= 0); enemyIndex++) {
			if (this.entities[enemyIndex][0] >= 0
					&& this.entities[enemyIndex][0] != 14
					&& (this.entities[enemyIndex][0] == -1 || this.entities[enemyIndex][5] < this.enemyStateLimits[this.entities[enemyIndex][0]])
					&& this.entities[enemyIndex][8] <= 0) {
				int enemyOffsetX = this.frameData[this.entities[enemyIndex][0]][this.entities[enemyIndex][5]][this.entities[enemyIndex][6]][2] - 6 >> 1;
				int enemyOffsetY = this.frameData[this.entities[enemyIndex][0]][this.entities[enemyIndex][5]][this.entities[enemyIndex][6]][3] - 6 >> 1;
				int playerOffsetX = this.frameData[this.entities[0][0]][this.entities[0][5]][this.entities[0][6]][2] - 6 >> 1;
				int playerOffsetY = this.frameData[this.entities[0][0]][this.entities[0][5]][this.entities[0][6]][3] - 6 >> 1;
				if (this.collides((this.entities[enemyIndex][1] >> 8) + enemyOffsetX,
						(this.entities[enemyIndex][2] >> 8) + enemyOffsetY, 6, 15,
						(this.entities[0][1] >> 8) + playerOffsetX,
						(this.entities[0][2] >> 8) + playerOffsetY, 6, 15)) {
					if (this.entities[enemyIndex][0] != 1) {
						this.lives--;
						this.entities[0][5] = 13;
						this.entities[0][6] = 0;
						if (this.lives > 0) {
							this.entities[0][9] = 8;
						} else {
							this.entities[0][9] = 16;
						}
						this.resetSlots();
						break;
					}
					if (this.level != 6 && this.level != 13
							&& this.level != 18) {
						this.entities[0][5] = 10;
						this.entities[0][6] = 0;
						this.playerFlags[5] = enemyIndex;
					} else {
						this.entities[0][5] = 3;
						this.entities[0][6] = 0;
						this.playerFlags[6] = 40;
					}
				}
			}
		}
		// столкновения игрока со снарядами
		for (int bulletIndex = 0; bulletIndex < this.bullets.length
				&& (this.entities[0][5] <= 9 && this.playerFlags[6] <= 0); bulletIndex++) {
			if (this.bullets[bulletIndex][0] >= 0) {
				int playerOffsetX = this.frameData[this.entities[0][0]][this.entities[0][5]][this.entities[0][6]][2] - 6 >> 1;
				int playerOffsetY = this.frameData[this.entities[0][0]][this.entities[0][5]][this.entities[0][6]][3] - 6 >> 1;
				if (this.collides(
						this.bullets[bulletIndex][1] >> 8,
						(this.bullets[bulletIndex][2] >> 8)
								- this.projectileFrames[this.bullets[bulletIndex][0]][this.bullets[bulletIndex][3]][3],
						this.projectileFrames[this.bullets[bulletIndex][0]][this.bullets[bulletIndex][3]][2],
						this.projectileFrames[this.bullets[bulletIndex][0]][this.bullets[bulletIndex][3]][3],
						(this.entities[0][1] >> 8) + playerOffsetX,
						(this.entities[0][2] >> 8) + playerOffsetY - 15, 6,
						15 - (playerOffsetY << 1))) {
					this.lives--;
					this.entities[0][5] = 13;
					this.entities[0][6] = 0;
					if (this.lives > 0) {
						this.entities[0][9] = 8;
					} else {
						this.entities[0][9] = 16;
					}
					this.resetSlots();
					return;
				}
			}
		}
	}

  
  public void resetRound()
  {
    this.playerFlags[0] = 0;
    this.playerFlags[1] = 0;
    this.playerFlags[2] = 0;
    this.playerFlags[3] = 0;
    this.playerFlags[4] = -1;
    this.playerFlags[5] = -1;
    this.playerFlags[6] = 40;
    this.playerFlags[7] = 0;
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
          if ((this.bullets[i][2] >> 8 < 154) && (this.bullets[i][3] > 9)) {
            this.bullets[i][3] = 9;
          }
          if (this.bullets[i][3] >= this.projectileFrames[this.bullets[i][0]].length) {
            this.bullets[i][3] = (this.projectileFrames[this.bullets[i][0]].length - 1);
          }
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
          this.bullets[i][5] += 20;
          if (this.bullets[i][2] >> 8 >= 175) {
            this.bullets[i][0] = -1;
          }
          break;
        case 5: 
        {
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
            this.bullets[i][1] -= 2048;
            this.bullets[i][3] = 0;
            this.bullets[i][4] = 20;
          }
          else
          {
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
   * Fires only when playerFlags[0] is 1, the player's [5] is not 10..13, and [6] is 0 or 3. The sound
   * plays before a slot is found, so it still plays when all shot slots are full.
   */
  public void fireShot()
  {
    if ((this.entities[0][5] == 10) || (this.entities[0][5] == 11) || (this.entities[0][5] == 12) || (this.entities[0][5] == 13)) {
      return;
    }
    if (this.playerFlags[0] != 1) {
      return;
    }
    if ((this.entities[0][6] != 3) && (this.entities[0][6] != 0)) {
      return;
    }
    if (this.options[0]) {
      this.sound.play(1);
    }
    if (this.entities[0][3] == 0)
    {
      for (int i = 0; i < this.shots.length; i++) {
        if (this.shots[i][0] < 0)
        {
          this.shots[i][0] = (this.entities[0][1] + (this.frameData[0][this.entities[0][5]][this.entities[0][6]][2] << 7));
          this.shots[i][1] = (this.entities[0][2] - (this.frameData[0][this.entities[0][5]][this.entities[0][6]][3] - 8 << 8));
          this.shots[i][2] = 0;
          this.shots[i][3] = -200;
          this.shots[i][4] = 0;
          return;
        }
      }
      return;
    }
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
    // When playerFlags[2] is 1, shots move twice as fast horizontally (1960 instead of 980 per tick).
    if (this.playerFlags[2] == 1)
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
    int row = ((this.shots[index][1] >> 8) + 5 - 32) / 11;
    if (row >= 13) {
      row = 12;
    }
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
        if (this.playerFlags[3] == 1)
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
  
  public void updateShots(Graphics graphics)
  {
    fireShot();
    for (int i = 0; i < this.shots.length; i++) {
      if (this.shots[i][0] >= 0)
      {
        moveShot(i);
        for (int j = 1; j < this.entities.length; j++) {
          if ((this.entities[j][0] >= 0) && 
            (collides(this.entities[j][1] >> 8, (this.entities[j][2] >> 8) - this.frameData[this.entities[j][0]][this.entities[j][5]][this.entities[j][6]][3], this.frameData[this.entities[j][0]][this.entities[j][5]][this.entities[j][6]][2], this.frameData[this.entities[j][0]][this.entities[j][5]][this.entities[j][6]][3], this.shots[i][0] >> 8, this.shots[i][1] >> 8, this.shotFrames[0][(this.shots[i][2] % 2)][2], this.shotFrames[0][(this.shots[i][2] % 2)][3])))
          {
            switch (this.entities[j][0])
            {
            case 1: 
              continue;
            case 2: 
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
            // Every hit raises [8] by 50 when playerFlags[3] is 1, or by 20 otherwise, capped at 250.
            // Kind 14 is never raised but is still capped.
            if (this.playerFlags[3] == 1)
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
  
  public boolean isOpenAbove(int index)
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
    int offsetX = (this.frameData[this.entities[index][0]][this.entities[index][5]][this.entities[index][6]][2] - 6 >> 1);
    int offsetY = (this.frameData[this.entities[index][0]][this.entities[index][5]][this.entities[index][6]][3] - 6 >> 1);
    for (int m = 1; m < this.entities.length; m++) {
      if ((m != index) && (this.entities[m][0] >= 0))
      {
        int otherOffsetX = (this.frameData[this.entities[m][0]][this.entities[m][5]][this.entities[m][6]][2] - 6 >> 1);
        int otherOffsetY = (this.frameData[this.entities[m][0]][this.entities[m][5]][this.entities[m][6]][3] - 6 >> 1);
        if (collides((this.entities[m][1] >> 8) + otherOffsetX, (this.entities[m][2] >> 8) + otherOffsetY, 6, 15, (this.entities[index][1] >> 8) + offsetX, (this.entities[index][2] >> 8) + offsetY - 22, 6, 15)) {
          return false;
        }
      }
    }
    int centerOffset = (this.frameData[this.entities[index][0]][this.entities[index][5]][this.entities[index][6]][2] - 15 >> 1);
    int row = ((this.entities[index][2] >> 8) - 32 - 22) / 11;
    int left = ((this.entities[index][1] >> 8) + centerOffset) / 11;
    int right = ((this.entities[index][1] >> 8) + centerOffset + 15) / 11;
    if (left == right) {
      return (this.map[row][left] == 0) && (this.map[(row + 1)][left] != 0);
    }
    return (this.map[row][left] == 0) && (this.map[(row + 1)][left] != 0) && (this.map[row][right] == 0) && (this.map[(row + 1)][right] != 0);
  }

    public boolean isWalkable(int x, int y, int height)
    {
        if (height > 2560)
        {
            height = 2560;
        }
        int top = (((y) >> 8) - STAGE_Y) / TILE_SIZE;
        int left = ((x) >> 8) / TILE_SIZE;
        int bottom = (((y) + height >> 8) - STAGE_Y) / TILE_SIZE;

        if (top < MAX_ROW_MAP && top > 0 && bottom < MAX_ROW_MAP && bottom > 0 && left >= 0 && left < MAX_COL_MAP)
        {
            if (map[top][left] == 0 && map[bottom][left] != 0)
            {
                // standing on the last pixel row above a solid tile
                if (((y >> 8) - STAGE_Y) % TILE_SIZE == (TILE_SIZE - 1))
                {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean hasGroundAhead(int i)
    {
        if (entities[i][DIRECTION] == 1)
        {
            if (isWalkable(entities[i][XPOS] + speeds[entities[i][OWNER]], entities[i][YPOS], entities[i][HEIGHT]) && isWalkable(entities[i][XPOS] + 15 * 256 + speeds[entities[i][OWNER]], entities[i][YPOS], entities[i][HEIGHT]))
            {
                return true;
            }
        }
        else
        {
            if (isWalkable(entities[i][XPOS] - speeds[entities[i][OWNER]], entities[i][YPOS], entities[i][HEIGHT]) && isWalkable(entities[i][XPOS] + 15 * 256 - speeds[entities[i][OWNER]], entities[i][YPOS], entities[i][HEIGHT]))
            {
                return true;
            }
        }
        return false;
    }

    public boolean isPathClear(int index)
    {
        if (index == 0)
        {
            for (int i = 1; i < entities.length; i++)
            {
                if (entities[i][OWNER] < 0 || entities[i][OWNER] == 14)
                {
                    continue;
                }
                if (entities[i][TIMEBOX] >= 120)
                {
                    if (collides((entities[i][XPOS] >> 8) + 6, (entities[i][YPOS] >> 8) - 19 + 3, 2, 16, (entities[0][XPOS] >> 8) + 2, (entities[0][YPOS] >> 8) - 15, 4, 15))
                    {
                        if ((entities[0][YPOS] >> 8) - (entities[i][YPOS] >> 8) + 19 < 8)
                        {
                            return false;
                        }
                    }
                }
            }
        }
        if (isWalkable(entities[index][XPOS], entities[index][YPOS], entities[index][HEIGHT]) && isWalkable(entities[index][XPOS] + 15 * 256, entities[index][YPOS], entities[index][HEIGHT]))
        {

            if (isWalkable(entities[index][XPOS] + 15 * 128, entities[index][YPOS], entities[index][HEIGHT]))
            {
                return true;
            }
        }
        return false;
    }

    public boolean hasLedgeAhead(int i)
    {
        if (entities[i][DIRECTION] == 1)
        {
            int offsetY = (entities[i][YPOS] >> 8) - STAGE_Y;
            int row = (offsetY) / TILE_SIZE;
            int edgeX = (entities[i][XPOS] >> 8) + frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2];
            int col = (edgeX) / TILE_SIZE;
            if ((col + 1 < map[row].length && row - 1 > 0) && (map[row][col + 1] != BLANK_COLOR && map[row - 1][col + 1] == BLANK_COLOR) || (col + 1 < map[row].length && row - 1 > 0 && row - 2 > 0) && (map[row - 1][col + 1] != BLANK_COLOR && map[row - 2][col + 1] == BLANK_COLOR))
            {
                return true;
            }
        }
        else
        {
            int offsetY = (entities[i][YPOS] >> 8) - STAGE_Y;
            int row = (offsetY) / TILE_SIZE;
            int edgeX = (entities[i][XPOS]) >> 8;
            int col = (edgeX) / TILE_SIZE;
            if ((col - 1 > 0 && row - 1 > 0) && (map[row][col - 1] != BLANK_COLOR && map[row - 1][col - 1] == BLANK_COLOR) || (col - 1 > 0 && row - 2 > 0) && (map[row - 1][col - 1] != BLANK_COLOR && map[row - 2][col - 1] == BLANK_COLOR))
            {
                return true;
            }
        }
        return false;
    }
    

    public boolean moveRight(int i, int speed)
    {
        int row = (((entities[i][YPOS] >> 8) - STAGE_Y)) / TILE_SIZE;
        int col = (((entities[i][XPOS] + speed) >> 8) + 15) / TILE_SIZE;
        if (row >= map.length)
        {
            return false;
        }

        boolean value;
        if ((entities[i][YPOS] >> 8) <= 175 && entities[i][YPOS] >> 8 >= 32)
        {
            if (col < map[row].length)
            {
                if (map[row][col] != BLANK_COLOR)
                {
                    return false;
                }
            }
            entities[i][XPOS] += speed;
            value = true;
            if (((entities[i][XPOS]) >> 8) + frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2] >= BUFFER_WIDTH)
            {
                entities[i][XPOS] = (BUFFER_WIDTH - frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2]) << 8;
                value = false;
            }

            // the player rides along with the entity it stands on
            if (value && i == playerFlags[4] && entities[0][DIRECTION] != 1)
            {
                moveRight(0, speed);
            }
        }
        else
        {
            entities[i][XPOS] += speed;
            value = true;
            if (((entities[i][XPOS]) >> 8) + frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2] >= BUFFER_WIDTH)
            {
                entities[i][XPOS] = (BUFFER_WIDTH - frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2]) << 8;
                value = false;
            }
        }

        return value;
    }
    

    public boolean moveLeft(int i, int speed)
    {
        int row = (((entities[i][YPOS] >> 8) - STAGE_Y)) / TILE_SIZE;
        int col = (entities[i][XPOS] - speed >> 8) / TILE_SIZE;
        if (row >= map.length)
        {
            return false;
        }
        boolean value;
        if ((entities[i][YPOS] >> 8) <= 175 && entities[i][YPOS] >> 8 >= 32)
        {
            if (col > 0)
            {
                if (map[row][col] != BLANK_COLOR)
                {
                    return false;
                }
            }
            entities[i][XPOS] -= speed;
            value = true;
            if (entities[i][XPOS] < 0)
            {
                entities[i][XPOS] = 0;
                value = false;
            }

            // the player rides along with the entity it stands on
            if (value && i == playerFlags[4] && entities[0][DIRECTION] != 0)
            {
                moveLeft(0, speed);
            }
        }
        else
        {
            entities[i][XPOS] -= speed;

            value = true;
            if (entities[i][XPOS] < 0)
            {
                entities[i][XPOS] = 0;
                value = false;
            }
        }
        return value;
    }

    public int clampToWall(int x, int y, int offsetY)
    {
        if (offsetY > TILE_SIZE * 256)
        {
            offsetY = TILE_SIZE * 256 - 256;
        }
        int top = (((y) >> 8) - STAGE_Y) / TILE_SIZE;
        int left = ((x) >> 8) / TILE_SIZE;
        int bottom = (((y) + offsetY >> 8) - STAGE_Y) / TILE_SIZE;
        if ((top + 1 < MAX_ROW_MAP) && (top + 1 > 0) && left < MAX_COL_MAP)
        {
            if (map[top][left] == BLANK_COLOR && map[bottom][left] != BLANK_COLOR)
            {
                return ((STAGE_Y + bottom * TILE_SIZE - 1) << 8) - y;
            }
        }
        return offsetY;
    }
    public int computeWallLimit(int x, int y, int width, int speed)
    {
        return y + Math.min(clampToWall(x, y, speed), clampToWall(x + width * 256, y, speed));
    }

    public boolean burstEnemyFound()
    {
        for (int i = 1; i < entities.length; i++)
        {
            if (entities[i][OWNER] < 0)
            {
                continue;
            }
            int w1 = (frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2] - 15) >> 1;
            int h1 = (frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][3] - 15) >> 1;
            int w2 = (frameData[entities[0][OWNER]][entities[0][MS]][entities[0][DIRECTIONMS]][2] - 15) >> 1;
            int h2 = (frameData[entities[0][OWNER]][entities[0][MS]][entities[0][DIRECTIONMS]][3] - 15) >> 1;
            if (collides((entities[i][XPOS] >> 8) + w1, (entities[i][YPOS] >> 8) - 15 + h1, 15, 15, (entities[0][XPOS] >> 8) + w2, (entities[0][YPOS] >> 8) - 15 + h2, 15, 15))
            {
                // the player touches the entity on the side it is facing
                if (((entities[0][DIRECTION] == 1 && (entities[0][XPOS] >> 8) + (w2 << 1) + 15 > entities[i][XPOS] >> 8 && (entities[0][XPOS] >> 8) + (w2 << 1) + 15 < (entities[i][XPOS] >> 8) + (w1 << 1)) || entities[0][DIRECTION] == 0 && entities[0][XPOS] >> 8 > (entities[i][XPOS] >> 8) + 15 && entities[0][XPOS] >> 8 < (entities[i][XPOS] >> 8) + 15 + (w1 << 1))
                        && entities[i][TIMEBOX] > 120)
                {
                    playerFlags[4] = i;
                    return true;
                }
            }
        }
        return false;
    }

    public void loadStage(int stage)
    {
        images = null;
        
        if (backBuffer == null)
        {
            backBuffer = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT );
        }
        
        try
        {
            // read this stage's tile rows
            DataInputStream is = new DataInputStream(Class.forName("SnowBros").getResourceAsStream("map.bin"));
            is.skip(stage * 208);
            for (int i = 0; i < map.length; i++)
            {
                is.read(map[i]);
            }
            is.close();
        }
        catch (Exception e)
        {
        }
        System.gc();

        // draw back ground
        try
        {
            if (level <= 6)
            {
                background = Image.createImage("/bg1.png");
            }
            else if (level <= 13)
            {
                background = Image.createImage("/bg2.png");
            }
            else
            {
                background = Image.createImage("/bg3.png");
            }
        }
        catch (Exception e)
        {
        }
        Graphics g = backBuffer.getGraphics();
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        // clear the buffer
        g.setColor(BLANK_COLOR);
        g.fillRect(0, 0, BUFFER_WIDTH, BUFFER_HEIGHT);

        g.setColor(16711680);
        g.drawImage(background, 0, 0, 0);
        dg.drawImage(background, background.getWidth(), 0, 0, DirectGraphics.FLIP_HORIZONTAL);

        background = null;
        System.gc();

        try
        {
            backgroundImage = Image.createImage("/map.png");
        }
        catch (Exception e)
        {
        }

        // draw the tiles
        for (int i = 0; i < map.length; i++)
        {
            for (int j = 0; j < map[i].length; j++)
            {
                g.setClip(j * TILE_SIZE, i * TILE_SIZE, TILE_SIZE, TILE_SIZE);
                g.clipRect(j * TILE_SIZE, i * TILE_SIZE, TILE_SIZE, TILE_SIZE);
                int index = 255 & map[i][j];
                if (index != BLANK_COLOR)
                {
                    g.setClip(j * TILE_SIZE, i * TILE_SIZE, TILE_SIZE, TILE_SIZE);
                    g.clipRect(j * TILE_SIZE, i * TILE_SIZE, TILE_SIZE, TILE_SIZE);
                    if (index % TILESET_COL != 0)
                    {
                        g.drawImage(backgroundImage, (j - (index % TILESET_COL) + 1) * TILE_SIZE, (i - (index / TILESET_ROW)) * TILE_SIZE, 0);
                    }
                    else
                    {
                        g.drawImage(backgroundImage, (j - TILESET_COL + 1) * TILE_SIZE, (i - index / TILESET_ROW + 1) * TILE_SIZE, 0);
                    }
                }
            }
        }
        backgroundImage = null;
        background = null;
        System.gc();
    }

    public void flipSpriteStates()
    {
        // swap the player's state between its two variants, chosen by playerFlags[0]
        if (playerFlags[0] == 1)
        {
            switch (entities[0][MS])
            {
                case 0:
                    entities[0][MS] = 6;
                    break;
                case 1:
                    entities[0][MS] = 7;
                    break;
                case 2:
                    entities[0][MS] = 8;
                    break;
                case 4:
                    entities[0][MS] = 9;
                    break;
            }
        }
        else
        {
            switch (entities[0][MS])
            {
                case 6:
                    entities[0][MS] = 0;
                    break;
                case 7:
                    entities[0][MS] = 1;
                    break;
                case 8:
                    entities[0][MS] = 2;
                    break;
                case 9:
                    entities[0][MS] = 4;
                    break;
            }
        }
        if (entities[0][MS] != 3)
        {
            entities[0][DIRECTIONMS] = 0;
        }
    }

    public void loadStaticImages()
    {
        if (sprites != null)
        {
            return;
        }

        System.gc();
        sprites = new Image[NUMBER_OF_STATIC_IMAGE];
        try
        {
            String fileName[] = new String[6];
            fileName[IMG_SNOWSHAM] = IMG_FOLDER + "snowbros" + IMG_NAME_FORMAT;
            fileName[IMG_ITEM] = IMG_FOLDER + "item" + IMG_NAME_FORMAT;
            fileName[IMG_PUMPKIN] = IMG_FOLDER + "pumpkin" + IMG_NAME_FORMAT;
            fileName[IMG_SYSTEM] = IMG_FOLDER + "system" + IMG_NAME_FORMAT;
            fileName[IMG_STAGEN] = "/ui/stagen" + IMG_NAME_FORMAT;
            fileName[IMG_POP] = IMG_FOLDER + "pop" + IMG_NAME_FORMAT;
            for (int i = 0; i < fileName.length; i++)
            {
                sprites[i] = Image.createImage(fileName[i]);
                System.gc();
            }
            sprites[IMG_DYNAMICBG] = Image.createImage(screenWidth, STAGE_Y);
            Graphics g = sprites[IMG_DYNAMICBG].getGraphics();

            // horizontal colour strips, 4 pixels high each
            int[] dynamicBackgroundData = {516, 2576, 4123, 6184, 8503, 10050, 11853, 13657};
            for (int i = 0; i < dynamicBackgroundData.length; i++)
            {
                g.setColor(dynamicBackgroundData[i]);
                g.fillRect(0, i * 4, screenWidth, 4);
            }
            // scatter small sprites at random positions
            int buffer = 0;
            for (int i = 0; i < 20; i++)
            {
                if ((random.nextInt()) > 0)
                {
                    drawClipped(g, sprites[IMG_SYSTEM], Math.abs(random.nextInt() % screenWidth), Math.abs(random.nextInt() % STAGE_Y), 88, 19, 5, 5, false);
                }
                else
                {
                    drawClipped(g, sprites[IMG_SYSTEM], Math.abs(random.nextInt() % screenWidth), Math.abs(random.nextInt() % STAGE_Y), 89, 26, 3, 3, false);
                }
            }

            // source rectangles for the pieces along the bottom edge
            int[][] stalactitesFrames = {{40, 0, 18, 4},
                {40, 4, 32, 5},
                {59, 0, 17, 4}
            };
            for (int i = 0; i < screenWidth; i += stalactitesFrames[buffer][2])
            {
                buffer = Math.abs(random.nextInt() % 3);
                drawClipped(g, sprites[IMG_SYSTEM], i, STAGE_Y - stalactitesFrames[buffer][3], stalactitesFrames[buffer][0], stalactitesFrames[buffer][1], stalactitesFrames[buffer][2], stalactitesFrames[buffer][3], false);
            }
        }
        catch (Exception e)
        {
            System.out.println("load static image" + e);
        }
    }

    public void loadImages(String[] fileName)
    {
        int i = 0;
        fontImages = null;
        System.gc();
        fontImages = new Image[fileName.length];
        try
        {
            for (i = 0; i < fileName.length; i++)
            {
                fontImages[i] = Image.createImage(fileName[i]);
            }
        }
        catch (Exception e)
        {
            System.out.println(e);
        }
    }

    public void loadMonsterImages()
    {
        if (fontImages != null)
        {
            for (int i = 0; i < fontImages.length; i++)
            {
                fontImages[i] = null;
            }
        }
        if (images != null)
        {
            for (int i = 0; i < images.length; i++)
            {
                images[i] = null;
            }
        }
        images = new Image[monsterMatrix[level].length];
        System.gc();
        try
        {
            for (int i = 0; i < monsterMatrix[level].length; i++)
            {
                images[i] = Image.createImage(imagePaths[monsterMatrix[level][i]]);
            }
        }
        catch (Exception ex)
        {
        }
    }

    public void loadMonsterData()
    {
        short monStreamSize[];

        for (int i = 3; i < frameData.length; i++)
        {
            frameData[i] = null;
        }
        System.gc();
        // byte size of each monster's block in the stream, used to skip monsters not in this stage
        monStreamSize = new short[]
                {
                    75, 111, 70, 43, 110, 154, 161, 44, 42, 91, 51, 15
                };
        int numberOfFrame = 0;
        try
        {
            DataInputStream is = new DataInputStream(Class.forName("SnowBros").getResourceAsStream("monstermartix.bin"));

            for (int i = 0; i < monStreamSize.length; i++)
            {
                int j = 0;
                for (j = 0; j < monsterMatrix[level].length && i != monsterMatrix[level][j] - 3; j++)
                ;
                if (j == monsterMatrix[level].length)
                {
                    is.skip(monStreamSize[i]);
                }
                else
                {
                    byte nummsFrame = is.readByte();
                    frameData[i + 3] = new byte[nummsFrame][][];
                    for (int k = 0; k < frameData[i + 3].length; k++)
                    {
                        byte numberOfFrame_ = is.readByte();
                        frameData[i + 3][k] = new byte[numberOfFrame_][];
                        for (int q = 0; q < frameData[i + 3][k].length; q++)
                        {
                            frameData[i + 3][k][q] = new byte[4];
                            frameData[i + 3][k][q][0] = is.readByte();
                            frameData[i + 3][k][q][1] = is.readByte();
                            frameData[i + 3][k][q][2] = is.readByte();
                            frameData[i + 3][k][q][3] = is.readByte();
                        }
                    }
                    numberOfFrame++;
                    if (numberOfFrame >= monsterMatrix[level].length)
                    {
                        break;
                    }
                }
            }
            is.close();
        }
        catch (Exception e)
        {
        }

        if (level == 18)
        {
            frameData[14] = new byte[][][]
                    {
                        {
                            {
                                46, 46, 15, 13
                            },
                            {
                                0, 36, 16, 15
                            }
                        },
                        {
                            {
                                17, 51, 9, 8
                            }
                        }
                    };
        }
    }

    public void initStage()
    {
        if (level == 6)
        {
            entities = new int[6][12];
            bonusData = new int[11];
        }
        else if (level == 13)
        {
            entities = new int[9][12];
            actors = new int[2][7];
        }
        else if (level == 18)
        {
            entities = new int[14][12];
            effects = new int[2][6];
        }
        else
        {
            entities = new int[animationData[level].length + 1][12];
        }

        entities[0][OWNER] = 0;
        entities[0][MS] = 0;
        entities[0][DIRECTION] = 0;
        entities[0][XPOS] = screenWidth << 7;
        entities[0][YPOS] = 163 << 8;

        playerFlags[4] = -1;
        playerFlags[5] = -1;
        powerups[3] = powerups[2];

        if (level == 6)
        {
            for (int i = 1; i < entities.length; i++)
            {
                entities[i][OWNER] = -1;
            }
            bonusData[0] = -1;

            countdown = 30;
        }
        else if (level == 13)
        {
            for (int i = 1; i < entities.length; i++)
            {
                entities[i][OWNER] = -1;
            }
            actors[0][OWNER] = 0;
            actors[0][YPOS] = 0;
            actors[0][XPOS] = 5 << 8;
            actors[0][DIRECTION] = 1;
            actors[0][BONUS_STATE] = 150;

            actors[1][OWNER] = 0;
            actors[1][YPOS] = 0;
            actors[1][XPOS] = 135 << 8;
            actors[1][DIRECTION] = 0;
            actors[1][BONUS_STATE] = 50;

            countdown = 30;
        }
        else if (level == 18)
        {
            for (int i = 1; i < entities.length; i++)
            {
                entities[i][OWNER] = -1;
            }
            effects[0][4] = -24;
            effects[0][2] = 3;
            effects[0][3] = 0;

            effects[1][2] = 3;
            effects[1][3] = 50;
            countdown = 30;
        }
        else
        {
            countdown = 30;

            for (int i = 1; i < entities.length; i++)
            {
                entities[i][OWNER] = animationData[level][i - 1][0];
                entities[i][XPOS] = animationData[level][i - 1][1] << 8;
                entities[i][YPOS] = 0;
                entities[i][DIRECTION] = animationData[level][i - 1][3];
                entities[i][4] = animationData[level][i - 1][4];
                entities[i][MS] = 2;
                entities[i][DIRECTIONMS] = 0;
                if (entities[i][OWNER] == 4)
                {
                    entities[i][10] = (animationData[level][i - 1][2] + STAGE_Y);
                    entities[i][11] = 0;
                }
                else if (entities[i][OWNER] == 7)
                {
                    entities[i][10] = -1;
                    entities[i][11] = -1;
                }
                else if (entities[i][OWNER] == 10)
                {
                    entities[i][10] = 40;
                    entities[i][11] = 100;
                    entities[i][MS] = 0;
                    entities[i][DIRECTIONMS] = 0;
                    entities[i][YPOS] = (animationData[level][i - 1][2] + STAGE_Y) << 8;
                    entities[i][HEIGHT] = 500;
                }
                else
                {
                    entities[i][10] = -1;
                    entities[i][11] = -1;
                }
            }
            counters[3] = -1;
            counters[6] = 60;
        }
        
        for (int i = 0; i < items.length; i++)
        {
            items[i][0] = -1;
        }
        for (int i = 0; i < bullets.length; i++)
        {
            bullets[i][0] = -1;
        }
        for (int i = 0; i < shots.length; i++)
        {
            shots[i][0] = -1;
            shots[i][1] = -1;
        }
    }

    /**
     * x and y are where the piece lands on g; srcX and srcY give its position inside image. The
     * clip limits drawing to width by height.
     */
    public void drawClipped(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height, boolean transform)
    {
        if (transform)
        {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.setClip(x, y, width, height);
            g.clipRect(x, y, width, height);
            // When mirrored, the piece's columns sit at image width - srcX - width, so shifting
            // by that lands it at x. Example: image width 100, srcX 10, piece 5 wide, drawn at x -
            // 85.
            dg.drawImage(image, x - image.getWidth() + srcX + width, y - srcY, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
        else
        {
            g.setClip(x, y, width, height);
            g.clipRect(x, y, width, height);
            g.drawImage(image, x - srcX, y - srcY, 0);
        }
    }

    public void updateEnemies()
    {
        for (int i = 1; i < entities.length; i++)
        {
            if (entities[i][OWNER] > 2 && entities[i][OWNER] != 10)
            {
                switch (entities[i][MS])
                {
                    case 2:
                    {
                        entities[i][YPOS] += 1000;

                        if ((entities[i][YPOS]) >= (animationData[level][i - 1][2] + STAGE_Y) << 8)
                        {
                            entities[i][YPOS] = (animationData[level][i - 1][2] + STAGE_Y) << 8;
                            entities[i][MS] = 0;
                        }
                    }
                    break;
                    default:
                }
            }
        }

        int i = 1;
        for (; i < entities.length; i++)
        {
            // stop at the first entity that has not reached its start row yet
            if (!(entities[i][YPOS] >= (animationData[level][i - 1][2] + STAGE_Y) << 8))
            {
                break;
            }
        }
        if (i == entities.length)
        {
            gameState = STATE_PLAYING;

            if (options[USE_MUSIC_FLAG])
            {
                startMusic(music);
            }
            startTime = System.currentTimeMillis();
        }
    }

	public void updateActors() {
		for (int i = 1; i < entities.length; i++) {
			if (entities[i][0] >= 0) {
				switch (entities[i][0]) {
					case -1:
						continue;
					case 1:
						updateSnowball(i);
						break;
					case 2:
						updateBehavior(i);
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
						updateCharger(i);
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
								if (entities[i][7] > -entities[i][10]) {
									if (entities[i][3] == 0) {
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
								if (entities[i][9] <= 0) {
									if (entities[i][11] == 0 || entities[i][11] == 1 || entities[i][11] == 2) {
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
										return;
									}
									if (entities[i][11] == 4) {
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

				// The hero stands on entity i in state 5. Its next state comes from playerFlags[0] and
				// playerFlags[1]: 8, 6, 2 or 0.
				if (i == playerFlags[4] && entities[0][5] == 5 && isPathClear(i)) {
					if (playerFlags[0] == 1) {
						if (playerFlags[1] == 1) {
							entities[0][5] = 8;
						} else {
							entities[0][5] = 6;
						}
					} else if (playerFlags[1] == 1) {
						entities[0][5] = 2;
					} else {
						entities[0][5] = 0;
					}
					playerFlags[4] = -1;
					entities[0][6] = 0;
				}

				if (entities[0][5] == 11 || entities[0][5] == 12) {
					if (collides(entities[i][1] >> 8, (entities[i][2] >> 8) - 15, 15, 15, entities[0][1] >> 8, (entities[0][2] >> 8) - 22, 22, 21)) {
						if (entities[i][0] == -1 || entities[i][5] >= widths[entities[i][0]]) {
							continue;
						}
						if (entities[i][0] == 10) {
							int j = 0;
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
							powerGauge++;
							if (powerGauge == 5) {
								lives++;
								powerGauge = 0;
							}
						} else {
							score += 100;
							if ((score - lastBonusScore) / 30000 > 0) {
								lastBonusScore = score - (score % 30000);
								lives++;
							}
							entities[i][3] = Math.abs(random.nextInt() % 2);
							entities[i][6] = 0;
							entities[i][7] = 0;
							entities[i][8] = 0;
						}
					}
				}

				if (entities[i][0] != 10) {
					for (int j = i + 1; j < entities.length; j++) {
						if (entities[j][0] >= 0 && entities[i][0] >= 0 && entities[j][0] != -1 && entities[j][5] < widths[entities[j][0]] && entities[j][0] != 10) {
							int offX1 = frameData[entities[i][0]][entities[i][5]][entities[i][6]][2] - 6 >> 1;
							int offY1 = frameData[entities[i][0]][entities[i][5]][entities[i][6]][3] - 6 >> 1;
							int offX2 = frameData[entities[j][0]][entities[j][5]][entities[j][6]][2] - 6 >> 1;
							int offY2 = frameData[entities[j][0]][entities[j][5]][entities[j][6]][3] - 6 >> 1;
							if (collides((entities[i][1] >> 8) + offX1, (entities[i][2] >> 8) + offY1, 6, 15, (entities[j][1] >> 8) + offX2, (entities[j][2] >> 8) + offY2, 6, 15)) {
								if (entities[i][0] == 1) {
									if (entities[j][0] != 1) {
										bonusValue++;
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
									if ((entities[i][8] > 120 && entities[j][8] > 120) || (entities[i][8] <= 0 && entities[j][8] <= 0 && entities[i][0] != 10 && entities[j][0] != 10 && entities[i][0] != 13 && entities[j][0] != 13 && entities[i][0] != 11 && entities[j][0] != 11)) {
										if ((!(entities[i][0] == 12 && entities[i][5] == 7)) && (!(entities[j][0] == 12 && entities[j][5] == 7)) && (!(entities[i][0] == 6 && entities[i][5] == 3)) && (!(entities[j][0] == 6 && entities[j][5] == 3))) {
											int diff = Math.abs(15 - (Math.abs(entities[i][1] - entities[j][1]) >> 8)) + 1 >> 1;
											if (entities[i][1] < entities[j][1]) {
												entities[j][1] += diff << 8;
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
				if (entities[i][3] == 0) {
					paintActor(g, i);
				} else {
					drawEntity(g, i);
				}
				if (gameState == 8 || gameState == 10 || gameState == 11 || gameState == 12) {
					advanceFrame(i);
				}
			}
		}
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
					addItem(j * screenWidth / 9, 0, 11, 70 + random.nextInt() % 5);
				}
			}
		}
	}
	
	public void updateStageTransition() {
		if (level == 6) {
			if (bonusData[0] == 4) {
				countdown--;
			}
			if (countdown <= 0) {
				if (options[USE_MUSIC_FLAG]) {
					stopMusic(music);
				}
				bonusData = null;
				level++;
				new Thread(new StageRunner(this)).start();
				loaded = false;
				gameState = 6;
				frames = null;
				if (level == 7) {
					continueLevel = level;
					saveRecords("SnowBros");
				}
			}
		} else if (level == 13) {
			if (actors[0][0] == -1 && actors[1][0] == -1) {
				countdown--;
			}
			if (countdown <= 0) {
				if (options[USE_MUSIC_FLAG]) {
					stopMusic(music);
				}
				actors = null;
				level++;
				new Thread(new StageRunner(this)).start();
				loaded = false;
				gameState = 6;
				frames = null;
				if (level == 7 || level == 14) {
					continueLevel = level;
					saveRecords("SnowBros");
				}
			}
		} else if (level == 18) {
			if (effects[1][2] == -1 && effects[0][2] == -1) {
				countdown--;
			}
			if (countdown <= 0) {
				if (options[USE_MUSIC_FLAG]) {
					stopMusic(music);
				}
				effects = null;
				gameState = 14;
				countdown = screenHeight;
				menuIndex = 0;
				insertScore();
				images = null;
				System.gc();
				continueLevel = 0;
				saveRecords("SnowBros");
				entities = new int[20][5];
				for (int i = 0; i < entities.length; i++) {
					entities[i][0] = (screenWidth / 2) << 8;
					entities[i][1] = (screenHeight - 10) << 8;
					entities[i][2] = random.nextInt() % 200;
					entities[i][3] = -500 - Math.abs(random.nextInt() % 400);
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
					if (options[USE_MUSIC_FLAG]) {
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
		if (frame >= frameData[entities[index][0]][entities[index][5]].length) {
			frame = 0;
		}
		int x = entities[index][1] >> 8;
		int y = (entities[index][2] >> 8) + 1;
		byte srcX = frameData[entities[index][0]][entities[index][5]][frame][0];
		byte srcY = frameData[entities[index][0]][entities[index][5]][frame][1];
		byte srcW = frameData[entities[index][0]][entities[index][5]][frame][2];
		byte srcH = frameData[entities[index][0]][entities[index][5]][frame][3];
		switch (entities[index][0]) {
			case 0:
				// While playerFlags[6] is positive, the sprite is skipped on even values, so it blinks.
				if (playerFlags[6] > 0 && playerFlags[6] % 2 == 0) {
					break;
				}
				drawClipped(g, sprites[0], x, y - srcH, srcX, srcY, srcW, srcH, false);
				break;
			case 1:
				drawClipped(g, sprites[1], x, y - srcH, srcX, srcY, srcW, srcH, false);
				break;
			case 2:
				if (entities[index][8] < 120) {
					drawClipped(g, sprites[1], x, y - srcH, srcX, srcY, srcW, srcH, false);
				}
				if (entities[index][8] > 0) {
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
							drawClipped(g, sprites[1], x + 9, y - 7, projectileFrames[4][entities[index][10] % 4][0], projectileFrames[4][entities[index][10] % 4][1], projectileFrames[4][entities[index][10] % 4][2], projectileFrames[4][entities[index][10] % 4][3], false);
							break;
						default:
							break;
					}
				}
				
				break;
			case 14:
				if (entities[index][5] == 0) {
					if (random.nextInt() < 0) {
						drawClipped(g, sprites[1], x, y - 22, 0, 47, 22, 22, false);
					} else {
						drawClipped(g, sprites[1], x, y - 21, 0, 79, 24, 21, false);
					}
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

/**
 * Drawing and updating the entities. Positions in entities[][1..2] are 8.8 fixed point,
 * so 512 is 2 pixels and 8192 is 32 << 8.
 */

    public void drawEntity(Graphics g, int entIdx) {
        int frame = entities[entIdx][6];  // current frame index
        int spriteType = entities[entIdx][0];  // entity type
        int row = entities[entIdx][5];  // animation row
        if (frame >= frameData[spriteType][row].length)
            frame = 0;

        int x = entities[entIdx][1] >> 8;  // world X
        int y = (entities[entIdx][2] >> 8) + 1;  // world Y (+ base offset)
        int fx = frameData[spriteType][row][frame][0];
        int fy = frameData[spriteType][row][frame][1];
        int fw = frameData[spriteType][row][frame][2];
        int fh = frameData[spriteType][row][frame][3];

        switch (spriteType) {
            case 0: {
                // Flicker while the flash counter runs
                if (playerFlags[6] > 0 && playerFlags[6] % 2 == 0) break;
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
                // From 120 on, the full overlay below is drawn alone.
                if (entities[entIdx][8] < 120) {
                    drawClipped(g, sprites[1], x, y - fh, fx, fy, fw, fh,
                            false);
                }
                // Overlay frame chosen by the entity's counter
                if (entities[entIdx][8] > 0) {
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
                    drawClipped(g, sprites[1], x + 9, y - 7,
                            projectileFrames[4][entities[entIdx][10] % 4][0],
                            projectileFrames[4][entities[entIdx][10] % 4][1],
                            projectileFrames[4][entities[entIdx][10] % 4][2],
                            projectileFrames[4][entities[entIdx][10] % 4][3],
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
                    // [11] picks the icon. Values 0..2 come from spriteRects, 3 from images[0], and
                    // 4 is a fixed 8x8 cell. Any other value draws no icon.
                    if (entities[entIdx][11] < 3) {
                        drawClipped(g, sprites[1], x + 7, y - 16, spriteRects[entities[entIdx][11]][0], spriteRects[entities[entIdx][11]][1], spriteRects[entities[entIdx][11]][2], spriteRects[entities[entIdx][11]][3], false);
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
        return Math.abs((ax + aw / 2) - bx - bw / 2) <= (aw + bw) / 2
                && Math.abs((ay + ah / 2) - by - bh / 2) <= (ah + bh) / 2;
    }

    // Whether either end of x1..x1+w1 lies inside x0..x0+w0
    public boolean inRange(int x1, int w1, int x0, int w0) {
        return (x1 >= x0 && x1 <= x0 + w0) || (x1 + w1 >= x0 && x1 + w1 <= x0 + w0);
    }

    // At the end of the animation: count down [9] loops, then switch to nextState
    public void switchState(int entIdx, int nextState, int delay, boolean turn) {
        if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1) {
            if (entities[entIdx][9] >= 0) {
                entities[entIdx][9]--;
            } else {
                entities[entIdx][5] = nextState;
                entities[entIdx][7] = 500;
                entities[entIdx][6] = 0;
                entities[entIdx][9] = delay;
                if (turn) {
                    turnAround(entIdx);
                }
            }
        }
    }

    public void updateFlight(int entIdx, int groundState) {
        int spriteW;
        if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1) {
            // Horizontal bounce between the screen edges
            if (entities[entIdx][3] == 1) {
                entities[entIdx][1] += 900 + Math.abs(random.nextInt() % 300);
                spriteW = frameData[entities[entIdx][0]][entities[entIdx][5]][entities[entIdx][6]][2];
                if ((entities[entIdx][1] >> 8) + spriteW >= 176) {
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
                    // 20992 is (50 + 32) << 8: the top, 32 pixels above y, stops at 50.
                    entities[entIdx][2] = 20992;
                    entities[entIdx][7] = 1;
                }
            } else {
                entities[entIdx][2] += 700 + Math.abs(random.nextInt() % 300);
                if (entities[entIdx][2] >> 8 > 164) {
                    entities[entIdx][2] = 41984;
                    entities[entIdx][7] = 0;
                }
            }
            if (frozen) return;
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
                    entities[entIdx][7] += 20;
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
    public void updateSnowball(int entIdx) {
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
        if (entIdx == playerFlags[5]) {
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
            if (!moveLeft(entIdx, entitySpeed[entities[entIdx][0]])) {
                // Blocked while on the ground
                if (entities[entIdx][2] >> 8 == 163) {
                    entities[entIdx][0] = -1;  // despawn
                    if (gameState == 9) powerGauge++;
                    // The wrap check runs in every state, but powerGauge only grows in state 9.
                    if (powerGauge == 5) { lives++; powerGauge = 0; }
                    // Drop the carried player here and start its flicker
                    if (entIdx == playerFlags[5]) {
                        entities[0][2] = entities[entIdx][2];
                        entities[0][1] = entities[entIdx][1];
                        entities[0][5] = 3;
                        entities[0][6] = 0;
                        playerFlags[6] = 40;  // flash 40 frames
                        playerFlags[5] = -1;
                    }
                    if (level != 6 && level != 13 && level != 18)
                        { checkStageComplete(); return; }
                }
                entities[entIdx][3] = 1;
                entities[entIdx][8]++;
            }
        } else {
            if (!moveRight(entIdx, entitySpeed[entities[entIdx][0]])) {
                if (entities[entIdx][2] >> 8 == 163) {
                    entities[entIdx][0] = -1;
                    if (gameState == 9) powerGauge++;
                    if (powerGauge == 5) { lives++; powerGauge = 0; }
                    if (entIdx == playerFlags[5]) {
                        entities[0][2] = entities[entIdx][2];
                        entities[0][1] = entities[entIdx][1];
                        entities[0][5] = 3;
                        entities[0][6] = 0;
                        playerFlags[6] = 40;
                        playerFlags[5] = -1;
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
            if (gameState == 9) powerGauge++;
            if (powerGauge == 5) { lives++; powerGauge = 0; }
            entities[entIdx][0] = -1;
            if (entIdx == playerFlags[5]) {
                entities[0][2] = entities[entIdx][2];
                entities[0][1] = entities[entIdx][1];
                entities[0][5] = 3;
                entities[0][6] = 0;
                playerFlags[6] = 40;
                playerFlags[5] = -1;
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
                    entities[entIdx][1] -= 200;
                } else {
                    entities[entIdx][1] += 200;
                }
                break;
            case 8:
                updateFlight(entIdx, 9);
                break;
            case 9:
                if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1) {
                    // At the last frame of row 9, there is a 20% chance per tick to remove this
                    // entity and drop a random item 15 pixels higher, picked with bonusValue.
                    if (Math.abs(random.nextInt() % 100) >= 80) {
                        entities[entIdx][0] = -1;
                        dropRandomItem(entities[entIdx][1] >> 8,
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
                if (entities[entIdx][6] >= frameData[entities[entIdx][0]][entities[entIdx][5]].length - 1 && Math.abs(random.nextInt() % 100) >= 80) {
                        entities[entIdx][0] = -1;
                        dropRandomItem(entities[entIdx][1] >> 8,
                                (entities[entIdx][2] >> 8) - 15, bonusValue);
                    }
                break;
            default:
                break;
        }
    }

// The per-frame AI update methods for the enemy types.

  public void updateAttacker(int i) {
      switch (this.entities[i][5]) {
          case 0:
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
              this.entities[i][5] = 6;
              this.entities[i][9] = 8;
              this.entities[i][6] = 0;
              this.turnAround(i);
              break;
          case 6:
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1) {
                  if (this.entities[i][9] >= 0) {
                      --this.entities[i][9];
                  } else {
                      if (this.entities[i][3] == 0) {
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
              // and dropRandomItem gets its pixel position with y - 15.
              if (this.entities[i][6] >= this.frameData[this.entities[i][0]][this.entities[i][5]].length - 1 && Math.abs(this.random.nextInt() % 100) >= 80) {
                  this.entities[i][0] = -1;
                  this.dropRandomItem(this.entities[i][1] >> 8, (this.entities[i][2] >> 8) - 15, this.bonusValue);
              }
      }

  }

  public void updateRetreater(int i) {
      switch (this.entities[i][5]) {
          case 0:
              if (this.entities[i][3] == 0) {
                  if (!this.moveLeft(i, this.speeds[this.entities[i][0]])) {
                      if (this.entities[i][2] >> 8 >= 162) {
                          this.entities[i][0] = -1;
                          break;
                      } else {
                          this.entities[i][5] = 4;
                          this.entities[i][6] = 0;
                      }
                  }
              } else if (!this.moveRight(i, this.speeds[this.entities[i][0]])) {
                  if (this.entities[i][2] >> 8 >= 162) {
                      this.entities[i][0] = -1;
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
              if (this.entities[i][1] >> 8 >= this.entities[i][11]) {
                  this.entities[i][1] -= 800;
                  break;
              }

              if (this.entities[i][2] >> 8 < this.entities[i][10]) {
                  this.entities[i][2] += 800;
                  if (this.entities[i][2] >> 8 > this.entities[i][10]) {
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

  public void updateChaser(int i) {
      switch (this.entities[i][5]) {
          case 0:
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
                  if (this.entities[i][1] >= this.entities[0][1]) {
                      this.entities[i][3] = 0;
                  } else {
                      this.entities[i][3] = 1;
                  }

                  this.entities[i][10] = this.entities[0][1];
              } else {
                  if (this.hasGroundAhead(i) && !this.isOpenAbove(i)) {
                      this.turnAround(i);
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
                  this.entities[i][11] = this.addProjectile(2, this.entities[i][1], this.entities[i][2] - 3840, 0);
              }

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
                  this.dropRandomItem(this.entities[i][1] >> 8, (this.entities[i][2] >> 8) - 15, this.bonusValue);
              }
      }

  }

  public void updateDiver(int i) {
      switch (this.entities[i][5]) {
          case 0:
              if (this.entities[i][10] <= 0) {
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
                  if (this.entities[i][9] >= 0) {
                      --this.entities[i][9];
                  } else {
                      this.entities[i][11] = 1;
                      this.entities[i][5] = 8;
                      this.entities[i][6] = 0;
                      this.entities[i][9] = 10;
                  }
              }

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
                  this.dropRandomItem(this.entities[i][1] >> 8, (this.entities[i][2] >> 8) - 15, this.bonusValue);
              }
      }

  }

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

              if (this.isPathClear(i)) {
                  this.entities[i][5] = 2;
                  this.entities[i][7] = 500;
                  this.entities[i][6] = 0;
              }
              break;
          case 1:
              this.entities[i][2] -= 765;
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
                      this.entities[i][5] = 9;
                      this.entities[i][6] = 0;
                      this.entities[i][7] = 250;
                      this.entities[i][2] += 500;
                  }
              }
              break;
          case 8:
              if (this.isWalled(i)) {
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
                  this.dropRandomItem(this.entities[i][1] >> 8, (this.entities[i][2] >> 8) - 15, this.bonusValue);
              }
      }

  }

  public void updateTurret(int i) {
      if (this.entities[i][11] > 0) {
          --this.entities[i][11];
          if (this.entities[i][11] == 0) {
              this.entities[i][5] = 0;
          }

      } else {
          switch (this.entities[i][5]) {
              case 0:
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
                          this.addProjectile(4, this.entities[i][1] + 2304, this.entities[i][2] - 1792, 600);
                          this.addProjectile(4, this.entities[i][1] + 2304, this.entities[i][2] - 1792, -600);
                          this.addProjectile(4, this.entities[i][1] + 2304, this.entities[i][2] - 1792, 200);
                          this.addProjectile(4, this.entities[i][1] + 2304, this.entities[i][2] - 1792, -200);
                      }
                  }
          }

      }
  }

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
					if(((entities[idx][2] >> 8) - 32) - frameData[entities[idx][0]][entities[idx][5]][entities[idx][6]][3] > 143)
						entities[idx][2] = 8192;
				}
				break;
			case 4:
				entities[idx][0] = -1;
				spd = 0;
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

	public void updateCharger(int idx)
	{
		switch(entities[idx][5])
		{
			case 0:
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
				if(entities[idx][6] >= frameData[entities[idx][0]][entities[idx][5]].length - 1 && Math.abs(random.nextInt() % 100) >= 80)
				{
					entities[idx][0] = -1;
					dropRandomItem(entities[idx][1] >> 8, (entities[idx][2] >> 8) - 15, bonusValue);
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
						entities[idx][2] = 41984;
						entities[idx][7] = 0;
						++entities[idx][10];
					}
				}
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
					dropRandomItem(entities[idx][1] >> 8, (entities[idx][2] >> 8) - 15, bonusValue);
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

	// takes the first free entity slot (index 0 is never used)
	public void spawnObject(int type, int xPos, int yPos, int dir, int val)
	{
		for(int i = 1; i < entities.length; ++i)
		{
			if(entities[i][0] < 0)
			{
				if(type == 6)
				{
					entities[i][0] = 6;
					entities[i][1] = bonusData[1];
					entities[i][2] = bonusData[2] - 10240;
					entities[i][3] = Math.abs(random.nextInt() % 2);
					entities[i][4] = 0;
					entities[i][5] = 3;
					entities[i][6] = 0;
					entities[i][8] = 0;
					entities[i][7] = 500;

					int amp = Math.abs(random.nextInt() % 4);
					entities[i][10] = 32 + (2 + amp << 1) * 11 - 1;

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
						if(bonusData[10] >= 8)
						{
							bonusData[0] = 3;
							bonusData[9] = 10;
							bonusData[8] = 0;
						}
					}
				}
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
				if(bonusData[8] >= frames[1].length - 1)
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
				if(i == shots.length)
					bonusData[8] = 0;
				if(bonusData[8] >= frames[4].length)
					bonusData[8] = 0;
				break;
		}

		if(bonusData[0] == 0 && Math.abs((bonusData[2] >> 8) - bonusData[3]) < 5)
			drawClipped(g, images[1], bonusData[1] >> 8, (bonusData[2] >> 8) - frames[1][0][3], frames[1][0][0], frames[1][0][1], frames[1][0][2], frames[1][0][3], false); else
			drawClipped(g, images[1], bonusData[1] >> 8, (bonusData[2] >> 8) - frames[bonusData[0]][bonusData[8]][3], frames[bonusData[0]][bonusData[8]][0], frames[bonusData[0]][bonusData[8]][1], frames[bonusData[0]][bonusData[8]][2], frames[bonusData[0]][bonusData[8]][3], false);

		for(i = 0; i < entities.length; ++i)
		{
			if(entities[i][0] >= 0 && entities[i][0] <= 1 && collides(entities[i][1] >> 8, (entities[i][2] >> 8) - 15, 15, 15, bonusData[1] >> 8, (bonusData[2] >> 8) - 35, 35, 35))
			{
				// A touch costs a life only while the player state is 9 or less, playerFlags[6] is
				// not positive and the object is still in states 0 to 2. State 13 uses a [9] of 8,
				// or 16 when no lives are left.
				if(entities[i][0] == 0 && entities[0][5] <= 9 && playerFlags[6] <= 0 && bonusData[0] < 3)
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

	public void updateActors(Graphics g)
	{
		for(int i = 0 ; i < 2; i++)
		{
			int plr;
			plr = actors[i][6];
			if(plr > 2)
				plr = 2;
			switch(actors[i][0])
			{
			case 0:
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
					actors[i][5] = Math.abs(random.nextInt()%10);
				}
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
				if((actors[i][2] >> 8) > 164)
				{
					actors[i][0] = 6;
					actors[i][4] = 0;
					actors[i][5] = 100 + Math.abs(random.nextInt()%10);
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
					int xx;
					if(actors[i][3] == 0)
						xx = actors[i][1] + (actors[i][5] << 9);
					else
						xx = actors[i][1] + (frames[5][(plr << 1)][2] << 8) - (actors[i][5] << 9);
					if(xx > (screenWidth - 11) << 8)
						xx = (screenWidth- 11) << 8;
					if(xx < 0)
						xx = 0;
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
	 * entities[0][5] is at most 9 and playerFlags[6] is not positive; setting [5] to 13 stops repeats. A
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
						if(entities[0][5] <= 9 && playerFlags[6] <= 0)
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
	
	public void paintFinalStage(Graphics g)
	{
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
		drawClipped(g, backBuffer,
			    0, 147,
			    0,
			    115,
			    screenWidth,
			    28,
			    false);
		
			int id = Math.abs(random.nextInt() % 3);
			drawClipped(g, sprites[2],
					19, 175-projectileFrames[6][id][3],
					projectileFrames[6][id][0], projectileFrames[6][id][1],	//x, y
					projectileFrames[6][id][2], projectileFrames[6][id][3],	//width, height
					false);
			id = Math.abs(random.nextInt() % 3);
			drawClipped(g, sprites[2],
					132, 175-projectileFrames[6][id][3],
					projectileFrames[6][id][0], projectileFrames[6][id][1],	//x, y
					projectileFrames[6][id][2], projectileFrames[6][id][3],	//width, height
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
				
				if(effects[i][3] % (30 / effects[i][5]) == 0)
				{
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
	 * Raises counters[6] to at least 10 and frees bullet rows in state 0; other rows are left as
	 * they are.
	 */
	public void resetSlots()
	{
		if(counters[6] < 10)
			counters[6] = 10;
		counters[3] = -1;
		for(int i = 0; i < bullets.length; i++)
			if(bullets[i][0] == 0)
				bullets[i][0] = -1;
	}
	public void loadBossData()
	{
		DataInputStream in = null;

		try
		{
			if(level == 6)
				in = new DataInputStream(Class.forName("SnowBros").getResourceAsStream("boss1.bin"));
			else
				if(level == 13)
					in = new DataInputStream(Class.forName("SnowBros").getResourceAsStream("boss2.bin"));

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

    public void updatePumpkin(Graphics g) {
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

        if (counters[3] > 0 && counters[7] == 0 && counters[3] != 3) { // When the timer runs out, go to shooting state
            counters[3] = 3;
            counters[4] = 0;
            counters[9] = 10; // Time spent shooting
        }

        switch (counters[3]) {
            case -1: // Spawn
            {
                counters[0] = 29696; // Start pos x
                counters[1] = 8192; // Start pos y
                counters[2] = 32 + (3 + Math.abs(random.nextInt() % 6)) * 11; // Select to what height to go
                counters[3] = 1; // Go to the height
                counters[4] = 0; // Reset hitboxes index
                counters[7] = 180; // Timer
                counters[8] = 3;
                counters[5] = 0;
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
                        addProjectile(0, counters[0], counters[1] - 2000, 1); // Shoot
                    }
                }
            }
            break;
        }

        // Draw main here
        if (counters[10] % 2 == 0) {
            drawClipped(g, sprites[2], counters[0] >> 8, (counters[1] >> 8) - hitBoxes[counters[3]][counters[4]][3],
                    hitBoxes[counters[3]][counters[4]][0], hitBoxes[counters[3]][counters[4]][1], hitBoxes[counters[3]][counters[4]][2],
                    hitBoxes[counters[3]][counters[4]][3], false);
        }

        // Collision with player's projectiles
        for (int i = 0; i < shots.length; i++) {
            if (shots[i][0] >= 0) {
                if (collides(counters[0] >> 8, (counters[1] >> 8) - hitBoxes[counters[3]][counters[4]][3], hitBoxes[counters[3]][counters[4]][2],
                        hitBoxes[counters[3]][counters[4]][3],
                        shots[i][0] >> 8, shots[i][1] >> 8,
                        shotFrames[0][shots[i][2] % 2][2], shotFrames[0][shots[i][2] % 2][3])) {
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
                            playerFlags[1] = 1;
                            if (entities[0][5] == 0 || entities[0][5] == 1) {
                                entities[0][5] = 2;
                            } else if (entities[0][5] == 6 || entities[0][5] == 7) {
                                entities[0][5] = 8;
                            }
                            entities[0][6] = 0;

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
                        case 1: // Power-up
                            playerFlags[2] = 1;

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
                            playerFlags[3] = 1;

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
                                // playerFlags[5] must be read here before it is set to -1, or the
                                // linked entity would not be released.
                                entities[playerFlags[5]][5] = 0;
                                playerFlags[5] = -1;
                            }
                            playerFlags[7] = 200;
                            entities[0][5] = 12;
                            entities[0][6] = 0;
                            playerFlags[5] = -1;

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
                        case 10: // Shard
                        {
                            //Shard Mode
                            gameState = 9;
                            frameTime = System.currentTimeMillis();

                            //Save Enemy Data
                            enemyPositions = entities;

                            //Initialise the new Enemy Data
                            entities = new int[5][12];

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
                                playerFlags[6] = 40;
                                playerFlags[5] = -1;
                            }

                            for (int j = 1; j < entities.length; j++) {
                                entities[j][0] = 2;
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

                    items[i][0] = -1;
                } else // Animate if not collided with player
                {
                    drawClipped(g, sprites[1], items[i][1], items[i][2],
                            spriteRects[items[i][0]][0], spriteRects[items[i][0]][1], spriteRects[items[i][0]][2], spriteRects[items[i][0]][3],
                            false);

                    items[i][3]--;
                    if (items[i][3] <= 0) {
                        items[i][0] = -1;
                    }
                }
            }
        }

        // Draw picked up score
        if (powerups[3] < powerups[2]) {
            drawAlignedNumber(g, powerups[1], powerups[2], powerups[0], 0);
            powerups[2]--;
        }
    }

    // Drops a random item at the given position
    public void dropRandomItem(int x, int y, int data) {
        int item = -1;
        int rand = Math.abs(random.nextInt() % 100);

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
            if (recordStore.getNumRecords() == 0) {
                for (int i = 0; i < highScores.length; i++) {
                    highScores[i] = 0;
                }
                continueLevel = 0;

                options[0] = false;
                options[1] = true;
                options[2] = true;
            } else {
                byte[] data = recordStore.getRecord(1);
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));

                for (int i = 0; i < highScores.length; i++) {
                    highScores[i] = (stream.readInt());
                }

                continueLevel = (stream.readByte());

                for (int i = 0; i < options.length; i++) {
                    options[i] = stream.readBoolean();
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

            for (int i = 0; i < highScores.length; i++) {
                dataOutput.writeInt(highScores[i]);
            }

            dataOutput.writeByte(continueLevel);

            for (int i = 0; i < options.length; i++) {
                dataOutput.writeBoolean(options[i]);
            }

            recordStore = RecordStore.openRecordStore(name, true);

            if (recordStore.getNumRecords() == 0) {
                recordStore.addRecord(output.toByteArray(), 0, output.size());
            } else {
                recordStore.setRecord(1, output.toByteArray(), 0, output.size());
            }
        } catch (java.lang.Exception ignored) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (java.lang.Exception ignored) {
            }
        }

    }

    public void insertScore() {

        // highScores is kept highest first; a score that ties or beats the last entry replaces it
        // and moves up, landing above equal scores. Example: table 900, 700, 500, 300, 100 and
        // score 600 swaps past 300 and 500, stops at 700, and newScoreRank ends at 2.
        if (score >= highScores[4]) {
            highScores[4] = score;
            newScoreRank = 4;

            // Move the new score up to its place
            for (int i = 4; highScores[i] >= highScores[i - 1]; i--) {
                newScoreRank = i - 1;
                int k = highScores[i];
                highScores[i] = highScores[i - 1];
                highScores[i - 1] = k;

                // Stops at index 1 so the loop test never reads highScores[-1].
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
            int count = stream.readByte();

            helpStrings = new String[count];
            for (int i = 0; i < helpStrings.length; i++) {
                helpStrings[i] = stream.readUTF();

            }
        } catch (java.lang.Exception ignored) {
        } finally {
            try {
                stream.close();
            } catch (java.lang.Exception ignored) {
            }
        }
    }

    public void startMusic(Player bgMusic) {
        try {

            InputStream stream = this.getClass().getResourceAsStream("/back.mid");
            music = Manager.createPlayer(stream, "audio/midi");
            music.realize();
            music.setLoopCount(-1);
            music.prefetch();
            music.start();

        } catch (java.lang.Exception exception) {
            System.out.println(exception);
        }
    }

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
