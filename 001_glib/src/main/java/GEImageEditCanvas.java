/*
 * Implements a pixel editor panel for one image. Four RGBA sliders sit on the left, each with a
 * toggle button below it, and a zoomed grid of image pixels sits to the right. Every mouse event
 * is routed through handleMouse by the point where the button was first pressed, so a drag keeps
 * acting on the slider or area it started in. Each edit first snapshots the image into a single
 * undo buffer, and each size change recomputes cScaleFactor before repainting. The sliders'
 * current values, minus any ignored channels, are the paint color for pencil, line, clear and
 * magic-wand fills.
 */
import glib.GPixels;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;

public class GEImageEditCanvas extends JComponent implements MouseListener, MouseMotionListener
{
    static final int kMargin = 8;
    static final int kButtonHeight = 20;
    static final int kSliderWidth = 16;
    /**
     * Not read anywhere in this class.
     */
    static final int kMinSliderHeight = (kSliderWidth*15/4);
    static final int kMaxScale = 24;
    static final int kMinScale = 2;
    static final int kColorTextHeight = 15;
    
    static final int kNoGrid = 0;
    static final int kDotGrid = 1;
    static final int kLineGrid = 2;
    
    /**
     * Line grid mode only takes effect when each pixel block is at least this many screen pixels
     * wide, so that a one-pixel gap can be spared.
     */
    static final int kMinScaleGrid = 3;
    
    /**
     * Press position, kept for the whole drag; handleMouse picks the button, slider or image area
     * from these fields rather than from the current event.
     */
    protected int cPressedX;
    protected int cPressedY;
    protected GEPixels cImage;
    /**
     * Holds one step of history; undo swaps it with cImage, so a second undo redoes.
     */
    protected GEPixels cUndoImage;
    protected int cGridMode;
    protected int cSliderHeight;
    protected boolean cIgnoreRed;
    protected boolean cIgnoreGreen;
    protected boolean cIgnoreBlue;
    protected boolean cIgnoreAlpha;
    protected int cRedSlider;
    protected int cGreenSlider;
    protected int cBlueSlider;
    protected int cAlphaSlider;
    /**
     * Screen x of the image border, just past four slider columns: (8 + 16) * 4 + 8 = 104.
     */
    protected int cImageLeft;
    /**
     * Screen pixels per image pixel, kept between kMinScale and kMaxScale by prepareScaling.
     */
    protected int cScaleFactor;

    public GEImageEditCanvas (GPixels pImage)
    {
	super ();

	cImage = (GEPixels)pImage;
	cImageLeft = (kMargin + kSliderWidth) * 4 + kMargin;
	// The undo buffer starts as a copy of the image, so an undo before any edit restores the same
	// pixels.
	prepareUndo ();

	addMouseListener (this);
	addMouseMotionListener (this);
	
	cGridMode = kNoGrid;
	cIgnoreRed = false;
	cIgnoreGreen = false;
	cIgnoreBlue = false;
	cIgnoreAlpha = false;
	cRedSlider = 127;
	cGreenSlider = 127;
	cBlueSlider = 127;
	cAlphaSlider = 255;
	// The component has no size yet, so the fit goes negative and clamps to kMinScale. For a
	// 16-pixel-wide image, w = (0 - 8 - 104) / 16 = -7, giving a scale of 2. setBounds recomputes
	// it later.
	prepareScaling ();
    }

    public void prepareUndo ()
    {
	if (cImage != null)
	{
	    cUndoImage = (GEPixels)cImage.clone ();
	}
    }

    public void undo ()
    {
	// The temporary clone is needed because cImage is overwritten before its old pixels are copied
	// into the undo buffer.
	GEPixels temp = (GEPixels)cImage.clone ();
	cImage.copyFrom (cUndoImage);
	cUndoImage.copyFrom (temp);
	prepareScaling ();
	repaint ();
    }

    public void transform (int mode)
    {
	prepareUndo ();
	cImage.transform (mode);
	prepareScaling ();
	repaint ();
    }
    
    public void updateImageSize ()
    {
	prepareScaling ();
	repaint ();
    }

    /**
     * Slider fills grow up from the bottom. The empty top part is (255 - value) * cSliderHeight /
     * 255, so with a height of 211 and a value of 127 the fill starts 106 pixels below the top. A
     * value label is shown only when its channel is not ignored.
     */
    public void paint (Graphics g)
    {
	g.setFont (new Font ("SansSerif", Font.PLAIN, 10));

	g.setColor (Color.red.darker ().darker ());
	if (!cIgnoreRed)
	    g.drawString ("" + cRedSlider, kMargin, kMargin * 2 + cSliderHeight + kColorTextHeight);
	g.drawRect (kMargin, kMargin, kSliderWidth, cSliderHeight);
	g.setColor (Color.red);
	g.fillRect (kMargin + 1, kMargin + 1 + (255-cRedSlider)*cSliderHeight/255, kSliderWidth - 1, cSliderHeight - (255-cRedSlider)*cSliderHeight/255 - 1);

	g.setColor (Color.green.darker ().darker ());
	if (!cIgnoreGreen)
	    g.drawString ("" + cGreenSlider, kMargin * 2 + kSliderWidth, kMargin * 2 + cSliderHeight + kColorTextHeight);
	g.drawRect (kMargin * 2 + kSliderWidth, kMargin, kSliderWidth, cSliderHeight);
	g.setColor (Color.green);
	g.fillRect (kMargin * 2 + 1 + kSliderWidth, kMargin + 1 + (255-cGreenSlider)*cSliderHeight/255, kSliderWidth - 1, cSliderHeight - (255-cGreenSlider)*cSliderHeight/255 - 1);

	g.setColor (Color.blue.darker ());
	if (!cIgnoreBlue)
	    g.drawString ("" + cBlueSlider, kMargin * 3 + 2 * kSliderWidth, kMargin * 2 + cSliderHeight + kColorTextHeight);
	g.drawRect (kMargin * 3 + kSliderWidth * 2, kMargin, kSliderWidth, cSliderHeight);
	g.setColor (Color.blue.brighter ());
	g.fillRect (kMargin * 3 + kSliderWidth * 2 + 1, kMargin + 1 + (255-cBlueSlider)*cSliderHeight/255, kSliderWidth - 1, cSliderHeight - (255-cBlueSlider)*cSliderHeight/255 - 1);

	g.setColor (Color.black);
	if (!cIgnoreAlpha)
	    g.drawString ("" + cAlphaSlider, kMargin * 4 + 3 * kSliderWidth, kMargin * 2 + cSliderHeight + kColorTextHeight);
	// The alpha column also draws a line at its level and fills with the current RGB color, so the
	// chosen color shows beside the value.
	g.drawLine (kMargin * 4 + kSliderWidth * 3 + 1, kMargin + (255-cAlphaSlider)*cSliderHeight/255, kMargin * 4 + 3 * kSliderWidth + kSliderWidth, kMargin + (255-cAlphaSlider)*cSliderHeight/255);
	g.drawRect (kMargin * 4 + kSliderWidth * 3, kMargin, kSliderWidth, cSliderHeight);
	g.setColor (new Color (cRedSlider, cGreenSlider, cBlueSlider));
	g.fillRect (kMargin * 4 + kSliderWidth * 3 + 1, kMargin + 1 + (255-cAlphaSlider)*cSliderHeight/255, kSliderWidth - 1, cSliderHeight - (255-cAlphaSlider)*cSliderHeight/255 - 1);

	g.setColor (Color.black);

	int scale;
	int left;
	int top;
	
	// draw the border
	if (cScaleFactor >= kMinScaleGrid && cGridMode == kLineGrid)
	{
	    g.drawRect (cImageLeft, kMargin, cScaleFactor * cImage.getWidth() + 2, cScaleFactor * cImage.getHeight() + 2);
	    scale = cScaleFactor - 1;
	    left = cImageLeft + 2;
	    top = kMargin + 2;
	}
	else
	{
	    g.drawRect (cImageLeft, kMargin, cScaleFactor * cImage.getWidth() + 1, cScaleFactor * cImage.getHeight() + 1);
	    scale = cScaleFactor;
	    left = cImageLeft + 1;
	    top = kMargin + 1;
	}
	int x = left;
	int y = top;
	// Row-major index into the pixel array, advancing once per pixel, while x steps across a row
	// and is rewound at the end of it.
	int i = 0;
	// draw the pixels
	for (int ty=0;ty<cImage.getHeight();ty++)
	{
	    for (int tx=0;tx<cImage.getWidth();tx++)
	    {
		g.setColor (new Color (cImage.getPixel (i) | 0xFF000000));
		// The block is drawn opaque, with its width scaled by the pixel's alpha. At scale 8, alpha
		// 128 gives 8 * 128 / 255 = 4 pixels, and alpha 0 gives an empty block.
		g.fillRect (x, y, scale * ((cImage.getPixel (i) >> 24) & 0xFF) / 0xFF, scale);
		if (cGridMode == kDotGrid)
		{
		    // XOR with 0x808080 flips the top bit of each of R, G and B, so the dot contrasts with
		    // the pixel under it.
		    g.setColor (new Color ((cImage.getPixel (i) | 0xFF000000) ^ 0x808080));
		    g.drawLine (x, y, x, y);
		}
		x += cScaleFactor;
		i++;
	    }
	    y += cScaleFactor;
	    x -= cScaleFactor * cImage.getWidth ();
	}
	g.setColor (Color.black);
    }

    /**
     * Fits the image into the space right of the sliders and picks the smaller of the width and
     * height ratios. A 400x250 panel showing a 16x16 image gives w = (400 - 8 - 104) / 16 = 18 and
     * h = (250 - 16) / 16 = 14, so the scale is 14.
     */
    public void prepareScaling ()
    {
	// size the image
	int w = (getWidth() - kMargin - cImageLeft) / cImage.getWidth ();
	int h = (getHeight() - kMargin * 2) / cImage.getHeight ();
	cScaleFactor = (w > h) ? h : w;
	if (cScaleFactor < kMinScale)
	    cScaleFactor = kMinScale;
	if (cScaleFactor > kMaxScale)
	    cScaleFactor = kMaxScale;
    }

    public void setBounds (int x, int y, int w, int h)
    {
	super.setBounds (x, y, w, h);

	// Layout resizes the component through setBounds, so both the scale and the slider height are
	// recomputed on every resize. For a height of 250 the slider height is 250 - 15 - 24 = 211.
	prepareScaling ();

	// size the color sliders
	cSliderHeight = getHeight() - kColorTextHeight - kMargin * 3;
    }

    /**
     * Cycles through none, dot, line and back to none.
     */
    public void toggleGrid ()
    {
	if (cGridMode == kNoGrid)
	{
	    cGridMode = kDotGrid;
	}
	else if (cGridMode == kDotGrid)
	{
	    cGridMode = kLineGrid;
	}
	else if (cGridMode == kLineGrid)
	{
	    cGridMode = kNoGrid;
	}
	repaint ();
    }

    /**
     * These getters return -1 in place of the 0 to 255 slider value when the channel's toggle
     * button is set to ignore it.
     */
    public int getAlpha ()
    {
	if (cIgnoreAlpha)
	    return -1;
	return cAlphaSlider;
    }

    public int getRed ()
    {
	if (cIgnoreRed)
	    return -1;
	return cRedSlider;
    }

    public int getGreen ()
    {
	if (cIgnoreGreen)
	    return -1;
	return cGreenSlider;
    }

    public int getBlue ()
    {
	if (cIgnoreBlue)
	    return -1;
	return cBlueSlider;
    }

    public void handleMouse (MouseEvent e, boolean dragging)
    {
	int ex = e.getX ();
	int ey = e.getY ();
	
	// The toggle buttons span the slider columns below the sliders. Column edges sit halfway into
	// each margin, at x = 28, 52, 76 and 100. A button flips only on press; drag events over it
	// are dropped.
	if (cPressedX < kMargin * 4.5 + kSliderWidth * 4 && cPressedY > cSliderHeight + kMargin * 2)
	{
	    // pressed on a button, so lets do some action
	    
	    if (dragging)
		return;
	    if (cPressedX < kMargin * 1.5 + kSliderWidth)
	    {
		// red button
		cIgnoreRed = !cIgnoreRed;
	    }
	    else if (cPressedX < kMargin * 2.5 + 2 * kSliderWidth)
	    {
		// green button
		cIgnoreGreen = !cIgnoreGreen;
	    }
	    else if (cPressedX < kMargin * 3.5 + 3 * kSliderWidth)
	    {
		// blue button
		cIgnoreBlue = !cIgnoreBlue;
	    }
	    else if (cPressedX < kMargin * 4.5 + 4 * kSliderWidth)
	    {
		// alpha button
		cIgnoreAlpha = !cIgnoreAlpha;
	    }

	    repaint ();
	}
	else if (cPressedX < kMargin * 1.5 + kSliderWidth)
	{
	    // red slider
	    int temp = 0xFF - (0xFF * (ey - kMargin) / cSliderHeight);
	    if (temp < 0)
	    {
		temp = 0;
	    }
	    if (temp > 0xFF)
	    {
		temp = 0xFF;
	    }
	    cRedSlider = temp;
	    
	    repaint ();
	}
	else if (cPressedX < kMargin * 2.5 + 2 * kSliderWidth)
	{
	    // green slider
	    int temp = 0xFF - (0xFF * (ey - kMargin) / cSliderHeight);
	    if (temp < 0)
	    {
		temp = 0;
	    }
	    if (temp > 0xFF)
	    {
		temp = 0xFF;
	    }
	    cGreenSlider = temp;
	    
	    repaint ();
	}
	else if (cPressedX < kMargin * 3.5 + 3 * kSliderWidth)
	{
	    // blue slider
	    int temp = 0xFF - (0xFF * (ey - kMargin) / cSliderHeight);
	    if (temp < 0)
	    {
		temp = 0;
	    }
	    if (temp > 0xFF)
	    {
		temp = 0xFF;
	    }
	    cBlueSlider = temp;
	    
	    repaint ();
	}
	else if (cPressedX < kMargin * 4.5 + 4 * kSliderWidth)
	{
	    // alpha slider
	    int temp = 0xFF - (0xFF * (ey - kMargin) / cSliderHeight);
	    if (temp < 0)
	    {
		temp = 0;
	    }
	    if (temp > 0xFF)
	    {
		temp = 0xFF;
	    }
	    cAlphaSlider = temp;
	    
	    repaint ();
	}
	else
	{
	    // Blocks start one pixel inside the border, two in line grid mode, as paint draws them.
	    int offset = (cScaleFactor >= kMinScaleGrid && cGridMode == kLineGrid) ? 2 : 1;
	    // With scale 8 and no line grid, a press at ex = 113 gives (113 - 104 - 1) / 8 = 1.
	    int tx = (ex - cImageLeft - offset) / cScaleFactor;
	    int ty = (ey - kMargin - offset) / cScaleFactor;

	    // Alt picks a color. Only channels that are not ignored are copied from the pixel into the
	    // sliders, and the press must be inside the image.
	    if (e.isAltDown ())
	    {
		// color select from image
		if (tx < 0 || tx >= cImage.getWidth ()
		    || ty < 0 || ty >= cImage.getHeight ())
		    return;
		if (!cIgnoreRed)
		    cRedSlider = (cImage.getPixel (ty * cImage.getWidth() + tx) >> 16) & 0xFF;
		if (!cIgnoreGreen)
		    cGreenSlider = (cImage.getPixel (ty * cImage.getWidth() + tx) >> 8) & 0xFF;
		if (!cIgnoreBlue)
		    cBlueSlider = (cImage.getPixel (ty * cImage.getWidth() + tx)) & 0xFF;
		if (!cIgnoreAlpha)
		    cAlphaSlider = (cImage.getPixel (ty * cImage.getWidth() + tx) >> 24) & 0xFF;
	    }
	    else if (e.isShiftDown ())
	    {
		// magic wand fill
		if (tx < 0 || tx >= cImage.getWidth ()
		    || ty < 0 || ty >= cImage.getHeight ())
		    return;
		// A drag repeats the fill at each event, but only the press takes an undo snapshot, so one
		// undo reverts the whole drag.
		if (!dragging)
		    prepareUndo ();
		int from = cImage.getPixel (ty * cImage.getWidth() + tx);
		// The marker must differ from from, or the fill would never end.
		int tempC = (from == 0xFE01FD02) ? 0xFE01FD03 : 0xFE01FD02;
		// Ignored channels keep the clicked pixel's own bits, so for example a fill with red
		// ignored changes only green, blue and alpha.
		int to = (cIgnoreAlpha ? from & 0xFF000000 : cAlphaSlider << 24) + (cIgnoreRed ? from & 0x00FF0000 : cRedSlider << 16) + (cIgnoreGreen ? from & 0x0000FF00 : cGreenSlider << 8) + (cIgnoreBlue ? from & 0x000000FF : cBlueSlider);
		int numChanged;
		cImage.setPixel (ty * cImage.getWidth() + tx, tempC);
		// Repeated full scans turn any pixel equal to from that touches a marked pixel on its
		// left, right, top or bottom into a marker, until a pass changes nothing. A second loop
		// then paints the markers with to. Diagonal neighbours do not join the region.
		do
		{
		    numChanged = 0;
		    for (int x=0;x<cImage.getWidth();x++)
		    {
			for (int y=0;y<cImage.getHeight();y++)
			{
			    if (cImage.getPixel (y * cImage.getWidth() + x) == from)
			    {
				// check the neighbors
				if (x != 0 && cImage.getPixel (y * cImage.getWidth() + x - 1) == tempC)
				{
				    cImage.setPixel (y * cImage.getWidth() + x, tempC);
				    numChanged++;
				    continue;
				}
				if (x != cImage.getWidth () - 1 && cImage.getPixel (y * cImage.getWidth() + x + 1) == tempC)
				{
				    cImage.setPixel (y * cImage.getWidth() + x, tempC);
				    numChanged++;
				    continue;
				}
				if (y != 0 && cImage.getPixel ((y - 1) * cImage.getWidth() + x) == tempC)
				{
				    cImage.setPixel (y * cImage.getWidth() + x, tempC);
				    numChanged++;
				    continue;
				}
				if (y != cImage.getHeight () - 1 && cImage.getPixel ((y + 1) * cImage.getWidth() + x) == tempC)
				{
				    cImage.setPixel (y * cImage.getWidth() + x, tempC);
				    numChanged++;
				    continue;
				}
			    }
			}
		    }
		}
		while (numChanged > 0);
		for (int x=0;x<cImage.getWidth();x++)
		{
		    for (int y=0;y<cImage.getHeight();y++)
		    {
			if (cImage.getPixel (y * cImage.getWidth() + x) == tempC)
			{
			    cImage.setPixel (y * cImage.getWidth() + x, to);
			}
		    }
		}
	    }
	    else if (e.isControlDown ())
	    {
		// clear to current paint color
		if (!dragging)
		{
		    prepareUndo ();
		    for (int y=0;y<cImage.getHeight();y++)
		    {
			for (int x=0;x<cImage.getWidth();x++)
			{
			    cImage.setPixel (x, y, getAlpha (), getRed (), getGreen (), getBlue ());
			}
		    }
		}
	    }
	    else
	    {
		// The press sets one pixel and records it with moveTo. Each later drag event calls lineTo,
		// so fast moves still leave unbroken strokes.
		if (!dragging)
		{
		    prepareUndo ();
		    cImage.setPixel (tx, ty, getAlpha (), getRed (), getGreen (), getBlue ());
		    cImage.moveTo (tx, ty);
		}
		else
		{
		    cImage.lineTo (tx, ty, getAlpha (), getRed (), getGreen (), getBlue ());
		}
	    }

	    repaint ();
	}
    }
    
    public void mousePressed (MouseEvent e)
    {
	// The press point has to be stored before handleMouse runs, since its routing reads these
	// fields.
	cPressedX = e.getX ();
	cPressedY = e.getY ();
	handleMouse (e, false);
    }
    
    public void mouseDragged (MouseEvent e)
    {
	handleMouse (e, true);
    }

    public void mouseMoved (MouseEvent e)
    {
    }
    
    public void mouseClicked (MouseEvent e)
    {
    }

    public void mouseReleased (MouseEvent e)
    {
    }

    public void mouseEntered (MouseEvent e)
    {
    }

    public void mouseExited (MouseEvent e)
    {
    }
}
