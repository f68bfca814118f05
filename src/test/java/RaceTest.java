/*
 * Each test starts a new career race on level 0 and then drives it with Phone.drive, or with its
 * own keys and frames. The class setup chooses the first language once. The tests then check what
 * a win, a slow loss, leaving and resuming, collisions, tuning and a quick race do to the level
 * count, coins, records and screens. The last test wins all eleven career races in a row.
 */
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
        choose(MenuScreen.newGameItem);
        press(FIRE);
        choose(MenuScreen.newCareerItem);
        assertTrue(canvas.mainScreen.showLevelCard);
        // The keys on the level card leave the race at level 0, and OK starts it.
        press(RIGHT, UP, OK);
        assertSame(canvas.race, canvas.screen);
        assertEquals(0, canvas.race.level);
        // One frame runs the race's first update.
        frames(1);
    }

    @Test
    public void aCleanWinShowsTheNextCardThenTheShopThenTheNextRace() {
        drive();
        frames(1);
        // Winning level 0 opens a second level.
        assertEquals(2, MenuScreen.levelCount);
        assertTrue(canvas.mainScreen.showLevelCard);
        press(DOWN, LEFT, OK);
        assertSame(MenuScreen.shopMenu, MenuScreen.currentMenu);
        // A new career's coins equal the first race's bonus.
        assertEquals(ScoreBonus.bonus, MenuScreen.coins);
        press(UP, FIRE);
        // UP then FIRE buys the first level of part 1, which costs 220.
        assertEquals(ScoreBonus.bonus - 220, MenuScreen.coins);
        assertEquals(1, MenuScreen.partLevels[1]);
        press(FIRE);
        assertSame(canvas.race, canvas.screen);
        assertEquals(1, canvas.race.level);
        int row = 0;
        // Compares by reference, finding the row that holds the player's own name string.
        while (canvas.mainScreen.scoreNames[0][row] != MenuScreen.playerName) {
            row++;
        }
        assertTrue(row < 5);
        assertTrue(MenuScreen.scoreTimes[0][row][0] > 0);
    }

    @Test
    public void aSlowDriveLosesAndTheMainMenuComesBack() {
        // UP is tapped for six frames only when the car has stopped, so the speed stays around 24.
        // At 24 eighths a step, level 0's 92160 eighths take 3840 steps, about 192 s, well past
        // 90.
        while (canvas.screen == canvas.race) {
            int distance = canvas.race.distance;
            frames(1);
            if (canvas.race.distance == distance) {
                canvas.keyPressed(UP);
                frames(6);
                canvas.keyReleased(UP);
            }
        }
        frames(1);
        assertEquals(1, MenuScreen.levelCount);
        assertFalse(MenuScreen.bonusPending);
        assertSame(MenuScreen.mainMenu, MenuScreen.currentMenu);
        assertFalse(MenuScreen.continueItem.selected);
        // The loss leaves the player's entry in the sixth row, below the five records.
        assertSame(MenuScreen.playerName, canvas.mainScreen.scoreNames[0][5]);
    }

    @Test
    public void backLeavesTheRaceAndContinueResumesIt() {
        canvas.keyPressed(UP);
        frames(40);
        long time = canvas.race.lastTime;
        // BACK is the right soft key, which leaves the race as it stands.
        press(BACK);
        assertSame(canvas.mainScreen, canvas.screen);
        assertTrue(MenuScreen.continueItem.selected);
        assertEquals(0, MenuScreen.mainMenu.selected);
        press(FIRE);
        assertSame(canvas.race, canvas.screen);
        // One update ran after the resume, adding 50 ms.
        assertEquals(time + 50, canvas.race.lastTime);
    }

    @Test
    public void aSolidHitIsKnockedAwayAndCostsASecondAPuddleOnlySlows() {
        Stage race = canvas.race;
        int solid = 0;
        while (!race.objects[solid].solid) {
            solid++;
        }
        canvas.keyPressed(UP);
        // Holds the car on the obstacle's x until the obstacle is 200 eighths behind, past the 160
        // hit window.
        while (race.objectY[solid] - race.distance > -200) {
            race.carX = race.objectX[solid];
            race.update();
        }
        // Only the first hit costs the second: the obstacle moves 3000 eighths and no longer
        // collides.
        assertEquals(1000, race.bestTime);
        assertEquals(-3000, race.objects[solid].offset);
        assertEquals(0, race.objects[solid].collide(race.objectX[solid], race.objectX[solid], 64));
        int puddle = 0;
        while (race.objects[puddle].solid) {
            puddle++;
        }
        // A puddle collides each time it is tested and does not move.
        assertTrue(race.objects[puddle].collide(race.objectX[puddle], race.objectX[puddle], 64) > 0);
        assertTrue(race.objects[puddle].collide(race.objectX[puddle], race.objectX[puddle], 64) > 0);
        assertEquals(0, race.objects[puddle].offset);
    }

    @Test
    public void tuningRaisesTheQuickRaceCarsTopSpeed() {
        drive();
        frames(1);
        // The card's OK, the purchase of part 1 and FIRE into the next race; toMainMenu then
        // leaves that race.
        press(OK, UP, FIRE, FIRE);
        toMainMenu();
        choose(MenuScreen.newGameItem);
        press(FIRE, UP, FIRE);
        choose(MenuScreen.tuningItem);
        press(FIRE);
        assertEquals(1, MenuScreen.partTuning[1]);
        toMainMenu();
        choose(MenuScreen.newGameItem);
        press(FIRE, UP, FIRE);
        choose(MenuScreen.raceItem);
        canvas.keyPressed(UP);
        // Holding UP for 39 steps covers 2016 eighths with top speed 64, and 2152 with top speed
        // 70 from one tuning level.
        frames(39);
        assertTrue(canvas.race.distance > 2080);
    }

    @Test
    public void quickRaceRunsOnAnOpenLevel() {
        drive();
        frames(1);
        // One career win opens a second track for quick races.
        assertEquals(2, MenuScreen.openTracks);
        toMainMenu();
        choose(MenuScreen.newGameItem);
        press(FIRE, UP, FIRE);
        choose(MenuScreen.trackItem);
        press(RIGHT, OK);
        assertEquals(1, canvas.mainScreen.trackIndex);
        choose(MenuScreen.raceItem);
        assertSame(canvas.race, canvas.screen);
        assertEquals(1, canvas.race.level);
        assertEquals(1, canvas.race.mode);
        drive();
        assertTrue(canvas.race.finished);
        // A quick race win leaves the career's level count unchanged.
        assertEquals(2, MenuScreen.levelCount);
    }

    @Test
    public void winningAllElevenShowsTheResults() {
        for (int level = 0; level < 11; level++) {
            assertEquals(level, canvas.race.level);
            drive();
            frames(1);
            if (level < 10) {
                press(OK);
                int slot = 1;
                // Visits the five part slots starting at 1, buying any part below level 2 that the
                // coins cover (220 << level, so 220 or 440).
                for (int i = 0; i < 5; i++, slot = (slot + 1) % 5) {
                    if (MenuScreen.partLevels[slot] < 2 && MenuScreen.coins >= 220 << MenuScreen.partLevels[slot]) {
                        press(UP, FIRE);
                    }
                    press(RIGHT);
                }
                press(FIRE);
            }
        }
        assertTrue(canvas.mainScreen.showResults);
        // After the results the level count is back to 1.
        assertEquals(1, MenuScreen.levelCount);
        press(OK);
        assertSame(MenuScreen.mainMenu, MenuScreen.currentMenu);
    }
}
