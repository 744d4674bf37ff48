/*
 * Adds an optional color tint to glib pixel copies: copyPixels takes the tinting blend whenever
 * cColorMod differs from all-ones, and the sprites set and reset the tint around each draw.
 */
import glib.GPixels;

public class BouncingPixels extends GPixels {
	
	protected int cColorMod;
	
	public void clear()
	{
		super.clear();
		cColorMod = 0xFFFFFFFF;
	}
	
	public void setColorMod(int colorMod)
	{
		cColorMod = colorMod;
	}
	
	protected void copyPixelsColor(int[] destArray, int destWidth, int srcSkipStart, int destSkipStart, int copyWidth, int copyHeight, int xInc, int yInc)
	{
		int src = srcSkipStart;
		int dest = destSkipStart;

		for (int r = 0; r < copyHeight; r++) {
			for (int c = 0; c < copyWidth; c++) {
				// Source alpha is scaled by the image's alpha modifier; fully transparent pixels
				// leave the destination untouched.
				int pixelAlpha = ((cPixelArray[src] >> 24) & 0xFF) * cAlphaMod / 255;
				if (pixelAlpha > 0) {
					// Each channel is source × alpha × tint / 255 / 255 plus destination × (255 −
					// alpha) / 255, and the result is opaque; source red 200 at alpha 255 with
					// tint 128 gives 100.
					int inverseAlpha = 0xFF - pixelAlpha;
					// Blend the tinted source pixel over the destination pixel
					destArray[dest] = 0xFF000000
							| ((((cPixelArray[src] >> 16) & 0xFF) * pixelAlpha * ((cColorMod >> 16) & 0xFF) / 255 / 255) + (((destArray[dest] >> 16) & 0xFF) * inverseAlpha / 255)) << 16
							| ((((cPixelArray[src] >> 8) & 0xFF) * pixelAlpha * ((cColorMod >> 8) & 0xFF) / 255 / 255) + (((destArray[dest] >> 8) & 0xFF) * inverseAlpha / 255)) << 8
							| ((((cPixelArray[src] >> 0) & 0xFF) * pixelAlpha * ((cColorMod >> 0) & 0xFF) / 255 / 255) + (((destArray[dest] >> 0) & 0xFF) * inverseAlpha / 255));
				}
				dest++;
				// The source steps by xInc per pixel and by yInc per row, as the caller passes them.
				src += xInc;
			}
			dest += destWidth - copyWidth;
			// After a row the source moves to the next row's start: yInc minus the xInc steps
			// already taken.
			src += yInc - copyWidth * xInc;
		}

	}
	
	protected void copyPixels(int[] destArray, int destWidth, int srcSkipStart, int destSkipStart, int copyWidth, int copyHeight, int xInc, int yInc)
	{
		if (cColorMod != 0xFFFFFFFF)
			copyPixelsColor(destArray, destWidth, srcSkipStart, destSkipStart, copyWidth, copyHeight, xInc, yInc);
		else
			super.copyPixels(destArray, destWidth, srcSkipStart, destSkipStart, copyWidth, copyHeight, xInc, yInc);
	}
}
