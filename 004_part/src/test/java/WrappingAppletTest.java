/*
 * Runs the Wrapping applet end to end. A stub gives it the working directory as code base and
 * "wrapping.data" as its file parameter. The test waits for loading, presses right, then checks
 * that the player moved and the canvas scrolled. It then paints frames around two cheat
 * activations and samples the buffer for grey.
 */
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import glib.GLevel;
import glib.GSprite;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;

import org.junit.Test;

/** The Wrapping game on its shipped data file, as javaws runs it. */
public class WrappingAppletTest {

	@Test
	public void startsFollowsThePlayerAndRedrawsAfterDebug() throws Exception {
		final WrappingApplet applet = new WrappingApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {return true;}
			public URL getDocumentBase() {return getCodeBase();}
			public URL getCodeBase() {
				// The code base is the current working directory as a file URL, so the data file
				// is resolved from where the test runs.
				try {return new File("").getAbsoluteFile().toURI().toURL();}
				catch (Exception ex) {throw new RuntimeException(ex);}
			}
			public String getParameter(String name) {return "file".equals(name) ? "wrapping.data" : null;}
			public AppletContext getAppletContext() {return null;}
			public void appletResize(int width, int height) {}
		});
		Frame frame = new Frame();
		frame.add(applet);
		applet.setSize(510, 340);
		frame.pack();
		applet.init();
		applet.start();
		// Polls at most 100 times at 100 ms, about ten seconds, before the assertion below fails.
		for (int i = 0; i < 100 && !applet.cDoneLoading; i++) {
			Thread.sleep(100);
		}
		assertTrue(applet.cDoneLoading);

		GSprite player = GLevel.get(0).getSprite(0);
		int startX = player.getLocationX();
		applet.keyPressed(new KeyEvent(applet, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED));
		Thread.sleep(1500);
		applet.stop();

		// The threshold is 100 shifted left by 10, which is 102400, in the units getLocationX
		// returns.
		assertTrue(player.getLocationX() > startX + (100 << 10));
		assertTrue(applet.cCanvas.getScrollX() > 0);

		// D-E-B-U-G greys what is not redrawn; typing it again gives the whole view back.
		applet.cCanvas.paint(null, 1);
		applet.cheatActivated(0);
		applet.cCanvas.paint(null, 2);
		applet.cheatActivated(0);
		applet.cCanvas.paint(null, 3);
		BufferedImage view = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
		view.getGraphics().drawImage(applet.cCanvas.getBuffer(), 0, 0, null);
		frame.dispose();
		// An 8-pixel grid over 240 by 320 checks 30 times 40, which is 1200 pixels.
		for (int y = 0; y < 320; y += 8) {
			for (int x = 0; x < 240; x += 8) {
				assertNotEquals(0xff7f7f7f, view.getRGB(x, y));
			}
		}
	}
}
