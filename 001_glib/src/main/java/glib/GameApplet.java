package glib;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.MemoryImageSource;

/**
 * Base applet that runs a fixed-rate frame loop on its own thread. Subclasses override
 * advanceFrame and draw into the buffers. Keys are tracked per frame.
 */
public abstract class GameApplet extends Applet implements Runnable, KeyListener
{
    //-------------------------------------------------------------------------
    // local types and constants
    //-------------------------------------------------------------------------

    // key activation types
    protected static final int kKeyContinous = 0;
    protected static final int kKeyRepeat = 1;
    protected static final int kKeyOnce = 2;

    // buffer types
    protected static final int kNoBuffer = 0;
    protected static final int kDoubleBuffer = 1;
    protected static final int kTripleBuffer = 2;
    /**
     * The pixel buffer mode also uses the back buffer: the pixel image is composed onto it before
     * it is shown.
     */
    protected static final int kPixelBuffer = kTripleBuffer;


    //-------------------------------------------------------------------------
    // applet game properties
    //-------------------------------------------------------------------------

    // flags
    protected boolean cGameInProgress;      // game currnently in progress
    protected boolean cGamePaused;          // game is paused
    protected boolean cGameOver;            // current game is over

    // turn counter for current turn
    protected int cFrame;

    // game thread and its properties
    protected Thread cGameThread;           // game thread for progressing game
    protected volatile boolean cStopGameThread;      // calling thread's stop request
    protected volatile boolean cGameThreadStopped;   // game thread has stopped

    // used for maintaining frame rate
    protected long cFirstFrameTime;         // time when game started
    protected long cPauseTime;              // time when game was paused
    protected int cFrameLength;             // minimum length of frame (milliseconds)
    protected boolean cBreakLoop;           // break out of frame loop

    // standard key properties
    protected int cKeyRepeatDelay;          // delay in frames until key starts automatically repeating
    protected int cKeyRepeatFrequency;      // interval in frames for repeating key
    protected int cKeyCount;                // number of keys monitoring
    protected int[] cKeyCode;               // key codes to detect
    protected int[] cKeyType;               // repeat type: once, continous or repeat
    protected boolean[] cKeyDown;           // key currently down
    /**
     * Frame in which a press counts as new, or -1 if the key has never been pressed.
     */
    protected int[] cKeyDownFrame;          // key just pressed in frame

    // cheat code properties
    protected int[][] cCheatCode;           // key codes for detecting cheat sequence;
    /**
     * For each cheat sequence, the index of the next key expected.
     */
    protected int[] cCheatProgress;         // current element of each cheat sequence

    // pixel buffer
    protected int[] cBufferPixels;          // pixels on back buffer
    protected MemoryImageSource cPixelBufferSource;
    protected Image cPixelBuffer;

    // back buffer to prevent flicker
    protected Image cBuffer;				// back buffer
    protected Graphics cBufferGraphics;		// graphics area of back buffer

    // buffer dimensions
    protected int cBufferWidth;
    protected int cBufferHeight;

    //-------------------------------------------------------------------------
    // applet initialization and shutdown functions
    //-------------------------------------------------------------------------

    // initialization
    public void init()
    {
        // With no buffer, copyBuffer draws nothing, so the subclass must paint by itself.
        init(kNoBuffer);
    }

    // initialization
    public void init(int bufferType)
    {
        // listen to keyboard events
        addKeyListener(this);

        // reset various properties
        cBreakLoop = false;
        cGameInProgress = false;
        cGamePaused = false;
        cGameOver = false;

        cKeyCount = 0;
        cCheatCode = null;
        cCheatProgress = null;

        // 50 ms per frame is 20 frames per second.
        cFrameLength = 50;

        // create back buffer
        cBufferWidth = getBufferWidth();
        cBufferHeight = getBufferHeight();

        // pixel buffer
        if (bufferType == kPixelBuffer)
        {
            // 0xFF000000 is opaque black in the default ARGB layout that MemoryImageSource uses.
            cBufferPixels = new int[cBufferWidth * cBufferHeight];
            for (int i=0; i<cBufferWidth*cBufferHeight; i++)
                cBufferPixels[i] = 0xFF000000;

            cPixelBufferSource = new MemoryImageSource(cBufferWidth, cBufferHeight, cBufferPixels, 0, cBufferWidth);
            // Animated mode lets later newPixels calls push changes in cBufferPixels into the
            // image.
            cPixelBufferSource.setAnimated(true);
            cPixelBuffer = createImage(cPixelBufferSource);
        }
        else
            cPixelBuffer = null;

        // regular graphics buffer
        if ((bufferType == kPixelBuffer) || (bufferType == kDoubleBuffer))
        {
            cBuffer = createImage(cBufferWidth, cBufferHeight);

            // create graphics area for back buffer
            cBufferGraphics = cBuffer.getGraphics();

            // clear screen with black
            cBufferGraphics.setColor(Color.black);
            cBufferGraphics.fillRect(0, 0, cBufferWidth, cBufferHeight);
        }
        else
            cBuffer = null;

        // get focus
        requestFocus();

        // update screen
        repaint();
    }

    // start thread for game progression
    public void start()
    {
        // A thread that outlived stop's wait still sees the stop request and ends after its
        // frame; it is waited for, so that only one thread advances the game.
        if (cGameThread != null && cStopGameThread)
        {
            try
            {
                cGameThread.join();
            }
            catch (InterruptedException e)
            {
            }
        }

        // reset flags
        cGameInProgress = false;
        cStopGameThread = false;
        cGameThreadStopped = false;

        // start thread for game progression
        cGameThread = new Thread(this);
        // Minimum priority keeps the game loop behind the event thread that delivers keys and
        // paints.
        cGameThread.setPriority(Thread.MIN_PRIORITY);
        cGameThread.start();
    }

    // windows calls this function to make applet stop game thread
    public void stop()
    {
        // The interrupt cuts short any sleep in run. The wait then lasts at most 6 x 50 = 300 ms,
        // ending early once the thread reports stopped, and returns even if it has not.
        cStopGameThread = true;

        // wake up game thread
        cGameThread.interrupt();

        // wait up to 6 times for the game thread to stop
        for (int attempt=0; attempt<6; attempt++)
        {
            // if game thread has stopped, don't sleep, but continue trying
            if (cGameThreadStopped)
                continue;
            try
            {
                Thread.sleep(50);
            }
            catch (Exception e)
            {
            }
        }
    }

    //-------------------------------------------------------------------------
    // buffer utilities
    //-------------------------------------------------------------------------

    // get buffer dimensions
    public int getBufferWidth()
    {
        return getSize().width;
    }

    public int getBufferHeight()
    {
        return getSize().height;
    }

    //-------------------------------------------------------------------------
    // game utilities
    //-------------------------------------------------------------------------

    public void pauseGame(boolean pause)
    {
        // can't pause or unpause a non-active game
        if (pause == cGamePaused || !cGameInProgress)
            return;

        // Resuming shifts the start time by the pause length. Paused at 10,000 ms and resumed at
        // 30,000 ms, the start moves 20,000 ms later, so run does not rush through 400 frames at
        // 50 ms each to catch up.
        cGamePaused = pause;
        if (cGamePaused) // if we are going to pause game
            cPauseTime = System.currentTimeMillis(); // remember time we paused
        else // if we are unpausing game
            cFirstFrameTime += System.currentTimeMillis() - cPauseTime; // update time we paused game, so we don't freeze frame rate - f.e. if game is paused for 20 seconds, we would be 20 seconds behind

        // update screen if game was paused
        if (cGamePaused)
            repaint();
    }

    /**
     * cFrame starts at -1 because run increments it before advancing, so the first frame played is
     * 0.
     */
    public void newGame()
    {
        // check if game is in progress by any chance
        if (cGameInProgress)
            endGame(); // end game

        // reset counters
        cFrame = -1;

        // remember when game started
        cFirstFrameTime = System.currentTimeMillis();
        cPauseTime = 0;

        // game in progress
        cGameInProgress = true;
        cGamePaused = false;
        cGameOver = false;
        cBreakLoop = false;
    }

    public void endGame()
    {
        // quit if game is not running
        if (!cGameInProgress) return;

        cGameInProgress = false;
        cGamePaused = false;
        cGameOver = true;
        // Makes run leave its catch-up loop and skip the sleep, so the final state is drawn at
        // once.
        cBreakLoop = true;

        // update screen
        repaint();
    }

    //-------------------------------------------------------------------------
    // main game progression thread functions
    //-------------------------------------------------------------------------

    // to be overwritten by subclass
    protected void advanceFrame()
    {
    }

    /**
     * Frame n is due n * cFrameLength ms after cFirstFrameTime. Frames that fall behind are
     * advanced back to back with no repaint between them.
     */
    public void run()
    {
        // do until asked to stop thread
        while (cStopGameThread == false)
        {
            if (!cGameInProgress || cGamePaused)
            {
                // if game not running sleep for a while
                try
                {
                    Thread.sleep(cFrameLength);
                }
                catch (Exception e)
                {
                }
            }
            else // progress game:
            {
                // At frame 10 with 50 ms frames and 520 ms elapsed, 500 - 520 = -20, so frame 11
                // runs at once. If that gives 550 - 522 = 28, the thread sleeps 28 ms.
                int milliseconds;
                
                // keep advancing frames until we have caught up with the frame rate
                do
                {
                    // advance frame
                    cFrame++;
                
                    // advance a single frame
                    advanceFrame();

                    // how many milliseconds should we wait before we update next frame
                    milliseconds = (int)(cFrame * cFrameLength - (System.currentTimeMillis() - cFirstFrameTime));
                }
                while ((milliseconds <= 0) && !cBreakLoop);

                // make sure screen is redrawn before possible stopping game
                repaint();

                // give processor a rest to wait on next frame
                if (!cBreakLoop)
                {
                    try
                    {
                        // stop interrupts this sleep so the loop can see the stop request.
                        Thread.sleep(milliseconds);
                    }
                    catch (Exception e)
                    {
                    }
                }

                // reset break loop flag
                cBreakLoop = false;
            }
        }

        // mark game thread as stopped
        cGameThreadStopped = true;
    }

    //-------------------------------------------------------------------------
    // graphics functions
    //-------------------------------------------------------------------------

    protected void copyBuffer(Graphics g, int x, int y)
    {
        // if we are doing pixel buffer, copy it onto the back buffer
        if (cPixelBuffer != null && cBuffer != null)
            cBufferGraphics.drawImage(cPixelBuffer, 0, 0, null);

        // if we are doing double buffer
        if (cBuffer != null)
        {
            g.drawImage(cBuffer, x, y, null);
        }
    }

    /**
     * Overridden so the background is not cleared before painting, which would flicker.
     */
    public void update(Graphics g)
    {
        // copy buffer on screen
        copyBuffer(g, 0, 0);
    }

    // by default, copy buffer to redraw board
    public void paint(Graphics g)
    {
        // make sure screen is redreawn
        copyBuffer(g, 0, 0);
    }

    //-------------------------------------------------------------------------
    // keyboard
    //-------------------------------------------------------------------------

    // set cheat array
    protected void setCheats(int[][] cheatCode)
    {
        // remember cheat array
        cCheatCode = cheatCode;

        // create cheat progress array
        cCheatProgress = new int[cCheatCode.length];
    }

    // initialize key arrays
    protected boolean setKeys(int repeatDelay, int repeatFrequency, int[] key, int[] type)
    {
        // check if key and type arrays are valid
        if (key == null || key.length <= 0 || type == null || type.length <= 0)
            return false;

        // check if same number of keys to track and type
        if (key.length != type.length)
            return false;

        // remember repeat delay and frequency
        cKeyRepeatDelay = repeatDelay;
        // For repeat keys the frequency must be nonzero because it is used as a modulus.
        cKeyRepeatFrequency = repeatFrequency;

        // remember arrays of keys to track and key type arrays
        cKeyCount = key.length;
        // The caller's arrays are kept, not copied, so later changes to them alter which keys are
        // tracked.
        cKeyCode = key;
        cKeyType = type;

        // create arrays for tracking specified keys
        cKeyDown = new boolean[cKeyCount];
        cKeyDownFrame = new int[cKeyCount];

        // initialize key state arrays
        for (int i=0; i<cKeyCount; i++)
        {
            cKeyDownFrame[i] = -1;
        }

        return true;
    }

    // checks to see if specified key was depressed
    public boolean isKeyActive(int index)
    {
        if (index < 0 || index >= cKeyCount)
            return false;

        // if key has just been pressed, then it's active for every key type
        if (cKeyDownFrame[index] == cFrame)
            return true;

        // if key is in released state, then we're done
        if (cKeyDown[index] == false)
            return false;

        // continuous keys are active as long as they are held down
        if (cKeyType[index] == kKeyContinous)
            return true;

        if (cKeyType[index] == kKeyRepeat)
        {
            // register this key once it has been held longer than the repeat delay, then every repeat frequency frames
            if ((cFrame - cKeyDownFrame[index] <= cKeyRepeatDelay) || ((cFrame - cKeyDownFrame[index] - cKeyRepeatDelay) % cKeyRepeatFrequency) != 0)
                return false;
            return true;
        }

        // Once keys are active only in the frame they were pressed.
        if (cKeyType[index] == kKeyOnce)
            return false;

        return false;
    }

    // function that is called when cheat is activated
    protected void cheatActivated(int cheat)
    {
    }

    // check user input for detecting cheat sequences
    protected void checkCheats(int keyCode)
    {
        // becomes false if key continues at least one cheat sequence
        boolean invalid = true;
        // One key may advance several sequences at once. Only a key that advances none resets all
        // progress. A sequence the key does not match keeps its progress when another sequence
        // matches.
        for (int i=0; i<cCheatCode.length; i++)
        {
            if (keyCode == cCheatCode[i][cCheatProgress[i]]) // if we find cheat code at NEXT position in a particular cheat sequence
            {
                cCheatProgress[i]++;
                if (cCheatProgress[i] >= cCheatCode[i].length) // if we entered entire cheat code for this array
                {
                    cheatActivated(i);

                    // Resetting after a full match keeps the index inside the sequence. Each
                    // sequence needs at least one key.
                    cCheatProgress[i] = 0;
                }
                invalid = false;
            }
        }
        // if code was invalid
        if (invalid)
        {
            // reset array of cheat progress
            for (int i=0; i<cCheatProgress.length; i++)
                cCheatProgress[i] = 0;
        }
    }

    /**
     * A press counts from the next frame because it arrives between frames on the event thread.
     * Repeated press events while the key is held keep the original frame, so repeat timing is not
     * restarted.
     */
    public void keyPressed(KeyEvent e)
    {
        // get key code
        int keyCode = e.getKeyCode();

        // check cheats
        if (cCheatCode != null)
            checkCheats(keyCode);

        // go through list of keys that we need to track
        for (int i=0; i<cKeyCount; i++)
        {
            // if we found key we are monitoring
            if (keyCode == cKeyCode[i])
            {
                // remember time when key was pressed
                if (!cKeyDown[i])
                    cKeyDownFrame[i] = cFrame + 1;

                // remember that key is down
                cKeyDown[i] = true;
                // A tracked key returns here, so binding P or Escape as a game key stops it from
                // pausing.
                return;
            }
        }

        // check if pause request was issued
        if (cGameInProgress && keyCode == KeyEvent.VK_P)
            pauseGame(!cGamePaused);
        else if (cGameInProgress && keyCode == KeyEvent.VK_ESCAPE)
            pauseGame(true);
    }

    /**
     * A release does not clear the press frame, so a tap shorter than a frame still registers in
     * the next frame. While paused, the frame does not advance, so the press frame is pushed back
     * to stop a tap made during the pause from firing after resuming.
     */
    public void keyReleased(KeyEvent e)
    {
        // get key code
        int keyCode = e.getKeyCode();

        // go through list of keys that we need to track
        for (int i=0; i<cKeyCount; i++)
        {
            // if we found key we are monitoring
            if (keyCode == cKeyCode[i])
            {
                // remember that key is up
                cKeyDown[i] = false;

                // if game is paused, then tapping has 10 frame transfer
                if (cGamePaused)
                    cKeyDownFrame[i] = cFrame - 10;

                return;
            }
        }
    }

    /**
     * Required by KeyListener and not used.
     */
    public void keyTyped(KeyEvent e)
    {
    }
}
