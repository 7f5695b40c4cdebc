/*
 * Drives the title menu of the running MIDlet through Phone's key presses and checks the fields
 * GameScreen exposes. Each test starts from the title (gameState 2) and waits on gameState to see
 * which screen a selection opened: 4 for help, 13 for the ranking, 5 for the options. Phone.start
 * hands every test the same GameScreen, so each test leaves the menu where the next one can use
 * it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;

/** The title menu and the screens it opens, through the real MIDlet. */
public class MenuTest {

    /**
     * The one screen shared by all tests in this JVM, as Phone.start creates it only once.
     */
    private GameScreen game;

    @Before
    public void toTitle() throws Exception {
        game = Phone.start();
        // An earlier test may have left the screen elsewhere; Phone.title skips the splash and
        // waits for state 2.
        if (game.gameState != 2) {
            game = Phone.title();
        }
    }

    @Test
    public void menuWrapsAround() throws Exception {
        // Five DOWN presses from item 0 reach the last item, 5; one more wraps to 0, and UP wraps
        // back to 5.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.DOWN);
        }
        assertEquals(5, game.menuIndex);
        Phone.press(Phone.DOWN);
        assertEquals(0, game.menuIndex);
        Phone.press(Phone.UP);
        assertEquals(5, game.menuIndex);
        // Leaves the cursor back on item 0 for the next test.
        Phone.press(Phone.DOWN);
    }

    @Test
    public void helpScrollsAndReturns() throws Exception {
        select(2);
        Phone.awaitState(game, 4);
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.helpStrings != null;
            }
        });
        assertTrue(game.helpStrings.length >= 27);
        // Help opens with scrollOffset 15; holding DOWN scrolls until it goes below 0, and holding
        // UP brings it back up.
        assertEquals(15, game.scrollOffset);
        Phone.keyDown(Phone.DOWN);
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.scrollOffset < 0;
            }
        });
        Phone.keyUp(Phone.DOWN);
        Phone.keyDown(Phone.UP);
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.scrollOffset == 15;
            }
        });
        // UP stays held 300 ms past the top to check that the offset does not climb above 15.
        Thread.sleep(300);
        Phone.keyUp(Phone.UP);
        assertEquals("up stops at the top", 15, game.scrollOffset);
        Phone.keyDown(Phone.RIGHT_SOFT);
        Phone.awaitState(game, 2);
        Phone.keyUp(Phone.RIGHT_SOFT);
    }

    @Test
    public void rankingReturns() throws Exception {
        select(3);
        Phone.awaitState(game, 13);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(game, 2);
    }

    @Test
    public void optionsExcludeEachOtherAndSave() throws Exception {
        select(4);
        Phone.awaitState(game, 5);
        // Brings Audio (item 0) off and Music (item 1) on, whatever was saved, so the toggles
        // below start from a known pair.
        if (game.options[0]) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.DOWN);
        if (!game.options[1]) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.UP);
        Phone.press(Phone.RIGHT);
        assertTrue("Audio on", game.options[0]);
        assertFalse("switches Music off", game.options[1]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        assertTrue("Music on", game.options[1]);
        assertFalse("switches Audio off", game.options[0]);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        boolean auto = game.options[2];
        // Leaving with the right soft key is expected to save the options; the fields are then
        // scrambled, and loadRecords must restore them.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.awaitState(game, 2);

        game.options[0] = true;
        game.options[1] = false;
        game.options[2] = !auto;
        game.loadRecords("SnowBros");
        assertFalse(game.options[0]);
        assertTrue(game.options[1]);
        assertEquals(auto, game.options[2]);
    }

    private void select(int item) throws Exception {
        // DOWN wraps, so this reaches the item from any cursor position.
        while (game.menuIndex != item) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
    }
}
