/*
 * Serves as the MIDlet entry point and holds the shared services of the game. The constructor
 * loads font images and text tables from the "r.b" resource, then creates the canvas and makes it
 * current. The static helpers cover MIDI playback through a single Player, persistence that keeps
 * one record per RMS store, and drawing or measuring text glyph by glyph from font strip images.
 * Glyphs are found through per-font tables of pixel offsets into each image. Text is either held
 * as decoded strings or as lists of glyph indexes per line.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MonsterPolice extends MIDlet
{
	
	public static MonsterPolice instance;
	/**
	 * While true, playSound only stops the current player and starts nothing new, except for id 0.
	 */
	public static boolean soundBusy = false;

	public Display display;

	public MonsterPolice()
	{
		instance = this;

		// Called with seekLanguage true, the language loop stops only at a code equal to the
		// passed string; otherwise every language block is read and the tables keep the last one.
		MonsterPolice.init( instance, "", true, true );

		display = Display.getDisplay(this);
		MonsterPolice.gameCanvas = new GameCanvas(this);
		display.setCurrent(MonsterPolice.gameCanvas);
	}

	public void startApp()
	{

	}

	public void pauseApp()
	{

	}

	/**
	 * Playback is stopped and state saved before the text and font tables are released.
	 */
	public void destroyApp(boolean unconditional)
	{
		MonsterPolice.stopSound();
		saveGame();
		freeMemory(true);
	}

	public static GameCanvas gameCanvas = null;





	/**
	 * Vibrates for 300 ms only when the vibrate setting's choice is 0; any failure from the
	 * display is ignored.
	 */
	public static void vibrate()
	{
		if( MenuScreen.vibrateSetting.choice == 0 )
			{
			try
				{
				instance.display.vibrate(300);
			}
				catch(Exception ex)
				{
			}
			}
	}



	public static Player player = null;

	/**
	 * The id is ignored; the result only reflects whether the single shared player is started.
	 */
	public static boolean isPlaying(int id)
	{
        if (player!=null && player.getState()==Player.STARTED)
        {
            return true;
        }
        else
        {
            return false;
        }
	}

	public static void initSound()
	{

	}

	/**
	 * Choice 1 in the music or sound-effect setting turns that kind off. With both off everything
	 * stops; with music off, id 0 stops playback. With effects off, ids 1 to 6 return without
	 * touching current playback. Ids outside 0 to 6, and id 3, just stop sound.
	 */
	public static void playSound(int id)
	{
		if (!(id>=0 && id<=6))
		{
 			stopSound();
 			return;
		}
		if (MenuScreen.musicSetting.choice == 1 && MenuScreen.soundFxSetting.choice == 1)
		{
			stopSound();
			return;
		}
		if (MenuScreen.musicSetting.choice == 1 && MenuScreen.soundFxSetting.choice == 0 && id==0)
		{
			stopSound();
			return;
		}

		if (MenuScreen.musicSetting.choice == 0 && MenuScreen.soundFxSetting.choice == 1 && id!=0)
		{
			return;
		}

		if (id == 3)
		{
			stopSound();
			return;
		}
		// An id of 2 loads the resource "/2.mid".
		String s = "/" + id + ".mid";
			 try
			 	{

                if (id==100 && player!=null)
                {
                    player.stop();
                    player.deallocate();
                    player.close();
                    player = null;

                }
                // Only one player exists at a time, so any current one is stopped, deallocated and
                // closed before a new one is created.
                if (player != null)
                {
                	player.stop();
                	player.deallocate();
                	player.close();
                    player = null;
                }
           if (!soundBusy || id==0)
            {
                InputStream stream = MonsterPolice.instance.getClass().getResourceAsStream(s);

                player = Manager.createPlayer(stream, "audio/midi");
                // Id 0 loops 255 times; every other id plays once.
                if (id == 0)
                    player.setLoopCount(255);
                else
                    player.setLoopCount(1);

                // The player is realized and prefetched before start so it is ready to play when
                // started.
                player.realize();

                player.prefetch();
                player.start();

            }

  		} catch(MediaException e)
  		{
  			System.out.println("Play Sound: TU MediaExeption , "+e.getMessage());
  		} catch(IOException ex)
  		{
  			System.out.println("Play Sound: IOException , "+ex.getMessage());
  		}
  		catch(Exception e1)
  		{
  			e1.printStackTrace();
  		}
	}

	/**
	 * The loop body runs at most once because it sets player to null.
	 */
	public static void stopSound()
	{
		try
		{
            while(player!=null)
            {
			player.stop();
			player.deallocate();
			player.close();
			player = null;
            }
  		} catch(MediaException e)
  		{
  			System.out.println("Stop Sound: TU MediaExeption");
  		}
	}



	/**
	 * The main screen state is written to the "bp_mpM1.01" store, and also to "bp_mpR1.01" when
	 * firstRun is set.
	 */
	public void saveGame()
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		if(gameCanvas.mainScreen!=null){
		gameCanvas.mainScreen.saveState(dos);
		MonsterPolice.writeToRMS(baos.toByteArray(), "bp_mpM1.01");
		}

		if(gameCanvas.mainScreen.firstRun)
		{
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		gameCanvas.mainScreen.saveState(dos);
		MonsterPolice.writeToRMS(baos.toByteArray(), "bp_mpR1.01");
		}
	}

	/**
	 * Each store keeps a single record: the newest record, whose id is getNextRecordID()-1, is
	 * deleted before the new one is added, so a store holding record 1 ends up holding record 2.
	 * Any RMS failure is silently dropped.
	 */
	public static void writeToRMS(byte[] b, String name)
	{
		if(b == null || name == null)
			throw new NullPointerException("byte = "+b+"name = "+name);
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name , true);
			if (rs.getNumRecords() != 0)
			{
				rs.deleteRecord(rs.getNextRecordID() - 1);
			}
			rs.addRecord(b, 0, b.length);
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			return;
		}
	}

	/**
	 * Opening with create set to true makes an empty store if none exists; the result is the
	 * newest record, or null when the store is empty or an error occurs.
	 */
	public static byte[] readFromRMS(String name)
	{
	if(name == null)
			throw new NullPointerException("name = "+name);
		byte[] result = null;
		try
		{
			RecordStore rs = RecordStore.openRecordStore(name , true);
			if (rs.getNumRecords() != 0)
			{
				result = rs.getRecord(rs.getNextRecordID() - 1);
			}
			rs.closeRecordStore();
		}
		catch (Exception ex)
		{
			result = null;
		}
		return result;
	}

	public static Image[] alphabetAsImage;

	public static int[] fontHeight;
	public static String[][] textAsString;
	public static int[][][] textAsOffset;
	private static int[] textImageIndex;
	private static int[] charSpacing;
	private static char[][] charTable;
	private static int[][] charOffsets;
	public static String[] langVersion;
	public int langCounter;
	public static int languageCount = 0;




	/**
	 * Reads "r.b" in this order: image count, then a length and PNG bytes per image; then per font
	 * a height, an offset table and a character table; then a language count and a block per
	 * language. If lang is null, reading stops after the images.
	 */
	public static void init( MIDlet midlet, String lang, boolean loadFonts, boolean seekLanguage )
	{
		DataInputStream dis = null;
		try
		{
			dis = new DataInputStream( midlet.getClass().getResourceAsStream( "r.b" ) );

			int alphabetAsImageLength = dis.readInt();
			alphabetAsImage = new Image[ alphabetAsImageLength ];
			for( int i = 0; i < alphabetAsImageLength; ++i )
			{
				int pngBufferLength = dis.readInt();
				byte[] pngBuffer = new byte[ pngBufferLength ];
				for( int j = 0; j < pngBuffer.length; ++j )
					pngBuffer[ j ] = dis.readByte();
				Image im = Image.createImage( pngBuffer, 0, pngBuffer.length );
				// With loadFonts false the PNG is still read and decoded, which keeps the stream
				// aligned for the tables that follow.
				if( loadFonts )
					alphabetAsImage[ i ] = im;
			}
			if( lang == null )
				{
				return;
			}

			fontHeight		= new int[ alphabetAsImageLength ];
			charTable		= new char[ alphabetAsImageLength ][];
			charOffsets		= new int[ alphabetAsImageLength ][];
			for( int i = 0; i < alphabetAsImageLength; ++i )
			{
				fontHeight[ i ] = dis.readInt();
				int charOffsetsLength = dis.readInt();
				charOffsets[ i ] = new int[ charOffsetsLength ];
				for( int j = 0; j < charOffsetsLength; ++j )
					charOffsets[ i ][ j ] = dis.readInt();
				int charTableLength = dis.readInt();
				charTable[ i ] = new char[ charTableLength ];
				for( int j = 0; j < charTableLength; ++j )
					charTable[ i ][ j ] = (char)( dis.readChar() ^ j );
			}
			int langCounter=0;
			int langCount=dis.readInt();
			languageCount=langCount;
			// langVersion is allocated only once, so later calls reuse the array sized by the
			// first call.
			if( langVersion == null )
				langVersion = new String[languageCount];

			for( langCounter=0;langCounter<langCount;langCounter++ )
			{
				String code=dis.readUTF();
				langVersion[langCounter]=code;
			int textTypesLength	= dis.readInt();




			// These arrays are allocated again for each language, so each block replaces the
			// previous language's tables.
			textAsString	= new String[ textTypesLength ][];

			textImageIndex	= new int[ textTypesLength ];
			charSpacing		= new int[ textTypesLength ];
			textAsOffset = new int[ textTypesLength ][][];



			for( int count = 0; count < textTypesLength; ++count )
				{

				int textLength = dis.readInt();
				// A tag of 0 or 1 marks a list of strings; any larger tag marks glyph-index lines
				// drawn with font tag-2, so tag 3 uses font image 1.
				if( textLength == 0 ||
						textLength == 1 )
					{

					textLength = dis.readInt();
					textAsString[ count ] = new String[ textLength ];
					for( int c = 0; c < textLength; ++c )
						{
						textAsString[ count ][ c ] = new String( decodeChars( dis.readUTF() ) );
                        		}
                    }
					else
					{
						textImageIndex[ count ] = textLength - 2;

						charSpacing[ count ] = dis.readInt();

						textLength = dis.readInt();
						textAsOffset[ count ] = new int[ textLength ][];
						for( int c = 0; c < textLength; ++c )
						{
							int lineTextLength = dis.readInt();
							textAsOffset[ count ][ c ] = new int[ lineTextLength ];
							for( int i = 0; i < lineTextLength; ++i )
							    textAsOffset[ count ][ c ][ i ] = dis.readInt();
						}
					}
				}

				// Breaking here leaves the matched language loaded; with seekLanguage false the
				// first language is kept.
				if(( code.equals(lang)) || (!seekLanguage)){
				break;
				}
			}

			dis.close();
			dis = null;
		}
		catch( Exception e )
		{
			dis = null;
		}

		System.gc();
	}

	/**
	 * Font images are always dropped; with all set the text and glyph tables go too, while
	 * charSpacing and langVersion are kept.
	 */
	public static void freeMemory( boolean all )
	{
		gameCanvas.mainScreen.loadImages();
		alphabetAsImage = null;

		if( all )
		{
			textAsString = null;
			textAsOffset = null;

			charTable = null;
			charOffsets = null;
			fontHeight = null;
			textImageIndex = null;
		}
		System.gc();
	}

	/**
	 * XORs each character with its index, matching how the strings are stored in the resource.
	 */
	private static char[] decodeChars( String str )
	{
	    	char[] result = new char[ str.length() ];
		for( char i = 0; i < str.length(); ++i )
			result[ i ] = (char)( str.charAt( i ) ^ i );
		return result;
	}

	public static void drawSystemText( String text, int x, int y, Font font, int r, int g, int b, Graphics graphics )
	{
		graphics.setFont( font );
		graphics.setColor( r, g, b );
		graphics.drawString( text, x, y, Graphics.TOP | Graphics.LEFT );
	}

	/**
	 * Each entry of the line is an index into the font's offset table; a glyph spans from
	 * charOffsets[k] to charOffsets[k+1]. The strip is wrapped into rows of image width, so with
	 * imageW 100 and offset 250 the glyph is on row 2 at column 50. The image is drawn 50 pixels
	 * left and 2 font heights up, clipped to the glyph's box.
	 */
	public static void drawGraphicText( int textType, int text, int x, int y, Graphics graphics )
	{
		try
		{
			int[] startOffsets;
			startOffsets = textAsOffset[ textType ][ text ];

			int offset = 0;
			int index = textImageIndex[ textType ];
			int width, row, imageW;
			imageW = alphabetAsImage[ index ].getWidth();

			for( int cur = 0; cur < startOffsets.length; ++cur )
			{
			offset = charOffsets[ index ][ startOffsets[ cur ] ];
			width = charOffsets[ index ][ startOffsets[ cur ] + 1 ] - offset;
			row = offset / imageW;

			// Subtracting cur shifts each later glyph one more pixel left, which is why the width
			// methods count spacing-1 per glyph.
			graphics.setClip(x - cur , y, width, fontHeight[ index ] );
			graphics.drawImage( alphabetAsImage[ index ], x - cur- ( offset - imageW * row ), ( y - row * fontHeight[ index ] ), Graphics.LEFT | Graphics.TOP );
			x += width + charSpacing[ textType ];

            }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}



	}

	/**
	 * Looks up each character by a linear search of the font's character table and draws it like
	 * the indexed version; count is reused to hold the glyph's row.
	 */
	public static void drawGraphicText( String text, int x, int y, int index, int spaceBetweenChar, Graphics graphics )
	{
		int count = 0;
		int i, offset, width, imageW;
		imageW = alphabetAsImage[ index ].getWidth();

		for( i = 0; i < text.length(); ++i )
		{
			count = 0;
			char c = text.charAt( i );
			for( ; count < charTable[ index ].length; ++count )
			    if( charTable[ index ][ count ] == c )
			    	break;

			offset = charOffsets[ index ][ count ];
			width = charOffsets[ index ][ count + 1 ] - offset;
			count = offset / imageW;

			graphics.setClip( x-i, y, width, fontHeight[ index ] );
			graphics.drawImage( alphabetAsImage[ index ], ( x - ( offset - count * imageW ) - i ),
			 	( y - count * fontHeight[ index ] ), Graphics.LEFT | Graphics.TOP );

			x += width + spaceBetweenChar;
		}
	}

	/**
	 * Adds each glyph's width plus spacing-1 and removes the last gap; glyph widths 5 and 6 with
	 * spacing 2 give 6 + 7 - 1 = 12. An empty string returns -(spacing-1).
	 */
	public static int getTextWidth( String text, int index, int spaceBetweenChar )
	{
		int count = 0, res = 0;
		char c;
		for( int i = 0; i < text.length(); ++i )
		{
			count = 0;
			c = text.charAt( i );

			for( ; count < charTable[ index ].length; ++count )
			{
			    if( charTable[ index ][ count ] == c )
			    	break;
			}
			res += charOffsets[ index ][ count + 1 ] - charOffsets[ index ][ count ];
			res += spaceBetweenChar - 1;
		}
		return res - ( spaceBetweenChar - 1 );
	}

	/**
	 * Uses the same sum as getTextWidth, with the spacing of the text type and the glyph indexes
	 * of line text.
	 */
	public static int getGraphicTextWidth( int textType, int text )
	{
		int len = 0;
		int index = textImageIndex[ textType ];

		int[] startOffsets = textAsOffset[ textType ][ text ];
		for( int cur = 0; cur < startOffsets.length; ++cur )
		    {
			len+= charOffsets[ index ][ startOffsets[ cur ] + 1 ] - charOffsets[ index ][ startOffsets[ cur ] ] + charSpacing[ textType ] - 1;
		    }

		return len - charSpacing[ textType ] + 1;
	}
}
