/*
 * Creates the library's level, pixels, sprite, sprite form, tile form and property objects. Each
 * kind has three static create methods: a default one that asks the installed factory instance for
 * a new object, a file one that takes that default object and lets it read itself, and a duplicate
 * one that clones the given object. Installing a subclass with setFactory changes the class of
 * default and file-read objects, while duplicates keep the class of their source.
 */
package glib;

import java.io.IOException;

/**
 * Simple factory class used to create default objects for the library.
 */

public class GFactory {

    /**
     * Shared installed factory; null until setFactory or the first getFactory call.
     */
    protected static GFactory sFactory;

    public GLevel newLevel ()
    {
        return new GLevel();
    }
    public GPixels newPixels ()
    {
            return new GPixels();
    }
    public GSprite newSprite(int type)
    {
            return new GSprite(type);
    }
    public GSpriteForm newSpriteForm ()
    {
            return new GSpriteForm();
    }
    public GTileForm newTileForm ()
    {
            return new GTileForm();
    }
    public GProperties newProperties ()
    {
            return new GProperties();
    }


    /**
     * Affects only objects created after the call; passing null makes the next getFactory install
     * a plain GFactory.
     */
    public static void setFactory (GFactory inFactory)
    {
        sFactory= inFactory;
    }

    public static GFactory getFactory ()
    {
        if (sFactory==null)
            sFactory= new GFactory();
        return sFactory;
    }

        /** File input **/
    public static GLevel createLevel (GBitReader inFile) throws IOException
        {
        // The object is built by the installed factory before reading, so the read runs on an
        // object of that factory's class.
        GLevel outObject=createLevel();
            outObject.readFromFile(inFile);
            return outObject;
    }

     /** make duplicate **/
    public static GLevel createLevel (GLevel inObject)
        {
            // Cloning bypasses the factory, and a null source throws NullPointerException.
            return (GLevel)inObject.clone();
    }

    /** default **/
    public static GLevel createLevel ()
        {
            return getFactory().newLevel();
    }

    /** File input **/
    public static GPixels createPixels (GBitReader inFile) throws IOException
        {
            GPixels outObject=createPixels();
            outObject.readFromFile(inFile);
            return outObject;
    }

    /** make duplicate **/
    public static GPixels createPixels (GPixels inObject)
        {
            return (GPixels)inObject.clone();
    }

    /** default **/
    public static GPixels createPixels ()
        {
            return getFactory().newPixels();
    }

        /** File input **/
    public static GSprite createSprite (int spriteFormIndex, GBitReader inFile) throws IOException
        {
        GSprite outObject=createSprite(spriteFormIndex);
            outObject.readFromFile(inFile);
            return outObject;
    }

     /** make duplicate **/
    public static GSprite createSprite (GSprite inObject)
        {
            return (GSprite)inObject.clone();
    }

    /** default **/
    public static GSprite createSprite (int spriteFormIndex)
        {
            // The sprite form index is passed to newSprite as its type argument.
            return getFactory().newSprite(spriteFormIndex);
    }

        /** File input **/
    public static GSpriteForm createSpriteForm (GBitReader inFile) throws IOException
        {
        GSpriteForm outObject=createSpriteForm();
            outObject.readFromFile(inFile);
            return outObject;
    }

     /** make duplicate **/
    public static GSpriteForm createSpriteForm (GSpriteForm inObject)
        {
            return (GSpriteForm)inObject.clone();
    }

    /** default **/
    public static GSpriteForm createSpriteForm ()
        {
            return getFactory().newSpriteForm();
    }

        /** File input **/
    public static GTileForm createTileForm (GBitReader inFile) throws IOException
        {
        GTileForm outObject=createTileForm();
            outObject.readFromFile(inFile);
            return outObject;
    }

     /** make duplicate **/
    public static GTileForm createTileForm (GTileForm inObject)
        {
            return (GTileForm)inObject.clone();
    }

    /** default **/
    public static GTileForm createTileForm ()
        {
            return getFactory().newTileForm();
    }

        /** File input **/
    public static GProperties createProperties (GBitReader inFile) throws IOException
        {
        GProperties outObject=createProperties();
            outObject.readFromFile(inFile);
            return outObject;
    }

     /** make duplicate **/
    public static GProperties createProperties (GProperties inObject)
        {
            return (GProperties)inObject.clone();
    }

    /** default **/
    public static GProperties createProperties ()
        {
            return getFactory().newProperties();
    }


}
