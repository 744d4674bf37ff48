/*
 * Represents one sprite placed in a level: it loads its saved state, takes its effective settings
 * from its GSpriteForm, moves against the level's tile grid and draws its current image into a
 * pixel buffer. Positions and speeds are fixed-point values with 10 fractional bits (1024 units
 * per pixel). The location is the sprite's centre, so each edge is found by subtracting or adding
 * half a size. Saved per-instance settings are stored relative to the form, so cForm must be set
 * before readFromFile or the setters run. move picks either free movement or per-axis tile
 * blocking, and both paths update cTouchingSolid.
 */
package glib;

import java.io.IOException;

public class GSprite implements Cloneable {
    /**
     * Level whose tile grid the move methods read. It is only assigned through setLevel, so it
     * must be set before moving.
     */
    protected GLevel cLevel;
    protected int cFormIndex;
    protected GSpriteForm cForm;
    protected GProperties cProperties;
    /**
     * Centre of the sprite in fixed point: the pixel value times 1024.
     */
    protected int cLocationX;
    protected int cLocationY;
    /**
     * Stored as the XOR with the form's flag, so true means the effective value is the opposite of
     * the form's. Changing the form's flag therefore also changes every instance that has no
     * override.
     */
    protected boolean cCanPassSolidTiles;
    /**
     * Collision effect, width and height are stored as differences from the form's values, and the
     * getters add the form's value back. Example: with a form width of 16, setCollisionWidth(20)
     * stores 4. If the form later becomes 18, the effective width reads 22.
     */
    protected int cCollisionEffect;
    /**
     * Stored as an XOR with the form's flag, the same way as cCanPassSolidTiles.
     */
    protected boolean cDetectCollision;
    protected int cCollisionWidth;
    protected int cCollisionHeight;
    /**
     * Per-move displacement, in the same fixed-point units as the location. moveCanNotPassSolid
     * may clamp it or set it to zero.
     */
    protected int cSpeedX;
    protected int cSpeedY;
    protected int cCurrentImage;
    /**
     * Any odd mode swaps the image's width and height in the current-size and current-collision
     * getters. The mode is also passed to drawWrapped.
     */
    protected int cCurrentImageMode;
    /**
     * Set by the last move call when the collision box overlapped, or was stopped by, a solid
     * tile.
     */
    protected boolean cTouchingSolid;

    // public

    // file format:
    // unsigned int8 version (0x01)
    // GProperties properties
    // unsigned int16 location x
    // unsigned int16 location y
    // bool can pass solid tiles
    // unsigned int16 collision effect
    // bool detect collision
    // unsigned int8 collision width
    // unsigned int8 collision height

    public GSprite(int formIndex) {
        // clear() sizes the properties from form 0, so a form at index 0 must exist. The requested
        // form is then attached without the range check that setFormIndex does.
        this.clear();
        this.cFormIndex = formIndex;
        this.cForm = GSpriteForm.get(this.cFormIndex);
    }

    /**
     * Collision settings go through the setters, which turn the absolute values from the file into
     * deltas against the current cForm. The form therefore has to be chosen before reading.
     */
    public void readFromFile(GBitReader file) throws IOException {
        if (file == null) throw new IOException("GSprite.readFromFile: invalid file");
        int version = file.pullInt(8);
        if (version == 1) {
            this.cProperties.readFromFile(file);
            // locations are stored in pixels and kept with 10 fractional bits
            this.cLocationX = file.pullInt(16) << 10;
            this.cLocationY = file.pullInt(16) << 10;
            this.setCanPassSolidTiles(file.pullBoolean());
            this.setCollisionEffect(file.pullInt(16));
            this.setDetectCollision(file.pullBoolean());
            this.setCollisionWidth(file.pullInt(8));
            this.setCollisionHeight(file.pullInt(8));
            // Speed, image, mode and touching state are not in the format, so each load resets
            // them.
            this.clearNonSaved();
        }
        else throw new IOException("GSprite.readFromFile: Unknown version: " + version);
    }

    /**
     * Object.clone copies every field, so cForm and cLevel stay shared with the original and only
     * cProperties is replaced by its own clone. Because the class implements Cloneable,
     * Object.clone does not throw here.
     */
    public Object clone() {
        GSprite result = null;
        try {
            result = (GSprite)super.clone();
        }
        catch (CloneNotSupportedException e) {
        }
        result.cProperties = (GProperties)this.cProperties.clone();
        return result;
    }

    /**
     * Resets only the runtime state that the file format does not hold. clear, initialize and
     * readFromFile all end with this call.
     */
    public void clearNonSaved() {
        this.cSpeedX = 0;
        this.cSpeedY = 0;
        this.cCurrentImage = 0;
        this.cCurrentImageMode = 0;
        this.cTouchingSolid = false;
    }

    /**
     * Returns the sprite to form 0 with zero overrides, and with properties sized by that form's
     * instance counts. Every effective setting then equals form 0's.
     */
    public void clear() {
        this.cFormIndex = 0;
        this.cForm = GSpriteForm.get(this.cFormIndex);
        this.cLocationX = 0;
        this.cLocationY = 0;
        this.cProperties = GFactory.createProperties();
        this.cProperties.clear(
            this.cForm.getInstanceNumberCount(),
            this.cForm.getInstanceFlagCount(),
            this.cForm.getInstanceTextCount()
        );
        this.cCanPassSolidTiles = false;
        this.cCollisionEffect = 0;
        this.cDetectCollision = false;
        this.cCollisionWidth = 0;
        this.cCollisionHeight = 0;
        this.clearNonSaved();
    }

    /**
     * Takes a position already in fixed-point units; unlike readFromFile, it does not shift it.
     * Properties and overrides are reset for the current form, while the form and level are kept.
     * Zero deltas and false XOR flags make each effective setting equal the form's.
     */
    public void initialize(int locationX, int locationY) {
        this.cLocationX = locationX;
        this.cLocationY = locationY;
        this.cProperties.clear(
            this.cForm.getInstanceNumberCount(),
            this.cForm.getInstanceFlagCount(),
            this.cForm.getInstanceTextCount()
        );
        this.cCanPassSolidTiles = false;
        this.cCollisionEffect = 0;
        this.cDetectCollision = false;
        this.cCollisionWidth = 0;
        this.cCollisionHeight = 0;
        this.clearNonSaved();
    }

    /**
     * Draws only if the sprite's pixel bounds overlap a window starting at offsetX, offsetY. The
     * buffer is width pixels wide and its height is data.length/width. Example: a 320-wide buffer
     * of 76800 ints has 240 rows, so a sprite whose top is 240 or more pixels below offsetY is
     * skipped. The right and bottom tests use >=, so a sprite whose right edge lies exactly on
     * offsetX still passes. A null image is skipped.
     */
    public void draw(int[] data, int width, int offsetX, int offsetY) {
        if (this.getRight()>>10 >= offsetX &&
            this.getBottom()>>10 >= offsetY &&
            this.getLeft()>>10 < offsetX+width &&
            this.getTop()>>10 < offsetY+data.length/width) {
            GPixels thisImage = this.cForm.getImage(this.cCurrentImage);
            if (thisImage != null) {
                thisImage.drawWrapped(
                    data, width,
                    this.getLeft()>>10,
                    this.getTop()>>10,
                    this.cCurrentImageMode,
                    offsetX, offsetY
                );
            }
        }
    }

    /**
     * Moves the full speed on both axes without blocking. Afterwards it only reports whether the
     * collision box overlaps a solid tile inside the level; tiles outside the grid are ignored.
     */
    public void moveCanPassSolid() {
        this.setLocationX(this.getLocationX()+this.getSpeedX());
        this.setLocationY(this.getLocationY()+this.getSpeedY());
        this.setTouchingSolid(false);
        int startTY = (this.getCollisionTop()>>10)/GTileForm.getTileHeight();
        // Subtracting 1 from the bottom pixel makes that edge exclusive. Example: with a tile
        // height of 16, a box from pixel 0 to pixel 16 covers row 0 only.
        int endTY = ((this.getCollisionBottom()>>10)-1)/GTileForm.getTileHeight();
        for (int ty = startTY; ty <= endTY; ++ty) {
            if (ty >= 0 && ty < this.cLevel.getHeight()) {
                int startTX = (this.getCollisionLeft()>>10)/GTileForm.getTileWidth();
                int endTX = ((this.getCollisionRight()>>10)-1)/GTileForm.getTileWidth();
                for (int tx = startTX; tx <= endTX; ++tx) {
                    if (tx >= 0 && tx < this.cLevel.getWidth()) {
                        if (GTileForm.get(this.cLevel.getTile(tx, ty)).getSolid()) {
                            this.setTouchingSolid(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves X fully before Y, so the Y test uses the box at its new X position. For each axis
     * it finds the single column or row that the leading edge enters. If any tile there, across
     * the box's span, is solid, the sprite snaps flush against it, that speed becomes zero and the
     * touching flag is set. A target column or row outside the level does not block the move.
     */
    public void moveCanNotPassSolid() {
        this.setTouchingSolid(false);
        if (this.getSpeedX() != 0) {
            int pointX;
            int tx;
            if (this.getSpeedX() > 0) {
                // The speed is capped at one pixel less than a tile, so the leading edge crosses
                // at most one tile boundary and no column is skipped. The clamped value is written
                // back to cSpeedX.
                if (this.getSpeedX() > ((GTileForm.getTileWidth()-1)<<10)) {
                    this.setSpeedX((GTileForm.getTileWidth()-1)<<10);
                }
                // Column that holds the right edge after the move. The -1 keeps an edge that lands
                // exactly on a boundary in the column to its left. Shifts bind more loosely than +
                // and -, so the whole sum is shifted.
                tx = (this.getCollisionRight()+this.getSpeedX()-1>>10)/GTileForm.getTileWidth();
                // Centre position that puts the right edge on column tx's left boundary. Example:
                // tile width 16, collision width 8, centre 8 px (8192), speed 6 px (6144). The
                // right edge is 12288, and (12288+6144-1)>>10 = 17, so tx = 1 and pointX =
                // 16384-4096 = 12288. A solid column 1 leaves the centre at 12 px and the right
                // edge at 16.
                pointX = tx*(GTileForm.getTileWidth()<<10)-(this.getCurrentCollisionWidth()<<9);
            }
            else {
                if (this.getSpeedX() < -((GTileForm.getTileWidth()-1)<<10)) {
                    this.setSpeedX(-((GTileForm.getTileWidth()-1)<<10));
                }
                // Column that holds the left edge after the move. pointX below puts the left edge
                // on that column's right boundary.
                tx = (this.getCollisionLeft()+this.getSpeedX()>>10)/GTileForm.getTileWidth();
                pointX = (tx+1)*(GTileForm.getTileWidth()<<10)+(this.getCurrentCollisionWidth()<<9);
            }
            int startTY = (this.getCollisionTop()>>10)/GTileForm.getTileHeight();
            int endTY = ((this.getCollisionBottom()>>10)-1)/GTileForm.getTileHeight();
            if (tx < this.cLevel.getWidth() && tx >= 0) {
                if (startTY < 0) {
                    startTY = 0;
                }
                else if (endTY >= this.cLevel.getHeight()) {
                    endTY = this.cLevel.getHeight()-1;
                }
                if (startTY <= endTY) {
                    for (int ty = startTY; ty <= endTY; ++ty) {
                        if (tx >= 0 && tx < this.cLevel.getWidth()) {
                            if (ty >= 0 && ty < this.cLevel.getHeight()) {
                                if (GTileForm.get(this.cLevel.getTile(tx, ty)).getSolid()) {
                                    // Only the first solid tile snaps the sprite; later rows find
                                    // the speed already at 0.
                                    if (this.getSpeedX() != 0) {
                                        this.setLocationX(pointX);
                                        this.setSpeedX(0);
                                        this.setTouchingSolid(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Adds zero after a block, otherwise the full speed, which may have been clamped.
            this.setLocationX(this.getLocationX()+this.getSpeedX());
        }
        if (this.getSpeedY() != 0) {
            int pointY;
            int ty;
            if (this.getSpeedY() > 0) {
                if (this.getSpeedY() > ((GTileForm.getTileHeight()-1)<<10)) {
                    this.setSpeedY((GTileForm.getTileHeight()-1)<<10);
                }
                // Same steps as the X axis, using the bottom and top edges, the tile height and
                // the current collision height.
                ty = (this.getCollisionBottom()+this.getSpeedY()-1>>10)/GTileForm.getTileHeight();
                pointY = ty*(GTileForm.getTileHeight()<<10)-(this.getCurrentCollisionHeight()<<9);
            }
            else {
                if (this.getSpeedY() < -((GTileForm.getTileHeight()-1)<<10)) {
                    this.setSpeedY(-((GTileForm.getTileHeight()-1)<<10));
                }
                ty = (this.getCollisionTop()+this.getSpeedY()>>10)/GTileForm.getTileHeight();
                pointY = (ty+1)*(GTileForm.getTileHeight()<<10)+(this.getCurrentCollisionHeight()<<9);
            }
            int startTX = (this.getCollisionLeft()>>10)/GTileForm.getTileWidth();
            int endTX = ((this.getCollisionRight()>>10)-1)/GTileForm.getTileWidth();
            if (ty < this.cLevel.getHeight() && ty >= 0) {
                if (startTX < 0) {
                    startTX = 0;
                }
                else if (endTX >= this.cLevel.getWidth()) {
                    endTX = this.cLevel.getWidth()-1;
                }
                if (startTX <= endTX) {
                    for (int tx = startTX; tx <= endTX; ++tx) {
                        if (tx >= 0 && tx < this.cLevel.getWidth()) {
                            if (ty >= 0 && ty < this.cLevel.getHeight()) {
                                if (GTileForm.get(this.cLevel.getTile(tx, ty)).getSolid()) {
                                    if (this.getSpeedY() != 0) {
                                        this.setLocationY(pointY);
                                        this.setSpeedY(0);
                                        this.setTouchingSolid(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            this.setLocationY(this.getLocationY()+this.getSpeedY());
        }
    }

    /**
     * The frame number is not used here. The effective flag, which is the instance's flag XOR the
     * form's, chooses the method.
     */
    public void move(int frame) {
        if (this.getCanPassSolidTiles()) {
            this.moveCanPassSolid();
        }
        else {
            this.moveCanNotPassSolid();
        }
    }

    /**
     * Empty here, as are postProcess and collideWith.
     */
    public void preProcess(int frame) {
    }

    public void postProcess(int frame) {
    }

    public void collideWith(GSprite other, int frame) {
    }

    /**
     * Resizes this sprite's properties to the form's current instance count. GSpriteForm's
     * instance-count setters reach this through updateStatCount.
     */
    public void updateNumberCount() {
        this.cProperties.setNumberCount(this.cForm.getInstanceNumberCount());
    }

    public void updateFlagCount() {
        this.cProperties.setFlagCount(this.cForm.getInstanceFlagCount());
    }

    public void updateTextCount() {
        this.cProperties.setTextCount(this.cForm.getInstanceTextCount());
    }

    /**
     * Stat codes are GProperties.kNumber, kFlag and kText, as GSpriteForm passes them. Any other
     * value does nothing.
     */
    public void updateStatCount(int stat) {
        if (stat == GProperties.kNumber) {
            this.updateNumberCount();
        }
        else if (stat == GProperties.kFlag) {
            this.updateFlagCount();
        }
        else if (stat == GProperties.kText) {
            this.updateTextCount();
        }
    }

    // get

    public GLevel getLevel() {
        return this.cLevel;
    }

    public GProperties getProperties() {
        return this.cProperties;
    }

    public int getNumber(int number) {
        return this.cProperties.getNumber(number);
    }

    public boolean getFlag(int flag) {
        return this.cProperties.getFlag(flag);
    }

    public String getText(int text) {
        return this.cProperties.getText(text);
    }

    /**
     * XOR of the stored flag with the form's. Example: with the form's flag true and
     * cCanPassSolidTiles false, the result is true.
     */
    public boolean getCanPassSolidTiles() {
        return this.cCanPassSolidTiles != this.cForm.getCanPassSolidTiles();
    }

    public int getCollisionEffect() {
        return this.cCollisionEffect+this.cForm.getCollisionEffect();
    }

    public boolean getDetectCollision() {
        return this.cDetectCollision != this.cForm.getDetectCollision();
    }

    public int getCollisionWidth() {
        return this.cCollisionWidth+this.cForm.getCollisionWidth();
    }

    public int getCollisionHeight() {
        return this.cCollisionHeight+this.cForm.getCollisionHeight();
    }

    public int getFormIndex() {
        return this.cFormIndex;
    }

    public GSpriteForm getForm() {
        return this.cForm;
    }

    /**
     * Size of image 0, whatever the current image or mode.
     */
    public int getNativeWidth() {
        return this.cForm.getImage(0).getWidth();
    }

    public int getNativeHeight() {
        return this.cForm.getImage(0).getHeight();
    }

    public int getCurrentWidth() {
        if (this.cCurrentImageMode%2 == 0) {
            return this.cForm.getImage(this.cCurrentImage).getWidth();
        }
        return this.cForm.getImage(this.cCurrentImage).getHeight();
    }

    public int getCurrentHeight() {
        if (this.cCurrentImageMode%2 == 0) {
            return this.cForm.getImage(this.cCurrentImage).getHeight();
        }
        return this.cForm.getImage(this.cCurrentImage).getWidth();
    }

    public int getCurrentCollisionWidth() {
        if (this.cCurrentImageMode%2 == 0) {
            return this.getCollisionWidth();
        }
        return this.getCollisionHeight();
    }

    public int getCurrentCollisionHeight() {
        if (this.cCurrentImageMode%2 == 0) {
            return this.getCollisionHeight();
        }
        return this.getCollisionWidth();
    }

    public int getLocationX() {
        return this.cLocationX;
    }

    public int getLocationY() {
        return this.cLocationY;
    }

    /**
     * Half the current width in fixed point is width<<9, one bit less than the <<10 that converts
     * pixels. Example: centre 102400 (100 px) and width 16 give left = 102400-8192 = 94208, which
     * is pixel 92.
     */
    public int getLeft() {
        return this.cLocationX-(this.getCurrentWidth()<<9);
    }

    public int getTop() {
        return this.cLocationY-(this.getCurrentHeight()<<9);
    }

    public int getRight() {
        return this.cLocationX+(this.getCurrentWidth()<<9);
    }

    public int getBottom() {
        return this.cLocationY+(this.getCurrentHeight()<<9);
    }

    /**
     * Same as the drawing bounds, but uses the effective collision size instead of the image size.
     */
    public int getCollisionLeft() {
        return this.cLocationX-(this.getCurrentCollisionWidth()<<9);
    }

    public int getCollisionTop() {
        return this.cLocationY-(this.getCurrentCollisionHeight()<<9);
    }

    public int getCollisionRight() {
        return this.cLocationX+(this.getCurrentCollisionWidth()<<9);
    }

    public int getCollisionBottom() {
        return this.cLocationY+(this.getCurrentCollisionHeight()<<9);
    }

    /**
     * Tile that contains the centre pixel.
     */
    public int getTileX() {
        return (this.cLocationX>>10)/GTileForm.getTileWidth();
    }

    public int getTileY() {
        return (this.cLocationY>>10)/GTileForm.getTileHeight();
    }

    public int getSpeedX() {
        return this.cSpeedX;
    }

    public int getSpeedY() {
        return this.cSpeedY;
    }

    public int getCurrentImage() {
        return this.cCurrentImage;
    }

    public int getCurrentImageMode() {
        return this.cCurrentImageMode;
    }

    public boolean getTouchingSolid() {
        return this.cTouchingSolid;
    }

    // set

    public void setLevel(GLevel level) {
        this.cLevel = level;
    }

    public void setCanPassSolidTiles(boolean canPassSolidTiles) {
        // Stores the XOR with the form's flag so that getCanPassSolidTiles returns the given
        // value. Example: form true and argument false store true.
        this.cCanPassSolidTiles = this.cForm.getCanPassSolidTiles() != canPassSolidTiles;
    }

    public void setCollisionEffect(int collisionEffect) {
        // Stores the difference so that the getter returns the given value for the current form.
        this.cCollisionEffect = collisionEffect-this.cForm.getCollisionEffect();
    }

    public void setDetectCollision(boolean detectCollision) {
        this.cDetectCollision = this.cForm.getDetectCollision() != detectCollision;
    }

    public void setCollisionWidth(int collisionWidth) {
        this.cCollisionWidth = collisionWidth-this.cForm.getCollisionWidth();
    }

    public void setCollisionHeight(int collisionHeight) {
        this.cCollisionHeight = collisionHeight-this.cForm.getCollisionHeight();
    }

    /**
     * Overrides stay stored as deltas and XOR flags, so after a form change the effective settings
     * follow the new form. The properties are not resized here. An out-of-range index goes to
     * GOutput.throwOB and leaves the form unchanged.
     */
    public void setFormIndex(int index) {
        if (index >= 0 && index < GSpriteForm.getCount()) {
            this.cFormIndex = index;
            this.cForm = GSpriteForm.get(this.cFormIndex);
        }
        else GOutput.throwOB("index", index, 0, GSpriteForm.getCount()-1);
    }

    public void setLocationX(int locationX) {
        this.cLocationX = locationX;
    }

    public void setLocationY(int locationY) {
        this.cLocationY = locationY;
    }

    public void setLocation(int locationX, int locationY) {
        this.cLocationX = locationX;
        this.cLocationY = locationY;
    }

    public void setSpeedX(int speedX) {
        this.cSpeedX = speedX;
    }

    public void setSpeedY(int speedY) {
        this.cSpeedY = speedY;
    }

    public void setSpeed(int speedX, int speedY) {
        this.cSpeedX = speedX;
        this.cSpeedY = speedY;
    }

    public void setCurrentImage(int image) {
        // An out-of-range value goes to GOutput.throwOB and keeps the current image.
        if (image >= 0 && image < this.cForm.getImageCount()) {
            this.cCurrentImage = image;
        }
        else GOutput.throwOB("currentImage", image, 0, this.cForm.getImageCount()-1);
    }

    /**
     * Not range-checked. The shown code uses only its parity and passes it to drawWrapped.
     */
    public void setCurrentImageMode(int mode) {
        this.cCurrentImageMode = mode;
    }

    public void setTouchingSolid(boolean touchingSolid) {
        this.cTouchingSolid = touchingSolid;
    }
}
