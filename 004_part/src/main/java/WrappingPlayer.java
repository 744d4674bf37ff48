/*
 * Drives the player sprite from the applet's arrow keys and reports its position back for
 * scrolling. preProcess sets the speed from the held keys and steps a walk animation every second
 * frame; postProcess hands the pixel position to the applet as the scroll target.
 */
import glib.GPixels;
import glib.GSprite;

public class WrappingPlayer extends GSprite
{
	/**
	 * Six pixels per frame in 10-bit fixed point.
	 */
	final static int kSpeed = 6*1024;
	/**
	 * Set by WrappingApplet.init; used for key state and the scroll target.
	 */
	static WrappingApplet cApplet;

	int cAnimationFrame = 0;
	
	public WrappingPlayer(int anType)
	{
		super(anType);
	}

	public void preProcess(int anFrame)
	{
		// Left wins when left and right are both held; up wins over down the same way.
		if(cApplet.isKeyActive(WrappingApplet.kLeft))
			setSpeedX(-kSpeed);
		else if(cApplet.isKeyActive(WrappingApplet.kRight))
			setSpeedX(kSpeed);
		else
			setSpeedX(0);
		if(cApplet.isKeyActive(WrappingApplet.kUp))
			setSpeedY(-kSpeed);
		else if(cApplet.isKeyActive(WrappingApplet.kDown))
			setSpeedY(kSpeed);
		else
			setSpeedY(0);
		//animate
		if(anFrame % 2 == 0)
		{
			// Four-step cycle showing images 0, 1, 2, 1 with image mode 4 on the last step; on
			// every other cycle the mode is passed through getRotateMode.
			cAnimationFrame++;
			if(cAnimationFrame % 4 == 0)
				cCurrentImage = 0;
			else if(cAnimationFrame % 4 == 2)
				cCurrentImage = 2;
			else
				cCurrentImage = 1;
			if(cAnimationFrame % 4 == 3)
				cCurrentImageMode = 4;
			else
				cCurrentImageMode = 0;
			if(cAnimationFrame % 8 >= 4)
				cCurrentImageMode = GPixels.getRotateMode(cCurrentImageMode,
														  1);
		}
	}

	public void postProcess(int anFrame)
	{
		// Shifting by 10 converts the fixed-point location to pixels.
		cApplet.cTargetCenterX = cLocationX >> 10;
		cApplet.cTargetCenterY = cLocationY >> 10;
	}
}
