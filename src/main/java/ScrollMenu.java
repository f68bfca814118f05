/*
 * Shows a window of at most seven lines of one text group, each centered on the menu's x, and
 * scrolls it one line per step. A key press on 300 or 301 scrolls once and sets a direction flag;
 * update() keeps scrolling that way each tick until the key is released.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollMenu extends Menu
{
    public int maxHalfWidth;
    public int scrollOffset;
    public int[] itemOffsets;
    public int lineGap;
    public int itemCount;
    public int groupIndex;
    public int visibleCount;
    public boolean scrollingDown;
    public boolean scrollingUp;



    /**
     * The height counts only the first seven lines, and each line stores half its width so paint
     * can center it.
     */
    public ScrollMenu( int w, int h, int textGroupIndex )
    {
        super( w, h );

        groupIndex = textGroupIndex;
        scrollOffset = 0;
        itemCount = MonsterPolice.textAsOffset[ textGroupIndex ].length;
        itemOffsets = new int[ itemCount ];
        maxHalfWidth = 0;
        for( int i = 0; i < itemCount; ++i )
        {

            if (i<7)
            height += MonsterPolice.fontHeight[0];
            itemOffsets[ i ] = MonsterPolice.getGraphicTextWidth( textGroupIndex, i ) >> 1;
            if( itemOffsets[ i ] > maxHalfWidth )
                maxHalfWidth = itemOffsets[ i ];
        }
        maxHalfWidth += 10;	//maksymalna szerokosc dla kazdej linii
        lineGap=2;

        visibleCount = (7 > itemCount) ? itemCount : 7;
    }

    public final void paint( Graphics g, int x, int y )
    {
        // The origin is moved down by one line plus y and across by x, and is not restored.
        g.translate(0, MenuScreen.fontHeight);
        g.translate( 0, y );
        g.translate( x, 0 );


        visibleCount = (7 > itemCount) ? itemCount : 7;
        for( int i = 0; i < visibleCount; i++ )
        {
            MonsterPolice.drawGraphicText( groupIndex, i + scrollOffset,
                    -itemOffsets[ i + scrollOffset ],
                      i * MenuScreen.fontHeight, g );
        }
    }

    public final void keyReleased( int keyCode )
    {
        // 300: up, 301: down
        if( keyCode==300 || keyCode==301 )
        {
            scrollingDown = false;
            scrollingUp = false;
        }
    }

    public final void keyPressed( int keyCode )
    {
        // Keys 299, 304 and 305 are ignored here.
        if (keyCode == 299 || keyCode == 304 || keyCode == 305)
            return;
        if( keyCode==300 )
        {
            scrollUp();
            scrollingUp = true;
            scrollingDown = false;
        }
        else if( keyCode==301 )
        {
            scrollDown();
            scrollingUp = false;
            scrollingDown = true;
        }
    }

    private void scrollDown()
    {
        int maxScroll =
            MonsterPolice.textAsOffset[ groupIndex ].length - 7;

        scrollOffset++;
        if( scrollOffset > maxScroll )
            scrollOffset--;
    }

    private void scrollUp()
    {
        scrollOffset--;
        if( scrollOffset < 0 )
            scrollOffset = 0;
    }

    /**
     * Called each tick, this repeats the last scroll direction while its key is held.
     */
    public final void update()
    {
        if( scrollingUp )
            scrollUp();
        else if( scrollingDown )
            scrollDown();
    }
}
