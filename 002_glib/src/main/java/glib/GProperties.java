/*
 * Stores three separate indexed arrays of integers, booleans and strings, each resizable up to 255
 * entries. readFromFile fills all three from a bit stream, clear and the count setters replace or
 * resize them, and the getters and setters check indices through GOutput.
 */
package glib;

import java.io.IOException;

//
// A list of world or object properties.
//
// Properties are a mixed array of numbers, flags and text.
//
public class GProperties
implements Cloneable
{
public static final int kMaxCount = 0xFF;
public static final int kNumber = 0, kFlag = 1, kText = 2;

/**
 * Each array's length is that property kind's count; constructor, clear, readFromFile and the
 * count setters all assign a new array, never null.
 */
protected int [] cNumber;
protected boolean [] cFlag;
protected String [] cText;

//
// Operations
//

public GProperties()
{ clear(); }

public void readFromFile(BitFileReader fileReader)
throws IOException
{
	// Read number of properties
	int numberCount = fileReader.pullInt(8);
	// Layout is three 8-bit counts, then each number as 16 bits, each flag as 1 bit and each text
	// as a string; 8-bit counts top out at 255, matching kMaxCount.
	int flagCount = fileReader.pullInt(8);
	int textCount = fileReader.pullInt(8);
	int index;
	
	// Read properties
	cNumber = new int [numberCount];
	
	for (index = 0; index < numberCount; index++)
		cNumber[index] = fileReader.pullInt(16);
	
	cFlag = new boolean [flagCount];
	
	for (index = 0; index < flagCount; index++)
		cFlag[index] = fileReader.pullBoolean();
	
	cText = new String [textCount];
	
	for (index = 0; index < textCount; index++)
		cText[index] = fileReader.pullString();
	
}

public Object clone()
{
	GProperties theClone = null;
	
	try
	{ theClone = (GProperties) super.clone(); }
	catch (CloneNotSupportedException theException)
	{ }
	
	// Numbers
	theClone.cNumber = new int [cNumber.length];
	// New arrays keep the clone's counts and values independent of the original.
	System.arraycopy(cNumber, 0, theClone.cNumber, 0, cNumber.length);
	
	// Flags
	theClone.cFlag = new boolean [cFlag.length];
	System.arraycopy(cFlag, 0, theClone.cFlag, 0, cFlag.length);
	
	// Text
	theClone.cText = new String [cText.length];
	System.arraycopy(cText, 0, theClone.cText, 0, cText.length);
	
	return theClone;
}

//
// Assignment
//

/* Also in constructor. */
public void clear()
{
	cNumber = new int [0];
	cFlag = new boolean [0];
	cText = new String [0];
	
}

/* A negative count leaves that array unchanged. */
public void clear(int countNumbers, int countFlags, int countText)
{
	if (countNumbers >= 0) cNumber = new int [countNumbers];
	if (countFlags >= 0) cFlag = new boolean [countFlags];
	if (countText >= 0)
	{
		// New text slots are filled with "" so getText returns an empty string, not null, for
		// them.
		cText = new String [countText];
		for (int index = 0; index < countText; index++)
			cText[index] = "";
		
	}
	
}

//
// Accessing
//

/* Numbers

   Add a new number property *at the end* such that existing properties are still recognized. */
public int getNumberCount()
{ return cNumber.length; }

public void setNumberCount(int numberCount)
{
	if ((numberCount < 0) || (numberCount > kMaxCount))
	{ GOutput.throwOB("numberCount", numberCount, 0, kMaxCount); return; }
	
	// Resizing keeps the leading entries: e.g. 3 numbers resized to 5 keep all three and add two
	// zeros; resized to 2 keep the first two.
	int [] numberArray = cNumber;
	
	cNumber = new int [numberCount];
	
	if (cNumber.length > numberArray.length)
		System.arraycopy(numberArray, 0, cNumber, 0, numberArray.length);
	else
		System.arraycopy(numberArray, 0, cNumber, 0, cNumber.length);
	
}

public int getNumber(int index)
{
	// On a bad index, when GOutput does not throw, the getter returns -1, which can also be a
	// stored value; getFlag and getText return false and null the same way.
	if ((index < 0) || (index >= getNumberCount()))
	{ GOutput.throwOB("index", index, 0, getNumberCount() - 1); return -1; }
	
	return cNumber[index];
}

public void setNumber(int index, int number)
{
	if ((index < 0) || (index >= getNumberCount()))
	{ GOutput.throwOB("index", index, 0, getNumberCount() - 1); return; }
	
	cNumber[index] = number;
	
}

/* Flags */
public int getFlagCount()
{ return cFlag.length; }

public void setFlagCount(int flagCount)
{
	if ((flagCount < 0) || (flagCount > kMaxCount))
	{ GOutput.throwOB("flagCount", flagCount, 0, kMaxCount); return; }
	
	boolean [] flagArray = cFlag;
	
	cFlag = new boolean [flagCount];
	
	if (cFlag.length > flagArray.length)
		System.arraycopy(flagArray, 0, cFlag, 0, flagArray.length);
	else
		System.arraycopy(flagArray, 0, cFlag, 0, cFlag.length);
	
}

public boolean getFlag(int index)
{
	if ((index < 0) || (index >= getFlagCount()))
	{ GOutput.throwOB("index", index, 0, getFlagCount() - 1); return false; }
	
	return cFlag[index];
}

public void setFlag(int index, boolean flag)
{
	if ((index < 0) || (index >= getFlagCount()))
	{ GOutput.throwOB("index", index, 0, getFlagCount() - 1); return; }
	
	cFlag[index] = flag;
	
}

/* Text */
public int getTextCount()
{ return cText.length; }

public void setTextCount(int textCount)
{
	if ((textCount < 0) || (textCount > kMaxCount))
	{ GOutput.throwOB("textCount", textCount, 0, kMaxCount); return; }
	
	String [] textArray = cText;
	
	cText = new String [textCount];
	
	if (cText.length > textArray.length)
	{
		System.arraycopy(textArray, 0, cText, 0, textArray.length);
		
		// Slots added when growing get "", as clear does.
		for (int index = textArray.length; index < cText.length; index++)
			cText[index] = "";
		
	}
	else
		System.arraycopy(textArray, 0, cText, 0, cText.length);
	
}

public String getText(int index)
{
	if ((index < 0) || (index >= getTextCount()))
	{ GOutput.throwOB("index", index, 0, getTextCount() - 1); return null; }
	
	return cText[index];
}

public void setText(int index, String theText)
{
	if ((index < 0) || (index >= getTextCount()))
	{ GOutput.throwOB("index", index, 0, getTextCount() - 1); return; }
	
	// Stores theText as given, so null can be placed here.
	cText[index] = theText;
	
}

}
