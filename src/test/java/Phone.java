import java.util.concurrent.Callable;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the real MIDlet once per JVM in MicroEmulator's headless launcher and
 * presses keys through the emulator's event queue, as a phone does.
 */
class Phone {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, SELECT = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private static GameScreen screen;

    static synchronized GameScreen start() throws Exception {
        if (screen == null) {
            Thread emulator = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "SnowBros"});
                }
            });
            emulator.setDaemon(true);
            emulator.start();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // Display.getDisplay creates a Display while the MIDlet has none, so it is
                    // called only once the MIDlet's own is in place.
                    MIDlet midlet = MIDletBridge.getCurrentMIDlet();
                    MIDletAccess access = midlet == null ? null : MIDletBridge.getMIDletAccess(midlet);
                    return access != null && access.getDisplayAccess() != null
                            && Display.getDisplay(midlet).getCurrent() instanceof GameScreen;
                }
            }, 60000);
            screen = (GameScreen) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
        }
        return screen;
    }

    /** Starts the MIDlet and brings it to the title menu (gameState 2): a key skips the splash. */
    static GameScreen title() throws Exception {
        final GameScreen game = start();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return game.gameState >= 0;
            }
        });
        if (game.gameState == 0) {
            press(SELECT);
        }
        awaitState(game, 2);
        return game;
    }

    static void keyDown(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
    }

    static void keyUp(int code) {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
    }

    /** A short press: down, two frames held, up. */
    static void press(int code) throws InterruptedException {
        keyDown(code);
        Thread.sleep(100);
        keyUp(code);
        Thread.sleep(100);
    }

    static void awaitState(final GameScreen game, final int state) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return game.gameState == state;
            }
        });
    }

    static void await(Callable<Boolean> condition) throws Exception {
        await(condition, 30000);
    }

    /** Waits for the condition, failing the test after timeout milliseconds. */
    static void await(Callable<Boolean> condition, long timeout) throws Exception {
        long end = System.currentTimeMillis() + timeout;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in " + timeout + " ms");
            }
            Thread.sleep(20);
        }
    }
}
