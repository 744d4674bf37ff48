/*
 * Draws a tile-based level into a wrap-around pixel buffer and copies it, unwrapped, to the
 * screen, so scrolling only redraws the strip of tiles that comes into view. A level tile in view
 * at column c and row r is stored in buffer slot (c mod buffer tile width, r mod buffer tile
 * height), and the scroll position modulo the buffer size marks where the view starts inside the
 * buffer. paint compares the current scroll and frame with the values saved at the last paint,
 * then either redraws every slot or draws only the newly exposed strips plus flagged slots.
 * Sprites are then drawn straight into the pixels, and the tiles under them are flagged so the
 * next paint erases them. setLevel and setSize run createBuffers before any scroll is clamped,
 * because the scroll limits depend on the buffer size.
 */
package glib;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.MemoryImageSource;

/**
**  This represents a level when displayed on the screen. It handles scrolling
**  the level as well as displaying sprites on the level.
**
**********************************************************************************************************************/

public class GLevelCanvas
{


// Debugging.

public boolean cDebug;


// Position information.

protected GLevel cLevel;
/**
 * Used only to create the two images; if it cannot create an offscreen image, createBuffers
 * throws.
 */
protected Component cImageProducer;
/**
 * Copied from GTileForm's global tile size; a mismatch with the current setting makes
 * createBuffers and preparePaint rebuild the buffers.
 */
protected int cTileWidth;
protected int cTileHeight;
/**
 * Size asked for by the caller; the real buffer is this size rounded down to whole tiles and
 * limited to the level's size.
 */
protected int cRequestedWidth;
protected int cRequestedHeight;
/**
 * Buffer size in whole tiles, kept between 1 and the level's size in tiles; -1 forces the next
 * createBuffers to allocate.
 */
protected int cBufferTileWidth;
protected int cBufferTileHeight;
/**
 * Buffer size in pixels, a multiple of the tile size when a level is set: a 170 pixel request with
 * 16 pixel tiles gives 10 tiles and 160 pixels.
 */
protected int cBufferWidth;
protected int cBufferHeight;


// Drawing information.

protected int[] cBufferPixels;
/**
 * Set to animated, so each newPixels call makes cPixelBuffer show the array's current contents.
 */
protected MemoryImageSource cBufferSource;
protected Image cPixelBuffer;
/**
 * Offscreen image holding the unwrapped view, drawn through cBufferGraphics and then copied to the
 * screen.
 */
protected Image cBuffer;
protected Graphics cBufferGraphics;
/**
 * Scroll in level pixels; taken modulo the buffer size, it is the view's top-left corner inside
 * the wrapped buffer.
 */
protected int cScrollX;
protected int cScrollY;
protected int cFrame;
/**
 * Scroll and frame as of the last finished paint, used to work out which strips and animated tiles
 * changed since then.
 */
protected int cLastUpdateScrollX;
protected int cLastUpdateScrollY;
protected int cLastUpdateFrame;
/**
 * Makes the next paint redraw every buffer slot instead of only the strips and flagged slots.
 */
protected boolean cFreshBuffer;
/**
 * Indexed by buffer slot, not level tile; a flagged slot is fully redrawn by paintChanged and
 * skipped by the strip updates so it is not drawn twice.
 */
protected boolean[][] cNeedUpdate;
/**
 * When set, sprites are drawn from the last index to the first, so the first sprite ends up on
 * top.
 */
protected boolean cReverseSpriteOrder;


/* getScrollX ******************************************************************************/

public int getScrollX()
{
	return cScrollX;
}

/* getScrollY ******************************************************************************/

public int getScrollY()
{
	return cScrollY;
}

/* GLevelCanvas ****************************************************************************/

public GLevelCanvas(Component imageProducer, GLevel level, int width, int height)
{
	if (imageProducer == null) throw new IllegalArgumentException("GLevelCanvas.GLevelCanvas: imageProducer is null");
	cImageProducer = imageProducer;
	cReverseSpriteOrder = false;
	cRequestedWidth = width;
	cRequestedHeight = height;
	// Starting at -1 means the first createBuffers call never matches these sizes and always
	// allocates.
	cBufferWidth = -1;
	cBufferHeight = -1;
	setLevel(level);
}

/* setLevel ********************************************************************************/

public void setLevel(GLevel level)
{
	cLevel = level;
	// Buffers are sized before the scroll is set, because setScrollX and setScrollY clamp against
	// cBufferWidth and cBufferHeight.
	createBuffers();
	if (cLevel == null)
	{
		cScrollX = 0;
		cScrollY = 0;
		cFrame = 0;
	}
	else
	{
		setScrollX(cLevel.getStartScrollX());
		setScrollY(cLevel.getStartScrollY());
		cFrame = 0;
		cDebug = false;
		// Recording the start position as already painted, together with cFreshBuffer, makes the
		// first paint a full redraw and not a strip update.
		cLastUpdateScrollX = cScrollX;
		cLastUpdateScrollY = cScrollY;
		cLastUpdateFrame = 0;
		cFreshBuffer = true;
	}
}

/* createBuffers ***************************************************************************/

public void createBuffers()
{
	int newTileWidth;
	int newTileHeight;
	boolean newBuffers;

	// A zero or negative request leaves no buffers at all, and preparePaint then refuses to paint.
	if ((cRequestedWidth <= 0) || (cRequestedHeight <= 0))
	{
		cBufferWidth = 0;
		cBufferHeight = 0;
		cBufferTileWidth = 0;
		cBufferTileHeight = 0;
		cBufferPixels = null;
		cBufferSource = null;
		cPixelBuffer = null;
		cBuffer = null;
		cBufferGraphics = null;
		return;
	}
	// GTileForm's tile size may change between calls; resetting the sizes to -1 makes the
	// comparisons below see a change and rebuild.
	if ((cTileWidth != GTileForm.getTileWidth()) ||
		(cTileHeight != GTileForm.getTileHeight()))
	{
		cTileWidth = GTileForm.getTileWidth();
		cTileHeight = GTileForm.getTileHeight();
		cBufferTileWidth = -1;
		cBufferTileHeight = -1;
		cBufferWidth = -1;
		cBufferHeight = -1;
	}
	// Without a level the buffer is simply the requested size, with no tile grid and no update
	// flags.
	if (cLevel == null)
	{
		cBufferTileWidth = -1;
		cBufferTileHeight = -1;
		cFreshBuffer = true;
		cNeedUpdate = null;
		cScrollX = 0;
		cScrollY = 0;
		if ((cRequestedWidth != cBufferWidth) || (cRequestedHeight != cBufferHeight))
		{
			newBuffers = true;
			cBufferWidth = cRequestedWidth;
			cBufferHeight = cRequestedHeight;
		}
		else
		{
			newBuffers = false;
		}
	}
	else
	{
		// Example: a 5-tile-wide level shown in a 170 pixel request with 16 pixel tiles gets 5
		// tiles (80 pixels), not 10.
		newTileWidth = cRequestedWidth / cTileWidth;
		newTileHeight = cRequestedHeight / cTileHeight;
		if (newTileWidth < 1) newTileWidth = 1;
		if (newTileHeight < 1) newTileHeight = 1;
		if (newTileWidth > cLevel.getWidth()) newTileWidth = cLevel.getWidth();
		if (newTileHeight > cLevel.getHeight()) newTileHeight = cLevel.getHeight();

		// If buffer tile size changed, create new buffers.

		if ((newTileWidth != cBufferTileWidth) || (newTileHeight != cBufferTileHeight))
		{
			newBuffers = true;
			cBufferTileWidth = newTileWidth;
			cBufferTileHeight = newTileHeight;
			cBufferWidth = cBufferTileWidth * cTileWidth;
			cBufferHeight = cBufferTileHeight * cTileHeight;
			// A new buffer size changes the largest allowed scroll, so the current scroll is
			// clamped again.
			setScrollX(cScrollX);
			setScrollY(cScrollY);
			cFreshBuffer = true;
			cNeedUpdate = new boolean[cBufferTileWidth][cBufferTileHeight];
		}
		else
		{
			newBuffers = false;
		}
	}
	if (newBuffers)
	{
		// The array, its MemoryImageSource and the image made from it are rebuilt together so they
		// agree on width and scanline length.
		cBufferPixels = new int[cBufferWidth * cBufferHeight];
		cBufferSource = new MemoryImageSource(cBufferWidth, cBufferHeight, cBufferPixels, 0, cBufferWidth);
		cBufferSource.setAnimated(true);
		cPixelBuffer = cImageProducer.createImage(cBufferSource);
		// The old back buffer's graphics are released before a new one is made.
		if (cBufferGraphics != null) cBufferGraphics.dispose();
		// Component.createImage with a width and height returns null when the component is not
		// displayable, which is turned into an exception here.
		cBuffer = cImageProducer.createImage(cBufferWidth, cBufferHeight);
		if (cBuffer == null)
		{
			cBufferGraphics = null;
			throw new NullPointerException(
				"GLevelCanvas.createBuffers: no double-buffer; invalid image producer: " + cImageProducer);
		}
		cBufferGraphics = cBuffer.getGraphics();
	}
}

/* setSize *********************************************************************************/

public void setSize(int width, int height)
{
	// Only records the request; createBuffers reallocates only when the whole-tile size actually
	// changes.
	cRequestedWidth = width;
	cRequestedHeight = height;
	createBuffers();
}

/* setNeedUpdate ***************************************************************************/

public void setNeedUpdate(int tileX, int tileY)
{
	int tx;
	int ty;

	// Without buffers (a zero size) there is nothing to mark.
	if ((cLevel == null) || (cBufferTileWidth <= 0) || (cBufferTileHeight <= 0)) return;
	// Ignores tiles outside the view. Example: with 16 pixel tiles, 10 buffer tiles and scrollX
	// 200, tile 11 fails the first test (12*16=192 <= 200) and tile 23 fails the third
	// ((23-10)*16=208 > 200). That leaves tiles 12 to 22, the eleven that overlap the 160 pixel
	// view.
	if (((tileX + 1) * cTileWidth <= cScrollX) || ((tileY + 1) * cTileHeight <= cScrollY) ||
		((tileX - cBufferTileWidth) * cTileWidth > cScrollX) ||
		((tileY - cBufferTileHeight) * cTileHeight > cScrollY)) return;
	// In that example tiles 12 and 22 both map to slot 2, the seam slot that holds part of each.
	tx = tileX % cBufferTileWidth;
	ty = tileY % cBufferTileHeight;
	cNeedUpdate[tx][ty] = true;
}

/* setNeedUpdate ***************************************************************************/

public void setNeedUpdate(boolean fullUpdate)
{
	int i;
	int j;

	if (cLevel == null) return;
	// True requests a full redraw on the next paint; false cancels any pending full redraw and
	// clears every slot flag, including those set by sprites.
	if (fullUpdate)
	{
		cFreshBuffer = true;
	}
	else
	{
		cFreshBuffer = false;
		for (i = 0; i < cBufferTileWidth; i++)
		{
			for (j = 0; j < cBufferTileHeight; j++)
			{
				cNeedUpdate[i][j] = false;
			}
		}
	}
}

/* paintHorizontalUpdate *******************************************************************/

protected void paintHorizontalUpdate()
{
	int x;
	int y;
	int clipY1;
	int clipY2;
	int loopY;
	int iLoopY;
	int clipStartY;
	int clipEndY;
	int tx;
	int iTileX;
	boolean scrolledX;

	// Redraws the rows of buffer pixels exposed by a vertical scroll since the last paint, like
	// paintVerticalUpdate with rows and columns swapped.
	x = cScrollX % cBufferWidth;
	y = cScrollY % cBufferHeight;
	// Scrolling up exposes a band from the new top edge to the old one, starting at level row
	// scrollY/tileHeight. Scrolling down exposes the band past the old bottom edge, starting at
	// the old top row plus the buffer height in tiles.
	if (cScrollY < cLastUpdateScrollY)
	{
		clipY1 = cScrollY % cBufferHeight;
		clipY2 = cLastUpdateScrollY % cBufferHeight;
		loopY = cScrollY / cTileHeight;
	}
	else
	{
		clipY1 = cLastUpdateScrollY % cBufferHeight;
		clipY2 = cScrollY % cBufferHeight;
		loopY = cLastUpdateScrollY / cTileHeight + cBufferTileHeight;
	}
	// A band that wraps past the buffer's end is unrolled, so iLoopY can exceed the buffer tile
	// height and is reduced modulo it when indexing slots.
	if (clipY2 < clipY1) clipY2 += cBufferHeight;
	for (iLoopY = clipY1 / cTileHeight; iLoopY <= clipY2 / cTileHeight; iLoopY++)
	{
		if ((loopY < 0) || (loopY >= cLevel.getHeight())) continue;
		if (iLoopY == clipY1 / cTileHeight) clipStartY = clipY1 % cTileHeight;
		else clipStartY = 0;
		if (iLoopY == clipY2 / cTileHeight) clipEndY = clipY2 % cTileHeight;
		else clipEndY = cTileHeight;
		for (tx = 0; tx < cBufferTileWidth; tx++)
		{
			// Flagged slots are skipped because paintChanged redraws them fully straight after.
			if (cNeedUpdate[tx][iLoopY % cBufferTileHeight]) continue;
			// Maps the buffer column to a level column as paintChanged does; the seam column holds
			// parts of two level tiles.
			if (tx < x / cTileWidth)
			{
				scrolledX = false;
				iTileX = tx + (cScrollX / cBufferWidth + 1) * cBufferTileWidth;
			}
			else if (tx > x / cTileWidth)
			{
				scrolledX = false;
				iTileX = tx + (cScrollX / cBufferWidth) * cBufferTileWidth;
			}
			else
			{
				scrolledX = true;
				iTileX = tx + (cScrollX / cBufferWidth) * cBufferTileWidth;
			}
			if ((iTileX < 0) || (iTileX >= cLevel.getWidth())) continue;
			if (scrolledX)
			{
				if (iTileX + cBufferTileWidth < cLevel.getWidth())
				{
					GTileForm.get(cLevel.getTile(
						iTileX + cBufferTileWidth, loopY)).draw(cFrame, cBufferPixels, cBufferWidth,
							0, clipStartY, cScrollX % cTileWidth, clipEndY, tx * cTileWidth,
							(iLoopY % cBufferTileHeight) * cTileHeight);
				}
				GTileForm.get(cLevel.getTile(iTileX, loopY)).draw(cFrame, cBufferPixels, cBufferWidth,
					cScrollX % cTileWidth, clipStartY, cTileWidth, clipEndY,
					tx * cTileWidth, (iLoopY % cBufferTileHeight) * cTileHeight);
			}
			else
			{
				GTileForm.get(cLevel.getTile(iTileX, loopY)).draw(cFrame, cBufferPixels, cBufferWidth,
					0, clipStartY, cTileWidth, clipEndY, tx * cTileWidth, 
					(iLoopY % cBufferTileHeight) * cTileHeight);
			}
		}
		loopY++;
	}
}

/* paintVerticalUpdate *********************************************************************/

protected void paintVerticalUpdate()
{
	int x;
	int y;
	int clipX1;
	int clipX2;
	int loopX;
	int iLoopX;
	int clipStartX;
	int clipEndX;
	int ty;
	int iTileY;
	boolean scrolledY;

	x = cScrollX % cBufferWidth;
	y = cScrollY % cBufferHeight;
	// Example with 16 pixel tiles and a 160 pixel buffer, scrolling right from 200 to 210: the
	// band is buffer pixels 40 to 50, and the first new level column is 200/16+10 = 22. Slot 2
	// gets columns 8 to 16 of tile 22 and slot 3 gets columns 0 to 2 of tile 23.
	if (cScrollX < cLastUpdateScrollX)
	{
		clipX1 = cScrollX % cBufferWidth;
		clipX2 = cLastUpdateScrollX % cBufferWidth;
		loopX = cScrollX / cTileWidth;
	}
	else
	{
		clipX1 = cLastUpdateScrollX % cBufferWidth;
		clipX2 = cScrollX % cBufferWidth;
		loopX = cLastUpdateScrollX / cTileWidth + cBufferTileWidth;
	}
	// The wrapped band is unrolled; iLoopX is taken modulo the buffer tile width when indexing.
	if (clipX2 < clipX1) clipX2 += cBufferWidth;
	for (iLoopX = clipX1 / cTileWidth; iLoopX <= clipX2 / cTileWidth; iLoopX++)
	{
		if ((loopX < 0) || (loopX >= cLevel.getWidth())) continue;
		// Only the first and last tile of the band are partial; a clipEndX of 0 on the last one
		// passes an empty range.
		if (iLoopX == clipX1 / cTileWidth) clipStartX = clipX1 % cTileWidth;
		else clipStartX = 0;
		if (iLoopX == clipX2 / cTileWidth) clipEndX = clipX2 % cTileWidth;
		else clipEndX = cTileWidth;
		for (ty = 0; ty < cBufferTileHeight; ty++)
		{
			if (cNeedUpdate[iLoopX % cBufferTileWidth][ty]) continue;
			// Rows before the seam row hold tiles from the next wrap of the level, and rows after
			// it hold tiles from the current wrap.
			if (ty < y / cTileHeight)
			{
				scrolledY = false;
				iTileY = ty + (cScrollY / cBufferHeight + 1) * cBufferTileHeight;
			}
			else if (ty > y / cTileHeight)
			{
				scrolledY = false;
				iTileY = ty + (cScrollY / cBufferHeight) * cBufferTileHeight;
			}
			else
			{
				scrolledY = true;
				iTileY = ty + (cScrollY / cBufferHeight) * cBufferTileHeight;
			}
			if ((iTileY < 0) || (iTileY >= cLevel.getHeight())) continue;
			// In the seam row the slot's top part, down to scrollY mod tileHeight, takes the tile
			// one buffer height further down, and the rest takes the current tile.
			if (scrolledY)
			{
				if (iTileY + cBufferTileHeight < cLevel.getHeight())
				{
					GTileForm.get(cLevel.getTile(loopX, iTileY + cBufferTileHeight)).draw(cFrame,
						cBufferPixels, cBufferWidth, clipStartX, 0, clipEndX,
						cScrollY % cTileHeight, (iLoopX % cBufferTileWidth) * cTileWidth,
						ty * cTileHeight);
				}
				GTileForm.get(cLevel.getTile(loopX, iTileY)).draw(cFrame, cBufferPixels, cBufferWidth,
					clipStartX, cScrollY % cTileHeight, clipEndX, cTileHeight,
					(iLoopX % cBufferTileWidth) * cTileWidth, ty * cTileHeight);
			}
			else
			{
				GTileForm.get(cLevel.getTile(loopX, iTileY)).draw(cFrame, cBufferPixels, cBufferWidth,
					clipStartX, 0, clipEndX, cTileHeight, (iLoopX % cBufferTileWidth) * cTileWidth,
					ty * cTileHeight);
			}
		}
		loopX++;
	}
}

/* paintChanged ****************************************************************************/

protected void paintChanged()
{
	int x;
	int y;
	int loopX;
	int loopY;
	int iLoopX;
	int iLoopY;
	int ty;
	int tx;
	boolean scrolledX;
	boolean scrolledY;

	// Redraws each flagged slot, or every slot when cFreshBuffer is set, and clears the flag of
	// each slot it draws.
	x = cScrollX % cBufferWidth;
	y = cScrollY % cBufferHeight;
	loopY = 0;
	for (ty = 0; ty < cBufferTileHeight; ty++)
	{
		// Example: 16 pixel tiles, 10 buffer tiles, scrollY 200 gives y 40 and seam row 2. Slots 0
		// and 1 hold level rows 20 and 21, slot 2 holds rows 12 and 22, and slots 3 to 9 hold rows
		// 13 to 19.
		if (loopY < y / cTileHeight)
		{
			scrolledY = false;
			iLoopY = loopY + (cScrollY / cBufferHeight + 1) * cBufferTileHeight;
		}
		else if (loopY > y / cTileHeight)
		{
			scrolledY = false;
			iLoopY = loopY + (cScrollY / cBufferHeight) * cBufferTileHeight;
		}
		else
		{
			scrolledY = true;
			iLoopY = loopY + (cScrollY / cBufferHeight) * cBufferTileHeight;
		}
		loopY++;
		if ((iLoopY < 0) || (iLoopY >= cLevel.getHeight())) continue;
		loopX = 0;
		for (tx = 0; tx < cBufferTileWidth; tx++)
		{
			if (loopX < x / cTileWidth)
			{
				scrolledX = false;
				iLoopX = loopX + (cScrollX / cBufferWidth + 1) * cBufferTileWidth;
			}
			else if (loopX > x / cTileWidth)
			{
				scrolledX = false;
				iLoopX = loopX + (cScrollX / cBufferWidth) * cBufferTileWidth;
			}
			else
			{
				scrolledX = true;
				iLoopX = loopX + (cScrollX / cBufferWidth) * cBufferTileWidth;
			}
			loopX++;
			if ((iLoopX < 0) || (iLoopX >= cLevel.getWidth())) continue;
			if (cNeedUpdate[tx][ty] || cFreshBuffer)
			{
				// A slot on both seams is split into four parts by the scroll remainders: the tile
				// one buffer further right and down fills the top-left corner, and the current
				// tile fills the bottom-right.
				if (scrolledY && scrolledX)
				{
					if ((iLoopY + cBufferTileHeight < cLevel.getHeight()) &&
						(iLoopX + cBufferTileWidth < cLevel.getWidth()))
					{
						GTileForm.get(
							cLevel.getTile(iLoopX + cBufferTileWidth, iLoopY + cBufferTileHeight)).draw(cFrame,
								cBufferPixels, cBufferWidth, 0, 0, (cScrollX % cTileWidth), (cScrollY % cTileHeight),
								(tx * cTileWidth), (ty * cTileHeight));
					}
					if (iLoopX + cBufferTileWidth < cLevel.getWidth())
					{
						GTileForm.get(cLevel.getTile(iLoopX + cBufferTileWidth, iLoopY)).draw(cFrame, cBufferPixels,
							cBufferWidth, 0, (cScrollY % cTileHeight), (cScrollX % cTileWidth), cTileHeight,
							(tx * cTileWidth), (ty * cTileHeight));
					}
					if (iLoopY + cBufferTileHeight < cLevel.getHeight())
					{
						GTileForm.get(cLevel.getTile(iLoopX, iLoopY + cBufferTileHeight)).draw(cFrame, cBufferPixels,
							cBufferWidth, (cScrollX % cTileWidth), 0, cTileWidth, (cScrollY % cTileHeight),
							(tx * cTileWidth), (ty * cTileHeight));
					}
					GTileForm.get(cLevel.getTile(iLoopX, iLoopY)).draw(cFrame, cBufferPixels, cBufferWidth,
						(cScrollX % cTileWidth), (cScrollY % cTileHeight), cTileWidth, cTileHeight,
						(tx * cTileWidth), (ty * cTileHeight));
				}
				else if (scrolledY)
				{
					if (iLoopY + cBufferTileHeight < cLevel.getHeight())
					{
						GTileForm.get(cLevel.getTile(iLoopX, iLoopY + cBufferTileHeight)).draw(cFrame, cBufferPixels,
							cBufferWidth, 0, 0, cTileWidth, (cScrollY % cTileHeight),
							(tx * cTileWidth), (ty * cTileHeight));
					}
					GTileForm.get(cLevel.getTile(iLoopX, iLoopY)).draw(cFrame, cBufferPixels, cBufferWidth, 
						0, (cScrollY % cTileHeight), cTileWidth, cTileHeight, (tx * cTileWidth), 
						(ty * cTileHeight));
				}
				else if (scrolledX)
				{
					if (iLoopX + cBufferTileWidth < cLevel.getWidth())
					{
						GTileForm.get(cLevel.getTile(iLoopX + cBufferTileWidth, iLoopY)).draw(cFrame, cBufferPixels,
							cBufferWidth, 0, 0, cScrollX % cTileWidth, cTileHeight,
							(tx * cTileWidth), (ty * cTileHeight));
					}
					GTileForm.get(cLevel.getTile(iLoopX, iLoopY)).draw(cFrame, cBufferPixels, cBufferWidth,
						(cScrollX % cTileWidth), 0, cTileWidth, cTileHeight, (tx * cTileWidth),
						(ty * cTileHeight));
				}
				else
				{
					GTileForm.get(cLevel.getTile(iLoopX, iLoopY)).draw(cFrame, cBufferPixels, cBufferWidth,
						0, 0, cTileWidth, cTileHeight, (tx * cTileWidth), (ty * cTileHeight));
				}
				cNeedUpdate[tx][ty] = false;
			}
		}
	}
}

/* paintSprites ****************************************************************************/

protected void paintSprites()
{
	GSprite sprite;
	int i;
	int ty;
	int tx;

	// The loop runs while the index stays in range, so it walks forward from 0 or backward from
	// the last sprite; sprites drawn later cover earlier ones.
	if (cReverseSpriteOrder) i = cLevel.getSpriteCount() - 1;
	else i = 0;
	while ((i < cLevel.getSpriteCount()) && (i >= 0))
	{
		sprite = cLevel.getSprite(i);
		if (sprite != null)
		{
			// Sprite edges are shifted right by 10 bits to get pixels; sprites wholly outside the
			// view are neither drawn nor flagged.
			if (!(((sprite.getRight() >> 10) < cScrollX) || ((sprite.getBottom() >> 10) < cScrollY) ||
				((sprite.getLeft() >> 10) > cScrollX + cBufferWidth) ||
				((sprite.getTop() >> 10) > cScrollY + cBufferHeight)))
			{
				// Flags each tile the sprite covers, treating the right and bottom edges as
				// exclusive, so the next paint redraws those slots and wipes the sprite. Example:
				// left 20 and right 40 with 16 pixel tiles flag columns 1 and 2.
				for (tx = (sprite.getLeft() >> 10) / cTileWidth;
					tx <= ((sprite.getRight() >> 10) - 1) / cTileWidth; tx++)
				{
					for (ty = (sprite.getTop() >> 10) / cTileHeight; ty <= ((sprite.getBottom() >> 10) - 1) / cTileHeight; ty++)
					{
						if ((tx >= 0) && (ty >= 0)) setNeedUpdate(tx, ty);
					}
				}
				// Sprites go straight into the pixel array, so in each paint they must come after
				// the tiles are drawn.
				sprite.draw(cBufferPixels, cBufferWidth, cScrollX, cScrollY);
			}
		}
		if (cReverseSpriteOrder) i--;
		else i++;
	}
	
}

/* paint ***********************************************************************************/

public void paint(Graphics screenGraphics)
{
	// Uses the current frame, so tile animations do not advance.
	paint(screenGraphics, cBufferGraphics, cFrame);
}

/* paint ***********************************************************************************/

public void paint(Graphics screenGraphics, int frame)
{
	paint(screenGraphics, cBufferGraphics, frame);
}

/* paint ***********************************************************************************/

public void paint(Graphics screenGraphics, Graphics bufferGraphics, int frame)
{
	int x;
	int y;
	int tx;
	int ty;
	int pc;
	int period;

	if (!preparePaint()) return;
	cFrame = frame;
	// The view origin inside the wrapped buffer is taken now and handed to copyBuffers at the end.
	x = cScrollX % cBufferWidth;
	y = cScrollY % cBufferHeight;
	if (cDebug)
	{
		// Greys the whole buffer first, so any area not repainted in this call shows up grey.
		for (pc = 0; pc < cBufferPixels.length; pc++)
		{
			cBufferPixels[pc] = 0xff7f7f7f;
		}
	}

	// Check to see if we've got to the point where we can't do a horizontal or vertical scroll,
	// instead having to take the time to do a full update.

	if (Math.abs(cScrollX - cLastUpdateScrollX) * 3 > cBufferWidth * 2)
	{
		// A jump of more than two thirds of the buffer, over 106 pixels for a 160 pixel buffer, is
		// redrawn in full. A jump of a whole buffer width would put both band edges on the same
		// buffer column, and the strip update would draw nothing.
		cFreshBuffer = true;
	}
	if (Math.abs(cScrollY - cLastUpdateScrollY) * 3 > cBufferHeight * 2)
	{
		cFreshBuffer = true;
	}

	if (cFreshBuffer)
	{
		paintChanged();
		cFreshBuffer = false;
	}
	else
	{

		// See if any animations in the level need to be updated. If any are found, set that
		// portion of the buffer to be refreshed.

		if (cFrame != cLastUpdateFrame)
		{
			// Covers one column and one row more than the buffer holds, because the seam slot
			// shows parts of two tiles.
			for (tx = cScrollX / cTileWidth; tx <= cScrollX / cTileWidth + cBufferTileWidth; tx++)
			{
				if ((tx >= 0) && (tx < cLevel.getWidth()))
				{
					for (ty = cScrollY / cTileHeight; ty <= cScrollY / cTileHeight + cBufferTileHeight; ty++)
					{
						if ((ty >= 0) && (ty < cLevel.getHeight()))
						{
							period = GTileForm.get(cLevel.getTile(tx, ty)).getAnimationPeriod();
							if (period > 0)
							{
								// A tile with period p changes image only when frame/p changes:
								// with period 4 it is flagged going from frame 7 to 8 but not from
								// 5 to 6.
								if (cFrame / period != cLastUpdateFrame / period)
									cNeedUpdate[tx % cBufferTileWidth][ty % cBufferTileHeight]
										= true;
							}
						}
					}
				}
			}
		}

		// Update the pixel buffer to reflect the changes since the last call to this method, and
		// draw any new tiles onto the pixel buffer.

		if (cScrollX != cLastUpdateScrollX)
		{
			// The strips are drawn after the animation flags are set, so flagged slots are skipped
			// here and redrawn once by paintChanged.
			paintVerticalUpdate();
		}
		if (cScrollY != cLastUpdateScrollY)
		{
			paintHorizontalUpdate();
		}

		// Update the image buffer if needed.

		paintChanged();
	}

	// Draw the sprites.

	if (cLevel.getSpriteCount() > 0)
	{
		paintSprites();
	}
	// Pushes the changed pixels into cPixelBuffer, then saves this paint's scroll and frame for
	// the next comparison.
	cBufferSource.newPixels();
	cLastUpdateScrollX = cScrollX;
	cLastUpdateScrollY = cScrollY;
	cLastUpdateFrame = cFrame;
	copyBuffers(screenGraphics, bufferGraphics, x, y);
}

/* preparePaint ****************************************************************************/

public boolean preparePaint()
{
	// Reports a missing level or buffer through GOutput.throwRuntime and returns false so paint
	// stops; otherwise it rebuilds the buffers if GTileForm's tile size has changed.
	if (cLevel == null)
	{
		GOutput.throwRuntime("GLevelCanvas.paint(): cLevel == null");
		return false;
	}
	if ((cBuffer == null) || (cPixelBuffer == null))
	{
		GOutput.throwRuntime("GLevelCanvas.paint(): no buffer");
		return false;
	}
	if ((cTileWidth != GTileForm.getTileWidth()) || (cTileHeight != GTileForm.getTileHeight()))
	{
		createBuffers();
	}
	return true;
}

/* copyBuffers *****************************************************************************/

public void copyBuffers(Graphics screenGraphics, Graphics bufferGraphics, int x, int y)
{
	Shape previousBufferClip;
	Shape previousScreenClip;

	previousBufferClip = null;
	previousScreenClip = null;
	if (bufferGraphics != null) previousBufferClip = bufferGraphics.getClip();
	if (screenGraphics != null) previousScreenClip = screenGraphics.getClip();

	// If we're drawing to the buffer.

	if (bufferGraphics != null)
	{
		// Unwraps the ring buffer in four clipped draws. Example: with buffer width 160 and x 40,
		// buffer columns 40 to 160 appear at 0 to 120 and columns 0 to 40 at 120 to 160; y splits
		// the rows the same way.
		bufferGraphics.setClip(0, 0, cBufferWidth - x, cBufferHeight - y);
		bufferGraphics.drawImage(cPixelBuffer, -x, -y, null);
		bufferGraphics.setClip(cBufferWidth - x, 0, x, cBufferHeight - y);
		bufferGraphics.drawImage(cPixelBuffer, cBufferWidth - x, -y, null);
		bufferGraphics.setClip(0, cBufferHeight - y, cBufferWidth - x, y);
		bufferGraphics.drawImage(cPixelBuffer, -x, cBufferHeight - y, null);
		bufferGraphics.setClip(cBufferWidth - x, cBufferHeight - y, x, y);
		bufferGraphics.drawImage(cPixelBuffer, cBufferWidth - x, cBufferHeight - y, null);
		// The finished image is copied to the screen only when drawing into the canvas's own back
		// buffer; a Graphics passed in by the caller is left for the caller to show.
		if ((bufferGraphics == cBufferGraphics) && (screenGraphics != null))
			screenGraphics.drawImage(cBuffer, 0, 0, null);
	}
	else if (screenGraphics != null)
	{

		// If we're just drawing to the screen.

		screenGraphics.setClip(0, 0, cBufferWidth - x, cBufferHeight - y);
		// With no buffer Graphics, the four pieces go straight to the screen.
		screenGraphics.drawImage(cPixelBuffer, -x, -y, null);
		screenGraphics.setClip(cBufferWidth - x, 0, x, cBufferHeight - y);
		screenGraphics.drawImage(cPixelBuffer, cBufferWidth - x, -y, null);
		screenGraphics.setClip(0, cBufferHeight - y, cBufferWidth - x, y);
		screenGraphics.drawImage(cPixelBuffer, -x, cBufferHeight - y, null);
		screenGraphics.setClip(cBufferWidth - x, cBufferHeight - y, x, y);
		screenGraphics.drawImage(cPixelBuffer, cBufferWidth - x, cBufferHeight - y, null);
	}
	// Restoring the saved clips leaves the callers' Graphics objects as they were.
	if (bufferGraphics != null) bufferGraphics.setClip(previousBufferClip);
	if (screenGraphics != null) screenGraphics.setClip(previousScreenClip);
}

/* getBuffer *******************************************************************************/

public Image getBuffer()
{
	// Replaced whenever createBuffers allocates new buffers, so a held reference can go stale
	// after setSize or setLevel.
	return cBuffer;
}

/* getPixelBuffer **************************************************************************/

public Image getPixelBuffer()
{
	return cPixelBuffer;
}

/* getFrame ********************************************************************************/

public int getFrame()
{
	return cFrame;
}

/* setReverseSpriteOrder *******************************************************************/

public void setReverseSpriteOrder(boolean reverse)
{
	cReverseSpriteOrder = reverse;
}

/* setScrollX ******************************************************************************/

public void setScrollX(int x)
{
	if (cLevel != null)
	{
		// Keeps the view inside the level: 30 tiles of 16 pixels with a 160 pixel buffer allow 0
		// to 320. The lower bound is applied last, so a buffer wider than the level gives 0.
		if (x > cLevel.getWidth() * cTileWidth - cBufferWidth)
			x = cLevel.getWidth() * cTileWidth - cBufferWidth;
	}
	if (x < 0) x = 0;
	cScrollX = x;
}

/* setScrollY ******************************************************************************/

public void setScrollY(int y)
{
	if (cLevel != null)
	{
		// The same clamp as setScrollX, using the level height and buffer height.
		if (y > cLevel.getHeight() * cTileHeight - cBufferHeight)
			y = cLevel.getHeight() * cTileHeight - cBufferHeight;
	}
	if (y < 0) y = 0;
	cScrollY = y;
}

/**********************************************************************************************************************/

}
