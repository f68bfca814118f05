import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class RaceTest extends Phone {
    @BeforeClass
    public static void startInEnglish() throws Exception {
        start();
        press(FIRE);
    }

    // New game, Start, New career: level 1's card, and OK starts its race.
    @Before
    public void newCareer() {
        toMainMenu();
        choose(GameCanvas2.newGameItem);
        press(FIRE);
        choose(GameCanvas2.newCareerItem);
        assertTrue(canvas.mainScreen.showLevelCard);
        press(RIGHT, UP, OK);
        assertSame(canvas.state, canvas.screen);
        assertEquals(0, canvas.state.level);
        frames(1);
    }

    @Test
    public void aCleanWinShowsTheNextCardThenTheShopThenTheNextRace() {
        drive();
        frames(1);
        assertEquals(2, GameCanvas2.levelCount);
        assertTrue(canvas.mainScreen.showLevelCard);
        press(DOWN, LEFT, OK);
        assertSame(GameCanvas2.shopMenu, GameCanvas2.currentMenu);
        assertEquals(ScoreBonus.bonus, GameCanvas2.coins);
        press(UP, FIRE);
        assertEquals(ScoreBonus.bonus - 220, GameCanvas2.coins);
        assertEquals(1, GameCanvas2.partLevels[1]);
        press(FIRE);
        assertSame(canvas.state, canvas.screen);
        assertEquals(1, canvas.state.level);
        int row = 0;
        while (canvas.mainScreen.scoreNames[0][row] != GameCanvas2.playerName) {
            row++;
        }
        assertTrue(row < 5);
        assertTrue(GameCanvas2.scoreTimes[0][row][0] > 0);
    }

    @Test
    public void aSlowDriveLosesAndTheMainMenuComesBack() {
        while (canvas.screen == canvas.state) {
            int distance = canvas.state.distance;
            frames(1);
            if (canvas.state.distance == distance) {
                canvas.keyPressed(UP);
                frames(6);
                canvas.keyReleased(UP);
            }
        }
        frames(1);
        assertEquals(1, GameCanvas2.levelCount);
        assertFalse(GameCanvas2.bonusPending);
        assertSame(GameCanvas2.mainMenu, GameCanvas2.currentMenu);
        assertFalse(GameCanvas2.continueItem.selected);
        assertSame(GameCanvas2.playerName, canvas.mainScreen.scoreNames[0][5]);
    }

    @Test
    public void backLeavesTheRaceAndContinueResumesIt() {
        canvas.keyPressed(UP);
        frames(40);
        long time = canvas.state.lastTime;
        press(BACK);
        assertSame(canvas.mainScreen, canvas.screen);
        assertTrue(GameCanvas2.continueItem.selected);
        assertEquals(0, GameCanvas2.mainMenu.selected);
        press(FIRE);
        assertSame(canvas.state, canvas.screen);
        assertEquals(time + 50, canvas.state.lastTime);
    }

    @Test
    public void aSolidHitIsKnockedAwayAndCostsASecondAPuddleOnlySlows() {
        Stage race = canvas.state;
        int solid = 0;
        while (!race.objects[solid].solid) {
            solid++;
        }
        canvas.keyPressed(UP);
        while (race.objectY[solid] - race.distance > -200) {
            race.carX = race.objectX[solid];
            race.update();
        }
        assertEquals(1000, race.bestTime);
        assertEquals(-3000, race.objects[solid].offset);
        assertEquals(0, race.objects[solid].collide(race.objectX[solid], race.objectX[solid], 64));
        int puddle = 0;
        while (race.objects[puddle].solid) {
            puddle++;
        }
        assertTrue(race.objects[puddle].collide(race.objectX[puddle], race.objectX[puddle], 64) > 0);
        assertTrue(race.objects[puddle].collide(race.objectX[puddle], race.objectX[puddle], 64) > 0);
        assertEquals(0, race.objects[puddle].offset);
    }

    @Test
    public void tuningRaisesTheQuickRaceCarsTopSpeed() {
        drive();
        frames(1);
        press(OK, UP, FIRE, FIRE);
        toMainMenu();
        choose(GameCanvas2.newGameItem);
        press(FIRE, UP, FIRE);
        choose(GameCanvas2.tuningItem);
        press(FIRE);
        assertEquals(1, GameCanvas2.partTuning[1]);
        toMainMenu();
        choose(GameCanvas2.newGameItem);
        press(FIRE, UP, FIRE);
        choose(GameCanvas2.raceItem);
        canvas.keyPressed(UP);
        frames(39);
        assertTrue(canvas.state.distance > 2080);
    }

    @Test
    public void quickRaceRunsOnAnOpenLevel() {
        drive();
        frames(1);
        assertEquals(2, GameCanvas2.openTracks);
        toMainMenu();
        choose(GameCanvas2.newGameItem);
        press(FIRE, UP, FIRE);
        choose(GameCanvas2.trackItem);
        press(RIGHT, OK);
        assertEquals(1, canvas.mainScreen.trackIndex);
        choose(GameCanvas2.raceItem);
        assertSame(canvas.state, canvas.screen);
        assertEquals(1, canvas.state.level);
        assertEquals(1, canvas.state.mode);
        drive();
        assertTrue(canvas.state.finished);
        assertEquals(2, GameCanvas2.levelCount);
    }

    @Test
    public void winningAllElevenShowsTheResults() {
        for (int level = 0; level < 11; level++) {
            assertEquals(level, canvas.state.level);
            drive();
            frames(1);
            if (level < 10) {
                press(OK);
                int slot = 1;
                for (int i = 0; i < 5; i++, slot = (slot + 1) % 5) {
                    if (GameCanvas2.partLevels[slot] < 2 && GameCanvas2.coins >= 220 << GameCanvas2.partLevels[slot]) {
                        press(UP, FIRE);
                    }
                    press(RIGHT);
                }
                press(FIRE);
            }
        }
        assertTrue(canvas.mainScreen.showResults);
        assertEquals(1, GameCanvas2.levelCount);
        press(OK);
        assertSame(GameCanvas2.mainMenu, GameCanvas2.currentMenu);
    }
}
