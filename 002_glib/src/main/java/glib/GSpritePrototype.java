/*
 * Holds the shared sprite templates. Each prototype owns its images, its own properties, the base
 * collision settings that sprite offsets are added to, and the stat counts each sprite instance
 * receives. A static table, filled by readAllFromFile or clearAll, is indexed by the prototype
 * index that sprites store. Prototype properties are sized by three static counts common to all
 * prototypes, while a change to a per-instance count is pushed through every level. The static
 * counts must be set before prototypes are built, since clear sizes each new prototype from them.
 */
package glib;

import java.io.IOException;

public class GSpritePrototype implements Cloneable
{
  /**
   * Indexed by prototype index; null until readAllFromFile or clearAll runs, in which case
   * getCount returns 0.
   */
  protected static GSpritePrototype[] sSpritePrototype;
  // stat counts shared by all prototypes, up to 255 each
  protected static int sNumberCount;
  protected static int sFlagCount;
  protected static int sTextCount;

  /**
   * Sized by the static counts, not by the instance counts, which size each sprite's properties
   * instead.
   */
  protected GProperties cProperties;
  /**
   * Images selected by a sprite's current image index.
   */
  protected GPixels[] cImage;
  protected boolean cCanPassSolidTiles;
  protected int cCollisionEffect;
  protected boolean cDetectCollision;
  // collision area width in pixels
  protected int cCollisionWidth;
  // collision area height in pixels
  protected int cCollisionHeight;
  // stat counts given to each sprite instance, up to 255 each
  protected int cInstanceNumberCount;
  protected int cInstanceFlagCount;
  protected int cInstanceTextCount;

  public GSpritePrototype()
    {
    clear();
    }
  /**
   * Version 1 layout in order: properties, an 8-bit image count and that many images, pass-solid
   * flag, 16-bit collision effect, detect flag, 8-bit collision width and height, then the three
   * 8-bit instance counts.
   */
  public void readFromFile(BitFileReader file) throws IOException
    {
    if (file==null)
      throw new IOException
        ("GSpritePrototype.readFromFile: invalid file");
    int version=file.pullInt(8);
    if (version==1)
      {
      cProperties.readFromFile(file);
      cImage=new GPixels[file.pullInt(8)];
      for (int i=0;i<cImage.length;i++)
        {
        cImage[i]=GFactory.createPixels(file);
        }
      cCanPassSolidTiles=file.pullBoolean();
      cCollisionEffect=file.pullInt(16);
      cDetectCollision=file.pullBoolean();
      cCollisionWidth=file.pullInt(8);
      cCollisionHeight=file.pullInt(8);
      cInstanceNumberCount=file.pullInt(8);
      cInstanceFlagCount=file.pullInt(8);
      cInstanceTextCount=file.pullInt(8);
      }
    else
      {
      throw new IOException("GSpritePrototype.readFromFile: "
        + "Unknown version: " + version);
      }
    }
  /**
   * Besides the properties, the image array is rebuilt and each image replaced by its own clone,
   * so the copy does not share the array with the original.
   */
  public Object clone()
    {
    GSpritePrototype result=null;
    try
      {
      result=(GSpritePrototype)super.clone();
      }
    catch(CloneNotSupportedException e)
      {
      }
    result.cProperties=(GProperties)cProperties.clone();
    result.cImage=new GPixels[cImage.length];
    for (int i=0;i<cImage.length;i++)
      {
      result.cImage[i]=(GPixels)cImage[i].clone();
      }
    return result;
    }
  /**
   * Starts with one default image so that image 0 exists for getNativeWidth and drawing.
   */
  public void clear()
    {
    cProperties=GFactory.createProperties();
    cProperties.clear(sNumberCount,sFlagCount,sTextCount);
    cImage=new GPixels[1];
    cImage[0]=GFactory.createPixels();
    }
  public int getImageCount()
    {
    if (cImage==null)
      {
      return 0;
      }
    return cImage.length;
    }
  /**
   * An out-of-range index is reported through throwOB and, if that returns, clamped to the nearest
   * end; with three images, index 5 yields image 2 and -1 yields image 0.
   */
  public GPixels getImage(int index)
    {
    if (index<0 || index>=getImageCount())
      {
      GOutput.throwOB("index",index,0,getImageCount()-1);
      }
    if (index<0)
      {
      index=0;
      }
    if (index>getImageCount()-1)
      {
      index=getImageCount()-1;
      }
    return cImage[index];
    }
  public GProperties getProperties()
    {
    return cProperties;
    }
  public int getNumber(int index)
    {
    return cProperties.getNumber(index);
    }
  public boolean getFlag(int index)
    {
    return cProperties.getFlag(index);
    }
  public String getText(int index)
    {
    return cProperties.getText(index);
    }
  public boolean getCanPassSolidTiles()
    {
    return cCanPassSolidTiles;
    }
  public int getCollisionEffect()
    {
    return cCollisionEffect;
    }
  public boolean getDetectCollision()
    {
    return cDetectCollision;
    }
  public int getCollisionWidth()
    {
    return cCollisionWidth;
    }
  public int getCollisionHeight()
    {
    return cCollisionHeight;
    }
  public void setCanPassSolidTiles(boolean value)
    {
    cCanPassSolidTiles=value;
    }
  public void setCollisionEffect(int value)
    {
    cCollisionEffect=value;
    }
  public void setDetectCollision(boolean value)
    {
    cDetectCollision=value;
    }
  public void setCollisionWidth(int value)
    {
    cCollisionWidth=value;
    }
  public void setCollisionHeight(int value)
    {
    cCollisionHeight=value;
    }
  public int getInstanceNumberCount()
    {
    return cInstanceNumberCount;
    }
  /**
   * Accepts 0 to kMaxCount inclusive; if throwOB returns, the count stays unchanged and no sprite
   * is updated.
   */
  public void setInstanceNumberCount(int value)
    {
    if (value<0 || value>GProperties.kMaxCount)
      {
      GOutput.throwOB("count",value,0,GProperties.kMaxCount);
      return;
      }
    cInstanceNumberCount=value;
    // Pushes the new count to sprites in every level. kNumber, kFlag and kText select numbers,
    // flags and texts, as GSprite.updateStatCount expects.
    updateSpriteInstanceStatCount(GProperties.kNumber);
    }
  public int getInstanceFlagCount()
    {
    return cInstanceFlagCount;
    }
  public void setInstanceFlagCount(int value)
    {
    if (value<0 || value>GProperties.kMaxCount)
      {
      GOutput.throwOB("count",value,0,GProperties.kMaxCount);
      return;
      }
    cInstanceFlagCount=value;
    updateSpriteInstanceStatCount(GProperties.kFlag);
    }
  public int getInstanceTextCount()
    {
    return cInstanceTextCount;
    }
  public void setInstanceTextCount(int value)
    {
    if (value<0 || value>GProperties.kMaxCount)
      {
      GOutput.throwOB("count",value,0,GProperties.kMaxCount);
      return;
      }
    cInstanceTextCount=value;
    updateSpriteInstanceStatCount(GProperties.kText);
    }
  public static int getStaticNumberCount()
    {
    return sNumberCount;
    }
  /**
   * Resizes the properties of every existing prototype to the new count; sprite instances are
   * untouched, since the instance counts size them.
   */
  public static void setStaticNumberCount(int value)
    {
    if (value<0 || value>GProperties.kMaxCount)
      {
      GOutput.throwOB("numberCount",value,0,GProperties.kMaxCount);
      return;
      }
    sNumberCount=value;
    for (int i=0;i<getCount();i++)
      {
      sSpritePrototype[i].getProperties().setNumberCount(sNumberCount);
      }
    }
  public static int getStaticFlagCount()
    {
    return sFlagCount;
    }
  public static void setStaticFlagCount(int value)
    {
    if (value<0 || value>GProperties.kMaxCount)
      {
      GOutput.throwOB("flagCount",value,0,GProperties.kMaxCount);
      return;
      }
    sFlagCount=value;
    for (int i=0;i<getCount();i++)
      {
      sSpritePrototype[i].getProperties().setFlagCount(sFlagCount);
      }
    }
  public static int getStaticTextCount()
    {
    return sTextCount;
    }
  public static void setStaticTextCount(int value)
    {
    if (value<0 || value>GProperties.kMaxCount)
      {
      GOutput.throwOB("textCount",value,0,GProperties.kMaxCount);
      return;
      }
    sTextCount=value;
    for (int i=0;i<getCount();i++)
      {
      sSpritePrototype[i].getProperties().setTextCount(sTextCount);
      }
    }
  /**
   * Layout: version, the three static counts, an 8-bit prototype count that must be non-zero, then
   * each prototype. The static counts come first because clear, run when a prototype is
   * constructed, sizes its properties from them.
   */
  public static void readAllFromFile(BitFileReader file) throws IOException
    {
    GOutput.logln("reading sprite prototypes");
    if (file==null)
      throw new IOException("GSpritePrototype.readAllFromFile: invalid file");
    int version=file.pullInt(8);
    GOutput.logln("version " + version);
    if (version==1)
      {
      GOutput.log("id ");
      sNumberCount=file.pullInt(8);
      sFlagCount=file.pullInt(8);
      sTextCount=file.pullInt(8);
      int count=file.pullInt(8);
      // Rejecting zero keeps at least one prototype in the table, which GSprite.clear needs for
      // index 0.
      if (count==0)
        {
        throw new IOException("GSpritePrototype.readAllFromFile:"
          + " invalid file format");
        }
      sSpritePrototype=new GSpritePrototype[count];
      for (int i=0;i<count;i++)
        {
        GOutput.log(i + " ");
        sSpritePrototype[i]=GFactory.createSpritePrototype(file);
        }
      GOutput.logln("done");
      }
    else
      {
      throw new IOException("GSpritePrototype.readAllFromFile:"
        + " unknown version: " + version);
      }
    }
  /**
   * Leaves a single default prototype, so index 0 is valid for new sprites.
   */
  public static void clearAll()
    {
    sSpritePrototype=new GSpritePrototype[1];
    sSpritePrototype[0]=GFactory.createSpritePrototype();
    }
  public static int getCount()
    {
    if (sSpritePrototype==null)
      {
      return 0;
      }
    return sSpritePrototype.length;
    }
  /**
   * Same report-then-clamp handling as getImage.
   */
  public static GSpritePrototype get(int index)
    {
    if (index<0 || index>=getCount())
      {
      GOutput.throwOB("index",index,0,getCount()-1);
      }
    if (index<0)
      {
      index=0;
      }
    if (index>getCount()-1)
      {
      index=getCount()-1;
      }
    return sSpritePrototype[index];
    }
  /**
   * Forwards the stat type to every level returned by GLevel.get.
   */
  public static void updateSpriteInstanceStatCount(int statType)
    {
    // update the sprites in every level
    for (int i=0;i<GLevel.getCount();i++)
      {
      GLevel.get(i).updateSpriteInstanceStatCount(statType);
      }
    }
  }
