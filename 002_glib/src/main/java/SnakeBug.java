/*
 * A bug that wanders on its own. It keeps one of four directions, may switch every tenth frame,
 * alternates its image mode each frame, and leaves the level after the head marks it eaten.
 */
import glib.GSprite;

public class SnakeBug extends GSprite
{
	static SnakeIIApplet cApplet;
	
	int cDirection;
	boolean cFlipped;
	boolean cEaten;
	
	public SnakeBug(int prototypeIndex)
	{
		super(prototypeIndex);
		cDirection=(int)(Math.random()*4.0);
		cFlipped=(Math.random()>=0.5);
		cEaten=false;
	}
	
	public void preProcess(int frame)
	{
		if ((frame % 10)==0)
		{
			// Gives a 40% chance, on every tenth frame, of drawing a new direction, which may
			// repeat the current one.
			if (Math.random()>0.6) cDirection=(int)(Math.random()*4.0);
		}
		cFlipped=(frame % 2)==0;
		
		if      (cDirection==0) setSpeed(    0, -1024 );
		else if (cDirection==1) setSpeed( 1024,     0 );
		else if (cDirection==2) setSpeed(    0,  1024 );
		else if (cDirection==3) setSpeed(-1024,     0 );
		
		if (cDirection==0 && cFlipped)
		{
			setCurrentImageMode( 4 );
		}
		else if (cDirection==0)
		{
			setCurrentImageMode( 0 );
		}
		else if (cDirection==1 && cFlipped)
		{
			setCurrentImageMode( 7 );
		}
		else if (cDirection==1)
		{
			setCurrentImageMode( 1 );
		}
		else if (cDirection==2 && cFlipped)
		{
			setCurrentImageMode( 6 );
		}
		else if (cDirection==2)
		{
			setCurrentImageMode( 2 );
		}
		else if (cDirection==3 && cFlipped)
		{
			setCurrentImageMode( 5 );
		}
		else if (cDirection==3)
		{
			setCurrentImageMode( 3 );
		}
	}
	
	public void postProcess(int frame)
	{
		// cEaten is set by the head's collision handling; in flesh mode each eaten bug adds one to
		// the spawn count.
		if (cEaten)
		{
			cApplet.cLevel.removeSprite( this );
			if (cApplet.getGameMode() == SnakeIIApplet.kFleshMode)
				cApplet.cBugsToSpawn++;
		}
	}
}
