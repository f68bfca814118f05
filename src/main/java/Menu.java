import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Menu
{
    public static int currentHeight = 0;

    public Vector items;
    public int selected;
    public int maxWidth;
    public Menu parent;



    public int height;
    public boolean hidden;
    public boolean active;

    public Menu( int x, int y )
{
items = new Vector();
selected = 0;
maxWidth = 0;
height = 0;
hidden = false;

    }

    public final void addItem( GraphicText text )
    {
        maxWidth = Math.max( text.getWidth(), maxWidth );
        height += text.height;
        items.addElement( text );
        for( int i = 0; i < items.size(); i++ )
            if( items.elementAt( i ) instanceof OptionItem )
                ( (OptionItem)items.elementAt( i ) ).setWidth( maxWidth );
    }

    public void paint( Graphics g, int x,int y )
    {
        if( !active )
            if( hidden )
                return;
        g.translate( x, y );
        for( int i = 0; i < items.size(); ++i )
        {
            GraphicText text = (GraphicText)items.elementAt( i );
            if( selected == i && hidden == false && !GameCanvas2.nameEntryActive)
            {
            	int tempWidth=maxWidth + 15;

                g.translate( -( tempWidth >> 1 ),-GameCanvas2.barOffset);
                g.setClip( -GameCanvas2.tick, 0, 176 + GameCanvas2.tick, 204 );

                //rysowanie belki menu
                currentHeight = text.height;

                g.translate( 0,1 );
                if ( (!GameCanvas2.barHidden | GameCanvas2.currentMenu!=GameCanvas2.quitMenu))
                {
                if (GameCanvas2.currentMenu != GameCanvas2.levelMenu)
                {
					if (GameCanvas2.currentMenu == GameCanvas2.quickRaceMenu)
					{
						g.translate(5,0);
						g.setColor(0xbebebe);
						g.fillRoundRect(0,0,tempWidth-7,text.height,7,7);
						g.translate(-5,0);
					}
					else
					{
						if (GameCanvas2.currentMenu == GameCanvas2.tuningMenu)
						{
							g.translate(0,15);
						}
						if (GameCanvas2.currentMenu==GameCanvas2.languageMenu)
						{
							g.translate(0,5);
						}
						g.setColor( 0xbebebe );
						g.fillRoundRect( 0,0, tempWidth, text.height, 7, 7 );
						if (GameCanvas2.currentMenu == GameCanvas2.tuningMenu)
						{
							g.translate(0,-15);
						}
						if (GameCanvas2.currentMenu==GameCanvas2.languageMenu)
						{
							g.translate(0,-5);
						}
					}
                }
                if (GameCanvas2.currentMenu == GameCanvas2.levelMenu && selected==0 )
                {
                	g.setColor( 0xbebebe );
					g.fillRoundRect( 0,0, tempWidth, text.height, 7, 7 );
                }
                else if (GameCanvas2.currentMenu == GameCanvas2.levelMenu && selected==1)
                {
                	g.setColor( 0xbebebe );
                	g.fillRoundRect( 0,0, tempWidth, text.height*2, 7, 7 );
                }
                }
                g.translate( 0,-1 );
                g.translate( tempWidth>>1,GameCanvas2.barOffset );
            }
            if (GameCanvas2.currentMenu == GameCanvas2.tuningMenu)
			{
				g.translate(0,15);
			}
            if (GameCanvas2.currentMenu==GameCanvas2.languageMenu)
			{
				g.translate(0,5);
			}
            text.draw( g, selected == i );
            if (GameCanvas2.currentMenu == GameCanvas2.tuningMenu)
			{
				g.translate(0,-15);
			}
            if (GameCanvas2.currentMenu==GameCanvas2.languageMenu)
			{
				g.translate(0,-5);
			}
            g.translate( 0, text.height );
        }
    }

    public void keyPressed( int key )
    {
        // 301: down
        if( key == 301 )
        {
            if (GameCanvas2.currentMenu==GameCanvas2.levelMenu)
            {
            	if( ++selected > items.size() - 2)
                {
                    selected = 0;
                }
            }
            else if (GameCanvas2.currentMenu == GameCanvas2.mainMenu)
            {
	            if(GameCanvas2.continueItem.selected)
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
            	if( GameCanvas2.currentMenu == GameCanvas2.quickRaceMenu)
                {
                	if (GameCanvas2.partBought)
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
            if (GameCanvas2.currentMenu==GameCanvas2.levelMenu)
            {
                if( --selected < 0)
                    selected = items.size() - 2;

            }
            else if (GameCanvas2.currentMenu == GameCanvas2.mainMenu)
            {
	            if( GameCanvas2.continueItem.selected)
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
            	if( GameCanvas2.currentMenu == GameCanvas2.quickRaceMenu)
                {
                	if (GameCanvas2.partBought)
                	{
                		if( --selected < 0)
                            selected = items.size() - 1;
                	}
                	else
                	{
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

    public final GraphicText getSelectedItem()
    {
        return (GraphicText)items.elementAt( selected );
    }

    public final void show()
    {
        GameCanvas2.layoutMenu();
        hidden = false;
        active = true;
    }
}
