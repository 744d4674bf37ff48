/*
 * Writes property values as three 8-bit counts (numbers, flags, texts), then each number in 16
 * bits, each flag as a boolean and each text through pushString(8, ...).
 */
import glib.GProperties;

import java.io.IOException;

public class GEProperties extends GProperties
{
	public void writeToFile(GEBitWriter inFile) throws IOException
	{
		inFile.pushInt(8, getNumberCount());
		inFile.pushInt(8, getFlagCount());
		inFile.pushInt(8, getTextCount());

		for (int i = 0; i < getNumberCount(); i++)
			inFile.pushInt(16, cNumber[i]);

		for (int i = 0; i < getFlagCount(); i++)
			inFile.pushBoolean(cFlag[i]);

		for (int i = 0; i < getTextCount(); i++)
			inFile.pushString(8, cText[i]);
	}
}
