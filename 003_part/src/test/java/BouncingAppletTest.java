/*
 * The test runs BouncingApplet on bouncing.data in a Frame and waits up to 10 seconds for
 * cDoneLoading. It presses the mouse, then, under the applet's monitor, places the ball (sprite 1)
 * 4 px right of the player (sprite 0). After 300 ms it stops the applet and expects 10 points and
 * the ball gone from the level.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import glib.GSprite;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;

import org.junit.Test;

/** The Bouncing game on its shipped data file, as javaws runs it. */
public class BouncingAppletTest {

	@Test
	public void touchingABallScoresAndRemovesIt() throws Exception {
		final BouncingApplet applet = new BouncingApplet();
		applet.setStub(new AppletStub() {
			public boolean isActive() {return true;}
			public URL getDocumentBase() {return getCodeBase();}
			public URL getCodeBase() {
				try {return new File("").getAbsoluteFile().toURI().toURL();}
				catch (Exception ex) {throw new RuntimeException(ex);}
			}
			public String getParameter(String name) {return "file".equals(name) ? "bouncing.data" : null;}
			public AppletContext getAppletContext() {return null;}
			public void appletResize(int width, int height) {}
		});
		Frame frame = new Frame();
		frame.add(applet);
		applet.setSize(400, 288);
		frame.pack();
		applet.init();
		applet.start();
		for (int i = 0; i < 100 && !applet.cDoneLoading; i++) {
			Thread.sleep(100);
		}
		assertTrue(applet.cDoneLoading);

		applet.mousePressed(new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, 200, 140, 1, false));
		GSprite ball;
		synchronized (applet) {
			GSprite player = applet.cLevel.getSprite(0);
			ball = applet.cLevel.getSprite(1);
			assertTrue(player instanceof BouncingPlayer && ball instanceof BouncingBall);
			// 4 << 10 is 4 px in the level's shifted coordinates.
			ball.setLocation(player.getLocationX() + (4 << 10), player.getLocationY());
		}
		Thread.sleep(300);
		applet.stop();
		frame.dispose();

		assertEquals(10, applet.cPoints);
		// The check is by identity, so the ball must no longer be at any index.
		for (int i = 0; i < applet.cLevel.getSpriteCount(); i++) {
			assertFalse(applet.cLevel.getSprite(i) == ball);
		}
	}
}
