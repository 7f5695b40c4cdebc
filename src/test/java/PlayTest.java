/*
 * Plays the real game from a fresh New Game in every test, changing only GameScreen fields to set
 * up a case, then lets the game thread act and waits for the result. Positions in entities are
 * fixed point with 8 fraction bits, so x >> 8 is a pixel and 10 << 8 is ten pixels. Row 0 of
 * entities is the player, and entry 0 of each row is its type, -1 for an empty slot. The helpers
 * at the end keep a stage running without monsters, clear it to load the next level, place a
 * monster, drop an item, and hold a key until a condition holds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The play jobs, through the real MIDlet: each test starts a new game from the title and lets
 * the game's own code run; a test only puts the game into a state through its fields.
 */
public class PlayTest {

    /**
     * The shared screen from Phone.start, which keeps running between tests.
     */
    private GameScreen game;

    @Before
    public void newGame() throws Exception {
        game = Phone.start();
        if (game.gameState != 2) {
            // States 7 to 12 are play; the left soft key pauses (state 3), and item 0 of the pause
            // menu goes back to the title.
            if (game.gameState >= 7 && game.gameState <= 12) {
                Phone.press(Phone.LEFT_SOFT);
                Phone.awaitState(game, 3);
                game.menuIndex = 0;
                Phone.press(Phone.SELECT);
            } else if (game.gameState == 13) {
                // The ranking (state 13) is left with the right soft key.
                Phone.press(Phone.RIGHT_SOFT);
            }
            game = Phone.title();
        }
        while (game.menuIndex != 0) {
            Phone.press(Phone.UP);
        }
        Phone.press(Phone.SELECT);
        // A new game passes through StageRunner's intro (6), the monsters dropping in (7) and then
        // play (8).
        Phone.awaitState(game, 6);
        Phone.awaitState(game, 7);
        Phone.awaitState(game, 8);
    }

    @Test
    public void newGameBuildsStageZeroAndPlays() {
        assertEquals(0, game.level);
        assertEquals(3, game.lives);
        assertEquals(0, game.score);
        // counters[6] holds the seconds left on the stage timer.
        assertTrue("the 60 second timer runs", game.counters[6] >= 59);
        assertEquals(game.animationData[0].length + 1, game.entities.length);
        for (int i = 1; i < game.entities.length; i++) {
            // After the player, each monster slot takes its type from the matching row of the
            // level's animationData, one slot per row.
            assertEquals(game.animationData[0][i - 1][0], game.entities[i][0]);
        }
        assertEquals("the floor under the player", 1, game.map[12][8]);
    }

    @Test
    public void playerMovesJumpsAndFires() throws Exception {
        keepStageWithoutMonsters();
        final int x = game.entities[0][1];
        hold(Phone.RIGHT, new Callable<Boolean>() {
            public Boolean call() {
                return game.entities[0][1] > x + (10 << 8);
            }
        });
        final int right = game.entities[0][1];
        hold(Phone.LEFT, new Callable<Boolean>() {
            public Boolean call() {
                return game.entities[0][1] < right - (10 << 8);
            }
        });

        final int y = game.entities[0][2];
        hold(Phone.UP, new Callable<Boolean>() {
            public Boolean call() {
                return game.entities[0][2] < y - (10 << 8);
            }
        });
        // Player state 0 is taken as standing again after the jump.
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.entities[0][5] == 0;
            }
        });
        // The player's y sits 32 pixels below the map's top, and tiles are 11 pixels high. For y
        // >> 8 = 86, feet is 54, which is row 4 at pixel 10 of it; the tile checked is then in row
        // 5, column ((x >> 8) + 8) / 11.
        int feet = (game.entities[0][2] >> 8) - 32;
        assertEquals("lands on the last pixel row of a tile", 10, feet % 11);
        assertTrue("on a solid tile", game.map[feet / 11 + 1][((game.entities[0][1] >> 8) + 8) / 11] != 0);

        // With Auto (options[2]) off, holding SELECT fires; with it on, each press toggles
        // continuous fire in playerFlags[0].
        game.options[2] = false;
        hold(Phone.SELECT, new Callable<Boolean>() {
            public Boolean call() {
                return anyShot();
            }
        });

        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.playerFlags[0] == 0;
            }
        });
        game.options[2] = true;
        Phone.press(Phone.SELECT);
        assertEquals("Auto: continuous fire on", 1, game.playerFlags[0]);
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return anyShot();
            }
        });
        Phone.press(Phone.SELECT);
        assertEquals("Auto: continuous fire off", 0, game.playerFlags[0]);
    }

    @Test
    public void shotsFreezeAMonsterAndAKickRollsIt() throws Exception {
        keepStageWithoutMonsters();
        game.options[2] = false;
        game.playerFlags[6] = 400;
        game.entities[0][3] = 1;
        final int m = placeMonster(16);
        hold(Phone.SELECT, new Callable<Boolean>() {
            public Boolean call() {
                // Shots raise the monster's entry 8 until it passes 120, by which point its state,
                // entry 5, should read 3 (frozen).
                return game.entities[m][8] > 120;
            }
        });
        assertEquals("frozen", 3, game.entities[m][5]);
        int score = game.score;
        assertTrue("each freezing hit scores", score > 0);
        // A SELECT next to the frozen monster kicks it: its type becomes 1 and the score rises by
        // exactly 100.
        Phone.press(Phone.SELECT);
        assertEquals("kicked, it rolls", 1, game.entities[m][0]);
        assertEquals(score + 100, game.score);
    }

    @Test
    public void itemsScoreAndApplyWithALifeAt30000() throws Exception {
        keepStageWithoutMonsters();
        // From 29000, item 3 adds 2000 and crosses 30000 once, so lives rise by one and
        // lastBonusScore records 30000.
        game.score = 29000;
        game.lastBonusScore = 0;
        final int lives = game.lives;
        walkInto(3);
        assertEquals(31000, game.score);
        assertEquals("one extra life at 30000 points", lives + 1, game.lives);
        assertEquals(30000, game.lastBonusScore);
        assertEquals("the potion gives the flying state", 12, game.entities[0][5]);
    }

    @Test
    public void timerEndBringsThePumpkin() throws Exception {
        keepStageWithoutMonsters();
        // counters[3] is -1 while no pumpkin is out.
        assertEquals(-1, game.counters[3]);
        // With one second left, the timer runs out within a second of play.
        game.counters[6] = 1;
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.counters[3] > 0;
            }
        });
        assertEquals(0, game.counters[6]);
    }

    @Test
    public void shardStartsTheBonusRoundUntilItsMonstersAreGone() throws Exception {
        keepStageWithoutMonsters();
        int[][] stage = game.entities;
        walkInto(10);
        Phone.awaitState(game, 9);
        // The bonus round swaps in its own entities array with five slots.
        assertEquals(5, game.entities.length);
        for (int i = 1; i < game.entities.length; i++) {
            game.entities[i][0] = -1;
        }
        // Shifts frameTime back by 10000 ms before waiting for play (state 8) to return.
        game.frameTime -= 10000;
        Phone.awaitState(game, 8);
        // The stage's own array object comes back, not a copy of it.
        assertSame("the stage's own monsters are back", stage, game.entities);
    }

    @Test
    public void touchingAMonsterCostsALifeAndTheLastEndsTheGame() throws Exception {
        keepStageWithoutMonsters();
        // playerFlags[6] is zeroed before each touch that should cost a life, and placeMonster(0)
        // puts the monster right on the player.
        game.playerFlags[6] = 0;
        placeMonster(0);
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.lives == 2;
            }
        });
        // Player state 13 lasts while the lost life plays out; after it, the game goes on in state
        // 8.
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.entities[0][5] != 13;
            }
        });
        assertEquals("plays on", 8, game.gameState);

        game.lives = 1;
        game.score = 4321;
        game.playerFlags[6] = 0;
        placeMonster(0);
        // Losing the last life goes to the ranking (13), where insertScore sets newScoreRank.
        Phone.awaitState(game, 13);
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.newScoreRank >= 0;
            }
        });
        Thread.sleep(200);
        assertEquals(0, game.lives);
        assertEquals(4321, game.highScores[game.newScoreRank]);
        int[] table = game.highScores.clone();
        // Clearing the field and loading the table back shows that it was written to the record
        // store.
        game.highScores = new int[5];
        game.loadRecords("SnowBros");
        assertArrayEquals("the table is saved", table, game.highScores);
    }

    @Test
    public void clearedStageLoadsTheNextLevel() throws Exception {
        clearStage();
        assertEquals(1, game.level);
        assertEquals(game.animationData[1].length + 1, game.entities.length);
    }

    @Test
    public void pauseMenuResumesAndQuits() throws Exception {
        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(game, 3);
        // In the pause menu, RIGHT then SELECT resumes; later, a SELECT without moving quits to
        // the title.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.SELECT);
        Phone.awaitState(game, 8);

        // pauseApp and startApp switch between pause and play at once, without going through the
        // event queue.
        MIDletBridge.getMIDletAccess().pauseApp();
        assertEquals(3, game.gameState);
        MIDletBridge.getMIDletAccess().startApp();
        assertEquals(8, game.gameState);

        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(game, 3);
        Phone.press(Phone.SELECT);
        Phone.awaitState(game, 2);
    }

    @Test
    public void bossLevelsEndInTheNextLevelAndContinueStartsThere() throws Exception {
        game.level = 5;
        clearStage();
        assertEquals(6, game.level);
        // StageRunner starts level 6 directly in state 10, with no drop-in.
        Phone.awaitState(game, 10);
        // These bonusData values end the level 6 round; then the stage intro runs again and level
        // 7 plays.
        game.bonusData[8] = 0;
        game.bonusData[0] = 4;
        Phone.awaitState(game, 6);
        Phone.awaitState(game, 8);
        assertEquals(7, game.level);
        assertEquals("saved for continue", 7, game.continueLevel);

        Phone.press(Phone.LEFT_SOFT);
        Phone.awaitState(game, 3);
        Phone.press(Phone.SELECT);
        Phone.awaitState(game, 2);
        // Zeroing the field and reloading checks that the continue level came from the record
        // store.
        game.continueLevel = 0;
        game.loadRecords("SnowBros");
        // DOWN moves the cursor to menu item 1, Continue.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.SELECT);
        Phone.awaitState(game, 8);
        assertEquals("continue starts at the saved level", 7, game.level);

        game.level = 12;
        clearStage();
        assertEquals(13, game.level);
        Phone.awaitState(game, 11);
        // Level 13 (state 11) ends once both actors are marked gone with -1.
        game.actors[0][0] = -1;
        game.actors[1][0] = -1;
        Phone.awaitState(game, 6);
        Phone.awaitState(game, 8);
        assertEquals(14, game.level);
        assertEquals(14, game.continueLevel);
    }

    @Test
    public void lastLevelEndsInTheEndingAndTheRanking() throws Exception {
        game.level = 17;
        clearStage();
        assertEquals(18, game.level);
        Phone.awaitState(game, 12);
        // Level 18 (state 12) moves to the ending (14) once entry 2 of both effects is -1; SELECT
        // there opens the ranking.
        game.effects[0][2] = -1;
        game.effects[1][2] = -1;
        Phone.awaitState(game, 14);
        Phone.press(Phone.SELECT);
        Phone.awaitState(game, 13);
    }

    /** Removes the monsters and holds the stage-end countdown, so the stage stays. */
    private void keepStageWithoutMonsters() {
        // countdown is held at Integer.MAX_VALUE so that the emptied stage does not end.
        game.countdown = Integer.MAX_VALUE;
        removeMonsters();
    }

    /** Removes the monsters and waits for the next level to load and play. */
    private void clearStage() throws Exception {
        removeMonsters();
        Phone.awaitState(game, 6);
        Phone.await(new Callable<Boolean>() {
            public Boolean call() {
                return game.gameState != 6;
            }
        });
        // Levels 6, 13 and 18 go from state 6 straight to 10, 11 or 12, so only the other levels
        // pass through 7 before play.
        if (game.gameState == 7) {
            Phone.awaitState(game, 8);
        }
    }

    private void removeMonsters() {
        // Starts at 1 because slot 0 is the player, who stays.
        for (int i = 1; i < game.entities.length; i++) {
            game.entities[i][0] = -1;
        }
    }

    /** Puts a walking monster of type 3 dx pixels right of the player, on the player's row. */
    private int placeMonster(int dx) {
        // Always uses slot 1, which the callers empty first with removeMonsters.
        int m = 1;
        game.entities[m][5] = 0;
        game.entities[m][6] = 0;
        game.entities[m][8] = 0;
        game.entities[m][9] = 0;
        game.entities[m][4] = 0;
        game.entities[m][3] = 0;
        game.entities[m][1] = game.entities[0][1] + (dx << 8);
        game.entities[m][2] = game.entities[0][2];
        // The type is written last, after the position and state fields, because a type other than
        // -1 makes the slot live for the running game.
        game.entities[m][0] = 3;
        return m;
    }

    /** Drops the item 20 pixels right of the player and walks right into it. */
    private void walkInto(int item) throws Exception {
        // addItem takes pixel coordinates, hence the >> 8. The wait expects the item in slot 0 of
        // items, which reads -1 once it is picked up.
        game.addItem((game.entities[0][1] >> 8) + 20, (game.entities[0][2] >> 8) - 12, item, 1000);
        hold(Phone.RIGHT, new Callable<Boolean>() {
            public Boolean call() {
                return game.items[0][0] == -1;
            }
        });
    }

    /**
     * A shot slot is in use while its entry 0 is 0 or more.
     */
    private boolean anyShot() {
        for (int i = 0; i < game.shots.length; i++) {
            if (game.shots[i][0] >= 0) {
                return true;
            }
        }
        return false;
    }

    private void hold(int key, Callable<Boolean> until) throws Exception {
        Phone.keyDown(key);
        try {
            Phone.await(until);
        } finally {
            Phone.keyUp(key);
            Thread.sleep(100);
        }
    }
}
