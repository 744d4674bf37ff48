/*
 * Moves a ball sprite that takes its speed, starting hue and hue step from its numbered
 * properties. preProcess on frame 0 reads the starting hue and gives the ball a random direction,
 * then every frame advances cColor and reduces it modulo kMaxColor. draw cross-fades between two
 * neighboring images out of six according to cColor, and moveCanNotPassSolid moves along x then y,
 * reversing a speed when the ball strikes a solid tile.
 */
import glib.GPixels;
import glib.GSprite;
import glib.GTileForm;

/**
   A ball whose props give its speed, its starting color and its
   color cycle rate.
*/
public class WrappingBall extends GSprite
{
	/**
	 * Indices passed to getNumber to read the ball's properties.
	 */
	static final int kSpeedProperty = 0;
	static final int kColorShiftProperty = 1;
	static final int kColorProperty = 2;
	/**
	 * Hue range; draw splits it into six bands 60 wide, one per image.
	 */
	static final int kMaxColor = 360;
	
	int cColor;
	
	/**
	   Makes new ball.
	*/
	public WrappingBall(int anType)
	{
		super(anType);
	}

	/**
	   Draws the ball picking colors based on cColor.
	*/
	public void draw(int[] anPixels, int anBufferWidth, int anOriginX,
					 int anOriginY)
	{
		// Skips drawing when the ball's box, converted from 10-bit fixed point by >> 10, lies
		// wholly outside the buffer window, whose height is the pixel count divided by the width.
		if(getRight() >> 10 < anOriginX || getBottom() >> 10 < anOriginY
		   || getLeft() >> 10 >= anOriginX + anBufferWidth
		   || getTop() >> 10 >= anOriginY + anPixels.length / anBufferWidth)
			return;
		
		// Example: cColor 150 gives image 2, next image 3 and alpha (150 % 60) * 255 / 60 = 127,
		// so image 3 is laid at about half strength over image 2; cColor 330 gives image 5 and
		// wraps the next image to 0.
		int nImage = cColor * 6 / kMaxColor;
		int nNextImage = (nImage + 1) % 6;
		int nNextImageAlpha = (cColor % (kMaxColor / 6)) * 255 / (kMaxColor /
																 6);
		cForm.getImage(nImage).drawWrapped(anPixels,anBufferWidth,
								  getLeft() >> 10,getTop() >> 10,0,anOriginX,
								  anOriginY);
		GPixels cNextImage = cForm.getImage(nNextImage);
		cNextImage.setAlphaMod(nNextImageAlpha);
		cNextImage.drawWrapped(anPixels,anBufferWidth,
								  getLeft() >> 10,getTop() >> 10,0,anOriginX,
								  anOriginY);
		// Restores full alpha so later draws of this image are not faded.
		cNextImage.setAlphaMod(255);
	}

	/**
	   Bounces off solids by reversing the speed.
	*/
	public void moveCanNotPassSolid()
	{
		int nNewLocation;
		int nTileX;
		int nTileY;
		int nLeftTile;
		int nRightTile;
		int nTopTile;
		int nBottomTile;
		int nSolidFound;
		// Each axis is moved separately, x first, so the y check uses the updated x position.
		setTouchingSolid(false);
		if(getSpeedX() != 0)
		{
			if(getSpeedX() > 0)
			{
				// Speed is capped one pixel under a tile width so a single step cannot pass over a
				// whole tile.
				if(getSpeedX() > GTileForm.getTileWidth() - 1 << 10)
					setSpeedX(GTileForm.getTileWidth() - 1 << 10);
				// Tile column the leading right edge enters; the -1 keeps an edge lying exactly on
				// a boundary in the left tile. nNewLocation is half a collision width (<< 9) left
				// of that tile's left edge. With 16-pixel tiles, a right edge at 94 and speed 5,
				// the column is 98 / 16 = 6 and the snap point is 96.
				nNewLocation = (getCollisionRight() + getSpeedX() - 1) >> 10;
				nTileX = nNewLocation / GTileForm.getTileWidth();
				nNewLocation = (nTileX) * (GTileForm.getTileWidth() << 10) -
				    (getCurrentCollisionWidth() << 9);
			}
			else
			{
				if(getSpeedX() < -(GTileForm.getTileWidth() -1 << 10))
					setSpeedX(-(GTileForm.getTileWidth() - 1 << 10));
				nNewLocation = (getCollisionLeft() + getSpeedX()) >> 10;
				nTileX = nNewLocation / GTileForm.getTileWidth();
				nNewLocation = (nTileX + 1) * (GTileForm.getTileWidth() << 10) +
					(getCurrentCollisionWidth() << 9);
			}
			// Rows spanned by the box with its bottom edge exclusive; columns outside the level
			// count as open, and rows are clamped to the level.
			nTopTile = getCollisionTop() >> 10;
			nTopTile /= GTileForm.getTileHeight();
			nBottomTile = (getCollisionBottom() >> 10) - 1;
			nBottomTile /= GTileForm.getTileHeight();
			nSolidFound = 0;
			if(nTileX < cLevel.getWidth() && nTileX >= 0)
			{
				if(nTopTile < 0)
					nTopTile = 0;
				else if(nBottomTile >= cLevel.getHeight())
					nBottomTile = cLevel.getHeight()-1;
				if(nTopTile <= nBottomTile)
				{
					for(nTileY = nTopTile; nTileY <= nBottomTile; nTileY++)
					{
						if(nTileX >= 0 && nTileX < cLevel.getWidth()
						   && nTileY >= 0 && nTileY < cLevel.getHeight()
						   && GTileForm.get(cLevel.getTile(nTileX,nTileY)).
						   getSolid())
							nSolidFound = 1;//Solid found#
					}
				}
			}
			// On a hit the ball is snapped against the tile and its x speed reversed, which makes
			// it bounce.
			if(nSolidFound != 0)//deal with collision#
			{
				setTouchingSolid(true);
				setLocationX(nNewLocation);
				setSpeedX(-getSpeedX());
			}
			else
				setLocationX(getLocationX() + getSpeedX());
		}
		// The y axis repeats the same steps with rows and columns exchanged.
		if(getSpeedY() != 0)
		{
			if(getSpeedY() > 0)
			{
				//check moving down collision#
				if(getSpeedY() > GTileForm.getTileHeight() - 1 << 10)
					setSpeedY(GTileForm.getTileHeight() - 1 << 10);
				nNewLocation = (getCollisionBottom() + getSpeedY() - 1) >> 10;
				nTileY = nNewLocation / GTileForm.getTileHeight();
				nNewLocation = (nTileY) * (GTileForm.getTileHeight() << 10) -
					(getCurrentCollisionHeight() << 9);
			}
			else
			{
				//check moving up collision#
				if(getSpeedY() < -(GTileForm.getTileHeight() -1 << 10))
					setSpeedY(-(GTileForm.getTileHeight() - 1 << 10));
				nNewLocation = (getCollisionTop() + getSpeedY()) >> 10;
				nTileY = nNewLocation / GTileForm.getTileHeight();
				nNewLocation = (nTileY + 1) * (GTileForm.getTileHeight() << 10) +
				(getCurrentCollisionHeight() << 9);
			}
			nLeftTile = getCollisionLeft() >> 10;
			nLeftTile /= GTileForm.getTileWidth();
			nRightTile = (getCollisionRight() >> 10) - 1;
			nRightTile /= GTileForm.getTileWidth();
			nSolidFound = 0;
			if(nTileY < cLevel.getHeight() && nTileY >= 0)
			{
				if(nLeftTile < 0)
					nLeftTile = 0;
				else if(nRightTile >= cLevel.getWidth())
					nRightTile = cLevel.getWidth()-1;
				if(nLeftTile <= nRightTile)
				{
					for(nTileX = nLeftTile; nTileX <= nRightTile; nTileX++)
					{
						if(nTileX >= 0 && nTileX < cLevel.getWidth()
						   && nTileY >= 0 && nTileY < cLevel.getHeight()
							&& GTileForm.get(cLevel.getTile(nTileX,nTileY)).
							getSolid())
							nSolidFound = 1;//Solid found#
					}
				}
			}
			if(nSolidFound != 0)//deal with collision#
			{
				setTouchingSolid(true);
				setLocationY(nNewLocation);
				setSpeedY(-getSpeedY());
			}
			else
				setLocationY(getLocationY() + getSpeedY());
		}
	}

	/**
	   On the first frame sets the starting color and a random
	   direction, then cycles the color every frame.
	*/
	public void preProcess(int anFrame)
	{
		if(anFrame == 0)
		{
			cColor = getNumber(kColorProperty);
			double nAngle = Math.random() * 2 * Math.PI;
			// The speed property times 1300 gives a fixed-point speed in the random direction;
			// speed 2 at angle 0 gives 2600, about 2.5 pixels per frame.
			setSpeedX((int)(getNumber(kSpeedProperty) * Math.cos(nAngle) *
						  1300));
			setSpeedY((int)(getNumber(kSpeedProperty) * Math.sin(nAngle) *
						  1300));
		}
		// Runs on every frame, frame 0 included, so the first hue drawn is already one step past
		// the property value.
		cColor += getNumber(kColorShiftProperty);
		cColor %= kMaxColor;
	}
}
