/*
 * Runs an applet game: init loads a level file named by the "file" parameter, and newProgress
 * marks it ready, after which a click or space starts a round built from the loaded level
 * template. Each frame advanceFrame steps the level and eases the scroll toward the point
 * BouncingPlayer writes into cTargetCenterX and cTargetCenterY. During play update paints the
 * canvas buffer plus score, elapsed seconds and a count of skipped repaints. Before loading ends,
 * and between rounds, it shows a centered status message on black instead.
 */
import glib.GFactory;
import glib.GFileManager;
import glib.GLevel;
import glib.GLoadListener;
import glib.GOutput;
import glib.GameApplet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.MalformedURLException;
import java.net.URL;

public class BouncingApplet extends GameApplet implements GLoadListener, MouseListener {
	static final int kLeft = 0;
	static final int kRight = 1;
	static final int kUp = 2;
	static final int kDown = 3;

	static final boolean kPrimeJIT = true;

	BouncingLevelCanvas cCanvas;
	GLevel cLevel;

	int cTargetCenterX;
	int cTargetCenterY;

	boolean cDoneLoading;
	boolean cFailedLoading;

	int cPoints;
	int cUpdateFrame;

	// --- Standard Methods ---

	public void init()
	{
		super.init(kNoBuffer);
		
		cFrameLength = 40; // 25 fps
		
		// Registers the four arrow keys in the order kLeft, kRight, kUp, kDown, so isKeyActive
		// with those indexes in BouncingPlayer reads the matching key.
		setKeys(5, 3, new int[] {KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, 
				KeyEvent.VK_UP, KeyEvent.VK_DOWN}, new int[4]);
		setCheats(new int[][] {{KeyEvent.VK_D, KeyEvent.VK_E, KeyEvent.VK_B, KeyEvent.VK_U, KeyEvent.VK_G}});
		
		GFactory.setFactory(new BouncingFactory());
		GOutput.sMute = true;
		
		// Players read keys, add score and set the scroll target through this static link, so it
		// must be set before any level creates a BouncingPlayer.
		BouncingPlayer.cApplet = this;
		
		cCanvas = new BouncingLevelCanvas(this, null, getSize().width, getSize().height);
		// The applet draws into the canvas's own image, so cBuffer and its Graphics come from the
		// canvas.
		cBuffer = cCanvas.getBuffer();
		cBufferGraphics = cBuffer.getGraphics();

		cDoneLoading = false;
		cFailedLoading = false;
		try {
			// GFileManager reports back through newProgress; a malformed URL skips loading and
			// goes straight to the failure message.
			GFileManager.load(new URL(getCodeBase(), getParameter("file")), this);
		} catch (MalformedURLException e) {
			cFailedLoading = true;
		}
		
		addMouseListener(this);
	}
	
	public void pauseGame(boolean pause)
	{
		super.pauseGame(pause);
	}

	public void newGame()
	{
		// Starting is ignored until newProgress has seen the file finish.
		if (!cDoneLoading)
			return;
		
		cPoints = 0;
		cUpdateFrame = 0;
		
		// Each round builds a new level from the template at index 0, so balls removed in the last
		// round come back.
		cLevel = GFactory.createLevel(GLevel.get(0));
		cCanvas.setLevel(cLevel);
		// The buffer is re-read after setLevel so drawing targets whatever image the canvas now
		// holds.
		cBuffer = cCanvas.getBuffer();
		cBufferGraphics = cBuffer.getGraphics();
		
		// Turns tile animation back on, because BouncingPlayer switches it off once it is the only
		// sprite left.
		BouncingTile.cAnimate = true;
		
		super.newGame();
	}

	public void endGame()
	{
		super.endGame();
	}
	
	public void cheatActivated(int cheat)
	{
		// Cheat 0 is the only sequence registered in init; leaving debug mode asks for a full
		// redraw so the gray debug fill is painted over.
		if (cheat == 0) {
			cCanvas.cDebug = !cCanvas.cDebug;
			if (!cCanvas.cDebug)
				cCanvas.setNeedUpdate(true);
		}
	}

	public synchronized void advanceFrame()
	{
		cLevel.nextFrame(cFrame);
		
		int targetScrollX = cTargetCenterX - getSize().width / 2;
		int targetScrollY = cTargetCenterY - getSize().height / 2;
		// Moves one sixth of the remaining distance each frame: from 0 toward 600 the scroll goes
		// 100, then 183, then 252.
		cCanvas.setScrollX((cCanvas.getScrollX() * 5 + targetScrollX) / 6);
		cCanvas.setScrollY((cCanvas.getScrollY() * 5 + targetScrollY) / 6);
	}
	
	public void newProgress(int progress)
	{
		if (progress == GFileManager.kFinished) {
			GLevel level = GFactory.createLevel(GLevel.get(0));
			cCanvas.setLevel(level);
			
			// Draw two frames to prime the JIT compiler
			if (kPrimeJIT) {
				level.nextFrame(1);
				cCanvas.paint(null, 1);
				level.nextFrame(2);
				cCanvas.paint(null, 2);
			}
			
			cDoneLoading = true;
			repaint();
		} else if (progress == GFileManager.kFailed) {
			cFailedLoading = true;
			repaint();
		}
	}

	public synchronized void update(Graphics g)
	{
		if (cGameInProgress) {
			cCanvas.paint(null, cFrame);
			
			// Each line is drawn black one pixel down and right, then white on top, giving a drop
			// shadow.
			cBufferGraphics.setFont(new Font("SansSerif", Font.PLAIN, 10));
			cBufferGraphics.setColor(Color.black);
			cBufferGraphics.drawString(cPoints + " points", 4, 16);
			// At 40 ms per frame, frame 250 shows 10 s.
			cBufferGraphics.drawString((cFrame * cFrameLength / 1000) + " s", 4, 32);
			cBufferGraphics.setColor(Color.white);
			cBufferGraphics.drawString(cPoints + " points", 3, 15);
			cBufferGraphics.drawString((cFrame * cFrameLength / 1000) + " s", 3, 31);
            // cUpdateFrame counts repaints actually drawn while cFrame counts frames advanced, so
            // the gap is repaints skipped: cFrame 200 with 180 drawn shows 20 (10%).
            cUpdateFrame++;
            // The cFrame > 0 guard keeps the percentage from dividing by zero.
            if (cFrame > 0) {
				cBufferGraphics.setColor(Color.black);
				cBufferGraphics.drawString((cFrame - cUpdateFrame) + " (" + ((cFrame - cUpdateFrame) * 100 / cFrame) + "%) updates missed", getSize().width / 2 + 4, 16);
				cBufferGraphics.setColor(Color.white);
				cBufferGraphics.drawString((cFrame - cUpdateFrame) + " (" + ((cFrame - cUpdateFrame) * 100 / cFrame) + "%) updates missed", getSize().width / 2 + 3, 15);
            }
		} else {
			cBufferGraphics.setColor(Color.black);
			cBufferGraphics.fillRect(0, 0, getSize().width, getSize().height);
			cBufferGraphics.setFont(new Font("SansSerif", Font.PLAIN, 14));
			cBufferGraphics.setColor(Color.white);
			// Failure is checked first, so a failed load never shows the start prompt.
			if (cFailedLoading)
				cBufferGraphics.drawString("Failed Loading Data", (getSize().width - cBufferGraphics.getFontMetrics().stringWidth("Failed Loading Data")) / 2, getSize().height / 2 + 10);
			else if (cDoneLoading)
				cBufferGraphics.drawString("Click here to Start", (getSize().width - cBufferGraphics.getFontMetrics().stringWidth("Click here to Start")) / 2, getSize().height / 2 + 10);
			else
				cBufferGraphics.drawString("Loading Data... Please Wait.", (getSize().width - cBufferGraphics.getFontMetrics().stringWidth("Loading Data... Please Wait.")) / 2, getSize().height / 2 + 10);
		}
		g.drawImage(cBuffer, 0, 0, null);
	}

	public void paint(Graphics g)
	{
		// During play update already refreshes the buffer each frame, so paint only blits it;
		// otherwise it redraws the status screen.
		if (cGameInProgress)
			g.drawImage(cBuffer, 0, 0, null);
		else
			update(g);
	}

	public void keyPressed(KeyEvent e)
	{
		if (e.getKeyCode() == KeyEvent.VK_SPACE) {
			if (cGameInProgress)
				endGame();
			else
				newGame();
		}
		// Space still reaches GameApplet's own key handler after toggling the game.
		super.keyPressed(e);
	}
	
	public void mousePressed(MouseEvent e)
	{
		// A click anywhere toggles the game the same way as space.
		if (cGameInProgress)
			endGame();
		else
			newGame();
	}
	
	public void mouseReleased(MouseEvent e) {}
	
	public void mouseClicked(MouseEvent e) {}
	
	public void mouseEntered(MouseEvent e) {}

	public void mouseExited(MouseEvent e) {}

}
