package glib;

import java.io.IOException;

public class GTilePrototype implements Cloneable {

	protected GProperties cProperties;
	protected GPixels[] cImage;
	protected int cAnimationPeriod;
	protected boolean cSolid;

//	constructor and cloning
	public GTilePrototype() {
		clear();
	}
	public Object clone() {
		GTilePrototype result = null;
		try {
			result = (GTilePrototype)super.clone();
		} catch (CloneNotSupportedException e) {}
		// Properties and every frame image are cloned, so edits to the copy leave this prototype
		// unchanged.
		result.cProperties = (GProperties)cProperties.clone();
		result.cImage = new GPixels[cImage.length];
		for (int n = 0; n < cImage.length; n++)
			result.cImage[n] = (GPixels)cImage[n].clone();
		return result;
	}
//	reading a tile prototype
	public void readFromFile(BitFileReader bfIn) throws IOException {
		if (bfIn == null)
			throw new IOException("GTilePrototype.readFromFile: invalid file");
		int version = bfIn.pullInt(8);
		if (version == 1) {
			cProperties.readFromFile(bfIn);
			// The image count is an 8-bit field, 0 to 255.
			cImage = new GPixels[bfIn.pullInt(8)];
			for (int n = 0; n < cImage.length; n++)
				cImage[n] = GFactory.createPixels(bfIn);
			cAnimationPeriod = bfIn.pullInt(8);
			cSolid = bfIn.pullBoolean();
		}
		else
			throw new IOException("GTilePrototype.readFromFile: Unknown version: " + version);
	}
//	properties and animation
	public void clear() {
		cProperties = GFactory.createProperties();
		// Property sizes come from the static counts, so those must be set before prototypes are
		// created.
		cProperties.clear(sNumberCount, sFlagCount, sTextCount);
		cImage = new GPixels[1];
		cImage[0] = GFactory.createPixels();
		cAnimationPeriod = 0;
		cSolid = false;
	}
	public void draw(int frame, int[] dest, int destWidth, int sX1, int sY1, int sX2, int sY2, int offX, int offY) {
		getFrameImage(frame).drawTile(dest, destWidth, sX1, sY1, sX2, sY2, offX, offY);
	}
//	returns a reference to the GProperties object of this GTilePrototype
	public GProperties getProperties() { return cProperties	; }
//	equivalent to getProperties().getNumber(i)
	public int getNumber(int i) { return cProperties.getNumber(i); }
//	equivalent to getProperties().getFlag(i)
	public boolean getFlag(int i) { return cProperties.getFlag(i); }
//	equivalent to getProperties().getText(i)
	public String getText(int i) { return cProperties.getText(i);	}
//	returns the number of images that this TilePrototype has
	public int getImageCount() { return cImage.length; }
//	returns the image currently set based on the animation period
	public GPixels getFrameImage(int frameCounter) {
		// A period below 1, a single image or a negative counter always shows the first image.
		if (cAnimationPeriod < 1 || getImageCount() == 1 || frameCounter < 0)
			return cImage[0];
		// Each image shows for cAnimationPeriod frames and the sequence wraps. Example: period 4,
		// 3 images, frame 10 gives (10 / 4) % 3 = 2; frame 12 returns to image 0.
		return cImage[(frameCounter / cAnimationPeriod) % getImageCount()];
	}
//	returns image[n]
	public GPixels getImage(int n) {
		if (n < 0 || n >= getImageCount())
			GOutput.throwOB("index", n, 0, getImageCount() - 1);
		// If throwOB returns instead of throwing, the index is clamped into range.
		if (n < 0) n = 0;
		if (n > getImageCount() - 1) n = getImageCount() - 1;
		return cImage[n];
	}
//	returns the animation period
	public int getAnimationPeriod() { return cAnimationPeriod; }
//	sets the animation period, 0 for no animation, larger numbers slower animation
	public void setAnimationPeriod(int p) { cAnimationPeriod = p; }
//	returns whether this tile is solid
	public boolean getSolid() { return cSolid; }
//	sets whether this tile is solid
	public void setSolid(boolean solid) { cSolid = solid; }

// STATICS

//	number of properties that each prototype has
	protected static int sNumberCount, sFlagCount, sTextCount;
	protected static GTilePrototype[] sTilePrototype;
//	gets the current number of number properties that each prototype has.
//	pretty much unnecessary since getProperties().getNumberCount() is more accurate and specific.
	public static int getStaticNumberCount() { return sNumberCount; }
//	sets the number of number properties for each prototype
	public static void setStaticNumberCount(int n) {
		// The limit matches the 8-bit count read by readAllFromFile; if throwOB returns, the count
		// stays unchanged.
		if (n < 0 || n > GProperties.kMaxCount) {
			GOutput.throwOB( "numberCount" , n, 0, GProperties.kMaxCount);
			return;
		}
		sNumberCount = n;
		// Every loaded prototype is resized so all keep the same property counts.
		for (int c = 0; c < getCount(); c++)
			sTilePrototype[c].getProperties().setNumberCount(sNumberCount);
	}
//	gets the current number of flag properties that each prototype has
//	pretty much unnecessary since getProperties().getFlagCount() is more accurate and specific.
	public static int getStaticFlagCount() { return sFlagCount; }
//	sets the number of flag properties for each prototype.
	public static void setStaticFlagCount(int f) {
		if (f < 0 || f > GProperties.kMaxCount) {
			GOutput.throwOB( "flagCount" , f, 0, GProperties.kMaxCount);
			return;
		}
		sFlagCount = f;
		for (int c = 0; c < getCount(); c++)
			sTilePrototype[c].getProperties().setFlagCount(sFlagCount);
	}
//	gets the current number of text properties that each prototype has
//	pretty much unnecessary since getProperties().getTextCount() is more accurate and specific.
	public static int getStaticTextCount() { return sTextCount; }
//	sets the number of text properties for each prototype
	public static void setStaticTextCount(int t) {
		if (t < 0 || t > GProperties.kMaxCount) {
			GOutput.throwOB( "textCount" , t, 0, GProperties.kMaxCount);
			return;
		}
		sTextCount = t;
		for (int c = 0; c < getCount(); c++)
			sTilePrototype[c].getProperties().setTextCount(sTextCount);
	}

//	reads in all tile prototypes from a file
	public static void readAllFromFile(BitFileReader bfIn) throws IOException {
		GOutput.logln("reading tile prototypes");
		if (bfIn == null)
			throw new IOException("GTilePrototype.readAllFromFile: invalid file");
		int version = bfIn.pullInt(8);
		GOutput.logln("version " + version);
		if (version == 1) {
			GOutput.log("id ");
			// The counts are read before any prototype, since the prototypes are sized from them.
			sNumberCount = bfIn.pullInt(8);
			sFlagCount = bfIn.pullInt(8);
			sTextCount = bfIn.pullInt(8);
			int size = bfIn.pullInt(8);
			// At least one prototype is required because the tile size is taken from prototype 0.
			if (size == 0)
				throw new IOException("GTilePrototype.readAllFromFile: invalid file format");
			sTilePrototype = new GTilePrototype[size];
			for (int c = 0; c < sTilePrototype.length; c++) {
				GOutput.log(c + " ");
				sTilePrototype[c] = GFactory.createTilePrototype(bfIn);
			}
			GOutput.logln("done");
		}
		else
			throw new IOException("GTilePrototype.readAllFromFile: unknown version: " + version);
	}
//	resets everything by clearing all of the prototypes
	public static void clearAll() {
		// Keeps one blank prototype so getTileWidth and get(0) still find an entry.
		sTilePrototype = new GTilePrototype[1];
		sTilePrototype[0] = GFactory.createTilePrototype();
	}
//	returns the width of the tiles in the set
	public static int getTileWidth() {
		// Falls back to 16 when nothing is loaded.
		if (sTilePrototype == null
		  || sTilePrototype[0] == null
		  || sTilePrototype[0].getImage(0) == null)
			return 16;
		return sTilePrototype[0].getImage(0).getWidth();
	}
//	returns the height of the tiles in the set
	public static int getTileHeight() {
		if (sTilePrototype == null
		  || sTilePrototype[0] == null
		  || sTilePrototype[0].getImage(0) == null)
			return 16;
		return sTilePrototype[0].getImage(0).getHeight();
	}
//	gets the number of prototypes that are currently loaded
	public static int getCount() {
		if (sTilePrototype == null)
			return 0;
		return sTilePrototype.length;
	}
//	returns prototype[i]
	public static GTilePrototype get(int i) {
		if (i < 0 || i >= getCount())
			GOutput.throwOB("index", i, 0, getCount() - 1);
		// If throwOB returns instead of throwing, the index is clamped into range.
		if (i < 0) i = 0;
		if (i > getCount() - 1) i = getCount() - 1;
		return sTilePrototype[i];
	}

}
