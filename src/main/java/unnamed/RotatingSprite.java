/*
 * Builds a sprite that can be drawn at any whole-degree angle. From one frame cut out of an image
 * strip, it precomputes rotated, edge-blurred copies spanning one 90-degree quadrant, stored back
 * to back in one array. Drawing snaps the angle down to a precomputed step, copies that frame into
 * a shared buffer turned by the quadrant's quarter turns, and draws it centred with drawRGB.
 * Trigonometry goes through FixedMath, whose results are used as thousandths.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RotatingSprite
{
	/**
	 * Frame i starts at offsets[i] and is widths[i] by heights[i]; frame 0 is unrotated.
	 */
	private int[] pixels;
	private int[] buffer;
	
	private int[] widths;
	private int[] heights;
	private int frameCount;
	private int[] offsets;
	private int totalPixels;
	
	/**
	 * col picks a frame-sized column from the image's top row, and frames is the number of steps
	 * per quadrant. alphaLevels sets how alpha is rounded, and blurIntensity sets the smoothing
	 * kernel's centre weight.
	 */
	public RotatingSprite(String path, int col, int frameWidth, int frameHeight, int frames, int alphaLevels, byte blurIntensity)
	{
		if (frames > 90) { frames = 90; }
		if (frames < 1) { frames = 1; }
		if (col < 1) { col = 1; }
		if (col > 5) { col = 5; }
		
		Image image = null;
		try
		{
			image = Image.createImage(path);
		}	catch(IOException err) { }
		
		
		// Precompute frames data
		frameCount = frames;
		widths = new int[frames];
		heights = new int[frames];
		offsets = new int[frames];
		
		widths[0] = frameWidth;
		heights[0] = frameHeight;
		offsets[0] = 0;
		totalPixels = 0;
		
		// The diagonal and its angle from the horizontal give each rotated frame's bounding box.
		int diagonal = FixedMath.sqrt(heights[0]*heights[0] + widths[0]*widths[0]);
		int diagonalAngle = 0;
		if (widths[0] > heights[0]) { diagonalAngle = FixedMath.asin(heights[0] * 1000/diagonal); }
		else { diagonalAngle = FixedMath.acos(widths[0] * 1000/diagonal); }
		
		// Frame k is rotated by k*(90/frames) degrees. d*cos(diag - angle) and d*sin(diag + angle)
		// are the rotated rectangle's width and height, plus 2 pixels. With 6 frames, the step is
		// 15 and this fills frames 1 to 5.
		for (int i = 90/frames; i < 90/frames*frames; i += 90/frames)
		{
			widths[i/(90/frames)] = FixedMath.cos(diagonalAngle - i) * diagonal/1000 + 2;
			heights[i/(90/frames)] = FixedMath.sin(diagonalAngle + i) * diagonal/1000 + 2;
		}
		
		int maxWidthHeight = 0; // Buffer size
		for (int i = 0; i < frameCount; i++) 
		{ 
			totalPixels += widths[i] * heights[i];
			if (widths[i] * heights[i] > maxWidthHeight) { maxWidthHeight = widths[i] * heights[i]; }
		}
		
		// Initialize buffers
		pixels = new int[totalPixels];
		buffer = new int[maxWidthHeight];
		
		// Initialize base frame
		int[] imageData = new int[image.getWidth() * image.getHeight()];
		image.getRGB(imageData, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		for (int y = 0; y < heights[0]; y++)
		{
			for (int x = 0; x < widths[0]; x++)
			{
				pixels[x + y*widths[0]] = imageData[y*image.getWidth() + x + (col-1)*widths[0]];
			}
		}
		if (frameCount == 1) { return; }
		
		// Raster graphics rotation for all frames
		int prevFrameX = widths[0]/2;
		int prevFrameY = heights[0]/2;
		int currentFrameOffset = widths[0]*heights[0];
		// Each output pixel is mapped back into frame 0 by the inverse rotation about both centres
		// and takes the nearest source pixel; pixels landing outside frame 0 stay transparent 0.
		for (int i = 1; i < frameCount; i++)
		{
			int angleCos = FixedMath.cos(i * 90 / frameCount);
			int angleSin = FixedMath.sin(i * 90 / frameCount);
			int currFrameX = widths[i]/2;
			int currFrameY = heights[i]/2;
			
			for (int y = 0; y < heights[i]; y++)
			{
				for (int x = 0; x < widths[i]; x++)
				{
					pixels[y * widths[i] + x + currentFrameOffset] = 0;
					int prevX = (x - currFrameX) * angleCos + (y - currFrameY) * angleSin;
					int prevY = -(x - currFrameX) * angleSin + (y - currFrameY) * angleCos;
					if (prevX/1000 + prevFrameX <= -1) { continue; }
					if (prevY/1000 + prevFrameY <= -1) { continue; }
					if (prevX/1000 + prevFrameX >= widths[0]) { continue; }
					if (prevY/1000 + prevFrameY >= heights[0]) { continue; }
					pixels[y * widths[i] + x + currentFrameOffset] = pixels[(prevY/1000 + prevFrameY) * widths[0] + prevX/1000 + prevFrameX];
				}
			}
			currentFrameOffset += widths[i] * heights[i];
		}
		
		// Approximate each frame's pixels
		byte[] kernel = {1, 1, 1, 1, 1, 1, 1, 1, 1}; 
		kernel[4] = blurIntensity;
		
		// Copy frames > 0 from pixels
		int[] unfiltered = new int[totalPixels - heights[0]*widths[0]];
		for (int i = 0; i < totalPixels - heights[0]*widths[0]; i++)
		{
			unfiltered[i] = pixels[i + heights[0]*widths[0]];
		}
		
		// process frames > 0
		currentFrameOffset = widths[0]*heights[0];
		for (int i = 1; i < frameCount; i++)
		{
			// Offsets for frames after 0 are filled only here.
			offsets[i] = currentFrameOffset;
			// Each frame's 1-pixel border is skipped and keeps its rotated values.
			for (int y = 1; y < heights[i] - 1; y++)
			{
				for (int x = 1; x < widths[i] - 1; x++)
				{
					pixels[y * widths[i] + x + currentFrameOffset] = 0;
					int a = 0; int r = 0; int g = 0; int b = 0; int n = 0; int n_clr = 0;
					for (int k_y = 0; k_y < 3; k_y++)
					{
						for (int k_x = 0; k_x < 3; k_x++)
						{
							// A transparent centre skips all nine taps, so the pixel is written as
							// 0 and the shape never grows outward.
							if ((unfiltered[y * widths[i] + x + currentFrameOffset - widths[0]*heights[0]] >> 24 & 0xFF) == 0) { continue; }
							if (y - 1 + k_y <= -1) { continue; }
							if (x - 1 + k_x <= -1) { continue; }
							if (x - 1 + k_x >= widths[i]) { continue; }
							if (y - 1 + k_y >= heights[i]) { continue; }
							// Only opaque neighbours contribute to the colour
							if ((unfiltered[x - 1 + k_x + (y - 1 + k_y) * widths[i] + currentFrameOffset - widths[0]*heights[0]] >> 24 & 0xFF) != 0)
							{
								b += (unfiltered[x - 1 + k_x + (y - 1 + k_y) * widths[i] + currentFrameOffset - widths[0]*heights[0]] & 0xFF) * kernel[k_x + k_y * 3];
								g += (unfiltered[x - 1 + k_x + (y - 1 + k_y) * widths[i] + currentFrameOffset - widths[0]*heights[0]] >> 8 & 0xFF) * kernel[k_x + k_y * 3];
								r += (unfiltered[x - 1 + k_x + (y - 1 + k_y) * widths[i] + currentFrameOffset - widths[0]*heights[0]] >> 16 & 0xFF) * kernel[k_x + k_y * 3];
								n_clr += kernel[k_x + k_y * 3];
							}
							// Alpha averages all in-bounds neighbours, counting transparent ones
							// as 0, so edge pixels become partly transparent.
							a += (unfiltered[x - 1 + k_x + (y - 1 + k_y) * widths[i] + currentFrameOffset - widths[0]*heights[0]] >> 24 & 0xFF) * kernel[k_x + k_y * 3];
							n += kernel[k_x + k_y * 3];
						}
					}
					if (n_clr != 0) { b /= n_clr; g /= n_clr; r /= n_clr; }
					if (n != 0) 
					{ 
						a /= n; 
						// Rounds alpha up to a multiple of 256/(alphaLevels-1). With 5 levels the
						// step is 64, so 150 becomes 192, while 255 lies past the last step and
						// stays 255.
						for (int o = 0; o < 256; o += 256/(alphaLevels-1)) 
						{ 
							if (a == o) { break; }
							else if (a < o) { a = o; break; }
						}
					}
					pixels[y * widths[i] + x + currentFrameOffset] = b | g << 8 | r << 16 | a << 24;
				}
			}
			currentFrameOffset += widths[i] * heights[i];
		}
		
		// Clean up
		System.gc();
	}
	
	/**
	 * Reduces angles of 360 or more modulo 360, then lowers the part within the quadrant to the
	 * largest step not above it. With 6 frames (step 15), 134 is 44 into its quadrant, so it
	 * becomes 120. A negative angle matches no step and is returned unchanged.
	 */
	public final int snapAngle(int angle)
	{
		if (angle >= 360) { angle %= 360; }
		
		for (int i = 90 - 90/frameCount; i > -1; i -= 90/frameCount)
		{
			if (angle % 90 < i) { continue; }
			angle -= angle % 90;
			angle += i;
			break;
		}
		
		return angle;
	}
	
	/**
	 * Snaps the angle as snapAngle does, keeping the step theta to pick the frame, while angle/90
	 * picks the quarter turn applied when copying into buffer.
	 */
	public final void draw(Graphics g, int angle, int xpos, int ypos)
	{
		if (pixels   == null) { return; }
		if (widths   == null) { return; }
		if (heights  == null) { return; }
		if (offsets  == null) { return; }
		int theta = 0;
		
		if (angle >= 360) { angle %= 360; }
		for (int i = 90 - 90/frameCount; i > -1; i -= 90/frameCount)
		{
			if (angle % 90 < i) { continue; }
			angle -= angle % 90;
			angle += i;
			theta = i;
			break;
		}
		
		int index = theta/(90/frameCount);
		
		if (index >= widths.length ) { return; }
		if (index >= heights.length) { return; }
		if (index >= offsets.length) { return; }
		
		if (widths[index] * heights[index] == 0) { return; }
		try
		{
			if (angle/90 == 0) // 0 Degrees
			{ 
				for (int o = offsets[index]; o < widths[index] * heights[index] + offsets[index]; o++)
				{
					int n = o;
					int target = o - offsets[index];
					
					if (target >= buffer.length) { continue; }
					if (n < totalPixels) { buffer[target] = pixels[n]; }
					else { buffer[target] = 0x00000000; }
				}
			}
			else if (angle/90 == 1) // 90 Degrees (Clockwise)
			{
				for (int y = 0; y < heights[index]; y++)
				{
					for (int x = 0; x < widths[index]; x++)
					{
						// A quarter turn: buffer pixel (x, y) takes source row heights - x - 1,
						// column y.
						int n = offsets[index] + (heights[index] - x - 1)*widths[index] + y;
						
						if (x+y*widths[index] >= buffer.length) { continue; }
						if (n < totalPixels) { buffer[x + y*widths[index]] = pixels[n]; }
						else { buffer[x + y*widths[index]] = 0x00000000; }
					}
				}
			}
			else if (angle/90 == 2) // 180 Degrees
			{
				for (int y = 0; y < heights[index]; y++)
				{
					for (int x = 0; x < widths[index]; x++)
					{
						int n = offsets[index] + (heights[index] - y - 1)*widths[index] + widths[index] - x - 1;
						if (x + y*widths[index] >= buffer.length) { continue; }
						if (n < totalPixels) { buffer[x + y*widths[index]] = pixels[n]; }
						else { buffer[x + y*widths[index]] = 0x00000000; }
					}
				}
			}
			else if (angle/90 == 3) // 270 Degrees (Clockwise)
			{
				for (int y = 0; y < heights[index]; y++)
				{
					for (int x = 0; x < widths[index]; x++)
					{
						int n = offsets[index] + x*widths[index] + widths[index] - y - 1;
						if (x + y*widths[index] >= buffer.length) { continue; }
						if (n < totalPixels) { buffer[x + y*widths[index]] = pixels[n]; }
						else { buffer[x + y*widths[index]] = 0x00000000; }
					}
				}
			}
		} catch(ArrayIndexOutOfBoundsException err) { }
		  catch(NullPointerException err) { }
		
		// The top-left corner is chosen to centre the frame on (xpos, ypos); true makes drawRGB
		// blend with the alpha channel.
		g.drawRGB(buffer, 0, widths[index], xpos-widths[index]/2, ypos-heights[index]/2, widths[index], heights[index], true);
	}
	/**
	 * Only pixels is dropped; draw then returns at its first check.
	 */
	public final void release() { pixels = null; System.gc(); }
}
