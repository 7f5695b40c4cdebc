/*
 * Calls GameScreen's rule methods directly on the running MIDlet's screen and checks their results
 * against worked numbers. The game thread keeps running on the same object, so the tests that swap
 * out the map or the entities array put it back afterwards. The flight test runs its call on the
 * event thread through callSerially, between two frames.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Display;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The rules the jobs rest on, on the running MIDlet's canvas: the score table, the saved records,
 * the monster frames, the flight limit, the tile collisions and the box test.
 */
public class RulesTest {

    /** States and frames of monster types 3 to 14. */
    private static final int[][] MONSTERS = {{10, 16}, {10, 25}, {9, 15}, {6, 9}, {9, 25}, {13, 35}, {12, 37}, {3, 10},
            {5, 9}, {10, 20}, {6, 11}, {2, 3}};

    private GameScreen game;

    @Before
    public void startPhone() throws Exception {
        game = Phone.start();
    }

    @Test
    public void insertScoreKeepsTableHighestFirst() {
        game.highScores = new int[] {900, 700, 500, 300, 100};
        game.newScoreRank = -1;
        game.score = 50;
        game.insertScore();
        // 50 is below the last row, 100, so the table stays as it was and newScoreRank stays -1.
        assertArrayEquals("a score below the last row changes nothing", new int[] {900, 700, 500, 300, 100}, game.highScores);
        assertEquals(-1, game.newScoreRank);

        // 600 goes between 700 and 500: the rows from index 2 move down one place, and 100 drops
        // off the end.
        game.score = 600;
        game.insertScore();
        assertArrayEquals(new int[] {900, 700, 600, 500, 300}, game.highScores);
        assertEquals(2, game.newScoreRank);

        game.score = 1000;
        game.insertScore();
        assertArrayEquals(new int[] {1000, 900, 700, 600, 500}, game.highScores);
        assertEquals(0, game.newScoreRank);
    }

    @Test
    public void recordsRoundTripAndDefaults() {
        game.highScores = new int[] {5000, 4000, 3000, 2000, 1000};
        game.continueLevel = 13;
        game.options = new boolean[] {true, false, true};
        // The store is named, so roundTrip is kept apart from the game's own SnowBros records.
        game.saveRecords("roundTrip");

        game.highScores = new int[5];
        game.continueLevel = 0;
        game.options = new boolean[3];
        game.loadRecords("roundTrip");
        assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, game.highScores);
        assertEquals(13, game.continueLevel);
        assertArrayEquals(new boolean[] {true, false, true}, game.options);

        // A store never written gives the defaults: an all-zero table, continue level 0, Audio
        // off, and Music and Auto on.
        game.loadRecords("emptyStore");
        assertArrayEquals(new int[5], game.highScores);
        assertEquals(0, game.continueLevel);
        assertFalse(game.options[0]);
        assertTrue(game.options[1]);
        assertTrue(game.options[2]);
    }

    @Test
    public void loadMonsterDataGivesEachListedTypeItsFrames() {
        for (int level = 0; level < 19; level++) {
            game.level = level;
            game.loadMonsterData();
            for (int type = 3; type < 15; type++) {
                boolean listed = false;
                for (int i = 0; i < game.monsterMatrix[level].length; i++) {
                    listed |= game.monsterMatrix[level][i] == type;
                }
                // A type is checked only on levels whose monsterMatrix row lists it; type 14 on
                // level 18 is left out.
                if (!listed || (level == 18 && type == 14)) {
                    continue;
                }
                byte[][][] states = game.frameData[type];
                assertEquals("states of type " + type, MONSTERS[type - 3][0], states.length);
                int frames = 0;
                for (int s = 0; s < states.length; s++) {
                    assertTrue("type " + type + " state " + s + " has a frame", states[s].length > 0);
                    frames += states[s].length;
                }
                assertEquals("frames of type " + type, MONSTERS[type - 3][1], frames);
                if (type == 8) {
                    // Type 8 draws state 12 with state 8's frame index, so state 12 needs at least
                    // as many frames.
                    assertTrue("state 12 is drawn with state 8's frame index", states[12].length >= states[8].length);
                }
            }
        }
    }

    @Test
    public void fallingBodyStopsOnTheLastPixelRowAboveATile() {
        byte[][] map = game.map;
        game.map = new byte[13][16];
        game.map[5][2] = 1;
        // x 22 gives column (22 + 8) / 11 = 2, the tile's column. A 10-pixel fall from y 80 would
        // reach 90, but it stops at 86.
        int x = 22 << 8;
        // row 4 spans pixels 76 to 86; its last pixel row is 86, just above the tile in row 5
        assertEquals(86 << 8, game.computeWallLimit(x, 80 << 8, 15, 10 << 8));
        // At x 40 the column is (40 + 8) / 11 = 4, which is empty, so the 2-pixel step goes
        // through: 80 + 2 = 82.
        assertEquals("no tile below: the fall goes on", 82 << 8, game.computeWallLimit(40 << 8, 80 << 8, 15, 2 << 8));
        // isWalkable is false for a body resting on that last row over the tile, and true one
        // pixel higher or one column over.
        assertFalse("standing", game.isWalkable(x, 86 << 8, 500));
        assertTrue("above the last row", game.isWalkable(x, 85 << 8, 500));
        assertTrue("beside the tile", game.isWalkable(40 << 8, 86 << 8, 500));
        // Restores the game's map, which the game thread goes on using.
        game.map = map;
    }

    @Test
    public void flightStopsWithTheSpriteTopAtItsUpperLimit() throws Exception {
        final int[] flier = new int[12];
        // The flier starts at y 83, one pixel below where the test expects it to stop, 82 (the top
        // limit 50 plus 32).
        flier[2] = 83 << 8;
        flier[6] = game.frameData[0][0].length - 1;
        final CountDownLatch done = new CountDownLatch(1);
        // on the emulator's event thread, between two frames, so the running screen leaves it alone
        Display.getDisplay(MIDletBridge.getCurrentMIDlet()).callSerially(new Runnable() {
            public void run() {
                int[][] entities = game.entities;
                // updateFlight reads game.entities, so the flier is put in alone, and the real
                // array is restored before the latch opens.
                game.entities = new int[][] {flier};
                game.updateFlight(0, 0);
                game.entities = entities;
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals("the top stops at 50, 32 pixels above y", (50 + 32) << 8, flier[2]);
        assertEquals("then it turns down", 1, flier[7]);
    }

    @Test
    public void collidesCountsTouchingEdges() {
        // A box at 0 of size 10 touches one at 10 on either axis, and that counts as a hit; a
        // 2-pixel gap, at 12, does not.
        assertTrue(game.collides(0, 0, 10, 10, 10, 0, 10, 10));
        assertTrue(game.collides(0, 0, 10, 10, 0, 10, 10, 10));
        assertFalse(game.collides(0, 0, 10, 10, 12, 0, 10, 10));
        assertFalse(game.collides(0, 0, 10, 10, 0, 12, 10, 10));
    }
}
