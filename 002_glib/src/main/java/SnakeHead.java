/*
 * The snake's head steers, moves the body chain and applies the game rules. Key presses become a
 * pending turn. Every third frame the head turns by one of 16 steps, moves the second-last segment
 * into the slot behind itself, and takes its speed from the offset table; on other frames it
 * stands still. Eating bugs scores points or adds flesh, and touching a solid kills the snake. In
 * flesh mode a timer strips flesh from the tail at a rising rate.
 */
import glib.GPixels;
import glib.GSprite;

public class SnakeHead extends GSprite
{
	// Angles - up:0, right:4, down:8, left:12
	static int[] sMode=new int[17];
	static
	{
		sMode[ 3]=7;
		sMode[ 4]=sMode[ 5]=sMode[ 6]=1;
		sMode[ 7]=6;
		sMode[ 8]=sMode[ 9]=sMode[10]=2;
		sMode[11]=5;
		sMode[12]=sMode[13]=sMode[14]=3;
		sMode[15]=4;
	}
	
	static int[] sImage=new int[17];
	static
	{
		sImage[ 1]=sImage[ 3]=1;
		sImage[ 2]=sImage[ 6]=sImage[10]=sImage[14]=2;
		sImage[ 5]=sImage[ 7]=sImage[ 9]=sImage[11]=1;
		sImage[13]=sImage[15]=1;
	}
	
	static final int kImageBase     = 0;
	static final int kBoneImageBase = 3;
	
	static final int kStartRemoveFleshPeriod = 13;
	static final int kMinRemoveFleshPeriod = 9;
	
	/**
	 * Holds the step for each angle as x,y pixel pairs; for example, angle 2 reads (9,-9) and
	 * angle 4 reads (13,0).
	 */
	static int[] sOffset=new int[34];
	static
	{
		sOffset[ 1]=-13; sOffset[ 2]=  5; sOffset[ 3]=-12; sOffset[ 4]=  9;
		sOffset[ 5]= -9; sOffset[ 6]= 12; sOffset[ 7]= -5; sOffset[ 8]= 13;
		sOffset[10]= 12; sOffset[11]=  5; sOffset[12]=  9; sOffset[13]=  9;
		sOffset[14]=  5; sOffset[15]= 12; sOffset[17]= 13; sOffset[18]= -5;
		sOffset[19]= 12; sOffset[20]= -9; sOffset[21]=  9; sOffset[22]=-12;
		sOffset[23]=  5; sOffset[24]=-13; sOffset[26]=-12; sOffset[27]= -5;
		sOffset[28]= -9; sOffset[29]= -9; sOffset[30]= -5; sOffset[31]=-12;
		sOffset[33]=-13;
	}
	
	static SnakeIIApplet cApplet;
	static int sLives;
	static int sTotalBugs;
	/**
	 * This is static and reset to 12 by each new head; it counts the moves made before turns are
	 * obeyed.
	 */
	static int sControlCountdown;

	int cNextX=0;
	int cNextY=0;

	SnakeBody cTail;
	SnakeBody cSecondTail;
	SnakeBody cSecondHead;
	
	int cBugs;
	boolean cDead=false;
	int cAngle=4;
	int cPoints=0;
	boolean cWaitForNextLevel=false;
	
	int cFlesh=255;
	int cTurnRequest;
	int cNextKeyCheck;
	int cNextRemoveFleshFrame;
	int cRemoveFleshPeriod;
	
	public SnakeHead(int prototypeIndex)
	{
		super(prototypeIndex);
		sControlCountdown=12;
		cFlesh=255;
		// cApplet must be set before a head is built, because the first flesh removal is scheduled
		// from its frame counter.
		cRemoveFleshPeriod = kStartRemoveFleshPeriod;
		// wait 60 frames before starting to remove flesh
		cNextRemoveFleshFrame = cApplet.getFrame()+60;
	}
	
	public void draw( int[] pixels, int width, int clipX, int clipY )
	{
		// when dead leave full alive look for a while
		int f=cFlesh;
		if (f > 0)
		{
			// The head looks 70 flesh fuller than it is: flesh 150 draws at 220, and anything from
			// 185 up draws fully alive.
			f += 70;
			if (f > 255) f = 255;
		}
		
		if (f == 255)
		{
			// pass through to superclass if we wouldn't see the decayed image anyway
			super.draw( pixels,width,clipX,clipY );
		}
		else if (f == 0)
		{
			// draw decayed version
			cCurrentImage += kBoneImageBase;
			super.draw( pixels,width,clipX,clipY );
			cCurrentImage -= kBoneImageBase;
		}
		else // draw partially decayed version
		{
			// clip to boundary rectangle
			int w = (cLocationX>>10)+getCurrentWidth();
			if (w<clipX) return;
			
			w = (cLocationY>>10)+getCurrentHeight();
			if (w<clipY) return;
			
			w=cLocationX>>10;
			if (w>=clipX+width) return;
			
			w=cLocationY>>10;
			if (w>=clipY+(pixels.length/width)) return;
			
			GPixels image = cPrototype.getImage( cCurrentImage );
			if (image != null)
			{
				image.setAlphaMod( f );
				image.drawWrapped( pixels, width,
							   getLeft()>>10, getTop()>>10,
							   cCurrentImageMode, clipX, clipY );
				image.setAlphaMod( 255 );
			}
			
			image = cPrototype.getImage( cCurrentImage+kBoneImageBase );
			if (image != null)
			{
				image.setAlphaMod( 255-f );
				image.drawWrapped( pixels, width,
							   getLeft()>>10, getTop()>>10,
							   cCurrentImageMode, clipX, clipY );
				image.setAlphaMod( 255 );
			}
		}
	}
	
	public int bugsLeft()
	{
		return cBugs-cPoints;
	}
	
	public void killSnake()
	{
		if (!cDead)
		{
			cDead=true;
			updateImage();
			cApplet.endLevel( 10 );
		}
	}
	
	public void removeFlesh()
	{
		cFlesh -= 35;
		if (cFlesh<0) cFlesh=0;
		// Below 120 the snake dies; killSnake ignores repeat calls once cDead is set.
		if (cFlesh<120) killSnake();
	}
	
	public boolean addFlesh()
	{
		boolean done;
		
		if (cFlesh == 255)
		{
			done = true;
		}
		else
		{
			cFlesh += 35;
			if (cFlesh > 255) cFlesh = 255;
			if (cFlesh > 75) done = true; else done = false;
		}
		
		return done;
	}
	
	public void updateImage()
	{
		int angle=cAngle;
		setCurrentImage( sImage[angle]+kImageBase );
		setCurrentImageMode( sMode[angle] );
	}

	public void preProcess(int frame)
	{
		if (cNextKeyCheck==0)
		{
			if (cApplet.isKeyActive( SnakeIIApplet.kPlayerLeft ))
			{
				cTurnRequest=-1;
			}
			else if (cApplet.isKeyActive( SnakeIIApplet.kPlayerRight ))
			{
				cTurnRequest=1;
			}
			// Once a turn is requested, keys are ignored for the next two frames; left wins if
			// both keys are held.
			if (cTurnRequest != 0) cNextKeyCheck=2;
		}
		else
		{
			--cNextKeyCheck;
		}
		// Movement happens only on every third frame, so speed is zeroed in between and while the
		// snake is dead or waiting.
		if (((frame % 3)!=0)||cDead||cWaitForNextLevel)
		{
			setSpeedX(0);
			setSpeedY(0);
			return;
		}
		
		// Instead of shifting every segment, the second-last segment jumps to the head's spot and
		// is relinked right behind the head. Meanwhile the tail takes the second-last's place and
		// leader, so the tail stays last.
		cTail.cAngle=cSecondTail.cAngle;
		cTail.cWiggle=cSecondTail.cWiggle;
		cTail.setLocation( cSecondTail.getLocationX(), cSecondTail.getLocationY() );
		cTail.updateImage();
		
		cTail.cLeader=cSecondTail.cLeader;
		cSecondTail.cAngle=cAngle;
		cSecondTail.setLocation( getLocationX(), getLocationY() );
		cSecondTail.updateImage();
		
		cSecondHead.cLeader=cSecondTail;
		cSecondTail.cLeader=this;
		
		cSecondHead=cSecondTail;
		cSecondTail=(SnakeBody)cTail.cLeader;
		
		if (cApplet.getGameMode() == SnakeIIApplet.kFleshMode )
		{
			// In flesh mode the moved segment copies the head's flesh, the head regains some
			// flesh, and the tail loses some.
			cSecondHead.cFlesh = cFlesh;
			addFlesh();
			cTail.removeFlesh();
		}

		if (sControlCountdown > 0)
			--sControlCountdown;
		else if (cTurnRequest < 0)
		{
			--cAngle;
			// Angles wrap within 0 to 15, one step per move; the request is cleared even while
			// controls are locked.
			if (cAngle<0) cAngle+=16;
		}
		else if (cTurnRequest > 0)
		{
			++cAngle;
			if (cAngle>=16) cAngle-=16;
		}
		cTurnRequest=0;
		updateImage();

		if (cNextX==0 && cNextY==0)
		{
			setSpeedX( (sOffset[cAngle*2+0]+0)*1024 );
			setSpeedY( (sOffset[cAngle*2+1]+0)*1024 );
		}
		else
		{
			// Later steps average the previous and new offsets. For example, moving right at
			// (13,0) and turning to (12,5) gives a step of (12,2), scaled by 1024 per pixel.
			setSpeedX( (((cNextX+sOffset[cAngle*2+0])/2)+0)*1024 );
			setSpeedY( (((cNextY+sOffset[cAngle*2+1])/2)+0)*1024 );
		}
		cNextX=sOffset[cAngle*2+0];
		cNextY=sOffset[cAngle*2+1];
	}
	
	public void postProcess( int frame )
	{
		if (getTouchingSolid() && !cDead && !cWaitForNextLevel) // we died!
		{
			cDead=true;
			updateImage();
			setDetectCollision( false );
			setCollisionEffect( -1 );
			if (cApplet.getGameMode() == SnakeIIApplet.kNormalMode)
			{
				--sLives;
				if (sLives > 0)
					cApplet.restartLevel( 20 );
				else
					cApplet.endLevel( 20 );
			}
			else if (cApplet.getGameMode() == SnakeIIApplet.kFleshMode)
			{
				cApplet.endLevel( 20 );
			}
		}
		else if (cDead)
		{
			removeFlesh();
			cTail.decaySegment(); // make sure there is some action
		}
		
		if (cApplet.getGameMode() == SnakeIIApplet.kFleshMode )
		{
			// For example, a head built at frame 100 first strips flesh at frame 161, and next
			// after frame 173.
			if (frame > cNextRemoveFleshFrame)
			{
				cTail.removeFlesh();
				cNextRemoveFleshFrame += cRemoveFleshPeriod;
			}
		
			if (((frame % 150) == 0))
			{
				// Every 150 frames the period shrinks by one, from 13 down to 9.
				--cRemoveFleshPeriod;
				if (cRemoveFleshPeriod < kMinRemoveFleshPeriod)
					cRemoveFleshPeriod = kMinRemoveFleshPeriod;
			}
		}
		
		cApplet.cTargetCenterX=(this.getLocationX()>>10);
		cApplet.cTargetCenterY=(this.getLocationY()>>10);
	}

	public void collideWith( GSprite sprite, int frame )
	{
		if (sprite.getCollisionEffect() == 1) // it's a bug
		{
			((SnakeBug)sprite).cEaten=true;
			++cPoints;
			if (cPoints>sTotalBugs) sTotalBugs=cPoints;
			if (cApplet.getGameMode() == SnakeIIApplet.kNormalMode)
			{
				// Reaching cBugs advances the level and freezes the head and every body segment.
				if (cPoints >= cBugs)
				{
					cApplet.advanceLevel( 5 );
					cWaitForNextLevel=true;
					cTail.waitForNextLevel();
				}
			}
			else if (cApplet.getGameMode() == SnakeIIApplet.kFleshMode )
			{
				// Each call walks the chain from the tail up to the head.
				cTail.addFlesh();
				cTail.addFlesh();
				cTail.addFlesh();
			}
		}
	}
}
