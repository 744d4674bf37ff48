package glib;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Shape;
import java.awt.image.MemoryImageSource;

/**
 Renders a GLevel into an Image, using a Component passed to the constructor to create the images.
 */
public class GLevelCanvas {
	/**
	 * level rendered by this canvas
	 */
	GLevel cLevel;
	/**
	 * tileWidth based on GTilePrototype tile width
	 */
	protected int cTileWidth;
	/**
	 * tileHeight based on GTilePrototype tile height
	 */
	protected int cTileHeight;
	/**
	 * width that the user would like cBuffer to have.  Because the buffer is tiled, the buffer width is
	 * an integer multiple of the tile width.
	 */
	protected int cRequestedWidth;
	/**
	 * height that the user would like cBuffer to have.  Because the buffer is tiled, the buffer height is
	 * an integer multiple of the tile height.
	 */
	protected int cRequestedHeight;
	/**
	 * cBuffer width in number of tiles.
	 */
	protected int cBufferTileWidth;
	/**
	 * cBuffer height in number of tiles.
	 */
	protected int cBufferTileHeight;
	/**
	 * cBuffer width in pixels.  With a level set, this is an integer multiple of tileWidth.
	 */
	protected int cBufferWidth;
	/**
	 * cBuffer height in pixels.  With a level set, this is an integer multiple of tileHeight.
	 */
	protected int cBufferHeight;
	/**
	 * cBufferPixels, a buffer of size bufferWidth*bufferHeight in which the level's tiles are rendered.
	 */
	protected int[] cBufferPixels;
	/**
	 * cBufferSource, the MemorySource associated with cBufferPixels.  This is used to create cBuffer.
	 */
	protected MemoryImageSource cBufferSource;
	/**
	 * cBuffer, the Image updated with level data before each paint job.
	 */
	protected Image cBuffer;
	/**
	 * cMidBuffer, an Image used for double-buffering in the paint method.
	 */
	protected Image cMidBuffer;
	/**
	 * cMidBufferGraphics, the Graphics for cMidBuffer, created in createBuffers.
	 */
	protected Graphics cMidBufferGraphics;
	/**
	 * cImageProducer, a Component passed to the constructor for generating cBuffer.  Used to create cMidBuffer.
	 */
	protected Component cImageProducer;

	/**
	 * scrollX of the canvas, in pixels.
	 */
	protected int cScrollX;
	/**
	 * scrollY of the canvas, in pixels.
	 */
	protected int cScrollY;
	/**
	 * frame value passed to the last call of paint()
	 */
	protected int cFrame;
	/**
	 * scrollX of scroll position when canvas was last updated.
	 */
	protected int cLastUpdateScrollX;
	/**
	 * scrollY of scroll position when canvas was last updated.
	 */
	protected int cLastUpdateScrollY;
	/**
	 * frame value used when cBuffer was last modified.
	 */
	protected int cLastUpdateFrame;
	/**
	 * if set, the LevelCanvas renders sprites from the last to the first.
	 */
	protected boolean cReverseSpriteOrder;
	/**
	 * set when the scroll position or visible tile array changes in such a way that a purely visual update can't
	 * do it.  The whole visible buffer is then re-rendered.
	 */
	protected boolean cFreshBuffer;
	/**
	 * Array of flags corresponding to the tiles in cBuffer, set true if a tile must be r-rendered.  If a tile gets off-canvas, it's <br>
	 * visual state is not recorded.  Nearly all tiles in the array get reset every time paint() is called.
	 */
	protected boolean[][] cNeedUpdate;
	/**
	 * If true, the pixel buffer is filled with gray before each paint.
	 */
	public boolean cDebug;

	/**
	 * A null producer is rejected up front because createBuffers makes every image through it.
	 */
	public GLevelCanvas(Component imageProducer, GLevel level, int width, int height) {
		if(imageProducer == null) {
			throw new IllegalArgumentException("GLevelCanvas.GLevelCanvas: imageProducer is null");
		}
		cImageProducer = imageProducer;
		cReverseSpriteOrder = false;
		cRequestedWidth = width;
		cRequestedHeight = height;
		// -1 makes the first createBuffers without a level see a size change and allocate.
		cBufferWidth = -1;
		cBufferHeight = -1;
		setLevel(level);
	}//end constructor for GLevelCanvas

	/*** Sets the level to use in painting the level area.
	@param level A GLevel to be used in painting.
	*/
	public void setLevel(GLevel level) {
		cLevel = level;
		// Buffers are built before setScrollX/Y because those clamp against the new buffer size.
		createBuffers();
		if(cLevel == null) {
			cScrollX = 0;
			cScrollY = 0;
			cFrame = 0;
		} else {
			setScrollX(cLevel.getStartScrollX());
			setScrollY(cLevel.getStartScrollY());
			cFrame = 0;
			cDebug = false;
			// The markers equal the current scroll, so the first paint sees no scroll delta, and
			// cFreshBuffer makes it draw every tile.
			cLastUpdateScrollX = cScrollX;
			cLastUpdateScrollY = cScrollY;
			cLastUpdateFrame = 0;
			cFreshBuffer = true;
		}
	}

	/**
	 * Sets up or updates the internal image buffers in response to changes in cRequestedWidth and cRequestedHeight or
	 * whenever a level is associated with the canvas.
	 * @see #cRequestedWidth
	 * @see #cRequestedHeight
	 * @see #cLevel
	 */
	public void createBuffers() {
		boolean resized = false;

		// A non-positive requested size returns before anything changes, keeping the existing
		// buffers and tile size.
		if( cRequestedWidth<=0 || cRequestedHeight<=0) {
			// Requested size is empty, do nothing
			return;
		}
		// A new prototype tile size invalidates the buffer dimensions; setting them to -1 forces
		// the resize below.
		if( cTileWidth != GTilePrototype.getTileWidth() || cTileHeight != GTilePrototype.getTileHeight()) {
			cTileWidth = GTilePrototype.getTileWidth();
			cTileHeight = GTilePrototype.getTileHeight();
			cBufferTileWidth = -1;
			cBufferTileHeight = -1;
			cBufferWidth = -1;
			cBufferHeight = -1;
		}
		// Without a level, the buffer takes the requested pixel size as is and the tile-grid sizes
		// stay -1.
		if( cLevel == null) {
			cBufferTileWidth = -1;
			cBufferTileHeight = -1;
			cFreshBuffer = true;
			cNeedUpdate = null;
			cScrollX = 0;
			cScrollY = 0;
			if((cRequestedWidth != cBufferWidth) || (cRequestedHeight != cBufferHeight)) {
				resized = true;
				cBufferWidth = cRequestedWidth;
				cBufferHeight = cRequestedHeight;
			}
		} else {
			// With a level, the buffer holds whole tiles, at least one and at most the level size.
			// Example: 100x70 requested with 16-pixel tiles gives 6x4 tiles, that is 96x64 pixels.
			int w = cRequestedWidth/cTileWidth;
			int h = cRequestedHeight/cTileHeight;

			if( w<1) {
				w = 1;
			}
			if( h<1) {
				h = 1;
			}
			if( w > cLevel.getWidth()) {
				w = cLevel.getWidth();
			}
			if( h > cLevel.getHeight()) {
				h = cLevel.getHeight();
			}
			if((w != cBufferTileWidth) || (h != cBufferTileHeight)) {
				resized = true;
				cBufferTileWidth = w;
				cBufferTileHeight = h;
				cBufferWidth = cBufferTileWidth * cTileWidth;
				cBufferHeight = cBufferTileHeight * cTileHeight;
				// The scroll clamp depends on cBufferWidth and cBufferHeight, so the current
				// scroll is re-clamped after they change.
				setScrollX(cScrollX);
				setScrollY(cScrollY);
				cFreshBuffer = true;
				// The new flag array starts all false; cFreshBuffer makes the next paint redraw
				// every tile anyway.
				cNeedUpdate = new boolean[cBufferTileWidth][cBufferTileHeight];
			}
		}
		if( resized) {
			cBufferPixels = new int[ cBufferWidth * cBufferHeight];
			cBufferSource = new MemoryImageSource( cBufferWidth, cBufferHeight, cBufferPixels, 0, cBufferWidth);
			// Animated, so later newPixels() calls carry changes in cBufferPixels into cBuffer.
			cBufferSource.setAnimated(true);
			cBuffer = cImageProducer.createImage(cBufferSource);
			// Component.createImage(int, int) returns null when the component is not displayable.
			// cMidBufferGraphics is cleared before throwing so it never pairs with a buffer of
			// another size.
			// The old mid-buffer's graphics are released before a new one is made.
			if( cMidBufferGraphics != null) {
				cMidBufferGraphics.dispose();
			}
			cMidBuffer = cImageProducer.createImage( cBufferWidth, cBufferHeight);
			if( cMidBuffer == null) {
				cMidBufferGraphics = null;
				throw new NullPointerException("GLevelCanvas.createBuffers: no double-buffer; invalid image producer: "
					+ cImageProducer);
			}
			cMidBufferGraphics = cMidBuffer.getGraphics();
		}
	}//end method createBuffers

	/**
	 * Resets the size of the level display, then calls createBuffers to make sure the buffer is still valid.
	 * @param width new width of the level display, in pixels
	 * @param height new height of the level display, in pixels
	 * @see #cRequestedWidth
	 * @see #cRequestedHeight
	 * @see #createBuffers
	 */
	public void setSize( int width, int height) {
		cRequestedWidth = width;
		cRequestedHeight = height;
		createBuffers();
	}//end method setSize

	/**
	 * Sets the <code>needUpdate</code> flag for the buffer tile showing the given level tile, if that tile is
	 * within the buffered area.
	 * @param bufferTileX Horizontal tile location in the level.
	 * @param bufferTileY Vertical tile location in the level.
	 */
	public void setNeedUpdate( int bufferTileX, int bufferTileY) {
		// null model: make sure buffer arrays exist
		if( cLevel == null) return;

		// Invalidate only visible tiles in the buffer
		if((bufferTileX + 1)*cTileWidth > cScrollX
		   && (bufferTileY + 1)*cTileHeight > cScrollY
		   && (bufferTileX - cBufferTileWidth)*cTileWidth <= cScrollX
		   && (bufferTileY - cBufferTileHeight)*cTileHeight <= cScrollY) {
			// Valid location in the map buffer arrays
			bufferTileX = bufferTileX % cBufferTileWidth;
			// The arguments are level tile coordinates, mapped into the wrapping buffer by modulo.
			// The test above accepts tiles overlapping the window's pixel range, including one
			// touching its right or bottom edge.
			bufferTileY = bufferTileY % cBufferTileHeight;
			// Record the change
			cNeedUpdate[bufferTileX][bufferTileY] = true;
		}
	}//end method setNeedUpdate

	/**
	 * Sets or clears the <code>freshBuffer</code> flag and, if clearing it, the flags for all tiles in the
	 * visual update buffer.
	 */
	public void setNeedUpdate( boolean freshBuffer) {
		// null model: make sure buffer arrays exist
		if( cLevel == null) return;

		// true only sets cFreshBuffer and leaves the flags alone. false clears every tile flag,
		// which drops any changes recorded so far.
		if( freshBuffer) {
			cFreshBuffer = true;
		} else {
			cFreshBuffer = false;
			for( int bufferTileX=0; bufferTileX < cBufferTileWidth; bufferTileX++) {
				for( int bufferTileY=0; bufferTileY < cBufferTileHeight; bufferTileY++) {
					cNeedUpdate[bufferTileX][bufferTileY] = false;
				}//for
			}//for
		}//if
	}//end method setNeedUpdate

	/**
	 * When the screen scrolls vertically, any tiles exposed at the top or bottom of the window must
	 * have their visual state recomputed.  Tiles that don't need to be recomputed are left alone.
	 * @see GLevelCanvas#cBufferWidth
	 * @see GLevelCanvas#cFreshBuffer
	 * @see GLevelCanvas#cNeedUpdate
	 */
	protected void paintHorizontalUpdate() {
		// This method handles vertical scrolling. It redraws only the pixel rows exposed between
		// cLastUpdateScrollY and cScrollY, in buffer coordinates. Columns use the same wrap and
		// seam split as in paintChanged.
		int bx = cScrollX % cBufferWidth;		// Horizontal offset into the tile buffer array, starting tiles
		int by = cScrollY % cBufferHeight;		// Vertical offset into the tile buffer array, starting tiles
		int topOffset;			// Offset of upper pixel line of new row into the tile array
		int bottomOffset;		// Offset of lower pixel line of new row into the tile array
		int y;					// Vertical location in the level array of the tile row being filled in.
		int tileRow;			// Tile row in the tile buffer
		int tileStartY;			// starting pixel row for tile rendering
		int tileEndY;			// ending pixel row for tile rendering
		int tileCol;			// Tile column in the tile buffer
		int x;					// Horizontal location in the level array of tiles being filled in.
		// Small vertical scrolls provide a range of unchanged tile rows.  Skip copying
		// tiles from these rows!
		if( cScrollY < cLastUpdateScrollY) {
			// Scrolling upward
			// For upward scrolling, pixel block changed is [cScrollY, cLastUpdateScrollY)
			topOffset = cScrollY % cBufferHeight;
			// Upward, the newly visible level rows are [cScrollY, cLastUpdateScrollY), and y
			// starts at the level tile row holding cScrollY.
			bottomOffset = cLastUpdateScrollY % cBufferHeight;
			y = cScrollY/cTileHeight;
		} else {
			// Scrolling downward
			// For downward scrolling, pixel block changed is [cLastUpdateScrollY, cScrollY)
			topOffset = cLastUpdateScrollY % cBufferHeight;
			// Downward, the exposed level rows are [cLastUpdateScrollY + cBufferHeight, cScrollY +
			// cBufferHeight). They share buffer offsets with [cLastUpdateScrollY, cScrollY)
			// because the buffer repeats every cBufferHeight pixels, so y starts one buffer of
			// tile rows below cLastUpdateScrollY.
			bottomOffset = cScrollY % cBufferHeight;
			y = cLastUpdateScrollY/cTileHeight + cBufferTileHeight;
		}//if

		// After the wrap, bottomOffset can pass cBufferHeight, so tileRow may run past
		// cBufferTileHeight and is reduced with % cBufferTileHeight where it indexes the buffer.
		// Example: 160-pixel buffer with 16-pixel rows, scroll from 150 to 170: offsets 150 and 10
		// become 150 and 170, tile rows 9 and 10, and row 10 lands in buffer row 0.
		if( bottomOffset < topOffset)
			// Scroll position wrapped
			bottomOffset += cBufferHeight;

		for( tileRow = topOffset/cTileHeight; tileRow <= bottomOffset/cTileHeight; tileRow++) {
			if( y < 0 || y >= cLevel.getHeight()) {
				// Row is off-map; the level row is only advanced for on-map rows
				continue;
			}//if
			// Cycle through columns
			if( tileRow == topOffset/cTileHeight)
				// This is the first tile to be rendered - it might be clipped
				tileStartY = topOffset % cTileHeight;
			else
				tileStartY = 0;
			if( tileRow == bottomOffset/cTileHeight)
				tileEndY = bottomOffset % cTileHeight;
			else
				tileEndY = cTileHeight;
			for( tileCol = 0; tileCol < cBufferTileWidth; tileCol++) {
				// Flagged tiles are skipped because paintChanged runs after this in paint, redraws
				// them whole and clears their flags.
				if( cNeedUpdate[tileCol][tileRow % cBufferTileHeight])
					// Tile handled by paintChanged
					continue;

				// Determine the level location of this tile
				boolean split;
				if( tileCol < bx/cTileWidth) {
					split = false;
					x = tileCol + (cScrollX/cBufferWidth + 1)*cBufferTileWidth;
				} else if( tileCol > bx/cTileWidth) {
					split = false;
					x = tileCol + cScrollX/cBufferWidth*cBufferTileWidth;
				} else {
					split = true;
					x = tileCol + cScrollX/cBufferWidth*cBufferTileWidth;
				}//if

				// Invalid location, do nothing
				if( x < 0 || x >= cLevel.getWidth())
					// Level location is off-map, skip tile
					continue;

				// Seam column: the left part comes from x + cBufferTileWidth and the right part
				// from x. Both are limited to the exposed rows tileStartY..tileEndY.
				if( split) {
					// Tile is split across the end of the buffer
					// Part comes from this column, part from the column one buffer width further on
					if( x + cBufferTileWidth < cLevel.getWidth()) {
						// If another level column is available, render the left tile segment first
						GTilePrototype.get(cLevel.getTile(x + cBufferTileWidth, y)).draw(
							cFrame,
							cBufferPixels,
							cBufferWidth,
							0,								// left edge inside tile
							tileStartY,						// top edge inside tile
							cScrollX % cTileWidth,			// right edge inside tile
							tileEndY,						// bottom edge inside tile
							tileCol*cTileWidth,				// tile X location in the buffer
							(tileRow % cBufferTileHeight)*cTileHeight);
					}//if

					// Render the right tile segment in its buffer location
					GTilePrototype.get(cLevel.getTile(x, y)).draw(
						cFrame,							// Render frame
						cBufferPixels,					// Tile rendering buffer
						cBufferWidth,					// Buffer width
						cScrollX % cTileWidth,			// left edge inside tile
						tileStartY,						// top edge inside tile
						cTileWidth,						// right edge inside tile
						tileEndY,						// bottom edge inside tile
						tileCol*cTileWidth,				// tile X location in the buffer
						(tileRow % cBufferTileHeight)*cTileHeight);
				} else {
					// Render tile in its buffer location
					GTilePrototype.get(cLevel.getTile(x, y)).draw(
						cFrame,							// Render frame
						cBufferPixels,					// Tile rendering buffer
						cBufferWidth,					// Buffer width
						0,								// left edge inside tile
						tileStartY,						// top edge inside tile
						cTileWidth,						// right edge inside tile
						tileEndY,						// bottom edge inside tile
						tileCol*cTileWidth,				// tile X location in the buffer
						(tileRow % cBufferTileHeight)*cTileHeight);
				}//if
			}//for
			y++;
		}//for
	}//end method paintHorizontalUpdate

	/**
	 * When the screen scrolls horizontally, any tiles exposed at the left or right edge of the window must
	 * have their visual state recomputed.  Tiles that don't need to be recomputed are left alone.
	 * @see GLevelCanvas#cBufferWidth
	 * @see GLevelCanvas#cFreshBuffer
	 * @see GLevelCanvas#cNeedUpdate
	 */
	protected void paintVerticalUpdate() {
		// This method handles horizontal scrolling. It redraws only the pixel columns exposed
		// between cLastUpdateScrollX and cScrollX. Rows use the same wrap and seam split as in
		// paintChanged.
		int bx = cScrollX % cBufferWidth;		// Horizontal offset into the tile buffer array, starting tiles
		int by = cScrollY % cBufferHeight;		// Vertical offset into the tile buffer array, starting tiles
		int leftOffset;			// Offset pointing to the left pixel column of the new column into the tile array
		int rightOffset;		// Offset pointing to the right pixel row of the new column into the tile array
		int x;					// Horizontal location in the level array of the tile row being filled in.
		int tileRow;			// Tile row in the tile buffer
		int tileCol;			// Tile column in the tile buffer
		int tileStartX;			// Starting pixel column for tile rendering
		int tileEndX;			// Ending pixel column for tile rendering
		int y;					// Vertical location in the level array of the touched tile.

		// upper bounds of new right side points at left bounds of old right side pixels
		if( cScrollX < cLastUpdateScrollX) {
			// scrolling to the left
			leftOffset = cScrollX % cBufferWidth;
			rightOffset = cLastUpdateScrollX % cBufferWidth;
			x = cScrollX/cTileWidth;
		} else {
			// scrolling to the right
			leftOffset = cLastUpdateScrollX % cBufferWidth;
			rightOffset = cScrollX % cBufferWidth;
			// Rightward, the exposed level columns are [cLastUpdateScrollX + cBufferWidth,
			// cScrollX + cBufferWidth), at the same buffer offsets as [cLastUpdateScrollX,
			// cScrollX). So x starts one buffer width of tiles past cLastUpdateScrollX.
			x = cLastUpdateScrollX/cTileWidth + cBufferTileWidth;
		}//if

		// rightOffset can pass cBufferWidth after the wrap, so tileCol is reduced with %
		// cBufferTileWidth wherever it indexes the buffer.
		if( rightOffset < leftOffset)
			// Scroll position wrapped
			rightOffset += cBufferWidth;

		for( tileCol = leftOffset/cTileWidth; tileCol <= rightOffset/cTileWidth; tileCol++) {
			if( x < 0 || x >= cLevel.getWidth()) {
				// Column is off-map; the level column is only advanced for on-map columns
				continue;
			}//if
			// Cycle through rows
			if( tileCol == leftOffset/cTileWidth)
				// This is the first tile to be rendered - it might be clipped
				tileStartX = leftOffset % cTileWidth;
			else
				tileStartX = 0;
			if( tileCol == rightOffset/cTileWidth)
				tileEndX = rightOffset % cTileWidth;
			else
				tileEndX = cTileWidth;
			for( tileRow = 0; tileRow < cBufferTileHeight; tileRow++) {
				// Flagged tiles are left for paintChanged, which runs after this in paint.
				if( cNeedUpdate[tileCol % cBufferTileWidth][tileRow])
					// Tile was changed or has been recomputed
					continue;
				// Determine the level location of this tile
				boolean split;
				if( tileRow < by/cTileHeight) {
					split = false;
					y = tileRow + (cScrollY/cBufferHeight + 1)*cBufferTileHeight;
				} else if( tileRow > by/cTileHeight) {
					split = false;
					y = tileRow + cScrollY/cBufferHeight*cBufferTileHeight;
				} else {
					split = true;
					y = tileRow + cScrollY/cBufferHeight*cBufferTileHeight;
				}//if

				// Invalid location, do nothing
				if( y < 0 || y >= cLevel.getHeight())
					// Level location is off-map, skip tile
					continue;

				// Seam row: the upper part comes from y + cBufferTileHeight and the lower part
				// from y, both limited to columns tileStartX..tileEndX.
				if( split) {
					// Tile is split across the end of the buffer
					// Part comes from this row, part from the row one buffer height further on
					if( y + cBufferTileHeight < cLevel.getHeight()) {
						// If another level row is available, render the upper tile segment first
						GTilePrototype.get(cLevel.getTile(x, y + cBufferTileHeight)).draw(
							cFrame,
							cBufferPixels,
							cBufferWidth,
							tileStartX,					// left edge inside tile
							0,							// top edge inside tile
							tileEndX,					// right edge inside tile
							cScrollY % cTileHeight,		// bottom edge inside tile
							(tileCol % cBufferTileWidth)*cTileWidth,	// tile X location in the buffer
							tileRow*cTileHeight);
					}//if

					// Render the lower tile segment in its buffer location
					GTilePrototype.get(cLevel.getTile(x, y)).draw(
						cFrame,							// Render frame
						cBufferPixels,					// Tile rendering buffer
						cBufferWidth,					// Buffer width
						tileStartX,						// left edge inside tile
						cScrollY % cTileHeight,			// top edge inside tile
						tileEndX,						// right edge inside tile
						cTileHeight,					// bottom edge inside tile
						(tileCol % cBufferTileWidth)*cTileWidth,	// tile X location in the buffer
						tileRow*cTileHeight);
				} else {
					// Render tile in its buffer location
					GTilePrototype.get(cLevel.getTile(x, y)).draw(
						cFrame,							// Render frame
						cBufferPixels,					// Tile rendering buffer
						cBufferWidth,					// Buffer width
						tileStartX,						// left edge inside tile
						0,								// top edge inside tile
						tileEndX,						// right edge inside tile
						cTileHeight,					// bottom edge inside tile
						(tileCol % cBufferTileWidth)*cTileWidth,	// tile X location in the buffer
						tileRow*cTileHeight);
				}//if
			}//for
			x++;
		}//for
	}//end method paintVerticalUpdate

	/**
	 * Update and render all tiles that have changed visual state since the last update.
	 */
	protected void paintChanged() {
		// Redraws every on-map tile whose flag is set, or every one when cFreshBuffer is set.
		int bx = cScrollX % cBufferWidth;		// Horizontal offset into the tile buffer array, starting tiles
		int by = cScrollY % cBufferHeight;		// Vertical offset into the tile buffer array, starting tiles
		int tileRow;		// Tile row in the tile buffer
		int tileCol;		// Tile column in the tile buffer
		int x;				// Horizontal location in the level array of tiles being rendered.
		int y;				// Vertical location in the level array of tiles being rendered.

		for( tileRow = 0; tileRow < cBufferTileHeight; tileRow++) {
			// Determine the level location of this tile row
			boolean split;
			// Rows wrap the same way: rows above the seam row by/cTileHeight show the next
			// buffer-height span of the level, and the seam row is cut at cScrollY % cTileHeight.
			if( tileRow < by/cTileHeight) {
				split = false;
				y = tileRow + (cScrollY/cBufferHeight + 1)*cBufferTileHeight;
			} else if( tileRow > by/cTileHeight) {
				split = false;
				y = tileRow + cScrollY/cBufferHeight*cBufferTileHeight;
			} else {
				split = true;
				y = tileRow + cScrollY/cBufferHeight*cBufferTileHeight;
			}//if

			// Invalid location, do nothing
			if( y < 0 || y >= cLevel.getHeight()) {
				// Level location is off-map, skip row
				continue;
			}//if
			for( tileCol = 0; tileCol < cBufferTileWidth; tileCol++) {
				// Determine the level location of this tile column
				boolean split2;
				// The buffer wraps: level column x always lives in buffer column x %
				// cBufferTileWidth. Columns left of the seam column bx/cTileWidth show the next
				// buffer-width span of the level, columns right of it the current span, and the
				// seam column holds parts of two level tiles cut at cScrollX % cTileWidth.
				// Example: 16-pixel tiles, 10-tile buffer, scrollX 200: bx is 40 and the seam is
				// column 2, which shows level column 12 from pixel 8 on and level column 22 up to
				// pixel 8; column 3 shows 13 and column 1 shows 21.
				if( tileCol < bx/cTileWidth) {
					split2 = false;
					x = tileCol + (cScrollX/cBufferWidth + 1)*cBufferTileWidth;
				} else if( tileCol > bx/cTileWidth) {
					split2 = false;
					x = tileCol + cScrollX/cBufferWidth*cBufferTileWidth;
				} else {
					split2 = true;
					x = tileCol + cScrollX/cBufferWidth*cBufferTileWidth;
				}//if
				// Invalid location, do nothing
				if( x < 0 || x >= cLevel.getWidth()) {
					// Level location is off-map, skip column
					continue;
				}//if
				// A tile on both seams is assembled from up to four level tiles, one per quadrant
				// around (cScrollX % cTileWidth, cScrollY % cTileHeight). Parts from one buffer
				// span further on are drawn only when that level tile exists; otherwise their area
				// is not drawn.
				if( cNeedUpdate[tileCol][tileRow] || cFreshBuffer) {
					// Render tiles by cutting along buffer boundaries as needed
					if( split && split2) {
						// Tile is split across the end of the buffer on both sides
						if(( y + cBufferTileHeight) < cLevel.getHeight()
						    && ( x + cBufferTileWidth) < cLevel.getWidth()) {
							// Only draw this if tile is on map
							GTilePrototype.get(cLevel.getTile(x + cBufferTileWidth, y + cBufferTileHeight)).draw(
								cFrame,
								cBufferPixels,
								cBufferWidth,
								0,
								0,
								cScrollX % cTileWidth,		// right edge inside tile
								cScrollY % cTileHeight,	// bottom edge inside tile
								tileCol*cTileWidth,
								tileRow*cTileHeight);
						}//if

						if(( x + cBufferTileWidth) < cLevel.getWidth()) {
							GTilePrototype.get(cLevel.getTile(x + cBufferTileWidth, y)).draw(
								cFrame,
								cBufferPixels,
								cBufferWidth,
								0,
								cScrollY % cTileHeight,
								cScrollX % cTileWidth,		// right edge inside tile
								cTileHeight,				// bottom edge inside tile
								tileCol*cTileWidth,
								tileRow*cTileHeight);
						}//if

						if(( y + cBufferTileHeight) < cLevel.getHeight()) {
							GTilePrototype.get(cLevel.getTile(x, y + cBufferTileHeight)).draw(
								cFrame,
								cBufferPixels,
								cBufferWidth,
								cScrollX % cTileWidth,		// left edge inside tile
								0,
								cTileWidth,					// right edge inside tile
								cScrollY % cTileHeight,	// bottom edge inside tile
								tileCol*cTileWidth,
								tileRow*cTileHeight);
						}//if

						GTilePrototype.get(cLevel.getTile(x, y)).draw(
							cFrame,
							cBufferPixels,
							cBufferWidth,
							cScrollX % cTileWidth,
							cScrollY % cTileHeight,
							cTileWidth,
							cTileHeight,
							tileCol*cTileWidth,
							tileRow*cTileHeight);
					}//if
					else if( split) {
						// Tile is split across the end of the buffer vertically
						if(( y + cBufferTileHeight) < cLevel.getHeight()) {
							GTilePrototype.get(cLevel.getTile(x, y + cBufferTileHeight)).draw(
								cFrame,
								cBufferPixels,
								cBufferWidth,
								0,
								0,
								cTileWidth,					// right edge inside tile
								cScrollY % cTileHeight,	// bottom edge inside tile
								tileCol*cTileWidth,
								tileRow*cTileHeight);
						}//if
						GTilePrototype.get(cLevel.getTile(x, y)).draw(
							cFrame,
							cBufferPixels,
							cBufferWidth,
							0,
							cScrollY % cTileHeight,
							cTileWidth,					// right edge inside tile
							cTileHeight,				// bottom edge inside tile
							tileCol*cTileWidth,
							tileRow*cTileHeight);
					}//if
					else if( split2) {
						// Tile is split across the end of the buffer horizontally
						if( ( x + cBufferTileWidth) < cLevel.getWidth()) {
							// Only draw this it tile is on map
							GTilePrototype.get(cLevel.getTile(x + cBufferTileWidth, y)).draw(
								cFrame,
								cBufferPixels,
								cBufferWidth,
								0,
								0,
								cScrollX % cTileWidth,		// right edge inside tile
								cTileHeight,				// bottom edge inside tile
								tileCol*cTileWidth,
								tileRow*cTileHeight);
						}
						GTilePrototype.get(cLevel.getTile(x, y)).draw(
							cFrame,
							cBufferPixels,
							cBufferWidth,
							cScrollX % cTileWidth,
							0,
							cTileWidth,					// right edge inside tile
							cTileHeight,				// bottom edge inside tile
							tileCol*cTileWidth,
							tileRow*cTileHeight);
					}//if
					else {
						// Not split, just render the tile as is
						GTilePrototype.get(cLevel.getTile(x, y)).draw(
							cFrame,
							cBufferPixels,
							cBufferWidth,
							0,
							0,
							cTileWidth,
							cTileHeight,
							tileCol*cTileWidth,
							tileRow*cTileHeight);
					}//if

					cNeedUpdate[tileCol][tileRow] = false;
				}//if
			}//for
		}//for
	}//end method paintChanged

	/**
	 * Paint all sprites onto cBufferPixels.  Marks all tiles covered by visible
	 * sprites as in need of update.
	 */
	protected void paintSprites() {
		// Later sprites cover earlier ones, so reverse order puts sprite 0 on top.
		int i;

		// Paint sprites into the level buffer array.  Remember tiles affected by the sprites.
		if( cReverseSpriteOrder)
			i = cLevel.getSpriteCount() - 1;
		else
			i = 0;
		// One bound serves each direction: forward stops at getSpriteCount() and reverse stops
		// below 0. With no sprites the loop never runs.
		while( i < cLevel.getSpriteCount() && i >= 0) {
			GSprite sprite = cLevel.getSprite(i);
			if( sprite != null) {
				// Sprite coordinates are fixed point, shifted left by 10 bits
				if( ((sprite.getRight() >> 10) >= cScrollX)
						&& (((sprite.getBottom() >> 10)) >= cScrollY)
						&& ((sprite.getLeft() >> 10) <= (cScrollX + cBufferWidth))
						&& ((sprite.getTop() >> 10) <= (cScrollY + cBufferHeight))) {
					// Any part of the sprite is visible, display it
					// Mark appropriate tiles as dirty so that map display is refreshed
					for( int tileX = (sprite.getLeft() >> 10)/cTileWidth; tileX <= ((sprite.getRight() >> 10) - 1)/cTileWidth; tileX++) {
						// Iterate through all tile columns covered by the sprite
						for( int tileY = (sprite.getTop() >> 10)/cTileHeight; tileY <= ((sprite.getBottom() >> 10) - 1)/cTileHeight; tileY++) {
							// Iterate through all tile rows covered by the sprite
							if( tileX >= 0 && tileY >= 0)
								setNeedUpdate( tileX, tileY);
						}//for
					}//for

					// Sprites are drawn straight into the persistent tile buffer. The tiles under
					// them were flagged above, so the next paint redraws the map there and a moved
					// sprite leaves no trace. Using getRight() - 1 and getBottom() - 1 treats
					// those edges as exclusive, so a sprite ending exactly on a tile boundary does
					// not flag the next tile.
					sprite.draw(
						cBufferPixels,
						cBufferWidth,
						cScrollX,
						cScrollY);
				}//if
			}//if

			// Walk the sprites backward if the order is reversed
			if( cReverseSpriteOrder)
				i--;
			else
				i++;
		}//while
	}//end method paintSprites

	/**
	 * @see #paint(Graphics,Graphics,int)
	 */
	public void paint(Graphics g) {
		paint( g, cMidBufferGraphics, cFrame); 
	}

	/**
	 * @see #paint(Graphics,Graphics,int)
	 */
	public void paint(Graphics g, int frame) {
		paint( g, cMidBufferGraphics, frame); 
	}

	/**
	 * Renders the currently visible window of cLevel into the offscreen buffer and swaps the buffer to the screen.
	 * @param g Graphics context to paint to
	 * @param mg Double-buffer Graphics (usually cMidBufferGraphics); if it is cMidBufferGraphics, cMidBuffer is copied to g
	 * @param frame Frame to pass to the tile draw method.
	 */
	public void paint(Graphics g, Graphics mg, int frame) {
		Shape midClip = null;			// Temporary storage for mg's original clipping rectangle.
		Shape clip = null;				// Temporary storage for g's original clipping rectangle.

		if(cLevel == null) {
			GOutput.throwRuntime("GLevelCanvas.paint(): cLevel == null");
			return;
		}//if

		// The prototype tile size changed since the buffers were built, so createBuffers rebuilds
		// them at the new size.
		if( cTileWidth != GTilePrototype.getTileWidth() || cTileHeight != GTilePrototype.getTileHeight()) {
			GOutput.throwRuntime("GLevelCanvas.paint(): resetting tile size");
			createBuffers();
		}//if

		cFrame = frame;

		if( mg != null) {
			midClip = mg.getClip();
		}
		if( g != null) {
			clip = g.getClip();
		}
		int bx = cScrollX % cBufferWidth;		// Horizontal offset into the tile buffer array, starting tiles
		int by = cScrollY % cBufferHeight;		// Vertical offset into the tile buffer array, starting tiles

		// Because the gray fill comes before rendering, any pixel this paint did not redraw shows
		// as gray.
		if( cDebug) {
			for( int i=0; i < cBufferPixels.length; i++) {
				cBufferPixels[i] = 0xff7f7f7f;
			}//for
		}//if

		// Update the buffer array
		if( Math.abs(cScrollX - cLastUpdateScrollX)*3 > 2*cBufferWidth) {
			// If the change in scroll position moved more than 2/3 of an edge of the scroll buffer, the buffer must be changed
			cFreshBuffer = true;
		}//if
		// A jump of more than two thirds of a buffer edge redraws everything instead of scrolling
		// incrementally. With a 160-pixel buffer that is a move of 107 pixels or more.
		if( Math.abs(cScrollY - cLastUpdateScrollY)*3 > 2*cBufferHeight) {
			// If the change in scroll position moved more than 2/3 of an edge of the scroll buffer, the buffer must be changed
			cFreshBuffer = true;
		}//if

		// With cFreshBuffer set, paintChanged redraws every on-map tile, so the strip updates are
		// not needed.
		if( cFreshBuffer) {
			paintChanged();
			cFreshBuffer = false;
		} else {
			// The loops span cBufferTileWidth + 1 columns and cBufferTileHeight + 1 rows because a
			// window not aligned to tiles touches that many.
			if( cFrame != cLastUpdateFrame) {
				// Frame changed - look for visible animated tiles whose animation step changed
				for( int x = cScrollX/cTileWidth; x <= cScrollX/cTileWidth + cBufferTileWidth; x++) {
					if( x < 0 || x >= cLevel.getWidth())
						// x is off-map
						continue;

					for( int y = cScrollY/cTileHeight; y <= cScrollY/cTileHeight + cBufferTileHeight; y++) {
						if( y < 0 || y >= cLevel.getHeight()) {
							// y is off-map
							continue;
						}//if
						// A tile's animation step is frame / period, so it needs redrawing when
						// that quotient changes. With period 4, frames 7 to 8 go from step 1 to 2,
						// while frames 8 to 9 both stay at step 2.
						int period = GTilePrototype.get(cLevel.getTile(x, y)).getAnimationPeriod();
						// period > 0 excludes "no animation"
						if( period > 0 && cFrame/period != cLastUpdateFrame/period) {
							// Tile's animation step changed between cLastUpdateFrame and cFrame -
							// record this change
							cNeedUpdate[x % cBufferTileWidth][y % cBufferTileHeight] = true;
						}//if
					}//for
				}//for
			}//if
			// Both strip updates must run before paintChanged: they skip flagged tiles and leave
			// them to it.
			if( cScrollX != cLastUpdateScrollX) {
				// X position changed since last update
				paintVerticalUpdate();
			}//if
			if( cScrollY != cLastUpdateScrollY) {
				// Y position changed since last update
				paintHorizontalUpdate();
			}//if
			paintChanged();
		}//if

		// Sprites are rendered onto the cBufferPixels array
		if( cLevel.getSpriteCount() > 0) {
			// Sprites come after all tile drawing so they sit on top of the map, and before
			// newPixels, which pushes the finished array to cBuffer.
			paintSprites();
		}//if

		// Let everyone know to update the visual state
		cBufferSource.newPixels();

		// Update time and place markers since last rendering
		cLastUpdateScrollX = cScrollX;
		// Markers are taken after rendering, so the next paint measures scroll and frame change
		// since this one.
		cLastUpdateScrollY = cScrollY;
		cLastUpdateFrame = cFrame;

		// Swap the mid-image buffer to the screen
		if( mg != null) {
			// Put everything back to the middle buffer
			// Upper left corner of the canvas
			mg.setClip(
				0,
				0,
				cBufferWidth - bx,
				cBufferHeight - by);
			// The four blits unwrap the buffer: pixels from bx on go to the left or top of the
			// screen, and the wrapped pixels before bx follow them. Example: 160-pixel buffer, bx
			// 40: buffer pixels 40..159 land at 0..119 and 0..39 land at 120..159.
			mg.drawImage( cBuffer, -bx, -by, null);
			// Upper right corner of the canvas
			mg.setClip(
				cBufferWidth - bx,
				0,
				bx,
				cBufferHeight - by);
			mg.drawImage( cBuffer, cBufferWidth - bx, -by, null);
			// Lower left corner of the canvas
			mg.setClip(
				0,
				cBufferHeight - by,
				cBufferWidth - bx,
				by);
			mg.drawImage( cBuffer, -bx, cBufferHeight - by, null);
			// Lower right corner of the canvas
			mg.setClip(
				cBufferWidth - bx,
				cBufferHeight - by,
				bx,
				by);
			mg.drawImage( cBuffer, cBufferWidth - bx, cBufferHeight - by, null);

			// The identity check means a caller-supplied mg is only drawn into; this method never
			// copies it to g.
			if(( mg == cMidBufferGraphics) && ( g != null)) {
				// Copy cMidBuffer to the screen
				g.drawImage( cMidBuffer, 0, 0, null);
			}
		} else if( g != null) {
			// No double-buffer provided - put everything to the screen
			// Upper left corner of the canvas
			g.setClip(
				0,
				0,
				cBufferWidth - bx,
				cBufferHeight - by);
			g.drawImage( cBuffer, -bx, -by, null);
			// Upper right corner of the canvas
			g.setClip(
				cBufferWidth - bx,
				0,
				bx,
				cBufferHeight - by);
			g.drawImage( cBuffer, cBufferWidth - bx, -by, null);
			// Lower left corner of the canvas
			g.setClip(
				0,
				cBufferHeight - by,
				cBufferWidth - bx,
				by);
			g.drawImage( cBuffer, -bx, cBufferHeight - by, null);
			// Lower right corner of the canvas
			g.setClip(
				cBufferWidth - bx,
				cBufferHeight - by,
				bx,
				by);
			g.drawImage( cBuffer, cBufferWidth - bx, cBufferHeight - by, null);
		}//if
		// Both clips were saved before the blits and are restored here, so callers get back the
		// clip they passed in.
		if( mg != null)
			mg.setClip(midClip);
		if( g != null)
			g.setClip(clip);
	}//end method paint

	/**
	 * @return cMidBuffer
	 */
	public Image getMidBuffer() { return cMidBuffer; }

	/** 
	 * @return cFrame
	 */
	public int getFrame() { return cFrame; }

	/**
	 * @param reverseSpriteOrder If true, sprites are painted from the last to the first.
	 */
	public void setReverseSpriteOrder( boolean reverseSpriteOrder) { cReverseSpriteOrder = reverseSpriteOrder; }

	public int getScrollX() { return cScrollX; }

	public int getScrollY() { return cScrollY; }

	public void setScrollX( int scrollX) {
		// The upper clamp runs before the lower one, so a negative maximum ends at scroll 0.
		// Without a level only the lower clamp applies.
		if(( cLevel != null) && ( scrollX > cLevel.getWidth()*cTileWidth - cBufferWidth))
			scrollX = cLevel.getWidth()*cTileWidth - cBufferWidth;
		if( scrollX < 0)
			scrollX = 0;
		cScrollX = scrollX;
	}//end method setScrollX

	public void setScrollY( int scrollY) {
		if(( cLevel != null) && ( scrollY > cLevel.getHeight()*cTileHeight - cBufferHeight))
			scrollY = cLevel.getHeight()*cTileHeight - cBufferHeight;
		if( scrollY < 0)
			scrollY = 0;
		cScrollY = scrollY;
	}//end method setScrollY
}//end class GLevelCanvas
