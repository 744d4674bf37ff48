/*
 * Runs a demo where a level is drawn on a wrapping canvas and the view eases after the player
 * sprite. init installs WrappingFactory, links WrappingPlayer to this applet and starts loading
 * the data file; newProgress records the outcome and calls newGame, which binds level 0 to the
 * canvas. Each frame advanceFrame steps level 0, then moves the scroll a sixth of the way toward
 * centering cTargetCenterX/Y, which WrappingPlayer.postProcess writes. update, synchronized with
 * advanceFrame, paints the canvas buffer and its pixel buffer side by side and outlines the four
 * wrapped quadrants in colors that identify which copy of the level each one shows.
 */
import glib.GFactory;
import glib.GFileManager;
import glib.GLevel;
import glib.GLevelCanvas;
import glib.GLoadListener;
import glib.GOutput;
import glib.GameApplet;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.net.MalformedURLException;
import java.net.URL;

/**
   Demonstrates a wrapping level canvas.  Balls bounce around, their
   speed and color depend on the props for each ball.  The player
   moves around with the direction keys and the view follows.
*/
public class WrappingApplet extends GameApplet implements GLoadListener
{
	/**
	 * Indices into the key list given to setKeys, in the same order as the key codes there.
	 */
	final static int kLeft = 0;
	final static int kRight = 1;
	final static int kUp = 2;
	final static int kDown = 3;

	/**
	 * Size of the view in pixels and also the wrap period: advanceFrame centers with half of it
	 * and update takes the scroll modulo it to find the seams.
	 */
	final static int kLevelWidth = 240;
	final static int kLevelHeight = 320;

	GLevelCanvas cCanvas;
	/**
	 * Player position in whole pixels, written by WrappingPlayer.postProcess and read by
	 * advanceFrame.
	 */
	int cTargetCenterX;
	int cTargetCenterY;
	/**
	 * Set by newProgress; newGame does nothing until cDoneLoading is true, and update shows the
	 * failure text while cFailedLoading is set and no game runs.
	 */
	boolean cDoneLoading;
	boolean cFailedLoading;
	
	/**
	   Initializes game.
	*/
    public void init()
	{
		super.init(kDoubleBuffer);
		cFrameLength = 30;
		//arrow keys: left, right, up, down
		setKeys(5,3,new int[] {KeyEvent.VK_LEFT,KeyEvent.VK_RIGHT,
							   KeyEvent.VK_UP,KeyEvent.VK_DOWN}, new int[4]);
		//cheat: D E B U G
		setCheats(new int[][] {{KeyEvent.VK_D, KeyEvent.VK_E, KeyEvent.VK_B,
							   KeyEvent.VK_U, KeyEvent.VK_G}});
		// The factory and the player's applet link are installed before the load is started.
		GFactory.setFactory(new WrappingFactory());
		GOutput.sMute = true;
		// WrappingPlayer reads keys and writes the scroll target through this static link, so it
		// must be set before any player processes a frame.
		WrappingPlayer.cApplet = this;
		cCanvas = new GLevelCanvas(this, null, kLevelWidth, kLevelHeight);
		cDoneLoading = false;
		cFailedLoading = false;
		try
		{
			// The data URL comes from the applet's file parameter, resolved against the code base;
			// progress comes back through newProgress.
			GFileManager.load(new URL(getCodeBase(),getParameter("file")),
							  this);
		}
		catch(MalformedURLException acE)
		{
			// A bad URL never reaches newProgress, so the failure flag is set here and update
			// shows the message.
			cFailedLoading = true;
		}
		
	}

	/**
	   Does nothing.
	*/
    public void pauseGame(boolean acPause)
	{
	}

	/**
	   Does nothing.
	*/
    public void endGame()
	{
	}

	/**
	   Starts the game once the data is loaded.
	*/
    public void newGame()
	{
		// Returns until loading has finished; newProgress calls this again when the load reports
		// kFinished.
		if(!cDoneLoading)
			return;
		cCanvas.setLevel(GLevel.get(0));
		cCanvas.setReverseSpriteOrder(true);
		super.newGame();
	}

	/**
	   Make cheats work.
	*/
    public void cheatActivated(int anCode)
	{
		// Code 0 is the only cheat sequence, D E B U G, so it toggles the canvas debug view;
		// turning it off flags the canvas for update.
		if(anCode == 0)
		{
			cCanvas.cDebug = !cCanvas.cDebug;
			if(!cCanvas.cDebug)
				cCanvas.setNeedUpdate(true);
		}
	}

	/**
	   Moves the level, then eases the scroll toward the target center.
	*/
    public synchronized void advanceFrame()
	{
		GLevel.get(0).nextFrame(cFrame);
		// Scroll that would put the target at the middle of the 240 by 320 view.
		int nTargetX = cTargetCenterX - kLevelWidth / 2;
		int nTargetY = cTargetCenterY - kLevelHeight / 2;
		// Moves a sixth of the remaining distance each frame with integer division; from 0 toward
		// 60 the scroll goes 10, 18, 25, 30 and so on.
		cCanvas.setScrollX((cCanvas.getScrollX() * 5 + nTargetX) / 6);
		cCanvas.setScrollY((cCanvas.getScrollY() * 5 + nTargetY) / 6);
	}

	/**
	   Starts the game when done loading, or displays loading failed.
	*/
    public void newProgress(int anProgress)
	{
		if(anProgress == GFileManager.kFinished)
		{
			cDoneLoading = true;
			newGame();
		}
		else if(anProgress == GFileManager.kFailed)
		{
			cFailedLoading = true;
			repaint();
		}
	}

	/**
	   Called to draw the image.
	*/
    public synchronized void update(Graphics acGraphics)
	{
		// Synchronized with advanceFrame so the scroll does not change between the many getScrollX
		// and getScrollY reads below.
		if(cGameInProgress)
		{
			cBufferGraphics.setColor(Color.white);
			cBufferGraphics.fillRect(0,0,cBufferWidth,cBufferHeight);
			cCanvas.paint(null,cFrame);
			// The second image is drawn at x 260, which is 10 pixels past the right edge of the
			// 240-wide first image.
			cBufferGraphics.drawImage(cCanvas.getBuffer(),10,10,null);
			cBufferGraphics.drawImage(cCanvas.getPixelBuffer(),260,10,null);
			Color cLeft;
			Color cRight;
			Color cUp;
			Color cDown;
			if(cCanvas.getScrollX() / kLevelWidth % 2 == 0
			&& cCanvas.getScrollY() / kLevelHeight % 2 == 0)
			{
				cLeft = Color.black;
				cRight = Color.yellow;
				cUp = Color.red;
				cDown = new Color(40,40,255);
			}
			else if(cCanvas.getScrollY() / kLevelHeight % 2 == 0)
			{
				cLeft = Color.red;
				cRight = new Color(40,40,255);
				cUp = Color.black;
				cDown = Color.yellow;
			}
			else if(cCanvas.getScrollX() / kLevelWidth % 2 == 0)
			{
				cLeft = Color.yellow;
				cRight = Color.black;
				cUp = new Color(40,40,255);
				cDown = Color.red;
			}
			else
			{
				cLeft = new Color(40,40,255);
				cRight = Color.red;
				cUp = Color.yellow;
				cDown = Color.black;
			}
			// Each color marks one parity class of level copies, chosen from the copy (scroll /
			// size) that holds the view's top-left corner: yellow is even column and even row,
			// black odd column and even row, blue even column and odd row, red odd in both. For
			// example scroll (300, 0) lies in copy column 1, so the top-left quadrant is black and
			// the one to its right, copy column 2, is yellow.
			if(cCanvas.getScrollY() / kLevelHeight % 2 == 0
			&& cCanvas.getScrollX() / kLevelWidth % 2 == 0)
			{
				cLeft = Color.yellow;
				cRight = Color.black;
				cUp = Color.blue;
				cDown = Color.red;
			}
			else if(cCanvas.getScrollX() / kLevelWidth % 2 == 0)
			{
				cLeft = Color.blue;
				cRight = Color.red;
				cUp = Color.yellow;
				cDown = Color.black;
			}
			else if(cCanvas.getScrollY() / kLevelHeight % 2 == 0)
			{
				cLeft = Color.black;
				cRight = Color.yellow;
				cUp = Color.red;
				cDown = Color.blue;
			}
			else
			{
				cLeft = Color.red;
				cRight = Color.blue;
				cUp = Color.black;
				cDown = Color.yellow;
			}
			// On the first image the seam sits at (240 - sx % 240, 320 - sy % 320) from its
			// corner, and each quadrant is outlined twice, the second rectangle inset by one
			// pixel, for a two-pixel border. With scroll x 300, sx % 240 is 60, so the cLeft box
			// is 180 wide and the cRight box starts 180 pixels in and is 60 wide.
			cBufferGraphics.setColor(cLeft);
			cBufferGraphics.drawRect(10,10,kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth - 1,
									 kLevelHeight -
									 cCanvas.getScrollY() % kLevelHeight - 1);
			cBufferGraphics.drawRect(10 + 1,10 + 1,
									 kLevelWidth - cCanvas.getScrollX() %
									 kLevelWidth - 3,kLevelHeight -
									 cCanvas.getScrollY() % kLevelHeight - 3);
			// cRight outlines the part right of the seam, cUp the part below it and cDown the
			// corner past both.
			cBufferGraphics.setColor(cRight);
			cBufferGraphics.drawRect(10 + kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth,
									 10,
									 cCanvas.getScrollX() % kLevelWidth - 1,
									 kLevelHeight - cCanvas.getScrollY() % 
									 kLevelHeight - 1);
			cBufferGraphics.drawRect(10 + kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth + 1,
									 10 + 1,
									 cCanvas.getScrollX() % kLevelWidth - 3,
									 kLevelHeight - cCanvas.getScrollY() % 
									 kLevelHeight - 3);
			cBufferGraphics.setColor(cUp);
			cBufferGraphics.drawRect(10,10 + 
									 kLevelHeight - cCanvas.getScrollY() %
									 kLevelHeight,kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth - 1,
									 cCanvas.getScrollY() % kLevelHeight - 1);
			cBufferGraphics.drawRect(10 + 1,10 + 
									 kLevelHeight - cCanvas.getScrollY() %
									 kLevelHeight + 1,kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth -
									 3,cCanvas.getScrollY() % kLevelHeight -
									 3);
			cBufferGraphics.setColor(cDown);
			cBufferGraphics.drawRect(10 + kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth,
									 10 + kLevelHeight -
									 cCanvas.getScrollY() % kLevelHeight,
									 cCanvas.getScrollX() % kLevelWidth - 1,
									 cCanvas.getScrollY() % kLevelHeight - 1);
			cBufferGraphics.drawRect(10 + kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth + 1,
									 10 + kLevelHeight -
									 cCanvas.getScrollY() % kLevelHeight + 1,
									 cCanvas.getScrollX() % kLevelWidth - 3,
									 cCanvas.getScrollY() % kLevelHeight - 3);
			// On the second image the quadrants are swapped about the point (sx % 240, sy % 320):
			// cLeft starts at that point and cDown fills the corner before it, so with scroll x
			// 300 the cLeft box starts 60 pixels in and cRight occupies the first 60.
			cBufferGraphics.setColor(cLeft);
			cBufferGraphics.drawRect(260 + 
									 cCanvas.getScrollX() % kLevelWidth,
									 10 +
									 cCanvas.getScrollY() % kLevelHeight,
									 kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth - 1,
									 kLevelHeight -
									 cCanvas.getScrollY() % kLevelHeight - 1);
			cBufferGraphics.drawRect(260 + 1 + 
									 cCanvas.getScrollX() % kLevelWidth,
									 10 + 1 +
									 cCanvas.getScrollY() % kLevelHeight,
									 kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth - 3,
									 kLevelHeight -
									 cCanvas.getScrollY() % kLevelHeight - 3);
			cBufferGraphics.setColor(cRight);
			cBufferGraphics.drawRect(260,10 +
									 cCanvas.getScrollY() % kLevelHeight,
									 cCanvas.getScrollX() % kLevelWidth - 1,
									 kLevelHeight -
									 cCanvas.getScrollY() % kLevelHeight - 1);
			cBufferGraphics.drawRect(260 + 1,10 + 1 + cCanvas.getScrollY() %
									 kLevelHeight,
									 cCanvas.getScrollX() % kLevelWidth - 3,
									 kLevelHeight -
									 cCanvas.getScrollY() % kLevelHeight - 3);
			cBufferGraphics.setColor(cUp);
			cBufferGraphics.drawRect(260 +
									 cCanvas.getScrollX() % kLevelWidth,
									 10,
									 kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth - 1,
									 cCanvas.getScrollY() % kLevelHeight - 1);
			cBufferGraphics.drawRect(260 + 1 +
									 cCanvas.getScrollX() % kLevelWidth,
									 10 + 1,
									 kLevelWidth -
									 cCanvas.getScrollX() % kLevelWidth - 3,
									 cCanvas.getScrollY() % kLevelHeight - 3);
			cBufferGraphics.setColor(cDown);
			cBufferGraphics.drawRect(260,
									 10,
									 cCanvas.getScrollX() % kLevelWidth - 1,
									 cCanvas.getScrollY() % kLevelHeight - 1);
			cBufferGraphics.drawRect(260 + 1,
									 10 + 1,
									 cCanvas.getScrollX() % kLevelWidth - 3,
									 cCanvas.getScrollY() % kLevelHeight - 3);
			// The finished back buffer reaches the screen in a single draw.
			acGraphics.drawImage(cBuffer,0,0,null);
		}
		else
		{
			// Before the game starts, the loading or failure message is centered horizontally
			// using the font's measured string width, with its baseline 10 pixels below the
			// middle.
			cBufferGraphics.setColor(Color.black);
			cBufferGraphics.fillRect(0,0,getSize().width,getSize().height);
			cBufferGraphics.setFont(new Font("SansSerif",Font.PLAIN,14));
			cBufferGraphics.setColor(Color.white);
			if(cFailedLoading)
				cBufferGraphics.drawString("Failed Loading Data",(getSize	().
															  width -
															  cBufferGraphics.getFontMetrics()
															  .stringWidth("Failed Loading Data")) / 2,
										   getSize().height / 2 + 10);
			else
				cBufferGraphics.drawString("Loading Data... Please Wait.",
										   (getSize().width -
											cBufferGraphics.getFontMetrics().
											stringWidth("Loading Data... Please Wait."))
										   / 2,
										   getSize().height / 2 + 10);
			acGraphics.drawImage(cBuffer,0,0,null);
		}
	}

	/**
	   Draws by calling update.
	*/
    public void paint(Graphics acG)
	{
		update(acG);
	}
}
