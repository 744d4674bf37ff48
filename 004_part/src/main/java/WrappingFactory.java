/*
 * Builds WrappingPlayer for sprite type 0 and WrappingBall for type 1, leaving other types to
 * GFactory.
 */
import glib.GFactory;
import glib.GSprite;

public class WrappingFactory extends GFactory
{
	public GSprite newSprite(int anType)
	{
		if(anType == 0)
			return new WrappingPlayer(anType);
		else if(anType == 1)
			return new WrappingBall(anType);
		else
			return super.newSprite(anType);
	}
}
