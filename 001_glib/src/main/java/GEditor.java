/*
 * A Swing editor for a glib game data file. One frame shows tile forms, sprite forms and levels as
 * image strips, and its menus drive every edit through actionPerformed, which dispatches on
 * prefixed command strings. The data lives in the static glib collections (GTileForm, GSpriteForm,
 * GLevel) and the GE classes that add labels and frames to them. The frame itself keeps only the
 * selected indexes, and it answers its canvases by matching each canvas reference to its
 * collection. New, open, revert and save work through clearAll, readFromFile and writeToFile on
 * the static sFile, and each then calls reset to put every selection back at zero.
 */
import glib.GBitReader;
import glib.GFactory;
import glib.GLevel;
import glib.GOutput;
import glib.GPixels;
import glib.GProperties;
import glib.GSpriteForm;
import glib.GTileForm;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

public class GEditor
extends JFrame
implements ActionListener, GEImageCanvasOwner {

	// constants
	public static final boolean kLog = true;
	/**
	 * When true, each remove command asks for confirmation before anything is closed or removed.
	 * Reset Instances asks regardless of this flag.
	 */
	public static final boolean kConfirmRemove = true;

	// core vars
	static GEditor sInstance;

	// tile vars
	protected int cTileIndex;
	/**
	 * Strip with one entry per tile form, each showing that form's first image. Its selection is
	 * mirrored in cTileIndex.
	 */
	protected GEImageCanvas cTileCanvas;
	/**
	 * Strip of all images of the tile form at cTileIndex. Its count and contents follow
	 * cTileIndex, so it needs a new scroll range whenever that index changes.
	 */
	protected GEImageCanvas cTileImageCanvas;

	// sprite vars
	protected int cSpriteIndex;
	/**
	 * Strip with one entry per sprite form, each showing that form's first image. Its selection is
	 * mirrored in cSpriteIndex.
	 */
	protected GEImageCanvas cSpriteCanvas;
	/**
	 * Strip of all images of the sprite form at cSpriteIndex. Its scroll range is recomputed
	 * whenever that index changes.
	 */
	protected GEImageCanvas cSpriteImageCanvas;

	// level vars
	protected int cLevelIndex;
	/**
	 * Strip of level thumbnails. Its thickness comes from getMaxLevelThumbnailHeight, not from the
	 * tile height.
	 */
	protected GEImageCanvas cLevelCanvas;

	// file vars
	protected static File sFile;
	/**
	 * Start folder for the open and import choosers. It is updated to the last file picked, even
	 * when loading that file later fails.
	 */
	protected static File sLastOpenedFile = new File("x");

	/**
	 * Builds the menus and the canvas layout, then calls reset so the selections and canvas
	 * thicknesses match the data already loaded by main.
	 */
	public GEditor() {

		setTitle("GEditor");
		setLocation(5, 5);
		// Nearly full screen width but only 260 pixels high; the three strips are stacked in the
		// north of the content pane.
		setSize(Toolkit.getDefaultToolkit().getScreenSize().width - 10, 260);

		JMenuBar menubar = new JMenuBar();
		setJMenuBar(menubar);
		// Only this menu has shortcuts: N, O, a 0 for the separator, then S. Items past index 3
		// get no accelerator because the array ends there.
		menubar.add(createMenu("File", "", new Object[] {
			"New",
			"Open",
			null,
			"Save",
			"Save As",
			null,
			"Revert",
			null,
			"Remove Labels",
			null,
			"Exit",
		}, new int[] {
			KeyEvent.VK_N,
			KeyEvent.VK_O,
			0,
			KeyEvent.VK_S,
		}, this));
		// Prefix "T" makes every command here start with T, and the nested Image menu uses "TI".
		// This keeps "Edit Property Count" and the other names shared with the Sprite and Level
		// menus apart in actionPerformed.
		menubar.add(createMenu("Tile", "T", new Object[] {
			"Edit Property Count",
			"Edit Properties",
			"Edit Labels",
			null,
			createMenu("Image", "TI", new Object[] {
				"Add Image",
				"Duplicate Image",
				"Edit Image",
				"Copy Image",
				"Paste Image",
				"Import Image",
				null,
				"Remove Image",
			}, new int[] {
			}, this),
			null,
			"Add Tile",
			"Duplicate Tile",
			null,
			"Remove Tile",
			null,
			"Change Tile Size",
		}, new int[] {
		}, this));
		// Same layout as the Tile menu, with prefixes "S" and "SI", plus three per-form instance
		// commands at the end.
		menubar.add(createMenu("Sprite", "S", new Object[] {
			"Edit Property Count",
			"Edit Properties",
			"Edit Labels",
			null,
			createMenu("Image", "SI", new Object[] {
				"Add Image",
				"Duplicate Image",
				"Edit Image",
				"Copy Image",
				"Paste Image",
				"Import Image",
				null,
				"Remove Image",
			}, new int[] {
			}, this),
			null,
			"Add Sprite",
			"Duplicate Sprite",
			null,
			"Remove Sprite",
			null,
			"Edit Instance Property Count",
			"Edit Instance Labels",
			null,
			"Reset Instances",
		}, new int[] {
		}, this));
		// Level commands carry the prefix "L"; levels have no image submenu.
		menubar.add(createMenu("Level", "L", new Object[] {
			"Edit Property Count",
			"Edit Properties",
			"Edit Labels",
			null,
			"Add Level",
			"Duplicate Level",
			"Edit Level",
			null,
			"Remove Level",
		}, new int[] {
		}, this));

		JPanel root_panel = new JPanel(new BorderLayout(3, 3));
		root_panel.setBorder(new EmptyBorder(3, 3, 3, 3));
		getContentPane().add(root_panel, BorderLayout.NORTH);

		// Two equal columns in one row: tiles on the left, sprites on the right. The level strip
		// goes below both, across the full width.
		JPanel top_panel = new JPanel(new GridLayout(1, 2));
		root_panel.add(top_panel, BorderLayout.NORTH);

		JPanel tile_panel = new JPanel(new BorderLayout(3, 3));
		tile_panel.setBorder(new TitledBorder("Tile"));
		JPanel temp_panel = new JPanel(new BorderLayout());
		JScrollBar scrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
		temp_panel.add(scrollbar, BorderLayout.SOUTH);
		// Each canvas gets its own horizontal scrollbar and this frame as owner. The starting
		// thickness is the current tile height, which reset recomputes.
		cTileCanvas = new GEImageCanvas(scrollbar, GTileForm.getTileHeight(), this);
		temp_panel.add(cTileCanvas, BorderLayout.NORTH);
		tile_panel.add(temp_panel, BorderLayout.NORTH);
		temp_panel = new JPanel(new BorderLayout());
		scrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
		temp_panel.add(scrollbar, BorderLayout.SOUTH);
		cTileImageCanvas = new GEImageCanvas(scrollbar, GTileForm.getTileHeight(), this);
		temp_panel.add(cTileImageCanvas, BorderLayout.NORTH);
		tile_panel.add(temp_panel, BorderLayout.SOUTH);
		top_panel.add(tile_panel);

		JPanel sprite_panel = new JPanel(new BorderLayout(3, 3));
		sprite_panel.setBorder(new TitledBorder("Sprite"));
		temp_panel = new JPanel(new BorderLayout());
		scrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
		temp_panel.add(scrollbar, BorderLayout.SOUTH);
		cSpriteCanvas = new GEImageCanvas(scrollbar, GTileForm.getTileHeight(), this);
		temp_panel.add(cSpriteCanvas, BorderLayout.NORTH);
		sprite_panel.add(temp_panel, BorderLayout.NORTH);
		temp_panel = new JPanel(new BorderLayout());
		scrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
		temp_panel.add(scrollbar, BorderLayout.SOUTH);
		cSpriteImageCanvas = new GEImageCanvas(scrollbar, GTileForm.getTileHeight(), this);
		temp_panel.add(cSpriteImageCanvas, BorderLayout.NORTH);
		sprite_panel.add(temp_panel, BorderLayout.SOUTH);
		top_panel.add(sprite_panel);

		JPanel level_panel = new JPanel(new BorderLayout(3, 3));
		level_panel.setBorder(new TitledBorder("Level"));
		temp_panel = new JPanel(new BorderLayout());
		scrollbar = new JScrollBar(JScrollBar.HORIZONTAL);
		temp_panel.add(scrollbar, BorderLayout.SOUTH);
		// The level strip starts three tile heights thick. reset then replaces this with the
		// tallest thumbnail height.
		cLevelCanvas = new GEImageCanvas(scrollbar, GTileForm.getTileHeight() * 3, this);
		temp_panel.add(cLevelCanvas, BorderLayout.NORTH);
		level_panel.add(temp_panel, BorderLayout.NORTH);
		root_panel.add(level_panel, BorderLayout.SOUTH);

		// These reads are overwritten by reset just below, which sets all three indexes to 0.
		cTileIndex = cTileCanvas.getSelected();
		cSpriteIndex = cSpriteCanvas.getSelected();
		cLevelIndex = cLevelCanvas.getSelected();

		reset();

	}

	/**
	 * Only a true request is passed on to JFrame; a call with false leaves the frame as it is.
	 */
	public void setVisible(boolean visible) {
		if (visible) {
			super.setVisible(true);
		}
	}

	/**
	 * Thumbnails are created first because updateImageCanvas(true) sizes the level strip from
	 * their heights. Each index field is set with its canvas so the image strips read the same
	 * form the form strips show.
	 */
	public void reset() {
		createLevelThumbnails();
		cTileCanvas.setSelected(0);
		cTileIndex = 0;
		cTileImageCanvas.setSelected(0);
		cSpriteCanvas.setSelected(0);
		cSpriteIndex = 0;
		cSpriteImageCanvas.setSelected(0);
		cLevelCanvas.setSelected(0);
		cLevelIndex = 0;
		updateImageCanvas(true);
		repaint();
	}

	/**
	 * With resize_buffers set, the four tile and sprite strips take the tile height and the level
	 * strip takes the tallest thumbnail. Scroll ranges are then refreshed in every case, since
	 * counts may have changed.
	 */
	public void updateImageCanvas(boolean resize_buffers) {
		if (resize_buffers) {
			cTileCanvas.setBufferThickness(GTileForm.getTileHeight());
			cTileImageCanvas.setBufferThickness(GTileForm.getTileHeight());
			cSpriteCanvas.setBufferThickness(GTileForm.getTileHeight());
			cSpriteImageCanvas.setBufferThickness(GTileForm.getTileHeight());
			cLevelCanvas.setBufferThickness(getMaxLevelThumbnailHeight());
		}
		cTileCanvas.updateScrollBar();
		cTileImageCanvas.updateScrollBar();
		cSpriteCanvas.updateScrollBar();
		cSpriteImageCanvas.updateScrollBar();
		cLevelCanvas.updateScrollBar();
		repaint();
	}

	/**
	 * Returns at least 8. With no levels, or only thumbnails shorter than 8, the result is 8; with
	 * thumbnails of 12 and 30 pixels it is 30.
	 */
	public int getMaxLevelThumbnailHeight() {

		int max = 8;

		for (int c = 0; c < GLevel.getCount(); c++) {
			if (GELevel.getE(c).getThumbnail().getHeight() > max) {
				max = GELevel.getE(c).getThumbnail().getHeight();
			}
		}

		return(max);

	}

	/**
	 * Rebuilds the thumbnail of every level. This must run before getMaxLevelThumbnailHeight if
	 * levels changed.
	 */
	public void createLevelThumbnails() {
		for (int c = 0; c < GLevel.getCount(); c++) {
			GELevel.getE(c).createThumbnail();
		}
	}

	/**
	 * Picks the count by comparing the canvas reference. Image strips report the image count of
	 * the form at the stored index, not of any index passed in. Any canvas not matched here is
	 * treated as the level strip.
	 */
	public int getImageCount(GEImageCanvas image_canvas) {

		if (image_canvas == cTileCanvas) {
			return(GTileForm.getCount());
		}
		if (image_canvas == cTileImageCanvas) {
			return(GTileForm.get(cTileIndex).getImageCount());
		}
		if (image_canvas == cSpriteCanvas) {
			return(GSpriteForm.getCount());
		}
		if (image_canvas == cSpriteImageCanvas) {
			return(GSpriteForm.get(cSpriteIndex).getImageCount());
		}
		return(GLevel.getCount());

	}

	/**
	 * Form strips show image 0 of the form at index, so a form with no images would fail here.
	 * Image strips index into the currently selected form. The fallback returns a level thumbnail.
	 */
	public GPixels getImage
	(GEImageCanvas image_canvas, int index) {

		if (image_canvas == cTileCanvas) {
			return(GTileForm.get(index).getImage(0));
		}
		if (image_canvas == cTileImageCanvas) {
			return(GTileForm.get(cTileIndex).getImage(index));
		}
		if (image_canvas == cSpriteCanvas) {
			return(GSpriteForm.get(index).getImage(0));
		}
		if (image_canvas == cSpriteImageCanvas) {
			return(GSpriteForm.get(cSpriteIndex).getImage(index));
		}
		return(GELevel.getE(index).getThumbnail());

	}

	//--------------------------------------------------------------------------
	//
	// GEImageCanvasOwner implementation
	//
	//--------------------------------------------------------------------------

	public void newSelectedImage(GEImageCanvas image_canvas) {
		// Only the three upper strips are handled; a new selection in an image strip changes no
		// state here. Changing the tile or sprite index changes what getImageCount returns for the
		// image strip below, so its scroll range is recomputed.
		if (image_canvas == cTileCanvas) {
			cTileIndex = cTileCanvas.getSelected();
			cTileImageCanvas.updateScrollBar();
		}
		else if (image_canvas == cSpriteCanvas) {
			cSpriteIndex = cSpriteCanvas.getSelected();
			cSpriteImageCanvas.updateScrollBar();
		}
		else if (image_canvas == cLevelCanvas) {
			cLevelIndex = cLevelCanvas.getSelected();
			cLevelCanvas.updateScrollBar();
		}
	}

	/**
	 * A click on a selected image opens its editor frame. Clicks on the tile or sprite form strips
	 * do nothing.
	 */
	public void clickOnSelectedImage(GEImageCanvas image_canvas) {
		if (image_canvas == cTileImageCanvas) {
			editTileImage();
		}
		else if (image_canvas == cSpriteImageCanvas) {
			editSpriteImage();
		}
		else if (image_canvas == cLevelCanvas) {
			editLevel();
		}
	}

	/**
	 * Each branch first clamps the drop index into the list. For example, with 5 tiles a drop at 7
	 * becomes 4 and a drop at -1 becomes 0. It then moves the item, selects it at its new place
	 * and refreshes the open frames, since indexes have shifted.
	 */
	public void draggedImage(GEImageCanvas image_canvas, int source_index, int dest_index) {

		if (image_canvas == cTileCanvas) {

			if (dest_index < 0) {
				dest_index = 0;
			}
			if (dest_index > GTileForm.getCount() - 1) {
				dest_index = GTileForm.getCount() - 1;
			}

			// The selection follows the moved tile, and cTileIndex is read back from the canvas so
			// both stay equal.
			GETileForm.move(source_index, dest_index);

			image_canvas.setSelected(dest_index);
			cTileIndex = image_canvas.getSelected();

			cTileImageCanvas.updateScrollBar();

			// Levels are refreshed after a tile or sprite move too, because their frames show
			// these forms. Form moves pass -1 to updateFrames; image moves pass the form's index.
			GELevel.updateFrames();
			GETileForm.updateFrames(-1);

		}
		else if (image_canvas == cTileImageCanvas) {

			// The form is read through cTileIndex before moving, so the image move applies to the
			// form shown above the strip.
			GTileForm tile_form = GTileForm.get(cTileIndex);

			if (dest_index < 0) {
				dest_index = 0;
			}
			if (dest_index > tile_form.getImageCount() - 1) {
				dest_index = tile_form.getImageCount() - 1;
			}

			((GETileForm)tile_form).moveImage(source_index, dest_index);

			image_canvas.setSelected(dest_index);
			image_canvas.repaint();

			// The tile strip draws image 0 of each form, so moving an image may change that form's
			// picture there.
			cTileCanvas.repaint();

			GELevel.updateFrames();
			GETileForm.updateFrames(cTileIndex);

		}
		else if (image_canvas == cSpriteCanvas) {

			if (dest_index < 0) {
				dest_index = 0;
			}
			if (dest_index > GSpriteForm.getCount() - 1) {
				dest_index = GSpriteForm.getCount() - 1;
			}

			GESpriteForm.move(source_index, dest_index);

			image_canvas.setSelected(dest_index);
			cSpriteIndex = image_canvas.getSelected();

			cSpriteImageCanvas.updateScrollBar();

			GELevel.updateFrames();
			GESpriteForm.updateFrames(-1);

		}
		else if (image_canvas == cSpriteImageCanvas) {

			GSpriteForm sprite_form = GSpriteForm.get(cSpriteIndex);

			if (dest_index < 0) {
				dest_index = 0;
			}
			if (dest_index > sprite_form.getImageCount() - 1) {
				dest_index = sprite_form.getImageCount() - 1;
			}

			((GESpriteForm)sprite_form).moveImage(source_index, dest_index);

			image_canvas.setSelected(dest_index);
			image_canvas.repaint();

			// The sprite strip draws image 0 of each form, so it is repainted after an image move.
			cSpriteCanvas.repaint();

			GELevel.updateFrames();
			GESpriteForm.updateFrames(cSpriteIndex);

		}
		else {

			// Level branch: any canvas not matched above lands here, clamped against the level
			// count.
			if (dest_index < 0) {
				dest_index = 0;
			}
			if (dest_index > GLevel.getCount() - 1) {
				dest_index = GLevel.getCount() - 1;
			}

			GELevel.move(source_index, dest_index);

			image_canvas.setSelected(dest_index);
			cLevelIndex = image_canvas.getSelected();

			GELevel.updateFrames();

		}

	}

	/**
	 * Closes the level frames and the editor frame of every tile and sprite image. Callers run
	 * this before data is cleared or reloaded.
	 */
	public void closeFrames() {
		for (int c = 0; c < GLevel.getCount(); c++) {
			GELevel.getE(c).closeFrame();
		}
		for (int c = 0; c < GTileForm.getCount(); c++) {
			for (int d = 0; d < GTileForm.get(c).getImageCount(); d++) {
				((GEPixels)GTileForm.get(c).getImage(d)).closeFrame();
			}
		}
		for (int c = 0; c < GSpriteForm.getCount(); c++) {
			for (int d = 0; d < GSpriteForm.get(c).getImageCount(); d++) {
				((GEPixels)GSpriteForm.get(c).getImage(d)).closeFrame();
			}
		}
	}

	/**
	 * Shows three integer fields. The result is the edited counts in order numbers, flags, texts,
	 * or null when the dialog returns null. The casts rely on the dialog returning Integer for
	 * Integer inputs.
	 */
	public int[] editPropertyCount(int n, int f, int t) {
		Object[] temp = GEAskDialog.ask(GEditor.this, 350, "Edit Property Count", new String[] {
			"Numbers", "Flags", "Texts",
		}, new Integer[] {
			new Integer(n), new Integer(f), new Integer(t),
		});
		if (temp == null) {
			return(null);
		}
		return(new int[] {
			((Integer)temp[0]).intValue(), ((Integer)temp[1]).intValue(), ((Integer)temp[2]).intValue(),
		});
	}

	/**
	 * Flattens the three label arrays into one dialog. For example, with 2 number, 1 flag and 1
	 * text label the fields are "Number 0", "Number 1", "Flag 0" and "Text 0", and answer 3 goes
	 * back to t_labels[0].
	 */
	public void editLabels(String[] n_labels, String[] f_labels, String[] t_labels) {

		int n_count = n_labels.length;
		int f_count = f_labels.length;
		int t_count = t_labels.length;
		int count = n_count + f_count + t_count;
		// With all three arrays empty, no dialog opens and nothing changes.
		if (count <= 0) {
			System.err.println("No labels to edit");
			return;
		}
		String[] names = new String[count];
		String[] values = new String[count];
		int i = 0;

		for (int c = 0; c < n_count; c++) {
			names[i] = "Number " + c;
			// The "" + prefix turns a null label into the text "null" in the dialog.
			values[i] = "" + n_labels[c];
			i++;
		}
		for (int c = 0; c < f_count; c++) {
			names[i] = "Flag " + c;
			values[i] = "" + f_labels[c];
			i++;
		}
		for (int c = 0; c < t_count; c++) {
			names[i] = "Text " + c;
			values[i] = "" + t_labels[c];
			i++;
		}

		Object[] temp = GEAskDialog.ask(GEditor.this, 350, "Edit Labels", names, values);

		// Answers are written back into the passed arrays in the same order they were laid out.
		if (temp != null) {
			i = 0;
			for (int c = 0; c < n_count; c++) {
				n_labels[c] = (String)temp[i++];
			}
			for (int c = 0; c < f_count; c++) {
				f_labels[c] = (String)temp[i++];
			}
			for (int c = 0; c < t_count; c++) {
				t_labels[c] = (String)temp[i++];
			}
		}

	}

	/**
	 * Returns null when the chooser is cancelled or reading fails; callers treat both the same and
	 * add nothing. Any exception is logged rather than passed on.
	 */
	public GPixels importImage(JFrame frame) {

		try {
			JFileChooser chooser = new JFileChooser(sLastOpenedFile);
			if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) {
				return(null);
			}
			File file = chooser.getSelectedFile();
			sLastOpenedFile = file;
			// A decoded image hands its pixels over at once, before the size is checked.
			Image image = ImageIO.read(file);
			return(new GEPixels(image));
		}
		catch (Exception ex) {
			System.err.println("importImages(): caught exception: " + ex);
			return(null);
		}

	}

	//--------------------------------------------------------------------------
	//
	// core functions
	//
	//--------------------------------------------------------------------------

	public void emptyFile() {

		// The prompt names the file, or "the current file" when nothing has been saved yet.
		String temp = (sFile == null ? "the current file" : sFile.getName());
		int option = JOptionPane.showConfirmDialog(new JFrame(),
		"Do you want to save changes to " + temp + "?",
		"Closing " + temp,
		JOptionPane.YES_NO_CANCEL_OPTION,
		JOptionPane.QUESTION_MESSAGE);

		// Yes saves, which goes through Save As when there is no file yet; if that fails or is
		// cancelled, nothing is closed. Cancel aborts. No, or closing the dialog (CLOSED_OPTION),
		// continues without saving.
		if (option == JOptionPane.YES_OPTION) {
			if (!save()) {
				return;
			}
		}
		else if (option == JOptionPane.CANCEL_OPTION) {
			return;
		}

		// Frames are closed before clearAll so no open frame keeps showing data that is being
		// dropped.
		closeFrames();

		// Clearing sFile makes the next save go through Save As.
		sFile = null;

		clearAll();

		setTitle("GEditor: Untitled");

		reset();

	}

	/**
	 * The file is picked first, and the save prompt for the current data only comes after that.
	 * Cancelling the chooser leaves everything untouched.
	 */
	public void open() {

		JFileChooser chooser = new JFileChooser(sLastOpenedFile);

		if (chooser.showOpenDialog(new JFrame()) == JFileChooser.APPROVE_OPTION) {

			sLastOpenedFile = chooser.getSelectedFile();

			String temp = (sFile == null ? "the current file" : sFile.getName());
			int option = JOptionPane.showConfirmDialog(new JFrame(),
			"Do you want to save changes to " + temp + "?",
			"Closing " + temp,
			JOptionPane.YES_NO_CANCEL_OPTION,
			JOptionPane.QUESTION_MESSAGE);

			// Same rule as emptyFile: a failed or cancelled save stops the open, and No or a
			// closed dialog carries on.
			if (option == JOptionPane.YES_OPTION) {
				if (!save()) {
					return;
				}
			}
			else if (option == JOptionPane.CANCEL_OPTION) {
				return;
			}

			closeFrames();

			// sFile is set before reading because readFromFile logs its name.
			sFile = chooser.getSelectedFile();

			setTitle("GEditor: " + sFile.getName());

			// The reader is closed in finally whether or not reading succeeds. On an IOException,
			// data read so far is cleared and the editor falls back to an untitled empty file.
			try {
				GBitReader input_reader = new GBitReader(sFile);
				try {
					readFromFile(input_reader);
				}
				finally {
					input_reader.close();
				}
			}
			catch (IOException ex) {
				System.err.println("GEditor.open(): error loading file: " + ex);
				sFile = null;
				setTitle("GEditor: Untitled");
				clearAll();
			}

			// Runs on success and failure alike so thumbnails, selections and strips match
			// whatever data is now loaded.
			reset();

		}

	}

	public boolean save() {

		// With no file yet this goes through saveAs, which sets sFile and calls save again. Write
		// errors are logged and give false, so callers do not go on as if saved.
		if (sFile == null) {
			return(saveAs());
		}

		try {
			GEBitWriter bit_writer = new GEBitWriter(sFile);
			writeToFile(bit_writer);
			bit_writer.close();
		}
		catch (IOException ex) {
			System.err.println("IOException while saving data: " + ex);
			return(false);
		}
		return(true);

	}

	/**
	 * With no file yet the chooser starts at "data.data", the same name main loads at startup.
	 */
	public boolean saveAs() {

		File dir;
		if (sFile == null) {
			dir = new File("data.data");
		}
		else {
			dir = sFile;
		}
		JFileChooser chooser = new JFileChooser(dir);

		if (chooser.showSaveDialog(new JFrame()) == JFileChooser.APPROVE_OPTION) {

			sFile = chooser.getSelectedFile();

			if (sFile == null) {
				return(false);
			}

			// sFile is already set, so this save writes directly instead of coming back here.
			if (!save()) {
				return(false);
			}
			sLastOpenedFile = sFile;

			setTitle("GEditor: " + sFile.getName());

			return(true);

		}

		return(false);

	}

	/**
	 * Rereads sFile after an OK/Cancel prompt. With no file it only logs a message.
	 */
	public void revert() {

		if (sFile == null) {
			System.err.println("No file to revert to.");
			return;
		}

		if (JOptionPane.showConfirmDialog(new JFrame(),
		"Do you want to revert to the last saved version of " + sFile.getName() + "?", "Revert",
		JOptionPane.OK_CANCEL_OPTION,
		JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {

			// Frames are closed before the data they show is replaced.
			closeFrames();

			try {
				GBitReader input_reader = new GBitReader(sFile);
				try {
					readFromFile(input_reader);
				}
				finally {
					input_reader.close();
				}
			}
			catch (IOException ex) {
				System.err.println("error loading file: " + ex);
				sFile = null;
				clearAll();
			}

			reset();

		}

	}

	/**
	 * Clears the tile, sprite and level labels, and the per-instance labels of every sprite form.
	 * The counts and values of properties are left as they are.
	 */
	public void removeLabels() {

		if (GEAskDialog.confirm(GEditor.this, "Remove Labels",
			"Are you sure you want to remove the labels from this file? The operation can't be undone.")) {
			GETileForm.clearLabels();
			GESpriteForm.clearLabels();
			GESpriteForm.clearAllInstanceLabels();
			GELevel.clearLabels();
		}

	}

	/**
	 * Unlike emptyFile, Yes picks save or saveAs here by checking sFile.
	 */
	public void quit() {

		String temp = (sFile == null ? "the current file" : sFile.getName());
		int option = JOptionPane.showConfirmDialog(new JFrame(),
		"Do you want to save changes to " + temp + "?",
		"Exit",
		JOptionPane.YES_NO_CANCEL_OPTION,
		JOptionPane.QUESTION_MESSAGE);

		// Saving exits only if the file is written; with no file, only if Save As completes, so
		// cancelling its chooser or a failed write keeps the editor open. A closed dialog matches
		// no branch and does not exit.
		if (option == JOptionPane.YES_OPTION) {
			if (sFile != null) {
				if (save()) {
					System.exit(0);
				}
			}
			else {
				if (saveAs()) {
					System.exit(0);
				}
			}
		}
		else if (option == JOptionPane.NO_OPTION) {
			System.exit(0);
		}
		else if (option == JOptionPane.CANCEL_OPTION) {
			return;
		}

	}

	//--------------------------------------------------------------------------
	//
	// tile functions
	//
	//--------------------------------------------------------------------------

	public void editTilePropertyCount() {
		// The new static counts are applied to GTileForm, and the label arrays are resized to the
		// same three counts so each property still has a label.
		int[] temp = editPropertyCount(GTileForm.getStaticNumberCount(),
		GTileForm.getStaticFlagCount(), GTileForm.getStaticTextCount());
		if (temp != null) {
			GTileForm.setStaticNumberCount(temp[0]);
			GTileForm.setStaticFlagCount(temp[1]);
			GTileForm.setStaticTextCount(temp[2]);
			GETileForm.setLabelCount(temp[0], temp[1], temp[2]);
		}
	}

	/**
	 * Lays out one dialog: two fixed fields, then numbers, flags and texts, each named by its
	 * label. With 1 of each kind the count is 5: index 0 animation period, 1 solid, 2 number, 3
	 * flag, 4 text. The answers are read back with the same running index.
	 */
	public void editTileProperties() {

		int n_count = GTileForm.getStaticNumberCount();
		int f_count = GTileForm.getStaticFlagCount();
		int t_count = GTileForm.getStaticTextCount();
		// The 2 counts the animation period and solid fields ahead of the labelled properties.
		int count = 2 + n_count + f_count + t_count;
		String[] names = new String[count];
		Object[] values = new Object[count];
		GTileForm tile_form = GTileForm.get(cTileIndex);
		int i = 0;

		names[i] = "Animation Period";
		values[i++] = new Integer(tile_form.getAnimationPeriod());

		names[i] = "Solid";
		values[i++] = new Boolean(tile_form.getSolid());

		for (int c = 0; c < n_count; c++, i++) {
			names[i] = GETileForm.getLabel(GProperties.kNumber, c);
			values[i] = new Integer(tile_form.getNumber(c));
		}
		for (int c = 0; c < f_count; c++, i++) {
			names[i] = GETileForm.getLabel(GProperties.kFlag, c);
			values[i] = new Boolean(tile_form.getFlag(c));
		}
		for (int c = 0; c < t_count; c++, i++) {
			names[i] = GETileForm.getLabel(GProperties.kText, c);
			values[i] = GETileForm.getE(cTileIndex).getText(c);
		}

		Object[] temp = GEAskDialog.ask(GEditor.this, 350, "Edit Properties", names, values);
		if (temp != null) {

			i = 0;

			// Answers must be read in exactly the order they were laid out; the casts follow the
			// value types given to the dialog.
			tile_form.setAnimationPeriod(((Integer)temp[i++]).intValue());
			tile_form.setSolid(((Boolean)temp[i++]).booleanValue());

			for (int c = 0; c < n_count; c++) {
				tile_form.getProperties().setNumber(c, ((Integer)temp[i++]).intValue());
			}
			for (int c = 0; c < f_count; c++) {
				tile_form.getProperties().setFlag(c, ((Boolean)temp[i++]).booleanValue());
			}
			for (int c = 0; c < t_count; c++) {
				tile_form.getProperties().setText(c, (String)temp[i++]);
			}

		}

	}

	/**
	 * Passes the stored tile label arrays to editLabels, which edits them in place.
	 */
	public void editTileLabels() {
		editLabels(GETileForm.getLabels(GProperties.kNumber), GETileForm.getLabels(GProperties.kFlag), GETileForm.getLabels(GProperties.kText));
	}

	/**
	 * Opens a frame for the image selected in the tile image strip, titled with the form and image
	 * indexes.
	 */
	public void editTileImage() {
		((GEPixels)GTileForm.get(cTileIndex).getImage(cTileImageCanvas.getSelected())).openFrame(
		"Tile " + cTileIndex + ": Image " + cTileImageCanvas.getSelected(), false);
	}

	/**
	 * Accepts widths and heights from 4 up to GPixels.kMaxSize; any other value, or a cancelled
	 * dialog, changes nothing. For example, 3×16 is ignored without a message.
	 */
	public void changeTileSize() {

		Object[] temp = GEAskDialog.ask(GEditor.this, 350, "Change Tile Size", new String[] {
			"Width",
			"Height",
		}, new Integer[] {
			new Integer(GTileForm.getTileWidth()),
			new Integer(GTileForm.getTileHeight()),
		});

		if (temp != null) {
			int width = ((Integer)temp[0]).intValue();
			int height = ((Integer)temp[1]).intValue();
			if (width > 3 && height > 3 && width <= GPixels.kMaxSize && height <= GPixels.kMaxSize) {
				// Every image of every tile form is scaled, so all tiles keep the shared size that
				// paste and import check against.
				for (int c = 0; c < GTileForm.getCount(); c++) {
					for (int d = 0; d < GTileForm.get(c).getImageCount(); d++) {
						GEPixels pixels = (GEPixels)GTileForm.get(c).getImage(d);
						pixels.scaleTo(width, height);
					}
				}
				// Open level frames resize their own strips to the new tile size, then tile frames
				// and this frame's strips follow.
				GELevel.updateFrames();
				for (int c = 0; c < GLevel.getCount(); c++) {
					if (GELevel.getE(c).getFrame() != null) {
						GELevel.getE(c).getFrame().updateImageCanvas(true);
					}
				}
				GETileForm.updateFrames(-1);
				updateImageCanvas(true);
			}
		}

	}

	//--------------------------------------------------------------------------
	//
	// sprite functions
	//
	//--------------------------------------------------------------------------

	public void editSpritePropertyCount() {
		// Same as the tile version but for the static sprite counts and sprite labels.
		int[] temp = editPropertyCount(GSpriteForm.getStaticNumberCount(),
		GSpriteForm.getStaticFlagCount(), GSpriteForm.getStaticTextCount());
		if (temp != null) {
			GSpriteForm.setStaticNumberCount(temp[0]);
			GSpriteForm.setStaticFlagCount(temp[1]);
			GSpriteForm.setStaticTextCount(temp[2]);
			GESpriteForm.setLabelCount(temp[0], temp[1], temp[2]);
		}
	}

	/**
	 * Five fixed default fields come before the labelled properties, so the count is 5 plus the
	 * three counts. The dialog is wider (450) than the others.
	 */
	public void editSpriteProperties() {

		int n_count = GSpriteForm.getStaticNumberCount();
		int f_count = GSpriteForm.getStaticFlagCount();
		int t_count = GSpriteForm.getStaticTextCount();
		int count = 5 + n_count + f_count + t_count;
		String[] names = new String[count];
		Object[] values = new Object[count];
		GSpriteForm sprite_form = GSpriteForm.get(cSpriteIndex);
		int i = 0;

		names[i] = "Default can pass solid tiles";
		values[i++] = new Boolean(sprite_form.getCanPassSolidTiles());

		names[i] = "Default collision effect";
		values[i++] = new Integer(sprite_form.getCollisionEffect());

		names[i] = "Default accept collision events";
		values[i++] = new Boolean(sprite_form.getDetectCollision());

		names[i] = "Default collision width";
		values[i++] = new Integer(sprite_form.getCollisionWidth());

		names[i] = "Default collision height";
		values[i++] = new Integer(sprite_form.getCollisionHeight());

		for (int c = 0; c < n_count; c++, i++) {
			names[i] = GESpriteForm.getLabel(GProperties.kNumber, c);
			values[i] = new Integer(sprite_form.getNumber(c));
		}
		for (int c = 0; c < f_count; c++, i++) {
			names[i] = GESpriteForm.getLabel(GProperties.kFlag, c);
			values[i] = new Boolean(sprite_form.getFlag(c));
		}
		for (int c = 0; c < t_count; c++, i++) {
			names[i] = GESpriteForm.getLabel(GProperties.kText, c);
			values[i] = sprite_form.getText(c);
		}

		Object[] temp = GEAskDialog.ask(GEditor.this, 450, "Edit Properties", names, values);
		if (temp != null) {

			i = 0;

			// Read back in layout order: can pass solid tiles, collision effect, accept collision
			// events, collision width, collision height, then numbers, flags and texts.
			sprite_form.setCanPassSolidTiles(((Boolean)temp[i++]).booleanValue());
			sprite_form.setCollisionEffect(((Integer)temp[i++]).intValue());
			sprite_form.setDetectCollision(((Boolean)temp[i++]).booleanValue());
			sprite_form.setCollisionWidth(((Integer)temp[i++]).intValue());
			sprite_form.setCollisionHeight(((Integer)temp[i++]).intValue());

			for (int c = 0; c < n_count; c++) {
				sprite_form.getProperties().setNumber(c, ((Integer)temp[i++]).intValue());
			}
			for (int c = 0; c < f_count; c++) {
				sprite_form.getProperties().setFlag(c, ((Boolean)temp[i++]).booleanValue());
			}
			for (int c = 0; c < t_count; c++) {
				sprite_form.getProperties().setText(c, (String)temp[i++]);
			}

		}

	}

	/**
	 * Passes the stored sprite label arrays to editLabels, which edits them in place.
	 */
	public void editSpriteLabels() {
		editLabels(GESpriteForm.getLabels(GProperties.kNumber), GESpriteForm.getLabels(GProperties.kFlag), GESpriteForm.getLabels(GProperties.kText));
	}

	/**
	 * Opens a frame for the selected sprite image. The second argument is true here and false for
	 * tiles.
	 */
	public void editSpriteImage() {
		((GEPixels)GSpriteForm.get(cSpriteIndex).getImage(cSpriteImageCanvas.getSelected())).openFrame(
		"Sprite " + cSpriteIndex + ": Image " + cSpriteImageCanvas.getSelected(), true);
	}

	/**
	 * Edits the per-instance property counts of the selected sprite form only, not a static count
	 * shared by all forms.
	 */
	public void editSpriteInstancePropertyCount() {
		int[] temp = editPropertyCount(GSpriteForm.get(cSpriteIndex).getInstanceNumberCount(),
		GSpriteForm.get(cSpriteIndex).getInstanceFlagCount(), GSpriteForm.get(cSpriteIndex).getInstanceTextCount());
		if (temp != null) {
			GSpriteForm.get(cSpriteIndex).setInstanceNumberCount(temp[0]);
			GSpriteForm.get(cSpriteIndex).setInstanceFlagCount(temp[1]);
			GSpriteForm.get(cSpriteIndex).setInstanceTextCount(temp[2]);
		}
	}

	/**
	 * Uses the instance labels of the selected sprite form, kept apart from the form-level labels.
	 */
	public void editSpriteInstanceLabels() {
		String[] n_labels = GESpriteForm.getE(cSpriteIndex).getInstanceLabels(GProperties.kNumber);
		String[] f_labels = GESpriteForm.getE(cSpriteIndex).getInstanceLabels(GProperties.kFlag);
		String[] t_labels = GESpriteForm.getE(cSpriteIndex).getInstanceLabels(GProperties.kText);
		editLabels(n_labels, f_labels, t_labels);
	}

	//--------------------------------------------------------------------------
	//
	// level functions
	//
	//--------------------------------------------------------------------------

	public void editLevelPropertyCount() {
		// Same as the tile version but for the static level counts and level labels.
		int[] temp = editPropertyCount(GLevel.getStaticNumberCount(),
		GLevel.getStaticFlagCount(), GLevel.getStaticTextCount());
		if (temp != null) {
			GLevel.setStaticNumberCount(temp[0]);
			GLevel.setStaticFlagCount(temp[1]);
			GLevel.setStaticTextCount(temp[2]);
			GELevel.setLabelCount(temp[0], temp[1], temp[2]);
		}
	}

	/**
	 * Two fixed start-scroll fields come before the labelled properties, so the count is 2 plus
	 * the three counts.
	 */
	public void editLevelProperties() {

		int n_count = GLevel.getStaticNumberCount();
		int f_count = GLevel.getStaticFlagCount();
		int t_count = GLevel.getStaticTextCount();
		int count = 2 + n_count + f_count + t_count;
		String[] names = new String[count];
		Object[] values = new Object[count];
		GLevel level = GLevel.get(cLevelIndex);
		int i = 0;

		names[i] = "Start Scroll X";
		values[i++] = new Integer(level.getStartScrollX());

		names[i] = "Start Scroll Y";
		values[i++] = new Integer(level.getStartScrollY());

		for (int c = 0; c < n_count; c++, i++) {
			names[i] = GELevel.getLabel(GProperties.kNumber, c);
			values[i] = new Integer(level.getNumber(c));
		}
		for (int c = 0; c < f_count; c++, i++) {
			names[i] = GELevel.getLabel(GProperties.kFlag, c);
			values[i] = new Boolean(level.getFlag(c));
		}
		for (int c = 0; c < t_count; c++, i++) {
			names[i] = GELevel.getLabel(GProperties.kText, c);
			values[i] = level.getText(c);
		}

		Object[] temp = GEAskDialog.ask(GEditor.this, 350, "Edit Properties", names, values);
		if (temp != null) {

			i = 0;

			// Read back in layout order, matching how values was filled.
			level.setStartScrollX(((Integer)temp[i++]).intValue());
			level.setStartScrollY(((Integer)temp[i++]).intValue());

			for (int c = 0; c < n_count; c++) {
				level.getProperties().setNumber(c, ((Integer)temp[i++]).intValue());
			}
			for (int c = 0; c < f_count; c++) {
				level.getProperties().setFlag(c, ((Boolean)temp[i++]).booleanValue());
			}
			for (int c = 0; c < t_count; c++) {
				level.getProperties().setText(c, (String)temp[i++]);
			}

		}

	}

	/**
	 * Passes the stored level label arrays to editLabels, which edits them in place.
	 */
	public void editLevelLabels() {
		editLabels(GELevel.getLabels(GProperties.kNumber), GELevel.getLabels(GProperties.kFlag), GELevel.getLabels(GProperties.kText));
	}

	/**
	 * Opens the level at cLevelIndex, which is kept equal to the level strip's selection.
	 */
	public void editLevel() {
		GELevel.getE(cLevelIndex).openFrame(
		"Level " + cLevelIndex);
	}

	/**
	 * Commands are the menu prefix plus the item text. File items have no prefix, the tile menu
	 * uses T, its image submenu TI, and likewise S, SI and L.
	 */
	public void actionPerformed(ActionEvent event) {

		String command = event.getActionCommand();

		if (command.equals("New")) {
			emptyFile();
		}

		else if (command.equals("Open")) {
			open();
		}

		else if (command.equals("Save")) {
			save();
		}

		else if (command.equals("Save As")) {
			saveAs();
		}

		else if (command.equals("Revert")) {
			revert();
		}

		else if (command.equals("Remove Labels")) {
			removeLabels();
		}

		else if (command.equals("Memory Status")) {
			// Reports used and total heap in kB before and after asking the runtime to collect
			// garbage.
			System.out.println("Used / Total Before GC:  " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024)) + " kB / " + (Runtime.getRuntime().totalMemory() / (1024)) + " kB");
			Runtime.getRuntime().gc();
			System.out.println("Used / Total After GC:   " + ((Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / (1024)) + " kB / " + (Runtime.getRuntime().totalMemory() / (1024)) + " kB");
		}

		else if (command.equals("Exit")) {
			quit();
		}

		//---------------------------------------------------------------------
		//
		// tile functions
		//
		//---------------------------------------------------------------------

		else if (command.equals("TEdit Property Count")) {
			editTilePropertyCount();
		}

		else if (command.equals("TEdit Properties")) {
			editTileProperties();
		}

		else if (command.equals("TEdit Labels")) {
			editTileLabels();
		}

		else if (command.equals("TAdd Tile")) {
			// The new form is added at the end, so the last index becomes the selection.
			GETileForm.add();
			cTileCanvas.setSelected(GTileForm.getCount() - 1);
			cTileIndex = cTileCanvas.getSelected();
			cTileCanvas.updateScrollBar();
			cTileImageCanvas.updateScrollBar();
			GELevel.updateFrames();
		}

		else if (command.equals("TDuplicate Tile")) {
			// The selection moves to one past the original, which is where the copy is selected.
			GETileForm.duplicate(cTileCanvas.getSelected());
			cTileCanvas.setSelected(cTileCanvas.getSelected() + 1);
			cTileIndex = cTileCanvas.getSelected();
			cTileCanvas.updateScrollBar();
			cTileImageCanvas.updateScrollBar();
			GELevel.updateFrames();
			GETileForm.updateFrames(-1);
		}

		else if (command.equals("TRemove Tile")) {
			if (kConfirmRemove) {
				if (!GEAskDialog.confirm(GEditor.this, "Remove Tile", "Are you sure you want to remove this tile?")) {
					return;
				}
			}
			// Every image frame of the form is closed before the form is removed, while its images
			// can still be reached.
			for (int c = 0; c < GETileForm.get(cTileCanvas.getSelected()).getImageCount(); c++) {
				((GEPixels)GETileForm.get(cTileCanvas.getSelected()).getImage(c)).closeFrame();
			}
			GETileForm.remove(cTileCanvas.getSelected());
			// The same index is set again against the now shorter list, and cTileIndex is read
			// back from the canvas.
			cTileCanvas.setSelected(cTileCanvas.getSelected());
			cTileIndex = cTileCanvas.getSelected();
			cTileCanvas.updateScrollBar();
			cTileImageCanvas.updateScrollBar();
			GELevel.updateFrames();
			GETileForm.updateFrames(-1);
		}

		else if (command.equals("TChange Tile Size")) {
			changeTileSize();
		}

		else if (command.equals("TIAdd Image")) {
			// The scroll range is refreshed before selecting the new last image, so that index is
			// within the strip's count.
			GETileForm.getE(cTileIndex).addImage();
			cTileImageCanvas.updateScrollBar();
			cTileImageCanvas.setSelected(GTileForm.get(cTileIndex).getImageCount() - 1);
		}

		else if (command.equals("TIDuplicate Image")) {
			GETileForm.getE(cTileIndex).duplicateImage(cTileImageCanvas.getSelected());
			cTileImageCanvas.updateScrollBar();
			cTileImageCanvas.setSelected(cTileImageCanvas.getSelected() + 1);
			GETileForm.updateFrames(cTileIndex);
		}

		else if (command.equals("TIEdit Image")) {
			editTileImage();
		}

		else if (command.equals("TICopy Image")) {
			// Copying stores the image itself as the clip; paste adds a clone, so pasted images
			// never share the clip object.
			GEPixels.setClip(GTileForm.get(cTileIndex).getImage(cTileImageCanvas.getSelected()));
		}

		else if (command.equals("TIPaste Image")) {
			if (!GEPixels.hasClip()) {
				System.err.println("Clip is empty");
				return;
			}
			// Tile images must match the shared tile size. A clip copied from a sprite of another
			// size is refused with a message.
			if (GEPixels.getClip().getWidth() != GTileForm.getTileWidth() ||
			GEPixels.getClip().getHeight() != GTileForm.getTileHeight()) {
				System.err.println("Clip has Invalid tile size (" + GEPixels.getClip().getWidth() + " * " + GEPixels.getClip().getHeight() + ")");
				return;
			}
			GETileForm.getE(cTileIndex).addImage((GPixels)GEPixels.getClip().clone());
			cTileImageCanvas.updateScrollBar();
			cTileImageCanvas.setSelected(GTileForm.get(cTileIndex).getImageCount() - 1);
		}

		else if (command.equals("TIImport Image")) {
			GPixels pixels = importImage(GEditor.this);
			if (pixels == null) {
				return;
			}
			// Imported images must already have the tile size; they are not scaled.
			if (pixels.getWidth() != GTileForm.getTileWidth() ||
			pixels.getHeight() != GTileForm.getTileHeight()) {
				System.err.println("Image has an invalid tile size (" + pixels.getWidth() + " * " + pixels.getHeight() + ")");
				return;
			}
			GETileForm.getE(cTileIndex).addImage(pixels);
			cTileImageCanvas.updateScrollBar();
			cTileImageCanvas.setSelected(GTileForm.get(cTileIndex).getImageCount() - 1);
		}

		else if (command.equals("TIRemove Image")) {
			if (kConfirmRemove) {
				if (!GEAskDialog.confirm(GEditor.this, "Remove Tile Image", "Are you sure you want to remove this tile image?")) {
					return;
				}
			}
			((GEPixels)GTileForm.get(cTileIndex).getImage(cTileImageCanvas.getSelected())).closeFrame();
			GETileForm.getE(cTileIndex).removeImage(cTileImageCanvas.getSelected());
			cTileImageCanvas.updateScrollBar();
			cTileImageCanvas.setSelected(cTileImageCanvas.getSelected());
			GETileForm.updateFrames(cTileIndex);
		}

		//---------------------------------------------------------------------
		//
		// sprite functions
		//
		//---------------------------------------------------------------------

		else if (command.equals("SEdit Property Count")) {
			editSpritePropertyCount();
		}

		else if (command.equals("SEdit Properties")) {
			editSpriteProperties();
		}

		else if (command.equals("SEdit Labels")) {
			editSpriteLabels();
		}

		else if (command.equals("SAdd Sprite")) {
			GESpriteForm.add();
			cSpriteCanvas.setSelected(GSpriteForm.getCount() - 1);
			cSpriteIndex = cSpriteCanvas.getSelected();
			cSpriteCanvas.updateScrollBar();
			cSpriteImageCanvas.updateScrollBar();
			GELevel.updateFrames();
		}

		else if (command.equals("SDuplicate Sprite")) {
			GESpriteForm.duplicate(cSpriteCanvas.getSelected());
			cSpriteCanvas.setSelected(cSpriteCanvas.getSelected() + 1);
			cSpriteIndex = cSpriteCanvas.getSelected();
			cSpriteCanvas.updateScrollBar();
			cSpriteImageCanvas.updateScrollBar();
			GELevel.updateFrames();
			GESpriteForm.updateFrames(-1);
		}

		else if (command.equals("SRemove Sprite")) {
			if (kConfirmRemove) {
				if (!GEAskDialog.confirm(GEditor.this, "Remove Sprite", "Are you sure you want to remove this sprite?")) {
					return;
				}
			}
			for (int c = 0; c < GESpriteForm.get(cSpriteCanvas.getSelected()).getImageCount(); c++) {
				((GEPixels)GESpriteForm.get(cSpriteCanvas.getSelected()).getImage(c)).closeFrame();
			}
			GESpriteForm.remove(cSpriteCanvas.getSelected());
			cSpriteCanvas.setSelected(cSpriteCanvas.getSelected());
			cSpriteIndex = cSpriteCanvas.getSelected();
			cSpriteCanvas.updateScrollBar();
			cSpriteImageCanvas.updateScrollBar();
			GELevel.updateFrames();
			GESpriteForm.updateFrames(-1);
		}

		else if (command.equals("SEdit Instance Property Count")) {
			editSpriteInstancePropertyCount();
		}

		else if (command.equals("SEdit Instance Labels")) {
			editSpriteInstanceLabels();
		}

		else if (command.equals("SReset Instances")) {
			// Always asks, whatever kConfirmRemove is set to.
			if (!GEAskDialog.confirm(GEditor.this, "Reset Instances", "Are you sure you want to reset all instances of this sprite form?")) {
				return;
			}
			GSpriteForm sprite_form = GSpriteForm.get(cSpriteIndex);
			// Walks every sprite in every level and copies the form's five collision defaults into
			// each one made from this form. Instance properties are left as they are.
			for (int c = 0; c < GLevel.getCount(); c++) {
				for (int d = 0; d < GLevel.get(c).getSpriteCount(); d++) {
					if (GLevel.get(c).getSprite(d).getFormIndex() == cSpriteIndex) {
						GLevel.get(c).getSprite(d).setCanPassSolidTiles(sprite_form.getCanPassSolidTiles());
						GLevel.get(c).getSprite(d).setCollisionEffect(sprite_form.getCollisionEffect());
						GLevel.get(c).getSprite(d).setDetectCollision(sprite_form.getDetectCollision());
						GLevel.get(c).getSprite(d).setCollisionWidth(sprite_form.getCollisionWidth());
						GLevel.get(c).getSprite(d).setCollisionHeight(sprite_form.getCollisionHeight());
					}
				}
			}
		}

		else if (command.equals("SIAdd Image")) {
			GESpriteForm.getE(cSpriteIndex).addImage();
			cSpriteImageCanvas.updateScrollBar();
			cSpriteImageCanvas.setSelected(GSpriteForm.get(cSpriteIndex).getImageCount() - 1);
		}

		else if (command.equals("SIDuplicate Image")) {
			GESpriteForm.getE(cSpriteIndex).duplicateImage(cSpriteImageCanvas.getSelected());
			cSpriteImageCanvas.updateScrollBar();
			cSpriteImageCanvas.setSelected(cSpriteImageCanvas.getSelected() + 1);
			GESpriteForm.updateFrames(cSpriteIndex);
		}

		else if (command.equals("SIEdit Image")) {
			editSpriteImage();
		}

		else if (command.equals("SICopy Image")) {
			GEPixels.setClip(GSpriteForm.get(cSpriteIndex).getImage(cSpriteImageCanvas.getSelected()));
		}

		else if (command.equals("SIPaste Image")) {
			if (!GEPixels.hasClip()) {
				System.err.println("Clip is empty");
				return;
			}
			// Unlike the tile paste, no size check is made, so a clip of any size is added to the
			// sprite form.
			GESpriteForm.getE(cSpriteIndex).addImage((GPixels)GEPixels.getClip().clone());
			cSpriteImageCanvas.updateScrollBar();
			cSpriteImageCanvas.setSelected(GSpriteForm.get(cSpriteIndex).getImageCount() - 1);
		}

		else if (command.equals("SIImport Image")) {
			GPixels pixels = importImage(GEditor.this);
			if (pixels == null) {
				return;
			}
			// Sprite imports are added at whatever size they load with.
			GESpriteForm.getE(cSpriteIndex).addImage(pixels);
			cSpriteImageCanvas.updateScrollBar();
			cSpriteImageCanvas.setSelected(GSpriteForm.get(cSpriteIndex).getImageCount() - 1);
		}

		else if (command.equals("SIRemove Image")) {
			if (kConfirmRemove) {
				if (!GEAskDialog.confirm(GEditor.this, "Remove Sprite Image", "Are you sure you want to remove this sprite image?")) {
					return;
				}
			}
			((GEPixels)GSpriteForm.get(cSpriteIndex).getImage(cSpriteImageCanvas.getSelected())).closeFrame();
			GESpriteForm.getE(cSpriteIndex).removeImage(cSpriteImageCanvas.getSelected());
			cSpriteImageCanvas.updateScrollBar();
			cSpriteImageCanvas.setSelected(cSpriteImageCanvas.getSelected());
			GESpriteForm.updateFrames(cSpriteIndex);
		}

		//---------------------------------------------------------------------
		//
		// level functions
		//
		//---------------------------------------------------------------------

		else if (command.equals("LEdit Property Count")) {
			editLevelPropertyCount();
		}

		else if (command.equals("LEdit Properties")) {
			editLevelProperties();
		}

		else if (command.equals("LEdit Labels")) {
			editLevelLabels();
		}

		else if (command.equals("LAdd Level")) {
			GELevel.add();
			// The level strip's thickness and range are recomputed before selecting the new last
			// level, since the count has changed.
			updateImageCanvas(true);
			cLevelCanvas.setSelected(GLevel.getCount() - 1);
			cLevelIndex = cLevelCanvas.getSelected();
		}

		else if (command.equals("LDuplicate Level")) {
			// The copy is selected one past the original, and open level frames are refreshed
			// because level indexes after it have shifted.
			GELevel.duplicate(cLevelCanvas.getSelected());
			updateImageCanvas(true);
			cLevelCanvas.setSelected(cLevelCanvas.getSelected() + 1);
			cLevelIndex = cLevelCanvas.getSelected();
			GELevel.updateFrames();
		}

		else if (command.equals("LEdit Level")) {
			editLevel();
		}

		else if (command.equals("LRemove Level")) {
			if (kConfirmRemove) {
				if (!GEAskDialog.confirm(GEditor.this, "Remove Level", "Are you sure you want to remove this level?")) {
					return;
				}
			}
			// The level's frame is closed before the level is removed.
			GELevel.getE(cLevelCanvas.getSelected()).closeFrame();
			GELevel.remove(cLevelCanvas.getSelected());
			updateImageCanvas(true);
			cLevelCanvas.setSelected(cLevelCanvas.getSelected());
			cLevelIndex = cLevelCanvas.getSelected();
			GELevel.updateFrames();
		}

	}

	// Builds a menu; null items become separators, and each string item's action command is prefix + its text.
	public static JMenu createMenu(String name, String prefix, Object[] items, int[] shortcuts, ActionListener listener) {

		// A JMenuItem such as a nested JMenu is added as is, keeping its own commands. The
		// listener is still attached to it. Items of any other type are skipped.
		JMenu menu;
		menu = new JMenu(name);

		if (items != null) {
			for (int c = 0; c < items.length; c++) {
				if (items[c] == null) {
					menu.addSeparator();
				}
				else {
					JMenuItem menu_item;
					if (items[c] instanceof JMenuItem) {
						menu_item = (JMenuItem)items[c];
					}
					else if (items[c] instanceof String) {
						menu_item = new JMenuItem((String)items[c]);
						menu_item.setActionCommand(prefix + items[c]);
					}
					else {
						continue;
					}
					if (listener != null) {
						menu_item.addActionListener(listener);
					}
					// shortcuts may be shorter than items; a missing or 0 entry means no
					// accelerator. Accelerators use Ctrl.
					if (shortcuts.length > c && shortcuts[c] != 0) {
						menu_item.setAccelerator(KeyStroke.getKeyStroke(shortcuts[c], ActionEvent.CTRL_MASK));
					}
					menu.add(menu_item);
				}
			}
		}

		return(menu);

	}

	/**
	 * With an empty prefix, each command equals its item's text.
	 */
	public static JMenu createMenu(String name, Object[] items, int[] shortcuts, ActionListener listener) {
		return(createMenu(name, "", items, shortcuts, listener));
	}

	//--------------------------------------------------------------------------
	//
	// file functions
	//
	//--------------------------------------------------------------------------

	protected static void readFromFile(GBitReader input_reader) throws IOException {

		// sFile must be set, since its name is logged before anything is read.
		GOutput.logln("reading " + sFile.getName() + "...");

		if (input_reader == null) {
			throw(new IOException("GEditor.readFromFile: invalid file"));
		}

		// The first 8 bits hold the format version, and only 1 is read. The sections follow in the
		// same order writeToFile uses: tiles, sprites, levels, then their labels in that order.
		int version = input_reader.pullInt(8);
		GOutput.logln("version " + version);

		if (version == 1) {

			GTileForm.readAllFromFile(input_reader);
			GSpriteForm.readAllFromFile(input_reader);
			GLevel.readAllFromFile(input_reader);

			GETileForm.readAllLabelsFromFile(input_reader);
			GESpriteForm.readAllLabelsFromFile(input_reader);
			GELevel.readAllLabelsFromFile(input_reader);

			GOutput.logln("reading complete");
			return;

		}

		// Any other version throws, and callers answer by clearing all data.
		throw(new IOException("GEditor.readFromFile: Unknown version: " + version));

	}

	/**
	 * Writes version 1 in 8 bits, then the tile, sprite and level sections, then all labels.
	 * readFromFile expects exactly this order.
	 */
	protected static void writeToFile(GEBitWriter bit_writer) throws IOException {

		GOutput.logln("writing " + sFile.getName() + "...");
		int start_bits;

		GOutput.log(" version...                     ");
		// Each logged size is the bit count after a section minus the count before it, so the
		// version step reports 8 bits.
		start_bits = bit_writer.getBitsWritten();
		bit_writer.pushInt(8, 1);
		GOutput.logln("done, " + (bit_writer.getBitsWritten() - start_bits) + " bits (" + bit_writer.getBitsWritten() + ")");

		GETileForm.writeAllToFile(bit_writer);
		GESpriteForm.writeAllToFile(bit_writer);
		GELevel.writeAllToFile(bit_writer);

		GOutput.log(" labels...                      ");
		start_bits = bit_writer.getBitsWritten();
		GETileForm.writeAllLabelsToFile(bit_writer);
		GESpriteForm.writeAllLabelsToFile(bit_writer);
		GELevel.writeAllLabelsToFile(bit_writer);
		GOutput.logln("done, " + (bit_writer.getBitsWritten() - start_bits) + " bits (" + bit_writer.getBitsWritten() + ")");

		GOutput.logln("writing complete");

	}

	/**
	 * Clears the glib collections and then the labels kept by the GE classes. It is static so main
	 * can call it before any frame exists.
	 */
	public static void clearAll() {
		GLevel.clearAll();
		GTileForm.clearAll();
		GSpriteForm.clearAll();

		GELevel.clearLabels();
		GETileForm.clearLabels();
		GESpriteForm.clearLabels();
	}

	/**
	 * Sets the GOutput flags and installs the editor factory before any file is read or the frame
	 * is built. The later casts to GETileForm, GESpriteForm and GEPixels need the loaded objects
	 * to be of those types.
	 */
	public static void main(String[] args) {

		GOutput.sMute = false;
		GOutput.sThrowExceptions = false;
		GOutput.sTraceStack = false;

		GFactory.setFactory(new GEFactory());

		// Starts from "data.data" in the working folder. If it is missing or fails to load, the
		// editor starts with no file and empty data.
		sFile = new File("data.data");
		GBitReader input_reader;
		if (sFile.exists()) {
			try {
				input_reader = new GBitReader(sFile);
				try {
					readFromFile(input_reader);
				}
				finally {
					input_reader.close();
				}
			}
			catch (IOException ex) {
				System.err.println("Error loading file data.data: " + ex);
				sFile = null;
				clearAll();
			}
		}
		else {
			sFile = null;
			clearAll();
		}

		// The frame is built only after loading, because its constructor calls reset, which reads
		// the loaded levels and forms.
		sInstance = new GEditor();

		if (sFile == null) {
			sInstance.setTitle("GEditor: Untitled");
		}
		else {
			sInstance.setTitle("GEditor: " + sFile.getName());
		}

		sInstance.show();

	}

}
