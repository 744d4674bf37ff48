import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import glib.GFileManager;
import glib.GLevel;
import glib.GLoadListener;
import glib.GSpriteForm;
import glib.GTileForm;

import java.io.File;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** glib's loading job: what the editor saves, GFileManager reads. */
public class GFileManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsWhatTheEditorWrites() throws Exception {
		EditorFixture.build();
		File file = EditorFixture.save(folder.newFile("data.data"));
		GEditor.clearAll();

		assertNull(GFileManager.load(file, null));
		assertEquals(2, GTileForm.getCount());
		assertTrue(GTileForm.get(1).getSolid());
		assertEquals(12, GSpriteForm.get(1).getCollisionWidth());
		assertEquals(1, GLevel.get(0).getTile(2, 3));
		assertEquals(5, GLevel.get(0).getSprite(0).getNumber(0));
		assertEquals(48 << 10, GLevel.get(0).getSprite(0).getLocationY());

		GEditor.clearAll();
		assertEquals(GFileManager.kFinished, progressEnd(file.getPath()));
		assertEquals(1, GLevel.get(0).getTile(2, 3));
	}

	@Test
	public void unknownVersionFails() throws Exception {
		File file = folder.newFile("bad.data");
		GEBitWriter writer = new GEBitWriter(file);
		writer.pushInt(8, 2);
		writer.close();

		assertTrue(GFileManager.load(file, null).contains("Unknown version: 2"));
		assertEquals(GFileManager.kFailed, progressEnd(file.getPath()));
	}

	/** Loads through a listener and gives the last value it hears. */
	static int progressEnd(String fileName) throws InterruptedException {
		final BlockingQueue<Integer> ends = new ArrayBlockingQueue<Integer>(4);
		GFileManager.load(fileName, new GLoadListener() {
			public void newProgress(int progress) {
				if (progress < 0) {
					ends.add(progress);
				}
			}
		});
		return ends.poll(10, TimeUnit.SECONDS);
	}
}
