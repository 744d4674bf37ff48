/*
 * Holds an image as an int per pixel and draws it into a destination int array whose rows are
 * stride pixels wide. It is sized by setSize or loaded by readFromFile. draw, drawWrapped and
 * drawTile each work out a source start index and the source steps for one destination column and
 * one destination row. drawVisible clips to the destination, and copyPixels then picks a plain row
 * copy, a stepped copy or an alpha blend. The mode value, taken modulo 8, sets those steps: modes
 * 0 to 3 give four orientations, and modes 4 to 7 are their mirrored forms.
 */
package glib;

import java.io.IOException;

public class GPixels
	implements Cloneable
{
	/**
	 * Width and height must lie in 1..1023, the largest value the 10-bit size fields read by
	 * readFromFile can hold.
	 */
	public final static int kMaxSize = 1023;

	protected int cWidth;
	protected int cHeight;
	/**
	 * Row-major, cWidth * cHeight entries, pixel (x, y) at x + y * cWidth; bits 24-31 hold alpha
	 * and bits 16, 8 and 0 hold three 8-bit channels.
	 */
	protected int[] cPixelArray;

	/**
	 * Clamped to 0..255 by setAlphaMod; scales each pixel's alpha while drawing, and only 255 with
	 * no mask allows plain copies.
	 */
	protected int cAlphaMod = 0xff;
	/**
	 * Set from the file; when true the stored alpha is kept and drawing always goes through the
	 * blend.
	 */
	protected boolean cHasMask;

	// Source draw
	// -----------

		protected void copyPixelsAlpha(int dst[],
		                               int stride,
		                               int srcIndex,
		                               int dstIndex,
		                               int width,
		                               int height,
		                               int xInc,
		                               int yInc)
		{
			// Blends each source pixel over the destination. si walks the source by xInc per
			// column and di walks the destination one pixel per column.
			int a, ia;
			int si = srcIndex;
			int di = dstIndex;

			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					// Effective alpha, e.g. stored 128 with cAlphaMod 128 gives 16384 / 255 = 64.
					a = (cPixelArray[si] >> 24 & 0xff) * cAlphaMod / 255;
					// Full alpha copies the source pixel unchanged, alpha included; alpha 0 leaves
					// the destination pixel as it was.
					if (a == 255)
						dst[di] = cPixelArray[si];
					else if (a > 0)
					{
						ia = 255 - a;
						// Per channel src * a / 255 + dst * (255 - a) / 255, each part truncated,
						// e.g. a 128, src 200, dst 100 gives 100 + 49 = 149; the result is always
						// opaque.
						dst[di] = (0xff000000 |
						           (((cPixelArray[si] >> 16 & 0xff) * a / 255 +
						             (dst[di] >> 16 & 0xff) * ia / 255) << 16) |
						           (((cPixelArray[si] >> 8 & 0xff) * a / 255 +
						             (dst[di] >> 8 & 0xff) * ia / 255) << 8) |
						           (((cPixelArray[si] >> 0 & 0xff) * a / 255 +
						             (dst[di] >> 0 & 0xff) * ia / 255) << 0));
					}

					di += 1;
					si += xInc;
				}

				di += stride - width;
				// Undoes the width column steps and adds one row step, so each row starts yInc
				// after the previous row start.
				si += yInc - width * xInc;
			}
		}

		protected void copyPixelsNoAlpha(int dst[],
		                                 int stride,
		                                 int srcIndex,
		                                 int dstIndex,
		                                 int width,
		                                 int height,
		                                 int xInc,
		                                 int yInc)
		{
			// Same walk as the blend but copies pixels as they are; copyPixels uses it only for
			// opaque drawing with a column step other than 1.
			int si = srcIndex;
			int di = dstIndex;

			for (int y = 0; y < height; y++)
			{
				for (int x = 0; x < width; x++)
				{
					dst[di] = cPixelArray[si];
					di += 1;
					si += xInc;
				}

				di += stride - width;
				si += yInc - width * xInc;
			}
		}

		// Copies whole rows; the last argument is the source row increment
		protected void copyPixelsAC(int dst[],
		                            int stride,
		                            int srcIndex,
		                            int dstIndex,
		                            int width,
		                            int height,
		                            int yInc)
		{
			// Source rows must be contiguous, which holds only when the column step is 1.
			int si = srcIndex;
			int di = dstIndex;

			for (int y = 0; y < height; y++)
			{
				System.arraycopy(cPixelArray, si, dst, di, width);
				di += stride;
				si += yInc;
			}
		}

		protected void copyPixels(int dst[],
		                          int stride,
		                          int srcIndex,
		                          int dstIndex,
		                          int width,
		                          int height,
		                          int xInc,
		                          int yInc)
		{
			// Plain copies need both full cAlphaMod and no mask; otherwise every pixel is blended.
			if (cAlphaMod == 0xff && !cHasMask)
			{
				if (xInc == 1)
					copyPixelsAC(dst, stride, srcIndex, dstIndex, width, height, yInc);
				else
					copyPixelsNoAlpha(dst, stride, srcIndex, dstIndex, width, height, xInc, yInc);
			}
			else
				copyPixelsAlpha(dst, stride, srcIndex, dstIndex, width, height, xInc, yInc);
		}

	// Source draw (visible)
	// ---------------------

		protected void drawVisible(int dst[],
		                           int stride,
		                           int x1,
		                           int y1,
		                           int x2,
		                           int y2,
		                           int tx,
		                           int ty,
		                           int clip1,
		                           int clip2,
		                           int xInc,
		                           int yInc,
		                           int mode)
		{
			// Destination rows are derived from the array length. (x1, y1)-(x2, y2) is the target
			// rectangle, and (tx, ty) is the offset into the image as displayed in this mode.
			int height = dst.length / stride;
			if (x1 < 0)
			{
				// Clipping the left edge skips as many displayed columns, e.g. x1 = -3 draws from
				// column 3 at x1 = 0.
				tx -= x1;
				x1 = 0;
			}
			if (y1 < 0)
			{
				ty -= y1;
				y1 = 0;
			}

			// Right and bottom edges are cut to the destination size.
			if (x2 > stride) { clip1 += (x2 - stride); x2 = stride; }
			if (y2 > height) { clip2 += (y2 - height); y2 = height; }
			int width = x2 - x1;
			height    = y2 - y1;

			if (width > 0 && height > 0)
			{
				// A negative step means reading from the far end. For mode 2 with a 4x3 image and
				// tx = ty = 0, tx becomes -3 and ty -2, so srcIndex = 3 + 2 * 4 = 11, the last
				// pixel.
				if (xInc <= 0)
					tx = -(getWidth(mode) - tx - 1);
				if (yInc <= 0)
					ty = -(getHeight(mode) - ty - 1);
					
				int srcIndex = tx * xInc + ty * yInc;
				int dstIndex = x1 + y1 * stride;

				copyPixels(dst, stride, srcIndex, dstIndex, width, height, xInc, yInc);
			}
		}

	public GPixels()
	{
		// New instances have the tile size given by GTileForm, filled with opaque white by clear.
		setSize(GTileForm.getTileWidth(), GTileForm.getTileHeight());
	}

	public void readFromFile(GBitReader aSource) throws IOException
	{
		if (aSource == null) throw new IOException("GPixels.readFromFile: invalid file");

		// Loading resets any alpha scaling set before.
		cAlphaMod = 0xff;

		int version = aSource.pullInt(8);
		if (version == 1)
		{
			int width  = aSource.pullInt(10);
			int height = aSource.pullInt(10);
			// setSize stores the dimensions; its cleared array is replaced by the decoded one
			// below.
			setSize(width, height);
			cHasMask   = aSource.pullBoolean();
			if (cHasMask)
				cPixelArray = aSource.decompress(width * height, 32);
			else
			{
				cPixelArray = aSource.decompress(width * height, 24);
				// 24-bit data carries no alpha, so each pixel is made fully opaque.
				for (int p = 0; p < cPixelArray.length; p++)
					cPixelArray[p] |= 0xff000000;
			}
		}
		else
			throw new IOException("GPixels.readFromFile: Unknown version: " + version);
	}

	public Object clone()
	{
		GPixels a = null;
		try
		{
			a = (GPixels)super.clone();
		}
		catch (CloneNotSupportedException e) {}

		// super.clone shares the array, so a separate copy is made for the clone; Cloneable is
		// implemented, so super.clone does not throw here.
		a.cPixelArray = new int[cPixelArray.length];
		System.arraycopy(cPixelArray, 0, a.cPixelArray, 0, cPixelArray.length);

		return a;
	}

	public void clear()
	{
		// Fills every pixel with opaque white.
		for (int p = 0; p < cPixelArray.length; p++) cPixelArray[p] = 0xffffffff;
	}

	public void setSize(int aWidth, int aHeight)
	{
		if ((aWidth < 1) || (aWidth > kMaxSize))
			GOutput.throwOB("width", aWidth, 1, kMaxSize);
		else if ((aHeight < 1) || (aHeight > kMaxSize))
			GOutput.throwOB("height", aHeight, 1, kMaxSize);
		else
		{
			cWidth  = aWidth;
			cHeight = aHeight;
			// Any earlier pixels are discarded, not resized.
			cPixelArray = new int[cWidth * cHeight];
			clear();
		}
	}

	// Source wrapped
	// --------------

		public void drawWrapped(int dst[],
		                        int stride,
		                        int x,
		                        int y,
		                        int mode,
		                        int clipX,
		                        int clipY)
		{
			// Treats the destination as a window of stride by height pixels at (clipX, clipY) in a
			// space that repeats every stride columns and every height rows.
			int height = dst.length / stride;
			int x2 = x + getWidth(mode);
			int y2 = y + getHeight(mode);
			int tx = 0, ty = 0;
			int clip1 = 0, clip2 = 0;

			// Draw only if the image overlaps the window starting at (clipX, clipY) with
			// the destination's size.
			if (x2 > clipX && y2 > clipY &&
			    x < clipX + stride && y < clipY + height)
			{
				// Map into destination coordinates, e.g. stride 100, clipX 250, x 290 gives
				// x3 = 90.
				int x3 = x  - stride * (clipX / stride);
				int y3 = y  - height * (clipY / height);
				int x4 = x2 - stride * (clipX / stride);
				int y4 = y2 - height * (clipY / height);
				// Parts of the image before the window are skipped through the source offset.
				if (x < clipX)
				{
					tx = clipX - x;
					x3 += tx;
				}
				if (y < clipY)
				{
					ty = clipY - y;
					y3 += ty;
				}
				// Parts past the window's far edge are cut off the end coordinate.
				if (x2 > clipX + stride)
				{
					clip1 = (x2 - (clipX + stride));
					x4 -= clip1;
				}
				if (y2 > clipY + height)
				{
					clip2 = (y2 - (clipY + height));
					y4 -= clip2;
				}

				int xInc, yInc;
				// A negative mode leaves a negative remainder, matches no case and draws nothing.
				int m = mode % 8;

				if (m == 0)
				{ xInc = 1; yInc = cWidth; }
				else if (m == 1)
				{ xInc = -cWidth; yInc = 1; }
				else if (m == 2)
				{ xInc = -1; yInc = -cWidth; }
				else if (m == 3)
				{ xInc = cWidth; yInc = -1; }
				else if (m == 4)
				{ xInc = -1; yInc = cWidth; }
				else if (m == 5)
				{ xInc = cWidth; yInc = 1; }
				else if (m == 6)
				{ xInc = 1; yInc = -cWidth; }
				else if (m == 7)
				{ xInc = -cWidth; yInc = -1; }
				else
					return;

				try
				{
					// Draws up to four pieces: in place, and shifted back by one stride, one
					// height or both for parts past the edges. E.g. stride 100, x3 90, x4 130:
					// columns 90..99 come first, then 0..29 from source column 10, since
					// drawVisible clamps -10 to 0.
					if (x3 < stride  && y3 < height)
						drawVisible(dst, stride, x3, y3, x4, y4, tx, ty, clip1, clip2, xInc, yInc, m);
					if (x4 - stride > 0  && y4 - height > 0)
						drawVisible(dst, stride, x3 - stride, y3 - height, x4 - stride, y4 - height, tx, ty, clip1, clip2, xInc, yInc, m);
					if (x4 - stride > 0  && y3 < height)
						drawVisible(dst, stride, x3 - stride, y3, x4 - stride, y4, tx, ty, clip1, clip2, xInc, yInc, m);
					if (x3 < stride  && y4 - height > 0)
						drawVisible(dst, stride, x3, y3 - height, x4, y4 - height, tx, ty, clip1, clip2, xInc, yInc, m);
				}
				catch (ArrayIndexOutOfBoundsException a)
				{
					// Logs the arguments, then calls GOutput.throwRuntime.
					GOutput.logln("GPixels.drawWrapped() arguments: " + dst.length + ", " + stride + "; " + x + ", " + y + ", " + m + "; " + clipX + ", " + clipY);
					GOutput.throwRuntime("GPixels.drawWrapped(): ArrayIndexOutOfBoundsException");
				}
			}
		}

	// Source raw
	// ----------

		public void draw(int dst[],
		                 int stride,
		                 int x,
		                 int y,
		                 int mode)
		{
			// Draws at (x, y) with no offset, clipped only by drawVisible.
			int height = dst.length / stride;
			int xInc, yInc;
			int m = mode % 8;

			if (m == 0)
			{ xInc = 1; yInc = cWidth; }
			else if (m == 1)
			{ xInc = -cWidth; yInc = 1; }
			else if (m == 2)
			{ xInc = -1; yInc = -cWidth; }
			else if (m == 3)
			{ xInc = cWidth; yInc = -1; }
			else if (m == 4)
			{ xInc = -1; yInc = cWidth; }
			else if (m == 5)
			{ xInc = cWidth; yInc = 1; }
			else if (m == 6)
			{ xInc = 1; yInc = -cWidth; }
			else if (m == 7)
			{ xInc = -cWidth; yInc = -1; }
			else
				return;

			try
			{
				int x2 = x + getWidth(m);
				int y2 = y + getHeight(m);

				drawVisible(dst, stride, x, y, x2, y2, 0, 0, 0, 0, xInc, yInc, m);
			}
			catch (ArrayIndexOutOfBoundsException a)
			{
				GOutput.logln("GPixels.draw() arguments: " + dst.length + ", " + stride + "; " + x + ", " + y + ", " + m);
				GOutput.throwRuntime("GPixels.draw(): ArrayIndexOutOfBoundsException");
			}
		}

		public void drawTile(int dst[],
		                     int dstStride,
		                     int x1,
		                     int y1,
		                     int x2,
		                     int y2,
		                     int offsetX,
		                     int offsetY)
		{
			// Copies image rectangle [x1, x2) by [y1, y2) unturned to the same place shifted by
			// (offsetX, offsetY); nothing clamps it, so out-of-range values reach the catch.
			int dstIndex = offsetX + x1 + (offsetY + y1) * dstStride;
			int srcIndex = x1 + y1 * cWidth;
			int width  = x2 - x1;
			int height = y2 - y1;

			if (width > 0 && height > 0)
			{
				try
				{
					copyPixels(dst, dstStride, srcIndex, dstIndex, width, height, 1, cWidth);
				}
				catch (ArrayIndexOutOfBoundsException a)
				{
					GOutput.logln("GPixels.drawTile() arguments: " + dst.length + ", " + dstStride + "; " + x1 + ", " + y1 + ", " + x2 + ", " + y2 + "; " + offsetX + ", " + offsetY);
					GOutput.throwRuntime("GPixels.drawTile(): ArrayIndexOutOfBoundsException");
				}
			}
		}

	// Properties
	// ----------

	public void copyTo(int[] aPixels)
	{
		// Copies only into an array of exactly the same length; any other array is left untouched.
		if (aPixels != null)
			if (aPixels.length == cPixelArray.length)
				System.arraycopy(cPixelArray, 0, aPixels, 0, cPixelArray.length);
	}

	public static int getFlipHMode(int mode)
	{
		// Switches between the plain and the mirrored group, keeping the low bits, e.g. 1 gives 5
		// and 6 gives 2.
		return (mode + 4) % 8;
	}

	public static int getFlipVMode(int mode)
	{
		// Switches group and adds two quarter steps, e.g. 0 gives 6, 3 gives 5 and 6 gives 0.
		if (mode < 4)
			return 4 + ((mode + 2) & 3);
		else
			return (mode + 2) & 3;
	}

	public static int getRotateMode(int mode, int rotation)
	{
		// Adds rotation in the low two bits and keeps the group, e.g. mode 6 with rotation 3 gives
		// 5, and mode 0 with rotation -1 gives 3.
		if (mode < 4)
			return (mode + rotation) & 3;
		else
			return 4 + ((mode + rotation) & 3);
	}

	public int getAlphaMod()
	{
		return cAlphaMod;
	}

	public void setAlphaMod(int aAlphaMod)
	{
		// Out-of-range input is clamped, e.g. 300 becomes 255.
		cAlphaMod = aAlphaMod;
		if (cAlphaMod < 0) cAlphaMod = 0;
		if (cAlphaMod > 0xff) cAlphaMod = 0xff;
	}

	public int getWidth()
	{
		return cWidth;
	}

	public int getHeight()
	{
		return cHeight;
	}

	public int getWidth(int mode)
	{
		// Odd modes swap width and height.
		return (mode % 2 == 0) ? cWidth : cHeight;
	}

	public int getHeight(int mode)
	{
		return (mode % 2 == 0) ? cHeight : cWidth;
	}

	public int getPixel(int index)
	{
		if ((index < 0) || (index >= cPixelArray.length))
			GOutput.throwOB("pixelIndex", index, 0, cPixelArray.length - 1);

		// If GOutput.throwOB returns, the index is clamped to the nearest valid entry, e.g. -5
		// reads entry 0.
		if (index < 0) index = 0;
		if (index > cPixelArray.length - 1) index = cPixelArray.length - 1;
		return cPixelArray[index];
	}

	public int getPixel(int x, int y)
	{
		// x is not checked against the width, so with cWidth 16, (17, 0) reads the same entry as
		// (1, 1).
		return getPixel(x + y * cWidth);
	}

	public void setPixel(int index, int pixelColor)
	{
		// An out-of-range index writes nothing.
		if ((index < 0) || (index >= cPixelArray.length))
			GOutput.throwOB("pixelIndex", index, 0, cPixelArray.length - 1);
		else
			cPixelArray[index] = pixelColor;
	}

	public void setPixel(int x, int y, int pixelColor)
	{
		setPixel(x + y * cWidth, pixelColor);
	}
}
