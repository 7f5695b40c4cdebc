import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The score table and the saved records, on the running MIDlet's canvas. */
public class RecordsTest {

    private GameScreen game;

    @Before
    public void startPhone() throws Exception {
        game = Phone.start();
    }

    @Test
    public void insertScoreKeepsTableHighestFirst() {
        game.cooldowns = new int[] {900, 700, 500, 300, 100};
        game.currentLevel = -1;
        game.score = 50;
        game.insertScore();
        assertArrayEquals("a score below the last row changes nothing", new int[] {900, 700, 500, 300, 100}, game.cooldowns);
        assertEquals(-1, game.currentLevel);

        game.score = 600;
        game.insertScore();
        assertArrayEquals(new int[] {900, 700, 600, 500, 300}, game.cooldowns);
        assertEquals(2, game.currentLevel);

        game.score = 1000;
        game.insertScore();
        assertArrayEquals(new int[] {1000, 900, 700, 600, 500}, game.cooldowns);
        assertEquals(0, game.currentLevel);
    }

    @Test
    public void recordsRoundTripAndDefaults() {
        game.cooldowns = new int[] {5000, 4000, 3000, 2000, 1000};
        game.continueLevel = 13;
        game.flags = new boolean[] {true, false, true};
        game.saveRecords("roundTrip");

        game.cooldowns = new int[5];
        game.continueLevel = 0;
        game.flags = new boolean[3];
        game.loadRecords("roundTrip");
        assertArrayEquals(new int[] {5000, 4000, 3000, 2000, 1000}, game.cooldowns);
        assertEquals(13, game.continueLevel);
        assertArrayEquals(new boolean[] {true, false, true}, game.flags);

        game.loadRecords("emptyStore");
        assertArrayEquals(new int[5], game.cooldowns);
        assertEquals(0, game.continueLevel);
        assertFalse(game.flags[0]);
        assertTrue(game.flags[1]);
        assertTrue(game.flags[2]);
    }
}
