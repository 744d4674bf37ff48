/*
 * Models one placed sprite that points to a shared prototype by index and stores most settings as
 * offsets from that prototype, so each effective value combines both. Position and speed are fixed
 * point with 1024 units per pixel, and the location is the sprite's centre; edges are found by
 * adding or subtracting half the current width or height. Each frame, move carries the sprite
 * through the level's tile grid: it either ignores solid tiles while noting contact, or stops at
 * them one axis at a time. draw clips the sprite against a view rectangle. A level must be set
 * with setLevel before move runs, and sprite prototypes must exist before a sprite is constructed.
 */
package glib;

import java.io.IOException;

public class GSprite implements Cloneable
{
  // sprite prototype
  protected GSpritePrototype cPrototype;
  // sprite properties
  protected GProperties cProperties;

  // location in fixed point, 10 fractional bits per pixel
  protected int cLocationX;
  protected int cLocationY;
  // stored relative to the prototype's value
  protected boolean cCanPassSolidTiles;
  /**
   * Stored as the difference from the prototype's collision effect; getCollisionEffect adds the
   * two back together.
   */
  protected int cCollisionEffect;
  // should this sprite cause collisions
  protected boolean cDetectCollision;
  // collision area width in pixels, relative to the prototype's value
  protected int cCollisionWidth;
  // collision area height in pixels, relative to the prototype's value
  protected int cCollisionHeight;

  // speed in fixed point, 10 fractional bits per pixel
  protected int cSpeedX;
  protected int cSpeedY;
  // current image number.
  protected int cCurrentImage;
  // current image mode.
  protected int cCurrentImageMode;
  /**
   * Set by the move methods when the collision area overlaps or is stopped by a solid tile;
   * cleared at the start of each move and by clearNonSaved.
   */
  protected boolean cTouchingSolid;
  /**
   * Supplies the tile grid that both move variants read; it stays null until setLevel is called.
   */
  protected GLevel cLevel;
  // instead of duplicating the prototype, just refer to it
  protected int cPrototypeIndex;

  /**
   * clear first resets everything against prototype 0 and sizes the properties from that
   * prototype's instance counts; the requested index is then assigned as given.
   */
  public GSprite(int prototypeIndex)
    {
    clear();
    cPrototypeIndex=prototypeIndex;
    cPrototype=GSpritePrototype.get(cPrototypeIndex);
    }
  /**
   * Only format version 1 is accepted. The relative fields go through the setters, which turns
   * them into offsets against the current prototype, so the prototype must be set before reading.
   */
  public void readFromFile(BitFileReader file) throws IOException
    {
    if (file==null)
      throw new IOException("GSprite.readFromFile: invalid file");
    int version=file.pullInt(8);
    if (version==1)
      {
      cProperties.readFromFile(file);
      // Location is saved as whole pixels in 16 bits and shifted into fixed point, so any fraction
      // is lost; for example a stored 100 becomes 100<<10 = 102400, pixel 100 with zero fraction.
      cLocationX=file.pullInt(16)<<10;
      cLocationY=file.pullInt(16)<<10;
      setCanPassSolidTiles(file.pullBoolean());
      setCollisionEffect(file.pullInt(16));
      setDetectCollision(file.pullBoolean());
      setCollisionWidth(file.pullInt(8));
      setCollisionHeight(file.pullInt(8));
      // Speed, image, image mode and contact are not in the file, so they restart from zero here.
      clearNonSaved();
      }
    else
      {
      throw new IOException("GSprite.readFromFile: "
        + "Unknown version: " + version);
      }
    }
  /**
   * super.clone copies every field shallowly, so prototype and level stay shared; only the
   * properties reference is replaced with cProperties.clone().
   */
  public Object clone()
    {
    GSprite result=null;
    try
      {
      result=(GSprite)super.clone();
      }
    catch(CloneNotSupportedException e)
      {
      }
    result.cProperties=(GProperties)cProperties.clone();
    return result;
    }
  /**
   * Resets the runtime state that readFromFile does not restore; clear, initialize and
   * readFromFile all end by calling it.
   */
  public void clearNonSaved()
    {
    cSpeedX=0;
    cSpeedY=0;
    cCurrentImage=0;
    cCurrentImageMode=0;
    cTouchingSolid=false;
    }
  /**
   * Returns the sprite to prototype 0 at the origin; zero offsets make every relative setting
   * equal the prototype's own value.
   */
  public void clear()
    {
    cPrototypeIndex=0;
    cPrototype=GSpritePrototype.get(cPrototypeIndex);
    cLocationX=0;
    cLocationY=0;
    // A fresh properties object is created here, whereas initialize clears the existing one.
    cProperties=GFactory.createProperties();
    cProperties.clear(cPrototype.getInstanceNumberCount()
      ,cPrototype.getInstanceFlagCount(),cPrototype.getInstanceTextCount());
    cCanPassSolidTiles=false;
    cCollisionEffect=0;
    cDetectCollision=false;
    cCollisionWidth=0;
    cCollisionHeight=0;
    clearNonSaved();
    }
  /**
   * Keeps the current prototype and properties object, places the centre at the given fixed-point
   * location and zeroes every offset so the prototype's settings apply.
   */
  public void initialize(int locationX,int locationY)
    {
    cLocationX=locationX;
    cLocationY=locationY;
    cProperties.clear(cPrototype.getInstanceNumberCount()
      ,cPrototype.getInstanceFlagCount(),cPrototype.getInstanceTextCount());
    cCanPassSolidTiles=false;
    cCollisionEffect=0;
    cDetectCollision=false;
    cCollisionWidth=0;
    cCollisionHeight=0;
    clearNonSaved();
    }
  /**
   * pixels is a buffer pixelWidth wide, so its height is pixels.length/pixelWidth; viewX and viewY
   * are the view's top-left corner in level pixels.
   */
  public void draw(int[] pixels,int pixelWidth,int viewX,int viewY)
    {
    // skip sprites entirely outside the view
    if (getRight()>>10<viewX
      || getBottom()>>10<viewY
      || getLeft()>>10>=viewX+pixelWidth
      || getTop()>>10>=viewY
        +pixels.length/pixelWidth)
      {
      return;
      }
    // getImage clamps an out-of-range index, and the null check skips drawing an empty slot. The
    // image receives its top-left pixel, obtained by dropping the 10 fractional bits of getLeft
    // and getTop.
    GPixels p=cPrototype.getImage(cCurrentImage);
    if (p!=null)
      {
      p.drawWrapped(pixels,pixelWidth
        ,getLeft()>>10,getTop()>>10
        ,cCurrentImageMode,viewX,viewY);
      }
    }

  public void moveCanPassSolid()
    {
    // this can pass solid version is simpler than the can not pass one
    // just move it and check if it is touching a solid tile
    setLocationX(getLocationX()+getSpeedX());
    setLocationY(getLocationY()+getSpeedY());

    // Contact is recomputed from scratch after the move. Rows run from the tile holding the top
    // pixel to the tile holding the last pixel above the exclusive bottom edge; with 16-pixel
    // tiles, top 0 and collision height 16 give bottom 16 and rows 0 to (16-1)/16 = 0, so one row.
    setTouchingSolid(false);
    for (int y=((getCollisionTop()>>10)
      /GTilePrototype.getTileHeight())
      ;y
      <=((getCollisionBottom()>>10
      )-1)/GTilePrototype.getTileHeight()
      ;y++)
      {
      // Rows and columns outside the level are skipped rather than treated as solid, so a sprite
      // beyond the edge is never marked as touching.
      if (y<0 || y>=cLevel.getHeight())
        {
        continue;
        }
      for (int x=((getCollisionLeft()>>10)
        /GTilePrototype.getTileWidth())
        ;x
        <=((getCollisionRight()>>10)
        -1)/GTilePrototype.getTileWidth()
        ;x++)
        {
        if (x<0 || x>=cLevel.getWidth())
          {
          continue;
          }
        if (GTilePrototype.get(cLevel.getTile(x,y)).getSolid())
          {
          setTouchingSolid(true);
          }
        }
      }
    }
  /**
   * Moves horizontally first, then vertically, each time testing only the one column or row of
   * tiles that the leading edge enters. The speed clamp keeps a move under one tile, so that
   * single column or row is enough. A solid tile snaps the centre so the edge rests on the tile
   * boundary, zeroes that speed component and sets contact.
   */
  public void moveCanNotPassSolid()
    {
    setTouchingSolid(false);

    GTilePrototype t;
    int left;
    int right;
    int top;
    int bottom;
    int x;
    int y;
    // location to snap to when a solid tile is hit
    int newLocation;

    if (getSpeedX()!=0)
      {
      // Rows covered by the collision area before the move; the vertical pass below takes its
      // columns after the horizontal move.
      top=(getCollisionTop()>>10)
        /GTilePrototype.getTileHeight();
      bottom=((getCollisionBottom()>>10)-1)
        /GTilePrototype.getTileHeight();

      // speed is limited to less than one tile per move
      if (getSpeedX()>0)
        {
        // Shift binds looser than subtraction, so the limit is (tileWidth-1)<<10; with 16-pixel
        // tiles that is 15 pixels per move.
        if (getSpeedX()>(GTilePrototype.getTileWidth()-1<<10))
          setSpeedX((GTilePrototype.getTileWidth()-1<<10));
        // Column holding the last fixed-point unit inside the moved right edge, and the centre
        // that puts the right edge on that column's left side. With 16-pixel tiles and collision
        // width 10, centre 26.5 px gives right edge 31.5; a 2 px move reaches 33.5, so x is 2 and
        // newLocation is 32-5 = 27 px.
        x=(getCollisionRight()+getSpeedX()-1>>10)/GTilePrototype.getTileWidth();
        newLocation=x*(GTilePrototype.getTileWidth()<<10)
          -(getCurrentCollisionWidth()<<9);
        }
      else
        {
        if (getSpeedX()<-(GTilePrototype.getTileWidth()-1<<10))
          setSpeedX(-(GTilePrototype.getTileWidth()-1<<10));
        // Leftward case: the column holding the moved left edge, and the centre that puts the left
        // edge on that column's right side, (x+1) tiles from the origin.
        x=(getCollisionLeft()+getSpeedX()>>10)/GTilePrototype.getTileWidth();
        newLocation=(x+1)*(GTilePrototype.getTileWidth()<<10)
          +(getCurrentCollisionWidth()<<9);
        }
      // A target column outside the level blocks nothing, so the sprite moves freely past the
      // edge.
      if (x<cLevel.getWidth() && x>=0)
        {
        // Only one end is clamped here, but the bounds test inside the loop still skips any row
        // outside the level.
        if (top<0)
          {
          top=0;
          }
        else if (bottom>=cLevel.getHeight())
          {
          bottom=cLevel.getHeight()-1;
          }
        if (top<=bottom)
          {
          for (y=top;y<=bottom;y++)
            {
            if (x>=0 && x<cLevel.getWidth() && y>=0 && y<cLevel.getHeight())
              {
              t=GTilePrototype.get(cLevel.getTile(x,y));
              // The speed test keeps a second solid row in the same column from snapping again
              // once the first hit has zeroed the speed.
              if (t.getSolid() && getSpeedX()!=0)
                {
                setLocationX(newLocation);
                setSpeedX(0);
                setTouchingSolid(true);
                }
              }
            }
          }
        }
      // Adds the remaining speed, which is zero after a hit, so a blocked sprite stays at the
      // snapped location.
      setLocationX(getLocationX()+getSpeedX());
      }

    if (getSpeedY()!=0)
      {
      // Taken after the horizontal step, so the vertical check uses the already updated X.
      left=(getCollisionLeft()>>10)
        /GTilePrototype.getTileWidth();
      right=((getCollisionRight()>>10)-1)
        /GTilePrototype.getTileWidth();
      if (getSpeedY()>0)
        {
        if (getSpeedY()>(GTilePrototype.getTileHeight()-1<<10))
          setSpeedY((GTilePrototype.getTileHeight()-1<<10));
        // Same scheme as the horizontal pass: the row the moved bottom edge enters, and the centre
        // that rests the bottom edge on that row's top.
        y=(getCollisionBottom()+getSpeedY()-1>>10)
          /GTilePrototype.getTileHeight();
        newLocation=y*(GTilePrototype.getTileHeight()<<10)
          -(getCurrentCollisionHeight()<<9);
        }
      else
        {
        if (getSpeedY()<-((GTilePrototype.getTileHeight()-1)<<10))
          setSpeedY(-((GTilePrototype.getTileHeight()-1)<<10));
        // Row the moved top edge enters; the snap puts the top edge on that row's bottom side.
        y=(getCollisionTop()+getSpeedY()>>10)/GTilePrototype.getTileHeight();
        newLocation=(y+1)*(GTilePrototype.getTileHeight()<<10)
          +(getCurrentCollisionHeight()<<9);
        }
      if (y<cLevel.getHeight() && y>=0)
        {
        if (left<0)
          {
          left=0;
          }
        else if (right>=cLevel.getWidth())
          {
          right=cLevel.getWidth()-1;
          }
        if (left<=right)
          {
          for (x=left; x<=right; x++)
            {
            if (x>=0 && x<cLevel.getWidth() && y>=0 && y<cLevel.getHeight())
              {
              t=GTilePrototype.get(cLevel.getTile(x,y));
              if (t.getSolid() && getSpeedY()!=0)
                {
                setLocationY(newLocation);
                setSpeedY(0);
                setTouchingSolid(true);
                }
              }
            }
          }
        }
      setLocationY(getLocationY()+getSpeedY());
      }
    }
  /**
   * Picks the movement rule from the effective pass-solid setting; the frame count is not used
   * here.
   */
  public void move(int currentFrameCount)
    {
    if (getCanPassSolidTiles())
      {
      moveCanPassSolid();
      }
    else
      {
      moveCanNotPassSolid();
      }
    }
  public void preProcess(int currentFrameCount)
    {
    }
  public void postProcess(int currentFrameCount)
    {
    }
  public void collideWith(GSprite sprite,int currentFrameCount)
    {
    }
  /**
   * Resizes this sprite's numbers to the prototype's current instance count; the flag and text
   * versions below do the same for their kinds.
   */
  public void updateNumberCount()
    {
    cProperties.setNumberCount(cPrototype.getInstanceNumberCount());
    }
  public void updateFlagCount()
    {
    cProperties.setFlagCount(cPrototype.getInstanceFlagCount());
    }
  public void updateTextCount()
    {
    cProperties.setTextCount(cPrototype.getInstanceTextCount());
    }
  /**
   * Dispatches on kNumber, kFlag or kText; any other value changes nothing.
   */
  public void updateStatCount(int statType)
    {
    if (statType==GProperties.kNumber)
      {
      updateNumberCount();
      }
    else if (statType==GProperties.kFlag)
      {
      updateFlagCount();
      }
    else if (statType==GProperties.kText)
      {
      updateTextCount();
      }
    }
  public GLevel getLevel()
    {
    return cLevel;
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
  /**
   * XOR with the prototype undoes the offset written by setCanPassSolidTiles: a stored true means
   * the opposite of the prototype.
   */
  public boolean getCanPassSolidTiles()
    {
    return cCanPassSolidTiles^cPrototype.getCanPassSolidTiles();
    }
  public int getCollisionEffect()
    {
    return cCollisionEffect+cPrototype.getCollisionEffect();
    }
  public boolean getDetectCollision()
    {
    return cDetectCollision^cPrototype.getDetectCollision();
    }
  /**
   * Example: prototype width 12 and setCollisionWidth(16) store 4, so this returns 4+12 = 16; if
   * the prototype's width later becomes 14, the result follows to 18.
   */
  public int getCollisionWidth()
    {
    return cCollisionWidth+cPrototype.getCollisionWidth();
    }
  public int getCollisionHeight()
    {
    return cCollisionHeight+cPrototype.getCollisionHeight();
    }
  public int getPrototypeIndex()
    {
    return cPrototypeIndex;
    }
  public GSpritePrototype getPrototype()
    {
    return cPrototype;
    }
  /**
   * Measured from image 0 regardless of the current image or mode.
   */
  public int getNativeWidth()
    {
    return cPrototype.getImage(0).getWidth();
    }
  public int getNativeHeight()
    {
    return cPrototype.getImage(0).getHeight();
    }
  /**
   * Odd image modes swap width and height, so the width here is the image's height; the collision
   * size getters below apply the same swap.
   */
  public int getCurrentWidth()
    {
    return cCurrentImageMode%2==0?
      cPrototype.getImage(cCurrentImage).getWidth()
      :cPrototype.getImage(cCurrentImage).getHeight();
    }
  public int getCurrentHeight()
    {
    return cCurrentImageMode%2==0?
      cPrototype.getImage(cCurrentImage).getHeight()
      :cPrototype.getImage(cCurrentImage).getWidth();
    }
  public int getCurrentCollisionWidth()
    {
    return cCurrentImageMode%2==0?
      getCollisionWidth():getCollisionHeight();
    }
  public int getCurrentCollisionHeight()
    {
    return cCurrentImageMode%2==0?
      getCollisionHeight():getCollisionWidth();
    }
  public int getLocationX()
    {
    return cLocationX;
    }
  public int getLocationY()
    {
    return cLocationY;
    }
  /**
   * width<<9 is half the width in fixed point, since 1<<9 is half of 1024; a 16-pixel-wide sprite
   * centred at pixel 40 spans pixels 32 to 48.
   */
  public int getLeft()
    {
    return cLocationX-(getCurrentWidth()<<9);
    }
  public int getTop()
    {
    return cLocationY-(getCurrentHeight()<<9);
    }
  public int getRight()
    {
    return cLocationX+(getCurrentWidth()<<9);
    }
  public int getBottom()
    {
    return cLocationY+(getCurrentHeight()<<9);
    }
  public int getCollisionLeft()
    {
    return cLocationX-(getCurrentCollisionWidth()<<9);
    }
  public int getCollisionTop()
    {
    return cLocationY-(getCurrentCollisionHeight()<<9);
    }
  public int getCollisionRight()
    {
    return cLocationX+(getCurrentCollisionWidth()<<9);
    }
  public int getCollisionBottom()
    {
    return cLocationY+(getCurrentCollisionHeight()<<9);
    }
  /**
   * Tile column of the centre pixel.
   */
  public int getTileX()
    {
    return (cLocationX>>10)
      /GTilePrototype.getTileWidth();
    }
  public int getTileY()
    {
    return (cLocationY>>10)
      /GTilePrototype.getTileHeight();
    }
  public int getSpeedX()
    {
    return cSpeedX;
    }
  public int getSpeedY()
    {
    return cSpeedY;
    }
  public int getCurrentImage()
    {
    return cCurrentImage;
    }
  public int getCurrentImageMode()
    {
    return cCurrentImageMode;
    }
  public boolean getTouchingSolid()
    {
    return cTouchingSolid;
    }
  public void setLevel(GLevel value)
    {
    cLevel=value;
    }
  /**
   * Stores whether the wanted value differs from the prototype's, the inverse of the XOR in the
   * getter.
   */
  public void setCanPassSolidTiles(boolean value)
    {
    cCanPassSolidTiles=(cPrototype.getCanPassSolidTiles()!=value);
    }
  public void setCollisionEffect(int value)
    {
    cCollisionEffect=value-cPrototype.getCollisionEffect();
    }
  public void setDetectCollision(boolean value)
    {
    cDetectCollision=(cPrototype.getDetectCollision()!=value);
    }
  public void setCollisionWidth(int value)
    {
    cCollisionWidth=value-cPrototype.getCollisionWidth();
    }
  public void setCollisionHeight(int value)
    {
    cCollisionHeight=value-cPrototype.getCollisionHeight();
    }
  /**
   * The offsets are kept, so effective collision and pass settings shift with the new prototype's
   * values, and the properties are not resized here. If throwOB returns, the index is left
   * unchanged.
   */
  public void setPrototypeIndex(int value)
    {
    if (value<0 || value>=GSpritePrototype.getCount())
      {
      GOutput.throwOB("index",value,0,GSpritePrototype.getCount()-1);
      return;
      }
    cPrototypeIndex=value;
    cPrototype=GSpritePrototype.get(cPrototypeIndex);
    }
  public void setLocationX(int value)
    {
    cLocationX=value;
    }
  public void setLocationY(int value)
    {
    cLocationY=value;
    }
  public void setLocation(int x,int y)
    {
    cLocationX=x;
    cLocationY=y;
    }
  public void setSpeedX(int value)
    {
    cSpeedX=value;
    }
  public void setSpeedY(int value)
    {
    cSpeedY=value;
    }
  public void setSpeed(int x,int y)
    {
    cSpeedX=x;
    cSpeedY=y;
    }
  /**
   * Valid range is 0 to the prototype's image count minus one, unlike the image mode below, which
   * is stored without a check.
   */
  public void setCurrentImage(int value)
    {
    if (value<0 || value>=cPrototype.getImageCount())
      {
      GOutput.throwOB("currentImage",value,0,cPrototype.getImageCount()-1);
      return;
      }
    cCurrentImage=value;
    }
  public void setCurrentImageMode(int value)
    {
    cCurrentImageMode=value;
    }
  public void setTouchingSolid(boolean value)
    {
    cTouchingSolid=value;
    }
  }
