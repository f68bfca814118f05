import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

// The game in MicroEmulator without a window, started as its own MIDlet. A test works it as a player does:
// device keys go to GameCanvas, and the game loop's steps run here one by one, each frame painted.
class Phone {
    /**
     * Negative codes for the device keys. Digits are sent as their characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, OK = -6, BACK = -7;
    static GameCanvas canvas;

    static void start(String... options) throws Exception {
        String[] args = new String[options.length + 2];
        System.arraycopy(options, 0, args, 0, options.length);
        // The game's classes load in the test's own class loader, so its static fields are the
        // ones the tests read.
        args[options.length] = "--usesystemclassloader";
        args[options.length + 1] = "MonsterPolice";
        Headless.main(args);
        while (MonsterPolice.gameCanvas == null) {
            Thread.sleep(10);
        }
        canvas = MonsterPolice.gameCanvas;
        // The game's own loop is stopped, so that only the tests advance it. The sleep gives the
        // loop thread time to end.
        canvas.running = false;
        Thread.sleep(200);
        frames(35); // the splash
    }

    static void press(int... keys) {
        for (int key : keys) {
            canvas.keyPressed(key);
            canvas.keyReleased(key);
            // A frame after each key, so the screen handles it before the next key.
            frames(1);
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            canvas.screen.update();
        }
        // One paint after the updates, so that painting runs too, on the 176×220 screen.
        canvas.paint(Image.createImage(176, 220).getGraphics());
    }

    static void toMainMenu() {
        for (int i = 0; i < 8 && (canvas.screen != canvas.mainScreen || MenuScreen.currentMenu != MenuScreen.mainMenu); i++) {
            // the level card and the shop lead only on, to the race
            press(canvas.mainScreen.showLevelCard || MenuScreen.currentMenu == MenuScreen.shopMenu ? OK : BACK);
        }
    }

    // Moves the menu's bar down to the item and fires it.
    static void choose(GraphicText item) {
        for (int i = 0; i < 8 && MenuScreen.currentMenu.getSelectedItem() != item; i++) {
            press(DOWN);
        }
        press(FIRE);
    }

    // Holds up and steers around the next object in the car's lane, to the end of the race.
    static void drive() {
        Stage race = canvas.race;
        canvas.keyPressed(UP);
        while (canvas.screen == race) {
            int next = 0;
            // Objects more than 160 eighths behind the car are past it.
            while (next < race.count && race.objectY[next] - race.distance < -160) {
                next++;
            }
            int target = race.carX;
            if (next < race.count && Math.abs(race.objectX[next] - race.carX) < 200) {
                // Aims one lane (296 eighths, 37 px) to the side toward the middle of the road.
                target = race.objectX[next] + (race.objectX[next] > GameScreen.centerX << 3 ? -296 : 296);
            }
            // The 24-eighth dead band equals one steering step, so the car settles instead of
            // swinging.
            steer(LEFT, race.carX > target + 12);
            steer(RIGHT, race.carX < target - 12);
            race.update();
        }
    }

    private static void steer(int key, boolean held) {
        if (held) {
            canvas.keyPressed(key);
        } else {
            canvas.keyReleased(key);
        }
    }
}
