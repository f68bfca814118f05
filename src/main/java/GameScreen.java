import javax.microedition.lcdui.Graphics;

public abstract class GameScreen
{
public GameCanvas gameCanvas;

    public GameScreen()
    {
        screenHeight = 88;
    }

    public abstract void paint( Graphics g );

    public abstract void keyPressed( int key );

    public abstract void keyReleased( int key );

    public abstract void show();

    public abstract void hide();

    public static int screenHeight;

    public abstract void update();
}
