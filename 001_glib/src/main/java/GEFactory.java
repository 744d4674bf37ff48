/*
 * Returns editor GE objects whenever this factory is asked for a level, pixels, a sprite, a sprite
 * form, a tile form or properties.
 */
import glib.GFactory;
import glib.GLevel;
import glib.GPixels;
import glib.GProperties;
import glib.GSprite;
import glib.GSpriteForm;
import glib.GTileForm;

/**Factory for Editor elements, handling creation of new Levels, Sprites etc..
*/
public class GEFactory extends GFactory{
	public GLevel newLevel(){
		return new GELevel();
	}
	
	public GPixels newPixels(){
		return new GEPixels();
	}
	
	/**
	 * The sprite type is passed unchanged to the GESprite constructor; this factory neither checks
	 * nor maps it.
	 */
	public GSprite newSprite(int type){
		return new GESprite(type);
	}
	
	public GSpriteForm newSpriteForm(){
		return new GESpriteForm();
	}
	
	public GTileForm newTileForm(){
		return new GETileForm();
	}
	
	public GProperties newProperties(){
		return new GEProperties();
	}
}
