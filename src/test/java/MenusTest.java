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
        languageMenuFirst = GameCanvas2.currentMenu == GameCanvas2.languageMenu;
        press(FIRE);
        englishMenuGreysContinue = GameCanvas2.currentMenu == GameCanvas2.mainMenu && !GameCanvas2.continueItem.selected
                && GameCanvas2.mainMenu.getSelectedItem() == GameCanvas2.newGameItem;
        choose(GameCanvas2.optionsItem);
        choose(GameCanvas2.languageItem);
        languagesInOptions = GameCanvas2.languageMenu.items.size();
        press(DOWN, FIRE);
        mainMenuNext = GameCanvas2.currentMenu == GameCanvas2.mainMenu;
    }

    @Test
    public void languageMenuFollowsTheSplashAndFrancaisLoadsFrenchAfterEnglish() {
        assertTrue(languageMenuFirst);
        assertTrue(englishMenuGreysContinue);
        assertEquals(2, languagesInOptions);
        assertEquals("FR", GameCanvas2.languageCode);
        assertEquals("JOUEUR", MonsterPolice.textAsString[44][0]);
        assertFalse(GameCanvas2.firstRun);
        assertTrue(mainMenuNext);
    }

    @Test
    public void optionsToggleAndTheirLastItemSavesAndShowsTheMainMenu() {
        toMainMenu();
        choose(GameCanvas2.optionsItem);
        press(RIGHT, DOWN, OK, DOWN, LEFT);
        assertEquals(1, GameCanvas2.vibrateSetting.selected2);
        assertEquals(1, GameCanvas2.soundFxSetting.selected2);
        assertEquals(1, GameCanvas2.musicSetting.selected2);
        press(LEFT);
        choose(GameCanvas2.okItem);
        assertSame(GameCanvas2.mainMenu, GameCanvas2.currentMenu);
        assertFalse(GameCanvas2.showWait);
        assertNotNull(MonsterPolice.readFromRMS("bp_mpM1.01"));
    }

    @Test
    public void helpScrollsWhileUpOrDownIsHeld() {
        toMainMenu();
        choose(GameCanvas2.helpItem);
        assertSame(GameCanvas2.helpScreen, GameCanvas2.currentMenu);
        canvas.keyPressed(DOWN);
        frames(3);
        assertEquals(4, GameCanvas2.helpScreen.scrollOffset);
        canvas.keyReleased(DOWN);
        frames(3);
        assertEquals(4, GameCanvas2.helpScreen.scrollOffset);
        canvas.keyPressed(UP);
        canvas.keyReleased(UP);
        frames(3);
        assertEquals(3, GameCanvas2.helpScreen.scrollOffset);
    }

    @Test
    public void newGameTakesANameFromTheNumberKeysThenStartShowsTheLevelMenu() {
        toMainMenu();
        choose(GameCanvas2.newGameItem);
        press(UP, FIRE);
        assertTrue(GameCanvas2.nameEntryActive);
        press(BACK, BACK, BACK, BACK, BACK, BACK, '6', '6', '6', '2', '2');
        press(OK);
        assertFalse(GameCanvas2.nameEntryActive);
        assertEquals("OB", GameCanvas2.playerName);
        press(DOWN, FIRE);
        assertSame(GameCanvas2.levelMenu, GameCanvas2.currentMenu);
    }

    @Test
    public void recordsShowTheElevenLevelsWithLeftAndRight() {
        toMainMenu();
        choose(GameCanvas2.recordsItem);
        assertSame(GameCanvas2.recordsMenu, GameCanvas2.currentMenu);
        assertEquals(0, canvas.mainScreen.recordsLevel);
        press(RIGHT);
        assertEquals(1, canvas.mainScreen.recordsLevel);
        press(LEFT, LEFT);
        assertEquals(10, canvas.mainScreen.recordsLevel);
        press(RIGHT);
        assertEquals(0, canvas.mainScreen.recordsLevel);
        // each level's entries in time order: seconds, then hundredths
        for (int level = 0; level < 11; level++) {
            for (int row = 1; row < 6; row++) {
                int[] above = GameCanvas2.scoreTimes[level][row - 1], below = GameCanvas2.scoreTimes[level][row];
                assertTrue(above[0] * 100 + above[1] <= below[0] * 100 + below[1]);
            }
        }
    }

    // Music on, effects off: the music plays and the keys leave it; effects on: a click takes its place; music off: clicks sound.
    @Test
    public void musicAndKeyClicksFollowTheirTwoOptions() {
        toMainMenu();
        GameCanvas2.vibrateSetting.selected2 = GameCanvas2.musicSetting.selected2 = 0;
        GameCanvas2.soundFxSetting.selected2 = 1;
        choose(GameCanvas2.optionsItem);
        press(RIGHT, DOWN); // vibration off, which plays the music again and lets the keys click
        Player music = MonsterPolice.player;
        assertEquals(Player.STARTED, music.getState());
        press(RIGHT, DOWN);
        assertEquals(Player.CLOSED, music.getState());
        assertEquals(Player.STARTED, MonsterPolice.player.getState());
        press(RIGHT, UP);
        assertEquals(1, GameCanvas2.musicSetting.selected2);
        assertEquals(Player.STARTED, MonsterPolice.player.getState());
        GameCanvas2.vibrateSetting.selected2 = GameCanvas2.musicSetting.selected2 = 0;
    }

    @Test
    public void everyTextIsInBothLanguagesAndTheFontCoversIt() {
        assertArrayEquals(new String[] {"EN", "FR"}, MonsterPolice.langVersion);
        for (int language = 0; language < 2; language++) {
            MonsterPolice.init(MonsterPolice.instance, MonsterPolice.langVersion[language], true, true);
            for (int id = 0; id < 110; id++) {
                assertTrue(id == 44 ? MonsterPolice.getTextWidth(MonsterPolice.textAsString[id][0], 0, 0) > 0 : MonsterPolice.getGraphicTextWidth(id, 0) > 0);
            }
            assertTrue(MonsterPolice.textAsOffset[29].length > 7 && MonsterPolice.textAsOffset[31].length > 7);
        }
    }
}
