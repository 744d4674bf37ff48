package glib;

import java.io.PrintStream;

//
// Static log/diagnostics output and self-check/exception throwing (input checks).
//
public class GOutput
{
/* Mute all output. */
public static boolean sMute = false;

/* If sThrowExceptions is false, then sTraceStack triggers a stack trace. */
public static boolean sThrowExceptions = true;
/**
 * The stack trace runs only after a logged message, because a thrown exception leaves before
 * reaching it.
 */
public static boolean sTraceStack = true;

protected static PrintStream sOutputStream = System.out;

//
// Assignment
//

/* Redirect output; null restores System.out. */
public static void setOutputStream(PrintStream outputStream)
{
	if (outputStream != null)
		sOutputStream = outputStream;
	else
		sOutputStream = System.out;

}

//
// Library output
//

public static void logln(String message)
{
	log(message + "\n");
}

public static void log(Object message)
{
	if (!sMute)
		sOutputStream.print(message.toString());

}

//
// Throwing errors
//

/* Throw a generic runtime exception. */
public static void throwRuntime(String message)
{
	// When muted, checks return quietly, so callers go on with their own fallback values.
	if (sMute)
		return;
	
	if (sThrowExceptions)
	{
		throw new RuntimeException(message);
	}
	else
		logln(message);
	
	if (sTraceStack)
		(new Throwable()).printStackTrace(sOutputStream);

}

/* Throw an out-of-bounds exception. */
public static void throwOB(String name, int value, int baseIndex, int lastIndex)
{
	if (sMute)
		return;
	
	if (sThrowExceptions)
	{
		// An empty range, such as an index check on an empty array (0 to -1), is reported as an
		// illegal state.
		if (baseIndex <= lastIndex)
			throw new IllegalArgumentException(name + " == " + value + "; valid values: " + baseIndex + "-" + lastIndex);
		else
			throw new IllegalStateException(name + " == " + value + "; no valid values");
	}
	else
	{
		if (baseIndex <= lastIndex)
			logln("Illegal argument: " + name + " == " + value + "; valid values: " + baseIndex + "-" + lastIndex);
		else
			logln("Illegal state: " + name + " == " + value + "; no valid values");
	}
	
	if (sTraceStack)
		(new Throwable()).printStackTrace(sOutputStream);

}

}
