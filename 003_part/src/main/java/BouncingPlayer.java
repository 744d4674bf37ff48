/*
 * Controls the player sprite: preProcess sets speed from the arrow keys and steps an animation and
 * tint, postProcess hands its position to the applet as the scroll target, and collideWith scores
 * ball contacts. It reaches the applet through the static cApplet link that BouncingApplet.init
 * sets.
 */
import glib.GPixels;
import glib.GSprite;

public class BouncingPlayer extends GSprite {
	/**
	 * Four pixels per frame in fixed point, at 1024 units per pixel.
	 */
	static final int kSpeed = 1024 * 4;
	
	static final int kMaxColor = 360;

	/**
	 * Same six-band hue blend as the ball, with paler rows so the tint stays light.
	 */
	static final int[][] kMod = new int[][] {{255, 255, 205}, {225, 255, 225}, {205, 255, 255}, {225, 255, 255}, {255, 205, 255}, {255, 225, 225}, {255, 255, 205}};
	
	int cColor;
	
	static BouncingApplet cApplet;
	
	int cAnimationFrame = 0;
	
	public BouncingPlayer(int type)
	{
		super(type);
	}
	
	public void draw(int[] pixels, int width, int left, int top)
	{
		if (((getRight() >> 10) < left) || ((getBottom() >> 10) < top) || ((getLeft() >> 10) >= left + width) || ((getTop() >> 10) >= top + pixels.length / width))
			return;
		
		int r = (kMod[(cColor * 6) / kMaxColor + 1][0] * (cColor % 60) + kMod[(cColor * 6) / kMaxColor][0] * ((kMaxColor - cColor - 1) % 60)) / 60;
		int g = (kMod[(cColor * 6) / kMaxColor + 1][1] * (cColor % 60) + kMod[(cColor * 6) / kMaxColor][1] * ((kMaxColor - cColor - 1) % 60)) / 60;
		int b = (kMod[(cColor * 6) / kMaxColor + 1][2] * (cColor % 60) + kMod[(cColor * 6) / kMaxColor][2] * ((kMaxColor - cColor - 1) % 60)) / 60;

		
		GPixels image = cForm.getImage(cCurrentImage);
		((BouncingPixels)image).setColorMod((r << 16) + (g << 8) + b);
		image.drawWrapped(pixels, width, getLeft() >> 10, getTop() >> 10, cCurrentImageMode, left, top);
		((BouncingPixels)image).setColorMod(0xFFFFFFFF);
	}
	
	/**
	 * Left wins over right and up over down when both are held; with neither key that axis stops.
	 */
	public void preProcess(int frame)
	{			
		// Set velocity
		if (cApplet.isKeyActive(BouncingApplet.kLeft))
			setSpeedX(-kSpeed);
		else if(cApplet.isKeyActive(BouncingApplet.kRight))
			setSpeedX(kSpeed);
		else
			setSpeedX(0);
		if (cApplet.isKeyActive(BouncingApplet.kUp))
			setSpeedY(-kSpeed);
		else if(cApplet.isKeyActive(BouncingApplet.kDown))
			setSpeedY(kSpeed);
		else
			setSpeedY(0);
		
		// Every second frame the animation steps through images 0, 1, 2, 1, the last using mode 4,
		// and every other cycle of four is rotated, so a full loop takes 16 frames.
		if (frame % 2 == 0) {
			cAnimationFrame++;
			
			if (cAnimationFrame % 4 == 0)
				cCurrentImage = 0;
			else
				if (cAnimationFrame % 4 == 2)
					cCurrentImage = 2;
				else
					cCurrentImage = 1;
			if (cAnimationFrame % 4 == 3)
				cCurrentImageMode = 4;
			else
				cCurrentImageMode = 0;
			if (cAnimationFrame % 8 >= 4)
				cCurrentImageMode = GPixels.getRotateMode(cCurrentImageMode, 1);
		}
		
		// Tint moves 4 per frame, a full loop of 360 every 90 frames.
		cColor = (cColor + 4) % kMaxColor;
	}
	
	public void postProcess(int frame)
	{
		// Update game panel scroll position
		cApplet.cTargetCenterX = cLocationX >> 10;
		cApplet.cTargetCenterY = cLocationY >> 10;
		
		// When the player is the only sprite left, tile animation stops and the whole canvas is
		// marked for redraw.
		if ((cLevel.getSpriteCount() == 1) && BouncingTile.cAnimate) {
			BouncingTile.cAnimate = false;
			cApplet.cCanvas.setNeedUpdate(true);
		}
	}
		
	public void collideWith(GSprite other, int frame)
	{
		if (other instanceof BouncingBall) {
			// Adds 10 points for each reported contact with a ball.
			cApplet.cPoints += 10;
		}
	}
}
