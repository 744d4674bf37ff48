/*
 * Repaints the level into a wrapping tile buffer in three steps: base tiles, then sprites, then
 * the top layer of two-layer tiles over the same dirty tiles. BouncingTile.cTopLayer tells tiles
 * which layer is being drawn.
 */
import glib.GLevel;
import glib.GLevelCanvas;
import glib.GSprite;
import glib.GTileForm;

import java.awt.Component;
import java.awt.Graphics;

public class BouncingLevelCanvas extends GLevelCanvas {
	public BouncingLevelCanvas(Component c, GLevel level, int width, int height)
	{
		super(c, level, width, height);
	}

	public void paint(Graphics g, Graphics b, int frame)
	{
		if (!preparePaint())
			return;
		
		cFrame = frame;

		int backgroundX = cScrollX % cBufferWidth;
		int backgroundY = cScrollY % cBufferHeight;
		
		if (cDebug)
			for (int i = 0; i < cBufferPixels.length; i++)
				cBufferPixels[i] = 0xFF7F7F7F;
		
		BouncingTile.cTopLayer = false;
		
		// A scroll jump over two thirds of the buffer in one repaint redraws everything; with a
		// 300-pixel-wide buffer that is a jump of more than 200 pixels.
		if (Math.abs(cScrollX - cLastUpdateScrollX) * 3 > 2 * cBufferWidth)
			cFreshBuffer = true;
		if (Math.abs(cScrollY - cLastUpdateScrollY) * 3 > 2 * cBufferHeight)
			cFreshBuffer = true;
		
		// waterUpdate keeps a copy of the base pass's dirty tiles so the top-layer pass repaints
		// exactly those tiles.
		boolean[][] waterUpdate = new boolean[cBufferTileWidth][cBufferTileHeight];
		if (cFreshBuffer) {
			paintChanged();
			cFreshBuffer = false;
			for (int j = 0; j < cBufferTileWidth; j++) {
				for (int k = 0; k < cBufferTileHeight; k++)
					waterUpdate[j][k] = true;
			}
		} else {
			// Animated tiles in view are marked dirty once per new frame, and only while tile
			// animation is on.
			if (cFrame != cLastUpdateFrame) {
				for (int j = cScrollX / cTileWidth; j <= cScrollX / cTileWidth + cBufferTileWidth; j++) {
					if ((j >= 0) && (j < cLevel.getWidth())) {
						for (int k = cScrollY / cTileHeight; k <= cScrollY / cTileHeight + cBufferTileHeight; k++) {
							if ((k >= 0) && (k < cLevel.getHeight())) {
								if (GTileForm.get(cLevel.getTile(j, k)).getFlag(BouncingTile.kAnimatedProperty)
										&& BouncingTile.cAnimate)
									cNeedUpdate[j % cBufferTileWidth][k % cBufferTileHeight] = true;
							}
						}
					}
				}
			}
			
			// Tiles under each visible sprite are marked dirty so the background behind it is
			// redrawn before sprites are painted.
			for (int j = 0; j < cLevel.getSpriteCount(); j++) {
				GSprite sprite = cLevel.getSprite(j);
				if (sprite == null)
					continue;
				if (((sprite.getRight() >> 10) >= cScrollX) && ((sprite.getBottom() >> 10) >= cScrollY)
						&& ((sprite.getLeft() >> 10) <= cScrollX + cBufferWidth)
						&& ((sprite.getTop() >> 10) <= cScrollY + cBufferHeight)) {
					for (int k = (sprite.getLeft() >> 10) / cTileWidth; k <= ((sprite.getRight() >> 10) - 1) / cTileWidth; k++) {
						for (int m = (sprite.getTop() >> 10) / cTileHeight; m <= ((sprite.getBottom() >> 10) - 1) / cTileHeight; m++) {
							if ((k >= 0) && (m >= 0))
								setNeedUpdate(k, m);
						}
					}
				}
			}
			if (cScrollX != cLastUpdateScrollX) {
				paintVerticalUpdate();
			}
			if (cScrollY != cLastUpdateScrollY) {
				paintHorizontalUpdate();
			}
			for (int j = 0; j < cBufferTileWidth; j++) {
				System.arraycopy(cNeedUpdate[j], 0, waterUpdate[j], 0, cBufferTileHeight);
			}
			paintChanged();
		}
		
		if (cLevel.getSpriteCount() > 0)
			paintSprites();
		
		// cNeedUpdate is swapped for the saved copy during the top-layer pass and restored
		// afterwards.
		boolean[][] needUpdate = cNeedUpdate;
		cNeedUpdate = waterUpdate;
		
		BouncingTile.cTopLayer = true;
		if (cScrollX != cLastUpdateScrollX) {
			paintVerticalUpdate();
		}
		if (cScrollY != cLastUpdateScrollY) {
			paintHorizontalUpdate();
		}
		paintChanged();
		cNeedUpdate = needUpdate;
		
		cBufferSource.newPixels();
		
		cLastUpdateScrollX = cScrollX;
		cLastUpdateScrollY = cScrollY;
		cLastUpdateFrame = cFrame;
		
		// Background offsets are the scroll position modulo the buffer size because the buffer
		// wraps.
		copyBuffers(g, b, backgroundX, backgroundY);
	}
}
