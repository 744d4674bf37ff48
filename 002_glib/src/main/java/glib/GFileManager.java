package glib;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/// <summary>Reads resource files through a BitFileReader on a background
/// thread and reports progress to a GLoadListener.
/// </summary>
///
/// @see BitFileReader, GLoadListener

public class GFileManager implements Runnable {

	protected File cInputFile;
	protected URL cInputURL;

	// read in the file
	protected volatile BitFileReader cInput;
	/**
	 * run tells the two threads apart by this field. The first thread in finds it null, starts the
	 * reader and becomes the watcher.
	 */
	protected Thread cReadThread = null;

	// watch the read, show progress
	protected Thread cReportThread = null;
	protected volatile String cMessage = null;

	protected GLoadListener cListener;
	protected int cBitsRead = 0;
	protected volatile boolean cFailed = false;
	protected volatile boolean cCompleted = false;

	/**
	 * Negative so listeners can tell these from the bit counts passed to newProgress.
	 */
	public static final int kFailed = -2;
	public static final int kFinished = -1;

	/// <summary>Reads in a file. Without a listener, does not return until the
	/// file is read or failed.
	///
	/// This method will return an error string when there is a problem reading
	/// and null when it reads successfully.
	/// </summary>
	///
	/// @see BitFileReader, GTilePrototype, GSpritePrototype, GLevel

	public static String load(URL url, GLoadListener listener) {

		return load(null, url, listener);
		}

	public static String load(File f, GLoadListener listener) {

		return load(f, null, listener);
		}

	public static String load(String fileName, GLoadListener listener) {

		return load(new File(fileName), null, listener);
		}

	/**
	 * Without a listener, polls every 200 ms and returns null on success or the failure message.
	 * With one, it returns at once while reading goes on, and the outcome arrives as kFinished or
	 * kFailed.
	 */
	protected static String load(File f, URL url, GLoadListener listener) {

		GFileManager m = new GFileManager(f, url, listener);

		// without a listener, wait for the reading to finish
		if (listener == null)
			while (!m.cFailed && !m.cCompleted)
				try {
					Thread.sleep(200);
					}
				catch (InterruptedException ie) {
					// Only the wait is abandoned; the reading threads keep running.
					return "Interrupted";
					}

		return m.cMessage;
		}

	private GFileManager(File f, URL url, GLoadListener listener) {
		cListener = listener;
		cInputFile = f;
		cInputURL = url;
		cInput = null;

		// also checks timed out reads
		cReportThread = new Thread(this);
		// Runs one priority step above the reading thread.
		cReportThread.setPriority(Thread.MIN_PRIORITY + 1);
		cReportThread.start();
		}

	//---------------------------------------------------------------------------
	// reading
	//---------------------------------------------------------------------------

	public void run() {

		// the first thread in reports progress and starts the reading thread
		if (cReadThread == null) {
			cReadThread = new Thread(this);
			cReadThread.setPriority(Thread.MIN_PRIORITY);
			cReadThread.start();

			// watch the reader's progress
			int notReadFor = 0;
			int lastBitsRead = 0;
			// Polls every 100 ms, so 60 polls without new bits is about 6 s. The count only starts
			// once the reader is open. A time-out interrupts the reader and closes its stream, and
			// whichever outcome is reported first stands.
			while (!cCompleted && !cFailed) {

				// check progress
				if (cInput != null) {
					if (lastBitsRead != cInput.getBitsRead()) {
						// check with listeners at regual intervals to show progress
						lastBitsRead = cInput.getBitsRead();
						notReadFor = 0;
						if (cListener != null)
							cListener.newProgress(lastBitsRead);
						}
					else if (++notReadFor > 60) {
						synchronized (this) {
							if (!cCompleted) {
								if (cListener != null)
									cListener.newProgress(kFailed);
								cMessage = "Process timed out. (6s)";
								cFailed = true;
								}
							}
						cReadThread.interrupt();
						try {
							cInput.close();
							}
						catch (IOException ie) {
							// the reader reports nothing more
							}
						return;
						}
					}

				try {
					Thread.sleep(100);
					}
				catch (InterruptedException ie) {
					synchronized (this) {
						if (!cCompleted) {
							if (cListener != null)
								cListener.newProgress(kFailed);
							cMessage = "Process timed out. (interrupted)";
							cFailed = true;
							}
						}
					return;
					}
				}

			return;
			}

		// reading thread
		try {
			// A URL takes precedence when both are given.
			if (cInputURL != null)
				cInput = new BitFileReader(cInputURL);
			else if (cInputFile != null)
				cInput = new BitFileReader(cInputFile);
			else
				throw new IOException("GFileManager.readFromFile: Invalid input");

			readFromFile(cInput);

			cInput.close();

			synchronized (this) {
				if (!cFailed) {
					if (cListener != null)
						cListener.newProgress(GFileManager.kFinished);
					cCompleted = true;
					}
				}
			}

		catch (Exception ie) {
			// A corrupt file may throw an unchecked exception; the reader is closed then too.
			// Close failures are ignored so the original read error is the one reported.
			if (cInput != null)
				try {
					cInput.close();
					}
				catch (IOException ie2) {
					// already handled error
					}

			synchronized (this) {
				if (!cFailed) {
					if (cListener != null)
						cListener.newProgress(GFileManager.kFailed);
					cMessage = "readFromFile() failed; " + ie;
					cFailed = true;
					}
				}
			}
		}

	//---------------------------------------------------------------------------
	// compressed file input
	//---------------------------------------------------------------------------

	protected void readFromFile(BitFileReader input) throws IOException {
		GOutput.logln("reading...");

		if (input == null)
			throw new IOException("GFileManager.readFromFile: invalid file");

		// Only version 1 is known. Its sections must come in this order: tile prototypes, sprite
		// prototypes, levels.
		int version = input.pullInt(8);
		GOutput.logln("version " + version);

		if (version == 1) {

			GTilePrototype.readAllFromFile(input);

			GSpritePrototype.readAllFromFile(input);

			GLevel.readAllFromFile(input);

			GOutput.logln("reading complete");
			}
		else
			throw new IOException("GFileManager.readFromFile: Unknown version: " + version);
		}

}
