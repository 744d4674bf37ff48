/*
 * Creates the sprite class for each prototype index: 0 is the head, 1 a body segment, other
 * indices below 6 are bugs, and the rest come from the base factory.
 */
import glib.GFactory;
import glib.GSprite;

public class SnakeFactory extends GFactory
{
	public GSprite newSprite( int prototypeIndex )
	{
		GSprite sprite;

		if (prototypeIndex == 0)
			sprite = new SnakeHead( prototypeIndex );
		else if (prototypeIndex == 1)
			sprite = new SnakeBody( prototypeIndex );
		else if (prototypeIndex < 6)
			sprite = new SnakeBug( prototypeIndex );
		else
			sprite = super.newSprite( prototypeIndex );

		return sprite;
	}
}
