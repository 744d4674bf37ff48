/*
 * Holds a rectangular ARGB pixel buffer with a mask flag and a global alpha level, loads it from a
 * bit stream, and draws it into a destination int array whose row length is passed in. draw and
 * drawWrapped turn a draw mode (0-3 rotations, 4-7 mirrored) into a source step per drawn column
 * and per drawn row, then pass the bounds to drawVisible, which clips to the destination and picks
 * one of three copy loops. drawWrapped splits a graphic that crosses an edge into up to four
 * pieces so it reappears on the opposite side. drawTile copies an unrotated sub-rectangle
 * directly. Bad sizes and indices are reported through GOutput.
 */
package glib;

import java.io.IOException;

//
// A graphic with optional mask and alpha, ready to be drawn to a color array.
//
// All offsets and sizes are specified in pixels.
//
public class GPixels
implements Cloneable
{
// The largest width and height of pixels.
public static final int kMaxSize = 1023;

/**
 * These are the unrotated size; the pixel array is row-major, so pixel (x, y) sits at index x + y
 * * cWidth.
 */
protected int cWidth, cHeight;
/**
 * When false, pixel alpha bytes are forced to 0xFF by readFromFile and setHasMask, and drawVisible
 * can use the plain copy loops.
 */
protected boolean cHasMask = false;
	/**
	 * setSize allocates cWidth * cHeight entries; readFromFile then replaces the array with the
	 * decoded one.
	 */
	protected int [] cPixelArray;
/**
 * Global opacity 0-255, multiplied into each pixel's own alpha when drawing; any value below 255
 * forces the blending loop.
 */
protected int cAlphaMod = 255;

//
// Operations
//

public GPixels()
{
	// Starts at the tile prototype's dimensions, filled with opaque white.
	setSize(GTilePrototype.getTileWidth(), GTilePrototype.getTileHeight());

}

public void readFromFile(BitFileReader fileReader)
throws IOException
{
	if (fileReader == null)
		throw new IOException("GPixels.readFromFile: invalid file");
	
	// Header is an 8-bit version, a 10-bit width and height (10 bits hold at most 1023, matching
	// kMaxSize), then a 1-bit mask flag.
	int version = fileReader.pullInt(8);
	int width = fileReader.pullInt(10);
	int height = fileReader.pullInt(10);
	// Reading always resets the global alpha to fully opaque.
	cAlphaMod = 255;
	cHasMask = fileReader.pullBoolean();
	
	// Version 1 reader
	if (version == 1)
	{
		// Read pixels
		setSize(width, height);
		if (!cHasMask)
		{
			// Unmasked data stores 24-bit RGB per pixel, so the alpha byte is set afterwards;
			// masked data stores full 32-bit ARGB. setSize runs first to check the size, then its
			// array is replaced by the decoded one.
			cPixelArray = fileReader.decompress(width * height, 24);
			
			// Make opaque: full alpha
			for (int index = 0; index < cPixelArray.length; index++)
				cPixelArray[index] |= 0xFF000000;
			
		}
		else
			cPixelArray = fileReader.decompress(width * height, 32);
		
	}
	else
		throw new IOException("GPixels.readFromFile: Unknown version: " + version);

}

public Object clone()
{
	GPixels theClone = null;
	
	try
	{ theClone = (GPixels) super.clone(); }
	catch (CloneNotSupportedException theException)
	{ }

	// Gives the clone its own pixel array so editing or drawing into one copy leaves the other
	// unchanged; super.clone alone would share it.
	theClone.cPixelArray = new int [cPixelArray.length];
	System.arraycopy(cPixelArray, 0, theClone.cPixelArray, 0, cPixelArray.length);
	
	return theClone;
}

//
// Drawing
//

/* Clear all pixels to opaque white. */
public void clear()
{
	// -1 is 0xFFFFFFFF: alpha, red, green and blue all 255.
	for (int index = 0; index < cPixelArray.length; index++)
		cPixelArray[index] = -1;
	
}

public void setSize(int width, int height)
{
	// Out-of-range sizes are reported; when GOutput does not throw, the method returns and the old
	// size and pixels stay.
	if ((width < 1) || (width > kMaxSize))
	{ GOutput.throwOB("width", width, 1, kMaxSize); return; }
	
	if ((height < 1) || (height > kMaxSize))
	{ GOutput.throwOB("height", height, 1, kMaxSize); return; }
	
	cWidth = width;
	cHeight = height;
	cPixelArray = new int [cWidth * cHeight];
	clear();

}

//
// Protected drawing routines
//

/* Most general copy. */
protected void copyPixelsAlpha(int [] destArray, int destWidth, int sourceStart, int destStart,
	int maxX, int maxY, int stepX, int stepY)
{
	int sourceIndex = sourceStart, destIndex = destStart, red, green, blue, alphaMod, nmAlphaMod;
	
	// Copy a rectangle
	for (int drawY = 0; drawY < maxY; drawY++)
	{
		for (int drawX = 0; drawX < maxX; drawX++)
		{
			// Effective alpha is the pixel's alpha scaled by cAlphaMod; e.g. alpha 255 with
			// cAlphaMod 128 gives 128, and an effective alpha of 0 leaves the destination pixel
			// untouched.
			alphaMod = ((cPixelArray[sourceIndex] >> 24) & 0x000000FF) * cAlphaMod / 255;
			
			// Opaque
			if (alphaMod == 0x000000FF)
				destArray[destIndex] = cPixelArray[sourceIndex];
			// Partly transparent
			else if (alphaMod > 0x0000)
			{
				// Each channel is a weighted mix using integer division; e.g. source red 200 over
				// destination red 100 at alpha 128 gives 200*128/255 = 100 plus 100*127/255 = 49,
				// so 149. The written pixel is always opaque.
				nmAlphaMod = 0x000000FF - alphaMod;
				red = ((cPixelArray[sourceIndex] >> 16) & 0x000000FF) * alphaMod / 255
							+ ((destArray[destIndex] >> 16) & 0x000000FF) * nmAlphaMod / 255;
				green = ((cPixelArray[sourceIndex] >> 8) & 0x000000FF) * alphaMod / 255
							+ ((destArray[destIndex] >> 8) & 0x000000FF) * nmAlphaMod / 255;
				blue = (cPixelArray[sourceIndex] & 0x000000FF) * alphaMod / 255
							+ (destArray[destIndex] & 0x000000FF) * nmAlphaMod / 255;
				
				destArray[destIndex] = 0xFF000000 | (red << 16) | (green << 8) | blue;
				
			}
			
			destIndex++;
			sourceIndex += stepX;
			
		}
		
		// Advance
		destIndex += destWidth - maxX;
		// The inner loop moved sourceIndex by maxX * stepX; undoing that and adding stepY lands on
		// the first pixel of the next source line, while destIndex skips the rest of the
		// destination row.
		sourceIndex += stepY - (maxX * stepX);
		
	}

}

/* Faster copy. ARGB pixels with stepX = 1. */
protected void copyPixelsAC(int [] destArray, int destWidth, int sourceStart, int destStart,
	int maxX, int maxY, int stepY)
{
	int sourceIndex = sourceStart, destIndex = destStart, drawY;
	
	// Copy a rectangle
	for (drawY = 0; drawY < maxY; drawY++)
	{
		// Only correct when stepX is 1: each run of maxX source pixels is then contiguous and
		// copied in one call, with alpha ignored.
		System.arraycopy(cPixelArray, sourceIndex, destArray, destIndex, maxX);
		
		// Advance
		destIndex += destWidth;
		sourceIndex += stepY;
		
	}

}

/* Efficient copy. ARGB pixels. */
protected void copyPixels(int [] destArray, int destWidth, int sourceStart, int destStart,
	int maxX, int maxY, int stepX, int stepY)
{
	int sourceIndex = sourceStart, destIndex = destStart, drawY, drawX;
	
	for (drawY = 0; drawY < maxY; drawY++)
	{
		for (drawX = 0; drawX < maxX; drawX++)
		{
			destArray[destIndex++] = cPixelArray[sourceIndex];
			sourceIndex += stepX;
			
		}
		
		// Advance
		destIndex += destWidth - maxX;
		sourceIndex += stepY - (maxX * stepX);
		
	}

}

/* Draw up to one rectangle, presumably the part that's visible. */
protected void drawVisible(int [] destArray, int destWidth, int destX1, int destY1, int destX2, int destY2,
	int sourceX, int sourceY, int sourceX1, int sourceY1,
	int stepX, int stepY, int modulation)
{
	// Integer division, so a partial last row of destArray lies outside the drawable area.
	int destHeight = destArray.length / destWidth;
	
	// Clip
	if (destX1 < 0) { sourceX -= destX1; destX1 = 0; }
	// A negative left or top edge is trimmed to 0 and sourceX or sourceY grows by the same count,
	// keeping the visible pixels aligned with their source.
	if (destY1 < 0) { sourceY -= destY1; destY1 = 0; }
	
	if (destX2 > destWidth) { sourceX1 += destX2 - destWidth; destX2 = destWidth; }
	if (destY2 > destHeight) { sourceY1 += destY2 - destHeight; destY2 = destHeight; }
	
	int maxX = destX2 - destX1, maxY = destY2 - destY1;
	
	// A rectangle wholly off the destination draws nothing.
	if ((maxX <= 0) || (maxY <= 0))
		return;
	
	// Find the array indices
	int firstX, firstY, sourceStart, destStart;
	
	// With a negative step the walk starts from the far end: firstX turns negative so firstX *
	// stepX is positive. E.g. mode 2 on a 10 x 8 graphic has stepX = -1, stepY = -10, firstX = -9,
	// firstY = -7, so sourceStart = 9 + 70 = 79, the last pixel.
	if (stepX > 0)
		firstX = sourceX;
	else
		firstX = -(getWidth(modulation) - sourceX - 1);
	
	if (stepY > 0)
		firstY = sourceY;
	else
		firstY = -(getHeight(modulation) - sourceY - 1);
	
	sourceStart = (firstX * stepX) + (firstY * stepY);
	destStart = destX1 + (destY1 * destWidth);
	
	// Draw
	if ((cHasMask) || (cAlphaMod < 255))
		copyPixelsAlpha(destArray, destWidth, sourceStart, destStart, maxX, maxY, stepX, stepY);
	else
	{
		// Modes 0 and 6 have stepX 1 and copy whole rows at once; the others go pixel by pixel.
		if (stepX == 1)
			copyPixelsAC(destArray, destWidth, sourceStart, destStart, maxX, maxY, stepY);
		else
			copyPixels(destArray, destWidth, sourceStart, destStart, maxX, maxY, stepX, stepY);
		
	}

}

//
// Accessing
//

/* Infinitely wrap a graphic, with correct clipping. E.g. for clouds.
   Arrays don't wrap, strangely enough. */
public void drawWrapped(int [] destArray, int destWidth,
	int offX, int offY, int modulation,
	int clipX, int clipY)
{
	int destHeight = destArray.length / destWidth;
	int sX1 = 0, sY1 = 0, sX2 = 0, sY2 = 0;
	
	// Find bounds from draw mode
	int offX2 = offX + getWidth(modulation), offY2 = offY + getHeight(modulation);
	
	// floorMod, so a negative offset also lands inside the destination and wraps.
	int destX1 = Math.floorMod(offX, destWidth), destY1 = Math.floorMod(offY, destHeight);
	int destX2 = Math.floorMod(offX2, destWidth), destY2 = Math.floorMod(offY2, destHeight);
	
	// An end that wraps to exactly 0 becomes the full width or height, so a graphic ending at the
	// edge is not mistaken for one that wraps.
	if (destX2 == 0)
		destX2 = destWidth;
	
	if (destY2 == 0)
		destY2 = destHeight;
	
	// Correct for clipped bounds
	if (offX < clipX)
	{
		// Columns left of the clip window are skipped: sX1 counts the hidden source columns and
		// the destination start moves right by the same amount.
		sX1 += clipX - offX;
		destX1 += sX1;
	}
	
	if (offY < clipY)
	{
		sY1 += clipY - offY;
		destY1 += sY1;
	}
	
	// Likewise, whatever lies past clipX + destWidth is cut from the end.
	if (offX2 > clipX + destWidth)
	{
		sX2 += offX2 - (clipX + destWidth);
		destX2 -= sX2;
	}
	
	if (offY2 > clipY + destHeight)
	{
		sY2 += offY2 - (clipY + destHeight);
		destY2 -= sY2;
	}
	
	// Choose steps from the draw mode (0-3 rotations, 4-7 flipped)
	int stepX, stepY, normalModulation = modulation % 8;
	
	// Steps are in source indices per drawn column and row; e.g. mode 1 moves one source row up
	// per column (stepX = -cWidth) and one source column right per row (stepY = 1), a quarter
	// turn. A negative mode leaves a negative remainder that matches no case, so nothing is drawn.
	if (normalModulation == 0)      { stepX = 1;           stepY = cWidth; }
	else if (normalModulation == 1) { stepX = -cWidth;     stepY = 1; }
	else if (normalModulation == 2) { stepX = -1;          stepY = -cWidth; }
	else if (normalModulation == 3) { stepX = cWidth;      stepY = -1; }
	else if (normalModulation == 4) { stepX = -1;          stepY = cWidth; }
	else if (normalModulation == 5) { stepX = cWidth;      stepY = 1; }
	else if (normalModulation == 6) { stepX = 1;           stepY = -cWidth; }
	else if (normalModulation == 7) { stepX = -cWidth;     stepY = -1; }
	else return;
	
	// Draw up to 4 visible rectangles, clipping selected bits
	try
	{
		// A start after the end on an axis means the graphic crosses that edge. E.g. destWidth
		// 100, offX 90, width 20: destX1 = 90, destX2 = 10, so one piece spans 90 to 110, clipped
		// to 90-100, and the other -10 to 10, clipped to 0-10 with its source shifted 10 columns.
		// Crossing both axes gives four corner pieces.
		if ((destX1 > destX2) && (destY1 > destY2))
		{
			drawVisible(destArray, destWidth, destX1, destY1, destX2 + destWidth, destY2 + destHeight,
				sX1, sY1, sX2, sY2,
				stepX, stepY, normalModulation);
			drawVisible(destArray, destWidth, destX1 - destWidth, destY1, destX2, destY2 + destHeight,
				sX1, sY1, sX2, sY2,
				stepX, stepY, normalModulation);
			drawVisible(destArray, destWidth, destX1, destY1 - destHeight, destX2 + destWidth, destY2,
				sX1, sY1, sX2, sY2,
				stepX, stepY, normalModulation);
			drawVisible(destArray, destWidth, destX1 - destWidth, destY1 - destHeight, destX2, destY2,
				sX1, sY1, sX2, sY2,
				stepX, stepY, normalModulation);
			
		}
		// Draw up to 2 visible rectangles
		else if (destX1 > destX2)
		{
			drawVisible(destArray, destWidth, destX1, destY1, destX2 + destWidth, destY2,
				sX1, sY1, sX2, sY2,
				stepX, stepY, normalModulation);
			drawVisible(destArray, destWidth, destX1 - destWidth, destY1, destX2, destY2,
				sX1, sY1, sX2, sY2,
				stepX, stepY, normalModulation);
			
		}
		else if (destY1 > destY2)
		{
			drawVisible(destArray, destWidth, destX1, destY1, destX2, destY2 + destHeight,
				sX1, sY1, sX2, sY2,
				stepX, stepY, normalModulation);
			drawVisible(destArray, destWidth, destX1, destY1 - destHeight, destX2, destY2,
				sX1, sY1, sX2, sY2,
				stepX, stepY, normalModulation);
			
		}
		// Draw 1 rectangle
		else
		{
			drawVisible(destArray, destWidth, destX1, destY1, destX2, destY2,
				sX1, sY1, sX2, sY2,
				stepX, stepY, normalModulation);
			
		}
		
	}
	catch (ArrayIndexOutOfBoundsException theException)
	{ GOutput.throwRuntime("GPixels.drawWrapped(): " + theException); }

}

/* Draw anywhere, clipping thoroughly. */
public void draw(int [] destArray, int destWidth,
	int offX1, int offY1, int drawMode)
{
	int destHeight = destArray.length / destWidth;
	
	// Choose steps from the draw mode (0-3 rotations, 4-7 flipped)
	int stepX, stepY, normalDraw = drawMode % 8;
	
	// Same step table as drawWrapped; here the graphic is drawn once with no wrapping.
	if (normalDraw == 0)      { stepX = 1;           stepY = cWidth; }
	else if (normalDraw == 1) { stepX = -cWidth;     stepY = 1; }
	else if (normalDraw == 2) { stepX = -1;          stepY = -cWidth; }
	else if (normalDraw == 3) { stepX = cWidth;      stepY = -1; }
	else if (normalDraw == 4) { stepX = -1;          stepY = cWidth; }
	else if (normalDraw == 5) { stepX = cWidth;      stepY = 1; }
	else if (normalDraw == 6) { stepX = 1;           stepY = -cWidth; }
	else if (normalDraw == 7) { stepX = -cWidth;     stepY = -1; }
	else return;
	
	// Draw up to 1 rectangle, presumably visible
	try
	{ drawVisible(destArray, destWidth, offX1, offY1, offX1 + getWidth(normalDraw), offY1 + getHeight(normalDraw),
		0, 0, 0, 0, stepX, stepY, normalDraw); }
	catch (ArrayIndexOutOfBoundsException theException)
	{ GOutput.throwRuntime("GPixels.draw(): " + theException); }

}

/* Draw a correctly-clipped tile to a color array. Tiles are always drawn in normal mode. */
public void drawTile(int [] destArray, int destWidth,
	int sX1, int sY1, int sX2, int sY2,
	int offX, int offY)
{
	// The source sub-rectangle sX1..sX2 by sY1..sY2 lands at (offX + sX1, offY + sY1); e.g. sX1 =
	// 4 and offX = 10 start at destination column 14. No rotation or alpha blending is applied.
	int sourceIndex = sX1 + (sY1 * cWidth);
	int destIndex = offX + sX1 + ((offY + sY1) * destWidth);
	int maxX = sX2 - sX1, maxY = sY2 - sY1;
	
	if ((maxX <= 0) || (maxY <= 0))
		return;
	
	// An index error from a rectangle out of range is passed to GOutput.throwRuntime, which
	// rethrows or logs depending on its flags.
	try
	{ copyPixelsAC(destArray, destWidth, sourceIndex, destIndex, maxX, maxY, cWidth); }
	catch (ArrayIndexOutOfBoundsException theException)
	{ GOutput.throwRuntime("GPixels.drawTile(): " + theException); }

}

//
// Toolkit
//

/* Flip a draw mode horizontally / vertically. */
public static int getFlipHMode(int drawMode)
{ return (drawMode + 4) % 8; }

public static int getFlipVMode(int drawMode)
{
	// A vertical flip is a horizontal flip plus a half turn: mode 0 gives 6 (stepX 1, stepY
	// -cWidth, rows reversed) and mode 5 gives 3.
	if (drawMode < 4) return 4 + ((drawMode + 2) & 0x3);
	else return (drawMode + 2) & 0x3;
	
}

/* Rotate a draw mode to the right. */
public static int getRotateMode(int drawMode, int rotation)
{
	// + binds tighter than &, so this is (drawMode + rotation) & 0x3; e.g. mode 3 rotated by 2
	// gives 1, and mode 6 by 3 gives 5, staying in the mirrored group.
	if (drawMode < 4) return drawMode + rotation & 0x3;
	else return 4 + ((drawMode + rotation) & 0x3);
	
}

//
// Accessing
//

public void copyTo(int [] theArray)
{
	// Copies only when the target has exactly width * height entries; otherwise nothing happens.
	if ((theArray != null) && (theArray.length == cPixelArray.length))
		System.arraycopy(cPixelArray, 0, theArray, 0, cPixelArray.length);
	
}

/* Mask and alpha. */
public boolean getHasMask()
{ return cHasMask; }

public void setHasMask(boolean hasMask)
{
	cHasMask = hasMask;
	
	// Turning the mask off makes every pixel opaque, so turning it back on does not bring back
	// earlier alpha values.
	if (!cHasMask)
	{
		// Make all pixels opaque
		for (int index = 0; index < cPixelArray.length; index++)
			cPixelArray[index] |= 0xFF000000;
		
	}

}

public int getAlphaMod()
{ return cAlphaMod; }

public void setAlphaMod(int alphaMod)
{ cAlphaMod = alphaMod;
	// Clamped to the range 0-255.
	if (cAlphaMod < 0) cAlphaMod = 0; if (cAlphaMod > 0xFF) cAlphaMod = 0xFF; }

/* Size. */
public int getWidth()
{ return cWidth; }

public int getHeight()
{ return cHeight; }

public int getWidth(int drawMode)
{
	// Odd modes are quarter turns, which swap the drawn width and height.
	if (drawMode % 2 == 0)
		return cWidth;
	else
		return cHeight;

}

public int getHeight(int drawMode)
{
	if (drawMode % 2 == 0)
		return cHeight;
	else
		return cWidth;
	
}

/* Pixels. */
public int getPixel(int theIndex)
{
	// Out-of-range indices are reported and, if GOutput does not throw, clamped to the nearest
	// valid pixel.
	if ((theIndex < 0) || (theIndex >= cPixelArray.length))
		GOutput.throwOB("pixelIndex", theIndex, 0, cPixelArray.length - 1);
	
	if (theIndex < 0)
		theIndex = 0;
	
	if (theIndex > cPixelArray.length - 1)
		theIndex = cPixelArray.length - 1;
	
	return cPixelArray[theIndex];
}

/**
 * Only the combined index is checked, so x = cWidth, y = 0 reads pixel (0, 1).
 */
public int getPixel(int x, int y)
{ return getPixel(x + (y * cWidth)); }

public void setPixel(int theIndex, int thePixel)
{
	// Out-of-range writes are reported and change nothing.
	if ((theIndex >= 0) && (theIndex < cPixelArray.length))
		cPixelArray[theIndex] = thePixel;
	else
		GOutput.throwOB("pixelIndex", theIndex, 0, cPixelArray.length - 1);
	
}

public void setPixel(int x, int y, int thePixel)
{ setPixel(x + (y * cWidth), thePixel); }

}
