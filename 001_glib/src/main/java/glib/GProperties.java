/*
 * Keeps three resizable lists of ints, booleans and strings, each addressed by index and holding
 * at most 255 entries. readFromFile replaces all three from a bit reader. The setters and getters
 * check the index and report out-of-range access through GOutput.throwOB.
 */
package glib;

import java.io.IOException;

public class GProperties
	implements Cloneable
{
	public final static int kMaxCount = 255;

	protected int[] cNumber;
	protected boolean[] cFlag;
	protected String[] cText;

	public final static int kNumber = 0;
	public final static int kFlag = 1;
	public final static int kText = 2;

	public void readFromFile(GBitReader aSource) throws IOException
	{
		// Each count is 8 bits, so a file holds at most 255 of each kind; numbers are 16-bit
		// fields, read after all three counts.
		int numberCount = aSource.pullInt(8);
		int flagCount   = aSource.pullInt(8);
		int textCount   = aSource.pullInt(8);

		cNumber = new int[numberCount];
		for (int i=0;i<numberCount;i++) cNumber[i] = aSource.pullInt(16);
		cFlag = new boolean[flagCount];
		for (int i=0;i<flagCount;i++) cFlag[i] = aSource.pullBoolean();
		cText = new String[textCount];
		for (int i=0;i<textCount;i++) cText[i] = aSource.pullString();
	}

	public GProperties()
	{
		clear();
	}

	public Object clone()
	{
		GProperties a = null;
		try
		{
			a = (GProperties)super.clone();
		}
		catch (CloneNotSupportedException e) {}

		// Each list gets its own array; String references are copied, but String objects cannot
		// change.
		a.cNumber = new int[cNumber.length];
		System.arraycopy(cNumber, 0, a.cNumber, 0, cNumber.length);
		a.cFlag = new boolean[cFlag.length];
		System.arraycopy(cFlag, 0, a.cFlag, 0, cFlag.length);
		a.cText = new String[cText.length];
		System.arraycopy(cText, 0, a.cText, 0, cText.length);

		return a;
	}

	public void clear()
	{
		cNumber = new int[0];
		cFlag = new boolean[0];
		cText = new String[0];
	}

	public void clear(int aNumberCount, int aFlagCount, int aTextCount)
	{
		// A negative count leaves that list unchanged, and kMaxCount is not checked here; new
		// numbers are 0, flags false and texts empty strings, never null.
		if (aNumberCount >= 0) cNumber = new int[aNumberCount];
		if (aFlagCount >= 0) cFlag = new boolean[aFlagCount];
		if (aTextCount >= 0)
		{
			cText = new String[aTextCount];
			for (int i=0;i<aTextCount;i++) cText[i] = "";
		}
	}

	public int getNumberCount()
	{
		return cNumber.length;
	}

	public void setNumberCount(int aNumberCount)
	{
		if ((aNumberCount < 0) || (aNumberCount > kMaxCount))
			GOutput.throwOB("numberCount", aNumberCount, 0, kMaxCount);
		else
		{
			// Resizing keeps the first min(old, new) entries, e.g. 3 numbers grown to 5 add two
			// zeros, and shrunk to 2 drop the third.
			int[] a = cNumber;
			cNumber = new int[aNumberCount];
			if (cNumber.length > a.length)
				System.arraycopy(a, 0, cNumber, 0, a.length);
			else
				System.arraycopy(a, 0, cNumber, 0, cNumber.length);
		}
	}

	public int getNumber(int aNumberIndex)
	{
		if ((aNumberIndex < 0) || (aNumberIndex >= getNumberCount()))
			GOutput.throwOB("index", aNumberIndex, 0, getNumberCount() - 1);
		else
			return cNumber[aNumberIndex];
		// Reached only if GOutput.throwOB returns for a bad index.
		return -1;
	}

	public void setNumber(int aNumberIndex, int aNumber)
	{
		if ((aNumberIndex < 0) || (aNumberIndex >= getNumberCount()))
			GOutput.throwOB("index", aNumberIndex, 0, getNumberCount() - 1);
		else
			cNumber[aNumberIndex] = aNumber;
	}

	public int getFlagCount()
	{
		return cFlag.length;
	}

	public void setFlagCount(int aFlagCount)
	{
		if ((aFlagCount < 0) || (aFlagCount > kMaxCount))
			GOutput.throwOB("flagCount", aFlagCount, 0, kMaxCount);
		else
		{
			boolean[] a = cFlag;
			cFlag = new boolean[aFlagCount];
			if (cFlag.length > a.length)
				System.arraycopy(a, 0, cFlag, 0, a.length);
			else
				System.arraycopy(a, 0, cFlag, 0, cFlag.length);
		}
	}

	public boolean getFlag(int aFlagIndex)
	{
		if ((aFlagIndex < 0) || (aFlagIndex >= getFlagCount()))
			GOutput.throwOB("index", aFlagIndex, 0, getFlagCount() - 1);
		else
			return cFlag[aFlagIndex];
		return false;
	}

	public void setFlag(int aFlagIndex, boolean aFlag)
	{
		if ((aFlagIndex < 0) || (aFlagIndex >= getFlagCount()))
			GOutput.throwOB("index", aFlagIndex, 0, getFlagCount() - 1);
		else
			cFlag[aFlagIndex] = aFlag;
	}

	public int getTextCount()
	{
		return cText.length;
	}

	public void setTextCount(int aTextCount)
	{
		if ((aTextCount < 0) || (aTextCount > kMaxCount))
			GOutput.throwOB("textCount", aTextCount, 0, kMaxCount);
		else
		{
			String[] a = cText;
			cText = new String[aTextCount];
			if (cText.length > a.length)
			{
				System.arraycopy(a, 0, cText, 0, a.length);
				// Added texts become empty strings rather than null.
				for (int i=a.length;i<cText.length;i++) cText[i] = "";
			}
			else
				System.arraycopy(a, 0, cText, 0, cText.length);
		}
	}

	public String getText(int aTextIndex)
	{
		if ((aTextIndex < 0) || (aTextIndex >= getTextCount()))
			GOutput.throwOB("index", aTextIndex, 0, getTextCount() - 1);
		else
			return cText[aTextIndex];
		// null only when GOutput.throwOB returns for a bad index.
		return null;
	}

	public void setText(int aTextIndex, String aText)
	{
		if ((aTextIndex < 0) || (aTextIndex >= getTextCount()))
			GOutput.throwOB("index", aTextIndex, 0, getTextCount() - 1);
		else
			cText[aTextIndex] = aText;
	}
}
