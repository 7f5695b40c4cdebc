/**
 * Runs the stage intro on its own thread. GameScreen starts it with gameState 6 on every new
 * game, continue and stage change: a black band rises over the old screen while run() builds the
 * stage, then shrinks to uncover the new stage with the level number, and play begins.
 */
class StageRunner implements Runnable {

    // Pixels the band grows or shrinks per 50 ms tick.
    private static final int STEP = 16;

    private final GameScreen screen;

    StageRunner(GameScreen screen) {
        this.screen = screen;
    }

    public void run() {
        screen.dialogOpen = false;
        for (screen.frame = 0; screen.frame < screen.screenHeight; screen.frame += STEP) {
            tick();
        }
        screen.frame = screen.screenHeight;
        // run() builds the stage while gameState is 6 and sets loaded once it is done.
        while (!screen.loaded) {
            tick();
        }
        screen.dialogOpen = true;
        for (; screen.frame > 0; screen.frame -= STEP) {
            tick();
        }
        screen.frame = 0;
        screen.startTime = System.currentTimeMillis();
        // Levels 6, 13 and 18 have no monsters to drop in (state 7): they start their own play
        // states, and the music with them, as updateEnemies does for the others.
        if (screen.level == 6 || screen.level == 13 || screen.level == 18) {
            if (screen.options[GameScreen.USE_MUSIC_FLAG]) {
                screen.startMusic(screen.music);
            }
            screen.gameState = screen.level == 6 ? 10 : screen.level == 13 ? 11 : 12;
        } else {
            screen.gameState = 7;
        }
    }

    private void tick() {
        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
        }
    }
}
