/*
 * Draws tiles in two layers: in the top-layer pass only two-layer tiles draw their second image;
 * in the base pass animated tiles draw image 0 plus image 1 at a pulsing alpha, and other tiles
 * use the default drawing.
 */
import glib.GTileForm;

public class BouncingTile extends GTileForm {
	public static final int kAnimatedProperty = 0;
	public static final int kTwoLayersProperty = 1;
	
	public static boolean cAnimate;
	public static boolean cTopLayer;
	
	public void draw(int frame, int[] buffer, int bufferWidth, int left, int top, int right, int bottom, int offsetX, int offsetY)
	{
		if (cTopLayer) {
			if (getFlag(kTwoLayersProperty))
				getImage(1).drawTile(buffer, bufferWidth, left, top, right, bottom, offsetX, offsetY);
			return;
		}
		if (getFlag(kAnimatedProperty))
			if (!cAnimate)
				getImage(0).drawTile(buffer, bufferWidth, left, top, right, bottom, offsetX, offsetY);
			else {
				getImage(0).drawTile(buffer, bufferWidth, left, top, right, bottom, offsetX, offsetY);
				
				// Alpha falls from 150 to 10 over frames 0 to 14 of each 30, then rises from 0 to
				// 140 over frames 15 to 29.
				int alpha = 150;
				if (frame % 30 >= 15)
					alpha = (frame % 15) * 10;
				else
					alpha -= (frame % 15) * 10;
				
				getImage(1).setAlphaMod(alpha);
				getImage(1).drawTile(buffer, bufferWidth, left, top, right, bottom, offsetX, offsetY);
				// Resets the alpha so other draws of image 1 are opaque.
				getImage(1).setAlphaMod(255);
			}
		else
			super.draw(frame, buffer, bufferWidth, left, top, right, bottom, offsetX, offsetY);
	}
}
