/*
 * Builds a window that edits one image in a GEImageEditCanvas, with an Edit menu whose command
 * strings actionPerformed dispatches to the canvas or the image. Sprite windows get two extra
 * items, Change Size and Add Margins. Commands that alter pixels take an undo snapshot on the
 * canvas first, and those that can change dimensions then call prepareScaling before repainting.
 * Hiding the window tells the editor, the level and the image that it is gone.
 */
import glib.GPixels;
import glib.GTileForm;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;

public class GEImageFrame extends JFrame implements ActionListener
{
    protected GEImageEditCanvas cImageCanvas;
    protected GPixels cImage;
    /**
     * Sprites may resize, add margins and rotate at any shape; other images rotate only when tiles
     * are square.
     */
    protected boolean cIsSprite;

    public GEImageFrame (GPixels image, boolean isSprite, String name)
    {
	super ();
	
	cImage = image;
	cIsSprite = isSprite;

	setTitle (name);
	
	setLocation (30, 30);
	setSize (400, 250);
	
	JMenuBar menu = new JMenuBar ();
	setJMenuBar (menu);
	
	if (isSprite)
	{
	    // Label and key arrays pair up by position, with each null separator lined up with a 0
	    // entry, so an item added to one array needs a matching slot in the other.
	    menu.add (GEditor.createMenu ("Edit", new Object[] {"Undo",
								null,
								"Copy",
								"Paste",
								"Paste as Mask",
								null,
								"Toggle Grid",
								null,
								"Change Size",
								"Add Margins",
								"Rotate CW",
								"Rotate CCW",
								"Flip Horizontally",
								"Flip Vertically",
	    }, new int[] { KeyEvent.VK_Z,
			   0,
			   KeyEvent.VK_C,
			   KeyEvent.VK_V,
			   0,
			   0,
			   KeyEvent.VK_G,
			   0,
			   0,
			   KeyEvent.VK_M,
			   KeyEvent.VK_R,
			   KeyEvent.VK_T,
			   KeyEvent.VK_H,
			   KeyEvent.VK_F,
	    }, this));
	}
	else
	{
	    menu.add (GEditor.createMenu ("Edit", new Object[] {"Undo",
								null,
								"Copy",
								"Paste",
								"Paste as Mask",
								null,
								"Toggle Grid",
								null,
								"Rotate CW",
								"Rotate CCW",
								"Flip Horizontally",
								"Flip Vertically",
	    }, new int[] { KeyEvent.VK_Z,
			   0,
			   KeyEvent.VK_C,
			   KeyEvent.VK_V,
			   0,
			   0,
			   KeyEvent.VK_G,
			   0,
			   KeyEvent.VK_R,
			   KeyEvent.VK_T,
			   KeyEvent.VK_H,
			   KeyEvent.VK_F,
	    }, this));
	}

	cImageCanvas = new GEImageEditCanvas (cImage);

	JPanel outerPanel = new JPanel (new BorderLayout (), false);
	outerPanel.add (cImageCanvas);
	
	getContentPane().add (outerPanel);
    }
    
    public void setVisible (boolean isVisible)
    {
	if (isVisible)
	{
	    // Only hiding has side effects. The editor, level and image are notified before the window
	    // actually hides.
	    super.setVisible (isVisible);
	}
	else
	{
	    // if hiding this window, then mark the image tile with this as disposed of
	    GEditor.sInstance.updateImageCanvas (false);
	    GELevel.updateFrames ();
	    ((GEPixels)cImage).frameDisposed ();
	    super.setVisible (isVisible);
	}
    }

    public void changeSize ()
    {
	// A null result leaves the image unchanged. The current width and height are the defaults.
	Object data[] = GEAskDialog.ask (this, 200, "Resize Image", new String[] {"Width", "Height"}, new Integer[] {new Integer (cImage.getWidth()), new Integer (cImage.getHeight())});
	
	if (data != null)
	{
	    int width = ((Integer)data[0]).intValue ();
	    int height = ((Integer)data[1]).intValue ();
	    // The snapshot has to come before scaleTo, and prepareScaling after it, since the pixel
	    // dimensions change.
	    cImageCanvas.prepareUndo ();
	    ((GEPixels)cImage).scaleTo (width, height);
	    cImageCanvas.prepareScaling ();
	    cImageCanvas.repaint ();
	}
    }

    public void prepareScaling ()
    {
	cImageCanvas.prepareScaling ();
	cImageCanvas.repaint ();
    }
    
    public void addMargins ()
    {
	// All four margins default to 0.
	Object data[] = GEAskDialog.ask (this, 200, "Add Margins", new String[] {"Left", "Top", "Right", "Bottom"}, new Integer[] {new Integer (0), new Integer (0), new Integer (0), new Integer (0)});
	if (data != null)
	{
	    int left = ((Integer)data[0]).intValue ();
	    int top = ((Integer)data[1]).intValue ();
	    int right = ((Integer)data[2]).intValue ();
	    int bottom = ((Integer)data[3]).intValue ();
	    cImageCanvas.prepareUndo ();
	    ((GEPixels)cImage).addMargins (left, top, right, bottom);
	    cImageCanvas.prepareScaling ();
	    cImageCanvas.repaint ();
	}
    }
    
    public void actionPerformed (ActionEvent ae)
    {
	String command = ae.getActionCommand ();
	
	if (command.equals ("Undo"))
	{
	    cImageCanvas.undo ();
	    repaint ();
	}
	else if (command.equals ("Copy"))
	{
	    GEPixels.setClip (cImage);
	}
	else if (command.equals ("Paste"))
	{
	    // An empty clip returns before prepareUndo, so the existing undo snapshot is kept.
	    if (!GEPixels.hasClip ())
	    {
		System.err.println ("Clip is empty");
		return;
	    }
	    cImageCanvas.prepareUndo ();
	    ((GEPixels)cImage).pasteTransparent (GEPixels.getClip ());
	    cImageCanvas.repaint ();
	}
	else if (command.equals ("Paste as Mask"))
	{
	    if (!GEPixels.hasClip ())
	    {
		System.err.println ("Clip is empty");
		return;
	    }
	    cImageCanvas.prepareUndo ();
	    ((GEPixels)cImage).applyMask (GEPixels.getClip ());
	    cImageCanvas.repaint ();
	}
	else if (command.equals ("Toggle Grid"))
	{
	    cImageCanvas.toggleGrid ();
	}
	else if (command.equals ("Change Size"))
	{
	    changeSize ();
	}
	else if (command.equals ("Add Margins"))
	{
	    addMargins ();
	}
	else if (command.equals ("Rotate CW"))
	{
	    // Non-sprite images rotate only when the tile width equals the tile height; a flip is
	    // allowed for any shape.
	    if (!cIsSprite && GTileForm.getTileWidth () != GTileForm.getTileHeight ())
	    {
		System.err.println ("Can't rotate non-square tiles");
		return;
	    }
	    // Each command passes its own mode code, which transform forwards to the image after
	    // taking an undo snapshot.
	    cImageCanvas.transform (1);
	}
	else if (command.equals ("Rotate CCW"))
	{
	    if (!cIsSprite && GTileForm.getTileWidth () != GTileForm.getTileHeight ())
	    {
		System.err.println ("Can't rotate non-square tiles");
		return;
	    }
	    cImageCanvas.transform (3);
	}
	else if (command.equals ("Flip Horizontally"))
	{
	    cImageCanvas.transform (4);
	}
	else if (command.equals ("Flip Vertically"))
	{
	    cImageCanvas.transform (6);
	}
    }
}
