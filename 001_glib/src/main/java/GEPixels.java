/*
 * An editable ARGB pixel buffer that adds line drawing, masking, copy and paste, resizing,
 * orientation transforms, file output and an editor window to the base pixel class. Built from an
 * Image, it receives its pixels as an ImageConsumer: the producer calls setDimensions, then the
 * setPixels overloads, then imageComplete, which refreshes the editor canvas once. lineTo starts
 * at the pen position that moveTo sets and leaves the pen at its end point. A static clip shared
 * by every instance serves copy and paste.
 */
import glib.GOutput;
import glib.GPixels;

import java.awt.Image;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.io.IOException;
import java.util.Hashtable;

public class GEPixels extends GPixels implements ImageConsumer
{
	/**
	 * Null until the first setClip; after that it is reused, never replaced.
	 */
	protected static GPixels sClip = null;

	/**
	 * Start point of the next lineTo.
	 */
	protected int cPenX, cPenY;

	/**
	 * Editor window, or null when none is open.
	 */
	protected GEImageFrame cFrame;
	/**
	 * True once the window has been disposed, by closeFrame or through frameDisposed; closeFrame
	 * checks it so it never disposes twice.
	 */
	protected boolean cFrameDisposed;

	/**
	 * Lets only the first imageComplete call log and refresh the canvas.
	 */
	protected boolean cImportCompleted;

	public GEPixels()
	{
	}

	/**
	 * The flag is cleared before production starts so that completion is reported.
	 */
	public GEPixels(Image inImage)
	{
		cImportCompleted = false;
		inImage.getSource().startProduction(this);

		cAlphaMod = 255;
	}

	/**
	 * Deep copy: this object gets its own array, so later edits to either image do not affect the
	 * other.
	 */
	public void copyFrom(GEPixels inPixels)
	{
		cWidth = inPixels.cWidth;
		cHeight = inPixels.cHeight;

		cPixelArray = new int[inPixels.cPixelArray.length];
		System.arraycopy(inPixels.cPixelArray, 0, cPixelArray, 0, cPixelArray.length);

		cAlphaMod = inPixels.cAlphaMod;
	}

	/**
	 * Opaque gray: alpha 0xff, each colour channel 0x9f.
	 */
	public void clear()
	{
		for (int i = 0; i < cPixelArray.length; i++)
			cPixelArray[i] = 0xff9f9f9f;
	}

	/**
	 * Copies through the alpha variant, whatever the caller asks for.
	 */
	protected void copyPixels(int[] in, int inW, int inSrcIndex, int inDstIndex, int inWidth, int inHeight, int inXInc, int inYInc)
	{
		copyPixelsAlpha(in, inW, inSrcIndex, inDstIndex, inWidth, inHeight, inXInc, inYInc);
	}

	public void moveTo(int inX, int inY)
	{
		cPenX = inX;
		cPenY = inY;
	}

	/**
	 * Steps one pixel at a time along the longer axis and rounds the other coordinate. From pen
	 * (0,0) to (4,2), x runs 0..4 and y = round(2*i/4) gives 0,1,1,2,2. The end points are ordered
	 * so the loop counts upward.
	 */
	public void lineTo(int inX, int inY, int inA, int inR, int inG, int inB)
	{
		// A zero-length line draws nothing; this return also prevents a division by zero below.
		if (inX == cPenX && inY == cPenY)
			return;

		int x, y, beginX, beginY, endX, endY;

		if (Math.abs(inX - cPenX) >= Math.abs(inY - cPenY))
		{
			if (inX < cPenX)
			{
				beginX = inX;
				beginY = inY;
				endX = cPenX;
				endY = cPenY;
			} else
			{
				beginX = cPenX;
				beginY = cPenY;
				endX = inX;
				endY = inY;
			}

			for (int i = 0; i <= endX - beginX; i++)
			{
				x = beginX + i;
				y = beginY + Math.round((float)(endY - beginY) * i / (endX - beginX));

				setPixel(x, y, inA, inR, inG, inB);
			}
		}else
		{
			if (inY < cPenY)
			{
				beginY = inY;
				beginX = inX;
				endY = cPenY;
				endX = cPenX;
			} else
			{
				beginY = cPenY;
				beginX = cPenX;
				endY = inY;
				endX = inX;
			}

			for (int i = 0; i <= endY - beginY; i++)
			{
				x = beginX + Math.round((float)(endX - beginX) * i / (endY - beginY));
				y = beginY + i;

				setPixel(x, y, inA, inR, inG, inB);
			}
		}

		// The pen moves to the requested point, not to the swapped end point.
		moveTo(inX, inY);
	}

	public void setPixel(int inX, int inY, int inColor)
	{
		// Out-of-range coordinates are ignored silently.
		if (inX < 0 || inY < 0 || inX >= cWidth || inY >= cHeight)
			return;

		cPixelArray[inX + inY * cWidth] = inColor;
	}

	// A channel value of -1 keeps the pixel's current value for that channel
	public void setPixel(int inX, int inY, int inA, int inR, int inG, int inB)
	{
		if (inX < 0 || inY < 0 || inX >= cWidth || inY >= cHeight)
			return;

		int r, g, b, a;

		if (inA == -1)
			a = cPixelArray[inX + inY * cWidth] & 0xff000000;
		else
			a = inA << 24;

		if (inR == -1)
			r = cPixelArray[inX + inY * cWidth] & 0xff0000;
		else
			r = inR << 16;

		if (inG == -1)
			g = cPixelArray[inX + inY * cWidth] & 0xff00;
		else
			g = inG << 8;

		if (inB == -1)
			b = cPixelArray[inX + inY * cWidth] & 0xff;
		else
			b = inB;
	
		// The channels occupy separate bits, so the sum equals a bitwise OR when each value is
		// 0..255.
		cPixelArray[inX + inY * cWidth] = r + g + b + a;
	}

	protected void drawVisiblePreserve(int[] in, int inW, int inX, int inY, int inR, int inB,
									  int inSX1, int inSY1, int inSX2, int inSY2, int inSX, int inSY, int inO)
	{
		// in is the target buffer with row width inW; its height comes from the array length.
		int inH = in.length / inW;
		int clipW, clipH;

		// Any part that hangs off the left or top moves the source start inward.
		if (inX < 0) {inSX1 -= inX; inX = 0;}
		if (inY < 0) {inSY1 -= inY; inY = 0;}
		if (inR > inW) {inSX2 += inR - inW; inR = inW;}
		if (inB > inH) {inSY2 += inB - inH; inB = inH;}

		clipW = inR - inX;
		clipH = inB - inY;

		if (clipW > 0 && clipH > 0)
		{
			int copyX, copyY;

			// With a negative step the start is measured from the far edge. For orientation 2,
			// copyX*inSX + copyY*inSY works out to (cWidth-1) + (cHeight-1)*cWidth, the last
			// pixel, and the walk runs backwards from there.
			if (inSX > 0) copyX = inSX1; else copyX = -(getWidth(inO) - inSX1 - 1);
			if (inSY > 0) copyY = inSY1; else copyY = -(getHeight(inO) - inSY1 - 1);

			copyPixelsNoAlpha(in, inW, copyX * inSX + copyY * inSY, inX + inY * inW, clipW, clipH, inSX, inSY);
		}
	}

	// Source steps per orientation: 0-3 rotations, 4-7 mirrored rotations
	public void drawPreserve(int[] inPixels, int inW, int inX, int inY, int inO)
	{
		int inH = inPixels.length / inW;
		int deltaX1, deltaY1;

		// deltaX1 and deltaY1 are the steps through this image's array for each target column and
		// each target row. For orientation 1, moving right in the target moves up one source row.
		// Values outside 0..7 draw nothing.
		if (inO == 0)
		{
			deltaX1 = 1; deltaY1 = cWidth;
		} else if (inO == 1)
		{
			deltaX1 = -cWidth; deltaY1 = 1;
		} else if (inO == 2)
		{
			deltaX1 = -1; deltaY1 = -cWidth;
		} else if (inO == 3)
		{
			deltaX1 = cWidth; deltaY1 = -1;
		} else if (inO == 4)
		{
			deltaX1 = -1; deltaY1 = cWidth;
		} else if (inO == 5)
		{
			deltaX1 = cWidth; deltaY1 = 1;
		} else if (inO == 6)
		{
			deltaX1 = 1; deltaY1 = -cWidth;
		} else if (inO == 7)
		{
			deltaX1 = -cWidth; deltaY1 = -1;
		} else
			return;

		drawVisiblePreserve(inPixels, inW, inX, inY, inX + getWidth(inO), inY + getHeight(inO),
							0, 0, 0, 0, deltaX1, deltaY1, inO);
	}

	/**
	 * The low byte of each mask pixel becomes inverted alpha: 0 gives opaque and 0x40 gives alpha
	 * 0xbf. On a null mask or a size mismatch the image stays unchanged.
	 */
	public void applyMask(GPixels inMask)
	{
		if (inMask == null)
		{
			System.err.println("No mask to apply");
			return;
		}
		if (inMask.getWidth() != getWidth() || inMask.getHeight() != getHeight())
		{
			System.err.println("Invalid image dimensions (" + inMask.getWidth() + " * " + inMask.getHeight() + ")");
			return;
		}

		int rgb, a;

		for (int i = 0; i < cPixelArray.length; i++)
		{
			rgb = cPixelArray[i] & 0xffffff;
			a = 255 - (inMask.getPixel(i) & 0xff);
			cPixelArray[i] = rgb + (a << 24);
		}
	}

	/**
	 * Draws the clip at the origin in orientation 0. The clip must be a GEPixels.
	 */
	public void pasteTransparent(GPixels inPixels)
	{
		if (inPixels == null)
			System.err.println("Empty clipboard");
		else
			((GEPixels)inPixels).draw(cPixelArray, cWidth, 0, 0, 0);
	}

	/**
	 * Replaces the whole content, only when the sizes match exactly.
	 */
	public void pasteSolid(GPixels inPixels)
	{
		if (inPixels == null)
			System.err.println("Empty clipboard");
		else
		{
			if (inPixels.getWidth() != cWidth || inPixels.getHeight() != cHeight)
			{
				System.err.println("Invalid image dimensions (" + inPixels.getWidth() + " * " + inPixels.getHeight() + ")");
				return;
			}

			copyFrom((GEPixels)inPixels);
		}
	}

	/**
	 * Allocates a zeroed array, so every pixel starts fully transparent.
	 */
	public void setDimensions(int inW, int inH)
	{
		cWidth = inW;
		cHeight = inH;
		cPixelArray = new int[cWidth * cHeight];
	}

	/**
	 * Pixel (x,y) reads index (y-inY)*inS + (x-inX) + inO, where inO is an offset and inS is a
	 * scanline length. The colour model converts each value to default ARGB.
	 */
	public void setPixels(int inX, int inY, int inW, int inH, ColorModel inCM, byte[] inPixels,
						 int inO, int inS)
	{
		try {
			for (int y = inY; y < inY + inH; y++)
				for (int x = inX; x < inX + inW; x++)
					cPixelArray[y * cWidth + x] = inCM.getRGB(inPixels[(y - inY) * inS + (x - inX) + inO]);
		} catch (ArrayIndexOutOfBoundsException e)
		{
			System.err.println("SetPixels AIOOB exception, arguments: " + inX + ", " + inY + ", " + inW + ", " + inH + ", " + inO + ", " + inS);
			// The import fails instead of completing with a partly filled image.
			throw e;
		}
	}

	public void setPixels(int inX, int inY, int inW, int inH, ColorModel inCM, int[] inPixels,
						 int inO, int inS)
	{
		try {
			for (int y = inY; y < inY + inH; y++)
				for (int x = inX; x < inX + inW; x++)
					cPixelArray[y * cWidth + x] = inCM.getRGB(inPixels[(y - inY) * inS + (x - inX) + inO]);
		} catch (ArrayIndexOutOfBoundsException e)
		{
			System.err.println("SetPixels AIOOB exception, arguments: " + inX + ", " + inY + ", " + inW + ", " + inH + ", " + inO + ", " + inS);
			// The import fails instead of completing with a partly filled image.
			throw e;
		}
	}

	/**
	 * Status values 1 to 4 index the label array at inStatus-1.
	 */
	public void imageComplete(int inStatus)
	{
		if (cImportCompleted == false)
		{
			System.out.println("Image complete, status = " + inStatus + "; (" + (new String[] {"error", "frame done", "image done", "aborted"})[inStatus - 1] + ")");
			GEditor.sInstance.updateImageCanvas(false);
		}

		cImportCompleted = true;
	}

	public void setProperties(Hashtable inTable)
	{
	}

	/**
	 * Ignored, because each setPixels call converts with the model it is passed.
	 */
	public void setColorModel(ColorModel inModel)
	{
	}

	public void setHints(int inHints)
	{
	}

	/**
	 * Estimates the mean colour from 16 random pixels, sampled with replacement, so the result can
	 * differ between calls. Alpha is ignored and the result is always opaque.
	 */
	public int getAverage()
	{
		int iterations = 16;
		int r = 0, g = 0, b = 0;
		int rnd;

		for (int i = 0; i < iterations; i++)
		{
			rnd = (int)(Math.random() * cPixelArray.length);

			r += (cPixelArray[rnd] >> 16) & 0xff;
			g += (cPixelArray[rnd] >> 8) & 0xff;
			b += cPixelArray[rnd] & 0xff;
		}

		return 0xff000000 | ((r / iterations) << 16) | ((g / iterations) << 8) | (b / iterations);
	}

	/**
	 * Nearest-neighbour scaling. Going from width 4 to width 2 reads source columns 0 and 2.
	 */
	public void scaleTo(int inW, int inH)
	{
		// kMaxSize is the largest value that fits the 10-bit width and height fields in writeToFile.
		if (inW < 1 || inW > kMaxSize)
		{
			GOutput.throwOB("width", inW, 1, kMaxSize);
			return;
		}
		if (inH < 1 || inH > kMaxSize)
		{
			GOutput.throwOB("height", inH, 1, kMaxSize);
			return;
		}

		int newX, newY;
		int[] newPixelArray = new int[inW * inH];

		for (int y = 0; y < inH; y++)
		{
			for (int x = 0; x < inW; x++)
			{
				newX = x * cWidth / inW;
				newY = y * cHeight / inH;

				newPixelArray[x + y * inW] = cPixelArray[newX + newY * cWidth];
			}
		}

		cWidth = inW;
		cHeight = inH;
		cPixelArray = newPixelArray;
	}

	/**
	 * Negative margins crop the image. New border pixels are opaque black. With inL=1, new column
	 * 1 reads old column 0.
	 */
	public void addMargins(int inL, int inT, int inR, int inB)
	{
		int newWidth = cWidth + inL + inR;
		int newHeight = cHeight + inT + inB;

		// kMaxSize is the largest size that writeToFile's 10-bit fields hold, as in scaleTo.
		if (newWidth < 1 || newHeight < 1 || newWidth > kMaxSize || newHeight > kMaxSize)
		{
			System.err.println("addMargins canceled; w, h: " + newWidth + ", " + newHeight);
			return;
		}

		int[] newPixelArray = new int[newWidth * newHeight];

		for (int y = 0; y < newHeight; y++)
		{
			for (int x = 0; x < newWidth; x++)
			{
				if (x - inL >= 0 && x - inL < cWidth && y - inT >= 0 && y - inT < cHeight)
					newPixelArray[x + y * newWidth] = cPixelArray[(x - inL) + (y - inT) * cWidth];
				else
					newPixelArray[x + y * newWidth] = 0xff000000;
			}
		}

		cWidth = newWidth;
		cHeight = newHeight;
		cPixelArray = newPixelArray;
	}

	/**
	 * Fills a new array in the target orientation using the old cWidth in its steps, so width and
	 * height swap only afterwards, and only for odd orientations.
	 */
	public void transform(int inO)
	{
		int[] newPixelArray = new int[cWidth * cHeight];

		drawPreserve(newPixelArray, getWidth(inO), 0, 0, inO);

		cPixelArray = newPixelArray;

		if (inO % 2 == 1 && cWidth != cHeight)
		{
			int newWidth = cHeight;
			cHeight = cWidth;
			cWidth = newWidth;
		}
	}

	public Object clone()
	{
		// A copy opens its own editor window.
		GEPixels a = (GEPixels)super.clone();
		// Clearing the field keeps the copy from closing or retitling the original's window.
		a.cFrame = null;
		return a;
	}

	/**
	 * Reuses an existing window and only retitles it and shows it again.
	 */
	public void openFrame(String inTitle, boolean inModal)
	{
		if (cFrame == null)
		{
			cFrame = new GEImageFrame(this, inModal, inTitle);
			cFrame.show();
			cFrameDisposed = false;
		} else
		{
			cFrame.setTitle(inTitle);
			cFrame.show();
			cFrameDisposed = false;
		}
	}

	public void renameFrame(String inTitle)
	{
		if (cFrame != null)
			cFrame.setTitle(inTitle);
	}

	public void closeFrame()
	{
		if (cFrame != null && cFrameDisposed == false)
		{
			cFrame.dispose();
			cFrame = null;
			cFrameDisposed = true;
		}
	}

	public GEImageFrame getFrame()
	{
		return cFrame;
	}

	/**
	 * Keeps cFrame, so a later closeFrame does not dispose the window again.
	 */
	public void frameDisposed()
	{
		cFrameDisposed = true;
	}

	/**
	 * Layout: 8-bit version, 10-bit width, 10-bit height, an alpha flag, then the compressed
	 * pixels at 32 bits if any pixel is not fully opaque, otherwise at 24 bits.
	 */
	public void writeToFile(GEBitWriter inFile) throws IOException
	{
		if (inFile == null)
			throw new IOException("GEPixels.writeToFile: invalid file");

		inFile.pushInt(8, 1);		//	FILE VERSION (1)
		inFile.pushInt(10, cWidth);
		inFile.pushInt(10, cHeight);

		boolean alphaChannel = false;

		for (int i = 0; i < cPixelArray.length; i++)
		{
			if ((cPixelArray[i] & 0xff000000) != 0xff000000)
			{
				alphaChannel = true;
			}
		}

		// This rewrites this image's own pixels, not only the output.
		if (alphaChannel == true)
		{
			// fully transparent pixels are written as plain zero
			for (int i = 0; i < cPixelArray.length; i++)
				if ((cPixelArray[i] & 0xff000000) == 0x00000000)
					cPixelArray[i] = 0x000000;
		}

		inFile.pushBoolean(alphaChannel);
		if (alphaChannel == true)
			inFile.compress(cPixelArray, 32);
		else
			inFile.compress(cPixelArray, 24);
	}

	public static boolean hasClip()
	{
		return (sClip != null);
	}

	public static GPixels getClip()
	{
		return sClip;
	}

	/**
	 * The first call clones; later calls copy into the existing clip, which must be a GEPixels.
	 */
	public static void setClip(GPixels inPixels)
	{
		if (sClip == null)
			sClip = (GPixels)inPixels.clone();
		else
			((GEPixels)sClip).copyFrom((GEPixels)inPixels);
	}
}
