/*
 * Declares the abstract hooks a screen implements for painting, key presses and releases, showing,
 * hiding and per-tick updates; every construction resets the shared centerX to 88.
 */
import javax.microedition.lcdui.Graphics;

public abstract class GameScreen
{
public GameCanvas gameCanvas;

    public GameScreen()
    {
        centerX = 88;
    }

    public abstract void paint( Graphics g );

    public abstract void keyPressed( int key );

    public abstract void keyReleased( int key );

    public abstract void show();

    public abstract void hide();

    public static int centerX;

    public abstract void update();
}
