/*
 * Tests check that GFileManager loads what EditorFixture saves, from a File, from a path string
 * with a listener, and from a URL, and that GLevelCanvas accepts a zero width. load returns null
 * on success and an error text otherwise; the listener receives progress values, and the tests
 * collect only the negative ones, which end a load as kFinished or kFailed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import glib.GFileManager;
import glib.GLevel;
import glib.GLevelCanvas;
import glib.GLoadListener;
import glib.GSpriteForm;
import glib.GTileForm;

import com.sun.net.httpserver.HttpServer;

import java.awt.Canvas;
import java.awt.Frame;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** glib's jobs: GFileManager reads what the editor saves; GLevelCanvas draws a level. */
public class GFileManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void loadsWhatTheEditorWrites() throws Exception {
		EditorFixture.build();
		File file = EditorFixture.save(folder.newFile("data.data"));
		GEditor.clearAll();

		// The asserts match EditorFixture.build: solid tile 1, collision width 12, tile (2, 3) =
		// 1, sprite number 5, and Y = 48 shifted left by 10.
		assertNull(GFileManager.load(file, null));
		assertEquals(2, GTileForm.getCount());
		assertTrue(GTileForm.get(1).getSolid());
		assertEquals(12, GSpriteForm.get(1).getCollisionWidth());
		assertEquals(1, GLevel.get(0).getTile(2, 3));
		assertEquals(5, GLevel.get(0).getSprite(0).getNumber(0));
		assertEquals(48 << 10, GLevel.get(0).getSprite(0).getLocationY());

		// Cleared again so the listener-driven load must restore tile (2, 3) on its own.
		GEditor.clearAll();
		assertEquals(GFileManager.kFinished, progressEnd(file.getPath()));
		assertEquals(1, GLevel.get(0).getTile(2, 3));
	}

	@Test
	public void unknownVersionFails() throws Exception {
		File file = folder.newFile("bad.data");
		GEBitWriter writer = new GEBitWriter(file);
		// The file holds only an 8-bit version of 2, which the version check rejects.
		writer.pushInt(8, 2);
		writer.close();

		assertTrue(GFileManager.load(file, null).contains("Unknown version: 2"));
		assertEquals(GFileManager.kFailed, progressEnd(file.getPath()));
	}

	@Test
	public void aTimedOutLoadStaysFailed() throws Exception {
		EditorFixture.build();
		final byte[] data = Files.readAllBytes(EditorFixture.save(folder.newFile("data.data")).toPath());
		// Port 0 lets the system pick a free port. The handler announces the full length, sends 20
		// bytes, then stalls for 7 seconds before sending the rest.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, data.length);
			OutputStream out = exchange.getResponseBody();
			out.write(data, 0, 20);
			out.flush();
			try {Thread.sleep(7000);} catch (InterruptedException ex) {}
			out.write(data, 20, data.length - 20);
			out.close();
		});
		server.start();
		// The list is written from the loader's thread and read here, so a thread-safe list is
		// used.
		List<Integer> ends = new CopyOnWriteArrayList<Integer>();
		GFileManager.load(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/"), progress -> {
			if (progress < 0) {
				ends.add(progress);
			}
		});
		// The wait of 8.5 seconds outlasts the stall, so the check also sees any end value
		// reported after the data finally arrives; exactly one kFailed must be heard.
		Thread.sleep(8500);
		server.stop(0);
		assertEquals(Arrays.asList(GFileManager.kFailed), ends);
	}

	@Test
	public void aCanvasWithoutSizeIgnoresTileUpdates() {
		EditorFixture.build();
		Frame frame = new Frame();
		frame.add(new Canvas());
		frame.pack();
		// A zero-width canvas must take setNeedUpdate without throwing; there is no assert.
		GLevelCanvas canvas = new GLevelCanvas(frame.getComponent(0), GLevel.get(0), 64, 64);
		canvas.setSize(0, 64);
		canvas.setNeedUpdate(0, 0);
		frame.dispose();
	}

	/** Loads through a listener and gives the last value it hears. */
	static int progressEnd(String fileName) throws InterruptedException {
		// poll returns the earliest negative value queued, waiting up to 10 seconds; if none comes
		// it returns null and unboxing it to int throws, which fails the test.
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
