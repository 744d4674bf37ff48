package glib;

/**
 * Interface used to register objects to be notified as level data loads.
 */
public interface GLoadListener
{
	/**
	 * Invoked to report progress loading the current level.
	 *
	 * @param newProgress Progress loading the current level.
	 */
	public void newProgress(int newProgress);
}//end interface GLoadListener
