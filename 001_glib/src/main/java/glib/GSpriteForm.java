/*
 * Holds the shared template for sprites: properties, one or more images, default collision
 * settings and the instance counts that size each sprite's own properties. A static registry holds
 * all forms, indexed by form number. readAllFromFile replaces that registry from a collection
 * stream, setting the static form-property counts before any form is read. The static count
 * setters resize every registered form's properties, while the instance count setters pass a stat
 * code through every level to the sprites. get and getImage report an out-of-range index and then
 * clamp it into range.
 */
package glib;

import java.io.IOException;

public class GSpriteForm implements Cloneable {
    /**
     * Registry indexed by form number, from which GSprite looks up its form. readAllFromFile and
     * clearAll replace it as a whole.
     */
    static protected GSpriteForm[] sSpriteForm;
    /**
     * Sizes of the properties that every form carries, shared by all forms. Each form's clear()
     * sizes its properties from them.
     */
    static protected int sNumberCount;
    static protected int sFlagCount;
    static protected int sTextCount;

    protected GProperties cProperties;
    /**
     * Images that a sprite chooses from by its current image index. The array is not empty after
     * clear or after a successful readFromFile.
     */
    protected GPixels[] cImage;
    protected boolean cCanPassSolidTiles;
    protected int cCollisionEffect;
    protected boolean cDetectCollision;
    protected int cCollisionWidth;
    protected int cCollisionHeight;
    /**
     * Sizes of the properties each sprite of this form gets in GSprite.clear and initialize.
     */
    protected int cInstanceNumberCount;
    protected int cInstanceFlagCount;
    protected int cInstanceTextCount;

    // public

    // raw GSpriteForm format:
    // unsigned int8 version (0x01)
    // GProperties properties
    // uint8 number of images
    // GPixels images ... number of images
    // bool can pass solid tiles
    // unsigned int16 collision effect
    // bool detect collision
    // unsigned int8 collision width
    // unsigned int8 collision height
    // unsigned int8 instance number count
    // unsigned int8 instance flag count
    // unsigned int8 instance text count

    // sprite form collection format:
    // unsigned int8 version (0x01)
    // unsigned int8 number count
    // unsigned int8 flag count
    // unsigned int8 text count
    // uint8 count (must not be 0)
    // raw GSpriteForm's ... count

    public GSpriteForm() {
        this.clear();
    }

    /**
     * Reads one raw form in the field order given in the format above. GFactory builds each image
     * in turn from the same stream.
     */
    public void readFromFile(GBitReader file) throws IOException {
        if (file == null) throw new IOException("GSpriteForm.readFromFile: invalid file");
        int version = file.pullInt(8);
        if (version == 1) {
            this.cProperties.readFromFile(file);
            // The count is one byte, so up to 255 images. A count of 0 is rejected, because
            // getImage and the sprites need image 0.
            this.cImage = new GPixels[file.pullInt(8)];  // image count
            if (this.cImage.length == 0) throw new IOException("GSpriteForm.readFromFile: invalid file format");
            for (int i = 0; i < this.cImage.length; ++i) {
                this.cImage[i] = GFactory.createPixels(file);
            }
            this.cCanPassSolidTiles = file.pullBoolean();
            this.cCollisionEffect = file.pullInt(16);
            this.cDetectCollision = file.pullBoolean();
            this.cCollisionWidth = file.pullInt(8);
            this.cCollisionHeight = file.pullInt(8);
            this.cInstanceNumberCount = file.pullInt(8);
            this.cInstanceFlagCount = file.pullInt(8);
            this.cInstanceTextCount = file.pullInt(8);
        }
        else throw new IOException("GSpriteForm.readFromFile: Unknown version: " + version);
    }

    /**
     * Replaces the properties, the image array and each image with clones instead of sharing the
     * original references. The static registry is not touched.
     */
    public Object clone() {
        GSpriteForm result = null;
        try {
            result = (GSpriteForm)super.clone();
        }
        catch (CloneNotSupportedException e) {
        }
        result.cProperties = (GProperties)this.cProperties.clone();
        result.cImage = new GPixels[this.cImage.length];
        for (int i = 0; i < this.cImage.length; ++i) {
            result.cImage[i] = (GPixels)this.cImage[i].clone();
        }
        return result;
    }

    /**
     * Starts with one default image, so image 0 exists, and with properties sized by the static
     * counts. Collision settings and instance counts are not reset here.
     */
    public void clear() {
        this.cProperties = GFactory.createProperties();
        this.cProperties.clear(sNumberCount, sFlagCount, sTextCount);
        this.cImage = new GPixels[1];
        this.cImage[0] = GFactory.createPixels();
    }

    public int getImageCount() {
        if (this.cImage == null) return 0;
        else return this.cImage.length;
    }

    /**
     * Reports a bad index through GOutput.throwOB and then clamps it, so if that call returns, the
     * nearest valid image comes back. Example: with 3 images, index 5 gives image 2 and index -1
     * gives image 0.
     */
    public GPixels getImage(int index) {
        if (index < 0 || index >= this.getImageCount()) GOutput.throwOB("index", index, 0, this.getImageCount()-1);
        if (index < 0) index = 0;
        if (index > this.getImageCount()-1) index = this.getImageCount()-1;
        return this.cImage[index];
    }

    public GProperties getProperties() {
        return this.cProperties;
    }

    public int getNumber(int index) {
        return this.cProperties.getNumber(index);
    }

    public boolean getFlag(int index) {
        return this.cProperties.getFlag(index);
    }

    public String getText(int index) {
        return this.cProperties.getText(index);
    }

    public boolean getCanPassSolidTiles() {
        return this.cCanPassSolidTiles;
    }

    public int getCollisionEffect() {
        return this.cCollisionEffect;
    }

    public boolean getDetectCollision() {
        return this.cDetectCollision;
    }

    public int getCollisionWidth() {
        return this.cCollisionWidth;
    }

    public int getCollisionHeight() {
        return this.cCollisionHeight;
    }

    public void setCanPassSolidTiles(boolean canPassSolidTiles) {
        this.cCanPassSolidTiles = canPassSolidTiles;
    }

    public void setCollisionEffect(int collisionEffect) {
        this.cCollisionEffect = collisionEffect;
    }
 
    public void setDetectCollision(boolean detectCollision) {
        this.cDetectCollision = detectCollision;
    }

    public void setCollisionWidth(int collisionWidth) {
        this.cCollisionWidth = collisionWidth;
    }

    public void setCollisionHeight(int collisionHeight) {
        this.cCollisionHeight = collisionHeight;
    }

    public int getInstanceNumberCount() {
        return this.cInstanceNumberCount;
    }

    public void setInstanceNumberCount(int count) {
        // The count must lie in 0..kMaxCount. Out of range, it goes to throwOB and nothing is
        // changed or propagated.
        if (count >= 0 && count <= GProperties.kMaxCount) {
            this.cInstanceNumberCount = count;
            // Passes the numbers' stat code on to every level, and from there to each sprite's
            // updateStatCount.
            updateSpriteInstanceStatCount(GProperties.kNumber);
        }
        else GOutput.throwOB("count", count, 0, GProperties.kMaxCount);
    }

    public int getInstanceFlagCount() {
        return this.cInstanceFlagCount;
    }

    public void setInstanceFlagCount(int count) {
        if (count >= 0 && count <= GProperties.kMaxCount) {
            this.cInstanceFlagCount = count;
            updateSpriteInstanceStatCount(GProperties.kFlag);
        }
        else GOutput.throwOB("count", count, 0, GProperties.kMaxCount);
    }

    public int getInstanceTextCount() {
        return this.cInstanceTextCount;
    }

    public void setInstanceTextCount(int count) {
        if (count >= 0 && count <= GProperties.kMaxCount) {
            this.cInstanceTextCount = count;
            updateSpriteInstanceStatCount(GProperties.kText);
        }
        else GOutput.throwOB("count", count, 0, GProperties.kMaxCount);
    }

    static public int getStaticNumberCount() {
        return sNumberCount;
    }

    /**
     * Resizes the properties of every registered form at once. Sprites' instance property counts
     * are not affected.
     */
    static public void setStaticNumberCount(int count) {
        if (count >= 0 && count <= GProperties.kMaxCount) {
            sNumberCount = count;
            for (int i = 0; i < GSpriteForm.getCount(); ++i) {
                GSpriteForm.get(i).getProperties().setNumberCount(sNumberCount);
            }
        }
        else GOutput.throwOB("numberCount", count, 0, GProperties.kMaxCount);
    }

    static public int getStaticFlagCount() {
        return sFlagCount;
    }

    static public void setStaticFlagCount(int count) {
        if (count >= 0 && count <= GProperties.kMaxCount) {
            sFlagCount = count;
            for (int i = 0; i < GSpriteForm.getCount(); ++i) {
                GSpriteForm.get(i).getProperties().setFlagCount(sFlagCount);
            }
        }
        else GOutput.throwOB("flagCount", count, 0, GProperties.kMaxCount);
    }

    static public int getStaticTextCount() {
        return sTextCount;
    }

    static public void setStaticTextCount(int count) {
        if (count >= 0 && count <= GProperties.kMaxCount) {
            sTextCount = count;
            for (int i = 0; i < GSpriteForm.getCount(); ++i) {
                GSpriteForm.get(i).getProperties().setTextCount(sTextCount);
            }
        }
        else GOutput.throwOB("textCount", count, 0, GProperties.kMaxCount);
    }

    /**
     * Reads the three static counts, then the form count, then that many raw forms. The counts are
     * assigned before any form is created, so a form cleared during the loop sizes its properties
     * from the new values.
     */
    static public void readAllFromFile(GBitReader file) throws IOException {
        GOutput.logln("reading sprite forms");
        if (file == null) throw new IOException("GSpriteForm.readAllFromFile: invalid file");
        int version = file.pullInt(8);
        GOutput.logln("version " + version);
        if (version == 1) {
            GOutput.log("id ");
            int numberCount = file.pullInt(8);
            int flagCount = file.pullInt(8);
            int textCount = file.pullInt(8);
            int count = file.pullInt(8);
            // An empty collection is rejected because GSprite.clear() and get(0) need form 0 to
            // exist. The static counts are kept then, as they belong to the old registry.
            if (count == 0) throw new IOException("GSpriteForm.readAllFromFile: invalid file format");
            sNumberCount = numberCount;
            sFlagCount = flagCount;
            sTextCount = textCount;
            // The new array replaces the registry as soon as it is created. If reading a form
            // fails partway, the registry holds the forms read so far and null entries after them.
            sSpriteForm = new GSpriteForm[count];
            for (int i = 0; i < sSpriteForm.length; ++i) {
                GOutput.log("" + i + " ");
                sSpriteForm[i] = GFactory.createSpriteForm(file);
            }
            GOutput.logln("done");
        }
        else throw new IOException("GSpriteForm.readAllFromFile: unknown version: " + version);
    }

    /**
     * Resets the registry to a single default form, so get(0) and GSprite.clear() have a form to
     * use. The static counts are kept.
     */
    static public void clearAll() {
        sSpriteForm = new GSpriteForm[1];
        sSpriteForm[0] = GFactory.createSpriteForm();
    }

    static public int getCount() {
        if (sSpriteForm == null) return 0;
        else return sSpriteForm.length;
    }

    /**
     * Uses the same report-then-clamp steps as getImage. Example: with 4 forms, index 9 returns
     * form 3.
     */
    static public GSpriteForm get(int index) {
        if (index < 0 || index >= getCount()) GOutput.throwOB("index", index, 0, getCount()-1);
        if (index < 0) index = 0;
        if (index > getCount()-1) index = getCount()-1;
        return sSpriteForm[index];
    }

    /**
     * Only levels counted by GLevel.getCount() are visited. The instance-count setters pass
     * GProperties.kNumber, kFlag or kText as the stat.
     */
    static public void updateSpriteInstanceStatCount(int stat) {
        for (int i = 0; i < GLevel.getCount(); ++i) {
            GLevel.get(i).updateSpriteInstanceStatCount(stat);
        }
    }
}
