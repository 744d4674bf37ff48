import glib.GBitReader;
import glib.GFactory;
import glib.GLevel;
import glib.GOutput;
import glib.GTileForm;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

/**
 * Builds a small data set with the editor's own classes, saves and opens it as the File menu
 * does, and answers the editor's modal dialogs as a user would.
 */
class EditorFixture {

	/** Two tiles (1 solid), two sprite forms (1 with two instance numbers) and one level. */
	static void build() {
		GOutput.sMute = false;
		GOutput.sThrowExceptions = false;
		GOutput.sTraceStack = false;
		GFactory.setFactory(new GEFactory());
		GEditor.clearAll();

		GTileForm.setStaticFlagCount(1);
		GETileForm.setLabelCount(0, 1, 0);
		GETileForm.setLabel(1, 0, "animated");
		GETileForm.add();
		GTileForm.get(1).setSolid(true);
		GTileForm.get(1).getImage(0).setPixel(3, 5, 0xff0000ff);

		GESpriteForm.add();
		GESpriteForm.getE(1).setCollisionWidth(12);
		GESpriteForm.getE(1).setInstanceNumberCount(2);
		GESpriteForm.getE(1).setInstanceLabel(0, 0, "speed");

		GLevel.setStaticTextCount(1);
		GELevel.setLabelCount(0, 0, 1);
		GELevel.setLabel(2, 0, "title");
		GELevel.getE(0).setTile(2, 3, 1);
		GELevel.getE(0).addSprite(32 << 10, 48 << 10, 1).getProperties().setNumber(0, 5);
	}

	static File save(File file) throws IOException {
		GEditor.sFile = file;
		GEBitWriter writer = new GEBitWriter(file);
		GEditor.writeToFile(writer);
		writer.close();
		return file;
	}

	static void open(File file) throws IOException {
		GEditor.sFile = file;
		GBitReader reader = new GBitReader(file);
		GEditor.readFromFile(reader);
		reader.close();
	}

	/**
	 * Waits for the next modal dialog, types the texts into its fields in order (or picks the
	 * file named by the first text in a file chooser) and presses OK. A dialog that OK leaves open
	 * is then closed through its window frame.
	 */
	static void answer(final String... texts) {
		Thread thread = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(50);
					for (Window window : Window.getWindows()) {
						if (window instanceof JDialog && window.isShowing()) {
							// Lets the dialog finish showing; an option pane resets its answer then.
							Thread.sleep(300);
							EventQueue.invokeAndWait(() -> {
								fill(window, texts, new int[1]);
								if (window.isShowing()) {
									window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
								}
							});
							return;
						}
					}
				}
			}
			catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	static boolean fill(Container container, String[] texts, int[] next) {
		for (Component component : container.getComponents()) {
			if (component instanceof JFileChooser) {
				((JFileChooser)component).setSelectedFile(new File(texts[0]));
				((JFileChooser)component).approveSelection();
				return true;
			}
			if (component instanceof JTextField && next[0] < texts.length) {
				((JTextField)component).setText(texts[next[0]++]);
			}
			if (component instanceof Container && fill((Container)component, texts, next)) {
				return true;
			}
		}
		for (Component component : container.getComponents()) {
			if (component instanceof JButton && "OK".equals(((JButton)component).getText())) {
				((JButton)component).doClick();
				return true;
			}
		}
		return false;
	}
}
