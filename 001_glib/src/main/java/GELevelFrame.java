/*
 * Builds a level editor window: a Level menu, a one-tile-high palette strip at the top and a
 * GELevelCanvas with its two scroll bars below. The palette lists all tile forms first and then
 * all sprite forms, and the level canvas maps a selected index back to one or the other in the
 * same way. Hiding the window rebuilds the level thumbnail, tells the editor to update its image
 * canvas and sets the drawing canvas to zero size. Showing it refreshes the level canvas at its
 * new size.
 */
import glib.GLevel;
import glib.GPixels;
import glib.GSpriteForm;
import glib.GTileForm;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.EmptyBorder;

public class GELevelFrame extends JFrame implements ActionListener, GEImageCanvasOwner {
	protected final boolean kVerticalPalette = false;
	
	protected GEImageCanvas cTileSpriteCanvas;
	protected JPanel cLevelDetailPanel;
	protected GELevelCanvas cLevelDetailCanvas;
    protected JScrollBar cLevelHorizontalScrollBar;
    protected JScrollBar cLevelVerticalScrollBar;
    protected GLevel cLevel;

	protected boolean cBufferDisabled;

	public GELevelFrame(GLevel pLevel, String pTitle) {
		setTitle(pTitle);
		setLocation(30,30);
		setSize(300,350);

		cLevel = pLevel;
		
	    JMenuBar tMenuBar = new JMenuBar();
	    setJMenuBar(tMenuBar);
	    tMenuBar.add(GEditor.createMenu("Level", 
	    	new Object[]{"Add Margins","Show Information"},
	    	new int[]{KeyEvent.VK_M, KeyEvent.VK_I}, this));
	    
		JPanel tContentPane = new JPanel(new BorderLayout(3,3));
		tContentPane.setBorder(new EmptyBorder(3,3,3,3));
		
		JPanel tTileSpritePanel = new JPanel(new BorderLayout());
		JScrollBar tTileSpriteScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		tTileSpritePanel.add(tTileSpriteScrollBar, BorderLayout.SOUTH);
		// The palette strip is one tile high; updateImageCanvas resets this thickness after tile
		// sizes change.
		cTileSpriteCanvas = new GEImageCanvas(tTileSpriteScrollBar, GTileForm.getTileHeight(), this);
		tTileSpritePanel.add(cTileSpriteCanvas, BorderLayout.NORTH);
		
		tContentPane.add(tTileSpritePanel, BorderLayout.NORTH);

		GridBagLayout tGridBagLayout = new GridBagLayout();
		GridBagConstraints tConstraints = new GridBagConstraints();

	    cLevelDetailPanel = new JPanel(tGridBagLayout);
	    cLevelHorizontalScrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
	    cLevelVerticalScrollBar = new JScrollBar(JScrollBar.VERTICAL);
	    // The level canvas uses this frame as the owner of its sprite property dialogs.
	    cLevelDetailCanvas = new GELevelCanvas(cLevel,cTileSpriteCanvas,cLevelHorizontalScrollBar,cLevelVerticalScrollBar, this);

		cBufferDisabled = false;

		tConstraints.gridx = 0;
		tConstraints.gridy = 0;
		tConstraints.gridwidth = 1;
		tConstraints.gridheight = 1;
		// With weight 100 the level canvas takes all extra space, while the zero-weight scroll
		// bars keep their preferred thickness.
		tConstraints.weightx = 100.0;
		tConstraints.weighty = 100.0;
		tConstraints.fill = GridBagConstraints.BOTH;
		cLevelDetailPanel.add(cLevelDetailCanvas, tConstraints);
		
		tConstraints.gridx = 0;
		// Below the canvas, the horizontal bar inherits fill BOTH, so it stretches across the
		// canvas width.
		tConstraints.gridy = 1;
		tConstraints.weightx = 0.0;
		tConstraints.weighty = 0.0;
		cLevelDetailPanel.add(cLevelHorizontalScrollBar, tConstraints);
		
		tConstraints.gridx = 1;
		// The vertical bar goes right of the canvas and also keeps zero weights and fill BOTH.
		tConstraints.gridy = 0;
		cLevelDetailPanel.add(cLevelVerticalScrollBar, tConstraints);
		
		tContentPane.add(cLevelDetailPanel, BorderLayout.CENTER);
		
		getContentPane().add(tContentPane);

	}
	public void show() {
		super.show();
		cLevelDetailCanvas.refresh();
		cBufferDisabled = false;
	}
	public void setVisible(boolean pVisible) {
		if (pVisible) {
			super.setVisible(pVisible);
			cLevelDetailCanvas.refresh();
			cBufferDisabled = false;
		}
		else {
			((GELevel)cLevel).createThumbnail();
			GEditor.sInstance.updateImageCanvas(false);
			((GELevel)cLevel).frameDisposed();
			// Setting the drawing canvas to zero size means it must be resized by refresh before
			// it is shown again.
			cLevelDetailCanvas.getLevelCanvas().setSize(0,0);
			cBufferDisabled = true;
			super.setVisible(pVisible);
		}
	}
	public void updateImageCanvas(boolean pResized) {
		if (pResized)
			cTileSpriteCanvas.setBufferThickness(GTileForm.getTileHeight());
		cTileSpriteCanvas.updateScrollBar();
		cTileSpriteCanvas.repaint();
		// Hidden frames skip the level refresh; setVisible(true) refreshes when they reappear.
		if (isShowing())
			cLevelDetailCanvas.refresh();
	}
	public void refresh() {
		cTileSpriteCanvas.updateScrollBar();
		if (isShowing())
			cLevelDetailCanvas.refresh();
	}
	
	// GEImageCanvasOwner interface
	public int getImageCount(GEImageCanvas pCanvas) { return GTileForm.getCount() + GSpriteForm.getCount(); }
	public GPixels getImage(GEImageCanvas pCanvas, int pIndex)
	{
		// Indices below the tile count are tiles; the rest select sprite form index minus tile
		// count; frame 0 of each form is shown.
		if (pIndex < GTileForm.getCount())
			return GTileForm.get(pIndex).getImage(0);
		else 
			return GSpriteForm.get(pIndex - GTileForm.getCount()).getImage(0);
	}
	public void newSelectedImage(GEImageCanvas pCanvas) {}
	public void clickOnSelectedImage(GEImageCanvas pCanvas) {}
	public void draggedImage(GEImageCanvas pCanvas, int pSelected, int pUnderMouse)
	{
		// Dragging in the palette only moves the selection to the image under the mouse; nothing
		// is reordered.
		pCanvas.setSelected(pUnderMouse);
	}

	// Command processors
	public void addMargins() {
		// All four margins start at 0; the answers are read back by position in the order left,
		// top, right, bottom.
		Object[] tResult = GEAskDialog.ask(this, 200, "Add Margins", 
			new String[]{"Left", "Top", "Right", "Bottom"},
			new Object[]{new Integer(0), new Integer(0), new Integer(0), new Integer(0)});
		if (tResult != null) {
			int tLeft = ((Integer)tResult[0]).intValue();
			int tTop = ((Integer)tResult[1]).intValue();
			int tRight = ((Integer)tResult[2]).intValue();
			int tBottom = ((Integer)tResult[3]).intValue();
			((GELevel)cLevel).addMargins(tLeft, tTop, tRight, tBottom);
			cLevelDetailCanvas.refresh();
			((GELevel)cLevel).createThumbnail();
			// True here makes the editor reset palette sizes as after a resize.
			GEditor.sInstance.updateImageCanvas(true);
		}
	}
	public void showInformation() {
		GEAskDialog.ask(this, 300, "Information (not editable)", 
			new String[]{"Number of sprites", "Width (tiles)", "Height (tiles)", "Width (pixels)", "Height (pixels)"},
			new String[]{""+cLevel.getSpriteCount(), ""+cLevel.getWidth(), ""+cLevel.getHeight(), 
				""+(cLevel.getWidth() * GTileForm.getTileWidth()), ""+(cLevel.getHeight() * GTileForm.getTileHeight())});
	}
	public void actionPerformed(ActionEvent pEvent) {
		String tCommand = pEvent.getActionCommand();
		// Commands are matched by menu item text, so these strings must equal the names given to
		// createMenu.
		if (tCommand.equals("Add Margins"))
			addMargins();
		else if (tCommand.equals("Show Information"))
			showInformation();
	}
}
