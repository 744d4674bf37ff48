/*
 * Keeps an editable store of sprite forms. Each form's image array can grow, shrink and be
 * reordered, and the shared static array of forms can be changed the same way. Every insert,
 * removal or swap in the static array is repeated in each level through insertReference,
 * removeReference and switchReferences, so the indices stored in levels keep pointing at the same
 * forms. Each form also holds label strings for its number, flag and text instance properties, and
 * one shared label set covers the static properties; each label array is resized whenever its
 * count changes. Saving calls writeAllToFile and then writeAllLabelsToFile, and
 * readAllLabelsFromFile reads the labels back in the same order.
 */
import glib.GBitReader;
import glib.GFactory;
import glib.GLevel;
import glib.GOutput;
import glib.GPixels;
import glib.GProperties;
import glib.GSpriteForm;

import java.io.IOException;

/**
 * Label arrays use slot 0 for number labels, slot 1 for flag labels and slot 2 for text labels,
 * both in the instance array and in the shared static array.
 */
public class GESpriteForm extends GSpriteForm    // Generator version of GSpriteForm that allows us to add or remove image indexes.
{
    //==========================================================================
    // static loadable
    //============
    protected static String[][]  sLabel = null;
    
    //==========================================================================
    // Instance members
    //============
    protected String[][] cInstanceLabel;
    
    //==========================================================================
    // File I/O
    //============

    public void readLabelsFromFile(GBitReader pFile) throws IOException
    {
        // The instance counts must already be set before this runs, because they decide how many
        // strings are pulled. A zero count gives an empty array here, while setInstanceLabelCount
        // leaves null for zero.
        int i; // counter for for loops

        // read instance labels
        cInstanceLabel = new String[3][];
        cInstanceLabel[0] = new String[getInstanceNumberCount()];
        for (i = 0; i < getInstanceNumberCount(); i++) cInstanceLabel[0][i] = pFile.pullString();
        cInstanceLabel[1] = new String[getInstanceFlagCount()];
        for (i = 0; i < getInstanceFlagCount(); i++) cInstanceLabel[1][i] = pFile.pullString();
        cInstanceLabel[2] = new String[getInstanceTextCount()];
        for (i = 0; i < getInstanceTextCount(); i++) cInstanceLabel[2][i] = pFile.pullString();
    }

    //==========================================================================
    // administration
    //============

    public void clear()
    {
        // The labels are rebuilt after super.clear(), so they are sized from the counts that the
        // base clear leaves.
        super.clear();
        clearInstanceLabels();
    }

    public Object clone()
    {
        // The copy gets its own label arrays, so changing one form's counts leaves the other alone.
        GESpriteForm lClone = (GESpriteForm)super.clone();
        // A zero count leaves a slot null, and the null check keeps that slot null in the copy.
        lClone.cInstanceLabel = new String[3][];
        for (int i = 0; i < 3; i++)
            if (cInstanceLabel[i] != null) lClone.cInstanceLabel[i] = cInstanceLabel[i].clone();
        return lClone;
    }

    /**
     * The outer array is replaced first, so every resize below starts from a null slot and fills
     * each entry with "". A count of zero leaves its slot null.
     */
    public void clearInstanceLabels()
    {
        // delete previous labels
        cInstanceLabel = new String[3][];
        setInstanceLabelCount(GProperties.kNumber, getInstanceNumberCount());
        setInstanceLabelCount(GProperties.kFlag, getInstanceFlagCount());
        setInstanceLabelCount(GProperties.kText, getInstanceTextCount());
    }

    public static void clearAllInstanceLabels()
    {
        // Each stored form must be a GESpriteForm, or the cast fails.
        for ( int i = 0; i < getCount(); i++)
        {
            ((GESpriteForm)get(i)).clearInstanceLabels();
        }
    }

    //==========================================================================
    // initialize / update
    //============

    public void moveImage(
        int pOld,
        int pNew)
    {
        // With images A B C D, moveImage(0, 2) first gives A B C C' D, then the swap gives C' B C
        // A D, and the removal gives B C A D. The original A ends at index 2 and the copy is
        // dropped.
        if (pOld < pNew)
        {
            duplicateImage(pNew);
            switchImages(pOld, pNew + 1);
            removeImage(pOld);
        }
        else if (pOld > pNew)
        {
            // Same steps as move(). With A B C D, moveImage(3, 1) gives A B B' C D, then A B' B C D,
            // then A D B C B', then A D B C, so the copy is dropped and every original kept.
            duplicateImage(pNew);
            switchImages(pNew + 1, pNew);
            switchImages(pOld + 1, pNew);
            removeImage(pOld + 1);
        }
    }

    /**
     * The new blank image is appended at the end, so the index of every existing image stays the
     * same.
     */
    public void addImage()
    {
        // create new image array
        GPixels[] lImage = cImage;
        cImage = new GPixels[lImage.length + 1];

        // copy pointers
        for ( int i = 0; i < lImage.length; i++)
            cImage[i] = lImage[i];
            
        // add pointer to the end
        cImage[lImage.length] = GFactory.createPixels();
    }

    /**
     * The given image replaces the blank one that addImage() appends, so it lands at the last
     * index.
     */
    public void addImage(GPixels pImage)
    {   
        // A null image adds no slot.
        if (pImage == null) return;

        addImage();
        cImage[cImage.length - 1] = pImage;
    }

    public void duplicateImage(int pIndex)
    {
        // exit if the index is out of range
        if ((pIndex < 0)||(pIndex >= getImageCount()))
        {
            // The return leaves the array untouched if throwOB returns instead of throwing.
            GOutput.throwOB("index", pIndex, 0, getImageCount() - 1);
            return;
        }

        // duplicate the reference
        GPixels[] lImage = cImage;
        cImage = new GPixels[lImage.length + 1];
        for ( int i = 0; i <= pIndex; i++)
            cImage[i] = lImage[i];
        // With images A B C, duplicateImage(1) first copies A B, then shifts B and C up by one to
        // give A B B C, and finally slot 2 becomes a new pixel copy of B, so the result is A B B'
        // C.
        for ( int i = pIndex; i < lImage.length; i++)
            cImage[i + 1] = lImage[i];

        // make a copy of the images
        cImage[pIndex + 1] = GFactory.createPixels(cImage[pIndex]);
    }

    /**
     * Entries after pIndex move down by one. For example, A B C D with pIndex 1 becomes A C D.
     */
    public void removeImage(int pIndex)
    {
        // check object reference
        if ((pIndex < 0)||(pIndex >= getImageCount()))
        {
            GOutput.throwOB("index", pIndex, 0, getImageCount() - 1);
            return;
        }

        // a sprite form must have one or more images
        if (getImageCount() == 1)
        {
            // The last image is never removed, so a form keeps at least one image while this check
            // holds.
            GOutput.throwRuntime("GESpriteForm:removeImage(): Operation canceled. A SpriteForm must have one or more images.");
            return;
        }

        //  create new reference array
        GPixels[] lImage = cImage;
        cImage = new GPixels[lImage.length - 1];

        // copy new reference
        if (pIndex > 0) for ( int i = 0; i < pIndex; i++)
            cImage[i] = lImage[i];
        // When pIndex is the last index, the new array is already full and nothing shifts.
        if (pIndex < cImage.length) for ( int i = pIndex; i < cImage.length; i++)
            cImage[i] = lImage[i + 1];
    }

    /**
     * Unlike switchSpriteForms, the indices are not checked here, so an index outside the array
     * raises ArrayIndexOutOfBoundsException.
     */
    public void switchImages(
        int pOld,
        int pNew)
    {
        // check if switch is necessary
        if (pOld == pNew) return;

        // switch the references
        GPixels lImage = cImage[pOld];
        cImage[pOld] = cImage[pNew];
        cImage[pNew] = lImage;
    }

    /**
     * Writes a version byte of 1, the properties, an 8-bit image count, each image, the collision
     * settings and then the three 8-bit instance counts. The labels are written separately by
     * writeLabelsToFile. The properties and every image must be the GE subtypes for the casts to
     * succeed.
     */
    public void writeToFile(GEBitWriter pFile) throws IOException
    {
        // check if file is open
        if (pFile == null) throw new IOException("GESpriteForm.writeToFile: invalid file");

        // write file version
        pFile.pushInt(8, 1);

        // write properties
        ((GEProperties)cProperties).writeToFile(pFile);

        // write image count
        pFile.pushInt(8, getImageCount());

        // write images
        for (int lImageIndex = 0; lImageIndex < getImageCount(); lImageIndex++)
        {
            ((GEPixels)cImage[lImageIndex]).writeToFile(pFile);
        }

        // write settings
        pFile.pushBoolean(cCanPassSolidTiles);
        // The collision effect gets 16 bits. The two collision sizes each get 8.
        pFile.pushInt(16, cCollisionEffect);
        pFile.pushBoolean(cDetectCollision);
        pFile.pushInt(8, cCollisionWidth);
        pFile.pushInt(8, cCollisionHeight);

        // write instance variable count
        pFile.pushInt(8, cInstanceNumberCount);
        pFile.pushInt(8, cInstanceFlagCount);
        pFile.pushInt(8, cInstanceTextCount);
    }

    /**
     * A count of zero skips its loop, so a null label slot is never touched. A nonzero count needs
     * a label array at least that long.
     */
    public void writeLabelsToFile(GEBitWriter pFile) throws IOException
    {
        // write labels
        for (int lLabelIndex = 0; lLabelIndex < getInstanceNumberCount(); lLabelIndex++)
            pFile.pushString(8, cInstanceLabel[0][lLabelIndex]);
        for (int lLabelIndex = 0; lLabelIndex < getInstanceFlagCount(); lLabelIndex++)
            pFile.pushString(8, cInstanceLabel[1][lLabelIndex]);
        for (int lLabelIndex = 0; lLabelIndex < getInstanceTextCount(); lLabelIndex++)
            pFile.pushString(8, cInstanceLabel[2][lLabelIndex]);
    }

    /**
     * Writes a version byte, the three static property counts, the form count and then each form.
     * lUsage records the bit position before each section, so each log line reports that section's
     * size and the running total.
     */
    public static void writeAllToFile(GEBitWriter pFile)  throws IOException
    {
        int
            lUsage;

        // check if file is open
        if (pFile == null) throw new IOException("GESpriteForm.readAllFromFile: invalid file");

        GOutput.log(" sprite form version...         ");
        lUsage = pFile.getBitsWritten();
        pFile.pushInt(8, 1);
        GOutput.logln("done, " + (pFile.getBitsWritten() - lUsage) + " bits (" + pFile.getBitsWritten() + ")");


        GOutput.log("  sprite form property count... ");
        lUsage = pFile.getBitsWritten();
        pFile.pushInt(8, getStaticNumberCount());
        pFile.pushInt(8, getStaticFlagCount());
        pFile.pushInt(8, getStaticTextCount());
        GOutput.logln("done, " + (pFile.getBitsWritten() - lUsage) + " bits (" + pFile.getBitsWritten() + ")");


        GOutput.log("  sprite form count...          ");
        lUsage = pFile.getBitsWritten();
        pFile.pushInt(8, getCount());
        GOutput.logln("done, " + (pFile.getBitsWritten() - lUsage) + " bits (" + pFile.getBitsWritten() + ")");


        // write sprite forms
        for (int lSpriteFormIndex = 0; lSpriteFormIndex < getCount(); lSpriteFormIndex++)
        {
            GOutput.log("  sprite form " + lSpriteFormIndex + "...              ");
            lUsage = pFile.getBitsWritten();
            ((GESpriteForm)sSpriteForm[lSpriteFormIndex]).writeToFile(pFile);
            GOutput.logln("done, " + (pFile.getBitsWritten() - lUsage) + " bits (" + pFile.getBitsWritten() + ")");
        }
    }

    /**
     * Writes all per-form labels first, then the shared number, flag and text labels.
     * readAllLabelsFromFile reads them in this same order.
     */
    public static void writeAllLabelsToFile(GEBitWriter pFile)  throws IOException
    {
        // write labels
        for (int lCountIndex = 0; lCountIndex < getCount(); lCountIndex++)
            ((GESpriteForm)get(lCountIndex)).writeLabelsToFile(pFile);
        for (int lLabelIndex = 0; lLabelIndex < getStaticNumberCount(); lLabelIndex++)
            pFile.pushString(8, sLabel[0][lLabelIndex]);
        for (int lLabelIndex = 0; lLabelIndex < getStaticFlagCount(); lLabelIndex++)
            pFile.pushString(8, sLabel[1][lLabelIndex]);
        for (int lLabelIndex = 0; lLabelIndex < getStaticTextCount(); lLabelIndex++)
            pFile.pushString(8, sLabel[2][lLabelIndex]);
    }

    //==========================================================================
    // static administration
    //============

    public static void move(
        int pOld,
        int pNew)
    {
        // Same steps as moveImage. With A B C D, move(0, 2) gives A B C C' D, then C' B C A D,
        // then B C A D, and each step also updates the level references.
        if (pOld < pNew)
        {
            duplicate(pNew);
            switchSpriteForms(pOld, pNew + 1);
            remove(pOld);
        }
        else if (pOld > pNew)
        {
            duplicate(pNew);
            // put the original back in front of its copy so references follow the original
            switchSpriteForms(pNew + 1, pNew);
            switchSpriteForms(pOld + 1, pNew);
            remove(pOld + 1);
        }
    }

    /**
     * Passing -1 covers every form. Any other value covers only that form's index.
     */
    public static void updateFrames(
        int pIndex)
    {
        int
            lStart,
            lStop, i, j;

        // update images for every sprite form
        if (pIndex == -1)
        {
            lStart = 0;
            lStop = getCount() - 1;
        }
        else
        {
            lStart = pIndex;
            lStop = pIndex;
        }
        for ( i = lStart; i <= lStop; i++)
        {
            // update frames for every image of this sprite form
            for ( j = 0; j < get(i).getImageCount(); j++)
            {
                // Images with no open frame are skipped. Open frames get a title naming the sprite
                // index and image index.
                if (((GEPixels)get(i).getImage(j)).getFrame() != null)
                    ((GEPixels)get(i).getImage(j)).getFrame().setTitle("Sprite " + i + ": Image " + j);
            }
        }
    }

    /**
     * The stored form must be a GESpriteForm, or the cast fails.
     */
    public static GESpriteForm getE(int pIndex)
    {
        return (GESpriteForm)get(pIndex);
    }

    /**
     * The new form is appended, so existing indices do not shift and no level references need
     * updating.
     */
    public static void add()
    {
        // create new reference array
        GSpriteForm[] lSpriteForm = sSpriteForm;
        sSpriteForm = new GSpriteForm[lSpriteForm.length + 1];

        // copy pointers
        for ( int i = 0; i < lSpriteForm.length; i++)
            sSpriteForm[i] = lSpriteForm[i];
        // The new form comes from the factory, and its type must match the casts used elsewhere in
        // this class.
        sSpriteForm[lSpriteForm.length] = GFactory.createSpriteForm();
    }

    /**
     * The same shifting as duplicateImage places the copy at pIndex + 1. The array is updated
     * before insertReference, so the levels are adjusted for the new slot after it exists.
     */
    public static void duplicate(int pIndex)
    {
        // exit if the index is out of range
        if ((pIndex < 0)||(pIndex >= getCount()))
        {
            GOutput.throwOB("index", pIndex, 0, getCount() - 1);
            return;
        }

        // duplicate the reference
        GSpriteForm[] lSpriteForm = sSpriteForm;
        sSpriteForm = new GSpriteForm[lSpriteForm.length + 1];
        for ( int i = 0; i <= pIndex; i++)
            sSpriteForm[i] = lSpriteForm[i];
        for ( int i = pIndex; i < lSpriteForm.length; i++)
            sSpriteForm[i + 1] = lSpriteForm[i];

        // make a copy of the sprite form
        sSpriteForm[pIndex + 1] = GFactory.createSpriteForm(sSpriteForm[pIndex]);
        // synchronize referenced objects
        insertReference(pIndex);
    }

    /**
     * When only one form remains, this logs and returns without throwing, unlike removeImage. The
     * levels are told about the removed index after the array has shrunk.
     */
    public static void remove(int pIndex)
    {
        // check object reference
        if ((pIndex < 0)||(pIndex >= getCount()))
        {
            GOutput.throwOB("index", pIndex, 0, getCount() - 1);
            return;
        }

        // make sure there is at least one sprite form
        if (getCount() == 1)
        {
            // Nothing is removed and no references change in this case.
            GOutput.logln("GESpriteForm.remove(): Operation canceled. This object needs one or more sprite forms.");
            return;
        }

        // create new reference array
        GSpriteForm[] lSpriteForm = sSpriteForm;
        sSpriteForm = new GSpriteForm[lSpriteForm.length - 1];

        // copy new reference
        if (pIndex > 0) for ( int i = 0; i < pIndex; i++)
            sSpriteForm[i] = lSpriteForm[i];
        // Entries after pIndex move down by one, matching the reference shift done by
        // removeReference.
        if (pIndex < sSpriteForm.length) for ( int i = pIndex; i < sSpriteForm.length; i++)
            sSpriteForm[i] = lSpriteForm[i + 1];
        // synchronize referenced objects
        removeReference(pIndex);
    }

    /**
     * Both indices are checked before anything is swapped, so a failed check changes neither the
     * array nor the levels.
     */
    public static void switchSpriteForms(
        int pOld,
        int pNew)
    {
        // check if switch is necessary
        if (pOld == pNew) return;

        // check object references
        if ((pOld < 0)||(pOld >= getCount()))
        {
            GOutput.throwOB("index1", pOld, 0, getCount() - 1);
            return;
        }
        if ((pNew < 0)||(pNew >= getCount()))
        {
            GOutput.throwOB("index2", pNew, 0, getCount() - 1);
            return;
        }

        // switch the references
        GSpriteForm lSpriteForm = sSpriteForm[pOld];
        sSpriteForm[pOld] = sSpriteForm[pNew];
        sSpriteForm[pNew] = lSpriteForm;

        // synchronize referenced objects
        switchReferences(pOld, pNew);
    }

    /**
     * Walks every level so that each one can shift its stored form indices for a form inserted
     * after pIndex.
     */
    public static void insertReference(int pIndex)
    {
        for (int lLevelIndex = 0; lLevelIndex < GLevel.getCount(); lLevelIndex++)
            GELevel.getE(lLevelIndex).insertSpriteFormReference(pIndex);
    }

    /**
     * Walks every level so that each one can drop or shift its references to the removed index.
     */
    public static void removeReference(int pIndex)
    {
        for (int lLevelIndex = 0; lLevelIndex < GLevel.getCount(); lLevelIndex++)
            GELevel.getE(lLevelIndex).removeSpriteFormReference(pIndex);
    }

    /**
     * Walks every level so that each one can swap its references to the two indices, matching the
     * array swap.
     */
    public static void switchReferences(
        int pIndex1,
        int pIndex2)
    {
        for (int lLevelIndex = 0; lLevelIndex < GLevel.getCount(); lLevelIndex++)
            GELevel.getE(lLevelIndex).switchSpriteFormReferences(pIndex1, pIndex2);
    }

    //==========================================================================
    // instance
    //============

    public String getInstanceLabel(
        int pType,
        int pIndex)
    {
        // Out-of-range type or index yields "-", also when a zero count left the array null.
        if ((pType >= 0)&&(pType <= 2)&&(cInstanceLabel[pType] != null)&&(pIndex >= 0)&&(pIndex < cInstanceLabel[pType].length))
            return cInstanceLabel[pType][pIndex];
        return "-";
    }

    public String[] getInstanceLabels(int pType)
    {
        // Returns the stored array itself, so writes to it change the labels. A zero count leaves
        // null, which is returned as an empty array.
        if ((pType >= 0)&&(pType <= 2))
            return (cInstanceLabel[pType] == null) ? new String[0] : cInstanceLabel[pType];
        return new String[] { "incorrect type" };
    }

    /**
     * A type, index or null slot that is out of range is ignored without any error.
     */
    public void setInstanceLabel(
        int pType,
        int pIndex,
        String pString)
    {
        if ((pType >= 0)&&(pType <= 2)&&(cInstanceLabel[pType] != null)&&(pIndex >= 0)&&(pIndex < cInstanceLabel[pType].length))
            cInstanceLabel[pType][pIndex] = pString;
    }

    /**
     * Keeps existing labels and pads with "". For example, ["hp","speed"] resized to 3 becomes
     * ["hp","speed",""], and resized to 1 it becomes ["hp"].
     */
    protected void setInstanceLabelCount(
        int pType,
        int pCount)
    {
        // Nothing is resized until clearInstanceLabels or readLabelsFromFile has created the outer
        // array.
        if ((pType < 0)||(pType > 2)||(pCount < 0)||(cInstanceLabel == null)) return;

        // Negative counts have already returned above, so only zero reaches this branch.
        if (pCount <= 0)
            cInstanceLabel[pType] = null;
        else
        {
            // save pointers
            String[] lLabel = cInstanceLabel[pType];

            // create new str array
            cInstanceLabel[pType] = new String[pCount];

            // copy pointers
            for ( int i = 0; i < pCount; i++)
            {
                if ((lLabel == null)||(i >= lLabel.length)) cInstanceLabel[pType][i] = ""; else cInstanceLabel[pType][i] = lLabel[i];
            }
        }
    }

    /**
     * The labels follow cInstanceNumberCount as stored by the base class rather than pCount, so
     * they match the count that is actually kept.
     */
    public void setInstanceNumberCount(int pCount)
    {
        super.setInstanceNumberCount(pCount);
        
        // adjust labels
        setInstanceLabelCount(GProperties.kNumber, cInstanceNumberCount);
    }

    /**
     * The labels are resized to the flag count stored by the base class.
     */
    public void setInstanceFlagCount(int pCount)
    {
        super.setInstanceFlagCount(pCount);
        
        // adjust labels
        setInstanceLabelCount(GProperties.kFlag, cInstanceFlagCount);
    }

    /**
     * The labels are resized to the text count stored by the base class.
     */
    public void setInstanceTextCount(int pCount)
    {
        super.setInstanceTextCount(pCount);
        
        // adjust labels
        setInstanceLabelCount(GProperties.kText, cInstanceTextCount);
    }

    //==========================================================================
    // static
    //============

    public static void readAllLabelsFromFile(GBitReader pFile) throws IOException
    {
        // read object labels
        for (int i = 0; i < getCount(); i++)
            ((GESpriteForm)get(i)).readLabelsFromFile(pFile);

        // read static labels
        sLabel = new String[3][];
        // Zero counts give empty arrays here rather than null. The static counts must already be
        // set before this runs.
        sLabel[0] = new String[getStaticNumberCount()];
        for (int i = 0; i < getStaticNumberCount(); i++) sLabel[0][i] = pFile.pullString();
        sLabel[1] = new String[getStaticFlagCount()];
        for (int i = 0; i < getStaticFlagCount(); i++) sLabel[1][i] = pFile.pullString();
        sLabel[2] = new String[getStaticTextCount()];
        for (int i = 0; i < getStaticTextCount(); i++) sLabel[2][i] = pFile.pullString();
    }

    /**
     * Rebuilds the shared labels from a fresh outer array, so every entry becomes "" and zero
     * counts leave null.
     */
    public static void clearLabels()
    {
        sLabel = new String[3][];
        setLabelCount(GProperties.kNumber, getStaticNumberCount());
        setLabelCount(GProperties.kFlag, getStaticFlagCount());
        setLabelCount(GProperties.kText, getStaticTextCount());
    }

    public static String getLabel(
        int pType,
        int pIndex)
    {
        // Also "-" before labels are loaded, or when a zero count left the array null.
        if ((pType < 0)||(pType > 2)||(sLabel == null)||(sLabel[pType] == null)||(pIndex < 0)||(pIndex >= sLabel[pType].length))
            return "-";
        return sLabel[pType][pIndex];
    }

    /**
     * Returns the stored array itself, so writes to it change the shared labels. A null slot is
     * returned as an empty array.
     */
    public static String[] getLabels(int pType)
    {
        if ((pType < 0)||(pType > 2))
            return new String[] { "incorrect type" };
        if (sLabel[pType] == null)
            return new String[0];
        return sLabel[pType];
    }

    /**
     * An out-of-range type or index, or labels that are not yet loaded, are ignored without any
     * error.
     */
    public static void setLabel(
        int pType,
        int pIndex,
        String pString)
    {
        if ((pType < 0)||(pType > 2)||(sLabel == null)||(sLabel[pType] == null)||(pIndex < 0)||(pIndex >= sLabel[pType].length))
            return;
        sLabel[pType][pIndex] = pString;
    }

    /**
     * Resizes all three shared label arrays in the order number, flag, text.
     */
    protected static void setLabelCount(
        int pNumberCount,
        int pFlagCount,
        int pTextCount)
    {
        setLabelCount(GProperties.kNumber, pNumberCount);
        setLabelCount(GProperties.kFlag, pFlagCount);
        setLabelCount(GProperties.kText, pTextCount);
    }

    /**
     * Works the same way as setInstanceLabelCount but on the shared labels. It does nothing while
     * sLabel is null.
     */
    protected static void setLabelCount(
        int pType,
        int pCount)
    {
        if ((pType < 0)||(pType > 2)||(pCount < 0)||(sLabel == null)) return;

        if (pCount <= 0)
            sLabel[pType] = null;
        else
        {
            // save pointers
            String[] lLabel = sLabel[pType];

            // create new str array
            sLabel[pType] = new String[pCount];

            // copy pointers
            for ( int i = 0; i < pCount; i++)
            {
                // Existing entries are kept, and each new slot beyond the old length gets "".
                if ((lLabel == null)||(i >= lLabel.length)) sLabel[pType][i] = ""; else sLabel[pType][i] = lLabel[i];
            }
        }
    }
}
