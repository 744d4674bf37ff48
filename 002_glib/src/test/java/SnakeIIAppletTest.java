/*
 * Tests run SnakeIIApplet inside a Frame with a stub whose code base is the working directory and
 * whose "file" parameter is snake.data. Before each test, up to 100 waits of 100 ms let loading
 * reach kDoneLoading. Tests press number keys, move sprites while holding the applet's monitor,
 * sleep so frames run, and then check the level index, bug counts or lives.
 */
import static org.junit.Assert.assertEquals;

import glib.GSprite;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The Snake game on its shipped data file, as javaws runs it. */
public class SnakeIIAppletTest {

	SnakeIIApplet applet;
	Frame frame;

	@Before
	public void load() throws Exception {
		applet = new SnakeIIApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {return true;}
			public URL getDocumentBase() {return getCodeBase();}
			public URL getCodeBase() {
				try {return new File("").getAbsoluteFile().toURI().toURL();}
				catch (Exception ex) {throw new RuntimeException(ex);}
			}
			// Only the "file" parameter is answered; all others give null.
			public String getParameter(String name) {return "file".equals(name) ? "snake.data" : null;}
			public AppletContext getAppletContext() {return null;}
			public void appletResize(int width, int height) {}
		});
		frame = new Frame();
		frame.add(applet);
		applet.setSize(480, 320);
		frame.pack();
		applet.init();
		applet.start();
		frame.setVisible(true);
		for (int i = 0; i < 100 && applet.cLoadingStatus != SnakeIIApplet.kDoneLoading; i++) {
			Thread.sleep(100);
		}
		assertEquals(SnakeIIApplet.kDoneLoading, applet.cLoadingStatus);
	}

	@After
	public void close() {
		applet.stop();
		frame.dispose();
	}

	void press(int key) {
		applet.keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	/** Puts the level's bugs, or only the first, on the snake's head. */
	int feed(boolean all) {
		// Reading and moving sprites under the applet's monitor keeps them from interleaving with
		// other code that locks the applet.
		synchronized (applet) {
			for (int i = 0, fed = 0; i < applet.cLevel.getSpriteCount(); i++) {
				GSprite sprite = applet.cLevel.getSprite(i);
				// With all false, the post-increment makes fed++ == 0 true only for the first bug
				// found.
				if (sprite instanceof SnakeBug && (all || fed++ == 0)) {
					sprite.setLocation(applet.cHeadSprite.getLocationX(), applet.cHeadSprite.getLocationY());
				}
			}
			return bugs();
		}
	}

	int bugs() {
		synchronized (applet) {
			int bugs = 0;
			for (int i = 0; i < applet.cLevel.getSpriteCount(); i++) {
				bugs += (applet.cLevel.getSprite(i) instanceof SnakeBug) ? 1 : 0;
			}
			return bugs;
		}
	}

	@Test
	public void eatingTheLastBugLeadsToTheNextLevel() throws Exception {
		// After key 1 the game is on level 0; once every bug sits on the head, 3 seconds must
		// bring level index 1.
		press(KeyEvent.VK_1);
		assertEquals(0, applet.cLevelIndex);
		feed(true);
		Thread.sleep(3000);
		assertEquals(1, applet.cLevelIndex);
	}

	@Test
	public void modeTwoReplacesAnEatenBug() throws Exception {
		press(KeyEvent.VK_2);
		// In mode two one bug is eaten, and the bug count must return to the count taken right
		// after feeding.
		int bugs = feed(false);
		Thread.sleep(400);
		assertEquals(1, SnakeHead.sTotalBugs);
		assertEquals(bugs, bugs());
	}

	@Test
	public void aWallCostsALife() throws Exception {
		press(KeyEvent.VK_1);
		synchronized (applet) {
			// Coordinates are pixels shifted left by 10, so this puts the head at (200, 8) px; 400
			// ms later lives must be 4.
			applet.cHeadSprite.setLocation(200 << 10, 8 << 10);
		}
		Thread.sleep(400);
		assertEquals(4, SnakeHead.sLives);
	}
}
