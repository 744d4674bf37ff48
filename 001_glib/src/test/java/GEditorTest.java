/*
 * Tests drive the editor through its own classes and modal dialogs. setUp builds the EditorFixture
 * data set, creates an editor and stores it in GEditor.sInstance; tearDown closes its frames and
 * disposes it. A test that makes the editor open a dialog first calls EditorFixture.answer, whose
 * daemon thread polls for the dialog, fills its text fields in order and presses OK. The editor
 * call comes after that, so the answering thread is already running when the dialog blocks. Most
 * tests check state directly; some also save and reopen through EditorFixture to check that the
 * data survives a round trip.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import glib.GLevel;
import glib.GPixels;
import glib.GSpriteForm;
import glib.GTileForm;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The editor's jobs, through its own classes and dialogs. */
public class GEditorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	GEditor editor;

	@Before
	public void setUp() {
		// Leaves tile 1 solid with one pixel set at (3, 5), sprite form 1 with two instance
		// numbers (the first labelled "speed"), and level 0 with tile (2, 3) = 1 and one sprite
		// whose number 0 is 5.
		EditorFixture.build();
		editor = new GEditor();
		GEditor.sInstance = editor;
	}

	@After
	public void tearDown() {
		editor.closeFrames();
		editor.dispose();
	}

	@Test
	public void saveAndOpenGiveBackEverything() throws Exception {
		File file = EditorFixture.save(folder.newFile("data.data"));
		// Wiping everything between save and open means the asserts below can only pass if open
		// restored the values from the file.
		GEditor.clearAll();
		EditorFixture.open(file);

		assertEquals(2, GTileForm.getCount());
		assertEquals(0xff0000ff, GTileForm.get(1).getImage(0).getPixel(3, 5));
		assertEquals(2, GSpriteForm.getCount());
		assertEquals("speed", GESpriteForm.getE(1).getInstanceLabel(0, 0));
		assertEquals("animated", GETileForm.getLabel(1, 0));
		assertEquals("title", GELevel.getLabel(2, 0));
		// Label type indexes follow the count order number, flag, text, so type 2 is the level
		// text label "title" and type 1 the tile flag label "animated".
		assertEquals(1, GLevel.get(0).getTile(2, 3));
		assertEquals(1, GLevel.get(0).getSprite(0).getFormIndex());
		assertEquals(5, GLevel.get(0).getSprite(0).getNumber(0));
	}

	@Test
	public void addedSpriteKeepsInstanceLabels() throws Exception {
		// The new form is index 2; its flag label (type 1) must survive a save and open.
		GESpriteForm.add();
		GESpriteForm.getE(2).setInstanceFlagCount(1);
		GESpriteForm.getE(2).setInstanceLabel(1, 0, "fast");
		EditorFixture.open(EditorFixture.save(folder.newFile("data.data")));

		assertEquals("fast", GESpriteForm.getE(2).getInstanceLabel(1, 0));
	}

	@Test
	public void duplicatedSpriteHasItsOwnLabels() throws Exception {
		// The copy's number count and label change, while the original must keep "speed" and a
		// two-entry label array, so the copy must not share label storage. The save afterwards
		// only has to finish without an exception.
		GESpriteForm.duplicate(1);
		GESpriteForm.getE(2).setInstanceNumberCount(3);
		GESpriteForm.getE(2).setInstanceLabel(0, 0, "x");

		assertEquals("speed", GESpriteForm.getE(1).getInstanceLabel(0, 0));
		assertEquals(2, GESpriteForm.getE(1).getInstanceLabels(0).length);
		EditorFixture.save(folder.newFile("data.data"));
	}

	@Test
	public void copiesOpenTheirOwnWindows() {
		GEPixels image = (GEPixels)GTileForm.get(1).getImage(0);
		image.openFrame("Tile 1: Image 0", false);
		// A duplicated image or level must start without a window, while the original's window
		// stays open.
		GETileForm.getE(1).duplicateImage(0);
		assertNull(((GEPixels)GTileForm.get(1).getImage(1)).getFrame());

		GELevel.getE(0).openFrame("Level 0");
		GELevel.duplicate(0);
		assertNull(GELevel.getE(1).getFrame());
		assertNotNull(GELevel.getE(0).getFrame());
	}

	@Test
	public void levelWindowPaletteTakesTheNewTileSize() {
		GELevel.getE(0).openFrame("Level 0");
		// The two texts go into the tile size dialog's text fields in order.
		EditorFixture.answer("24", "20");
		editor.changeTileSize();

		assertEquals(editor.cTileCanvas.getPreferredSize(), GELevel.getE(0).getFrame().cTileSpriteCanvas.getPreferredSize());
	}

	@Test
	public void removeLabelsClearsThemAll() {
		// With no texts the answering thread only presses OK.
		EditorFixture.answer();
		editor.removeLabels();

		assertEquals("", GETileForm.getLabel(1, 0));
		assertEquals("", GESpriteForm.getE(1).getInstanceLabel(0, 0));
		assertEquals("", GELevel.getLabel(2, 0));
	}

	@Test
	public void instanceLabelsAndCountsAreTheSelectedForms() {
		editor.cSpriteIndex = 1;
		EditorFixture.answer();
		// OK on the unchanged dialog must leave form 1's count at 2.
		editor.editSpriteInstancePropertyCount();
		assertEquals(2, GSpriteForm.get(1).getInstanceNumberCount());

		EditorFixture.answer("rate", "colour");
		editor.editSpriteInstanceLabels();
		assertArrayEquals(new String[] {"rate", "colour"}, GESpriteForm.getE(1).getInstanceLabels(0));
		// The two labels land on form 1's instance labels; the form-level number labels stay
		// empty.
		assertEquals(0, GESpriteForm.getLabels(0).length);
	}

	@Test
	public void importedImageKeepsEveryRow() throws Exception {
		BufferedImage png = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 16; y++) {
			for (int x = 0; x < 16; x++) {
				// Each row gets distinct values, e.g. y = 1, x = 5 gives 0x100015, so a lost or
				// repeated row shows up in column 5.
				png.setRGB(x, y, y * 0x100010 + x);
			}
		}
		File file = folder.newFile("rows.png");
		ImageIO.write(png, "png", file);

		// The first text becomes the file chooser's selected file, which is then approved.
		EditorFixture.answer(file.getPath());
		GPixels pixels = editor.importImage(editor);

		assertEquals(16, pixels.getHeight());
		for (int y = 0; y < 16; y++) {
			assertEquals(0xff000000 | png.getRGB(5, y), pixels.getPixel(5, y));
		}
	}

	@Test
	public void movingAnImageBackKeepsEveryOriginal() {
		editor.cTileIndex = 1;
		GETileForm.getE(1).addImage();
		GETileForm.getE(1).addImage();
		GPixels[] images = {GTileForm.get(1).getImage(0), GTileForm.get(1).getImage(1), GTileForm.get(1).getImage(2)};
		// Dragging image 2 to slot 0 shifts the others right, giving order 2, 0, 1.
		editor.draggedImage(editor.cTileImageCanvas, 2, 0);
		assertSame(images[2], GTileForm.get(1).getImage(0));
		assertSame(images[0], GTileForm.get(1).getImage(1));

		editor.cSpriteIndex = 1;
		GESpriteForm.getE(1).addImage();
		images[0] = GSpriteForm.get(1).getImage(0);
		// With two sprite images, dragging 1 to 0 moves the old image 0 to slot 1.
		editor.draggedImage(editor.cSpriteImageCanvas, 1, 0);
		assertSame(images[0], GSpriteForm.get(1).getImage(1));
	}

	@Test
	public void labelsOfAnEmptyTypeGiveADash() {
		// Form 1 has no instance flags, so its flag label reads "-" even after a set; form-level
		// number labels are empty and also give "-".
		GESpriteForm.getE(1).setInstanceLabel(1, 0, "fast");
		assertEquals("-", GESpriteForm.getE(1).getInstanceLabel(1, 0));
		assertEquals("-", GESpriteForm.getLabel(0, 0));
	}

	@Test
	public void aFailedSaveIsNotTakenAsSaved() {
		// A 4096-character level text label is set; saveAs, answered with a path in the temporary
		// folder, must return false.
		GELevel.setLabel(2, 0, new String(new char[4096]).replace('\0', 'x'));
		EditorFixture.answer(new File(folder.getRoot(), "long.data").getPath());
		assertFalse(editor.saveAs());
	}

	/**
	 * The timeout stops the test if a dialog is left waiting with nobody to answer it.
	 */
	@Test(timeout = 20000)
	public void imageWindowRefusesBadInput() {
		GEPixels image = (GEPixels)GSpriteForm.get(1).getImage(0);
		int width = image.getWidth();
		image.openFrame("Sprite 1: Image 0", false);
		EditorFixture.answer("x");
		image.getFrame().addMargins();
		// Neither answer, "x" or the four numbers, may change the image width.
		EditorFixture.answer("0", "0", "1100", "0");
		image.getFrame().addMargins();
		assertEquals(width, image.getWidth());

		for (int i = 0; i < width * image.getHeight(); i++) {
			image.setPixel(i, 0xfe01fd02);
		}
		GEImageEditCanvas canvas = image.getFrame().cImageCanvas;
		// A press with Shift held, 2 px inside the image's top-left corner, must leave the last
		// pixel of the first row at 0xff7f7f7f.
		canvas.mousePressed(new MouseEvent(canvas, MouseEvent.MOUSE_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK,
			canvas.cImageLeft + 2, GEImageEditCanvas.kMargin + 2, 1, false));
		assertEquals(0xff7f7f7f, image.getPixel(width - 1));
	}
}
