/*
 * Backs the level editor on top of GLevel: it edits one level's tile grid and sprites, caches a
 * thumbnail, manages the level's editor window, and writes levels and property labels to a bit
 * stream. The static methods rebuild the shared sLevel array to add, copy, remove and reorder
 * levels. The tile-form and sprite-form reference methods renumber the indices stored in a level
 * after a form list changes. Labels are a static table with one row each for number, flag and text
 * properties, kept in step with the static property counts.
 */
import glib.GBitReader;
import glib.GFactory;
import glib.GLevel;
import glib.GOutput;
import glib.GPixels;
import glib.GProperties;
import glib.GTileForm;

import java.io.IOException;

public class GELevel extends GLevel
{
  /**
   * The thumbnail has one pixel per tile, so only the top-left 250 by 75 tiles of a larger level
   * appear in it.
   */
  public static final int kMaxThumbnailWidth = 250;
  public static final int kMaxThumbnailHeight = 75;
  /**
   * Rows 0, 1 and 2 hold number, flag and text labels. The table stays null until
   * readAllLabelsFromFile or clearLabels runs, and setLabelCount does nothing while it is null.
   */
  protected static String[][] sLabel = null;
  protected GELevelFrame cFrame;
  /**
   * Set by closeFrame and frameDisposed, and cleared by openFrame. While it is true, closeFrame
   * does not dispose the window again.
   */
  protected boolean cFrameDisposed;
  protected GPixels cThumbnail;
  /**
   * Pen position in tile coordinates, shared by moveTo and lineTo.
   */
  protected int cPenX;
  protected int cPenY;

  /**
   * Negative margins crop that side instead of padding it, as long as the result stays between 1
   * and 4095. For example, a 10x8 grid with addMargins(2, 1, 0, 0) becomes 12x9, and old tile
   * (0,0) lands at (2,1).
   */
  public void addMargins(int left, int top, int right, int bottom)
  {
    int w = getWidth() + left + right;
    int h = getHeight() + top + bottom;
    
    // width and height are stored with 12 bits
    if (w < 1 || h < 1 || w > 4095 || h > 4095)
    {
      System.err.println("addMargins canceled; w, h: " + w + ", " + h);
      return;
    }
    
    int temp[][] = new int[w][h];
    
    for (int y = 0; y < h; y++)
    {
      for (int x = 0; x < w; x++)
      {
        // Cells outside the old area get tile 0.
        if (x - left >= 0 && x - left < getWidth() && y - top >= 0 && y - top < getHeight()) temp[x][y] = cTile[x - left][y - top];
        else
          temp[x][y] = 0;
      }
    }
    
    cTile = temp;
    
    // shift sprites by the added left and top margins
    for (int s = 0; s < getSpriteCount(); s++)
    {
      // Sprite positions are scaled by 1024 per unit of tile width or height. A left margin of 2
      // with a tile width of 16 therefore adds 2*16*1024 = 32768.
      int x = getSprite(s).getLocationX() + 1024 * left * GTileForm.getTileWidth();
      int y = getSprite(s).getLocationY() + 1024 * top * GTileForm.getTileHeight();
      getSprite(s).setLocation(x, y);
    }
    
    // Runs after every sprite has been shifted, so it sees the final positions.
    removeInvalidSprites();
  }

  /**
   * Each pixel is the average of the first image of that tile's form. The cast requires those
   * images to be GEPixels.
   */
  public void createThumbnail()
  {
    cThumbnail = GFactory.createPixels();
    
    int w = getWidth();
    int h = getHeight();
    
    if (w > kMaxThumbnailWidth) w = kMaxThumbnailWidth;
    if (h > kMaxThumbnailHeight) h = kMaxThumbnailHeight;
    
    cThumbnail.setSize(w, h);
    
    for (int x = 0; x < w; x++)
    {
      for (int y = 0; y < h; y++)
      {
        cThumbnail.setPixel(x, y, ((GEPixels) GTileForm.get(getTile(x, y)).getImage(0)).getAverage());
      }
    }
  }

  public GPixels getThumbnail()
  {
    // Built lazily on first request; clone resets it, so a copy builds its own.
    if (cThumbnail == null) createThumbnail();
    
    return cThumbnail;
  }

  public Object clone()
  {
    // A copy opens its own editor window and builds its own thumbnail.
    GELevel clone = (GELevel) super.clone();
    clone.cFrame = null;
    clone.cThumbnail = null;
    return clone;
  }

  /**
   * An existing window is reused: it is only retitled and shown again.
   */
  public void openFrame(String name)
  {
    if (cFrame == null)
    {
      cFrame = new GELevelFrame(this, name);
      cFrame.show();
      cFrameDisposed = false;
    }
    else
    {
      cFrame.setTitle(name);
      cFrame.show();
      cFrameDisposed = false;
    }
  }

  public void renameFrame(String name)
  {
    if (cFrame != null) cFrame.setTitle(name);
  }

  public void closeFrame()
  {
    if (cFrame != null && cFrameDisposed == false)
    {
      cFrame.dispose();
      cFrame = null;
      cFrameDisposed = true;
    }
  }

  public GELevelFrame getFrame() { return cFrame; }

  /**
   * Called when the window has been disposed elsewhere. cFrame keeps its reference, and closeFrame
   * then skips dispose.
   */
  public void frameDisposed()
  {
    cFrameDisposed = true;
  }

  /**
   * Retitles each open window with its level's current index, so titles stay correct after levels
   * are reordered.
   */
  public static void updateFrames()
  {
    for (int l = 0; l < GLevel.getCount(); l++)
      if (getE(l).getFrame() != null)
      {
        getE(l).getFrame().setTitle("Level " + l);
        getE(l).getFrame().refresh();
      }
  }

  /**
   * Record layout: version 1 in 8 bits, the properties, 12-bit width and height, the compressed
   * tiles, 16-bit start scroll X and Y, a 12-bit sprite count, then for each sprite an 8-bit form
   * index followed by its data. The 12-bit size fields are why addMargins stops at 4095.
   */
  public void writeToFile(GEBitWriter file) throws IOException
  {
    if (file == null) throw new IOException("GELevel.writeToFile: invalid file");
    
    file.pushInt(8, 1);
    
    ((GEProperties) cProperties).writeToFile(file);
    
    file.pushInt(12, getWidth());
    file.pushInt(12, getHeight());
    
    // Tiles are stored row by row, so tile (x,y) lands at y*width+x. With width 10, tile (3,2)
    // goes to index 23.
    int temp[] = new int[getWidth() * getHeight()];
    
    int t = 0;
    
    for (int y = 0; y < getHeight(); y++)
    {
      for (int x = 0; x < getWidth(); x++)
      {
        temp[t++] = cTile[x][y];
      }
    }
    
    file.compress(temp, 16);
    
    file.pushInt(16, cStartScrollX);
    file.pushInt(16, cStartScrollY);
    file.pushInt(12, getSpriteCount());
    for (int s = 0; s < getSpriteCount(); s++)
    {
      file.pushInt(8, cSprite[s].getFormIndex());
      ((GESprite) cSprite[s]).writeToFile(file);
    }
  }

  /**
   * Stream header: version 1, then the static number, flag and text counts, then the level count,
   * each in 8 bits, followed by every level record. Each log line reports the bits that step wrote
   * and the running total.
   */
  public static void writeAllToFile(GEBitWriter file) throws IOException
  {
    if (file == null) throw new IOException("GELevel.readAllFromFile: invalid file");
    
    GOutput.log(" level version...               ");
    
    int bits = file.getBitsWritten();
    
    file.pushInt(8, 1);
    
    GOutput.logln("done, " + (file.getBitsWritten() - bits) + " bits (" + file.getBitsWritten() + ")");
    GOutput.log("  level property count...       ");
    
    bits = file.getBitsWritten();
    
    file.pushInt(8, getStaticNumberCount());
    file.pushInt(8, getStaticFlagCount());
    file.pushInt(8, getStaticTextCount());
    
    GOutput.logln("done, " + (file.getBitsWritten() - bits) + " bits (" + file.getBitsWritten() + ")");
    GOutput.log("  level count...                ");
    
    bits = file.getBitsWritten();
    
    file.pushInt(8, getCount());
    
    GOutput.logln("done, " + (file.getBitsWritten() - bits) + " bits (" + file.getBitsWritten() + ")");
    
    for (int l = 0; l < getCount(); l++)
    {
      GOutput.log("  level " + l + "...                    ");
      
      bits = file.getBitsWritten();
      
      ((GELevel) sLevel[l]).writeToFile(file);
      
      GOutput.logln("done, " + (file.getBitsWritten() - bits) + " bits (" + file.getBitsWritten() + ")");
    }
  }

  /**
   * Rows are written in number, flag, text order, the same order readAllLabelsFromFile reads them
   * back. Each row must be at least as long as its static count.
   */
  public static void writeAllLabelsToFile(GEBitWriter file) throws IOException
  {
    for (int i = 0; i < getStaticNumberCount(); i++)
    {
      file.pushString(8, sLabel[0][i]);
    }
    for (int i = 0; i < getStaticFlagCount(); i++)
    {
      file.pushString(8, sLabel[1][i]);
    }
    for (int i = 0; i < getStaticTextCount(); i++)
    {
      file.pushString(8, sLabel[2][i]);
    }
  }

  public void moveTo(int x, int y)
  {
    cPenX = x;
    cPenY = y;
  }

  public int getPenX() { return cPenX; }

  public int getPenY() { return cPenY; }

  /**
   * Steps one tile at a time along the longer axis and rounds the other coordinate; the endpoints
   * are ordered so the loop counts upward. For pen (0,0) to (4,2), y = round(2*i/4) gives
   * (0,0),(1,1),(2,1),(3,2),(4,2), because 0.5 rounds up. Both ends are drawn. If the target
   * equals the pen, nothing is drawn.
   */
  public void lineTo(int x, int y, int tileform)
  {
    if (x == cPenX && y == cPenY) return;
    
    // Equal spans take the x branch. ex-sx is nonzero here, because a zero x span with |dx| >=
    // |dy| means the same point, which already returned.
    if (Math.abs(x - cPenX) >= Math.abs(y - cPenY))
    {
      int sx, sy, ex, ey;
      if (x < cPenX)
      {
        sx = x;
        sy = y;
        ex = cPenX;
        ey = cPenY;
      }
      else
      {
        sx = cPenX;
        sy = cPenY;
        ex = x;
        ey = y;
      }
      // use x for looping!
      for (int i = 0; i <= ex - sx; i++)
      {
        setTile(sx + i, sy + Math.round(((float) (ey - sy) * i) / (ex - sx)), tileform);
      }
    }
    else
    {
      int sx, sy, ex, ey;
      // use y for looping!
      if (y < cPenY)
      {
        sy = y;
        sx = x;
        ey = cPenY;
        ex = cPenX;
      }
      else
      {
        sy = cPenY;
        sx = cPenX;
        ey = y;
        ex = x;
      }
      for (int i = 0; i <= ey - sy; i++)
      {
        setTile(sx + Math.round(((float) (ex - sx) * i) / (ey - sy)), sy + i, tileform);
      }
    }
    moveTo(x, y);
  }

  /**
   * Built from duplicate, switch and remove. The copy made by duplicate is the one removed, so
   * each level keeps its own object. With [A,B,C], move(0,2) gives [A,B,C,C'], then [C',B,C,A],
   * then [B,C,A]. move(2,0) gives [A,A',B,C], then [A',A,B,C], then [C,A,B,A'], then [C,A,B].
   */
  public static void move(int index1, int index2)
  {
    if (index1 < index2)
    {
      duplicate(index2);
      switchLevels(index1, index2 + 1);
      remove(index1);
    }
    else if (index2 < index1)
    {
      duplicate(index2);
      switchLevels(index2 + 1, index2);
      switchLevels(index1 + 1, index2);
      remove(index1 + 1);
    }
  }

  public static GELevel getE(int index) { return (GELevel) GLevel.get(index); }

  public static void add()
  {
    GLevel[] temp = sLevel;
    
    sLevel = new GLevel[temp.length + 1];
    for (int i = 0; i < temp.length; i++)
    {
      sLevel[i] = temp[i];
    }
    sLevel[temp.length] = GFactory.createLevel();
  }

  /**
   * Inserts a copy directly after selIndex, so [A,B] with duplicate(0) becomes [A,A',B]. The
   * return after throwOB runs only if throwOB returns.
   */
  public static void duplicate(int selIndex)
  {
    if (selIndex < 0 || selIndex >= getCount())
    {
      GOutput.throwOB("index", selIndex, 0, getCount() - 1);
      return;
    }
    
    GLevel[] temp = sLevel;
    
    sLevel = new GLevel[temp.length + 1];
    for (int i = 0; i <= selIndex; i++)
    {
      sLevel[i] = temp[i];
    }
    for (int i = selIndex; i < temp.length; i++)
    {
      sLevel[i + 1] = temp[i];
    }
    
    sLevel[selIndex + 1] = GFactory.createLevel(sLevel[selIndex]);
  }

  public static void remove(int index)
  {
    if (index < 0 || index >= getCount())
    {
      GOutput.throwOB("index", index, 0, getCount() - 1);
      return;
    }
    
    // At least one level must always remain.
    if (getCount() == 1)
    {
      GOutput.logln("GELevel:remove(): Operation canceled. This object needs one or more levels.");
      return;
    }
    
    GLevel[] temp = sLevel;
    
    sLevel = new GLevel[temp.length - 1];
    if (index > 0)
      for (int i = 0; i < index; i++)
      {
        sLevel[i] = temp[i];
      }
    if (index < sLevel.length)
      for (int i = index; i < sLevel.length; i++)
      {
        sLevel[i] = temp[i + 1];
      }
  }

  public static void switchLevels(int index1, int index2)
  {
    if (index1 == index2) return;
    
    if (index1 < 0 || index1 >= getCount())
    {
      GOutput.throwOB("index1", index1, 0, getCount() - 1);
      return;
    }
    
    if (index2 < 0 || index2 >= getCount())
    {
      GOutput.throwOB("index2", index2, 0, getCount() - 1);
      return;
    }
    
    GLevel temp = sLevel[index1];
    
    sLevel[index1] = sLevel[index2];
    sLevel[index2] = temp;
  }

  /**
   * Indices up to tileFormIndex are kept and higher ones shift up by one, which frees
   * tileFormIndex+1 for the new form. With insert at 2, tile 3 becomes 4 and tile 2 stays.
   */
  public void insertTileFormReference(int tileFormIndex)
  {
    for (int x = 0; x < getWidth(); x++)
    {
      for (int y = 0; y < getHeight(); y++)
      {
        if (cTile[x][y] > tileFormIndex) cTile[x][y]++;
      }
    }
  }

  /**
   * Tiles of the removed form become 0, and higher indices shift down to close the gap.
   */
  public void removeTileFormReference(int tileFormIndex)
  {
    for (int x = 0; x < getWidth(); x++)
    {
      for (int y = 0; y < getHeight(); y++)
      {
        if (cTile[x][y] == tileFormIndex) cTile[x][y] = 0;
        else
          if (cTile[x][y] > tileFormIndex) cTile[x][y]--;
      }
    }
  }

  public void switchTileFormReferences(int tileFormIndex1, int tileFormIndex2)
  {
    for (int x = 0; x < getWidth(); x++)
    {
      for (int y = 0; y < getHeight(); y++)
      {
        if (cTile[x][y] == tileFormIndex1) cTile[x][y] = tileFormIndex2;
        else
          if (cTile[x][y] == tileFormIndex2) cTile[x][y] = tileFormIndex1;
      }
    }
  }

  /**
   * Same renumbering as for tiles: indices above spriteFormIndex shift up by one.
   */
  public void insertSpriteFormReference(int spriteFormIndex)
  {
    for (int s = 0; s < getSpriteCount(); s++)
    {
      if (cSprite[s].getFormIndex() > spriteFormIndex) cSprite[s].setFormIndex(cSprite[s].getFormIndex() + 1);
    }
  }

  /**
   * Sprites that use the removed form are deleted rather than remapped.
   */
  public void removeSpriteFormReference(int spriteFormIndex)
  {
    int s = 0;
    while (s < getSpriteCount())
    {
      if (cSprite[s].getFormIndex() == spriteFormIndex)
      {
        // the next sprite moves into slot s, so s is not advanced
        removeSprite(s);
        continue;
      }
      else
        if (cSprite[s].getFormIndex() > spriteFormIndex) cSprite[s].setFormIndex(cSprite[s].getFormIndex() - 1);
      s++;
    }
  }

  public void switchSpriteFormReferences(int spriteFormIndex1, int spriteFormIndex2)
  {
    for (int s = 0; s < getSpriteCount(); s++)
    {
      if (cSprite[s].getFormIndex() == spriteFormIndex1) cSprite[s].setFormIndex(spriteFormIndex2);
      else
        if (cSprite[s].getFormIndex() == spriteFormIndex2) cSprite[s].setFormIndex(spriteFormIndex1);
    }
  }

  /**
   * Each row's length is taken from the current static counts, so those counts must be set before
   * the labels are read.
   */
  public static void readAllLabelsFromFile(GBitReader file) throws IOException
  {
    sLabel = new String[3][];
    
    sLabel[0] = new String[getStaticNumberCount()];
    for (int i = 0; i < getStaticNumberCount(); i++)
    {
      sLabel[0][i] = file.pullString();
    }
    sLabel[1] = new String[getStaticFlagCount()];
    for (int i = 0; i < getStaticFlagCount(); i++)
    {
      sLabel[1][i] = file.pullString();
    }
    sLabel[2] = new String[getStaticTextCount()];
    for (int i = 0; i < getStaticTextCount(); i++)
    {
      sLabel[2][i] = file.pullString();
    }
  }

  /**
   * Empty rows are created first, because setLabelCount does nothing while sLabel is null. It then
   * pads each row with "" up to the current count.
   */
  public static void clearLabels()
  {
    sLabel = new String[3][0];
    setLabelCount(GProperties.kNumber, getStaticNumberCount());
    setLabelCount(GProperties.kFlag, getStaticFlagCount());
    setLabelCount(GProperties.kText, getStaticTextCount());
  }

  /**
   * Returns "-" for an unknown type or an index outside the row.
   */
  public static String getLabel(int type, int index)
  {
    if (type < 0 || type > 2) return "-";
    if (index < 0 || index >= sLabel[type].length) return "-";
    
    return sLabel[type][index];
  }

  /**
   * Returns the stored row itself, so writes into the returned array change the labels.
   */
  public static String[] getLabels(int type)
  {
    if (type < 0 || type > 2)
    {
      String[] out = new String[1];
      out[0] = "incorrect type";
      return out;
    }
    else
    {
      if (sLabel[type] == null)
      {
        return new String[0];
      }
      else
      { return sLabel[type]; }
    }
  }

  /**
   * The index is checked against the static count, not the row length. Out-of-range indices and
   * unknown types are ignored.
   */
  public static void setLabel(int type, int index, String label)
  {
    if (type == 0)
    {
      if (index < 0 || index >= getStaticNumberCount()) ;
      else
        sLabel[type][index] = label;
    }
    if (type == 1)
    {
      if (index < 0 || index >= getStaticFlagCount()) ;
      else
        sLabel[type][index] = label;
    }
    if (type == 2)
    {
      if (index < 0 || index >= getStaticTextCount()) ;
      else
        sLabel[type][index] = label;
    }
    return;
  }

  protected static void setLabelCount(int numCount, int flagCount, int textCount)
  {
    setLabelCount(GProperties.kNumber, numCount);
    setLabelCount(GProperties.kFlag, flagCount);
    setLabelCount(GProperties.kText, textCount);
  }

  /**
   * Keeps existing labels up to the new count and fills new slots with "". For example, ["a","b"]
   * resized to 4 gives ["a","b","",""], and resized to 1 gives ["a"].
   */
  protected static void setLabelCount(int type, int count)
  {
    if (type < 0 || type > 2) return;
    if (count < 0) return;
    if (sLabel == null) return;
    
    // resize labels for this type
    if (count <= 0)
    {
      sLabel[type] = new String[0];
    }
    else
    {
      String oldLabel[] = sLabel[type];
      
      sLabel[type] = new String[count];
      for (int i = 0; i < count; i++)
      {
        if (oldLabel == null || i >= oldLabel.length)
        {
          sLabel[type][i] = "";
        }
        else
        { sLabel[type][i] = oldLabel[i]; }
      }
    }
    return;
  }

}
