/*
 * Holds a vertical list of text items with one selected entry and draws a rounded highlight bar
 * behind the selected one. Its painting and key handling read shared static state in MenuScreen
 * (current menu, bar offset, tick, flags), so the same class behaves differently depending on
 * which menu is current. Keys 300 and 301 move the selection with wrap rules that differ by menu,
 * while 302 and 303/299/304 step the choice of an OptionItem under the selection.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Menu
{
    /**
     * Set during paint to the height of the selected item.
     */
    public static int currentHeight = 0;

    public Vector items;
    public int selected;
    public int maxWidth;
    public Menu parent;



    public int height;
    public boolean hidden;
    public boolean active;

    /**
     * x and y are not stored; active stays false until show() is called.
     */
    public Menu( int x, int y )
{
items = new Vector();
selected = 0;
maxWidth = 0;
height = 0;
hidden = false;

    }

    /**
     * Width and height grow with each added item, and every OptionItem is then resized to the
     * current widest item; adding widths 40 then 60 leaves all option items at 60.
     */
    public final void addItem( GraphicText text )
    {
        maxWidth = Math.max( text.getWidth(), maxWidth );
        height += text.height;
        items.addElement( text );
        for( int i = 0; i < items.size(); i++ )
            if( items.elementAt( i ) instanceof OptionItem )
                ( (OptionItem)items.elementAt( i ) ).setWidth( maxWidth );
    }

    /**
     * Painting is skipped only when the menu is both inactive and hidden; an active menu is drawn
     * even if hidden.
     */
    public void paint( Graphics g, int x,int y )
    {
        if( !active )
            if( hidden )
                return;
        g.translate( x, y );
        for( int i = 0; i < items.size(); ++i )
        {
            GraphicText text = (GraphicText)items.elementAt( i );
            if( selected == i && hidden == false && !MenuScreen.nameEntryActive)
            {
            	// The bar is 15 pixels wider than the widest item and shifted left by half, so
            	// with maxWidth 85 it is 100 wide and starts 50 pixels left of x.
            	int barWidth=maxWidth + 15;

                g.translate( -( barWidth >> 1 ),-MenuScreen.barOffset);
                g.setClip( -MenuScreen.tick, 0, 176 + MenuScreen.tick, 204 );

                //rysowanie belki menu
                currentHeight = text.height;

                g.translate( 0,1 );
                // The bar is drawn unless barHidden is set while the quit menu is current.
                if ( (!MenuScreen.barHidden | MenuScreen.currentMenu!=MenuScreen.quitMenu))
                {
                if (MenuScreen.currentMenu != MenuScreen.levelMenu)
                {
					if (MenuScreen.currentMenu == MenuScreen.quickRaceMenu)
					{
						// In the quick race menu the bar is 7 pixels narrower and moved 5 pixels
						// right, and the shift is undone straight after.
						g.translate(5,0);
						g.setColor(0xbebebe);
						g.fillRoundRect(0,0,barWidth-7,text.height,7,7);
						g.translate(-5,0);
					}
					else
					{
						if (MenuScreen.currentMenu == MenuScreen.tuningMenu)
						{
							// These 15 and 5 pixel drops match the same drops applied to the item
							// text below, and each is undone so later items keep their positions.
							g.translate(0,15);
						}
						if (MenuScreen.currentMenu==MenuScreen.languageMenu)
						{
							g.translate(0,5);
						}
						g.setColor( 0xbebebe );
						g.fillRoundRect( 0,0, barWidth, text.height, 7, 7 );
						if (MenuScreen.currentMenu == MenuScreen.tuningMenu)
						{
							g.translate(0,-15);
						}
						if (MenuScreen.currentMenu==MenuScreen.languageMenu)
						{
							g.translate(0,-5);
						}
					}
                }
                // In the level menu, index 0 gets a one-row bar and index 1 a bar twice the item
                // height.
                if (MenuScreen.currentMenu == MenuScreen.levelMenu && selected==0 )
                {
                	g.setColor( 0xbebebe );
					g.fillRoundRect( 0,0, barWidth, text.height, 7, 7 );
                }
                else if (MenuScreen.currentMenu == MenuScreen.levelMenu && selected==1)
                {
                	g.setColor( 0xbebebe );
                	g.fillRoundRect( 0,0, barWidth, text.height*2, 7, 7 );
                }
                }
                // Undoing both translations returns the origin to the item's row before the text
                // is drawn.
                g.translate( 0,-1 );
                g.translate( barWidth>>1,MenuScreen.barOffset );
            }
            if (MenuScreen.currentMenu == MenuScreen.tuningMenu)
			{
				g.translate(0,15);
			}
            if (MenuScreen.currentMenu==MenuScreen.languageMenu)
			{
				g.translate(0,5);
			}
            text.draw( g, selected == i );
            if (MenuScreen.currentMenu == MenuScreen.tuningMenu)
			{
				g.translate(0,-15);
			}
            if (MenuScreen.currentMenu==MenuScreen.languageMenu)
			{
				g.translate(0,-5);
			}
            // Moving down by this item's height places the next item directly below it.
            g.translate( 0, text.height );
        }
    }

    public void keyPressed( int key )
    {
        // 301: down
        if( key == 301 )
        {
            if (MenuScreen.currentMenu==MenuScreen.levelMenu)
            {
            	// The level menu wraps after index size-2, so with 4 items the selection cycles 0,
            	// 1, 2 and the last item is never selected by keys.
            	if( ++selected > items.size() - 2)
                {
                    selected = 0;
                }
            }
            else if (MenuScreen.currentMenu == MenuScreen.mainMenu)
            {
	            // When continueItem's selected flag is false, wrapping lands on index 1 in both
	            // directions, so index 0 is never reached.
	            if(MenuScreen.continueItem.selected)
	            {
	            	if( ++selected > items.size() - 1 )
	                selected = 0;
	            }
	            else

	                if( ++selected > items.size() - 1 )
	                    selected = 1;

            }
            else
            {
            	if( MenuScreen.currentMenu == MenuScreen.quickRaceMenu)
                {
                	// With a part bought every index is reachable; otherwise index 1 is stepped
                	// over.
                	if (MenuScreen.partBought)
    	            {
                		if( ++selected > items.size() - 1 )
                            selected = 0;
    	            }
                	else
                	{
                		// item 1 is skipped while progress is unchanged
                		if( ++selected == 1 )
                			selected = 2;
                		else if( selected > items.size() - 1 )
                            selected = 0;
                	}
                }
            	else if( ++selected > items.size() - 1 )

                    selected = 0;
            }
        }
        // 300: up
        else if( key == 300 )
        {
            if (MenuScreen.currentMenu==MenuScreen.levelMenu)
            {
                if( --selected < 0)
                    selected = items.size() - 2;

            }
            else if (MenuScreen.currentMenu == MenuScreen.mainMenu)
            {
	            if( MenuScreen.continueItem.selected)
	            {
	            	if( --selected < 0)
	                    selected = items.size() - 1;
	            }
	            else

	                if( --selected < 1)
	                    selected = items.size() - 1;

            }
            else
            {
            	if( MenuScreen.currentMenu == MenuScreen.quickRaceMenu)
                {
                	if (MenuScreen.partBought)
                	{
                		if( --selected < 0)
                            selected = items.size() - 1;
                	}
                	else
                	{
                		// Moving up from 2 lands on 1 and is pushed to 0, the mirror of the
                		// down-key skip.
                		if( --selected == 1 )
					    	selected = 0;
                		else if( selected < 0)
                            selected = items.size() - 1;
                	}
                }
            	else
	            if( --selected < 0)
	                    selected = items.size() - 1;


            }

        }
        // 302: left
        else if( key == 302 )
        {
            // Key 302 steps the option back; other item types ignore it.
            if(getSelectedItem() instanceof OptionItem)
            {
                ((OptionItem)getSelectedItem()).previous();
            }


        }
        else if( (key == 303) | (key == 299) | (key == 304) )
        {
            if(getSelectedItem() instanceof OptionItem)
            {
                ((OptionItem)getSelectedItem()).next();
            }
        }
    }

    /**
     * On an empty menu, or with selected out of range, Vector.elementAt throws
     * ArrayIndexOutOfBoundsException.
     */
    public final GraphicText getSelectedItem()
    {
        return (GraphicText)items.elementAt( selected );
    }

    /**
     * Layout is done before the flags are set, so the menu becomes visible only after MenuScreen
     * has positioned it.
     */
    public final void show()
    {
        MenuScreen.layoutMenu();
        hidden = false;
        active = true;
    }
}
