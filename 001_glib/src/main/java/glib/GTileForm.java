package glib;

import java.io.IOException;

/**
 * Tile type with its own properties, one or more images cycled by frame, and a solid flag. The
 * statics hold the loaded tile set and the number, flag and text counts that every tile's
 * properties share.
 */
public class GTileForm implements Cloneable
{
    //-------------------------------------------------------------------------
    // local methods and properties
    //-------------------------------------------------------------------------

    // tile form array
    protected static GTileForm[] sTileForm;

    // number count
    protected static int sNumberCount;

    // flag count
    protected static int sFlagCount;

    // text count
    protected static int sTextCount;

    // properties set
    protected GProperties cProperties;

    // pixels set
    protected GPixels[] cImage;

    // animation period in frames for cycling pixel images
    protected int cAnimationPeriod;

    // tile is solid
    protected boolean cSolid;

    // constructor
    public GTileForm()
    {
        // Properties are sized from the static counts as they stand now, so a tile made before the
        // counts are set gets zero-sized properties.
        clear();
    }

    // initialize tile
    public void readFromFile(GBitReader file) throws IOException
    {
        // check stream
        if (file == null)
            throw new IOException("GTileForm.readFromFile: invalid file");

        // Stream order is a version byte (must be 1), the properties, an 8-bit image count, the
        // images, an 8-bit animation period, then the solid flag.
        int version = file.pullInt(8);

        if (version != 1)
        {
            // invalid version
            throw new IOException("GTileForm.readFromFile: Unknown version: " + version);
        }

        cProperties.readFromFile(file);

        // An 8-bit count allows 0 to 255 images.
        cImage = new GPixels[file.pullInt(8)];
        for (int i=0; i<cImage.length; i++)
            cImage[i] = GFactory.createPixels(file);

        cAnimationPeriod = file.pullInt(8);

        cSolid = file.pullBoolean();
    }

    // copy tile form
    public Object clone()
    {
        GTileForm clone = null;

        try
        {
            // Cannot fail here because the class implements Cloneable.
            clone = (GTileForm)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // will definitely not happen
        }

        // we need to make deep copies of properties and images
        clone.cProperties = (GProperties)cProperties.clone();
        // A new array, so adding or swapping images on the clone leaves the source tile's array
        // alone.
        clone.cImage = new GPixels[cImage.length];
        for (int i=0; i<cImage.length; i++)
            clone.cImage[i] = (GPixels)cImage[i].clone();

        return clone;
    }

    // reset tile to a single default image
    public void clear()
    {
        cProperties = GFactory.createProperties();
        // The counts come from the statics so this tile matches the rest of the set.
        cProperties.clear(sNumberCount, sFlagCount, sTextCount);

        cImage = new GPixels[1];
        cImage[0] = GFactory.createPixels();

        cAnimationPeriod = 0;

        cSolid = false;
    }

    // draw a rectangular subsection of the tile
    public void draw(int frame, int[] pixels, int stride, int x1, int y1, int x2, int y2, int offsetX, int offsetY)
    {
        getFrameImage(frame).drawTile(pixels, stride, x1, y1, x2, y2, offsetX, offsetY);
    }

    // get properties
    public GProperties getProperties()
    {
        return cProperties;
    }

    // get specified number
    public int getNumber(int index)
    {
        return cProperties.getNumber(index);
    }

    // get specified flag
    public boolean getFlag(int index)
    {
        return cProperties.getFlag(index);
    }

    // get specified text
    public String getText(int index)
    {
        return cProperties.getText(index);
    }

    // get number of images
    public int getImageCount()
    {
        return cImage.length;
    }

    // get current animation frame
    public GPixels getFrameImage(int frame)
    {
        // A period below 1 would divide by zero below, and a negative frame would give a negative
        // index, so both show the first image.
        if ((cAnimationPeriod < 1) || (getImageCount() == 1) || (frame < 0))
            return cImage[0];
        // Each image lasts one period of frames. With period 4 and 3 images, frame 10 gives 10/4 =
        // 2, and 2 % 3 = 2, so the third image; frame 12 gives 3 % 3 = 0 and the cycle restarts.
        return cImage[(frame / cAnimationPeriod) % getImageCount()];
    }

    // get image
    public GPixels getImage(int index)
    {
        // If throwOB returns instead of throwing, the index is clamped into range below.
        if ((index < 0) || (index >= getImageCount()))
            GOutput.throwOB("index", index, 0, getImageCount() - 1);

        if (index < 0)
            index = 0;
        if (index > getImageCount() - 1)
            index = getImageCount() - 1;

        return cImage[index];
    }

    // get animation period
    public int getAnimationPeriod()
    {
        return cAnimationPeriod;
    }

    // set animation period
    public void setAnimationPeriod(int animationPeriod)
    {
        cAnimationPeriod = animationPeriod;
    }

    // get solid
    public boolean getSolid()
    {
        return cSolid;
    }

    // set solid
    public void setSolid(boolean solid)
    {
        cSolid = solid;
    }

    //-------------------------------------------------------------------------
    // static methods
    //-------------------------------------------------------------------------

    // get number count for all tiles
    public static int getStaticNumberCount()
    {
        return sNumberCount;
    }

    // sets number count for all tiles
    public static void setStaticNumberCount(int numberCount)
    {
        // 0 to 255 matches the 8-bit field the counts are read from.
        if ((numberCount < 0) || (numberCount > GProperties.kMaxCount))
        {
            GOutput.throwOB("numberCount", numberCount, 0, GProperties.kMaxCount);
            return;
        }

        sNumberCount = numberCount;
        // Every loaded tile is resized so all tiles keep the same property layout.
        for (int i=0; i<getCount(); i++)
            get(i).getProperties().setNumberCount(sNumberCount);
    }

    // get flag count for all tiles
    public static int getStaticFlagCount()
    {
        return sFlagCount;
    }

    // sets flag count for all tiles
    public static void setStaticFlagCount(int flagCount)
    {
        if ((flagCount < 0) || (flagCount > GProperties.kMaxCount))
        {
            GOutput.throwOB("flagCount", flagCount, 0, GProperties.kMaxCount);
            return;
        }

        sFlagCount = flagCount;
        for (int i=0; i<getCount(); i++)
            get(i).getProperties().setFlagCount(sFlagCount);
    }

    // get text count for all tiles
    public static int getStaticTextCount()
    {
        return sTextCount;
    }

    // sets text count for all tiles
    public static void setStaticTextCount(int textCount)
    {
        if ((textCount < 0) || (textCount > GProperties.kMaxCount))
        {
            GOutput.throwOB("textCount", textCount, 0, GProperties.kMaxCount);
            return;
        }

        sTextCount = textCount;
        for (int i=0; i<getCount(); i++)
            get(i).getProperties().setTextCount(sTextCount);
    }

    // read tiles from stream
    public static void readAllFromFile(GBitReader file) throws IOException
    {
        GOutput.logln("reading tile forms");

        // check stream
        if (file == null)
            throw new IOException("GTileForm.readAllFromFile: invalid file");

        int version = file.pullInt(8);

        GOutput.logln("version " + version);

        // check version
        if (version == 1)
        {
            // read from stream
            GOutput.log("id ");

            // The shared counts are set before any tile in this set is read.
            sNumberCount = file.pullInt(8);
            sFlagCount = file.pullInt(8);
            sTextCount = file.pullInt(8);

            int count = file.pullInt(8);

            // An empty set is rejected, so tile 0 always exists for the tile size.
            if (count == 0)
                throw new IOException("GTileForm.readAllFromFile: invalid file format");

            // The new array is installed before its tiles are read, so a read that throws part way
            // leaves the later entries null.
            sTileForm = new GTileForm[count];

            for (int i=0; i<count; i++)
            {
                GOutput.log(i + " ");

                sTileForm[i] = GFactory.createTileForm(file);
            }

            GOutput.logln("done");
        }
        else
        {
            // cannot do anything
            throw new IOException("GTileForm.readAllFromFile: unknown version: " + version);
        }
    }

    // reset tile set to a single default tile
    public static void clearAll()
    {
        sTileForm = new GTileForm[1];
        sTileForm[0] = GFactory.createTileForm();
    }

    // get tile width
    public static int getTileWidth()
    {
        // Tile size comes from the first image of tile 0. When nothing has been loaded the default
        // is 16.
        if ((sTileForm == null) || (sTileForm[0] == null) || (sTileForm[0].getImage(0) == null))
            return 16;
        return sTileForm[0].getImage(0).getWidth();
    }

    // get tile height
    public static int getTileHeight()
    {
        if ((sTileForm == null) || (sTileForm[0] == null) || (sTileForm[0].getImage(0) == null))
            return 16;
        return sTileForm[0].getImage(0).getHeight();
    }

    // get number of tiles
    public static int getCount()
    {
        // Null until readAllFromFile or clearAll has run.
        if (sTileForm == null)
            return 0;
        else
            return sTileForm.length;
    }

    // get tile
    public static GTileForm get(int index)
    {
        if ((index < 0) || (index >= getCount()))
            GOutput.throwOB("index", index, 0, getCount() - 1);

        if (index < 0)
            index = 0;
        if (index > getCount() - 1)
            index = getCount() - 1;

        return sTileForm[index];
    }
}
