/*
 * Writes a sprite record: version 1, its properties, a 16-bit location with the low 10 bits
 * shifted off (5120 is written as 5), then collision settings. cProperties must be a GEProperties.
 */
import glib.GSprite;

import java.io.IOException;

public class GESprite extends GSprite
{
	public GESprite(int inType)
	{
		super(inType);
	}

	public void writeToFile(GEBitWriter inFile) throws IOException
	{
		if (inFile == null)
			throw new IOException("GESprite.writeToFile: invalid file");

		inFile.pushInt(8, 1);
		((GEProperties)cProperties).writeToFile(inFile);

		inFile.pushInt(16, cLocationX >> 10);
		inFile.pushInt(16, cLocationY >> 10);

		inFile.pushBoolean(getCanPassSolidTiles());
		inFile.pushInt(16, getCollisionEffect());
		inFile.pushBoolean(getDetectCollision());
		inFile.pushInt(8, getCollisionWidth());
		inFile.pushInt(8, getCollisionHeight());
	}
}
