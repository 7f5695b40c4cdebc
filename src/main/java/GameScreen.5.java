import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

class GameScreen extends FullCanvas implements Runnable {

    public Random random = new Random();
    public int gameState = -1;
    public static final byte STATE_PLAYING = 8;
    public byte[][] map = new byte[13][16];
    public static final byte MAX_ROW_MAP = 13;
    public static final byte MAX_COL_MAP = 16;
    public static final byte TILESET_COL = 14;
    public static final byte TILESET_ROW = 14;
    public static final byte TILE_SIZE = 11;
    public static final byte STAGE_Y = 32;
    public int screenWidth = 176;
    public int level;
    public static final byte IMG_SNOWSHAM = 0;
    public static final byte IMG_ITEM = 1;
    public static final byte IMG_PUMPKIN = 2;
    public static final byte IMG_SYSTEM = 3;
    public static final byte IMG_STAGEN = 4;
    public static final byte IMG_POP = 5;
    public static final byte IMG_DYNAMICBG = 6;
    public static final byte NUMBER_OF_STATIC_IMAGE = 7;
    public static final String IMG_FOLDER = "/img/";
    public static final String IMG_NAME_FORMAT = ".png";
    public Image[] staticImages;
    public Image[] images;
    public int[][] entities;
    public int[] flags2 = new int[8];
    public int[][] shots = new int[10][5];
    public int[][] items = new int[15][4];
    public int[][] bullets = new int[10][6];
    public int[] counters = new int[11];
    public int[] powerups = new int[4];
    public Image backBuffer;
    public static final int BUFFER_WIDTH = 176;
    public static final int BUFFER_HEIGHT = 143;
    public Image background;
    public Image backgroundImage;
    public boolean[] flags = new boolean[3];
    public static final byte USE_MUSIC_FLAG = 1;
    public Image[] fontImages;
    public long startTime;
    public long deadline;
    public Player music;
    public byte[][][][] frameData = new byte[15][][][];
    public byte[][][] boundaryBoxData;
    public static final byte BLANK_COLOR = 0;
    public byte[] widths = {0, 3, 4, 8, 8, 7, 5, 7, 10, 10, 3, 4, 8, 4, 1};
    public static final byte OWNER = 0;
    public static final byte XPOS = 1;
    public static final byte YPOS = 2;
    public static final byte DIRECTION = 3;
    public static final byte MS = 5;
    public static final byte DIRECTIONMS = 6;
    public static final byte HEIGHT = 7;
    public static final byte TIMEBOX = 8;
    public byte[] idleStates = {0, 0, 2, 6, 6, 5, 4, 5, 5, 6, 0, 0, 4, 0, 0};
    public int[] speeds = {450, 1500, 150, 500, 500, 500, 550, 500, 500, 500, 400, 450, 500, 400, 300};
    public int[] bonusData;
    public static final byte BONUS_STATE = 5;
    public int limit;
    public int[][] actors;
    public int[][] effects;
    public String[] imagePaths = {"", "", "", "/img/01.png", "/img/02.png", "/img/03.png", "/img/04.png", "/img/03.png",
            "/img/05.png", "/img/02.png", "/img/06.png", "/img/07.png", "/img/08.png", "/img/09.png", "/img/10.png",
            "/img/11.png", "/img/12.png"};
    public int[] cooldowns = new int[5];

    /**
     * Positions are fixed point with 8 fractional bits, so >>8 gives pixels, and rows count from
     * STAGE_Y. Returns false only when the top cell is blank, the cell height below it is solid,
     * and y sits on the last pixel row of its tile. Example: pixel 53 gives offset 21, which is
     * row 1, and 21 % 11 = 10.
     */
    public boolean isWalkable(int x, int y, int height)
    {
        // Capped at 10 pixels, less than one 11-pixel tile, so bottom is at most one row below
        // top.
        if (height > 2560)
        {
            height = 2560;
        }
        int top = (((y) >> 8) - STAGE_Y) / TILE_SIZE;
        int left = ((x) >> 8) / TILE_SIZE;
        int bottom = (((y) + height >> 8) - STAGE_Y) / TILE_SIZE;

        // Outside the map, and in row 0, a position always counts as walkable.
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
            // Tests the left edge and the edge 15 pixels to the right, each moved one step at this
            // type's speed. speeds is indexed by OWNER.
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
                // A negative OWNER marks an empty slot; type 14 never blocks.
                if (entities[i][OWNER] < 0 || entities[i][OWNER] == 14)
                {
                    continue;
                }
                if (entities[i][TIMEBOX] >= 120)
                {
                    int w1 = (frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2] - 15) >> 1;
                    int h1 = (frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][3] - 15) >> 1;
                    int w2 = (frameData[entities[0][OWNER]][entities[0][MS]][entities[0][DIRECTIONMS]][2] - 15) >> 1;
                    int h2 = (frameData[entities[0][OWNER]][entities[0][MS]][entities[0][DIRECTIONMS]][3] - 15) >> 1;

                    // Tests a 2 by 16 strip, 6 pixels in from the entity's left, against a 4 by 15
                    // box at the player. Only entities whose TIMEBOX is at least 120 are tested.
                    if (collides((entities[i][XPOS] >> 8) + 6, (entities[i][YPOS] >> 8) - 19 + 3, 2, 16, (entities[0][XPOS] >> 8) + 2, (entities[0][YPOS] >> 8) - 15, 4, 15))
                    {
                        // Blocks only when the player's y is more than 11 pixels above the
                        // entity's.
                        if ((entities[0][YPOS] >> 8) - (entities[i][YPOS] >> 8) + 19 < 8)
                        {
                            return false;
                        }
                    }
                }
            }
        }
        // Tests the left edge, the right edge 15 pixels over, then the middle at 7.5 pixels
        // (15*128). All three must pass.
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
            // Here x holds the vertical pixel offset and y the horizontal pixel, matching row and
            // col.
            int x = (entities[i][YPOS] >> 8) - STAGE_Y;
            int row = (x) / TILE_SIZE;
            // When facing right, the front edge is XPOS plus the current frame width.
            int y = (entities[i][XPOS] >> 8) + frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2];
            int col = (y) / TILE_SIZE;
            // True when the tile just ahead is solid with blank above it, or when the tile one row
            // up ahead is solid with blank above that. This is a step of one or two tiles.
            if ((col + 1 < map[row].length && row - 1 > 0) && (map[row][col + 1] != BLANK_COLOR && map[row - 1][col + 1] == BLANK_COLOR) || (col + 1 < map[row].length && row - 1 > 0 && row - 2 > 0) && (map[row - 1][col + 1] != BLANK_COLOR && map[row - 2][col + 1] == BLANK_COLOR))
            {
                return true;
            }
        }
        else
        {
            int x = (entities[i][YPOS] >> 8) - STAGE_Y;
            int row = (x) / TILE_SIZE;
            int y = (entities[i][XPOS]) >> 8;
            int col = (y) / TILE_SIZE;
            // When facing left, the test uses the column before the left edge. Column 0 is never
            // tested, since col-1 must be above 0.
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
        // The column is taken at the right edge, 15 pixels past XPOS, after the step.
        int col = (((entities[i][XPOS] + speed) >> 8) + 15) / TILE_SIZE;
        if (row >= map.length)
        {
            return false;
        }

        boolean value;
        // Tile blocking applies only while the entity is between pixel rows 32 and 175; outside
        // that band it moves freely.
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
            // Clamped so the frame's right edge stays inside the 176-pixel buffer. Returning false
            // tells the caller the move was cut short.
            if (((entities[i][XPOS]) >> 8) + frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2] >= BUFFER_WIDTH)
            {
                entities[i][XPOS] = (BUFFER_WIDTH - frameData[entities[i][OWNER]][entities[i][MS]][entities[i][DIRECTIONMS]][2]) << 8;
                value = false;
            }

            // the player rides along with the entity it stands on
            if (value && i == flags2[4] && entities[0][DIRECTION] != 1)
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
            // Column 0 is never tested for a wall; the clamp at 0 below bounds the move there.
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
            if (value && i == flags2[4] && entities[0][DIRECTION] != 0)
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
            // Offsets over one tile are cut to 10 pixels, so bottom is at most one row below top.
            offsetY = TILE_SIZE * 256 - 256;
        }
        int top = (((y) >> 8) - STAGE_Y) / TILE_SIZE;
        int left = ((x) >> 8) / TILE_SIZE;
        int bottom = (((y) + offsetY >> 8) - STAGE_Y) / TILE_SIZE;
        if ((top + 1 < MAX_ROW_MAP) && (top + 1 > 0) && left < MAX_COL_MAP)
        {
            if (map[top][left] == BLANK_COLOR && map[bottom][left] != BLANK_COLOR)
            {
                // Returns the distance from y to the last pixel row above the solid tile. Example:
                // bottom = 3 gives pixel 32 + 33 - 1 = 64, so the result is (64<<8) - y.
                return ((STAGE_Y + bottom * TILE_SIZE - 1) << 8) - y;
            }
        }
        return offsetY;
    }
    public int computeWallLimit(int x, int y, int width, int speed)
    {
        // Returns an absolute y: the smaller of the two edges' allowed drops, so the edge with the
        // nearer floor wins.
        return y + Math.min(clampToWall(x, y, speed), clampToWall(x + width * 256, y, speed));
    }

    public boolean findCollidingEnemy()
    {
        for (int i = 1; i < entities.length; i++)
        {
            if (entities[i][OWNER] < 0)
            {
                continue;
            }
            // These offsets centre a 15-pixel box in each frame; a frame 25 pixels wide gives
            // (25-15)>>1 = 5.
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
                    // Records which entity the player touches; moveRight and moveLeft then carry
                    // the player along with it.
                    flags2[4] = i;
                    return true;
                }
            }
        }
        return false;
    }

    public void loadStage(int stage)
    {
        if (images != null)
        {
            images = null;
        }
        
        if (backBuffer == null)
        {
            backBuffer = Image.createImage(BUFFER_WIDTH, BUFFER_HEIGHT );
        }
        
        Object none = null;
        try
        {
            // read this stage's tile rows
            DataInputStream is = new DataInputStream(Class.forName("SnowBros").getResourceAsStream("map.bin"));
            // Each stage takes 208 bytes, one byte per cell of the 13 by 16 map. If reading fails,
            // the rows not read keep the previous stage's tiles.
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
                // Levels up to 6 use bg1, levels 7 to 13 use bg2, and later levels use bg3.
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
        // The image is drawn again, mirrored, to its own right, so a half-width image fills the
        // buffer.
        dg.drawImage(background, background.getWidth(), 0, 0, DirectGraphics.FLIP_HORIZONTAL);

        // Released and collected before the tileset loads, so both images are never held at once.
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
                // Masked to 0..255 because byte is signed; 0 is a blank cell.
                int index = 255 & map[i][j];
                if (index == BLANK_COLOR) // blank
                {
                }
                else
                {
                    g.setClip(j * TILE_SIZE, i * TILE_SIZE, TILE_SIZE, TILE_SIZE);
                    g.clipRect(j * TILE_SIZE, i * TILE_SIZE, TILE_SIZE, TILE_SIZE);
                    if (index % TILESET_COL != 0)
                    {
                        // Tile indices are 1-based and the tileset is 14 tiles wide, so index n
                        // comes from column (n-1)%14 and row (n-1)/14. The image is shifted so
                        // that tile lands in cell (j, i), and the clip hides the rest. For
                        // example, index 15 takes column 0 of row 1.
                        g.drawImage(backgroundImage, (j - (index % TILESET_COL) + 1) * TILE_SIZE, (i - (index / TILESET_ROW)) * TILE_SIZE, 0);
                    }
                    else
                    {
                        // An index that is a multiple of 14 is the last tile of its row, so index
                        // 14 takes column 13 of row 0. The division uses TILESET_ROW, so it must
                        // stay equal to TILESET_COL.
                        g.drawImage(backgroundImage, (j - TILESET_COL + 1) * TILE_SIZE, (i - index / TILESET_ROW + 1) * TILE_SIZE, 0);
                    }
                }
            }
        }
        // Only the composed back buffer is kept; the source images are released.
        backgroundImage = null;
        background = null;
        System.gc();
    }

    public void flipSpriteStates()
    {
        // swap the player's state between its two variants, chosen by flags2[0]
        if (flags2[0] == 1)
        {
            // States 0, 1, 2 and 4 map to 6, 7, 8 and 9, and back again; any other state is left
            // as it is.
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
        // Every state except 3 restarts at frame 0 after the swap.
        if (entities[0][MS] != 3)
        {
            entities[0][DIRECTIONMS] = 0;
        }
    }

    public void loadStaticImages()
    {
        // Images load only once; later calls keep the existing ones.
        if (staticImages != null)
        {
            return;
        }

        System.gc();
        staticImages = new Image[NUMBER_OF_STATIC_IMAGE];
        Object none = null;
        try
        {
            // Six files fill slots 0 to 5; slot IMG_DYNAMICBG is drawn below instead of loaded.
            String fileName[] = new String[6];
            fileName[IMG_SNOWSHAM] = IMG_FOLDER + "snowbros" + IMG_NAME_FORMAT;
            fileName[IMG_ITEM] = IMG_FOLDER + "item" + IMG_NAME_FORMAT;
            fileName[IMG_PUMPKIN] = IMG_FOLDER + "pumpkin" + IMG_NAME_FORMAT;
            fileName[IMG_SYSTEM] = IMG_FOLDER + "system" + IMG_NAME_FORMAT;
            fileName[IMG_STAGEN] = "/ui/stagen" + IMG_NAME_FORMAT;
            fileName[IMG_POP] = IMG_FOLDER + "pop" + IMG_NAME_FORMAT;
            for (int i = 0; i < fileName.length; i++)
            {
                staticImages[i] = Image.createImage(fileName[i]);
                System.gc();
            }
            staticImages[IMG_DYNAMICBG] = Image.createImage(screenWidth, STAGE_Y);
            Graphics g = staticImages[IMG_DYNAMICBG].getGraphics();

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
                // About half the time this draws the 5 by 5 piece, otherwise the 3 by 3 one.
                if ((random.nextInt()) > 0)
                {
                    // Taking % before Math.abs keeps each coordinate within 0 to width-1.
                    drawClipped(g, staticImages[IMG_SYSTEM], Math.abs(random.nextInt() % screenWidth), Math.abs(random.nextInt() % STAGE_Y), 88, 19, 5, 5, false);
                }
                else
                {
                    drawClipped(g, staticImages[IMG_SYSTEM], Math.abs(random.nextInt() % screenWidth), Math.abs(random.nextInt() % STAGE_Y), 89, 26, 3, 3, false);
                }
            }

            // source rectangles for the pieces along the bottom edge
            int[][] stalactitesFrames = {{40, 0, 18, 4},
                {40, 4, 32, 5},
                {59, 0, 17, 4}
            };
            // The step is the width of the piece just drawn, so pieces sit edge to edge; each is
            // bottom-aligned to STAGE_Y.
            for (int i = 0; i < screenWidth; i += stalactitesFrames[buffer][2])
            {
                buffer = Math.abs(random.nextInt() % 3);
                drawClipped(g, staticImages[IMG_SYSTEM], i, STAGE_Y - stalactitesFrames[buffer][3], stalactitesFrames[buffer][0], stalactitesFrames[buffer][1], stalactitesFrames[buffer][2], stalactitesFrames[buffer][3], false);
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
        // If one file fails to load, the rest of the array stays null.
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
        // One image per type listed for this level; imagePaths is indexed by type id.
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

        // Slots 0 to 2 are kept across stages; only the monster slots are released.
        for (int i = 3; i < frameData.length; i++)
        {
            if (frameData[i] != null)
            {
                frameData[i] = null;
            }
        }
        System.gc();
        // byte size of each monster's block in the stream, used to skip monsters not in this stage
        monStreamSize = new short[]
                {
                    75, 111, 70, 43, 110, 154, 161, 44, 42, 91, 51, 15
                };
        int numberOfFrame = 0;
        Object none = null;
        try
        {
            DataInputStream is = new DataInputStream(Class.forName("SnowBros").getResourceAsStream("monstermartix.bin"));

            for (int i = 0; i < monStreamSize.length; i++)
            {
                int j = 0;
                // Searches this level's list for type i+3. Reaching the end means the type is
                // unused here, and its block is skipped.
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
                    // Reading stops once every listed type is loaded, so the order of types in the
                    // list does not matter.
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

        // Level 18 replaces slot 14 with fixed data instead of what the stream gave.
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
            // One slot per entry in this level's list, plus slot 0 for the player. Levels 6, 13
            // and 18 use fixed sizes.
            entities = new int[animationData[level].length + 1][12];
        }

        entities[0][OWNER] = 0;
        entities[0][MS] = 0;
        entities[0][DIRECTION] = 0;
        // The player starts mid-screen: 176<<7 is pixel 88 in fixed point.
        entities[0][XPOS] = screenWidth << 7;
        entities[0][YPOS] = 163 << 8;

        // A value of -1 means the player touches no entity.
        flags2[4] = -1;
        flags2[5] = -1;
        powerups[3] = powerups[2];

        if (level == 6)
        {
            for (int i = 1; i < entities.length; i++)
            {
                // An OWNER of -1 marks a free slot; loops over entities skip it.
                entities[i][OWNER] = -1;
            }
            bonusData[0] = -1;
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

            limit = 30;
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
            limit = 30;
        }
        else
        {
            limit = 30;

            for (int i = 1; i < entities.length; i++)
            {
                entities[i][OWNER] = animationData[level][i - 1][0];
                entities[i][XPOS] = animationData[level][i - 1][1] << 8;
                // The entity spawns at the top in state 2 and drops to its row in updateEnemies.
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
                    // Type 10 is placed straight at its row and is not dropped.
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
            // A first field of -1 marks a free slot.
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
     * srcX and srcY are where the piece lands on g; x and y give its position inside image. The
     * clip limits drawing to width by height.
     */
    public void drawClipped(Graphics g, Image image, int srcX, int srcY, int x, int y, int width, int height, boolean transform)
    {
        if (transform)
        {
            DirectGraphics dg = DirectUtils.getDirectGraphics(g);
            g.setClip(srcX, srcY, width, height);
            g.clipRect(srcX, srcY, width, height);
            // When mirrored, the piece's columns sit at image width - x - width, so shifting by
            // that lands it at srcX. Example: image width 100, x 10, piece 5 wide, drawn at srcX -
            // 85.
            dg.drawImage(image, srcX - image.getWidth() + x + width, srcY - y, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
        else
        {
            g.setClip(srcX, srcY, width, height);
            g.clipRect(srcX, srcY, width, height);
            g.drawImage(image, srcX - x, srcY - y, 0);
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
                        // Drops 1000/256, about 3.9 pixels, per call until it reaches the target
                        // row, then stops exactly on it.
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
        // Play begins only once every entity has reached its row, and the timer starts at that
        // moment.
        if (i == entities.length)
        {
            gameState = STATE_PLAYING;

            if (flags[USE_MUSIC_FLAG])
            {
                startMusic(music);
            }
            startTime = System.currentTimeMillis();
        }
    }
}
