/*
 * main runs as its own Java process with a temporary home directory and a file-backed record
 * store. It plays a first session and exits with 0 only if Yes on Exit cleared running. The class
 * setup waits for that exit code, then starts the game in this process on the same home directory.
 * The tests therefore see only what the first run saved: the language, options, name, records and
 * the unfinished race.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.BeforeClass;
import org.junit.Test;

public class RestartTest extends Phone {
    // The first run, in a process of its own: French, vibration off, the name B, a race won and the next one left,
    // then Exit and Yes.
    public static void main(String[] args) throws Exception {
        start("--rms", "file");
        // DOWN then FIRE picks the second language.
        press(DOWN, FIRE);
        choose(MenuScreen.optionsItem);
        press(RIGHT);
        choose(MenuScreen.okItem);
        choose(MenuScreen.newGameItem);
        // Six BACKs clear the preset name, two presses of 2 enter B, and DOWN, FIRE chooses Start.
        press(UP, FIRE, BACK, BACK, BACK, BACK, BACK, BACK, '2', '2', OK, DOWN, FIRE);
        choose(MenuScreen.newCareerItem);
        press(OK);
        drive();
        frames(1);
        // OK leaves the card and FIRE leaves the shop for the second race.
        press(OK, FIRE);
        canvas.keyPressed(UP);
        frames(40);
        press(BACK);
        choose(MenuScreen.exitItem);
        // The key events go straight to the canvas, so no frame runs after quit.
        canvas.keyPressed(OK);
        canvas.keyReleased(OK);
        System.exit(canvas.running ? 1 : 0);
    }

    @BeforeClass
    public static void runOnceThenStartAgain() throws Exception {
        String home = Files.createTempDirectory("phone").toString();
        Process first = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Duser.home=" + home, "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), "RestartTest").inheritIO().start();
        assertEquals(0, first.waitFor());
        // Points this process's record store at the directory the first run wrote.
        System.setProperty("user.home", home);
        start("--rms", "file");
    }

    @Test
    public void theNextStartComesBackInFrenchWithTheSavedOptionsAndName() {
        assertSame(MenuScreen.mainMenu, MenuScreen.currentMenu);
        assertEquals("FR", MenuScreen.languageCode);
        assertEquals("JOUEUR", MonsterPolice.textAsString[44][0]);
        assertEquals(1, MenuScreen.vibrateSetting.choice);
        assertEquals(0, MenuScreen.musicSetting.choice);
        assertEquals("B", MenuScreen.playerName);
    }

    @Test
    public void theRecordsComeBackWhole() {
        assertEquals("B", canvas.mainScreen.scoreNames[0][0]);
        for (int level = 0; level < 11; level++) {
            // Six distinct names in every level's table show that no entry was lost or duplicated
            // when saving or loading.
            assertEquals(6, new HashSet<String>(Arrays.asList(canvas.mainScreen.scoreNames[level])).size());
        }
    }

    @Test
    public void continueStartsTheCareersRaceFromItsBeginning() {
        assertTrue(MenuScreen.continueItem.selected);
        press(FIRE);
        assertSame(canvas.race, canvas.screen);
        // The new process has no race in memory, so Continue builds the career's race on level 1
        // afresh; one update has run, giving 50 ms.
        assertEquals(1, canvas.race.level);
        assertEquals(50, canvas.race.lastTime);
    }
}
