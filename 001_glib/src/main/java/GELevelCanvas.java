/*
 * Lets the user edit a tile level with the mouse and shows it inside a scrollable Swing component;
 * a GLevelCanvas does the drawing. Two scroll bars set its scroll offsets, and updateScrollBars
 * keeps their range matched to the level size and view size. A mouse press, and for plain tile
 * drawing a drag, goes to handleMouse. The current palette selection in GEImageCanvas decides what
 * happens: a tile index paints a cell, draws a line or flood-fills, and a higher index places a
 * sprite. Alt and Shift pick, edit or remove what lies under the pointer.
 */
import glib.GLevel;
import glib.GLevelCanvas;
import glib.GProperties;
import glib.GSprite;
import glib.GTileForm;

import java.awt.Graphics;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JScrollBar;

public class GELevelCanvas extends JComponent implements MouseListener, MouseMotionListener, AdjustmentListener {
	protected GLevel cLevel;
	/**
	 * Draws the level and holds the scroll offsets; its size is kept equal to this component's
	 * bounds in setBounds and refresh.
	 */
	protected GLevelCanvas cCanvas;
	/**
	 * Palette whose selected index decides what a click places and which Alt-click updates.
	 */
	protected GEImageCanvas cImageCanvas;
	protected JScrollBar cHorizontalScrollBar;
	protected JScrollBar cVerticalScrollBar;
	protected JFrame cOwner;
	
	public GELevelCanvas(GLevel pLevel, GEImageCanvas pImageCanvas, JScrollBar pHorizontalScrollBar, JScrollBar pVerticalScrollBar, 
		JFrame pOwner) {
		
		cLevel = pLevel;
		cImageCanvas = pImageCanvas;
		cHorizontalScrollBar = pHorizontalScrollBar;
		cVerticalScrollBar = pVerticalScrollBar;
		cOwner = pOwner;
		
		cCanvas = new GLevelCanvas(this, cLevel, -1, -1);
		
		if (cVerticalScrollBar != null) {
			cVerticalScrollBar.addAdjustmentListener(this);
			// One arrow step of either scroll bar moves the view by exactly one tile.
			cVerticalScrollBar.setUnitIncrement(GTileForm.getTileHeight());
		}
		if (cHorizontalScrollBar != null) {
			cHorizontalScrollBar.addAdjustmentListener(this);
			cHorizontalScrollBar.setUnitIncrement(GTileForm.getTileWidth());
		}
		
		updateScrollBars();
		
		addMouseListener(this);
		addMouseMotionListener(this);
	}
	public void setBounds(int pX, int pY, int pWidth, int pHeight) {
		super.setBounds(pX, pY, pWidth, pHeight);
		// The drawing canvas must be resized before updateScrollBars, since the visible extent is
		// read from the new bounds.
		cCanvas.setSize(pWidth, pHeight);
		updateScrollBars();
		repaint();
	}
	public void refresh() {
		cCanvas.setSize(getBounds().width, getBounds().height);
		// A full update is requested here, not just a repaint, so content is redrawn after the
		// level or tiles change.
		cCanvas.setNeedUpdate(true);
		updateScrollBars();
		repaint();
	}
	public GLevelCanvas getLevelCanvas() {
		return cCanvas;
	}
	public void updateScrollBars() {
		if (cHorizontalScrollBar != null) {
			int tLevelWidth = cLevel.getWidth() * GTileForm.getTileWidth();
			int tValue = cCanvas.getScrollX();
			// The visible extent is rounded down to whole tiles; with 16-pixel tiles, a 100-pixel
			// view and a 20-tile level, the extent is 96 and the value is capped at 320 - 96 =
			// 224.
			if (tValue + GTileForm.getTileWidth() * (getBounds().width / GTileForm.getTileWidth()) > tLevelWidth)
				tValue = tLevelWidth - GTileForm.getTileWidth() * (getBounds().width / GTileForm.getTileWidth());
			// A level smaller than the view gives a negative cap, so the value is raised to 0.
			if (tValue < 0)
				tValue = 0;
			cHorizontalScrollBar.setValues(tValue, GTileForm.getTileWidth() * (getBounds().width / GTileForm.getTileWidth()), 0, tLevelWidth);
			// A page step scrolls half the view's pixel size, not rounded to tiles.
			cHorizontalScrollBar.setBlockIncrement(getBounds().width/2);
		}
		if (cVerticalScrollBar != null) {
			int tLevelHeight = cLevel.getHeight() * GTileForm.getTileHeight();
			int tValue = cCanvas.getScrollY();
			if (tValue + GTileForm.getTileHeight() * (getBounds().height / GTileForm.getTileHeight()) > tLevelHeight)
				tValue = tLevelHeight - GTileForm.getTileHeight() * (getBounds().height / GTileForm.getTileHeight());
			if (tValue < 0)
				tValue = 0;
			cVerticalScrollBar.setValues(tValue, GTileForm.getTileHeight() * (getBounds().height / GTileForm.getTileHeight()), 0, tLevelHeight);
			cVerticalScrollBar.setBlockIncrement(getBounds().height/2);
		}
	}
	synchronized public void paint(Graphics pGraphics) {
		if (cCanvas != null)
			cCanvas.paint(pGraphics);
	}
	/**
	 * The scroll bar value is in level pixels and is passed unchanged as the canvas scroll offset.
	 */
	public void adjustmentValueChanged(AdjustmentEvent pEvent) {
		if (pEvent.getSource() == cHorizontalScrollBar) {
			cCanvas.setScrollX(cHorizontalScrollBar.getValue());
		}
		else if (pEvent.getSource() == cVerticalScrollBar) {
			cCanvas.setScrollY(cVerticalScrollBar.getValue());
		}
		repaint();
	}
	/**
	 * Shows a dialog of all properties of one sprite and writes the answers back if the user
	 * confirms.
	 */
	public void editSpriteProperties(int pSpriteIndex) {
		GSprite tSprite = cLevel.getSprite(pSpriteIndex);
		
		int tNumberCount = tSprite.getForm().getInstanceNumberCount();
		int tFlagCount = tSprite.getForm().getInstanceFlagCount();
		int tTextCount = tSprite.getForm().getInstanceTextCount();
		// Seven fixed entries come first, then the form's numbers, flags and texts, in that order;
		// the write-back below reads them in the same order.
		String[] tLabels = new String[7 + tNumberCount + tFlagCount + tTextCount];
		Object[] tValues = new Object[tLabels.length];
		int tIndex = 0;
		tLabels[tIndex] = "Location x"; 
		// Sprite positions carry 10 fraction bits, so shifting right by 10 shows whole pixels.
		tValues[tIndex++] = new Integer(tSprite.getLocationX() >> 10);
		tLabels[tIndex] = "Location y"; 
		tValues[tIndex++] = new Integer(tSprite.getLocationY() >> 10);
		tLabels[tIndex] = "Can pass solid tiles";
		tValues[tIndex++] = new Boolean(tSprite.getCanPassSolidTiles());
		tLabels[tIndex] = "Collision effect";
		tValues[tIndex++] = new Integer(tSprite.getCollisionEffect());
		tLabels[tIndex] = "Accept collision events";
		tValues[tIndex++] = new Boolean(tSprite.getDetectCollision());
		tLabels[tIndex] = "Collision width";
		tValues[tIndex++] = new Integer(tSprite.getCollisionWidth());
		tLabels[tIndex] = "Collision height";
		tValues[tIndex++] = new Integer(tSprite.getCollisionHeight());
		for (int i=0; i<tNumberCount; i++) {
			tLabels[tIndex] = ((GESpriteForm)tSprite.getForm()).getInstanceLabel(GProperties.kNumber, i);
			tValues[tIndex++] = new Integer(tSprite.getNumber(i));
		}
		for (int i=0; i<tFlagCount; i++) {
			tLabels[tIndex] = ((GESpriteForm)tSprite.getForm()).getInstanceLabel(GProperties.kFlag, i);
			tValues[tIndex++] = new Boolean(tSprite.getFlag(i));
		}
		for (int i=0; i<tTextCount; i++) {
			tLabels[tIndex] = ((GESpriteForm)tSprite.getForm()).getInstanceLabel(GProperties.kText, i);
			tValues[tIndex++] = tSprite.getText(i);
		}
		
		// A null result means the dialog was cancelled, and the sprite is left unchanged.
		Object[] tNewValues = GEAskDialog.ask(cOwner, 350, "Edit Sprite Properties", tLabels, tValues);
		if (tNewValues != null) {
			tIndex = 0;
			
			// Shifting left by 10 restores the stored format with a zero fraction, so a sub-pixel
			// offset is lost even if x was not edited.
			tSprite.setLocationX(((Integer)tNewValues[tIndex++]).intValue() << 10);
			tSprite.setLocationY(((Integer)tNewValues[tIndex++]).intValue() << 10);
			tSprite.setCanPassSolidTiles(((Boolean)tNewValues[tIndex++]).booleanValue());
			tSprite.setCollisionEffect(((Integer)tNewValues[tIndex++]).intValue());
			tSprite.setDetectCollision(((Boolean)tNewValues[tIndex++]).booleanValue());
			tSprite.setCollisionWidth(((Integer)tNewValues[tIndex++]).intValue());
			tSprite.setCollisionHeight(((Integer)tNewValues[tIndex++]).intValue());
			
			for (int i=0; i<tNumberCount; i++)
				tSprite.getProperties().setNumber(i, ((Integer)tNewValues[tIndex++]).intValue());
			for (int i=0; i<tFlagCount; i++)
				tSprite.getProperties().setFlag(i, ((Boolean)tNewValues[tIndex++]).booleanValue());
			for (int i=0; i<tTextCount; i++)
				tSprite.getProperties().setText(i, (String)tNewValues[tIndex++]);
		}
	}
	/**
	 * pContinuedPress is true for drags, which extend a line from the level's pen position instead
	 * of placing a single tile.
	 */
	public void handleMouse(MouseEvent pEvent, boolean pContinuedPress) {
		// floorDiv, so a point just left of or above the level gives -1 and no tile.
		int tAreaX = Math.floorDiv(pEvent.getX() + cHorizontalScrollBar.getValue(), GTileForm.getTileWidth());
		int tAreaY = Math.floorDiv(pEvent.getY() + cVerticalScrollBar.getValue(), GTileForm.getTileHeight());
		if (tAreaX >= 0 && tAreaX < cLevel.getWidth() && 
			tAreaY >= 0 && tAreaY < cLevel.getHeight()) {
			if (pEvent.isAltDown() || pEvent.isShiftDown()) {
				// Sprite bounds are compared in the same 10-bit fixed-point units as sprite
				// locations.
				int tPixelX = (pEvent.getX() + cHorizontalScrollBar.getValue()) << 10;
				int tPixelY = (pEvent.getY() + cVerticalScrollBar.getValue()) << 10;
				// Scan sprites in reverse order, so the last will be found first
				for (int tSpriteIndex=cLevel.getSpriteCount()-1; tSpriteIndex >= 0; tSpriteIndex--) {
					GSprite tSprite = cLevel.getSprite(tSpriteIndex);
					// The bounds are strict, so a point exactly on a sprite's edge does not hit
					// it.
					if (tSprite.getLeft() < tPixelX && tSprite.getRight() > tPixelX && 
						tSprite.getTop() < tPixelY && tSprite.getBottom() > tPixelY) {
						if (pEvent.isAltDown())
							editSpriteProperties(tSpriteIndex); 
						else
							cLevel.removeSprite(tSpriteIndex);
						repaint();
						return;
					}
				}
			}
			// Alt with no sprite under the pointer picks up the tile under the pointer as the
			// palette selection.
			if (pEvent.isAltDown()) {
				cImageCanvas.setSelected(cLevel.getTile(tAreaX, tAreaY));
				return;
			}
			// Palette indices below the tile count are tiles; the rest are sprite forms.
			if (cImageCanvas.getSelected() < GTileForm.getCount()) {
				if (pEvent.isShiftDown()) {
					int tFillTile = cLevel.getTile(tAreaX, tAreaY);
					int tMarkerTile = 0x0FF00FF0;	// Temporary marker tile value, unlikely to be a real tile
					int tFillSource = cImageCanvas.getSelected();
					cLevel.setTile(tAreaX, tAreaY, tMarkerTile);
					int tCount;
					// Each pass scans the whole level and marks any cell still holding the clicked
					// tile that touches a marked cell on one of its four sides. Passes repeat
					// until one marks nothing. In a row 5 5 5 clicked at x=0, the first pass marks
					// x=1 and then x=2, because marks spread within the same pass; the second pass
					// finds no 5 and stops.
					do {
						tCount = 0;
						for (int tX=0; tX<cLevel.getWidth(); tX++) {
							for (int tY=0; tY<cLevel.getHeight(); tY++) {
								if (cLevel.getTile(tX, tY) == tFillTile) {
									if (tX != 0 && cLevel.getTile(tX-1, tY) == tMarkerTile)
										cLevel.setTile(tX, tY, tMarkerTile);
									else if (tX != cLevel.getWidth()-1 && cLevel.getTile(tX+1, tY) == tMarkerTile) 
										cLevel.setTile(tX, tY, tMarkerTile);
									else if (tY != 0 && cLevel.getTile(tX, tY-1) == tMarkerTile)
										cLevel.setTile(tX, tY, tMarkerTile);
									else if (tY != cLevel.getHeight()-1 && cLevel.getTile(tX, tY+1) == tMarkerTile) 
										cLevel.setTile(tX, tY, tMarkerTile);
									// Only cells that still held the clicked value at the start of
									// this check are counted, so the count is the number marked in
									// this pass.
									if (cLevel.getTile(tX, tY) == tMarkerTile)
										tCount++;
								}
							}
						}
					} while (tCount > 0);
					// Markers are replaced only after the fill is finished, so the new tile cannot
					// be mistaken for the clicked one during the search.
					for (int tX=0; tX<cLevel.getWidth(); tX++)
						for (int tY=0; tY<cLevel.getHeight(); tY++)
							if (cLevel.getTile(tX, tY) == tMarkerTile)
								cLevel.setTile(tX, tY, tFillSource);
					cCanvas.setNeedUpdate(true);
					repaint();
				}
				else {
					if (!pContinuedPress)
					{
						cLevel.setTile(tAreaX, tAreaY, cImageCanvas.getSelected());
						((GELevel)cLevel).moveTo(tAreaX, tAreaY);
						// Only the changed cell is marked for redraw, not the whole canvas.
						cCanvas.setNeedUpdate(tAreaX, tAreaY);
					}
					else
					{
						int tX1 = ((GELevel)cLevel).getPenX();
						int tY1 = ((GELevel)cLevel).getPenY();
						((GELevel)cLevel).lineTo(tAreaX, tAreaY, cImageCanvas.getSelected());
						// The line's bounding box is marked for redraw; from pen (2,3) to (5,1)
						// this is x 2 to 5 and y 1 to 3, 12 cells.
						for (int x=Math.min(tAreaX,tX1);x<=Math.max(tAreaX,tX1);x++)
							for (int y=Math.min(tAreaY,tY1);y<=Math.max(tAreaY,tY1);y++)
								cCanvas.setNeedUpdate(x, y);
					}
					repaint();
				}
			}
			else {
				int tPixelX = (pEvent.getX() + cHorizontalScrollBar.getValue()) << 10;
				int tPixelY = (pEvent.getY() + cVerticalScrollBar.getValue()) << 10;
				// The sprite form index is the palette index minus the tile count; with 40 tiles,
				// selection 42 adds form 2.
				cLevel.addSprite(tPixelX, tPixelY, cImageCanvas.getSelected() - GTileForm.getCount());
				repaint();
			}
		}
	}
	public void mousePressed(MouseEvent pEvent) { handleMouse(pEvent,false); }
	public void mouseDragged(MouseEvent pEvent) { 
		// Only plain tile painting follows a drag; sprite placement, fill, pick and remove act
		// only on the press.
		if (cImageCanvas.getSelected() < GTileForm.getCount() && !pEvent.isAltDown() && !pEvent.isShiftDown())
			handleMouse(pEvent,true);
	}
	public void mouseMoved(MouseEvent pEvent) {}
	public void mouseClicked(MouseEvent pEvent) {}
	public void mouseReleased(MouseEvent pEvent) {}
	public void mouseEntered(MouseEvent pEvent) {}
	public void mouseExited(MouseEvent pEvent) {}
}
