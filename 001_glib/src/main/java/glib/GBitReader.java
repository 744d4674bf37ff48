/*
 * Reads a bit stream in which each input byte carries only its low six data bits, joined most
 * significant first. pullInt is the base reader; pullBoolean and pullString build on it, and
 * decompress decodes a prefix-coded, run-length sequence of values. Leftover bits stay in
 * cBufferValue and cBufferSize between calls, so values must be pulled in the order they were
 * written.
 */
package glib;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

/**
 * Read in a bit-compressed data file, six data bits per stored byte.
 */

public class GBitReader {

    // *** constants ***********************

    public static final int kMaxIntBits = 32;

    // *** instance variables **************

    protected int cBitsUsed;      // data bits taken from each byte of the file
    /**
     * With six bits used the mask is 63, so the top two bits of each byte are dropped.
     */
    protected int cValueMask;    // mask for the data bits of a byte
    protected int cBufferValue;         //bits buffered but not yet returned

    /**
     * Counts data bits handed out by pullInt, not bytes taken from the stream.
     */
    protected int cBitsRead;

    protected short cBufferSize;            //number of buffered bits

    protected DataInputStream cInput;

//  Constructors & File I/O;

/**
*
*  Constructor method for files.
*
*/
    public GBitReader (File inFile) throws IOException
    {
                cInput= new DataInputStream(new BufferedInputStream(new FileInputStream(inFile)));
        cBufferValue= 0;
        cBufferSize= 0;
        cBitsRead= 0;

        cBitsUsed= 6;
        cValueMask= (1 << cBitsUsed)-1;

    }

/**
*
*  Constructor method for URL reference.
*
*/
    public GBitReader (URL inURL) throws IOException {

        cInput= new DataInputStream(new BufferedInputStream(inURL.openStream()));
        cBufferValue= 0;
        cBufferSize= 0;
        cBitsRead= 0;

        cBitsUsed= 6;
        cValueMask= (1 << cBitsUsed)-1;
    }

/**
*
*  Constructor method for filenames.
*
*/
    public GBitReader (String inFileName) throws IOException
    {
                this (new File(inFileName));
    }

    /**
    *
    *  Close current file.
    *
    **/
    public void close () throws IOException
    {
           if (cInput==null)
              throw(new IOException("GBitReader.close(): no valid file to close"));
           cInput.close();
           cInput= null;
    }

    /** Return cumulative bits read from file **/
    public int getBitsRead ()
    {
        return cBitsRead;
    }

    public int pullInt (int bitCount) throws IOException
    {
         int output;
         int returnValue;

         if (cInput==null)
            throw(new IOException("GBitReader.pullInt(): no valid file to read from"));

         if (bitCount<1 || bitCount>GBitReader.kMaxIntBits)
            throw(new IOException("GBitReader.pullInt(): incorrect number of bits ("+
                                                  bitCount+") to read, min = 1, "+
                                                  "max = "+GBitReader.kMaxIntBits+"; "+
                                                  "bits read "+getBitsRead()));

         // Requests over 16 bits are split: the high bitCount-16 bits come first from a recursive
         // call and are shifted up, then the low 16 are read here; 20 bits become 4 then 16. The
         // buffer thus stays under 22 bits, at most 15 left plus 6 new.
         if (bitCount>16)
         {
              output= pullInt(bitCount-16) << 16;
              bitCount= 16;
     }
     else
         output=0;

         cBitsRead+= bitCount;


         // Bytes are added six bits at a time until enough are buffered; for 8 bits from an empty
         // buffer, two bytes give 12 bits, the top 8 are returned and the low 4 kept. At end of
         // stream readByte throws EOFException.
         while (cBufferSize<bitCount)
         {
              cBufferValue = ((cBufferValue << cBitsUsed)
                                 + (cInput.readByte() & cValueMask));
              cBufferSize += cBitsUsed;
         }

         returnValue= (cBufferValue >> (cBufferSize-bitCount))
                                & ((1 << bitCount)-1);

         output += returnValue;

         cBufferSize -= bitCount;

         cBufferValue = (cBufferValue
                           & ((1 << cBufferSize)-1));

         return output;
    }

    public boolean pullBoolean () throws IOException
    {
           return (pullInt(1)!=0);
    }

    public String pullString () throws IOException
    {
           int i;
           // A string is a 12-bit length, so up to 4095 characters, a 5-bit width that must be 1
           // to 16, then each character at that width; "Hi" at 7 bits takes 12+5+14 = 31 bits.
           int length= pullInt(12);
           int bitsPerChar= pullInt(5);

           if (bitsPerChar<1 || bitsPerChar>16)
               throw (new IOException("GBitReader.pullString(): incorrect number of bits per character ("+
                                      bitsPerChar+"); bits read: "+
                                      getBitsRead()));

     char [] chars= new char [length];
     for (i=0; i<length; i++)
     {
                   chars[i]= (char)pullInt(bitsPerChar);
     }
     return new String(chars);
    }


    public int [] decompress (int maxValues, int maxBits) throws IOException
    {
         int i,j;
         int [] output;

         int value;
         int decodedValue=0;

         int [] sourceValue;
         int [] codeValue;
         int [] codeLength;
         int [] symbolLength;

         int currentLength;
         int currentLimit;
         int code,temp;
         boolean found;

         int count= pullInt(maxBits);

         // A table of one value needs no codes: all maxValues entries get that value.
         if (count==1)
         {
            // special case for single values
            value= pullInt(maxBits);
            output= new int [maxValues];
            for (i=0; i< maxValues;i++)
               output[i]= value;
            return output;
       }

       // clear symbol buffer
       symbolLength= new int [count+1];
       for (i=0; i< symbolLength.length;i++)
            symbolLength[i]= 0;

        // read in source values
        sourceValue= new int [count];
        for (i=0; i< count;i++)
               sourceValue[i]= pullInt(maxBits);

          // read in code lengths
        i=0;
        // Code lengths come level by level: open codes double at each level, a unary count of
        // zeros before a one says how many stay open, and the rest are codes of length i. Reading
        // stops when none stay open, leaving the longest length in currentLimit; bits 01 then 1
        // give one code of length 1 and two of length 2.
        currentLength= 1;
        currentLimit= 0;

        while (currentLimit==0)
        {
            i++;
        currentLimit= currentLength << 1;
        code= 0;
        while (!pullBoolean())code++;
        symbolLength[i]=currentLimit-code;
        currentLength= code;
        if (currentLength==0)
               currentLimit=i;
        else
               currentLimit= 0;
       }

       // assign code values, longest codes first
       code= 0;
       // Codes are assigned longest first in source order, counted at the longest length and then
       // shifted down; for lengths 2,2,1 the first two source values get 00 and 01 and the third
       // gets 1.
       temp= 0;
       codeValue= new int[count];
       codeLength= new int[count];
       for (j=currentLimit; j>0; j--)
           if (symbolLength[j]!=0)
              for (i=0; i< symbolLength[j];i++)
              {
                codeValue[temp]= code;
                codeLength[temp]= j;
                temp++;
                code+= 1 << (currentLimit-j);
              }

     // shear code values to proper length
     for (i=0; i< codeLength.length;i++)
             codeValue[i]= codeValue[i] >> (currentLimit-codeLength[i]);

      // use code to decompress
      decodedValue= 0;
      output= new int [maxValues];
      for (i=0;i< maxValues;i++)
          output[i]= -1;
      i=0;
      // Each run starts with a flag: when set, a 5-bit field gives 1 to 32 and the value is
      // written that many times plus one, so 2 to 33 copies, otherwise once. The code is read a
      // bit at a time until one of that length matches, and decoding fails once it grows past the
      // longest length.
      while (i< maxValues)
      {
        if (pullBoolean())
            value= pullInt(5)+1;
        else
            value= 0;

        j=0;
        code= 0;
        currentLength= 1;

        found=false;
        while (!found)
        {
              code=(code << 1) + pullInt(1);
              for (j=0; j< codeValue.length;j++)
                  if (codeLength[j]==currentLength && codeValue[j]==code)
                  {
                     decodedValue=sourceValue[j];
                     found=true;
                  }
              if (currentLength>currentLimit)
                    throw(new IOException("GBitReader.decompress(): Failed to find match "+i));
              currentLength++;
        }

        for (j=0; j< value+1; j++)
         output[i+j]=decodedValue;

        i+=value+1;
    }
    return output;
    }

}
