/*
 * Loads a bitmap font from a binary resource: a glyph sheet path, four size bytes, per-glyph
 * advance widths and a table of pre-encoded text entries. Drawing clips to one glyph cell and
 * offsets the whole sheet so the wanted glyph lands in that cell. Bytes at or above glyphCount act
 * as control codes for spacing, line breaks and positioning. load must run first; until then, and
 * after release, the draw methods return early and the measuring methods return 0.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont 
{
	// Image
	private Image sheet;
	private Image sheetAlt1;
	private Image sheetAlt2;
	private int glyphWidth; // Glyph's width
	private int glyphHeight; // Glyph's height
	private int glyphsPerRow;
	
	private int[]    lineStarts;
	/**
	 * Codes below this are drawable glyphs; codes from it upwards are control codes.
	 */
	public int glyphCount;
	private byte[]   charWidths;
	/**
	 * One char per file byte. Negative bytes become chars 0xFF80 to 0xFFFF, and the (byte) casts
	 * used when drawing recover them: byte 200 is read as -56, stored as 0xFFC8, and turned back
	 * into 200.
	 */
	private String[] lines;
	
	private boolean loaded = false;
	private int lineCount;
	
	public BitmapFont() { }
	public final void load(String path, boolean useVariant)
	{	
		InputStream input = getClass().getResourceAsStream(path);
		DataInputStream inp = new DataInputStream(input);		
		
		try
		{
			// Sheet images base
			inp.readByte(); // Unused header byte
			// Zero-terminated path, prefixed with a slash to make it an absolute resource path.
			char ch = (char)inp.readByte(); // File path
			String sheetPath = "/";
			while (ch != 0) { sheetPath += ch; ch = (char)inp.readByte(); }
			try { sheet = Image.createImage(sheetPath); } catch(IOException err) { }
			
			// Sheet images variants (colors)
			String basePath = sheetPath.substring(0, sheetPath.length()-4);
			if (useVariant)
			{
				try
				{
					sheetAlt1 = Image.createImage(basePath + "1.png");
					sheetAlt2 = Image.createImage(basePath + "2.png");
				} catch(IOException err) { }
			}
			// Size bytes are unsigned, so -16 becomes 240.
			glyphWidth  = inp.readByte(); if (glyphWidth  < 0) { glyphWidth  += 256; } // glyphWidth
			glyphHeight = inp.readByte(); if (glyphHeight < 0) { glyphHeight += 256; } // glyphHeight
			glyphsPerRow  = inp.readByte(); if (glyphsPerRow  < 0) { glyphsPerRow  += 256; } // glyphsPerRow
			glyphCount = inp.readByte(); if (glyphCount < 0) { glyphCount += 256; } // glyphCount
			charWidths = new byte[glyphCount]; // charWidths
			for (int i = 0; i < glyphCount; i++)
			{
				charWidths[i] = inp.readByte();
			}
			
			// lineCount, little-endian
			int byte1 = inp.readByte();
			int byte2 = inp.readByte();
			int byte3 = inp.readByte();
			int byte4 = inp.readByte();
			if (byte1 < 0) { byte1 += 256; }
			if (byte2 < 0) { byte2 += 256; }
			if (byte3 < 0) { byte3 += 256; }
			if (byte4 < 0) { byte4 += 256; }
			// Example: bytes 03 01 00 00 give 3 + 1*256 = 259 entries.
			lineCount = byte4 << 24 | byte3 << 16 | byte2 << 8 | byte1;
			
			lines = new String[lineCount];
			lineStarts = new int[lineCount];
			for (int i = 0; i < lineCount; i++)
			{
				lineStarts[i] = inp.readByte();
				if (lineStarts[i] < 0) { lineStarts[i] += 256; }
				
				lines[i] = "";
				// Each entry ends at a 0xFF byte, read as -1, so 0xFF never appears inside an
				// entry.
				for (byte c = inp.readByte(); c != -1; c = inp.readByte())
				{
					lines[i] = lines[i] + ((char)c);
				}
			}
			
			// Set only when every entry was read; after a short file, drawLines does nothing.
			loaded = true;
		} catch(Exception err) { err.printStackTrace(); }
		try { inp.close(); } catch(Exception err) { }
	}
	/**
	 * Draws entry index from y downwards, skipping its first offset lines and stopping once line
	 * offset + amount is reached. Variant 0 uses the base sheet, and 1 and 2 use the alternates.
	 */
	public final void drawLines(Graphics g, int y, int offset, int amount, int index, int variant)
	{ 
		if (lines == null) { return; }
		if (index >= lines.length) { return; }
		if (charWidths == null) { return; }
		if (charWidths.length < glyphCount) { return; }
		if (!loaded) { return; }
		
		int x = lineStarts[index];
		int currentLine = 0;
		
		int threshold = offset + amount;
		for (int i = 0; i < lines[index].length(); i++)
		{
			int j = (byte)lines[index].charAt(i);
			if (j < 0) { j += 256; }
			if (j < glyphCount)
			{
				if (currentLine >= offset)
				{
					g.setClip(x, y, glyphWidth, glyphHeight);
					if (variant == 0)
					{
						// Example: glyphWidth 8, glyphsPerRow 16 and j 18 give column 2, row 1, so
						// the sheet is drawn 16 px left and one glyph height up, putting that cell
						// under the clip at (x, y).
						if (sheet != null) { g.drawImage(sheet, x - glyphWidth*(j%glyphsPerRow), y - glyphHeight*(j/glyphsPerRow), Graphics.TOP | Graphics.LEFT); }
					}
					else if (variant == 1)
					{
						if (sheetAlt1 != null) { g.drawImage(sheetAlt1, x - glyphWidth*(j%glyphsPerRow), y - glyphHeight*(j/glyphsPerRow), Graphics.TOP | Graphics.LEFT); }
					}
					else if (variant == 2)
					{
						if (sheetAlt2 != null) { g.drawImage(sheetAlt2, x - glyphWidth*(j%glyphsPerRow), y - glyphHeight*(j/glyphsPerRow), Graphics.TOP | Graphics.LEFT); }
					}
					x += charWidths[j] + 1;
				}
			}
			else if (j == glyphCount) { x += glyphWidth - 3; }
			else if (j == glyphCount + 1) { x = lineStarts[index]; y += glyphHeight; currentLine++; }
			else if (j == glyphCount + 3) 
			{ 
				// Codes glyphCount+3 and glyphCount+4 take the next byte as an x offset from the
				// entry's start; i++ skips that byte.
				int k = (byte)lines[index].charAt(i+1);
				if (k < 0) { k += 256; }
				x = k + lineStarts[index];
				i++; 
			}
			else if (j == glyphCount + 4)
			{
				int k = (byte)lines[index].charAt(i+1);
				if (k < 0) { k += 256; }
				x = k + lineStarts[index];
				i++; 
			}
			// Checked after each char, so the break that starts line offset + amount ends the
			// drawing.
			if (currentLine >= threshold) { break; }
		}
		g.setClip(0, 0, 240, 320);
	}
	public final int getLineCount(int index) 
	{ 
		if (lines == null) { return 0; }
		if (index >= lines.length) { return 0; }
		// One line plus one for each line-break code (glyphCount+1).
		int n = 1;
		for (int i = 0; i < lines[index].length(); i++)
		{
			int j = (byte)lines[index].charAt(i);
			if (j < 0) { j += 256; }
			if (j == glyphCount + 1) { n++; }
		}
		return n;
	}
	/**
	 * Only glyph and space codes have effect here; line breaks and positioning codes are ignored.
	 */
	public final void drawString(Graphics g, int x, int y, String msg)
	{
		if (charWidths == null) { return; }
		if (charWidths.length < glyphCount) { return; }
		int currentX = 0;
		for (int i = 0; i < msg.length(); i++)
		{
			int j = (byte)msg.charAt(i);
			if (j < 0) { j += 256; }
			if (j < glyphCount)			
			{
				g.setClip(currentX+x, y, glyphWidth, glyphHeight);
				if (sheet != null) { g.drawImage(sheet, currentX+x - glyphWidth*(j%glyphsPerRow), y - glyphHeight*(j/glyphsPerRow), Graphics.TOP | Graphics.LEFT); }
				currentX += charWidths[j] + 1;
			}
			else if (j == glyphCount) { currentX += glyphWidth - 3; }
		}
		g.setClip(0, 0, 240, 320);
	}
	/**
	 * Uses drawString's advances, charWidths[j] + 1 per glyph and glyphWidth - 3 per space code;
	 * widths 4 and 5 give 5 + 6 = 11.
	 */
	public final int getStringWidth(String msg)
	{
		if (charWidths == null) { return 0; }
		if (charWidths.length < glyphCount) { return 0; }
		int currentX = 0;
		for (int i = 0; i < msg.length(); i++)
		{
			int j = (byte)msg.charAt(i);
			if (j < 0) { j += 256; }
			if (j < glyphCount) { currentX += charWidths[j] + 1; } 
			else if (j == glyphCount) { currentX += glyphWidth - 3; }
		}
		return currentX;
	}
	public final void release() 
	{ 
		sheet = null;
		sheetAlt1 = null;
		sheetAlt2 = null;
		lineStarts = null;  
		charWidths = null; 
		lines = null; 
		System.gc(); 
	}
}
