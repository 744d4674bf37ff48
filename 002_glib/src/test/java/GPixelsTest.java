import static org.junit.Assert.assertEquals;

import glib.GPixels;

import org.junit.Test;

/** How glib draws a sprite image on a view that wraps at its edges. */
public class GPixelsTest {

	@Test
	public void aPartLeftOfTheViewComesBackAtItsRightEdge() {
		GPixels image = new GPixels();
		image.clear();
		int[] view = new int[32 * 32];
		image.drawWrapped(view, 32, -4, 0, 0, -8, 0);

		assertEquals(-1, view[0]);
		assertEquals(-1, view[28]);
		assertEquals(0, view[20]);
	}
}
