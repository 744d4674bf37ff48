package glib;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/// <summary>Reads information compactly with very little overhead.
/// </summary>
public class BitFileReader {

	protected DataInputStream cInput;

	/**
	 * Bits fetched but not yet returned, kept right-aligned; cBufferSize says how many are valid.
	 */
	protected int cBufferValue;
	protected short cBufferSize;

	/**
	 * Counts bits handed out by pullInt, not file bytes, so it is the position given in errors and
	 * progress.
	 */
	protected int cBitsRead;

	protected int cBitsUsed;
	protected int cValueMask;

	public static final int kMaxIntBits = 32;

	public BitFileReader(File f) throws IOException {

		cInput = new DataInputStream(
			new BufferedInputStream(
				new FileInputStream(f)
				)
			);
		cBufferValue = 0;
		cBufferSize = 0;

		cBitsRead = 0;

		// Each file byte supplies 6 data bits, so the mask is 63 and the byte's upper bits are
		// ignored.
		cBitsUsed = 6;
		cValueMask = (1 << cBitsUsed) - 1;
		}

	public BitFileReader(URL u) throws IOException {

		cInput = new DataInputStream(
			new BufferedInputStream(
				u.openStream()
				)
			);
		cBufferValue = 0;
		cBufferSize = 0;

		cBitsRead = 0;

		// Same 6-bit layout as the File constructor.
		cBitsUsed = 6;
		cValueMask = (1 << cBitsUsed) - 1;
		}

	public BitFileReader(String fileName) throws IOException {
		// access a file relative to current directory

		this(new File(fileName));
		}

	public void close() throws IOException {
		if (cInput == null)
			throw new IOException("BitFileReader.close: no valid file to close");

		cInput.close();

		cInput = null;
		}

	public int getBitsRead() {
		return cBitsRead;
		}

	/**
	 * Returns the bits as an unsigned value, except that pulling 32 bits can give a negative int.
	 * Running out of input throws from readByte.
	 */
	public int pullInt(int bits) throws IOException {
		// pulls an integer from the file using no more than these bits

		if (cInput == null)
			throw new IOException("BitFileReader.pullInt: "
					+ "no valid file to read from"
					);

		// new bits must not exceed maximum bits per integer
		if (bits < 1 || bits > kMaxIntBits)
			throw new IOException("BitFileReader.pullInt: "
					+ "incorrect number of bits (" + bits
					+ ") to read, min = 1, max = " + kMaxIntBits
					+ "; bits read " + getBitsRead()
					);

		int addToValue = 0;
		// Splitting keeps the buffer at most 15 + 6 = 21 bits, so the shifts cannot overflow. The
		// high part is read first. For 20 bits: 4 high bits, then 16 low bits, joined as high <<
		// 16.
		if (bits > 16) {
			// pull a bigger chunk until at most 16 are left
			addToValue = pullInt(bits - 16) << 16;
			bits = 16;
			}

		cBitsRead += bits;
		// With 2 bits buffered, pulling 8 reads two bytes to hold 14 bits, returns the top 8 and
		// keeps the low 6.
		while (cBufferSize < bits) {	// must add to buffer
			// shift buffer to make room for new bits
			cBufferValue = cBufferValue << cBitsUsed;

			// buffer contains no more or less than it did before + new size
			cBufferSize += cBitsUsed;

			// get a new byte from the file and add to end of buffer
			// use only a few bits per file byte
			cBufferValue += cInput.readByte() & cValueMask;
			}

		// return the requested number of bits
		int value = addToValue + ((cBufferValue >> (cBufferSize - bits)) & ((1 << bits) - 1));

		// how much is left?
		cBufferSize -= bits;
		// Clears the returned bits so later shifts cannot carry them into high positions.
		cBufferValue &= (1<<cBufferSize) - 1;

		return value;
		}

	public boolean pullBoolean() throws IOException {
		return pullInt(1) != 0;
		}

	/**
	 * Layout: a 12-bit length (0 to 4095), a 5-bit char width that must be 1 to 16, then one value
	 * of that width per char. A zero length gives an empty string.
	 */
	public String pullString() throws IOException {
		// retrieve a length-prefixed string

		int length = pullInt(12);
		int bitsPerChar = pullInt(5);

		if (bitsPerChar < 1 || bitsPerChar > 16)
			throw new IOException("BitFileReader.pullString: "
					+ "incorrect number of bits per character (" + bitsPerChar + "); "
					+ "bits read: " + getBitsRead()
					);

		char[] a = new char[length];
		for (int i=0;i<length;i++)
			a[i] = (char) pullInt(bitsPerChar);

		return new String(a);
		}

	/**
	 * Decodes length values. Layout: the symbol count, then each symbol's value, both indexBitSize
	 * wide; the code tree shape; then, per entry, a streak flag, an optional 5-bit repeat count
	 * and the code bits. A count of one fills the array with one value and reads no more. A count
	 * of zero throws.
	 */
	public int[] decompress(int length, int indexBitSize) throws IOException {
		int numberSymbols = pullInt(indexBitSize);

		if (numberSymbols == 1) {
			int symbolValue = pullInt(indexBitSize);
			int[] a = new int[length];
			for (int i=0;i<length;i++)
				a[i] = symbolValue;
			return a;
			}

		int[] symbolValue = new int[numberSymbols];

		for (int i=0;i<numberSymbols;i++)
			symbolValue[i] = pullInt(indexBitSize);

		int[] numberCodesEachBitSize = new int[numberSymbols + 1];

		for (int i=0;i<numberCodesEachBitSize.length;i++)
			numberCodesEachBitSize[i] = 0;

		int[] codeValue = new int[numberSymbols];
		int[] codeNumberBits = new int[numberSymbols];

		// read in each codes bit length
		int bitLength = 0;
		int lastLeaves = 1;
		int numberCodes;
		int maxBitLength = 0;
		int branches;
		// Each depth has 2 nodes for every branch at the depth above. Zero bits count the nodes
		// that branch again, ended by a one bit; the rest are leaves. Example: depth 1 has 2 nodes
		// and 1 branch, so 1 leaf; depth 2 has 2 nodes and 0 branches, so 2 leaves, and max is 2.
		while (maxBitLength == 0) {
			bitLength++;

			// Bounds the depth by the symbol count so a malformed tree stops early.
			if (bitLength >= numberCodesEachBitSize.length)
				throw new IOException("BitFileReader.decompress: "
						+ "too many code lengths (" + bitLength
						+ ") for " + numberSymbols + " symbols; bits read " + getBitsRead()
						);

			numberCodes = lastLeaves * 2;

			// pull branch marks, terminated by a set bit
			branches = 0;
			while (!pullBoolean())
				branches++;

			numberCodesEachBitSize[bitLength] = numberCodes - branches;

			lastLeaves = branches;

			if (lastLeaves == 0)
				maxBitLength = bitLength;
			}

		// specify code values based on bit lengths
		int iCode = 0;
		int code = 0;

		// Codes are assigned longest first, counting up left-justified in maxBitLength bits.
		// Symbols take codes in the order their values were read. For the tree above: 00, 01, then
		// 10. The later right shift turns 10 into the 1-bit code 1.
		for (int bits=maxBitLength;bits>0;bits--) {
			if (numberCodesEachBitSize[bits] != 0) {	// these codes exist

				for (int j=0;j<numberCodesEachBitSize[bits];j++) {
					// More leaves than symbols means the tree does not match the count.
					if (iCode >= numberSymbols)
						throw new IOException("BitFileReader.decompress: "
								+ "more codes than symbols (" + numberSymbols
								+ "); bits read " + getBitsRead()
								);
					codeValue[iCode] = code;
					codeNumberBits[iCode] = bits;
					iCode++;
					code += 1 << (maxBitLength - bits);
					}
				}
			}

		// authoritative values for left justified codes
		for (int i=0;i<numberSymbols;i++)
			codeValue[i] = codeValue[i] >> (maxBitLength - codeNumberBits[i]);

		// streak identity and length
		boolean inStreak;
		int streakLength = 0;
		int streakEntity = -1;

		// match progress
		boolean symbolFound;
		int matchedBits;
		int matchedValue;

		// decoded output
		int frag[] = new int[length];

		// pull each entity's code and treat it
		for (int i=0;i<length;) {

			// Marks the slot only until a code matches; a match always overwrites it, or an
			// exception is thrown.
			frag[i] = -1;

			// determine if a new streak must be extracted
			if (pullBoolean()) {
				// a new series of repeats is encoded
				inStreak = true;

				// pull the number of extra repeats
				streakLength = pullInt(5) + 1;
				}
			else
				inStreak = false;

			symbolFound = false;
			matchedBits = 0;
			matchedValue = 0;

			// Reads one bit at a time until the bits equal a code of the same length; prefix-free
			// codes make the match unique. Gives up once more bits were read than the longest code
			// has.
			while (!symbolFound) {

				matchedValue <<= 1;
				matchedValue += pullInt(1);
				matchedBits++;

				// see if the bistream value exists as a code
				for (int ic=0;ic<numberSymbols;ic++)
					if ((codeNumberBits[ic] == matchedBits)
					&& (codeValue[ic] == matchedValue)) {

						if (inStreak)
							frag[i] = streakEntity = symbolValue[ic];
						else
							frag[i] = symbolValue[ic];

						symbolFound = true;
						}

				if (matchedBits > maxBitLength)
					throw new IOException("BitFileReader.decompress: "
							+ "Failed to find match " + i);
				}

			// A set flag means the symbol is followed by 1 to 32 copies (5-bit count plus one).
			// The check keeps them inside the array.
			if (inStreak) {
				i++;

				if (streakLength > length - i)
					throw new IOException("BitFileReader.decompress: "
							+ "streak of " + streakLength + " exceeds remaining length "
							+ (length - i) + " at " + i
							);

				// i already points past the decoded symbol, so the copies follow it.
				for (int j=0;j<streakLength;i++,j++)
					frag[i] = streakEntity;
				}
			else
				i++;
			}

		return frag;
		}

}
