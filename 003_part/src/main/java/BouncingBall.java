/*
 * Drives a ball sprite that starts in a random direction, bounces off solid tiles, cycles its tint
 * through a hue table and is removed after the player touches it. preProcess sets the start state
 * on frame 0 and advances the color, moveCanNotPassSolid moves it one axis at a time against the
 * tile map, collideWith flags contact and postProcess removes the ball. Positions and speeds are
 * fixed point with 1024 units per pixel.
 */
import glib.GPixels;
import glib.GSprite;
import glib.GTileForm;

public class BouncingBall extends GSprite {
	static final int kSpeedProperty = 0;
	static final int kColorShiftProperty = 1;
	static final int kColorProperty = 2;
	
	/**
	 * Color runs 0 to 359 in six bands of 60, each blending one row of kMod into the next; kMod
	 * has seven rows so the last band can read row 6.
	 */
	static final int kMaxColor = 360;

	static final int[][] kMod = new int[][] {{255, 255, 000}, {127, 255, 127}, {000, 255, 255}, {127, 127, 255}, {255, 000, 255}, {255, 127, 127}, {255, 255, 000}};
	
	int cColor;
	
	boolean cTouched = false;
	
	public BouncingBall(int type)
	{
		super(type);
	}
	
	public void draw(int[] pixels, int width, int left, int top)
	{
		// Skips drawing when the sprite lies wholly outside the target area, whose height is
		// pixels.length / width.
		if (((getRight() >> 10) < left) || ((getBottom() >> 10) < top) || ((getLeft() >> 10) >= left + width) || ((getTop() >> 10) >= top + pixels.length / width))
			return;
		
		// Blends row cColor / 60 into the next row by cColor % 60, and the two weights always sum
		// to 59; at cColor 30 red is (127*30 + 255*29) / 60 = 186.
		int r = (kMod[(cColor * 6) / kMaxColor + 1][0] * (cColor % 60) + kMod[(cColor * 6) / kMaxColor][0] * ((kMaxColor - cColor - 1) % 60)) / 60;
		int g = (kMod[(cColor * 6) / kMaxColor + 1][1] * (cColor % 60) + kMod[(cColor * 6) / kMaxColor][1] * ((kMaxColor - cColor - 1) % 60)) / 60;
		int b = (kMod[(cColor * 6) / kMaxColor + 1][2] * (cColor % 60) + kMod[(cColor * 6) / kMaxColor][2] * ((kMaxColor - cColor - 1) % 60)) / 60;
		
		// The tint is set on the image only for this draw and reset to all-ones afterwards, so
		// later draws of the same image are untinted.
		GPixels image = cForm.getImage(0);
		((BouncingPixels)image).setColorMod((r << 16) + (g << 8) + b);
		image.drawWrapped(pixels, width, getLeft() >> 10, getTop() >> 10, 0, left, top);
		((BouncingPixels)image).setColorMod(0xFFFFFFFF);
	}
	
	public void moveCanNotPassSolid()
	{
		setTouchingSolid(false);
		if (getSpeedX() != 0) {
			int index; 
			int resetPixel;
			if (getSpeedX() > 0) {
				// Speed is capped at one pixel less than a tile per frame, so a single move cannot
				// skip over a whole solid tile.
				if (getSpeedX() > ((GTileForm.getTileWidth() - 1) << 10))
					setSpeedX(((GTileForm.getTileWidth() - 1) << 10));
				// index is the tile column the leading edge reaches after this move; resetPixel
				// sits half the collision width (width << 9 in fixed point) before that column's
				// left edge, so column 2 of 16-pixel tiles gives 32 pixels minus half the width.
				index = (getCollisionRight() + getSpeedX() - 1 >> 10) / GTileForm.getTileWidth();
				resetPixel = (index * (GTileForm.getTileWidth() << 10)) - (getCurrentCollisionWidth() << 9);
			} else {
				if (getSpeedX() < -((GTileForm.getTileWidth() - 1) << 10))
					setSpeedX(-((GTileForm.getTileWidth() - 1) << 10));
				index = getCollisionLeft() + getSpeedX() >> 10;
				index = index / GTileForm.getTileWidth();
				// Moving left, the reset point is half the collision width past the right edge of
				// the blocking column.
				resetPixel = ((index + 1) * (GTileForm.getTileWidth() << 10)) + (getCurrentCollisionWidth() << 9);
			}
			
			// Rows covered by the collision box; the -1 keeps a box ending exactly on a tile
			// boundary out of the next row.
			int topTile = (getCollisionTop() >> 10) / GTileForm.getTileHeight();
			int bottomTile = ((getCollisionBottom() >> 10) - 1) / GTileForm.getTileHeight();
			
			boolean canNotPassSolid = false;
			// A target column outside the level is never tested, so the ball moves freely there.
			if ((index < cLevel.getWidth()) && (index >= 0)) {
				if (topTile < 0)
					topTile = 0;
				else if (bottomTile >= cLevel.getHeight())
					bottomTile = cLevel.getHeight() - 1;

				if (topTile <= bottomTile) {
					for (int r = topTile; r <= bottomTile; r++) {
						if (((index >= 0) && (index < cLevel.getWidth())) && ((r >= 0) && (r < cLevel.getHeight()))) {
							if (GTileForm.get(cLevel.getTile(index, r)).getSolid())
								canNotPassSolid = true;
						}
					}
				}
			}
			
			// On a hit the ball snaps against the tile, reverses this axis and does not advance
			// along it this frame; otherwise it moves by its full speed.
			if (canNotPassSolid) {
				setTouchingSolid(true);
				setLocationX(resetPixel);
				setSpeedX(-getSpeedX());
			} else {
				setLocationX(getLocationX() + getSpeedX());
			}
		}
		// The vertical pass runs after the horizontal one, so it uses the already updated x
		// position.
		if (getSpeedY() != 0) {
			int index; 
			int resetPixel;
			if (getSpeedY() > 0) {
				if (getSpeedY() > ((GTileForm.getTileHeight() - 1) << 10))
					setSpeedY(((GTileForm.getTileHeight() - 1) << 10));
				index = (getCollisionBottom() + getSpeedY() - 1 >> 10) / GTileForm.getTileHeight();
				resetPixel = (index * (GTileForm.getTileHeight() << 10)) - (getCurrentCollisionHeight() << 9);
			} else {
				if (getSpeedY() < -((GTileForm.getTileHeight() - 1) << 10))
					setSpeedY(-((GTileForm.getTileHeight() - 1) << 10));
				index = getCollisionTop() + getSpeedY() >> 10;
				index = index / GTileForm.getTileHeight();
				resetPixel = ((index + 1) * (GTileForm.getTileHeight() << 10)) + (getCurrentCollisionHeight() << 9);
			}
			
			int leftTile = (getCollisionLeft() >> 10) / GTileForm.getTileWidth();
			int rightTile = ((getCollisionRight() >> 10) - 1) / GTileForm.getTileWidth();
			
			boolean canNotPassSolid = false;
			if ((index < cLevel.getHeight()) && (index >= 0)) {
				if (leftTile < 0)
					leftTile = 0;
				else if (rightTile >= cLevel.getWidth())
					rightTile = cLevel.getWidth() - 1;

				if (leftTile <= rightTile) {
					for (int c = leftTile; c <= rightTile; c++) {
						if (((c >= 0) && (c < cLevel.getWidth()))	&& ((index >= 0) && (index < cLevel.getHeight()))) {
							if (GTileForm.get(cLevel.getTile(c, index)).getSolid())
								canNotPassSolid = true;
						}
					}
				}
			}
			
			if (canNotPassSolid) {
				setTouchingSolid(true);
				setLocationY(resetPixel);
				setSpeedY(-getSpeedY());
			} else {
				setLocationY(getLocationY() + getSpeedY());
			}
		}
	}
	
	public void preProcess(int frame)
	{		
		if (frame == 0) {
			// Frame 0 takes the start color and speed from the sprite properties and picks a
			// random direction, so the speed property is the magnitude in pixels per frame.
			cColor = getNumber(kColorProperty);
			
			double angle = Math.random() * 2 * Math.PI;
			setSpeedX((int)(getNumber(kSpeedProperty) * Math.cos(angle) * 1024));
			setSpeedY((int)(getNumber(kSpeedProperty) * Math.sin(angle) * 1024));
		}
		
		// Color advances by the shift property each frame and wraps below 360.
		cColor = (cColor + getNumber(kColorShiftProperty)) % kMaxColor;
	}
	
	public void postProcess(int frame)
	{
		// Removal waits for postProcess; collideWith only sets the flag.
		if (cTouched)
			cLevel.removeSprite(this);
	}
	
	
	
	public void collideWith(GSprite other, int frame)
	{
		if (other instanceof BouncingPlayer)
			cTouched = true;
	}
}
