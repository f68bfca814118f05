/*
 * Shows a label followed by one of count value texts, drawn from consecutive text types starting
 * at base, and cycles the chosen index with wrap-around in either direction.
 */
import javax.microedition.lcdui.Graphics;

public final class OptionItem extends GraphicText
{
	public int choice;
	public int count, base;

	public int[] itemWidths;

	/**
	 * Shared by every option item and only grows: each constructor raises it to half of label
	 * width plus 14 plus the width of the first value.
	 */
	public static int maxWidth = 0;

	public OptionItem(int text, int base, int count)
	{
		super( text );
		this.base = base;
		this.count = count;
		choice=0;
		maxWidth = Math.max( ( MonsterPolice.getGraphicTextWidth( text, 0 ) + 14 + MonsterPolice.getGraphicTextWidth( base, 0 ) ) >> 1, maxWidth );

		itemWidths = new int[ count ];
		for( int i = 0; i < count; i++ )
			itemWidths[ i ] = MonsterPolice.getGraphicTextWidth( base + i, 0 );
	}

	public final void draw( Graphics g, boolean current )
	{
		// The value is drawn ending at halfWidth, so its x is halfWidth minus that value's width.
		halfWidth=maxWidth;
		super.draw( g, current );
		if( selected )
		    MonsterPolice.drawGraphicText( base + choice, 0, halfWidth - itemWidths[ choice ], 1, g );
		  else
		     MonsterPolice.drawGraphicText( base + choice, 0, halfWidth - itemWidths[ choice ], 1, g );
	}


	public final void next()
	{
		choice++;
		// Wraps forward, so with count 3 the choice goes 0, 1, 2, 0.
		if( choice >= count )
		    choice = 0;
	}

	public final void previous()
	{
		choice--;
		if( choice < 0 )
		    choice = count - 1;
	}
}
