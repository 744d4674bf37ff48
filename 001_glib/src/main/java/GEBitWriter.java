import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**Bitwise output to an ASCII text file with the following coding:
<ul>
<li>6 bits per output byte, added to a base value of 64.
</ul>
*/
public class GEBitWriter{
	/**
	 * Bits go out most significant first, six per character, each written as 64 plus those bits
	 * (64..127). For example, 000011 becomes 67.
	 */
	public static final int kMaxIntBits=32;

	/**Number of bits stored in each output character.
	*/
	protected int cBitsUsed;
	/**Mask to get cBitsUsed bits of a value.
	*/
	protected int cValueMask;
	/**Base value added to each output character,
	keeping the output in the printable ASCII range.
	*/
	protected int cBaseByte;
	/**
	 * Characters collect in cOutputArray and reach the file only in close().
	 */
	protected PrintWriter cOutputWriter;
	protected CharArrayWriter cOutputArray;
	/**This value contains the upper bits of the actual input value,
	with cBufferSize number of bits used.
	*/
	protected int cBufferValue;
	/**Number of bits used in cBufferValue.
	*/
	protected int cBufferSize;
	/**Number of bits written to the file.
	*/
	protected int cBitsWritten;
	
	public GEBitWriter(File aFile) throws IOException{
		cOutputWriter=new PrintWriter(new FileOutputStream(aFile));
		cOutputArray=new CharArrayWriter();
		cBufferValue=0;
		cBufferSize=0;
		cBitsWritten=0;
		cBitsUsed=6;
		cValueMask=63;
		cBaseByte=64;
	}

	public GEBitWriter(String filename) throws IOException{
		this(new File(filename));
	}
	
	public void close() throws IOException{
		if (cOutputWriter==null) throw new IOException(
			"GEBitWriter.close: no valid file to close");
		// Pads a partial character with zero bits (2 buffered bits get 4 zeros); the padding
		// counts in getBitsWritten.
		if (cBufferSize>0) pushInt(cBitsUsed-cBufferSize,0);
		cOutputArray.writeTo(cOutputWriter);
		cOutputWriter.close();
		cOutputWriter=null;
	}
	
	public int getBitsWritten(){
		return cBitsWritten;
	}

	/**Push value using only a given number of bits. All higher bits are ignored.
	(E.g. pushInt (5,7) pushes 00111 to the file.)
	*/
	public void pushInt(int bits,int val) throws IOException{
		if (cOutputWriter==null) throw new IOException(
			"GEBitWriter.pushInt: no valid file to write to");
		if (bits<1 || bits>kMaxIntBits) throw new IOException(
			"GEBitWriter.pushInt: incorrect number of bits ("+bits+
			") to push, min = 1, max = "+kMaxIntBits+
			"; bits written: "+getBitsWritten());
		// The upper part goes first, so at most 5 leftover bits shifted by 16 still fit an int.
		// For example, pushInt(20,v) pushes 4 upper bits, then 16.
		if (bits>16){
			pushInt(bits-16,val>>16);
			bits=16;
		}
		//shift remaining bits
		cBufferValue<<=bits;
		cBufferSize+=bits;
		//write lowest bits of given value to the remaining space
		cBufferValue+=(val & ((1<<bits)-1));
		cBitsWritten+=bits;
		//check if new byte should be written
		while (cBufferSize>=cBitsUsed){
			// Takes the oldest six of the cBufferSize bits in use.
			int outValue=cBaseByte+((cBufferValue>>(cBufferSize-cBitsUsed))&cValueMask);
			//write it
			cOutputArray.write(outValue);
			//drop pushed bits (no left shift!!)
			cBufferSize-=cBitsUsed;
			// Keeps only the unwritten bits; when cBufferSize is 0 the buffer clears.
			cBufferValue&=((1<<cBufferSize)-1);
		}
	}
	
	public void pushBoolean(boolean val) throws IOException{
		if (val) pushInt(1,1); else pushInt(1,0);
	}
	
	public void pushString(int maxBits,String str) throws IOException{
		int len=str.length();
		if (maxBits<7||maxBits>16) throw new IOException(
			"GEBitWriter.pushString: incorrect number of bits ("+maxBits+
			") to push, min = 7, max = 16; bits written: "+
			getBitsWritten());
		// The length field has 12 bits, so 4095 characters at most.
		if (len<0||len>4095) throw new IOException(
			"GEBitWriter.pushString: incorrect length ("+len+
			") of string to push; bits written: "+getBitsWritten());
		char[] buf=new char[len];
		// The layout is a 12-bit length, then maxBits in 5 bits, then each char in maxBits bits
		// with its higher bits dropped.
		pushInt(12,len);
		pushInt(5,maxBits);
		str.getChars(0,len,buf,0);
		for (int i=0;i<len;i++) pushInt(maxBits,buf[i]);
	}

	public void pushString(String str) throws IOException{
		pushString(16,str);
	}
	
	/**Huffman-encode a list of values, with run-length encoding of repeated values.
	Symbols in the header are written with the given number of bits.
	*/
	public void compress(int[] list,int bits) throws IOException{
		if (list==null) throw new IOException(
			"GEBitWriter.compress: no data to compress");
		int len=list.length;
		//find number of contained symbols (and frequency)
		int[] symbol=new int[len];
		int[] frequency=new int[len];
		symbol[0]=list[0];
		frequency[0]=1;
		int size=1;
		for (int i=1;i<len;i++){
			boolean alreadyCovered=false;
			for (int sym=0;sym<size;sym++)
				if (list[i]==symbol[sym]){
					frequency[sym]+=1;
					alreadyCovered=true;
				}
			if (!alreadyCovered){
				symbol[size]=list[i];
				frequency[size]+=1;
				size+=1;
			}
		}
		// A single symbol writes only the count and that symbol; no tree or data follow.
		if (size==1){
			//only one symbol: write the symbol count and the symbol itself
			pushInt(bits,size);
			pushInt(bits,symbol[0]);
		} else {
		//keep only the used entries, sorted by frequency
		int[] usedSymbol=new int[size];
		System.arraycopy(symbol,0,usedSymbol,0,size);
		symbol=usedSymbol;
		int[] usedFrequency=new int[size];
		System.arraycopy(frequency,0,usedFrequency,0,size);
		frequency=usedFrequency;
		// The sort is ascending, so index 0 is the rarest symbol.
		sort(frequency,symbol);
		//initialisation of binary tree (leafs and nodes)
		//number of possible nodes
		int treeSize=2*size-1;
		int[] leftChild=new int[treeSize];
		int[] rightChild=new int[treeSize];
		int[] weight=new int[treeSize];
		boolean[] checked=new boolean[treeSize];
		int[] level=new int[treeSize];
		int[] bitCode=new int[treeSize];
		//leaves ([0..size[)
		for (int i=0;i<size;i++){
			leftChild[i]=-1;
			rightChild[i]=-1;
			weight[i]=frequency[i];
			checked[i]=false;
			level[i]=-1; //filled in next step
		}
		//nodes
		for (int i=size;i<treeSize;i++){
			leftChild[i]=-1;
			rightChild[i]=-1;
			weight[i]=-1;
			checked[i]=false;
			level[i]=-1;  //filled in next step
		}
		//create tree
		for (int par=size;par<treeSize;par++){
			//find the two unused nodes with smallest weight
			int child0,child1; //-1 as no valid value if no space left
			child0=-1; child1=-1;
			// Each parent joins the two unmerged nodes of least weight below its index. Two always
			// remain, so neither child stays -1.
			for (int i=0;i<par;i++)
				if (!checked[i]){
					if (child0<0) child0=i;
					else if (child1<0) child1=i;
					else if (weight[child0]>weight[child1]){
						if (weight[i]<weight[child0])
							child0=i;
					} else if (weight[i]<weight[child1])
							child1=i;
				}
			//use found children for current parent
			leftChild[par]=child0;
			rightChild[par]=child1;
			weight[par]=weight[leftChild[par]]+weight[rightChild[par]];
			checked[leftChild[par]]=true;
			checked[rightChild[par]]=true;
		}
		//find length of path to each node in the tree
		//(starting from top, the root has the highest index)
		level[treeSize-1]=0;
		// Parents have higher indices than their children, so a descending pass reaches every node
		// after its parent.
		for (int i=(treeSize-1);i>=0;i--){
			if (leftChild[i]>=0) level[leftChild[i]]=level[i]+1;
			if (rightChild[i]>=0) level[rightChild[i]]=level[i]+1;
		}
		// Leaf 0, the rarest, is taken as deepest and sets the longest code.
		int maxLevel=level[0];
		//assign code to each leaf
		int code=0;
		// Leaves in index order get consecutive codes aligned to maxLevel bits. For example,
		// levels 3,3,2,1 give 000,001,010,100, shifted below to 000,001,01,1.
		for (int lev=0;lev<size;lev++){
			bitCode[lev]=code;
			code+=1<<(maxLevel-level[lev]);
		}
		//count inner nodes (except the root) per level
		int[] bitsPerLevel=new int[maxLevel];
		for (int lev=0;lev<maxLevel;lev++)
			bitsPerLevel[lev]=0;
		for (int lev=size;lev<(treeSize-1);lev++)
			bitsPerLevel[level[lev]]+=1;

		//create word with reference to symbols
		int[] symNumber=new int[list.length];
		for (int i=0;i<list.length;i++)
			for (int sym=0;sym<size;sym++)
				if (list[i]==symbol[sym])
					symNumber[i]=sym;
		//output: number of symbols, symbols, tree shape, data
		pushInt(bits,size);
		//symbols
		for (int i=0;i<size;i++)
			pushInt(bits,symbol[i]);
		//translate to right part of bitcodes
		for (int lev=0;lev<size;lev++)
			bitCode[lev]=bitCode[lev]>>(maxLevel-level[lev]);	
		//tree shape: per level a false bit for each inner node, then a true bit
		for (int lev=1;lev<maxLevel;lev++){
			for (int i=0;i<bitsPerLevel[lev];i++) pushBoolean(false);
			pushBoolean(true); //postfix
		}
		// The closing bit ends the shape; for levels 3,3,2,1 the shape reads 0 1 0 1 1.
		pushBoolean(true);
		//data with run-length encoding of repeated values
		int itemIndex=0;
		while(itemIndex<list.length){
			//count following identical values (up to 32)
			int sameVals=0;
			// A run covers sameVals+1 items, at most 33.
			while (
				(itemIndex+sameVals+1<list.length) &&
				(sameVals<32) &&
				symNumber[itemIndex]==symNumber[itemIndex+sameVals+1])
				sameVals+=1;	
			// A run is used only when strictly shorter, which never holds for sameVals 0, so
			// sameVals-1 fits 5 bits. For example, with a 2-bit code and sameVals 2 a run costs 8
			// bits against 9.
			if (((6+level[symNumber[itemIndex]])) //run: 1 flag bit, 5 count bits and the code
			< //or every value individually: 1 flag bit and the code each
			((level[symNumber[itemIndex]]+1)*(sameVals+1))){
				//code the values as one run
				pushBoolean(true);
				pushInt(5,sameVals-1);
				pushInt(level[symNumber[itemIndex]],bitCode[symNumber[itemIndex]]);
			} else {
				for (int i=0;i<(sameVals+1);i++){
					pushBoolean(false);
					pushInt(level[symNumber[itemIndex]],bitCode[symNumber[itemIndex]]);
				}
			}
			//skip all processed items
			itemIndex+=sameVals+1;
		}
		}
	}
	
	/**Shell sort of two lists (the second ordered by the first used as keys).
	*/
	protected void sort(int[] keys, int[] values){
		// Shell sort, ascending by key with gaps n/2 down to 1; values move with their keys, and
		// equal keys may change order.
		int i,j,h,n=keys.length,v0,v1;
		h=n/2;
		while (h>=1){
			for (i=h;i<n;i++){
				v0=keys[i]; v1=values[i]; j=i;
				while ((j>=h) &&  (v0<keys[j-h])){
					keys[j]=keys[j-h];
					values[j]=values[j-h];
					j=j-h;
				}
				keys[j]=v0;
				values[j]=v1;
			}
			h=h/2;
		}
	}
}
