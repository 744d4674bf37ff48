/*
 * A snake body segment. Segments chain through cLeader toward the head, and the flesh and freeze
 * methods recurse along that chain. Each segment's image comes from its 16-step angle plus a
 * wiggle step that toggles every third frame. Its flesh value, from 0 to 255, blends the normal
 * image with a bone image.
 */
import glib.GPixels;
import glib.GSprite;

public class SnakeBody extends GSprite
{
	// Angles - up:0, right:4, down:8, left:12
	
	static    SnakeIIApplet cApplet;
	
	/**
	 * The array has 17 entries because a wiggling segment at angle 15 reads index 16.
	 */
	static int[] sMode=new int[17];
	static
	{
		sMode[0]=4;
		sMode[3]=sMode[4]=7;
		sMode[5]=sMode[6]=1;
		sMode[7]=sMode[8]=6;
		sMode[9]=sMode[10]=2;
		sMode[11]=sMode[12]=5;
		sMode[13]=sMode[14]=3;
		sMode[15]=sMode[16]=4;
	}
	
	static int[] sImage=new int[17];
	static
	{
		sImage[2]=1;
		sImage[3]=1;
		sImage[6]=1;
		sImage[7]=1;
		sImage[10]=1;
		sImage[11]=1;
		sImage[14]=1;
		sImage[15]=1;
	}
	
	static final int kImageBase         = 0;
	static final int kTailImageBase     = 2;
	/**
	 * Bone images sit four past their normal or tail image.
	 */
	static final int kBoneImageBase     = 4;
	
	GSprite cLeader;
	
	int cAngle;
	boolean cWiggle;
	boolean cWaitForNextLevel;
	boolean cTail;
	
	int cFlesh=255;
	
	public SnakeBody( int prototypeIndex )
	{
		super( prototypeIndex );
		cWiggle=false;
		cWaitForNextLevel=false;
		cAngle=4;
	}
	
	public void draw( int[] pixels, int width, int clipX, int clipY )
	{
		if (cFlesh == 255)
		{
			// pass through to superclass if we wouldn't see the decayed image anyway
			super.draw( pixels,width,clipX,clipY );
		}
		else if (cFlesh == 0)
		{
			// draw decayed version
			cCurrentImage += kBoneImageBase;
			// Restore the index so that cCurrentImage keeps the value updateImage set.
			super.draw( pixels,width,clipX,clipY );
			cCurrentImage -= kBoneImageBase;
		}
		else // draw partially decayed version
		{
			// clip to boundary rectangle
			int w = (cLocationX>>10)+getCurrentWidth();
			// Locations carry 10 fraction bits; skip sprites that lie wholly outside the clip
			// area.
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
				// The weights sum to 255. For example, flesh 150 draws the normal image at 150 and
				// the bone image at 105.
				image.setAlphaMod( cFlesh );
				image.drawWrapped( pixels, width,
							   getLeft()>>10, getTop()>>10,
							   cCurrentImageMode, clipX, clipY );
				image.setAlphaMod( 255 );
			}
			
			image = cPrototype.getImage( cCurrentImage+kBoneImageBase );
			if (image != null)
			{
				image.setAlphaMod( 255-cFlesh );
				image.drawWrapped( pixels, width,
							   getLeft()>>10, getTop()>>10,
							   cCurrentImageMode, clipX, clipY );
				image.setAlphaMod( 255 );
			}
		}
	}
	
	public void waitForNextLevel()
	{
		if (cLeader instanceof SnakeBody)
			((SnakeBody)cLeader).waitForNextLevel();
		cWaitForNextLevel = true;
	}
	
	/**
	 * Decay ripples out from the head. A segment loses 35 only after its leader reports done,
	 * which happens at 0 or below 180; for example 255, 220, 185, 150 takes three calls.
	 */
	public boolean decaySegment()
	{
		boolean done;
		
		if (cFlesh == 0)
		{
			done = true;
			if (cLeader instanceof SnakeBody) ((SnakeBody)cLeader).decaySegment();
		}
		else
		{
			done = false;
			if (cLeader instanceof SnakeBody)
			{
				if (((SnakeBody)cLeader).decaySegment())
				{
					cFlesh -= 35;
					if (cFlesh < 0) cFlesh = 0;
				}
			}
			else
			{
				cFlesh -= 35;
				if (cFlesh < 0) cFlesh = 0;
			}
			
			if (cFlesh < 180) done = true;
		}
		
		return done;
	}
	
	/**
	 * Full flesh only drops to 220. Otherwise the chain up to the head loses flesh first, and this
	 * segment is capped 35 below its leader.
	 */
	public void removeFlesh()
	{
		if (cFlesh == 255)
		{
			cFlesh -= 35;
		}
		else
		{
			int max;
			
			if (cLeader instanceof SnakeBody)
			{
				((SnakeBody)cLeader).removeFlesh();
				max = ((SnakeBody)cLeader).cFlesh;
			}
			else
			{
				((SnakeHead)cLeader).removeFlesh();
				max = ((SnakeHead)cLeader).cFlesh;
			}
			
			if (cFlesh > max-35) cFlesh = max-35;
			if (cFlesh < 0) cFlesh = 0;
		}
	}

	/**
	 * Works like decaySegment, but gains 35 and is done at 255 or above 75.
	 */
	public boolean addFlesh()
	{
		boolean done;
		
		if (cFlesh == 255)
		{
			done = true;
		}
		else
		{
			done = false;
			if (cLeader instanceof SnakeBody)
			{
				if (((SnakeBody)cLeader).addFlesh())
				{
					cFlesh += 35;
					if (cFlesh > 255) cFlesh = 255;
				}
			}
			else
			{
				cFlesh += 35;
				if (cFlesh > 255) cFlesh = 255;
			}
			
			if (cFlesh > 75) done = true;
		}
		
		return done;
	}
	
	public void updateImage()
	{
		int angle=cAngle;
		if (cWiggle) ++angle;
		
		if (cTail) setCurrentImage( sImage[angle]+kTailImageBase );
		else setCurrentImage( sImage[angle]+kImageBase );
		
		setCurrentImageMode( sMode[angle] );
	}
	
	public void preProcess( int frame )
	{
		if ((frame % 3) != 0) return;
		updateImage();
	}
	
	public void postProcess( int frame )
	{
		if ((frame % 3) != 0) return;
		if (cApplet.isSnakeDead()) return;
		// There is no wiggling once the snake is dead or waiting for the next level.
		if (!cWaitForNextLevel) cWiggle = !cWiggle;
	}
}
