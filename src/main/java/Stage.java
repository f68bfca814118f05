/*
 * Lays out a level's obstacles from a Random seeded with the level, so each level gets the same
 * layout every time. Each update is one 50 ms step: it changes speed from the held keys, moves the
 * car across the road, advances the distance and tests the nearby obstacles for hits. Reaching the
 * track's length calls finish. lastTime counts elapsed milliseconds and bestTime collects the
 * penalty milliseconds for solid hits; their sum is the time shown and scored. objects, objectX
 * and objectY are parallel arrays whose first count entries are used.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The race: a top-down road scrolling toward the player's car. Across the road and along the track
// positions are in eighths of a pixel, the unit TrackObject.collide measures in.
public final class Stage extends GameScreen {
    /**
     * Road edges and the car's screen row are in pixels; STEP is the milliseconds each update
     * adds, matching the loop's sleep.
     */
    private static final int LEFT = 32;
    private static final int RIGHT = 144;
    private static final int CAR_Y = 170;
    private static final int STEP = 50;

    public boolean ready = false;
    public boolean finished = false;
    public int level;
    public long bestTime;
    public long lastTime;
    public String name;
    public int result;
    public int mode;
    /**
     * Holds the last obstacle's kind while start builds the track and is 0 afterwards.
     */
    public int variant;
    private Image[] images = new Image[8];
    TrackObject[] objects;
    int[] objectX;
    int[] objectY;
    int count;
    private TrackObject kerb;
    private int length;
    int distance;
    private int speed;
    int carX;
    private boolean up, down, left, right;

    public Stage(GameCanvas canvas) {
        gameCanvas = canvas;
        canvas.loadImages("s", images);
    }

    // A new race on the level: mode 0 a career race, 1 a quick race.
    public final void start(int level, int mode) {
        this.level = level;
        this.mode = mode;
        result = 0;
        finished = false;
        bestTime = 0;
        lastTime = 0;
        distance = 0;
        speed = 0;
        carX = GameScreen.centerX << 3;
        length = 92160 * (20 + level) / 20;
        objects = new TrackObject[length / 1920];
        objectX = new int[objects.length];
        objectY = new int[objects.length];
        count = 0;
        Random random = new Random(level);
        // Gaps of at least 1920 keep count within the array's length/1920 slots; level 0 places at
        // most 45 of its 48.
        for (int y = 4800; y < length - 1600; y += 1920 + random.nextInt(1280)) {
            // Kind 4 passes false to the constructor where kinds 0 to 3 pass true; the tests treat
            // it as a puddle that only slows the car.
            variant = random.nextInt(5);
            objects[count] = new TrackObject(this, images, 1 + variant, 1, 0, 0, Graphics.HCENTER | Graphics.VCENTER, variant != 4, 0);
            // The whole sum is shifted, since + binds before <<. The three lanes sit at 51, 88 and
            // 125 pixels, which is 408, 704 and 1000 eighths.
            objectX[count] = LEFT + 19 + 37 * random.nextInt(3) << 3;
            objectY[count++] = y;
        }
        variant = 0;
        kerb = new TrackObject(this, images, 6, 2, 1, 32, Graphics.HCENTER | Graphics.BOTTOM, false, 0);
    }

    // One step of the race. The top speed grows with the parts' levels: bought in a career, tuned in a quick race.
    public final void update() {
        int[] parts = mode == 0 ? MenuScreen.partLevels : MenuScreen.partTuning;
        // Top speed is (640 + 64 × sum of part levels) / 10 eighths per step. With no parts this
        // gives 64; with one part at level 1 it gives 704/10 = 70.
        int top = 640;
        for (int i = 0; i < 5; i++) {
            top += parts[i] * 64;
        }
        top /= 10;
        if (up) {
            speed = Math.min(speed + 4, top);
        }
        if (down) {
            speed = Math.max(speed - 8, 0);
        }
        // The bounds are (32+8)<<3 = 320 and (144-8)<<3 = 1088, and the car moves 24 eighths (3
        // pixels) per step.
        if (left && carX > LEFT + 8 << 3) {
            carX -= 24;
        }
        if (right && carX < RIGHT - 8 << 3) {
            carX += 24;
        }
        distance += speed;
        lastTime += STEP;
        for (int i = 0; i < count; i++) {
            // Only obstacles within 160 eighths ahead of or behind the car are tested.
            int ahead = objectY[i] - distance;
            if (ahead > -160 && ahead < 160 && objects[i].collide(objectX[i], carX, 64) > 0) {
                if (objects[i].solid) {
                    // A solid hit halves the speed and adds a one-second penalty. A non-solid one
                    // takes away an eighth of the speed, so 64 becomes 56.
                    speed >>= 1;
                    bestTime += 1000;
                    MonsterPolice.vibrate();
                } else {
                    speed -= speed >> 3;
                }
            }
        }
        // finish switches screens, so update is not called again for this race.
        if (distance >= length) {
            finish();
        }
    }

    // At the finish line: the time goes into the level's records; a win beats the fifth of them.
    private void finish() {
        MenuScreen menus = gameCanvas.mainScreen;
        // Example: 61230 ms gives 61 s. On level 0 that makes baseScore (90-61) × 1 = 29 and bonus
        // 220 + 0 + 29 = 249.
        int seconds = (int) ((lastTime + bestTime) / 1000);
        name = MenuScreen.playerName;
        ScoreBonus.baseScore = Math.max(0, 90 - seconds) * (level + 1);
        ScoreBonus.bonus = 220 + 10 * level + ScoreBonus.baseScore;
        // The fifth record as hundredths: 62 s and 5 hundredths gives 6205.
        int fifth = MenuScreen.scoreTimes[level][4][0] * 100 + MenuScreen.scoreTimes[level][4][1];
        // A total of 61230 ms is 6123 hundredths, under 6205, so it wins; an equal time wins only
        // on the score comparison.
        boolean won = (lastTime + bestTime) / 10 < fifth || (lastTime + bestTime) / 10 == fifth && menus.scoreValues[level][4] < ScoreBonus.baseScore + 200 + ScoreBonus.bonus;
        menus.recordResult();
        // Only a career win on the newest unlocked level opens the next one; openTracks rises to
        // at most 11.
        if (won && mode == 0 && level == MenuScreen.levelCount - 1) {
            MenuScreen.levelCount++;
            MenuScreen.openTracks = Math.max(MenuScreen.openTracks, Math.min(MenuScreen.levelCount, 11));
            MenuScreen.bonusPending = true;
        }
        // The flags are set before setScreen, so the menus' show already sees the race as
        // finished.
        ready = false;
        finished = true;
        gameCanvas.setScreen(menus);
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, 176, 204);
        g.setColor(0x2E6B2E);
        g.fillRect(0, 0, 176, 204);
        g.setColor(0x555555);
        g.fillRect(LEFT, 0, RIGHT - LEFT, 204);
        // Kerb pieces repeat every 32 pixels and alternate frames by k & 1. At travelled 0, k runs
        // from -3 to 5 and the pieces are drawn from y 266 up to 10.
        int travelled = distance >> 3;
        for (int k = travelled - 66 >> 5; k <= travelled + CAR_Y >> 5; k++) {
            kerb.drawFramePair(g, LEFT - 3, RIGHT + 3, CAR_Y + travelled - (k << 5), k & 1);
        }
        for (int i = 0; i < count; i++) {
            // Obstacles ahead of the car have larger track positions, so they appear above CAR_Y;
            // only those between -20 and 224 are drawn.
            int y = CAR_Y - (objectY[i] - distance >> 3);
            if (y > -20 && y < 224) {
                // The obstacle's offset, in eighths, is subtracted before converting to pixels.
                objects[i].drawFrame(g, objectX[i] - objects[i].offset >> 3, y, 0);
            }
        }
        g.drawImage(images[0], carX >> 3, CAR_Y, Graphics.HCENTER | Graphics.VCENTER);
        long time = lastTime + bestTime;
        // Shows seconds and hundredths, padding when the milliseconds are under 100; 61050 ms
        // shows as "61:05".
        MonsterPolice.drawGraphicText(time / 1000 + ":" + (time % 1000 < 100 ? "0" : "") + time % 1000 / 10, 4, 2, 0, 0, g);
        MenuScreen.paintFooter(100, 34, g);
    }

    // After the 11th career win: text with the player's name and money.
    public final void paintResult(int text, int line, boolean centred, Graphics g) {
        String money = name + " $" + MenuScreen.coins;
        // When not centred, both lines start at x 7.
        int x = centred ? GameScreen.centerX - (MonsterPolice.getGraphicTextWidth(text, line) >> 1) : 7;
        MonsterPolice.drawGraphicText(text, line, x, 80, g);
        x = centred ? GameScreen.centerX - (MonsterPolice.getTextWidth(money, 0, 0) >> 1) : 7;
        MonsterPolice.drawGraphicText(money, x, 84 + MenuScreen.fontHeight, 0, 0, g);
    }

    public final void keyPressed(int key) {
        steer(key, true);
    }

    // The right soft key leaves the race as it is: Continue resumes it.
    public final void keyReleased(int key) {
        // The race's fields are left untouched here.
        if (key == 305) {
            gameCanvas.setScreen(gameCanvas.mainScreen);
            return;
        }
        steer(key, false);
    }

    /**
     * Codes other than the four directions are ignored.
     */
    private void steer(int key, boolean held) {
        switch (key) {
            case 300:
                up = held;
                break;
            case 301:
                down = held;
                break;
            case 302:
                left = held;
                break;
            case 303:
                right = held;
                break;
        }
    }

    // Continue with no race in memory (after a restart) starts the career's current race anew.
    public final void show() {
        // A race that was never built is started at the career's newest level.
        if (result == 1 && objects == null) {
            start(MenuScreen.levelCount - 1, 0);
        }
        // Clears held directions so a key still held when the race was left does not stay latched.
        up = down = left = right = false;
        MonsterPolice.playSound(0);
    }

    public final void hide() {
        MonsterPolice.stopSound();
    }
}
