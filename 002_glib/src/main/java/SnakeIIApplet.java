/*
 * Runs a two-mode snake game as an applet. It loads a data file on the first repaint, primes the
 * first level, and then shows a title screen with one button per mode until a game starts. During
 * play, advanceFrame steps the level, replaces eaten bugs and moves the scroll toward a target
 * point. Meanwhile update paints, into one shared buffer, either the level with counters and an
 * iris fade, or the title, loading or failure screen. Level changes, restarts and the end of a
 * game are scheduled as future frame numbers by advanceLevel, restartLevel and endLevel, then
 * carried out at the top of advanceFrame through createCanvas or endGame.
 */
import glib.GFactory;
import glib.GFileManager;
import glib.GLevel;
import glib.GLevelCanvas;
import glib.GLoadListener;
import glib.GOutput;
import glib.GSprite;
import glib.GTilePrototype;
import glib.GameApplet;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.StringTokenizer;

public class SnakeIIApplet extends GameApplet 
implements GLoadListener, MouseListener, MouseMotionListener
{
	static final int				kPlayerLeft = 0;
	static final int				kPlayerRight = 1;

	/**
	 * Number of sprites in the snake: createCanvas builds 13 body segments and one head from this
	 * count.
	 */
	static final int				kSegments = 14;

	/**
	 * Loading states: update moves kPreLoading to kLoading, and newProgress or startLoading set
	 * the rest. newGame, mousePressed and keyPressed act only once kDoneLoading is reached.
	 */
	static final int				kPreLoading = 0;
	static final int				kLoading = 1;
	static final int				kPriming = 2;
	static final int				kFailedLoading = 3;
	static final int				kDoneLoading = 4;

	/**
	 * Mode numbers double as indexes into the button arrays and kDescription, so mode 0 is the
	 * upper button.
	 */
	static final int				kGameModeCount = 2;
	static final int				kNormalMode = 0;	
	static final int				kFleshMode = 1;

	/**
	 * Sprite type numbers passed to addSprite: 0 builds the head, 1 a body segment, and the bug
	 * types run from kFirstBug for kBugTypeCount values, so 2 through 5.
	 */
	static final int				kFirstBug = 2;
	static final int				kBugTypeCount = 4;
		
	/**
	 * Full scale of the loading bar: the bar is drawn full when cLoadingBits reaches this value.
	 */
	static final int				kFileSize = 63795;

	/**
	 * The iris closes over kFadeFrameCount frames before a scheduled level change. createCanvas
	 * runs kNoShowFrameCount frames of a new level unseen before it is first painted.
	 */
	static final int				kFadeFrameCount = 25;
	static final int				kNoShowFrameCount = 23;

	static final String				kDefaultDescription = "To start a new game, press one of the buttons to the left.\nUse the left and right arrow keys to control the snake.\nReturn of the Snake 2 is Copyright \u00a9 2000-2001, Sam Porter. All rights reserved.";

	static final String				kDescription[] =
										{
										"Eat all the bugs in each level to continue to the next. Running into obstacles will kill the snake.\nA High Score is awarded to the highest level reached, and the most bugs eaten on that level.",
										"Try to stay alive by eating as many bugs as possible as fast as you can.\nThe snake will lose flesh continously, and only regain it when eating a bug. New bugs will appear when the old ones are consumed."
										}; 

	// instance data
	GLevelCanvas			cCanvas;
	/**
	 * Head of the current snake, linked to its tail and neck segments and given the level's bug
	 * count; null until the first createCanvas.
	 */
	SnakeHead				cHeadSprite;

	String				cLoadingMessage;
	int					cLoadingStatus;
	/**
	 * Progress value last passed to newProgress, scaled against kFileSize for the bar.
	 */
	int					cLoadingBits;

	/**
	 * The canvas's middle buffer: every screen is drawn here before update copies it to the
	 * applet, and createCanvas fetches it again after setLevel.
	 */
	Image					cBuffer;
	Graphics				cBufferGraphics;

	GLevel				cLevel;
	/**
	 * Index of the current level; in normal mode it also records the level reached, shown to
	 * players as index plus one.
	 */
	int					cLevelIndex;
	/**
	 * Frame numbers at which advanceFrame completes the level, restarts it or ends the game.
	 * createCanvas sets them one frame in the past, and since cFrame only grows, none fires until
	 * advanceLevel, restartLevel or endLevel schedules it.
	 */
	int					cCompleteLevelFrame;
	int					cRestartLevelFrame;
	int					cEndGameFrame;
	int					cGameMode;
	/**
	 * Frame at which the iris starts closing; updateGame turns the gap between this and the
	 * current frame into the fade step.
	 */
	int					cStartFadeFrame;
	/**
	 * Map point, in pixels, that advanceFrame scrolls toward so that it sits at the screen centre.
	 */
	int					cTargetCenterX;
	int					cTargetCenterY;
	/**
	 * Per-frame scroll step, recomputed every third frame.
	 */
	int					cScrollDeltaX;
	int					cScrollDeltaY;
	/**
	 * Frame at which the current level was built, before its unseen frames; the intro text, the
	 * opening fade and the flesh-mode timer all count from it.
	 */
	int					cCreateCanvasFrame;
	/**
	 * Flesh-mode survival time in tenths of a second; it stops changing once the snake is dead.
	 */
	int					cDeciseconds;
	int					cBugsToSpawn;

	/**
	 * Set by any cheat for the rest of the game; endGame then records the last score but never a
	 * new best.
	 */
	boolean				cCheater;

	/**
	 * Best and last results per mode. Best values start at zero; last values start at -1, which
	 * tells the title screen that no game of that mode has ended yet.
	 */
	int					cNormalBestLevel;
	int					cNormalMostBugs;
	int					cFleshBestDeciseconds;
	int					cFleshMostBugs;
	int					cNormalLastLevel;
	int					cNormalLastBugs;
	int					cFleshLastDeciseconds;
	int					cFleshLastBugs;

	/**
	 * Pressed is set on mouse down over a hovered button, hilited tracks hover, and the bounds are
	 * laid out in init.
	 */
	boolean[]				cModeButtonPressed = new boolean[SnakeIIApplet.kGameModeCount];
	boolean[]				cModeButtonHilited = new boolean[SnakeIIApplet.kGameModeCount];
	Rectangle[]			cModeButtonBounds = new Rectangle[SnakeIIApplet.kGameModeCount];

	Font					cSmallFont;
	Font					cLargeFont;

	boolean							cSaveHighScore;

	/**
	 * Builds the canvas and buffer, ties the sprite classes and the factory to this applet, and
	 * sets up the title screen; the load itself waits for the first update.
	 */
	public void init()
	{
		super.init(kNoBuffer);

		cLevel = null;
		cCanvas = null;

		// The sprite classes reach the applet through these static fields, so they are set before
		// any level is created.
		SnakeHead.cApplet = this;
		SnakeBody.cApplet = this;
		SnakeBug.cApplet = this;
		GFactory.setFactory(new SnakeFactory());
		GOutput.sMute = true;

		setKeys(
			5, 
			3,
			new int[] {KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT}, new int[2]);
		
		setCheats(new int[][] {{KeyEvent.VK_W, KeyEvent.VK_R, KeyEvent.VK_Y} /* wry */, {KeyEvent.VK_B, KeyEvent.VK_U, KeyEvent.VK_G} /* bug */});

		cCanvas = new GLevelCanvas(this, null, getSize().width, getSize().height);

		cBuffer = cCanvas.getMidBuffer();
		cBufferGraphics = cBuffer.getGraphics();

		addMouseListener(this);
		addMouseMotionListener(this);

		cLoadingStatus = SnakeIIApplet.kPreLoading;
		cLoadingMessage = "Looking for Data File...";
		cLoadingBits = 0;

		resetHighScore();

		cSmallFont = new Font("SansSerif", Font.PLAIN, 10);
		cLargeFont = new Font("Serif", Font.PLAIN, 24);

		for (int i = 0; i < SnakeIIApplet.kGameModeCount; i++)
		{
			cModeButtonPressed[i] = false;
			cModeButtonHilited[i] = false;

			// Buttons stack below a 75-pixel header, sharing the remaining height with a 15-pixel
			// gap. For a height of 300 each is 97 tall, at y 75 and y 187.
			cModeButtonBounds[i] =
				new Rectangle(15,
					75 + (getHeight() - 75) * i / SnakeIIApplet.kGameModeCount,
					100,
					(getHeight() - 75) / SnakeIIApplet.kGameModeCount - 15);
		} // for
		
		// Frame length in milliseconds; updateGame also uses it to turn frame counts into tenths
		// of a second.
		cFrameLength = 67;
	} // init
	
	public void resetHighScore()
	{
		cNormalBestLevel = 0;
		cNormalMostBugs = 0;
		cFleshBestDeciseconds = 0;
		cFleshMostBugs = 0;

		cNormalLastLevel = -1;
		cNormalLastBugs = -1;
		cFleshLastDeciseconds = -1;
		cFleshLastBugs = -1;
	} // resetHighScore

	/**
	 * Both size getters read getSize on each call, so layout follows the current applet size.
	 */
	public int getWidth()
	{
		return getSize().width;
	} // getWidth

	public int getHeight()
	{
		return getSize().height;
	} // getHeight

	/**
	 * Reports false before any level has been built, since there is no head yet.
	 */
	public boolean isSnakeDead()
	{
		if (cHeadSprite == null)
		{
			return false;
		} // if

		return cHeadSprite.cDead;
	} // isSnakeDead

	public int getGameMode()
	{
		return cGameMode;
	} // getGameMode

	/**
	 * Builds the level for cLevelIndex with a new snake, runs it for kNoShowFrameCount unseen
	 * frames and attaches it to the canvas. It is called at game start, on a level change or
	 * restart, and once during priming.
	 */
	public void createCanvas()
	{
		cCreateCanvasFrame = cFrame;

		cCompleteLevelFrame = cFrame - 1;
		cRestartLevelFrame = cFrame - 1;
		cEndGameFrame = cFrame - 1;
		// Fifty frames back makes the fade gap larger than 33, which sends updateGame to its
		// opening-fade formula.
		cStartFadeFrame = cFrame - 50;

		// Normal mode cycles through every level but the last, which flesh mode uses. With 5
		// levels, normal index 6 loads level 6 % 4 = 2.
		if (cGameMode == SnakeIIApplet.kNormalMode)
		{
			cLevel = GFactory.createLevel(GLevel.get(cLevelIndex % (GLevel.getCount() - 1)));
		} // if
		else
		{
			cLevel = GFactory.createLevel(GLevel.get(cLevelIndex));
		} // else

		// Counted before the snake is added, so this is the number of sprites the level was loaded
		// with, and it is handed to the head as its bug count.
		int bugsInLevel = cLevel.getSpriteCount();

		// create snake
		int x = 40 << 10;
		// Sprite positions carry 10 fractional bits, so pixel 40 becomes 40 << 10; updateGame
		// shifts right by 10 to get pixels back.
		int y = 40 << 10;

		GSprite[] snake = new GSprite[SnakeIIApplet.kSegments];

		// Body segments all start stacked at one point, with the wiggle flag alternating; segment
		// 0 is the tail.
		for (int i = 0; i < SnakeIIApplet.kSegments - 1; i++)
		{
			snake[i] = cLevel.addSprite(x, y, 1);

			((SnakeBody) snake[i]).cWiggle = (i % 2) == 0;
			((SnakeBody) snake[i]).updateImage();
		} // for

		((SnakeBody) snake[0]).cTail = true;

		// The head takes the last array slot and starts 13 pixels ahead of the stacked body.
		snake[SnakeIIApplet.kSegments - 1] = cLevel.addSprite(x + (13 << 10), y, 0);

		// Each segment follows the one nearer the head, so segment 12 follows the head itself.
		for (int i = 0; i < SnakeIIApplet.kSegments - 1; i++)
		{
			((SnakeBody) snake[i]).cLeader = snake[i + 1];
		} // for

		cHeadSprite = (SnakeHead) snake[SnakeIIApplet.kSegments - 1];
		cHeadSprite.cSecondHead = (SnakeBody) snake[SnakeIIApplet.kSegments - 2];
		cHeadSprite.cSecondTail = (SnakeBody) snake[1];
		cHeadSprite.cTail = (SnakeBody) snake[0];
		cHeadSprite.cBugs = bugsInLevel;

		cHeadSprite.updateImage();

		// These frames advance cFrame itself, so by the first paint 23 of the intro window's 50
		// frames have already passed.
		for (int i = 0; i < SnakeIIApplet.kNoShowFrameCount; i++)
		{
			cLevel.nextFrame(++cFrame);
		} // for

		// Moves the start time back by cFrame frame lengths, so the frame count and the wall clock
		// agree after the frames run here.
		cFirstFrameTime =
			System.currentTimeMillis() - cFrame * cFrameLength;

		cCanvas.setLevel(cLevel);
		cBuffer = cCanvas.getMidBuffer();
		cBufferGraphics = cBuffer.getGraphics();

		cTargetCenterX = 0;
		cTargetCenterY = 0;
		cScrollDeltaX = 0;
		cScrollDeltaY = 0;
	} // createCanvas

	/**
	 * Synchronized with update, so a level is never rebuilt while it is being painted. Scheduled
	 * events are checked before the frame steps, and the else chain lets at most one fire per
	 * frame.
	 */
	public synchronized void advanceFrame()
	{
		if (cFrame == cCompleteLevelFrame)
		{
			cLevelIndex++;

			if (cGameMode == SnakeIIApplet.kNormalMode)
			{
				// Normal mode counts bugs per level, so the total restarts here; flesh mode keeps
				// its running total.
				SnakeHead.sTotalBugs = 0;
			} // if

			createCanvas();
		} // if
		else if (cFrame == cRestartLevelFrame)
		{
			createCanvas();
		} // if
		else if (cFrame == cEndGameFrame)
		{
			// Disarms the event before ending the game; the return skips the frame step for the
			// finished game.
			cEndGameFrame = cFrame - 1;
			endGame();
			return;
		} // if

		super.advanceFrame();

		// Until createCanvas has run there is no level to step.
		if (cLevel == null)
		{
			return;
		} // if

		cLevel.nextFrame(cFrame);

		// Bugs eaten in postProcess, where the level refuses new sprites, are replaced here.
		for (; cBugsToSpawn > 0; cBugsToSpawn--)
		{
			spawnBug();
		} // for

		// Every third frame the step becomes a third of the distance to the target, so the view
		// covers that distance over the next three frames. A gap of 300 pixels moves the view 100
		// per frame.
		if (cFrame % 3 == 0)
		{
			int newTargetX = cTargetCenterX - getWidth() / 2;
			int newTargetY = cTargetCenterY - getHeight() / 2;

			cScrollDeltaX = (newTargetX - cCanvas.getScrollX()) / 3;
			cScrollDeltaY = (newTargetY - cCanvas.getScrollY()) / 3;
		} // if

		cCanvas.setScrollX(cCanvas.getScrollX() + cScrollDeltaX);
		cCanvas.setScrollY(cCanvas.getScrollY() + cScrollDeltaY);
	} // advanceFrame

	/**
	 * The fade starts pDelay frames from now, and the level changes two frames after the fade has
	 * closed. With pDelay 10 at frame 100, the fade runs from 111 to 135 and the level changes at
	 * 137.
	 */
	public void advanceLevel(int pDelay)
	{
		cStartFadeFrame = cFrame + pDelay;
		cCompleteLevelFrame = cStartFadeFrame + SnakeIIApplet.kFadeFrameCount + 2;
	} // advanceLevel

	/**
	 * Same timing as advanceLevel, but the current level is rebuilt instead of the next one.
	 */
	public void restartLevel(int pDelay)
	{
		cStartFadeFrame = cFrame + pDelay;
		cRestartLevelFrame = cStartFadeFrame + SnakeIIApplet.kFadeFrameCount + 2;
	} // restartLevel

	/**
	 * Same timing again, ending the game once the fade has closed.
	 */
	public void endLevel(int pDelay)
	{
		cStartFadeFrame = cFrame + pDelay;
		cEndGameFrame = cStartFadeFrame + SnakeIIApplet.kFadeFrameCount + 2;
	} // endLevel

	public int getFrame()
	{
		return cFrame;
	} // getFrame

	/**
	 * Picks a random open tile whose centre lies more than 8 pixels off screen, then adds a random
	 * bug type there. It tries at most 30 tiles, so a bug can appear in view only when every try
	 * fails.
	 */
	public void spawnBug()
	{
		// If no open tile is found at all, the bug goes to pixel 3,3.
		int x = 3, y = 3, tileX, tileY;
		boolean ok = false;
		int searches = 0;

		while(!ok && searches < 30)
		{
			searches++;

			// Tile indices stay apart from the pixel position, so after 30 failed tries the bug
			// goes to the last open tile found, if any.
			tileX = (int) (Math.random() * cLevel.getWidth());
			tileY = (int) (Math.random() * cLevel.getHeight());

			if (GTilePrototype.get(cLevel.getTile(tileX, tileY)).getSolid())
			{
				ok = false;
			} // if
			else
			{
				// Centre of the tile in pixels: with 16-pixel tiles, tile 5,2 gives 88,40.
				x = tileX * GTilePrototype.getTileWidth()
					+ GTilePrototype.getTileWidth() / 2;
				y = tileY * GTilePrototype.getTileHeight()
					+ GTilePrototype.getTileHeight() / 2;

				if (x - cCanvas.getScrollX() < -8
					|| y - cCanvas.getScrollY() < -8
					|| x - cCanvas.getScrollX() > getWidth() + 8
					|| y - cCanvas.getScrollY() > getHeight() + 8)
				{
					ok = true;
				} // if
				else
				{
					ok = false;
				} // else
			} // else
		} // while

		// The type is kFirstBug plus 0 to 3; pixel positions are shifted into sprite units.
		cLevel.addSprite(
			x << 10, y << 10,
			SnakeIIApplet.kFirstBug + (int) (SnakeIIApplet.kBugTypeCount * Math.random()));
	} // spawnBug

	public void pauseGame(boolean pPause)
	{
		super.pauseGame(pPause);
	} // pauseGame

	/**
	 * Ignored until loading and priming finish. A running game is ended first so that its score is
	 * recorded.
	 */
	public void newGame(int pGameMode)
	{
		if (cLoadingStatus != SnakeIIApplet.kDoneLoading)
		{
			return;
		} // if

		if (cGameInProgress)
		{
			endGame();
		} // if

		cGameMode = pGameMode;
		cCheater = false;
		
		if (cGameMode == SnakeIIApplet.kNormalMode)
		{
			// Normal mode starts at level 0 with five lives; flesh mode plays only the last level.
			SnakeHead.sLives = 5;
			cLevelIndex = 0;
		} // if
		else if (cGameMode == SnakeIIApplet.kFleshMode)
		{
			cLevelIndex = GLevel.getCount() - 1;
		} // else if
		
		SnakeHead.sTotalBugs = 0;

		// createCanvas pre-increments cFrame 23 times from here, so play starts at frame 22.
		cFrame = -1;
		createCanvas();

		cPauseTime = 0;

		cGameInProgress = true;
		cGamePaused = false;
		cGameOver = false;
	} // newGame

	/**
	 * Returns early when no game is running, so a game is scored only once even if both the
	 * end-game frame and a key press end it.
	 */
	public void endGame()
	{
		if (!cGameInProgress)
		{
			return;
		} // if

		super.endGame();

		if (cGameMode == SnakeIIApplet.kNormalMode)
		{
			cNormalLastLevel = cLevelIndex;
			cNormalLastBugs = SnakeHead.sTotalBugs;
			
			// A best is a higher level, or the same level with more bugs; games with a cheat never
			// count.
			if (	!cCheater
				&&	(	cLevelIndex > cNormalBestLevel
					||	(cLevelIndex == cNormalBestLevel
						&&	SnakeHead.sTotalBugs > cNormalMostBugs)))
			{
				cNormalBestLevel = cLevelIndex;
				cNormalMostBugs = SnakeHead.sTotalBugs;
			} // if
		} // if
		else if (cGameMode == SnakeIIApplet.kFleshMode)
		{
			cFleshLastDeciseconds = cDeciseconds;
			cFleshLastBugs = SnakeHead.sTotalBugs;

			// Flesh mode ranks by time alone; the bug count stored with the best time is whatever
			// this game had.
			if (	!cCheater
				&& cDeciseconds > cFleshBestDeciseconds)
			{
				cFleshBestDeciseconds = cDeciseconds;
				cFleshMostBugs = SnakeHead.sTotalBugs;
			} // if
		} // else if
	} // endGame

	/**
	 * Cheat 0 skips a level in normal mode, and cheat 1 adds ten bugs in flesh mode; either one
	 * flags the game, even in the other mode where it does nothing. The delay of -24 puts the fade
	 * start 24 frames back, so the iris is nearly closed at once and the level changes three
	 * frames later.
	 */
	protected void cheatActivated(int pCheat)
	{
		if (cGameMode == SnakeIIApplet.kNormalMode && pCheat == 0) // advance level
		{
			advanceLevel(-kFadeFrameCount + 1);
		} // if

		if (cGameMode == SnakeIIApplet.kFleshMode && pCheat == 1) // spawn bugs
		{
			for (int i = 0; i < 10; i++)
			{
				spawnBug();
			} // for
		} // if

		cCheater = true;
	} // cheatActivated

	/**
	 * Loads the file named by the file parameter, relative to the code base, and reports progress
	 * to newProgress. Any exception while starting the load sets the failed status.
	 */
	public void startLoading()
	{
		try
		{
			GFileManager.load(
				new URL(getCodeBase(), getParameter("file")), this);
		} // try
		catch (Exception e)
		{
			cLoadingStatus = SnakeIIApplet.kFailedLoading;
			repaint();
		} // catch
	} // startLoading

	/**
	 * On finish it primes the first level and only then allows play; on failure it sets the failed
	 * status. Every call stores the progress value and repaints.
	 */
	public void newProgress(int pProgress)
	{
		if (pProgress == GFileManager.kFinished)
		{
			// priming

			cLoadingStatus = SnakeIIApplet.kPriming;

			repaint();
			// Gives other threads a chance to run, so the priming status can be painted between
			// steps.
			Thread.yield();

			// run a few frames of the first level before play starts

			cLevelIndex = 0;
			// cGameInProgress stays false during priming, so update still draws the title screen
			// over this level.
			createCanvas();

			cLevel.nextFrame(1);
			cLevel.nextFrame(2);
			repaint();
			Thread.yield();
			cCanvas.paint(null, 2);

			repaint();
			Thread.yield();
			cLevel.nextFrame(3);
			cLevel.nextFrame(4);
			cCanvas.paint(null, 4);

			// total loading done

			cLoadingStatus = SnakeIIApplet.kDoneLoading;
		} // if
		else if (pProgress == GFileManager.kFailed)
		{
			// error
			
			cLoadingStatus = SnakeIIApplet.kFailedLoading;
		} // else if

		cLoadingMessage = "Loading...";
		cLoadingBits = pProgress;
		repaint();
	} // newProgress

	public void drawShadowedString(String pString, int pX, int pY)
	{
		cBufferGraphics.setColor(Color.black);
		cBufferGraphics.drawString(pString, pX + 1, pY + 1);
		cBufferGraphics.setColor(Color.white);
		cBufferGraphics.drawString(pString, pX, pY);
	} // drawShadowedString

	/**
	 * Draws one paragraph word by word, starting a new line when the next word would reach pWidth,
	 * and returns the baseline below the last line. Each word is prefixed with a space, so every
	 * line starts with one.
	 */
	public int drawWrappedString(String pString, int pX, int pY, int pWidth)
	{
		if (pString.length() == 0)
		{
			return pY;
		} // if

		int y = pY;
		StringTokenizer tokenizer = new StringTokenizer(pString, " ");
		FontMetrics fm = cBufferGraphics.getFontMetrics();
		String s, t;
		int w;

		s = tokenizer.nextToken();
		while (s != null)
		{
			w = 0;
			t = "";
			// every line takes at least one word, even if it is too wide
			while (w + fm.stringWidth(s) < pWidth || t.length() == 0)
			{
				t += (" " + s);
				w = fm.stringWidth(t);
				if (tokenizer.hasMoreTokens())
				{
					s = tokenizer.nextToken();
				} // if
				else
				{
					s = null;
					break;
				} // else
			} // while

			cBufferGraphics.drawString(t, pX, y);
			y += fm.getHeight();
		} // while

		return y;
	} // drawWrappedString

	/**
	 * Splits the text on newlines and wraps each paragraph, adding 5 pixels between paragraphs;
	 * the tokenizer skips empty paragraphs.
	 */
	public int drawWrappedStringLines(String pString, int pX, int pY, int pWidth)
	{
		if (pString.length() == 0)
		{
			return pY;
		} // if

		int y = pY;
		StringTokenizer tokenizer = new StringTokenizer(pString, "\n");

		while (tokenizer.hasMoreTokens())
		{
			y = drawWrappedString(tokenizer.nextToken(), pX, y, pWidth) + 5;
		} // while

		return y;
	} // drawWrappedStringLines

	/**
	 * Draws the title, the mode buttons and a panel to their right. The panel shows loading
	 * progress, the general help, or the hovered mode's description with its scores.
	 */
	public void updateTitleScreen()
	{
		cBufferGraphics.setColor(Color.black);
		cBufferGraphics.fillRect(0, 0, getWidth(), getHeight());

		// The title is centred as a whole: the width of "Return " at 24 points plus "Snake 2" at
		// 48 points. The two small lines then stack to the left of the large one.
		int x;
		cBufferGraphics.setFont(new Font("Serif", Font.PLAIN, 24));
		x = cBufferGraphics.getFontMetrics().stringWidth("Return ");

		cBufferGraphics.setFont(new Font("Serif", Font.PLAIN, 48));
		x += cBufferGraphics.getFontMetrics().stringWidth("Snake 2");
		x = (getWidth() - x) / 2;

		cBufferGraphics.setColor(Color.white);
		cBufferGraphics.setFont(new Font("Serif", Font.PLAIN, 24));
		cBufferGraphics.drawString("Return", x,
			5 + cBufferGraphics.getFontMetrics().getHeight());
		cBufferGraphics.drawString("of the", x,
			5 + cBufferGraphics.getFontMetrics().getHeight() * 2);
		x += cBufferGraphics.getFontMetrics().stringWidth("Return ");

		cBufferGraphics.setFont(new Font("Serif", Font.PLAIN, 48));
		int y = 5 + cBufferGraphics.getFontMetrics().getHeight();
		cBufferGraphics.drawString("Snake 2", x, y);
		x += cBufferGraphics.getFontMetrics().stringWidth("Snake 2");

		cBufferGraphics.setFont(new Font("Serif", Font.PLAIN, 14));
		cBufferGraphics.drawString(
			"by Sam Porter",
			getWidth()	- 15
						- cBufferGraphics.getFontMetrics().stringWidth(
							"by Sam Porter"),
			y + cBufferGraphics.getFontMetrics().getHeight());

		y += cBufferGraphics.getFontMetrics().getHeight();
		// Top of the area below the title; the panel border starts one small-font line lower.
		int textTop = y;

		Color grey1, grey2, grey3, hilit;

		// Mode whose description fills the panel: a pressed and hovered button wins, then a
		// hovered one, and -1 selects the default text.
		int shownMode = -1;

		cBufferGraphics.setFont(cSmallFont);

		for (int i = 0; i < SnakeIIApplet.kGameModeCount; i++)
		{
			// Until loading is done all buttons are grey. After that, a pressed and hovered button
			// uses darker blues in which the lighter bevel edge moves to the bottom and right, so
			// it looks pushed in.
			if (cLoadingStatus != SnakeIIApplet.kDoneLoading)
			{
				grey3 = new Color(75, 75, 75);
				grey1 = new Color(37, 37, 37);
				grey2 = new Color(25, 25, 25);

				hilit = new Color(93, 93, 93);

				if (cModeButtonPressed[i] && cModeButtonHilited[i])
				{
					shownMode = i;
				} // if
			} // if
			else if (cModeButtonPressed[i] && cModeButtonHilited[i])
			{
				grey3 = new Color(15, 18, 45);
				grey1 = new Color(20, 25, 60);
				grey2 = new Color(40, 50, 120);

				hilit = new Color(50, 62, 150);

				shownMode = i;
			} // else if
			else
			{
				grey3 = new Color(60, 75, 180);
				grey1 = new Color(30, 37, 90);
				grey2 = new Color(20, 25, 60);

				hilit = new Color(75, 93, 225);
			} // else

			// The face is inset by 3 pixels, with grey3 edges on the top and left and grey2 edges
			// on the bottom and right.
			cBufferGraphics.setColor(grey1);
			cBufferGraphics.fillRect(
				cModeButtonBounds[i].x + 3,
				cModeButtonBounds[i].y + 3,
				cModeButtonBounds[i].width - 6,
				cModeButtonBounds[i].height - 6);
			cBufferGraphics.setColor(grey3);
			cBufferGraphics.drawLine(
				cModeButtonBounds[i].x + 3,
				cModeButtonBounds[i].y + 3,
				cModeButtonBounds[i].x + 3,
				cModeButtonBounds[i].y
					+ cModeButtonBounds[i].height - 3);
			cBufferGraphics.drawLine(
				cModeButtonBounds[i].x + 3,
				cModeButtonBounds[i].y + 3,
				cModeButtonBounds[i].x
					+ cModeButtonBounds[i].width - 3,
				cModeButtonBounds[i].y + 3);
			cBufferGraphics.setColor(grey2);
			cBufferGraphics.drawLine(
				cModeButtonBounds[i].x + 3,
				cModeButtonBounds[i].y
					+ cModeButtonBounds[i].height - 3,
				cModeButtonBounds[i].x
					+ cModeButtonBounds[i].width - 3,
				cModeButtonBounds[i].y
					+ cModeButtonBounds[i].height - 3);
			cBufferGraphics.drawLine(
				cModeButtonBounds[i].x
					+ cModeButtonBounds[i].width - 3,
				cModeButtonBounds[i].y + 3,
				cModeButtonBounds[i].x
					+ cModeButtonBounds[i].width - 3,
				cModeButtonBounds[i].y
					+ cModeButtonBounds[i].height - 3);

			if (cModeButtonHilited[i] && shownMode < 0)
			{
				shownMode = i;
			} // if

			cBufferGraphics.setFont(new Font("SansSerif", Font.BOLD, 14));

			if (cModeButtonPressed[i] && cModeButtonHilited[i])
			{
				cBufferGraphics.setColor(grey3);
			} // if
			else
			{
				cBufferGraphics.setColor(grey2);
			} // else

			x = cModeButtonBounds[i].x
				+ (	cModeButtonBounds[i].width
					-	cBufferGraphics.getFontMetrics().stringWidth(
							"New Game")
				) / 2;

			y = cModeButtonBounds[i].y
				+ (cModeButtonBounds[i].height - 5) / 2
				- cBufferGraphics.getFontMetrics().getDescent();

			// Drawing the label at four one-pixel offsets gives it an outline before the fill
			// colour goes on top.
			cBufferGraphics.drawString("New game", x, y + 1);
			cBufferGraphics.drawString("New game", x - 1, y);
			cBufferGraphics.drawString("New game", x, y - 1);
			cBufferGraphics.drawString("New game", x + 1, y);

			cBufferGraphics.setColor(hilit);
			cBufferGraphics.drawString("New game", x, y);

			if (cModeButtonPressed[i] && cModeButtonHilited[i])
			{
				cBufferGraphics.setColor(grey3);
			} // if
			else
			{
				cBufferGraphics.setColor(grey2);
			} // else

			x = cModeButtonBounds[i].x
				+ (	cModeButtonBounds[i].width
					- cBufferGraphics.getFontMetrics().stringWidth(
						"Mode " + (i + 1))
				) / 2;
			y = cModeButtonBounds[i].y
				+ (cModeButtonBounds[i].height + 5) / 2
				+ cBufferGraphics.getFontMetrics().getHeight()
				- cBufferGraphics.getFontMetrics().getDescent();

			cBufferGraphics.drawString("Mode " + (i + 1), x, y + 1);
			cBufferGraphics.drawString("Mode " + (i + 1), x - 1, y);
			cBufferGraphics.drawString("Mode " + (i + 1), x, y - 1);
			cBufferGraphics.drawString("Mode " + (i + 1), x + 1, y);

			if (cModeButtonPressed[i] && cModeButtonHilited[i])
			{
				cBufferGraphics.setColor(grey2);
			} // if
			else
			{
				cBufferGraphics.setColor(grey3);
			} // else

			cBufferGraphics.drawString("Mode " + (i + 1), x, y);
		} // for

		cBufferGraphics.setColor(new Color(60, 90, 30));

		// Left edge of the panel: twice the button margin plus the button width, 130 pixels with
		// the init layout.
		x = cModeButtonBounds[0].x * 2 + cModeButtonBounds[0].width;
		y = textTop + cBufferGraphics.getFontMetrics().getHeight();

		cBufferGraphics.drawRect(
			x, y, getWidth() - 15 - x, getHeight() - 15 - y);

		// Frames the shown button and bridges it to the panel at its centre. The black lines cut
		// gaps in both borders and the green lines join them into one shape; with the init layout
		// the bridge spans x 114 to 130.
		if (shownMode >= 0)
		{
			int centerY = cModeButtonBounds[shownMode].y
						+ cModeButtonBounds[shownMode].height / 2;

			cBufferGraphics.drawRect(
				cModeButtonBounds[shownMode].x, cModeButtonBounds[shownMode].y,
				cModeButtonBounds[shownMode].width - 1, cModeButtonBounds[shownMode].height - 1);

			cBufferGraphics.setColor(Color.black);
			cBufferGraphics.drawLine(
				x - cModeButtonBounds[0].x - 1, centerY - 2,
				x - cModeButtonBounds[0].x - 1, centerY + 2); 
			cBufferGraphics.drawLine(
				x, centerY + 2,
				x, centerY - 2); 

			cBufferGraphics.setColor(new Color(60, 90, 30));
			cBufferGraphics.drawLine(
				x - cModeButtonBounds[0].x - 1, centerY - 2,
				x, centerY - 2); 
			cBufferGraphics.drawLine(
				x - cModeButtonBounds[0].x - 1, centerY + 2,
				x, centerY + 2); 
		} // if

		if (shownMode == -1 && cLoadingStatus == kLoading)
		{
			cBufferGraphics.setFont(cSmallFont);
			cBufferGraphics.setColor(new Color(175, 250, 100));

			x = cModeButtonBounds[0].x * 2 + cModeButtonBounds[0].width + 5;
			int right = getWidth() - 20;

			drawWrappedString(
				"Please Wait, " + cLoadingMessage,
				x + 5, y + 2 * cBufferGraphics.getFontMetrics().getHeight(),
				right - x - 10);

			// The bar fills progress over kFileSize of the available width, so half that value
			// fills half the bar.
			int barY = y + 4 * cBufferGraphics.getFontMetrics().getHeight();

			cBufferGraphics.setColor(new Color(100, 150, 50));
			cBufferGraphics.fillRect(
				x,
				barY - 10,
				cLoadingBits * (right - x) / kFileSize, 10);

			cBufferGraphics.setColor(new Color(60, 90, 30));
			cBufferGraphics.drawRect(
				x,
				barY - 10,
				right - x, 10);
		} // if
		else if (shownMode == -1 && cLoadingStatus == kPriming)
		{
			cBufferGraphics.setFont(cSmallFont);
			cBufferGraphics.setColor(new Color(175, 250, 100));
			cBufferGraphics.drawString(
				"Almost done...",
				cModeButtonBounds[0].x * 2 + cModeButtonBounds[0].width + 10,
				y + 2 * cBufferGraphics.getFontMetrics().getHeight());
		} // else if
		else
		{
			cBufferGraphics.setFont(cSmallFont);
			cBufferGraphics.setColor(new Color(175, 250, 100));
			// The wrap width leaves 18 pixels on the right of the panel.
			drawWrappedStringLines(
				shownMode == -1 ? kDefaultDescription : kDescription[shownMode],
				cModeButtonBounds[0].x * 2 + cModeButtonBounds[0].width,
				y + cBufferGraphics.getFontMetrics().getHeight(),
				getWidth() - cModeButtonBounds[0].x * 2 - cModeButtonBounds[0].width - 18);

			if (shownMode == SnakeIIApplet.kNormalMode)
			{
				String score;

				if (cNormalMostBugs == 1)
				{
					// Levels are shown counted from one, and a count of one uses the singular.
					score = "High Score: 1 bug on level " + (cNormalBestLevel + 1);
				} // if
				else
				{
					score = "High Score: " + cNormalMostBugs + " bugs on level " + (cNormalBestLevel + 1);
				} // else

				cBufferGraphics.drawString(
					score,
					cModeButtonBounds[0].x * 2 + cModeButtonBounds[0].width + 3,
					getHeight() - 20);
			} // if
			else if (shownMode == SnakeIIApplet.kFleshMode)
			{
				// Tenths of a second shown as m:ss.t. For 1234: 1234 / 600 is 2, 1234 / 100 % 6 is
				// 0, 1234 / 10 % 10 is 3 and 1234 % 10 is 4, giving 2:03.4.
				String time = "" + (cFleshBestDeciseconds / 600) + ":"
					+ ((cFleshBestDeciseconds / 100) % 6) + ""
					+ ((cFleshBestDeciseconds / 10) % 10) + "." + (cFleshBestDeciseconds % 10);

				String score;

				if (cFleshMostBugs == 1)
				{
					score = "High Score: 1 bug in " + time;
				} // if
				else
				{
					score = "High Score: " + cFleshMostBugs + " bugs in " + time;
				} // else

				cBufferGraphics.drawString(
					score,
					cModeButtonBounds[0].x * 2 + cModeButtonBounds[0].width + 3,
					getHeight() - 20);
			} // if

			// Last Score sits one line above High Score and appears only once a game of that mode
			// has ended.
			if (shownMode == SnakeIIApplet.kNormalMode && cNormalLastLevel >= 0)
			{
				String score;

				if (cNormalLastBugs == 1)
				{
					score = "Last Score: 1 bug on level " + (cNormalLastLevel + 1);
				} // if
				else
				{
					score = "Last Score: " + cNormalLastBugs + " bugs on level " + (cNormalLastLevel + 1);
				} // else

				cBufferGraphics.drawString(
					score,
					cModeButtonBounds[0].x * 2 + cModeButtonBounds[0].width + 3,
					getHeight() - 20 - cBufferGraphics.getFontMetrics().getHeight());
			} // if
			else if (shownMode == SnakeIIApplet.kFleshMode && cFleshLastDeciseconds >= 0)
			{
				String time = "" + (cFleshLastDeciseconds / 600) + ":"
					+ ((cFleshLastDeciseconds / 100) % 6) + ""
					+ ((cFleshLastDeciseconds / 10) % 10) + "." + (cFleshLastDeciseconds % 10);

				String score;

				if (cFleshLastBugs == 1)
				{
					score = "Last Score: 1 bug in " + time;
				} // if
				else
				{
					score = "Last Score: " + cFleshLastBugs + " bugs in " + time;
				} // else

				cBufferGraphics.drawString(
					score,
					cModeButtonBounds[0].x * 2 + cModeButtonBounds[0].width + 3,
					getHeight() - 20 - cBufferGraphics.getFontMetrics().getHeight());
			} // if
		} // else
	} // updateTitleScreen

	/**
	 * Paints the level, then the mode's counters at the top right and the iris fade. On top comes
	 * either the pause text or, in a level's first 50 frames, the intro text.
	 */
	public void updateGame()
	{
		cCanvas.paint(null, cFrame);

		if (cGameMode == SnakeIIApplet.kNormalMode)
		{
			String s = (cHeadSprite.bugsLeft()	!= 1
							?	cHeadSprite.bugsLeft() + " bugs"
							:	"1 bug");
			// One life or fewer reads as last life.
			String t = (SnakeHead.sLives	> 1
						?	SnakeHead.sLives + " lives"
						:	"last life");

			cBufferGraphics.setFont(cSmallFont);
			drawShadowedString(
				s, getWidth() - cBufferGraphics.getFontMetrics().stringWidth(s) - 4, 15);
			drawShadowedString(
				t, getWidth() - cBufferGraphics.getFontMetrics().stringWidth(t) - 4, 30);
		} // if
		else if (cGameMode == SnakeIIApplet.kFleshMode)
		{
			String s = (SnakeHead.sTotalBugs != 1
							? "" + SnakeHead.sTotalBugs + " bugs"
							: "1 bug");

			// Frames since the level became visible, times the frame length, over 100. At 173
			// frames after creation this gives (173 - 23) * 67 / 100 = 100, shown as 0:10.0; the
			// value freezes at death.
			if (!cHeadSprite.cDead) 
			{
				cDeciseconds = (cFrame - cCreateCanvasFrame - kNoShowFrameCount) * cFrameLength / 100;
			} // if

			String t = (cDeciseconds / 600) + ":"
				+ ((cDeciseconds / 100) % 6) + ""
				+ ((cDeciseconds / 10) % 10) + "." + (cDeciseconds % 10);

			cBufferGraphics.setFont(cSmallFont);
			drawShadowedString(
				s, getWidth() - cBufferGraphics.getFontMetrics().stringWidth(s) - 4, 15);
			drawShadowedString(
				t, getWidth() - cBufferGraphics.getFontMetrics().stringWidth(t) - 4, 30);
		} // if

		// A gap from 1 to 25 closes an iris toward the head, and 26 to 33 is all black. A gap over
		// 33, which createCanvas arranges, switches to an opening iris measured from level
		// creation.
		int fade = cFrame - cStartFadeFrame;

		if (fade > 33)
		{
			// At 23 frames after creation, the first visible frame, this gives 25, fully closed.
			// It falls by 2 per frame to 1 at frame 35 and drops below 1 at 36, ending the fade.
			fade = (48 - (cFrame - cCreateCanvasFrame)) * 2 - kFadeFrameCount;
		} // if

		if (fade > 0 && fade <= SnakeIIApplet.kFadeFrameCount)
		{
			int x1 =  (cHeadSprite.getLocationX() >> 10) - cCanvas.getScrollX();
			int y1 =  (cHeadSprite.getLocationY() >> 10) - cCanvas.getScrollY();

			int x2, y2;

			// Edges move from the screen borders toward the head in proportion to fade. With a
			// 400-pixel width, the head at x 200 and fade 10, x1 is 80 and x2 is 320, so the
			// middle 240 columns stay visible.
			x2 = getWidth() - (getWidth() - x1) * fade / kFadeFrameCount;
			y2 = getHeight() - (getHeight() - y1) * fade / kFadeFrameCount;
			x1 =  x1 * fade / kFadeFrameCount;
			y1 =  y1 * fade / kFadeFrameCount;

			cBufferGraphics.setColor(Color.black);
			cBufferGraphics.fillRect(0, 0, x1, getHeight());
			cBufferGraphics.fillRect(x2, 0, getWidth() - x2, getHeight());
			cBufferGraphics.fillRect(x1, 0, x2 - x1, y1);
			cBufferGraphics.fillRect(x1, y2, x2 - x1, getHeight() - y2);
		} // if
		else if (fade > 0 && fade <= 33)
		{
			cBufferGraphics.setColor(Color.black);
			cBufferGraphics.fillRect(0, 0, getWidth(), getHeight());
		} // else if

		if (cGamePaused)
		{
			cBufferGraphics.setFont(cLargeFont);

			String s = "PAUSE";
			drawShadowedString(
				s, (getWidth() - cBufferGraphics.getFontMetrics().stringWidth(s)) / 2, getHeight() / 2);

			cBufferGraphics.setFont(cSmallFont);

			s = "Click to Continue";
			drawShadowedString(
				s, (getWidth() - cBufferGraphics.getFontMetrics().stringWidth(s)) / 2,
				getHeight() / 2 + 20);
		} // if
		else if (cFrame - cCreateCanvasFrame < 50)
		{
			String s, t;

			if (cGameMode == SnakeIIApplet.kNormalMode)
			{
				s = "Level " + (cLevelIndex + 1);
				t = cHeadSprite.bugsLeft() + " bugs to eat";

				cBufferGraphics.setFont(cLargeFont);
				drawShadowedString(
					s, (getWidth() - cBufferGraphics.getFontMetrics().stringWidth(s)) / 2, getHeight() / 2);
	
				cBufferGraphics.setFont(cSmallFont);
				drawShadowedString(
					t, (getWidth() - cBufferGraphics.getFontMetrics().stringWidth(t)) / 2, getHeight() / 2 + 20);
			} // if
			else if (cGameMode == SnakeIIApplet.kFleshMode)
			{
				s = "Go Gain Weight";

				cBufferGraphics.setFont(cSmallFont);
				drawShadowedString(
					s, (getWidth() - cBufferGraphics.getFontMetrics().stringWidth(s)) / 2, getHeight() / 2 + 20);
			} // else
		} // else if
	} // updateGame

	/**
	 * Draws the game or, outside a game, the failure or title screen into the shared buffer, then
	 * copies the buffer to the screen in one call.
	 */
	public synchronized void update(Graphics pG)
	{
		if (cGameInProgress)
		{
			updateGame();
		} // if
		else
		{
			// Loading starts on the first repaint, not in init. The status is set first, so that
			// a failure that startLoading or the loader reports is not overwritten.
			if (cLoadingStatus == SnakeIIApplet.kPreLoading)
			{
				cLoadingStatus = SnakeIIApplet.kLoading;

				startLoading();
			} // if

			if (cLoadingStatus == SnakeIIApplet.kFailedLoading)
			{
				cBufferGraphics.setColor(Color.black);
				cBufferGraphics.fillRect(0, 0, getWidth(), getHeight());
				cBufferGraphics.setColor(Color.white);

				// A missing file parameter gets its own message, since startLoading had no file
				// name to load.
				if (getParameter("file") == null)
				{
					drawWrappedStringLines(
						"Failed loading data.\n"
						+ "The applet failed to locate the data file, because the HTML page you are viewing was improperly set up.",
						10, 20, getWidth() - 20);
				} // if
				else
				{
					drawWrappedStringLines(
						"Failed loading data.\n"
						+ "Possible causes are:\n"
						+ "- The applet failed to locate the data file on the server.\n"
						+ "- The host server is having problems.\n"
						+ "- There was a problem transferring the data file information from the server to your computer.\n"
						+ "- The applet encountered unforseen internal problems.\n"
						+ "The applet can not proceed after failing to load the data.",
						10, 20, getWidth() - 20);
				} // else
			} // if
			else
			{
				updateTitleScreen();
			} // else
		} // else

		pG.drawImage(cBuffer, 0, 0, null);
	} // update

	/**
	 * Routes paint through update, so both draw from the buffer.
	 */
	public void paint(Graphics pG)
	{
		update(pG);
	} // paint

	/**
	 * Hover uses inclusive bounds. The title is repainted only when a hover state changes and no
	 * game is running, since only the title draws hover.
	 */
	public void mouseMoved(MouseEvent pE)
	{
		for (int i = 0; i < SnakeIIApplet.kGameModeCount; i++)
		{
			boolean xInside;

			xInside =
				pE.getX() >= cModeButtonBounds[i].x
				&& pE.getY() >= cModeButtonBounds[i].y
				&& pE.getX()
					<= cModeButtonBounds[i].x + cModeButtonBounds[i].width
				&& pE.getY()
					<= cModeButtonBounds[i].y + cModeButtonBounds[i].height;

			if (cModeButtonHilited[i] != xInside)
			{
				cModeButtonHilited[i] = xInside;

				if (!cGameInProgress)
				{
					repaint();
				} // if
			} // if
		} // for
	} // mouseMoved

	/**
	 * Drags update hover too, so releasing away from a pressed button finds it unhilited and
	 * starts no game.
	 */
	public void mouseDragged(MouseEvent pE)
	{
		mouseMoved(pE);
	} // mouseDragged

	public void mouseClicked(MouseEvent pE)
	{
	} // mouseClicked

	public void mouseEntered(MouseEvent pE)
	{
	} // mouseEntered

	public void mouseExited(MouseEvent pE)
	{
	} // mouseExited

	/**
	 * Only hovered buttons are marked pressed, and only after loading is done.
	 */
	public void mousePressed(MouseEvent pE)
	{
		if (cLoadingStatus != SnakeIIApplet.kDoneLoading)
		{
			return;
		} // if

		for (int i = 0; i < SnakeIIApplet.kGameModeCount; i++)
		{
			if (cModeButtonHilited[i])
			{
				cModeButtonPressed[i] = true;
				repaint();
			} // if
		} // for
	} // mousePressed

	/**
	 * Releasing over the pressed button starts its mode, and the return keeps the same click from
	 * pausing the new game. During a game, any release toggles pause.
	 */
	public void mouseReleased(MouseEvent pE)
	{
		for (int i = 0; i < SnakeIIApplet.kGameModeCount; i++)
		{
			if (cModeButtonPressed[i])
			{
				cModeButtonPressed[i] = false;

				if (!cGameInProgress)
				{
					if (cModeButtonHilited[i])
					{
						newGame(i);
						return;
					} // if
					else
					{
						repaint();
					} // else
				} // if
			} // if
		} // for

		if (cGameInProgress)
		{
			pauseGame(!cGamePaused);
		} // if
	} // mouseReleased

	/**
	 * The base class sees every key first, even during loading. After that, 1 or Enter and 2 or
	 * Space start a game, and E ends one.
	 */
	public void keyPressed(KeyEvent pE)
	{
		super.keyPressed(pE);

		int key = pE.getKeyCode();

		if (cLoadingStatus != SnakeIIApplet.kDoneLoading)
		{
			return;
		} // if

		if (!cGameInProgress && (key == KeyEvent.VK_1 || key == KeyEvent.VK_ENTER))
		{
			newGame(SnakeIIApplet.kNormalMode);
		} // if
		else if (!cGameInProgress && (key == KeyEvent.VK_2 || key == KeyEvent.VK_SPACE))
		{
			newGame(SnakeIIApplet.kFleshMode);
		} // if
		else if (cGameInProgress && key == KeyEvent.VK_E)
		{
			endGame();
		} // if
	} // keyPressed
} // SnakeIIApplet
