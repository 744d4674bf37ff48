import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import glib.GFileManager;
import glib.GLevel;
import glib.GSpritePrototype;
import glib.GTilePrototype;

import java.io.File;

import org.junit.Test;

/** This copy of glib reads what the editor writes (snake.data is an editor file). */
public class GFileManagerTest {

	@Test
	public void readsTheEditorsFormat() {
		assertNull(GFileManager.load(new File("snake.data"), null));
		assertTrue(GTilePrototype.get(1).getSolid());
		assertEquals(6, GSpritePrototype.getCount());
		assertEquals(1, GSpritePrototype.get(2).getCollisionEffect());
		assertEquals(3, GLevel.getCount());
		assertEquals(40, GLevel.get(0).getWidth());
	}
}
