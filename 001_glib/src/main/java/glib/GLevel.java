/*
 * GLevel keeps one game level: a grid of tile prototype indices stored as cTile[x][y], a start
 * scroll position, a property set and an ordered sprite array. It also keeps a static table of
 * every level, filled by readAllFromFile or clearAll. nextFrame runs each sprite through
 * preProcess, move, removal of sprites that left the level, pairwise collision and postProcess.
 * During those phases the two disable flags block addSprite and removal. The static count setters
 * push new property counts into every level already in the table.
 */
package glib;

import java.io.IOException;

public class GLevel
implements Cloneable {
//------------------------------------------------------------------------------
//protection

	protected static GLevel[] sLevel;
	/**
	 * These limits match the 12-bit width and height fields that readFromFile reads.
	 */
	public static final int kMaxWidth  = 0x0FFF; //4095
	public static final int kMaxHeight = 0x0FFF; //4095
	/**
	 * These counts are shared by all levels; clear sizes each new level's properties from them.
	 */
	protected static int sNumberCount;
	protected static int sFlagCount;
	protected static int sTextCount;

	/**
	 * nextFrame sets these flags to gate addSprite, removeSprite and removeInvalidSprites during
	 * its phases.
	 */
	protected boolean cDisableAddSprite = false;
	protected boolean cDisableRemoveSprite = false;
	protected GProperties cProperties;
	protected int[][] cTile;  //x, y
	/**
	 * Array order sets the order of processing and of collision pairs, and removals shift later
	 * sprites down, so stored indices go stale.
	 */
	protected GSprite[] cSprite; //position is important!
	protected int cStartScrollX;
	protected int cStartScrollY;

//------------------------------------------------------------------------------

	public void readFromFile(GBitReader fileReader)
	throws IOException {
		if (fileReader == null) {throw new IOException("GLevel.readFromFile: invalid file");}
		// An 8-bit version byte; only version 1 is understood.
		int version = fileReader.pullInt(8);
		if (version == 1) {
			//---properties
			cProperties.readFromFile(fileReader);

			//---tile
			int width = fileReader.pullInt(12); //0..kMaxWidth
			int height = fileReader.pullInt(12); //0..kMaxHeight
			// Tiles are stored row by row, so data[y * width + x] lands in cTile[x][y]; with width
			// 40, tile (2,3) comes from data[122].
			int[] data = fileReader.decompress(width * height, 16);
			cTile = new int[width][height];
			int index = 0;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					cTile[x][y] = data[index++];
				}}

			//---scroll
			cStartScrollX = fileReader.pullInt(16);
			cStartScrollY = fileReader.pullInt(16);

			//---sprite
			int spriteCount = fileReader.pullInt(12); //0..4095
			cSprite = new GSprite[spriteCount];
			for (int i = 0; i < spriteCount; i++) {
				// Each sprite record starts with an 8-bit prototype index, which is passed to the
				// factory together with the same reader.
				cSprite[i] = GFactory.createSprite(fileReader.pullInt(8), fileReader);
				// Gives the sprite a link back to its owning level.
				cSprite[i].setLevel(this);
			}
		} else {throw new IOException("GLevel.readFromFile: Unknown version: " + version);}
	}

//------------------------------------------------------------------------------
//public

	public Object clone() {
		GLevel clone = null;
		// super.clone copies fields shallowly, including the flags and scroll values; the catch
		// cannot fire because the class implements Cloneable.
		try {clone = (GLevel)super.clone();} catch (CloneNotSupportedException e) {}
		// Properties, tiles and sprites are copied deeply so that edits to the clone leave this
		// level unchanged.
		clone.cProperties = (GProperties)(cProperties.clone());

		//copy tile
		clone.cTile = new int[this.getWidth()][this.getHeight()];
		for (int i = 0; i < cTile.length; i++) { //x
			System.arraycopy(cTile[i], 0, clone.cTile[i], 0, cTile[i].length);
		}

		//copy sprite
		clone.cSprite = new GSprite[cSprite.length];
		for (int i = 0; i < cSprite.length; i++) {
			clone.cSprite[i] = (GSprite)(cSprite[i].clone());
			// Each copied sprite is pointed at the clone, not at this level.
			clone.cSprite[i].setLevel(clone);
		}

		return clone;
	}

//------------------------------------------------------------------------------
//constructor and style elements

	public GLevel() {
		clear();
	}

	/**
	 * Resets to a 16x16 grid of tile 0, properties sized by the current static counts, and no
	 * sprites.
	 */
	public void clear() {
		cProperties = GFactory.createProperties();
		cProperties.clear(sNumberCount, sFlagCount, sTextCount);
		cTile = new int[16][16]; //256 tiles (x,y)
		cStartScrollX = 0;
		cStartScrollY = 0;
		cSprite = new GSprite[0];
	}

	/**
	 * Removal is blocked during preProcess, move and collision, and allowed for the off-level
	 * sweep and during postProcess. Adding is blocked from move until the end.
	 */
	public void nextFrame(int frame) {
		if (getSpriteCount() > 0) {
			cDisableRemoveSprite = true;
			// The count is re-read on each pass, so sprites added during preProcess are also
			// preprocessed in this loop.
			for (int i = 0; i < getSpriteCount(); i++) {
				cSprite[i].preProcess(frame);
			}
			cDisableAddSprite = true;
			for (int i = 0; i < getSpriteCount(); i++) {
				cSprite[i].move(frame);
			}
			cDisableRemoveSprite = false;
			removeInvalidSprites();
			cDisableRemoveSprite = true;

			//collision detection. removing sprites forbidden!
			for (int i = 1; i < getSpriteCount(); i++) {
				for (int j = 0; j < i; j++) {
					GSprite si = cSprite[i];
					GSprite sj = cSprite[j];
					if ((si.getCollisionRight() > sj.getCollisionLeft()) &&
					(si.getCollisionBottom() > sj.getCollisionTop()) &&
					(sj.getCollisionRight() > si.getCollisionLeft()) &&
					(sj.getCollisionBottom() > si.getCollisionTop())) {
						// Each side is told of the hit only if its own detect flag is set.
						if (si.getDetectCollision()) {si.collideWith(sj, frame);}
						if (sj.getDetectCollision()) {sj.collideWith(si, frame);}
					}
				}
			}
			cDisableRemoveSprite = false;
			//in reverse order
			for (int i = getSpriteCount() - 1; i >= 0; i--) {
				cSprite[i].postProcess(frame);
			}

			cDisableAddSprite = false;
		}
	}

//------------------------------------------------------------------------------
//tile

	public int getTile(int x, int y) {
		// If throwOB returns, the coordinate falls back to 0, so the tile at column or row 0 is
		// returned.
		if ((x < 0) || (x >= getWidth())) {GOutput.throwOB("x", x, 0, getWidth() - 1); x = 0;}
		if ((y < 0) || (y >= getHeight())) {GOutput.throwOB("y", y, 0, getHeight() - 1); y = 0;}
		return cTile[x][y];
	}

	public void setTile(int x, int y, int prototypeIndex) {
		// An out-of-range write is reported and ignored.
		if ((x < 0) || (x >= getWidth())) {GOutput.throwOB("x", x, 0, getWidth() - 1); return;}
		if ((y < 0) || (y >= getHeight())) {GOutput.throwOB("y", y, 0, getHeight() - 1); return;}
		cTile[x][y] = prototypeIndex;
	}

//------------------------------------------------------------------------------
//sprite

	public GSprite getSprite(int index) {
		if (getSpriteCount() == 0) {GOutput.throwRuntime("getSprite: spriteCount = 0"); return null;}
		if ((index < 0) || (index >= getSpriteCount())) {GOutput.throwOB("index", index, 0, getSpriteCount() - 1); return null;}
		return cSprite[index];
	}

	/**
	 * Finds the nearest sprite by squared distance from its location, keeping the lower index on
	 * ties. Sprites at (0,0) and (3,4) queried at (3,3) score 18 and 1, so the result is 1.
	 * Returns -1 when there are no sprites.
	 */
	public int getSpriteIndex(int x, int y) {
		if (getSpriteCount() <= 0) {return -1;}
		int nearestIndex = 0;
		double nearestPow2 = Math.pow(cSprite[0].getLocationX() - x, 2) + Math.pow(cSprite[0].getLocationY() - y, 2);
		for (int i = 1; i < getSpriteCount(); i++) {
			double pow2 = Math.pow(cSprite[i].getLocationX() - x, 2) + Math.pow(cSprite[i].getLocationY() - y, 2);
			if (pow2 < nearestPow2) {nearestPow2 = pow2; nearestIndex = i;}
		}
		return nearestIndex;
	}

	public GSprite getSprite(int x, int y) {
		if (getSpriteCount() <= 0) {return null;}
		return cSprite[getSpriteIndex(x, y)];
	}

	public GSprite addSprite(int locationX, int locationY, int prototypeIndex) {
		if (cDisableAddSprite) {
			GOutput.throwRuntime("GSprite.addSprite(): not allowed during postProcess() and collideWith().");
			return null;
		}
		GSprite[] old = cSprite;
		// The array grows by one on each call, and the new sprite goes last, so later loops handle
		// it after older ones.
		cSprite = new GSprite[old.length + 1];
		for (int i = 0; i < old.length; i++) {cSprite[i] = old[i];}
		cSprite[old.length] = GFactory.createSprite(prototypeIndex);
		cSprite[old.length].setLevel(this);
		// initialize runs after setLevel, so the sprite already has its level when it is placed.
		cSprite[old.length].initialize(locationX, locationY);
		return cSprite[old.length];
	}

	public void removeInvalidSprites() {
		if (cDisableRemoveSprite) {
			GOutput.throwRuntime("GSprite.removeInvalidSprites(): not allowed during preProcess() and collideWith().");
			return;
		}
		int i = 0;
		while (i < getSpriteCount()) {
			// Positions are in 1/1024 pixel (<< 10). A level 40 tiles wide with 16-pixel tiles
			// ends at 640 << 10 = 655360, and a sprite is dropped once its left edge passes that
			// point or its right or bottom edge is below 0.
			if ((cSprite[i].getRight() < 0) || (cSprite[i].getBottom() < 0)  ||
			(cSprite[i].getLeft() > (getWidth() * GTileForm.getTileWidth()) << 10) ||
			(cSprite[i].getTop() > (getHeight() * GTileForm.getTileHeight()) << 10)) {
				removeSprite(i);
				//not i++; because all sprites are moved to left
			} else {
				i++;
			}
		}
	}

	public void removeSprite(int spriteIndex) {
		if (cDisableRemoveSprite) {
			GOutput.throwRuntime("GSprite.removeSprite(): not allowed during preProcess() and collideWith().");
			return;
		}
		if ((spriteIndex < 0) || (spriteIndex >= getSpriteCount())) {GOutput.throwOB("index", spriteIndex, 0, getSpriteCount() - 1); return;}
		// The removed sprite is detached before the array is rebuilt.
		cSprite[spriteIndex].setLevel(null);
		if (getSpriteCount() == 1) {
			cSprite = new GSprite[0];
		} else {
			GSprite[] old = cSprite;
			cSprite = new GSprite[old.length - 1];
			// Sprites before the index are copied unchanged and later ones move down one; removing
			// index 1 of 4 gives old[0], old[2], old[3].
			if (spriteIndex > 0) {for (int i = 0; i < spriteIndex; i++) {cSprite[i] = old[i];}}
			if (spriteIndex < cSprite.length) {for (int i = spriteIndex; i < cSprite.length; i++) {cSprite[i] = old[i + 1];}}
		}
	}

	/**
	 * Matches by identity, removes only the first match, and does nothing if the sprite is absent.
	 */
	public void removeSprite(GSprite sprite) {
		for (int i = 0; i < getSpriteCount(); i++) {
			if (sprite == getSprite(i)) {removeSprite(i); return;}
		}
	}

//------------------------------------------------------------------------------
//getter (or trivial) elements
//ask the cProperties directly and not clone

	public GProperties getProperties() {return cProperties;}

	public int getNumber(int index) {return cProperties.getNumber(index);}

	public boolean getFlag(int index) {return cProperties.getFlag(index);}

	public String getText(int index) {return cProperties.getText(index);}

	public int getWidth() {return cTile.length;}

	public int getHeight() {return cTile[0].length;}

	public int getStartScrollX() {return cStartScrollX;}

	public void setStartScrollX(int startScrollX) {cStartScrollX = startScrollX;}

	public int getStartScrollY() {return cStartScrollY;}

	public void setStartScrollY(int startScrollY) {cStartScrollY = startScrollY;}

	public int getSpriteCount() {return cSprite.length;}

	public void updateSpriteInstanceStatCount(int statType) {
		if (getSpriteCount() > 0) {
			for (int i = 0; i < getSpriteCount(); i++) {
				getSprite(i).updateStatCount(statType);
			}
		}
	}

//------------------------------------------------------------------------------
//static

	public static int getStaticNumberCount() {return sNumberCount;}

	public static void setStaticNumberCount(int count) {
		// After validation, every level already loaded has its properties resized; levels created
		// later pick up the count through clear.
		if ((count < 0) || (count > GProperties.kMaxCount)) {GOutput.throwOB("numberCount", count, 0, GProperties.kMaxCount); return;}
		sNumberCount = count;
		for (int i = 0; i < getCount(); i++) {
			sLevel[i].getProperties().setNumberCount(sNumberCount);
		}
	}
	public static int getStaticFlagCount() {return sFlagCount;}

	public static void setStaticFlagCount(int count) {
		if ((count < 0) || (count > GProperties.kMaxCount)) {GOutput.throwOB("flagCount", count, 0, GProperties.kMaxCount); return;}
		sFlagCount = count;
		for (int i = 0; i < getCount(); i++) {
			sLevel[i].getProperties().setFlagCount(sFlagCount);
		}
	}
	public static int getStaticTextCount() {return sTextCount;}

	public static void setStaticTextCount(int count) {
		if ((count < 0) || (count > GProperties.kMaxCount)) {GOutput.throwOB("textCount", count, 0, GProperties.kMaxCount); return;}
		sTextCount = count;
		for (int i = 0; i < getCount(); i++) {
			sLevel[i].getProperties().setTextCount(sTextCount);
		}
	}

	public static void readAllFromFile(GBitReader fileReader)
	throws IOException {
		GOutput.logln("reading levels");
		if (fileReader == null) {throw new IOException("GLevel.readAllFromFile: invalid file");}
		int version = fileReader.pullInt(8);
		GOutput.logln("version " + version);
		if (version == 1) {
			GOutput.log("id ");
			//---static properties
			sNumberCount = fileReader.pullInt(8);
			sFlagCount = fileReader.pullInt(8);
			sTextCount = fileReader.pullInt(8);

			//---levels
			int levelCount = fileReader.pullInt(8);
			// A file with zero levels is rejected, so the table is never empty after a successful
			// read.
			if (levelCount == 0) {throw new IOException("GLevel.readAllFromFile: invalid file format");}
			sLevel = new GLevel[levelCount];
			for (int i = 0; i < levelCount; i++) {
				GOutput.log(i + " ");
				sLevel[i] = GFactory.createLevel(fileReader);
			}
			GOutput.logln("done");
		} else {throw new IOException("GLevel.readAllFromFile: unknown version: " + version);}
	}

	public static void clearAll() {
		// Leaves exactly one fresh level in the table.
		sLevel = new GLevel[1];
		sLevel[0] = GFactory.createLevel();
	}

	public static int getCount() {
		if (sLevel == null) {
			return 0;
		} else {
			return sLevel.length;
		}
	}

	public static GLevel get(int index) {
		//out of range index is reported, then clamped
		if ((index < 0) || (index >= getCount())) {GOutput.throwOB("index", index, 0, getCount() - 1);}
		if (index < 0) {index = 0;}
		if (index > (getCount() - 1)) {index = getCount() - 1;}
		return sLevel[index];
	}

}
