/*
 * Runs the game's front-end menus. It builds the menu tree, turns released keys into navigation,
 * name entry, part buying and tuning, and record uploads, paints whichever page or overlay is
 * active, and saves and restores settings and records. keyReleased mostly sets flags and swaps
 * currentMenu. update, called each frame, acts on those flags: the splash timeout, career progress
 * after a race, language reload, saving and upload status. paint draws from the same shared static
 * fields, so records, parts and coins survive a rebuild by initScreens. saveState and loadState
 * must read and write fields in the same order.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The page on screen is chosen by currentMenu together with several boolean overlay flags. paint
 * and keyReleased check those flags in a fixed priority order before looking at the menu, so an
 * overlay hides and blocks whatever menu lies underneath it.
 */
public final class MenuScreen extends GameScreen {
    /**
     * Set by the options OK item. The next update repaints so the wait text is drawn, saves the
     * game, clears the flag and returns to the main menu.
     */
    public static boolean showWait = false;
    /**
     * Upload flow: showSending is raised when a records upload starts. setStatus stores the reply
     * and raises hasStatus. update then swaps showSending for showUploadResult, and paint and
     * keyReleased use that to show and dismiss the result page.
     */
    public boolean showSending = false;
    public boolean showUploadResult = false;
    public String statusMessage;
    public boolean hasStatus = false;
    public static boolean loading = false;
    /**
     * True until a language has been picked; it is saved with the game. While it is true,
     * initScreens builds new option items without keeping old choices, and the back key cannot
     * leave the language menu.
     */
    public static boolean firstRun = true;
    public static boolean languageChosen = false;
    /**
     * Career progress, counted from 1. The next career race runs level levelCount - 1, and the
     * level card picks its image band and title text from this value; above 11 the career is reset
     * to 1 in update.
     */
    public static int levelCount = 1;
    /**
     * Number of tracks a quick race may use; trackIndex wraps inside 0 to openTracks - 1, and
     * arrows are painted only when it is not 1.
     */
    public static int openTracks = 1;
    /**
     * Footer text sits fontHeight + rowGap above the bottom edge, e.g. 204 - 12 - 9 = 183 with a
     * 12-pixel font.
     */
    public static final int rowGap = 9;
    /**
     * Top of the high-score list, computed in loadImages once fontHeight is known.
     */
    public static int listTop;
    /**
     * Vertical start of the current menu's items, recomputed by layoutMenu from the menu height.
     */
    public static int menuTop = 0;
    public static int fontHeight;
    public GameCanvas host;
    /**
     * Splash countdown, decremented once per update; see update for the exact number of frames it
     * lasts.
     */
    public int splashFrames = 30;
    /**
     * Bounces between 0 and 11 in update: tickStep flips to -1 once tick passes 10 and back to 1
     * once it drops below 1.
     */
    public static int tick = 0;
    public static int tickStep = 1;
    public static GraphicText newGameItem;
    public static GraphicText continueItem;
    public static GraphicText recordsItem;
    public static GraphicText optionsItem;
    public static GraphicText languageItem;
    public static GraphicText okItem;
    public static GraphicText helpItem;
    public static GraphicText aboutItem;
    public static GraphicText exitItem;
    public static GraphicText quitItem;
    public static GraphicText backItem;
    public static GraphicText englishItem;
    public static GraphicText germanItem;
    public static GraphicText frenchItem;
    public static GraphicText italianItem;
    public static GraphicText spanishItem;
    public static GraphicText newCareerLine2Item;
    public static GraphicText newCareerItem;
    public static GraphicText quickRaceItem;
    public static GraphicText tuneUpItem;
    public static GraphicText tuneDownItem;
    public static GraphicText trackItem;
    public static GraphicText tuningItem;
    public static GraphicText raceItem;
    /**
     * Option items for sound effects, music and vibrate. Their choice values are saved in
     * saveState and read back in loadState.
     */
    public static OptionItem soundFxSetting;
    public static OptionItem musicSetting;
    public static OptionItem vibrateSetting;
    public static Menu mainMenu;
    public static Menu newGameMenu;
    public static Menu levelCardMenu;
    public static Menu optionsMenu;
    public static Menu languageMenu;
    public static Menu recordsMenu;
    public static Menu aboutMenu;
    public static Menu levelMenu;
    public static Menu quickRaceMenu;
    public static Menu trackMenu;
    public static Menu shopMenu;
    public static Menu tuningMenu;
    /**
     * Menu whose keys and painting are handled now; compared by identity against the fields above
     * to pick behaviour.
     */
    public static Menu currentMenu;
    public static Menu quitMenu;
    public static ScrollMenu aboutScreen;
    public static ScrollMenu helpScreen;
    /**
     * The help or about scroll screen that keyPressed and the ScrollMenu branch of keyReleased
     * forward keys to; update also calls it every frame.
     */
    public static ScrollMenu activeScreen;
    /**
     * Empty until a language is chosen. The splash exit in update uses the empty value to decide
     * whether to open the language menu first.
     */
    public static String languageCode = "";
    public static Image levelImage = null;
    public static Image[] images = null;
    public Image backgroundImage = null;
    /**
     * Overlay for the career level card. While it is set, only confirm keys act and paint draws
     * the card instead of the menu header.
     */
    public boolean showLevelCard = false;
    /**
     * Marks that the running race belongs to the career, so update advances the career when that
     * race finishes.
     */
    private boolean inCareerRace = false;
    /**
     * Set in update when a career race ends on a level other than levelCount - 1. The next confirm
     * on the level card then opens the shop instead of starting the race.
     */
    private boolean upgradeRequested = false;
    /**
     * Briefly true after a direction key on the track, shop, tuning or records pages, so paint
     * highlights the left or right arrow; update clears it shortly after lastKeyTime.
     */
    public static boolean arrowHighlighted = false;
    public static boolean barHidden = false;
    public static long lastKeyTime = 0L;
    /**
     * Row focused on the new-game page: 0 is the name row, 4 is the button at the bottom right.
     * The left and right keys only toggle between 0 and 4; rows 1 to 3 are only painted.
     */
    private int newGameRow = 4;
    public int trackIndex = 0;
    /**
     * Part shown on the shop and tuning pages, 0 to 4, wrapping both ways. It indexes partLevels,
     * partTuning and partBest.
     */
    private int selectedPart = 0;
    /**
     * Shop focus: 0 is the upgrade row and 1 is the bottom-right button. It is forced to 1
     * whenever the shown part cannot be afforded.
     */
    private int shopRow = 0;
    /**
     * Level shown on the records page, 0 to 10, wrapping both ways.
     */
    public int recordsLevel = 0;
    public static int totalPlays = 0;
    public static int saveVersion = 2;
    public static int bestLevel = 1;
    /**
     * Best times for 11 levels, with 6 slots each. A slot is two numbers as recordResult splits a
     * time: the quotient by 1000 and the remainder's tens. Slots 0 to 4 are shown. Slot 5 takes a
     * new result before sortScores moves it into place. A first number of 0 is painted as an empty
     * entry.
     */
    public static int[][][] scoreTimes = {{{79, 99}, {81, 30}, {81, 24}, {80, 19}, {82, 33}, {82, 89}}, 
                                                     {{81, 13}, {82, 22}, {82, 10}, {80, 30}, {80, 55}, {80, 99}}, 
                                                     {{80, 19}, {82, 33}, {82, 89}, {81, 13}, {82, 22}, {82, 10}}, 
                                                     {{79, 99}, {81, 30}, {82, 10}, {80, 30}, {80, 55}, {80, 99}}, 
                                                     {{81, 13}, {82, 22}, {82, 10}, {80, 19}, {82, 33}, {82, 89}}, 
                                                     {{80, 19}, {82, 33}, {82, 89}, {81, 13}, {82, 22}, {82, 10}}, 
                                                     {{79, 99}, {81, 30}, {82, 10}, {80, 30}, {80, 55}, {80, 99}}, 
                                                     {{79, 99}, {81, 30}, {81, 24}, {80, 19}, {82, 33}, {82, 89}}, 
                                                     {{81, 13}, {82, 22}, {82, 10}, {80, 30}, {80, 55}, {80, 99}}, 
                                                     {{81, 13}, {82, 22}, {82, 10}, {80, 19}, {82, 33}, {82, 89}}, 
                                                     {{81, 13}, {82, 22}, {82, 10}, {80, 30}, {80, 55}, {80, 99}}};
    /**
     * Scores parallel to scoreTimes, same [level][slot] layout; sortScores swaps them with their
     * times so rows stay aligned.
     */
    public int[][] scoreValues = {{231, 256, 304, 203, 203, 0}, {320, 243, 246, 212, 205, 0}, {245, 340, 207, 304, 208, 0}, {243, 305, 286, 340, 350, 0}, {243, 204, 245, 305, 405, 0}, {201, 263, 256, 304, 403, 0}, {200, 240, 246, 200, 250, 0}, {246, 224, 201, 200, 241, 0}, {273, 286, 204, 301, 231, 0}, {213, 205, 222, 300, 221, 0}, {206, 204, 236, 299, 213, 0}};
    /**
     * Names parallel to scoreTimes and scoreValues, swapped together with them in sortScores.
     */
    public String[][] scoreNames = {{"Arnsby", "Brekel", "Cander", "Dolvin", "Efferly", "Fostrel"}, {"Garvith", "Hennick", "Isdale", "Jorrow", "Kestel", "Lumbry"}, {"Efferly", "Marrick", "Norwent", "Ostler", "Cander", "Pellam"}, {"Quorn", "Rathe", "Lumbry", "Selwick", "Tarrow", "Ulbrin"}, {"Vantry", "Ulbrin", "Wexley", "Yarden", "Zeller", "Ambrel"}, {"Bosket", "Pellam", "Corwyn", "Ostler", "Dunmere", "Selwick"}, {"Elsey", "Fenwold", "Fostrel", "Ambrel", "Corwyn", "Jorrow"}, {"Ostler", "Cander", "Pellam", "Corwyn", "Grimble", "Elsey"}, {"Brekel", "Cander", "Jorrow", "Kestel", "Selwick", "Efferly"}, {"Ulbrin", "Wexley", "Quorn", "Rathe", "Lumbry", "Isdale"}, {"Dolvin", "Efferly", "Fostrel", "Ambrel", "Pellam", "Rathe"}};
    /**
     * Bought upgrade level per part, 0 to 2. canAffordPart and buyPart only move a part from 0 to
     * 1 and from 1 to 2.
     */
    public static int[] partLevels = {0, 0, 0, 0, 0};
    /**
     * Tuning chosen per part, kept between 0 and partBest by tuneUp and tuneDown.
     */
    public static int[] partTuning = {0, 0, 0, 0, 0};
    /**
     * Highest level each part has reached, copied up from partLevels by copyBestLevels; it caps
     * tuneUp and survives resetGame.
     */
    public static int[] partBest = {0, 0, 0, 0, 0};
    public static boolean partBought = false;
    public static int coins = 0;
    /**
     * When set, the next confirm on an upgrade level card adds ScoreBonus.bonus to coins once and
     * clears the flag.
     */
    public static boolean bonusPending = false;
    /**
     * While true, every released key goes to updateNameEntry instead of the menus.
     */
    public static boolean nameEntryActive = false;
    public static boolean cursorVisible = false;
    public static String playerName = null;
    /**
     * The one object that marks an empty name slot. updateNameEntry tests slots against it with !=
     * by identity, so empty slots must hold this exact instance, not another '_' Character.
     */
    private Character blankChar = new Character('_');
    /**
     * Nine name slots; the name is slots 0 up to nameCursor, with underscores turned into spaces.
     */
    private Character[] nameChars;
    private int nameCursor = 5;
    /**
     * Multi-tap letter groups, parallel to keypadCodes. For example, the key at index 0 of
     * keypadCodes cycles through "ABC", and the last key writes the blank.
     */
    private String[] keypadLetters = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ", " " };
    private int[] keypadCodes = { Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4, Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8, Canvas.KEY_NUM9, Canvas.KEY_NUM0 };
    /**
     * Previous multi-tap key; -100 means none. Pressing the same key again cycles its letters
     * instead of starting a new slot.
     */
    private int lastKey = Canvas.KEY_NUM0;
    /**
     * Key waiting for name entry or arrow highlighting; -100 means no key.
     */
    public static int pendingKey = -100;
    /**
     * letterIndex selects the keypadLetters group and letterOffset the letter inside it during
     * multi-tap.
     */
    private int letterIndex = 0;
    private int letterOffset = 0;
    private char[] nameBuffer;
    /**
     * Time of the last letter key. More than 1000 ms later, updateNameEntry moves the cursor on to
     * the next slot.
     */
    public long letterTimeout;
    public boolean keyPending = false;
    /**
     * Lets the cursor move forward. It is cleared once the cursor reaches index 5 and set again by
     * the back key.
     */
    public boolean nameCanGrow = true;
    /**
     * When true, initScreens keeps playerName instead of loading the default name text; it becomes
     * true once name entry is used.
     */
    public boolean nameFromSave = false;
    public static boolean raceLoading = false;
    public boolean showResults = false;
    public static boolean soundOn = true;
    public boolean splashActive = true;
    public static int barOffset;
    public static boolean bestSet = false;
    /**
     * RGB triples; row 0 is the menu background colour used by clearBackground.
     */
    public static int[][] colorTable = { {4, 50, 0x84}, {0xC3, 200, 0xB7}, {0xDF, 0xB3, 0x7D}, {0xBB, 0x67, 0x2F}, {227, 233, 243}, {140, 156, 148}, {0x9F, 0x3F, 2}, {0xEF, 0xEF, 0xFB}, {0xCA, 0xA5, 0x6B} };


    /**
     * host must be stored before initScreens runs, because initScreens reads host.race.ready to
     * enable the continue item.
     */
    public MenuScreen(GameCanvas host) {
        this.host = host;
        initScreens();
        splashActive = true;
    }

    public final void initScreens() {
        // Copies the name into nine Character slots padded with spaces. Characters past the ninth
        // are dropped, and the cursor starts on the last character, e.g. index 4 for a five-letter
        // name.
        nameChars = new Character[9];
        if (!nameFromSave) {
            playerName = MonsterPolice.textAsString[44][0];
        }
        for (int index = 0; index < 9; index++) {
            if (index < playerName.length()) {
                nameChars[index] = new Character(playerName.charAt(index));
            } else {
                nameChars[index] = new Character(' ');
            }
        }
        nameCursor = playerName.length() - 1;
        nameBuffer = new char[nameChars.length];
        fontHeight = MonsterPolice.fontHeight[0];
        try {
            continueItem = new GraphicText(5);
            newGameItem = new GraphicText(0);
            recordsItem = new GraphicText(9);
            optionsItem = new GraphicText(1);
            helpItem = new GraphicText(2);
            aboutItem = new GraphicText(3);
            exitItem = new GraphicText(4);
            quitItem = new GraphicText(15);
            helpScreen = new ScrollMenu(176, 204, 31);
            helpScreen.parent = mainMenu;
            aboutScreen = new ScrollMenu(176, 204, 29);
            aboutScreen.parent = mainMenu;
            newCareerLine2Item = new GraphicText(48);
            quickRaceItem = new GraphicText(8);
            newCareerItem = new GraphicText(7);
            trackItem = new GraphicText(10);
            tuningItem = new GraphicText(11);
            raceItem = new GraphicText(12);
            tuneUpItem = new GraphicText(55);
            tuneDownItem = new GraphicText(57);
            // On the first run the option items start fresh. Afterwards they are rebuilt, but only
            // a choice of 1 is carried over; any other choice falls back to the new item's
            // default.
            if (firstRun) {
                vibrateSetting = new OptionItem(30, 32, 2);
                soundFxSetting = new OptionItem(13, 32, 2);
                musicSetting = new OptionItem(14, 32, 2);
            } else {
                if (vibrateSetting.choice == 1) {
                    vibrateSetting = new OptionItem(30, 32, 2);
                    vibrateSetting.choice = 1;
                } else {
                    vibrateSetting = new OptionItem(30, 32, 2);
                }
                if (soundFxSetting.choice == 1) {
                    soundFxSetting = new OptionItem(13, 32, 2);
                    soundFxSetting.choice = 1;
                } else {
                    soundFxSetting = new OptionItem(13, 32, 2);
                }
                if (musicSetting.choice == 1) {
                    musicSetting = new OptionItem(14, 32, 2);
                    musicSetting.choice = 1;
                } else {
                    musicSetting = new OptionItem(14, 32, 2);
                }
            }
            languageItem = new GraphicText(100);
            okItem = new GraphicText(109);
            backItem = new GraphicText(34);
            // The order matters: continue is index 0 and new game is index 1, which the selection
            // code at the end of this method and in show relies on.
            mainMenu = new Menu(176, 204);
            mainMenu.addItem(continueItem);
            mainMenu.addItem(newGameItem);
            mainMenu.addItem(recordsItem);
            mainMenu.addItem(optionsItem);
            mainMenu.addItem(helpItem);
            mainMenu.addItem(aboutItem);
            mainMenu.addItem(exitItem);
            currentMenu = mainMenu;
            newGameMenu = new Menu(176, 204);
            newGameMenu.parent = mainMenu;
            levelMenu = new Menu(176, 204);
            levelMenu.addItem(quickRaceItem);
            levelMenu.addItem(newCareerItem);
            levelMenu.addItem(newCareerLine2Item);
            levelMenu.parent = levelMenu;
            quickRaceMenu = new Menu(176, 204);
            quickRaceMenu.addItem(trackItem);
            quickRaceMenu.addItem(tuningItem);
            quickRaceMenu.addItem(raceItem);
            quickRaceMenu.parent = levelMenu;
            levelCardMenu = new Menu(176, 204);
            levelCardMenu.parent = levelMenu;
            trackMenu = new Menu(176, 204);
            trackMenu.parent = quickRaceMenu;
            tuningMenu = new Menu(176, 204);
            tuningMenu.addItem(tuneUpItem);
            tuningMenu.addItem(tuneDownItem);
            tuningMenu.parent = quickRaceMenu;
            shopMenu = new Menu(176, 204);
            shopMenu.parent = levelMenu;
            recordsMenu = new Menu(176, 204);
            recordsMenu.parent = mainMenu;
            optionsMenu = new Menu(176, 204);
            optionsMenu.addItem(vibrateSetting);
            optionsMenu.addItem(soundFxSetting);
            optionsMenu.addItem(musicSetting);
            // The language entry only appears when more than one language exists, so the OK item's
            // index depends on the language count.
            if (MonsterPolice.languageCount > 1) {
                optionsMenu.addItem(languageItem);
            }
            optionsMenu.addItem(okItem);
            // Options rows hold a label and a value, so the menu width is set to double
            // OptionItem.maxWidth.
            optionsMenu.maxWidth = OptionItem.maxWidth << 1;
            optionsMenu.parent = mainMenu;
            quitMenu = new Menu(176, 204);
            quitMenu.addItem(quitItem);
            quitMenu.parent = mainMenu;
            aboutMenu = new Menu(176, 204);
            aboutMenu.parent = mainMenu;
            buildLanguageMenu(MonsterPolice.langVersion);
            // Continue is selectable only when the race reports itself ready, or when an upgrade
            // is pending. The main menu then starts on continue if it is selectable, otherwise on
            // new game.
            continueItem.selected = host.race.ready;
            if (upgradeRequested) {
                continueItem.selected = true;
            }
            if (continueItem.selected) {
                mainMenu.selected = 0;
            } else {
                mainMenu.selected = 1;
            }
        } catch (Exception ex) {
            // Any failure while building is printed and swallowed, so later menus may stay unbuilt
            // if an earlier step throws.
            ex.printStackTrace();
        }
    }

    /**
     * Adds one item per known code, in the order the codes arrive; codes other than the five
     * listed are skipped. keyReleased maps the chosen item's textId back to the same code.
     */
    private static void buildLanguageMenu(String[] codes) {
        languageMenu = new Menu(176, 204);
        for (int index = 0; index < codes.length; index++) {
            if (codes[index].equals("EN")) {
                englishItem = new GraphicText(101);
                languageMenu.addItem(englishItem);
            } else if (codes[index].equals("FR")) {
                frenchItem = new GraphicText(103);
                languageMenu.addItem(frenchItem);
            } else if (codes[index].equals("IT")) {
                italianItem = new GraphicText(104);
                languageMenu.addItem(italianItem);
            } else if (codes[index].equals("DE")) {
                germanItem = new GraphicText(102);
                languageMenu.addItem(germanItem);
            } else if (codes[index].equals("ES")) {
                spanishItem = new GraphicText(105);
                languageMenu.addItem(spanishItem);
            }
        }
    }

    /**
     * Returns a horizontal midpoint. When centered is false it is just left + (right - left) / 2,
     * e.g. middle(14, 55, ...) = 14 + 20 = 34, and graphicId and text are ignored. When centered
     * is true, half the graphic text width and half of text's width are also subtracted, so the
     * pair ends up centred.
     */
    private static int middle(int left, int right, int graphicId, String text, boolean centered) {
        int textHalf = 0;
        if (text != null) {
            textHalf = MonsterPolice.getTextWidth(text, 0, 0) >> 1;
        }
        int x;
        if (centered) {
            x = left + (right - left >> 1) - (MonsterPolice.getGraphicTextWidth(graphicId, 0) >> 1) - textHalf;
        } else {
            x = left + (right - left >> 1);
        }
        return x;
    }

    /**
     * A part at level 0 needs 220 coins and one at level 1 needs 440. Level 2 or higher is never
     * affordable, which also keeps the shop from offering further upgrades.
     */
    private static boolean canAffordPart(int part) {
        boolean affordable = false;
        switch (partLevels[part]) {
            case 0:
                if (coins >= 220) {
                    affordable = true;
                }
                break;
            case 1:
                if (coins >= 440) {
                    affordable = true;
                }
                break;
            default:
                break;
        }
        return affordable;
    }

    /**
     * Uses the same prices as canAffordPart: with 500 coins and a level-0 part, coins drop to 280
     * and the part goes to level 1. Without enough coins nothing changes.
     */
    private static void buyPart(int part) {
        switch (partLevels[part]) {
            case 0:
                if (coins >= 220) {
                    coins -= 220;
                    partLevels[part] = 1;
                    partBought = true;
                    return;
                }
                break;
            case 1:
                if (coins >= 440) {
                    coins -= 440;
                    partLevels[part] = 2;
                    partBought = true;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Raises each partBest entry to the matching partLevels value and never lowers it, so tuning
     * limits only grow.
     */
    private static void copyBestLevels() {
        for (int part = 0; part < 5; part++) {
            if (partLevels[part] > partBest[part]) {
                partBest[part] = partLevels[part];
            }
        }
    }

    // Multi-tap name entry from the number keys.
    private void updateNameEntry() {
        // Timed advance: after 1000 ms without a letter, the cursor moves on if the current slot
        // holds a letter, the cursor is below 7 and growth is allowed. Setting lastKey to -100
        // makes the next press start a new letter instead of cycling.
        if (System.currentTimeMillis() - letterTimeout > 1000L && lastKey != -100 && nameChars[nameCursor] != blankChar && nameCursor < nameChars.length - 2 && nameCanGrow) {
            lastKey = -100;
            nameCursor++;
        }
        if (keyPending) {
            // Confirm ends entry. A name that trims to empty is replaced by the default name text
            // and the slots are rebuilt from it, so the name is never saved blank.
            if (pendingKey == 304 || pendingKey == 299) {
                pendingKey = -100;
                if (playerName.trim().length() == 0) {
                    playerName = MonsterPolice.textAsString[44][0];
                    nameChars = new Character[9];
                    for (int index = 0; index < 9; index++) {
                        if (index < playerName.length()) {
                            nameChars[index] = new Character(playerName.charAt(index));
                        } else {
                            nameChars[index] = new Character(' ');
                        }
                    }
                    nameCursor = playerName.length() - 1;
                    nameBuffer = new char[nameChars.length];
                }
                nameEntryActive = false;
            }
            // Back erases one letter. If the current slot holds a letter, the step forward and the
            // step back cancel out and that slot is blanked. If it is already blank, the cursor
            // steps back and blanks the previous slot, e.g. "AB_" with the cursor on index 2
            // becomes "A__" with the cursor on index 1.
            if (pendingKey == 305 || pendingKey == 302) {
                nameCanGrow = true;
                pendingKey = -100;
                lastKey = 305;
                if (nameChars[nameCursor] != blankChar && nameCanGrow) {
                    nameCursor++;
                }
                if (nameCursor > 0) {
                    nameCursor--;
                }
                nameChars[nameCursor] = blankChar;
            } else if (pendingKey != -100) {
                letterTimeout = System.currentTimeMillis();
                // The same key pressed again cycles its group, wrapping from the last letter back
                // to the first: three presses of the first key give A, then B, then C, and a
                // fourth gives A again.
                if (lastKey == pendingKey && keypadLetters[letterIndex].charAt(letterOffset) != ' ') {
                    letterOffset++;
                    if (letterOffset == keypadLetters[letterIndex].length()) {
                        letterOffset = 0;
                    }
                    if (keypadLetters[letterIndex].charAt(letterOffset) == ' ') {
                        nameChars[nameCursor] = blankChar;
                    } else {
                        nameChars[nameCursor] = new Character(keypadLetters[letterIndex].charAt(letterOffset));
                    }
                } else {
                    // A new key first moves past a slot that already holds a letter, if there is
                    // room and growth is allowed, so the new letter does not overwrite it.
                    if (nameChars[nameCursor].charValue() != ' ' && nameChars[nameCursor].charValue() != '_' && nameCursor < nameChars.length - 1 && nameCanGrow) {
                        nameCursor++;
                    }
                    // Finds the key's index in keypadCodes. A key not in the table runs off the
                    // end and sets letterIndex to -100, so the lookup below throws and the empty
                    // catch skips the write, leaving lastKey unchanged.
                    try {
                        letterIndex = 0;
                        while (keypadCodes[letterIndex] != pendingKey) {
                            letterIndex++;
                        }
                    } catch (ArrayIndexOutOfBoundsException ex) {
                        letterIndex = -100;
                    }
                    letterOffset = 0;
                    // The blank key writes the blank marker and moves straight on to the next
                    // slot. A letter key writes its first letter and stays, so repeats can cycle
                    // it.
                    try {
                        if (keypadLetters[letterIndex].charAt(letterOffset) == ' ') {
                            nameChars[nameCursor] = blankChar;
                            if (nameCursor < nameChars.length - 1 && nameCanGrow) {
                                nameCursor++;
                            }
                        } else {
                            nameChars[nameCursor] = new Character(keypadLetters[letterIndex].charAt(letterOffset));
                        }
                        lastKey = pendingKey;
                    } catch (Exception ex) {
                    }
                }
                pendingKey = -100;
            }
            keyPending = false;
        }
        // Rebuilds playerName on every call from slots 0 to nameCursor, with underscores shown as
        // spaces.
        nameBuffer = new char[nameCursor + 1];
        for (int index = 0; index < nameCursor + 1; index++) {
            nameBuffer[index] = nameChars[index];
        }
        playerName = new String(nameBuffer);
        playerName = playerName.replace('_', ' ');
        // Once the cursor reaches index 5, growth stops: neither the timeout nor a new key will
        // advance it until the back key sets nameCanGrow again.
        if (nameCursor >= 5 && pendingKey != 305) {
            nameCanGrow = false;
        }
        pendingKey = -100;
    }

    /**
     * The repaint and serviceRepaints run before race.start so the loading picture is on screen
     * while the race is set up. ready is set first so continue becomes available afterwards.
     */
    private void startRace(int level, int mode) {
        raceLoading = true;
        this.host.repaint();
        this.host.serviceRepaints();
        this.host.race.ready = true;
        this.host.race.start(level, mode);
        this.host.setScreen(this.host.race);
    }

    /**
     * A selection of 100 keeps the menu's current selection; any other value replaces it before
     * the menu is shown.
     */
    private static void setMenu(Menu menu, int selection) {
        currentMenu = menu;
        if (selection != 100) {
            currentMenu.selected = selection;
        }
        currentMenu.show();
    }

    // Key codes: 299 and 304 confirm, 305 goes back, 300 to 303 move.
    public final void keyReleased(int key) {
        // A key click plays only when the option held in vibrateSetting has choice 1; playKeySound
        // picks the sound.
        if (vibrateSetting.choice == 1) {
            playKeySound(key);
        }
        keyPending = true;
        // In name entry the key is stored and handled at once, and nothing else in this method
        // runs.
        if (nameEntryActive) {
            pendingKey = key;
        }
        if (nameEntryActive) {
            nameFromSave = true;
            updateNameEntry();
            currentMenu.show();
            return;
        }
        // On arrow-driven pages the key and its time are stored so paint can highlight the arrow
        // pointing the pressed direction, unless a level card is up or a highlight is already
        // showing.
        if ((currentMenu == trackMenu || currentMenu == shopMenu && (key != 301 || key != 300) || currentMenu == tuningMenu || currentMenu == recordsMenu) && !showLevelCard && !arrowHighlighted) {
            lastKeyTime = System.currentTimeMillis();
            pendingKey = key;
            if (pendingKey == 302 || pendingKey == 303 || key == 300 || key == 301) {
                arrowHighlighted = true;
            }
        }
        // Splash, loading and race-loading screens ignore all keys.
        if (splashActive | loading | raceLoading) {
            return;
        }
        // A successful upload result is closed only by 304, and any other result only by 305; both
        // return to the records page. Other keys fall through.
        if (showUploadResult) {
            if (isResultMessage(statusMessage)) {
                if (key == 304) {
                    showUploadResult = false;
                    setMenu(recordsMenu, 100);
                    return;
                }
            } else if (key == 305) {
                showUploadResult = false;
                setMenu(recordsMenu, 100);
                return;
            }
        }
        // The final results page swallows every key except confirm, which returns to the main
        // menu.
        if (showResults) {
            if (key == 304 || key == 299) {
                showResults = false;
                setMenu(mainMenu, 100);
                return;
            }
            return;
        }
        // The level card answers only to confirm. After an upgrade request it pays a pending bonus
        // and opens the shop focused on part 1 and the bottom button. Otherwise it starts the
        // career race for level levelCount - 1 in mode 0.
        if (showLevelCard) {
            if (key == 304 || key == 299) {
                showLevelCard = false;
                if (upgradeRequested) {
                    if (bonusPending) {
                        bonusPending = false;
                        coins = (int) (coins + ScoreBonus.bonus);
                    }
                    selectedPart = 1;
                    shopRow = 1;
                    setMenu(shopMenu, 100);
                    return;
                }
                inCareerRace = true;
                currentMenu = mainMenu;
                startRace(levelCount - 1, 0);
                return;
            }
            return;
        } else if (currentMenu == levelMenu) {
            // Back from the level menu returns to the new-game page with row 1 selected.
            if (key == 305) {
                setMenu(newGameMenu, 1);
                return;
            }
        } else {
            // The records page handles all its keys here and returns, so they never reach the
            // generic menu handling below.
            if (currentMenu == recordsMenu) {
                if (key == 304 || key == 299) {
                    if (!loading) {
                        showSending = true;
                        this.host.repaint();
                        this.host.serviceRepaints();
                        // Hands the top entry to a new HttpRequestThread as "level name time
                        // score" with a 1-based level and the time as first*100 + second. For
                        // level 0 that is 1, the name, 79*100 + 99 = 7999, and 231. A second
                        // confirm is ignored while loading is set.
                        new HttpRequestThread(MonsterPolice.instance, (recordsLevel + 1) + " " + scoreNames[recordsLevel][0] + " " + (scoreTimes[recordsLevel][0][0] * 100 + scoreTimes[recordsLevel][0][1]) + " " + scoreValues[recordsLevel][0]).start();
                    }
                    return;
                }
                // Left and up step back through the 11 levels and right and down step forward,
                // wrapping: from level 0, one step back gives 10.
                if (key == 301 || key == 302) {
                    recordsLevel--;
                    if (recordsLevel < 0) {
                        recordsLevel = 10;
                    }
                    return;
                }
                if (key == 300 || key == 303) {
                    recordsLevel++;
                    if (recordsLevel >= 11) {
                        recordsLevel = 0;
                    }
                    return;
                }
                if (key == 305) {
                    setMenu(mainMenu, 100);
                    return;
                }
                return;
            }
            // On the track page, confirm returns to quick race with row 2 selected and back
            // returns with row 0 selected. The arrows wrap trackIndex: with three open tracks,
            // index 2 plus one step gives 0.
            if (currentMenu == trackMenu) {
                if (key == 304 || key == 299) {
                    setMenu(quickRaceMenu, 2);
                    return;
                }
                if (key == 305) {
                    setMenu(quickRaceMenu, 0);
                    return;
                }
                if (key == 300 || key == 303) {
                    trackIndex++;
                    if (trackIndex > openTracks - 1) {
                        trackIndex = 0;
                    }
                    return;
                }
                if (key == 301 || key == 302) {
                    trackIndex--;
                    if (trackIndex < 0) {
                        trackIndex = openTracks - 1;
                    }
                    return;
                }
            } else if (currentMenu == newGameMenu) {
                // On the new-game page the up and down keys do nothing.
                if (key == 303) {
                    switch (newGameRow) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                            return;
                    }
                    return;
                } else {
                    if (key == 302) {
                        switch (newGameRow) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                return;
                        }
                        return;
                    }
                    // Confirm on row 0 starts name entry, pushing letterTimeout 100000 ms ahead so
                    // the timed cursor advance does not fire on the first keys. Confirm on row 4
                    // opens the level menu; rows 1 to 3 ignore it.
                    if (key == 304 || key == 299) {
                        switch (newGameRow) {
                            case 0:
                                letterTimeout = System.currentTimeMillis() + 100000L;
                                nameEntryActive = true;
                                return;
                            case 1:
                            case 2:
                            case 3:
                                return;
                            case 4:
                                barHidden = false;
                                setMenu(levelMenu, 1);
                                return;
                        }
                        return;
                    } else if (key == 305) {
                        setMenu(mainMenu, 1);
                        return;
                    } else if (key == 301) {
                        if (newGameRow == 0) {
                            newGameRow = 4;
                            return;
                        }
                        newGameRow = 0;
                        return;
                    } else if (key == 300) {
                        if (newGameRow == 0) {
                            newGameRow = 4;
                            return;
                        }
                        newGameRow = 0;
                        return;
                    }
                }
            } else if (currentMenu == aboutScreen || currentMenu == helpScreen) {
                if (key == 305) {
                    setMenu(mainMenu, 100);
                    return;
                }
            } else if (currentMenu == shopMenu) {
                // Confirm on the upgrade row buys the shown part and moves focus to the bottom
                // button. Confirm on the button records the new best levels, clears the upgrade
                // request and starts the career race.
                if (key == 304 || key == 299) {
                    if (shopRow == 0) {
                        buyPart(selectedPart);
                        shopRow = 1;
                        return;
                    }
                    copyBestLevels();
                    upgradeRequested = false;
                    inCareerRace = true;
                    currentMenu = mainMenu;
                    startRace(levelCount - 1, 0);
                    return;
                } else if (key == 305) {
                    if (upgradeRequested) {
                        copyBestLevels();
                        showLevelCard = true;
                        setMenu(levelCardMenu, 100);
                        return;
                    }
                    copyBestLevels();
                    showLevelCard = true;
                    setMenu(levelCardMenu, 100);
                    return;
                } else if (key == 303) {
                    selectedPart++;
                    if (selectedPart > 4) {
                        selectedPart = 0;
                    }
                    if (!canAffordPart(selectedPart)) {
                        shopRow = 1;
                    }
                    return;
                } else if (key == 301 && canAffordPart(selectedPart)) {
                    shopRow++;
                    if (shopRow > 1) {
                        shopRow = 0;
                    }
                    return;
                } else if (key == 300 && canAffordPart(selectedPart)) {
                    shopRow--;
                    if (shopRow < 0) {
                        shopRow = 1;
                    }
                    return;
                } else if (key == 302) {
                    selectedPart--;
                    if (selectedPart < 0) {
                        selectedPart = 4;
                    }
                    if (!canAffordPart(selectedPart)) {
                        shopRow = 1;
                    }
                    return;
                }
            } else if (currentMenu == tuningMenu) {
                // On the tuning page, up and down change only the part; the tune items themselves
                // go through the generic confirm path below.
                if (key == 303) {
                    selectedPart++;
                    if (selectedPart > 4) {
                        selectedPart = 0;
                    }
                    return;
                } else if (key == 302) {
                    selectedPart--;
                    if (selectedPart < 0) {
                        selectedPart = 4;
                    }
                    return;
                }
            } else if (currentMenu == languageMenu) {
                if (key == 304 || key == 299) {
                    // Maps the chosen item back to its code. languageChosen is then handled in
                    // update, which reloads the texts and rebuilds every menu.
                    switch (currentMenu.getSelectedItem().textId) {
                        case 101:
                            languageCode = "EN";
                            break;
                        case 103:
                            languageCode = "FR";
                            break;
                        case 104:
                            languageCode = "IT";
                            break;
                        case 102:
                            languageCode = "DE";
                            break;
                        case 105:
                            languageCode = "ES";
                            break;
                    }
                    languageChosen = true;
                } else if (key == 305 && !firstRun) {
                    setMenu(optionsMenu, 100);
                    return;
                } else if (key == 305) {
                    return;
                }
            } else if (currentMenu == aboutMenu) {
                if (key == 305) {
                    setMenu(mainMenu, 100);
                    return;
                }
            } else if (currentMenu == quitMenu && key == 304) {
                // The quit menu quits on 304 only.
                this.host.quit();
                return;
            }
        }
        // Generic back: any menu other than the main one returns to its parent and resets name
        // entry and the bar. On the main menu, back moves the selection to the last item, which is
        // exit, and then goes on to the menu's own key handling.
        if (key == 305) {
            if (currentMenu != mainMenu) {
                setMenu(currentMenu.parent, 100);
                nameEntryActive = false;
                barHidden = false;
                return;
            }
            currentMenu.selected = currentMenu.items.size() - 1;
        }
        // The option choices are recorded before the key acts so a change can be detected at the
        // end.
        int musicBefore = musicSetting.choice;
        int vibrateBefore = vibrateSetting.choice;
        // Scroll screens get the key directly and skip the item handling.
        if (currentMenu instanceof ScrollMenu) {
            activeScreen.keyReleased(key);
            return;
        }
        // Keys other than confirm go to the menu's own keyPressed. Confirm acts on the selected
        // item, but only if that item's selected flag is set, which is how continue is disabled.
        if (key != 299 && key != 304) {
            currentMenu.keyPressed(key);
        } else {
            GraphicText item = currentMenu.getSelectedItem();
            if (!item.selected) {
                return;
            }
            // New game shows the new-game page focused on the bottom row, hides the bar and starts
            // arrow timing from now.
            if (item == newGameItem) {
                bestSet = true;
                barHidden = true;
                newGameRow = 4;
                lastKeyTime = System.currentTimeMillis();
                setMenu(newGameMenu, 100);
                soundOn = true;
            } else if (item == continueItem) {
                // Continue resumes the race with result 1 only if the race is ready; raceLoading
                // makes the menu draw its loading picture until show clears it.
                if (this.host.race.ready) {
                    currentMenu = mainMenu;
                    this.host.race.result = 1;
                    this.host.setScreen(this.host.race);
                    raceLoading = true;
                }
            } else if (item == recordsItem) {
                recordsLevel = 0;
                setMenu(recordsMenu, 100);
            } else if (item == optionsItem) {
                setMenu(optionsMenu, 0);
            } else if (item == helpItem) {
                // Help and about both become activeScreen with the scroll offset reset, so each
                // opening starts at the top.
                activeScreen = helpScreen;
                activeScreen.scrollOffset = 0;
                setMenu(helpScreen, 100);
            } else if (item == aboutItem) {
                activeScreen = aboutScreen;
                activeScreen.scrollOffset = 0;
                setMenu(aboutScreen, 100);
            } else if (item == backItem) {
                setMenu(currentMenu.parent, 100);
            } else if (item == exitItem) {
                // Exit hides the main menu and bar and shows the quit menu on its first item.
                barHidden = true;
                currentMenu.hidden = true;
                setMenu(quitMenu, 0);
            } else if (item == quickRaceItem) {
                setMenu(quickRaceMenu, 2);
            } else if (item == trackItem) {
                setMenu(trackMenu, 100);
            } else if (item == tuningItem) {
                // The tuning page always opens on part 1 with the first tune item selected.
                selectedPart = 1;
                setMenu(tuningMenu, 0);
            } else if (item == tuneUpItem) {
                // Tune up and tune down change the shown part and redisplay the tuning page with
                // its selection kept.
                tuneUp(selectedPart);
                setMenu(tuningMenu, 100);
            } else if (item == tuneDownItem) {
                tuneDown(selectedPart);
                setMenu(tuningMenu, 100);
            } else if (item == raceItem) {
                // A quick race runs the chosen track in mode 1 and is not a career race, so update
                // will not advance the career when it ends.
                inCareerRace = false;
                currentMenu = mainMenu;
                startRace(trackIndex, 1);
                return;
            } else if (item == newCareerItem) {
                // New career clears progress and coins and goes straight to the level card for
                // level 1.
                resetGame();
                currentMenu = levelCardMenu;
                showLevelCard = true;
            } else if (item == languageItem) {
                setMenu(languageMenu, 100);
            } else if (item == okItem) {
                // OK only raises showWait; the save itself happens in the next update.
                showWait = true;
            } else if (item instanceof OptionItem) {
                ((OptionItem) item).next();
            }
        }
        // If the music option's choice fell by exactly one during this key, e.g. from 1 to 0,
        // vibrate is called. Any change to the vibrate option's choice plays sound 0.
        if (musicSetting.choice - musicBefore == -1) {
            MonsterPolice.vibrate();
        }
        if (vibrateBefore != vibrateSetting.choice) {
            MonsterPolice.playSound(0);
        }
    }

    public final void keyPressed(int key) {
        // Press events matter only for the scroll screens, which receive them while they are the
        // current page.
        if (currentMenu == activeScreen) {
            activeScreen.keyPressed(key);
        }
    }

    /**
     * Centres the menu in the space above the footer. With fontHeight 12 and a menu 60 pixels
     * high: (204 - 71) >> 1 = 66, then 40 + 66 - 30 = 76.
     */
    public static void layoutMenu() {
        menuTop = 40 + (204 - (47 + 2 * fontHeight) >> 1) - (currentMenu.height >> 1);
    }

    /**
     * Overlays are checked in a fixed order: splash, race loading, final results, wait, loading or
     * sending, upload result. The first one that is set paints alone and returns. Otherwise the
     * page for currentMenu draws its header and footer, and the menu items are drawn last at
     * menuTop.
     */
    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 176, 204);
        // The splash and race-loading screens share the background picture kept by loadImages;
        // race loading adds a line of text near the bottom.
        if (this.splashActive) {
            graphics.setColor(19084);
            graphics.fillRect(0, 0, 176, 204);
            graphics.drawImage(this.backgroundImage, GameScreen.centerX, 102, Graphics.HCENTER | Graphics.VCENTER);
            return;
        }
        if (raceLoading) {
            graphics.setColor(19084);
            graphics.fillRect(0, 0, 176, 204);
            graphics.drawImage(this.backgroundImage, GameScreen.centerX, 102, Graphics.HCENTER | Graphics.VCENTER);
            int halfWidth = MonsterPolice.getGraphicTextWidth(40, 0) >> 1;
            MonsterPolice.drawGraphicText(40, 0, GameScreen.centerX - halfWidth, 204 - fontHeight - rowGap / 2, graphics);
            return;
        }
        if (showResults) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 204);
            paintFooter(46, 100, graphics);
            this.host.race.paintResult(79, 0, true, graphics);
            return;
        }
        if (showWait) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 204);
            int halfWidth = MonsterPolice.getTextWidth("Wait...", 0, 0) >> 1;
            MonsterPolice.drawGraphicText("Wait...", GameScreen.centerX - halfWidth, 102, 0, 0, graphics);
            return;
        }
        // The non-short-circuit | evaluates both flags; either one shows the single centred
        // waiting text.
        if (loading | showSending) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 204);
            int halfWidth = MonsterPolice.getGraphicTextWidth(71, 0) >> 1;
            MonsterPolice.drawGraphicText(71, 0, GameScreen.centerX - halfWidth, 102, graphics);
            return;
        }
        if (showUploadResult) {
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 204);
            // A reply starting with the expected prefix gets the success text and a left footer
            // label. Any other reply gets the other text and a right footer label, matching the
            // keys keyReleased accepts for each.
            if (isResultMessage(statusMessage)) {
                paintFooter(46, 100, graphics);
                int halfWidth = MonsterPolice.getGraphicTextWidth(69, 0) >> 1;
                MonsterPolice.drawGraphicText(69, 0, GameScreen.centerX - halfWidth, 102, graphics);
            } else {
                paintFooter(100, 34, graphics);
                int halfWidth = MonsterPolice.getGraphicTextWidth(70, 0) >> 1;
                MonsterPolice.drawGraphicText(70, 0, GameScreen.centerX - halfWidth, 102, graphics);
            }
            return;
        }
        clearBackground(graphics);
        if (currentMenu == newGameMenu) {
            paintNameEntry(graphics);
        } else if (currentMenu == languageMenu) {
            paintMenuFooter(graphics);
            int halfWidth = MonsterPolice.getGraphicTextWidth(99, 0) >> 1;
            MonsterPolice.drawGraphicText(99, 0, GameScreen.centerX - halfWidth, middle(14, 55, 99, null, false), graphics);
        } else if (currentMenu == recordsMenu) {
            paintRecords(graphics);
        } else if (currentMenu == trackMenu) {
            paintTrackChoice(graphics);
        } else if (currentMenu == quickRaceMenu) {
            paintMenuFooter(graphics);
            int halfWidth = MonsterPolice.getGraphicTextWidth(62, 0) >> 1;
            MonsterPolice.drawGraphicText(62, 0, GameScreen.centerX - halfWidth, middle(14, 55, 62, null, false), graphics);
        } else if (currentMenu == levelMenu) {
            paintMenuFooter(graphics);
            int halfWidth = MonsterPolice.getGraphicTextWidth(16, 0) >> 1;
            MonsterPolice.drawGraphicText(16, 0, GameScreen.centerX - halfWidth, middle(14, 55, 16, null, false), graphics);
        } else if (currentMenu == tuningMenu) {
            paintTuning(graphics);
        } else if (currentMenu == shopMenu) {
            paintShop(graphics);
        } else if (currentMenu == optionsMenu) {
            paintMenuFooter(graphics);
        } else if (currentMenu == helpScreen) {
            paintFooter(100, 34, graphics);
            int halfWidth = MonsterPolice.getGraphicTextWidth(2, 0) >> 1;
            MonsterPolice.drawGraphicText(2, 0, GameScreen.centerX - halfWidth, middle(14, 55, 2, null, false), graphics);
        } else if (currentMenu == aboutScreen) {
            paintFooter(100, 34, graphics);
            int halfWidth = MonsterPolice.getGraphicTextWidth(3, 0) >> 1;
            MonsterPolice.drawGraphicText(3, 0, GameScreen.centerX - halfWidth, middle(14, 55, 3, null, false), graphics);
        } else if (currentMenu == quitMenu) {
            paintFooter(36, 37, graphics);
        } else if (showLevelCard) {
            // The level image is a strip of bands 11 pixels apart. The clip shows a 12-pixel
            // window and the image is drawn shifted up by (levelCount - 1) * 11, e.g. 22 pixels
            // for level 3, so only that level's band shows. The clip is restored before the text
            // is drawn.
            int top = middle(0, 168, 0, null, false);
            graphics.setClip(GameScreen.centerX - levelImage.getWidth() / 2, top, levelImage.getWidth(), 12);
            graphics.drawImage(levelImage, GameScreen.centerX - levelImage.getWidth() / 2, top - (levelCount - 1) * 11, 0);
            graphics.setClip(0, 0, 176, 204);
            paintFooter(68, 100, graphics);
            // The level title is text id 18 + levelCount - 1, drawn one font row below x = 128,
            // since middle(79, 178, ...) without centring returns 79 + 49.
            int y = middle(79, 178, 18 + levelCount - 1, null, false);
            int halfWidth = MonsterPolice.getGraphicTextWidth(18 + levelCount - 1, 0) >> 1;
            MonsterPolice.drawGraphicText(18 + levelCount - 1, 0, GameScreen.centerX - halfWidth, y + fontHeight, graphics);
            int halfWidth2 = MonsterPolice.getGraphicTextWidth(35, 0) >> 1;
            MonsterPolice.drawGraphicText(35, 0, GameScreen.centerX - halfWidth2, middle(14, 55, 35, null, false), graphics);
        } else {
            paintMenuFooter(graphics);
        }
        graphics.setClip(0, 0, 176, 204);
        // The clip is reset because the level card and track page narrow it to the image band.
        currentMenu.paint(graphics, centerX, menuTop);
    }

    private void paintMenuFooter(Graphics graphics) {
        // Quick race uses a different left label while its third row is focused, and scroll
        // screens get no left label. Every menu except the main one gets the right label once the
        // first run is over.
        if (currentMenu == quickRaceMenu && currentMenu.selected == 2) {
            paintFooter(74, 34, graphics);
        } else if (!(currentMenu instanceof ScrollMenu)) {
            paintFooter(38, 100, graphics);
        }
        if (currentMenu != mainMenu && !firstRun) {
            paintFooter(100, 34, graphics);
        }
    }

    /**
     * A text id of 100 means nothing is drawn on that side. The left label starts at x 7 and the
     * right label ends at x 169, both fontHeight + rowGap above the bottom.
     */
    public static void paintFooter(int left, int right, Graphics graphics) {
        if (left != 100) {
            MonsterPolice.drawGraphicText(left, 0, 7, 204 - fontHeight - rowGap, graphics);
        }
        if (right != 100) {
            MonsterPolice.drawGraphicText(right, 0, 169 - MonsterPolice.getGraphicTextWidth(right, 0), 204 - fontHeight - rowGap, graphics);
        }
    }

    /**
     * Fills the whole 176 by 204 screen with colour row 0 so no earlier page shows through.
     */
    private static void clearBackground(Graphics graphics) {
        graphics.setColor(colorTable[0][0], colorTable[0][1], colorTable[0][2]);
        graphics.fillRect(0, 0, 176, 204);
    }

    private void paintRecords(Graphics graphics) {
        // The upload button's rounded box is one and a half times the width of the "Upload" text
        // and centred, and it sits one and a half font rows above y 178.
        int uploadHalf = MonsterPolice.getTextWidth("Upload", 0, 0) >> 1;
        graphics.setColor(190, 190, 190);
        graphics.fillRoundRect(GameScreen.centerX - uploadHalf - uploadHalf / 2, 178 - fontHeight - fontHeight / 2, 2 * uploadHalf + uploadHalf, Menu.currentHeight, 6, 15);
        int rowY = 178 - fontHeight - fontHeight / 2;
        // The highlight lands on the left arrow for keys 301 and 302 and on the right arrow for
        // 300 and 303, matching the way keyReleased steps the level down or up.
        if (arrowHighlighted) {
            if (pendingKey == 302 || pendingKey == 301) {
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(21, rowY, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
                graphics.setColor(0);
                graphics.drawRoundRect(21, rowY, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
            } else if (pendingKey == 303 || pendingKey == 300) {
                graphics.setColor(0);
                graphics.drawRoundRect(157 - 2 * MonsterPolice.getGraphicTextWidth(47, 0), rowY, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(157 - MonsterPolice.getGraphicTextWidth(47, 0) - 17, rowY, MonsterPolice.getGraphicTextWidth(47, 0) + 13, fontHeight, 6, 15);
            }
        }
        MonsterPolice.drawGraphicText(47, 0, 157 - MonsterPolice.getGraphicTextWidth(47, 0) - 7, rowY, graphics);
        MonsterPolice.drawGraphicText(61, 0, 26, rowY, graphics);
        int rightHalf = MonsterPolice.getGraphicTextWidth(72, 0) >> 1;
        int levelHalf = MonsterPolice.getGraphicTextWidth(18 + recordsLevel, 0) >> 1;
        MonsterPolice.drawGraphicText(18 + recordsLevel, 0, GameScreen.centerX - levelHalf - rightHalf - 3, middle(14, 55, 18 + recordsLevel, null, false), graphics);
        MonsterPolice.drawGraphicText(72, 0, GameScreen.centerX + levelHalf - rightHalf + 3, middle(14, 55, 18 + recordsLevel, null, false), graphics);
        MonsterPolice.drawGraphicText(42, 0, GameScreen.centerX - uploadHalf, 178 - fontHeight - fontHeight / 2, graphics);
        int width = 0;
        int row = 0;
        paintFooter(42, 34, graphics);

        // Only slots 0 to 4 are listed; slot 5 is the scratch slot for recordResult. Rows start
        // one font row below listTop.
        for (int slot = 0; slot < 5; slot++) {
            String timeText;
            String scoreText;
            // A filled slot shows the time as first:second with the second padded to two digits,
            // e.g. {81, 5} gives "81:05", and the score as " $231". A slot whose first number is 0
            // shows "00:00" and " $0  ".
            if (scoreTimes[recordsLevel][slot][0] != 0) {
                String secondsText;
                if (scoreTimes[recordsLevel][slot][1] == 0) {
                    secondsText = "00";
                } else {
                    secondsText = (scoreTimes[recordsLevel][slot][1] < 10 ? "0" : "") + scoreTimes[recordsLevel][slot][1];
                }
                timeText = new StringBuffer().append(scoreTimes[recordsLevel][slot][0]).append(":").append(secondsText).toString();
                scoreText = new StringBuffer().append(" $").append(String.valueOf(scoreValues[recordsLevel][slot])).toString();
                if (slot == 0) {
                    width = MonsterPolice.getTextWidth(timeText, 0, 0);
                }
            } else {
                timeText = "00:00";
                scoreText = " $0  ";
            }
            // The score column starts after the first time's width, measured once from slot 0 or,
            // failing that, from the first slot that reaches here, so every score lines up.
            if (width == 0) {
                width = MonsterPolice.getTextWidth(timeText, 0, 0);
            }
            MonsterPolice.drawGraphicText(scoreNames[recordsLevel][slot], 29, listTop + (row + 1) * fontHeight, 0, 0, graphics);
            MonsterPolice.drawGraphicText(scoreText, GameScreen.centerX + width, listTop + (row + 1) * fontHeight, 0, 0, graphics);
            MonsterPolice.drawGraphicText(timeText, GameScreen.centerX, listTop + (row + 1) * fontHeight, 0, 0, graphics);
            row++;
        }
    }

    /**
     * Returns base plus the widest of text ids 63 to 67; the highlight boxes on the new-game rows
     * use it so one box fits the longest of those labels.
     */
    private static int maxItemWidth(int base) {
        int max = 0;
        for (int index = 0; index < 5; index++) {
            max = Math.max(base + MonsterPolice.getGraphicTextWidth(63 + index, 0), max);
        }
        return max;
    }

    private void paintNameEntry(Graphics graphics) {
        int graphicTextWidth = MonsterPolice.getGraphicTextWidth(43, 0);
        // The name row is centred as the label plus a space and the default name, not the typed
        // name, so it does not move while the player types.
        int nameX = middle(19, 157, 43, new StringBuffer().append(" ").append(MonsterPolice.textAsString[44][0]).toString(), true);
        // The focus box is drawn only when no name is being typed. Row 0 boxes the label and the
        // current name, rows 1 to 3 sit one font row lower each, and row 4 boxes the bottom-right
        // button.
        if (!nameEntryActive) {
            if (newGameRow == 0) {
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(nameX - 5, 112, MonsterPolice.getGraphicTextWidth(43, 0) + MonsterPolice.getTextWidth(playerName, 0, 0) + 14, Menu.currentHeight, 6, 15);
            } else if (newGameRow == 1) {
                int itemsWidth = maxItemWidth(MonsterPolice.getGraphicTextWidth(75, 0));
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(nameX - 5, 112 + fontHeight, itemsWidth + 14, Menu.currentHeight, 6, 15);
            } else if (newGameRow == 2) {
                int itemsWidth = maxItemWidth(MonsterPolice.getGraphicTextWidth(76, 0));
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(nameX - 5, 112 + 2 * fontHeight, itemsWidth + 14, Menu.currentHeight, 6, 15);
            } else if (newGameRow == 3) {
                int itemsWidth = maxItemWidth(MonsterPolice.getGraphicTextWidth(77, 0));
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(nameX - 5, 112 + 3 * fontHeight, itemsWidth + 14, Menu.currentHeight, 6, 15);
            } else if (newGameRow == 4) {
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(157 - MonsterPolice.getGraphicTextWidth(47, 0) - 17, 178 - fontHeight - fontHeight / 2, MonsterPolice.getGraphicTextWidth(47, 0) + 13 + 5, fontHeight, 6, 15);
            }
        }
        MonsterPolice.drawGraphicText(47, 0, 157 - MonsterPolice.getGraphicTextWidth(47, 0) - 7, 178 - fontHeight - fontHeight / 2, graphics);
        int halfWidth = MonsterPolice.getGraphicTextWidth(0, 0) >> 1;
        MonsterPolice.drawGraphicText(0, 0, GameScreen.centerX - halfWidth, middle(14, 55, 0, null, false), graphics);
        // The footer labels depend on state: typing a name shows one pair, the name row or rows 1
        // to 3 show another, and the bottom row shows the same pair as quick race's third row.
        if (!nameEntryActive && newGameRow == 0) {
            paintFooter(39, 34, graphics);
        } else if (nameEntryActive && newGameRow == 0) {
            paintFooter(46, 45, graphics);
        } else if (newGameRow != 4) {
            paintFooter(39, 34, graphics);
        } else {
            paintFooter(74, 34, graphics);
        }
        MonsterPolice.drawGraphicText(43, 0, nameX, 112, graphics);
        // cursorVisible flips on every paint, so it alternates between frames while name entry is
        // on.
        if (cursorVisible && nameEntryActive) {
            MonsterPolice.drawGraphicText(new StringBuffer().append(" ").append(playerName).toString(), nameX + graphicTextWidth - 2, 112, 0, 0, graphics);
            cursorVisible = false;
        } else {
            MonsterPolice.drawGraphicText(new StringBuffer().append(" ").append(playerName).toString(), nameX + graphicTextWidth - 2, 112, 0, 0, graphics);
            cursorVisible = true;
        }
    }

    private void paintTrackChoice(Graphics graphics) {
        int top = middle(0, 168, 0, null, false);
        // levelY is 128 whatever the track, since middle ignores the id when not centring; the
        // track title sits one font row below it.
        int levelY = middle(79, 178, 18 + 2 * trackIndex, null, false);
        // With only one open track there is nothing to step through, so the arrows and their
        // highlight are left out.
        if (openTracks != 1) {
            if (arrowHighlighted) {
                if (pendingKey == 302 || pendingKey == 301) {
                    graphics.setColor(190, 190, 190);
                    graphics.fillRoundRect(14, levelY + fontHeight, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
                } else if (pendingKey == 303 || pendingKey == 300) {
                    graphics.setColor(190, 190, 190);
                    graphics.fillRoundRect(157 - MonsterPolice.getGraphicTextWidth(47, 0) - 5, levelY + fontHeight, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
                }
            }
            MonsterPolice.drawGraphicText(61, 0, 19, levelY + fontHeight, graphics);
            MonsterPolice.drawGraphicText(47, 0, 157 - MonsterPolice.getGraphicTextWidth(47, 0), levelY + fontHeight, graphics);
        }
        int halfWidth = MonsterPolice.getGraphicTextWidth(18 + trackIndex, 0) >> 1;
        MonsterPolice.drawGraphicText(18 + trackIndex, 0, GameScreen.centerX - halfWidth, levelY + fontHeight, graphics);
        // The same 11-pixel band scheme as the level card, indexed by trackIndex instead of
        // levelCount. The clip is left narrowed here and reset in paint after this returns.
        graphics.setClip(GameScreen.centerX - levelImage.getWidth() / 2, top, levelImage.getWidth(), 12);
        graphics.drawImage(levelImage, GameScreen.centerX - levelImage.getWidth() / 2, top - trackIndex * 11, 0);
        int halfWidth2 = MonsterPolice.getGraphicTextWidth(10, 0) >> 1;
        MonsterPolice.drawGraphicText(10, 0, GameScreen.centerX - halfWidth2, middle(14, 55, 10, null, false), graphics);
        paintMenuFooter(graphics);
    }

    private void paintShop(Graphics graphics) {
        int textWidth = MonsterPolice.getTextWidth("Upgrade  ", 0, 0);
        // The focus box surrounds the upgrade row when shopRow is 0 and the bottom-right button
        // otherwise.
        if (shopRow == 0) {
            graphics.setColor(190, 190, 190);
            graphics.fillRoundRect(GameScreen.centerX - textWidth + textWidth / 6, 178 - 3 * fontHeight, 2 * textWidth - textWidth / 4, Menu.currentHeight, 6, 15);
        } else {
            graphics.setColor(190, 190, 190);
            graphics.fillRoundRect(157 - MonsterPolice.getGraphicTextWidth(47, 0) - 5, 178 - fontHeight, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
        }
        int rowY = middle(14, 162, 0, null, false);
        if (arrowHighlighted) {
            if (pendingKey == 302) {
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(14, rowY, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
            } else if (pendingKey == 303) {
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(157 - MonsterPolice.getGraphicTextWidth(47, 0) - 5, rowY, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
            }
        }
        MonsterPolice.drawGraphicText(47, 0, 157 - MonsterPolice.getGraphicTextWidth(47, 0), rowY, graphics);
        MonsterPolice.drawGraphicText(61, 0, 19, rowY, graphics);
        int halfWidth = MonsterPolice.getGraphicTextWidth(17, 0) >> 1;
        MonsterPolice.drawGraphicText(17, 0, GameScreen.centerX - halfWidth, middle(14, 55, 17, null, false), graphics);
        int partHalf = MonsterPolice.getGraphicTextWidth(49 + selectedPart, 0) >> 1;
        MonsterPolice.drawGraphicText(49 + selectedPart, 0, GameScreen.centerX - partHalf, rowY, graphics);
        // The level line is centred as "Current Level:" plus the 1-based level, e.g. level 0 shows
        // 1. The coins and cost lines reuse the same left edge so all three align.
        int levelHalf = MonsterPolice.getTextWidth(new StringBuffer().append("Current Level:").append(String.valueOf(partLevels[selectedPart] + 1)).toString(), 0, 0) >> 1;
        MonsterPolice.drawGraphicText(54, 0, GameScreen.centerX - levelHalf, 178 - 5 * fontHeight, graphics);
        MonsterPolice.drawGraphicText(String.valueOf(partLevels[selectedPart] + 1), GameScreen.centerX + levelHalf, 178 - 5 * fontHeight, 0, 0, graphics);
        int coinsLabelWidth = MonsterPolice.getGraphicTextWidth(56, 0);
        MonsterPolice.drawGraphicText(56, 0, GameScreen.centerX - levelHalf, 178 - 4 * fontHeight, graphics);
        MonsterPolice.drawGraphicText(new StringBuffer().append("$").append(String.valueOf(coins)).toString(), GameScreen.centerX - levelHalf + coinsLabelWidth + 3, 178 - 4 * fontHeight, 0, 0, graphics);
        int costLabelWidth = MonsterPolice.getGraphicTextWidth(78, 0);
        // The cost line, text id 58 plus the current level, is drawn only when the part can be
        // bought, so maxed or unaffordable parts show no price.
        if (canAffordPart(selectedPart)) {
            MonsterPolice.drawGraphicText(78, 0, GameScreen.centerX - levelHalf, 178 - 3 * fontHeight, graphics);
            MonsterPolice.drawGraphicText(58 + partLevels[selectedPart], 0, GameScreen.centerX - levelHalf + costLabelWidth + 3, 178 - 3 * fontHeight, graphics);
        }
        if (shopRow == 0) {
            paintFooter(38, 34, graphics);
        } else {
            paintFooter(68, 34, graphics);
        }
        MonsterPolice.drawGraphicText(47, 0, 157 - MonsterPolice.getGraphicTextWidth(47, 0), 178 - fontHeight, graphics);
    }

    private void paintTuning(Graphics graphics) {
        int rowY = middle(14, 162, 0, null, false);
        if (arrowHighlighted) {
            if (pendingKey == 302) {
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(14, rowY, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
            } else if (pendingKey == 303) {
                graphics.setColor(190, 190, 190);
                graphics.fillRoundRect(157 - MonsterPolice.getGraphicTextWidth(47, 0) - 5, rowY, MonsterPolice.getGraphicTextWidth(47, 0) + 10, fontHeight, 6, 15);
            }
        }
        MonsterPolice.drawGraphicText(47, 0, 157 - MonsterPolice.getGraphicTextWidth(47, 0), rowY, graphics);
        MonsterPolice.drawGraphicText(61, 0, 19, rowY, graphics);
        int halfWidth = MonsterPolice.getGraphicTextWidth(17, 0) >> 1;
        MonsterPolice.drawGraphicText(17, 0, GameScreen.centerX - halfWidth, middle(14, 55, 17, null, false), graphics);
        int partHalf = MonsterPolice.getGraphicTextWidth(49 + selectedPart, 0) >> 1;
        MonsterPolice.drawGraphicText(49 + selectedPart, 0, GameScreen.centerX - partHalf, rowY, graphics);
        // The level line is drawn in translated coordinates four font rows below the part row; it
        // shows tuning + 1, while its width is measured from the upgrade level.
        graphics.translate(0, rowY + 4 * fontHeight);
        int levelHalf = MonsterPolice.getTextWidth(new StringBuffer().append("Current Level:").append(String.valueOf(partLevels[selectedPart] + 1)).toString(), 0, 0) >> 1;
        MonsterPolice.drawGraphicText(54, 0, GameScreen.centerX - levelHalf, 0, graphics);
        MonsterPolice.drawGraphicText(String.valueOf(partTuning[selectedPart] + 1), GameScreen.centerX + levelHalf, 0, 0, 0, graphics);
        // Undoes the vertical translation, then shifts down by one font row. That shift stays on
        // the Graphics object, so the footer and the menu items painted afterwards in paint are
        // drawn fontHeight lower.
        graphics.translate(0, -graphics.getTranslateY());
        graphics.translate(0, fontHeight);
        paintMenuFooter(graphics);
    }

    private static void playKeySound(int key) {
        // Scroll screens make no sound. Confirm plays sound 2, left and right play sound 1, up and
        // down play sound 1 only on the shop, tuning and track pages, and other keys are silent.
        if (!(currentMenu instanceof ScrollMenu)) {
            switch (key) {
                case 299:
                case 304:
                    MonsterPolice.playSound(2);
                    return;
                case 300:
                case 301:
                    break;
                case 302:
                case 303:
                    if (currentMenu != shopMenu && currentMenu != tuningMenu && currentMenu != trackMenu) {
                        return;
                    }
                    break;
                default:
                    return;
            }
            MonsterPolice.playSound(1);
        }
    }

    public final void recordResult() {
        // The race total is split into a quotient by 1000 and the remainder's tens, e.g. 81240
        // gives 81 and 24, shown as "81:24". The result goes into scratch slot 5, and sortScores
        // then moves it into place.
        scoreTimes[this.host.race.level][5][0] = (int) ((this.host.race.bestTime + this.host.race.lastTime) / 1000L);
        scoreTimes[this.host.race.level][5][1] = (int) ((this.host.race.bestTime + this.host.race.lastTime) % 1000L / 10L);
        // The stored score is the base score plus 200 plus the bonus, truncated to int.
        scoreValues[this.host.race.level][5] = ScoreBonus.baseScore + 200 + (int) ScoreBonus.bonus;
        scoreNames[this.host.race.level][5] = this.host.race.name;
        sortScores(this.host.race.level);
    }

    // Bubble sort by time ascending; equal times put the higher score first.
    private void sortScores(int level) {
        // Bubble sort over all six slots, moving times, names and scores together. swapped is
        // never cleared between passes, so the early return only fires when the first pass finds
        // the level already in order.
        int swapped = 0;
        for (int pass = 1; pass <= 5; pass++) {
            for (int j = 0; j <= 5 - pass; j++) {
                if (scoreTimes[level][j][0] > scoreTimes[level][j + 1][0] || scoreTimes[level][j][0] == scoreTimes[level][j + 1][0] && scoreTimes[level][j][1] > scoreTimes[level][j + 1][1]) {
                    int tmp = scoreTimes[level][j + 1][0];
                    scoreTimes[level][j + 1][0] = scoreTimes[level][j][0];
                    scoreTimes[level][j][0] = tmp;
                    tmp = scoreTimes[level][j + 1][1];
                    scoreTimes[level][j + 1][1] = scoreTimes[level][j][1];
                    scoreTimes[level][j][1] = tmp;
                    String name = scoreNames[level][j + 1];
                    scoreNames[level][j + 1] = scoreNames[level][j];
                    scoreNames[level][j] = name;
                    int value = scoreValues[level][j + 1];
                    scoreValues[level][j + 1] = scoreValues[level][j];
                    scoreValues[level][j] = value;
                    swapped = 1;
                } else if (scoreTimes[level][j][0] == scoreTimes[level][j + 1][0] && scoreTimes[level][j][1] == scoreTimes[level][j + 1][1] && scoreValues[level][j] < scoreValues[level][j + 1]) {
                    int tmp = scoreTimes[level][j + 1][0];
                    scoreTimes[level][j + 1][0] = scoreTimes[level][j][0];
                    scoreTimes[level][j][0] = tmp;
                    tmp = scoreTimes[level][j + 1][1];
                    scoreTimes[level][j + 1][1] = scoreTimes[level][j][1];
                    scoreTimes[level][j][1] = tmp;
                    String name = scoreNames[level][j + 1];
                    scoreNames[level][j + 1] = scoreNames[level][j];
                    scoreNames[level][j] = name;
                    int value = scoreValues[level][j + 1];
                    scoreValues[level][j + 1] = scoreValues[level][j];
                    scoreValues[level][j] = value;
                    swapped = 1;
                }
            }
            if (swapped == 0) {
                return;
            }
        }
    }

    /**
     * Tuning rises by one only while it is below partBest, and only when partBest is 1 or 2. With
     * best 2 and tuning 1 it becomes 2 and then stays there; with best 0 nothing changes.
     */
    private static void tuneUp(int part) {
        int progress = partTuning[part];
        int best = partBest[part];
        switch (best) {
            case 1:
                if (progress < best) {
                    progress++;
                    partTuning[part] = progress;
                    return;
                }
                break;
            case 2:
                if (progress < best) {
                    progress++;
                    partTuning[part] = progress;
                    return;
                }
                break;
            default:
                return;
        }
    }

    /**
     * Tuning never goes below 0.
     */
    private static void tuneDown(int part) {
        if (partTuning[part] > 0) {
            partTuning[part]--;
        }
    }

    /**
     * Starts a new career: continue is disabled and level, coins and bought parts are cleared.
     * partBest and partTuning are left as they were.
     */
    private void resetGame() {
        continueItem.selected = false;
        upgradeRequested = false;
        levelCount = 1;
        coins = 0;
        for (int slot = 0; slot < 5; slot++) {
            partLevels[slot] = 0;
        }
    }

    /**
     * Loads 28 menu images through the host, then keeps only the level strip and, during the
     * splash, the background. The array is dropped afterwards, so the kept fields hold the only
     * references.
     */
    public final void loadImages() {
        images = new Image[28];
        this.host.loadImages("m", images);
        levelImage = images[14];
        if (this.splashActive) {
            this.backgroundImage = images[1];
        } else {
            images[1] = null;
        }
        for (int index = 0; index < 3; index++) {
            images[index] = null;
        }
        images = null;
        // Puts the record list either around the screen middle or high enough for eight more rows
        // below it, whichever is higher. With fontHeight 12: min(40 + 68 - 48, 204 - 123) =
        // min(60, 81) = 60.
        listTop = Math.min(40 + (204 - (47 + fontHeight + 8) >> 1) - 4 * fontHeight, 204 - (7 + fontHeight + 8 + 8 * fontHeight));
    }

    public final void show() {
        // Entering the menus clears the loading picture and updates continue and the main
        // selection from the race state, as initScreens does.
        raceLoading = false;
        continueItem.selected = this.host.race.ready;
        if (continueItem.selected) {
            mainMenu.selected = 0;
        } else {
            mainMenu.selected = 1;
        }
        // All 11 levels are sorted each time the menu appears, so results and loaded records are
        // in order before the records page is painted.
        for (int index = 0; index < 11; index++) {
            sortScores(index);
        }
        layoutMenu();
        MonsterPolice.playSound(0);
    }

    /**
     * Field order is the save format: settings, flags and progress, the name, 11 levels of 6 slots
     * with four values each, 5 parts with three values each, then three counters. loadState reads
     * in exactly this order, so both must change together. Write errors are printed and swallowed.
     */
    public final void saveState(DataOutputStream stream) {
        try {
            stream.writeInt(musicSetting.choice);
            stream.writeInt(soundFxSetting.choice);
            stream.writeInt(vibrateSetting.choice);
            stream.writeUTF(languageCode);
            stream.writeBoolean(firstRun);
            stream.writeBoolean(this.host.race.ready);
            stream.writeBoolean(inCareerRace);
            stream.writeBoolean(partBought);
            stream.writeInt(levelCount);
            stream.writeInt(openTracks);
            stream.writeBoolean(nameFromSave);
            stream.writeUTF(playerName);
            for (int level = 0; level < 11; level++) {
                for (int slot = 0; slot < 6; slot++) {
                    stream.writeInt(scoreTimes[level][slot][0]);
                    stream.writeInt(scoreTimes[level][slot][1]);
                    stream.writeUTF(scoreNames[level][slot]);
                    stream.writeInt(scoreValues[level][slot]);
                }
            }
            for (int slot = 0; slot < 5; slot++) {
                stream.writeInt(partLevels[slot]);
                stream.writeInt(partBest[slot]);
                stream.writeInt(partTuning[slot]);
            }
            stream.writeInt(totalPlays);
            stream.writeInt(saveVersion);
            stream.writeInt(bestLevel);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final boolean loadState() {
        // Returns false when no record exists. On a read error it also returns false, but fields
        // read before the error keep their new values.
        byte[] bytes = MonsterPolice.readFromRMS("bp_mpM1.01");
        if (bytes != null) {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream stream = new DataInputStream(byteStream);
            try {
                musicSetting.choice = stream.readInt();
                soundFxSetting.choice = stream.readInt();
                vibrateSetting.choice = stream.readInt();
                languageCode = stream.readUTF();
                firstRun = stream.readBoolean();
                this.host.race.ready = stream.readBoolean();
                inCareerRace = stream.readBoolean();
                partBought = stream.readBoolean();
                levelCount = stream.readInt();
                openTracks = stream.readInt();
                nameFromSave = stream.readBoolean();
                playerName = stream.readUTF();
                for (int level = 0; level < 11; level++) {
                    for (int slot = 0; slot < 6; slot++) {
                        scoreTimes[level][slot][0] = stream.readInt();
                        scoreTimes[level][slot][1] = stream.readInt();
                        scoreNames[level][slot] = stream.readUTF();
                        scoreValues[level][slot] = stream.readInt();
                    }
                }
                for (int slot = 0; slot < 5; slot++) {
                    partLevels[slot] = stream.readInt();
                    partBest[slot] = stream.readInt();
                    partTuning[slot] = stream.readInt();
                }
                totalPlays = stream.readInt();
                saveVersion = stream.readInt();
                bestLevel = stream.readInt();
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        return false;
    }

    public final void hide() {
        // Leaving the menus stops any playing sound.
        MonsterPolice.stopSound();
    }

    public final void update() {
        // The scroll screen in use is updated every frame, even while it is not shown.
        if (activeScreen != null) {
            activeScreen.update();
        }
        if (this.splashActive) {
            // The post-decrement compares the old value: counting down from 30, the check first
            // passes on the 32nd update. The language menu then opens if no language is set, there
            // is more than one, and this is the first run; otherwise the main menu opens.
            if (this.splashFrames-- < 0) {
                this.splashActive = false;
                if (languageCode.equals("") && MonsterPolice.languageCount > 1 && firstRun) {
                    currentMenu = languageMenu;
                    currentMenu.selected = 0;
                    currentMenu.show();
                } else {
                    currentMenu = mainMenu;
                    currentMenu.show();
                }
            }
        } else if (!this.host.race.ready && this.host.race.finished && inCareerRace) {
            inCareerRace = false;
            if (levelCount <= 11) {
                if (this.host.race.level == levelCount - 1) {
                    copyBestLevels();
                    currentMenu = mainMenu;
                    currentMenu.show();
                } else {
                    upgradeRequested = true;
                    currentMenu = levelCardMenu;
                    showLevelCard = true;
                }
            } else {
                copyBestLevels();
                levelCount = 1;
                showResults = true;
            }
        }
        // A chosen language reloads texts for that code and rebuilds every menu. firstRun is
        // cleared first so initScreens keeps option choices and back works in the language menu
        // again.
        if (languageChosen) {
            languageChosen = false;
            firstRun = false;
            MonsterPolice.init(MonsterPolice.instance, languageCode, true, true);
            initScreens();
            currentMenu.show();
        }
        // repaint and serviceRepaints draw the wait text before saveGame runs, then the flag is
        // cleared and the main menu returns.
        if (showWait) {
            this.host.repaint();
            this.host.serviceRepaints();
            MonsterPolice.instance.saveGame();
            showWait = false;
            setMenu(mainMenu, 100);
        }
        // A reply stored by setStatus is taken up here on the update loop: the sending page is
        // swapped for the result page.
        if (hasStatus) {
            hasStatus = false;
            showSending = false;
            showUploadResult = true;
        }
        // The arrow highlight is cleared once more than 10 ms have passed since the key that set
        // it.
        if (arrowHighlighted && lastKeyTime + 10L < System.currentTimeMillis()) {
            arrowHighlighted = false;
        }
        tick += tickStep;
        if (tick > 10) {
            tickStep = -1;
        } else if (tick < 1) {
            tickStep = 1;
        }
    }

    /**
     * Only stores the reply and raises a flag; update does the page change, and synchronized keeps
     * the two fields consistent with each other.
     */
    public final synchronized void setStatus(String message) {
        statusMessage = message;
        hasStatus = true;
    }

    /**
     * Success is decided only by the reply starting with the fixed prefix. A null message is not
     * checked and would throw.
     */
    private static synchronized boolean isResultMessage(String message) {
        if (!message.startsWith("INF/Wynik zostal wprowadzony")) {
            return false;
        }
        return true;
    }
}
