/*
 * Drives the game through the shared Phone helpers, in one game instance that every test changes.
 * The class setup runs once: it picks English on the first language menu and then French through
 * the options. It stores what it sees at each step in static fields, and a test checks them later.
 * The other tests begin with toMainMenu, so none of them depends on the screen an earlier test
 * left behind.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

public class MenusTest extends Phone {
    static boolean languageMenuFirst;
    static boolean englishMenuGreysContinue;
    static int languagesInOptions;
    static boolean mainMenuNext;

    // English on the first language menu, then Français through Options, Language.
    @BeforeClass
    public static void startInEnglishThenChooseFrench() throws Exception {
        start();
        // Checked before any key is pressed, since the first FIRE leaves this menu.
        languageMenuFirst = MenuScreen.currentMenu == MenuScreen.languageMenu;
        press(FIRE);
        englishMenuGreysContinue = MenuScreen.currentMenu == MenuScreen.mainMenu && !MenuScreen.continueItem.selected
                && MenuScreen.mainMenu.getSelectedItem() == MenuScreen.newGameItem;
        choose(MenuScreen.optionsItem);
        choose(MenuScreen.languageItem);
        languagesInOptions = MenuScreen.languageMenu.items.size();
        // DOWN then FIRE picks the second language in the options list.
        press(DOWN, FIRE);
        mainMenuNext = MenuScreen.currentMenu == MenuScreen.mainMenu;
    }

    @Test
    public void languageMenuFollowsTheSplashAndFrancaisLoadsFrenchAfterEnglish() {
        assertTrue(languageMenuFirst);
        assertTrue(englishMenuGreysContinue);
        assertEquals(2, languagesInOptions);
        assertEquals("FR", MenuScreen.languageCode);
        // Text 44 holds the player's name, here the French default.
        assertEquals("JOUEUR", MonsterPolice.textAsString[44][0]);
        assertFalse(MenuScreen.firstRun);
        assertTrue(mainMenuNext);
    }

    @Test
    public void optionsToggleAndTheirLastItemSavesAndShowsTheMainMenu() {
        toMainMenu();
        choose(MenuScreen.optionsItem);
        // After these keys each of the three settings reads 1.
        press(RIGHT, DOWN, OK, DOWN, LEFT);
        assertEquals(1, MenuScreen.vibrateSetting.choice);
        assertEquals(1, MenuScreen.soundFxSetting.choice);
        assertEquals(1, MenuScreen.musicSetting.choice);
        press(LEFT);
        // Choosing okItem writes the settings to the record store; the read below must find that
        // record.
        choose(MenuScreen.okItem);
        assertSame(MenuScreen.mainMenu, MenuScreen.currentMenu);
        assertFalse(MenuScreen.showWait);
        assertNotNull(MonsterPolice.readFromRMS("bp_mpM1.01"));
    }

    @Test
    public void helpScrollsWhileUpOrDownIsHeld() {
        toMainMenu();
        choose(MenuScreen.helpItem);
        assertSame(MenuScreen.helpScreen, MenuScreen.currentMenu);
        // Holding DOWN for three frames moves the offset to 4, and releasing it stops the
        // scrolling.
        canvas.keyPressed(DOWN);
        frames(3);
        assertEquals(4, MenuScreen.helpScreen.scrollOffset);
        canvas.keyReleased(DOWN);
        frames(3);
        assertEquals(4, MenuScreen.helpScreen.scrollOffset);
        // A single tap of UP moves the offset back by only one line.
        canvas.keyPressed(UP);
        canvas.keyReleased(UP);
        frames(3);
        assertEquals(3, MenuScreen.helpScreen.scrollOffset);
    }

    @Test
    public void newGameTakesANameFromTheNumberKeysThenStartShowsTheLevelMenu() {
        toMainMenu();
        choose(MenuScreen.newGameItem);
        // UP then FIRE opens name entry.
        press(UP, FIRE);
        assertTrue(MenuScreen.nameEntryActive);
        // Six BACKs clear the preset name. Multi-tap then gives O from three presses of 6 and B
        // from two presses of 2.
        press(BACK, BACK, BACK, BACK, BACK, BACK, '6', '6', '6', '2', '2');
        press(OK);
        assertFalse(MenuScreen.nameEntryActive);
        assertEquals("OB", MenuScreen.playerName);
        // DOWN then FIRE chooses Start.
        press(DOWN, FIRE);
        assertSame(MenuScreen.levelMenu, MenuScreen.currentMenu);
    }

    @Test
    public void recordsShowTheElevenLevelsWithLeftAndRight() {
        toMainMenu();
        choose(MenuScreen.recordsItem);
        assertSame(MenuScreen.recordsMenu, MenuScreen.currentMenu);
        assertEquals(0, canvas.mainScreen.recordsLevel);
        // The level index wraps at both ends: 0 to 10 going left and 10 to 0 going right.
        press(RIGHT);
        assertEquals(1, canvas.mainScreen.recordsLevel);
        press(LEFT, LEFT);
        assertEquals(10, canvas.mainScreen.recordsLevel);
        press(RIGHT);
        assertEquals(0, canvas.mainScreen.recordsLevel);
        // each level's entries in time order: seconds, then hundredths
        for (int level = 0; level < 11; level++) {
            // Six rows per level, each no slower than the one after it.
            for (int row = 1; row < 6; row++) {
                int[] above = MenuScreen.scoreTimes[level][row - 1], below = MenuScreen.scoreTimes[level][row];
                assertTrue(above[0] * 100 + above[1] <= below[0] * 100 + below[1]);
            }
        }
    }

    // Music on, effects off: the music plays and the keys leave it; effects on: a click takes its place; music off: clicks sound.
    @Test
    public void musicAndKeyClicksFollowTheirTwoOptions() {
        toMainMenu();
        // Sets the options to a known state before the keys change them.
        MenuScreen.vibrateSetting.choice = MenuScreen.musicSetting.choice = 0;
        MenuScreen.soundFxSetting.choice = 1;
        choose(MenuScreen.optionsItem);
        press(RIGHT, DOWN); // vibration off, which plays the music again and lets the keys click
        // Keeps the running player so the next check can see that it was closed and not just
        // replaced.
        Player music = MonsterPolice.player;
        assertEquals(Player.STARTED, music.getState());
        press(RIGHT, DOWN);
        assertEquals(Player.CLOSED, music.getState());
        assertEquals(Player.STARTED, MonsterPolice.player.getState());
        press(RIGHT, UP);
        assertEquals(1, MenuScreen.musicSetting.choice);
        assertEquals(Player.STARTED, MonsterPolice.player.getState());
        // Restores the settings so the tests that follow start with the same options.
        MenuScreen.vibrateSetting.choice = MenuScreen.musicSetting.choice = 0;
    }

    @Test
    public void everyTextIsInBothLanguagesAndTheFontCoversIt() {
        assertArrayEquals(new String[] {"EN", "FR"}, MonsterPolice.langVersion);
        for (int language = 0; language < 2; language++) {
            // Reloads all texts for each language in turn.
            MonsterPolice.init(MonsterPolice.instance, MonsterPolice.langVersion[language], true, true);
            for (int id = 0; id < 110; id++) {
                // Text 44 is the player's name, measured with the plain font; every other id must
                // have graphic text of some width.
                assertTrue(id == 44 ? MonsterPolice.getTextWidth(MonsterPolice.textAsString[id][0], 0, 0) > 0 : MonsterPolice.getGraphicTextWidth(id, 0) > 0);
            }
            assertTrue(MonsterPolice.textAsOffset[29].length > 7 && MonsterPolice.textAsOffset[31].length > 7);
        }
    }
}
