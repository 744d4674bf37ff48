/*
 * Supplies the game's own pixel, tile and sprite classes to glib: sprite type 0 becomes the
 * player, type 1 a ball, other types use the default.
 */
import glib.GFactory;
import glib.GPixels;
import glib.GSprite;
import glib.GTileForm;

public class BouncingFactory extends GFactory {
	
	public GPixels newPixels() {
		return new BouncingPixels();
	}
	
	public GTileForm newTileForm() {
		return new BouncingTile();
	}
	
	public GSprite newSprite(int type) {
		if (type == 0)
			return new BouncingPlayer(type);
		else if (type == 1)
			return new BouncingBall(type);
		return super.newSprite(type);
	}

}
