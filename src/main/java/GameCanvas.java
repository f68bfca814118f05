/*
 * Builds the race and the menu screens, restores any saved state, shows the menus and then starts
 * a thread that runs the game loop until running is cleared. Each pass of the loop updates
 * whichever screen is current, repaints it and waits for the paint to finish, then sleeps 50 ms.
 * Key events pass through gameKey and go to the current screen. setScreen is the one place that
 * swaps screens, calling hide on the old one and show on the new one.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The full-screen canvas: holds the race and the menus, shows one of them and runs the game loop.
public final class GameCanvas extends Canvas implements Runnable {
    public MonsterPolice midlet;
    public Stage race;
    public MenuScreen mainScreen;
    public GameScreen screen;
    public boolean running = true;

    public GameCanvas(MonsterPolice midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        race = new Stage(this);
        mainScreen = new MenuScreen(this);
        // When loadState reports true and the saved language code is not empty, the texts are
        // reloaded in that language before the menus build their screens.
        if (mainScreen.loadState()) {
            if (!MenuScreen.languageCode.equals("")) {
                MonsterPolice.init(midlet, MenuScreen.languageCode, true, true);
            }
            mainScreen.initScreens();
        }
        // Images load whether or not a saved state was found.
        mainScreen.loadImages();
        screen = mainScreen;
        mainScreen.show();
        // The thread starts last, so the loop's first pass already finds screen set.
        new Thread(this).start();
    }

    /**
     * Fills the slots from /prefix0.png upward; for example, "s" with 8 slots reads /s0.png to
     * /s7.png. A file that fails to load leaves its slot null instead of ending the loop.
     */
    public void loadImages(String prefix, Image[] images) {
        for (int i = 0; i < images.length; i++) {
            try {
                images[i] = Image.createImage("/" + prefix + i + ".png");
            } catch (Exception e) {
                images[i] = null;
            }
        }
    }

    public void setScreen(GameScreen next) {
        // Hide runs on the old screen before the field changes, so screen must already be set.
        screen.hide();
        screen = next;
        next.show();
    }

    public void quit() {
        // Clearing the flag lets the loop end after its current pass.
        running = false;
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
    }

    public void run() {
        while (running) {
            screen.update();
            repaint();
            // This blocks until paint has run, so a frame's drawing never overlaps the next
            // update.
            serviceRepaints();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
            }
        }
    }

    protected void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        screen.paint(g);
    }

    // Device keys to the codes the screens take: 299 fire, 300-303 up, down, left, right, 304/305 soft keys.
    static int gameKey(int key) {
        switch (key) {
            case -1:
                return 300;
            case -2:
                return 301;
            case -3:
                return 302;
            case -4:
                return 303;
            case -5:
                return 299;
            case -6:
                return 304;
            case -7:
                return 305;
        }
        // Any other code passes through unchanged; for example, a number key keeps its character
        // code.
        return key;
    }

    protected void keyPressed(int key) {
        screen.keyPressed(gameKey(key));
    }

    protected void keyReleased(int key) {
        screen.keyReleased(gameKey(key));
    }
}
