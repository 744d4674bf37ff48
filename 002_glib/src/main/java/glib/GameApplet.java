package glib;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.MemoryImageSource;

public abstract class GameApplet extends Applet implements Runnable, KeyListener {

	protected static final int kKeyContinous = 0;
	protected static final int kKeyRepeat = 1;
	protected static final int kKeyOnce = 2;
	protected static final int kNoBuffer = 0;
	protected static final int kDoubleBuffer = 1;
	protected static final int kTripleBuffer = 2;
	/**
	 * Same value as kTripleBuffer, so both select the pixel buffer and the image buffer in init.
	 */
	protected static final int kPixelBuffer = kTripleBuffer;

	public void init() { init(kNoBuffer); }
	public void init(int drawMethod) {
		addKeyListener(this);
		cBreakLoop = false;
		cGameInProgress = false;
		cGamePaused = false;
		cGameOver = false;
		cKeyCount = 0;
		cCheatCode = null;
		cCheatProgress = null;
		cFrameLength = 50;
		cBufferWidth = getBufferWidth();
		cBufferHeight = getBufferHeight();
		if (drawMethod == kTripleBuffer) {
			cBufferPixels = new int[cBufferWidth * cBufferHeight];
			for (int n = 0; n < cBufferWidth * cBufferHeight; n++)
				cBufferPixels[n] = 0xFF000000;
			cPixelBufferSource = new MemoryImageSource( cBufferWidth
			                                            , cBufferHeight
			                                            , cBufferPixels
			                                            , 0
			                                            , cBufferWidth
			);
			// Needed for later newPixels calls on the source to reach cPixelBuffer.
			cPixelBufferSource.setAnimated(true);
			cPixelBuffer = createImage(cPixelBufferSource);
		}
		else cPixelBuffer = null;
		if (drawMethod == kTripleBuffer || drawMethod == kDoubleBuffer) {
			cBuffer = createImage(cBufferWidth, cBufferHeight);
			cBufferGraphics = cBuffer.getGraphics();
			cBufferGraphics.setColor(Color.black);
			cBufferGraphics.fillRect(0, 0, cBufferWidth, cBufferHeight);
		}
		else cBuffer = null;
		requestFocus();
		repaint();
	}
	public void start() {
		cGameInProgress = false;
		cStopGameThread = false;
		cGameThreadStopped = false;
		cGameThread = new Thread(this);
		cGameThread.setPriority(Thread.MIN_PRIORITY);
		cGameThread.start();
	}
	public void stop() {
		cStopGameThread = true;
		cGameThread.interrupt();
		// Waits at most 6 * 50 = 300 ms for run to finish.
		for (int c = 0; c < 6; c++)
			if (!cGameThreadStopped)
				try { Thread.sleep(50); } catch (Exception e) {}
	}
	public int getBufferWidth() { return getSize().width; }
	public int getBufferHeight() { return getSize().height; }

	public void pauseGame(boolean pause) {
		if (cGamePaused == pause || !cGameInProgress) return;
		cGamePaused = pause;
		if (cGamePaused)
			cPauseTime = System.currentTimeMillis();
		else {
			// Shifting the start time by the pause length keeps the schedule, so frames missed
			// while paused are not run all at once on resume.
			cFirstFrameTime += (System.currentTimeMillis() - cPauseTime);
		}
		if (cGamePaused)
			repaint();
	}
	public void newGame() {
		if (cGameInProgress)
			endGame();
		// The first advance in run makes this frame 0.
		cFrame = -1;
		cFirstFrameTime = System.currentTimeMillis();
		cPauseTime = 0;
		cGameInProgress = true;
		cGamePaused = false;
		cGameOver = false;
		cBreakLoop = false;
	}
	public void endGame() {
		if (!cGameInProgress) return;
		cGameInProgress = false;
		cGamePaused = false;
		cGameOver = true;
		// Stops the catch-up loop and skips the sleep, so the final repaint happens on the next
		// pass.
		cBreakLoop = true;
		repaint();
	}

	protected void advanceFrame() { /*overwrite me and do something :)*/ }
	public void run() {
		int time;
		while (!cStopGameThread) {
			if (cGameInProgress && !cGamePaused) {
				do {
					cFrame++;
					advanceFrame();
					// Frame n is due cFirstFrameTime + n * cFrameLength ms after start; a negative
					// time means the game is behind, so frames are advanced without repainting
					// until caught up. Example: length 50, frame 4, 230 ms elapsed gives 200 - 230
					// = -30, so frame 5 runs at once (250 - 230 = 20, sleep 20 ms).
					time = (int)(cFrame * cFrameLength - (System.currentTimeMillis() - cFirstFrameTime));
				} while (time <= 0 && !cBreakLoop);
				repaint();
				if (!cBreakLoop)
					try { Thread.sleep(time); } catch (Exception e) {}
				cBreakLoop = false;
				continue;
			}
//			nothing to do here, so let's just wait around
			try { Thread.sleep(cFrameLength); } catch (Exception e) {}
		}
		cGameThreadStopped = true;
	}

	protected void copyBuffer(Graphics g, int x, int y) {
		// The pixel buffer is composited onto cBuffer first; with kNoBuffer nothing is drawn.
		if (cPixelBuffer != null && cBuffer != null)
			cBufferGraphics.drawImage(cPixelBuffer, 0, 0, null);
		if (cBuffer != null)
			g.drawImage(cBuffer, x, y, null);
	}
	/**
	 * Replaces Applet.update, which clears the area before painting.
	 */
	public void update(Graphics g) { copyBuffer(g, 0, 0); } 
	public void paint(Graphics g) { copyBuffer(g, 0, 0); }
	protected void setCheats(int[][] keyCode) {
		cCheatCode = keyCode;
		cCheatProgress = new int[cCheatCode.length];
	}
	protected boolean setKeys(int repeatDelay, int repeatFrequency, int[] keyCode, int[] keyType) {
		if (keyCode == null || keyCode.length <= 0)
			return false;
		if (keyType == null || keyType.length <= 0)
			return false;
		if (keyCode.length != keyType.length)
			return false;
		cKeyRepeatDelay = repeatDelay;
		cKeyRepeatFrequency = repeatFrequency;
		cKeyCount = keyCode.length;
		cKeyCode = keyCode;
		cKeyType = keyType;
		cKeyDown = new boolean[cKeyCount];
		cKeyDownFrame = new int[cKeyCount];
		for (int c = 0; c < cKeyCount; c++) cKeyDownFrame[c] = -1;
		return true;
	}
	public boolean isKeyActive(int k) {
//		invalid k?
		if (k < 0 || k >= cKeyCount)
			return false;
//		key pressed on this frame?
		if (cKeyDownFrame[k] == cFrame)
			return true;
//		key not held down?
		if (!cKeyDown[k]) return false;
//		let's check the type
		if (cKeyType[k] == kKeyContinous)
			return true;
		else if (cKeyType[k] == kKeyRepeat) {
			// Fires every cKeyRepeatFrequency frames once more than cKeyRepeatDelay frames have
			// passed. Example: pressed at frame 100, delay 10, frequency 3 gives 100, 113, 116,
			// 119. Frequency must be non-zero for repeat keys.
			if ((cFrame - cKeyDownFrame[k]) > cKeyRepeatDelay
			  && (cFrame - cKeyDownFrame[k] - cKeyRepeatDelay) % cKeyRepeatFrequency == 0)
				return true;
			return false;
		}
		else if (cKeyType[k] == kKeyOnce)
			return false;
//		unknown key type
		return false;
	}
	protected void cheatActivated(int i) { /*cheat code %i activated!*/ }
	protected void checkCheats(int key) {
		boolean incrementMade = false;
		for (int c = 0; c < cCheatCode.length; c++)
			if (key == cCheatCode[c][cCheatProgress[c]]) {
				incrementMade = true;
				cCheatProgress[c]++;
				if (cCheatProgress[c] >= cCheatCode[c].length) {
					cheatActivated(c);
					cCheatProgress[c] = 0;
				}
			}
		// A key that advances any cheat leaves all other progress untouched; only a key matching
		// no cheat resets every sequence. Each cheat code must hold at least one key.
		if (incrementMade) return;
		for (int c = 0; c < cCheatProgress.length; c++)
			cCheatProgress[c] = 0;
	}
	public void keyPressed(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (cCheatCode != null)
			checkCheats(keyCode);
		for (int c = 0; c < cKeyCount; c++)
			if (keyCode == cKeyCode[c]) {
				if (!(cKeyDown[c]))
					cKeyDownFrame[c] = cFrame + 1;
				cKeyDown[c] = true;
				return;
			}
//		P toggles pause, ESC pauses the game
		if (cGameInProgress && keyCode == KeyEvent.VK_P)
			pauseGame(!cGamePaused);
		else if (cGameInProgress && keyCode == KeyEvent.VK_ESCAPE)
			pauseGame(true);
	}
	public void keyReleased(KeyEvent e) {
		int keyCode = e.getKeyCode();
		for (int c = 0; c < cKeyCount; c++)
			if (keyCode == cKeyCode[c]) {
				cKeyDown[c] = false;
				if (cGamePaused)
					cKeyDownFrame[c] = cFrame - 10;
				return;
			}
	}
	public void keyTyped(KeyEvent e) { }

//	cGamePaused means gameplay stops while the game is in progress
	protected boolean cGameInProgress, cGamePaused, cGameOver;
//	the current frame the game is on
	protected int cFrame;
//	thread that runs the game
	protected Thread cGameThread;
//	should we stop the game thread?
//	cGameThreadStopped is set once the thread has finished running
	protected boolean cStopGameThread, cGameThreadStopped;
//	the time in milliseconds when the first frame of the current game occured
	protected long cFirstFrameTime;
//	the time in milliseconds when the last pause occured
	protected long cPauseTime;
//	the number of milliseconds each frame is currently scheduled to be
	protected int cFrameLength;
//	should we immediately advance to the next frame of the loop?
	protected boolean cBreakLoop;
//	the number of frames the key is pressed before it starts repeating
	protected int cKeyRepeatDelay;
//	the number of frames that need to pass to register another key repeat
	protected int cKeyRepeatFrequency;
//	number of key events we listen to
	protected int cKeyCount;
//	every keycode that we handle
	protected int[] cKeyCode;
//	the type of every key that we handle
	protected int[] cKeyType;
//	is every handled key currently held down?
	protected boolean[] cKeyDown;
//	the first frame that every handled key was pressed
	protected int[] cKeyDownFrame;
//	every series of cheats code keys that we handle
	protected int[][] cCheatCode;
//	how far we are along every series of cheat code keys
	protected int[] cCheatProgress;
//	used for pixel buffer, pixels of the image
	protected int[] cBufferPixels;
//	the image source we need to update if we're using a pixel buffer
	protected MemoryImageSource cPixelBufferSource;
//	the image created from the pixel buffer source mentioned above
	protected Image cPixelBuffer;
//	the buffer we draw everything on to before duping it on the screen
	protected Image cBuffer;
//	the graphics for the above mentioned buffer
	protected Graphics cBufferGraphics;
//	width and height of the buffer, if we're using one
	protected int cBufferWidth, cBufferHeight;

}
