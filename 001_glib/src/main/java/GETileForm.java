/*
 * Edits tile forms: the instance methods insert, copy, remove, swap and reorder the images of one
 * tile form in cImage, and the static methods do the same to the shared sTileForm list. Each
 * static edit that shifts or swaps entries passes the index change to every level through
 * insertReference, removeReference or switchReferences. The move methods are built from duplicate,
 * swap and remove, so they depend on how those shift indices. The writers put out tile form data
 * and property labels, and sLabel holds those labels by type, sized by the static property counts.
 */
import glib.GBitReader;
import glib.GFactory;
import glib.GLevel;
import glib.GOutput;
import glib.GPixels;
import glib.GProperties;
import glib.GTileForm;

import java.io.IOException;

/**
*
*  Tile form.
*
**/

public class GETileForm extends GTileForm{

//  TileForm handling


   public void moveImage (int index1, int index2)
   {
           // Moving forward: a copy of the target is inserted after index2, the image to move is
           // swapped into the copy's slot, and the copy, now at index1, is removed. For
           // moveImage(1,3) on [A,B,C,D] this gives [A,B,C,D,D'], then [A,D',C,D,B], then
           // [A,C,D,B]. Equal indices change nothing.
           if (index1<index2)
           {
                 duplicateImage(index2);
                 switchImages(index1,index2+1);
                 removeImage(index1);
           }
           else if (index2<index1) {
                         // The duplicate lands before index1, so the image to move now sits at
                         // index1+1. The extra swap puts the copy there, so for moveImage(3,1) on
                         // [A,B,C,D] the result is [A,D,B,C] and every original image stays.
                         duplicateImage(index2);
                         switchImages(index2+1,index2);
                         switchImages(index1+1,index2);
                         removeImage(index1+1);
           }

   }

   /**
    * Grows the array by one, keeping existing images in order and putting a new default image from
    * the factory at the end.
    */
   public void addImage ()
   {
        GPixels [] temp = cImage;
        cImage= new GPixels [temp.length+1];
        for (int i=0; i<temp.length;i++)
             cImage[i]= temp[i];
        cImage[temp.length]= GFactory.createPixels();
   }

   /**
    * A null addition is ignored; otherwise a default slot is appended and then replaced by the
    * given object itself.
    */
   public void addImage (GPixels addition)
   {
        if (addition==null)
          return;
        addImage();
        cImage[cImage.length-1]= addition;
   }

   public void duplicateImage (int index)
   {
        // An index outside 0..count-1 is reported through throwOB, and the array is left
        // unchanged.
        if (index<0 || index>=getImageCount())
        {
             GOutput.throwOB("index",index,0,getImageCount()-1);
             return;
        }
        // The first loop copies 0..index and the second shifts index onward up by one, so slot
        // index+1 briefly holds the same object as index before it gets a clone from the factory.
        // For duplicateImage(1) on [A,B,C] the result is [A,B,B',C].
        GPixels [] temp = cImage;
        cImage= new GPixels [temp.length+1];
        for (int i=0; i<=index;i++)
              cImage[i]= temp[i];
        for (int i=index; i<temp.length;i++)
              cImage[i+1]= temp[i];
        cImage[index+1]=GFactory.createPixels(cImage[index]);
   }

   public void removeImage (int index)
   {
        if (index<0 || index>=getImageCount())
        {
             GOutput.throwOB("index",index,0,getImageCount()-1);
             return;
        }

        // The last remaining image is not removed; the request is reported through throwRuntime
        // instead.
        if (getImageCount()==1)
        {
              GOutput.throwRuntime("GETileForm:removeImage(): Operation canceled. A TileForm must have one or more images.");
              return;
        }

        // Images before index stay in place and the rest move down one, so removeImage(1) on
        // [A,B,C] gives [A,C].
        GPixels [] temp = cImage;
        cImage= new GPixels [temp.length-1];
        if (index>0)
             for (int i=0; i<index;i++)
                 cImage[i]= temp[i];
        if (index<cImage.length)
           for (int i=index; i<cImage.length;i++)
              cImage[i]= temp[i+1];
   }

   /**
    * Both indices must lie inside cImage; otherwise the array access throws
    * ArrayIndexOutOfBoundsException.
    */
   public void switchImages (int index1, int index2)
   {
        if (index1==index2)
           return;

        GPixels temp= cImage[index1];
        cImage[index1]= cImage[index2];
        cImage[index2]= temp;
   }

   public void writeToFile (GEBitWriter outFile) throws IOException
   {
         // A null writer fails with IOException before anything is written.
         if (outFile==null)
             throw (new IOException("GETileForm.writeToFile: invalid file"));

         // Field order is the file layout: 8-bit version, properties, 8-bit image count, each
         // image, 8-bit animation period, then one bit for cSolid; a reader must pull them in the
         // same order. Properties and images are cast to GEProperties and GEPixels, so they must
         // be of those types.
         outFile.pushInt(8,1); //version
         ((GEProperties)cProperties).writeToFile(outFile);
         outFile.pushInt(8,getImageCount());
         int i;
         for (i=0;i<getImageCount();i++)
              ((GEPixels)cImage[i]).writeToFile(outFile);
         outFile.pushInt(8,cAnimationPeriod);
         outFile.pushBoolean(cSolid);
   }

   public static void writeAllToFile (GEBitWriter outFile) throws IOException
   {
           if (outFile==null)
             throw (new IOException("GETileForm.readAllFromFile: invalid file"));

           int i;

           GOutput.log(" tile form version...           ");
           // Each section is logged with the bits it added, the difference of getBitsWritten
           // before and after, followed by the running total in brackets.
           int bitsBefore= outFile.getBitsWritten();
           outFile.pushInt(8,1); //version
           GOutput.logln("done, "+(outFile.getBitsWritten()-bitsBefore)+
                            " bits ("+outFile.getBitsWritten()+")");

           GOutput.log("  tile form property count...   ");
           bitsBefore= outFile.getBitsWritten();
           // The three static property counts are written before any tile form, so they precede
           // all per-form property data in the file.
           outFile.pushInt(8,getStaticNumberCount());
           outFile.pushInt(8,getStaticFlagCount());
           outFile.pushInt(8,getStaticTextCount());
           GOutput.logln("done, "+(outFile.getBitsWritten()-bitsBefore)+
                            " bits ("+outFile.getBitsWritten()+")");
           GOutput.log("  tile form count...            ");
           bitsBefore= outFile.getBitsWritten();
           outFile.pushInt(8,getCount());
           GOutput.logln("done, "+(outFile.getBitsWritten()-bitsBefore)+
                            " bits ("+outFile.getBitsWritten()+")");
           // Every entry of sTileForm is cast to GETileForm, so the list must hold only such
           // objects.
           for (i=0;i<getCount();i++)
           {
              GOutput.log("  tile form "+i+"...                ");
              bitsBefore= outFile.getBitsWritten();
              ((GETileForm)sTileForm[i]).writeToFile(outFile);
              GOutput.logln("done, "+(outFile.getBitsWritten()-bitsBefore)+
                               " bits ("+outFile.getBitsWritten()+")");
           }
   }

   public static void writeAllLabelsToFile (GEBitWriter outFile) throws IOException
   {
       int i;

       // Labels go out by type, numbers then flags then texts, with counts taken from the static
       // property counts; readAllLabelsFromFile reads them back in this order. Each sLabel row
       // must be at least that long.
       for (i=0; i<getStaticNumberCount();i++)
            outFile.pushString(8,sLabel[0][i]);
       for (i=0; i<getStaticFlagCount();i++)
            outFile.pushString(8,sLabel[1][i]);
       for (i=0; i<getStaticTextCount();i++)
            outFile.pushString(8,sLabel[2][i]);
   }

    // refresh frame titles and scaling of one tile form's images, or of all tile forms for -1
    public static void updateFrames(int index)
    {
         int i,j;
         int start;
         int end;

         if (index==-1)
         {
              start=0;
              end=getCount()-1;
         }
         else {
              start=index;
              end=index;
         }

         // Images without a frame are skipped; the others get a title from their tile and image
         // index, such as Tile 2: Image 0, and recompute scaling. Titles follow positions, so they
         // go stale after images or tile forms move.
         for (i=start; i<=end; i++)
            for (j=0;j<get(i).getImageCount();j++)
                  if (((GEPixels)get(i).getImage(j)).getFrame()!=null)
                      {
                        ((GEPixels)get(i).getImage(j)).getFrame().setTitle("Tile "+i+": Image "+j);
                        ((GEPixels)get(i).getImage(j)).getFrame().prepareScaling();
                      }
    }


/**
 *
 *  References to parent methods (for convenience)
 *
 **/

   public static GETileForm getE (int index)
   {
              // The cast throws ClassCastException if the entry is not a GETileForm.
              return (GETileForm)get(index);
   }

// ***** base class extensions ****************************///////

 public static void move(int index1, int index2)
 {
              // Same duplicate, swap and remove sequence as moveImage, applied to the shared list;
              // each step calls its own reference method, so levels receive every intermediate
              // index change rather than one move.
              if (index1<index2)
              {
                    duplicate(index2);
                    switchTileForms(index1,index2+1);
                    remove(index1);
              }
              else if (index2<index1) {
                            duplicate(index2);
                            switchTileForms(index2+1,index2);
                            switchTileForms(index1+1,index2);
                            remove(index1+1);
              }

 }

// static method "base class" extensions
   public static void add ()
   {
        // Appends a default tile form at the end; no existing index shifts, and no level is told
        // about it.
        int i;
        GTileForm [] temp = sTileForm;
        sTileForm= new GTileForm [temp.length+1];
        for (i=0; i<temp.length;i++)
             sTileForm[i]= temp[i];
        sTileForm[temp.length]= GFactory.createTileForm();
   }

   public static void duplicate (int index)
   {
        int i;

        if (index<0 || index>=getCount())
        {
           GOutput.throwOB("index",index,0,getCount()-1);
           return;
        }

        // Same insertion as duplicateImage, with the copy cloned through the factory;
        // insertReference(index) then passes the index to every level.
        GTileForm [] temp = sTileForm;
        sTileForm= new GTileForm [temp.length+1];
        for (i=0; i<=index;i++)
              sTileForm[i]= temp[i];
        for (i=index; i<temp.length;i++)
              sTileForm[i+1]= temp[i];
        sTileForm[index+1]=GFactory.createTileForm(sTileForm[index]);
        insertReference(index);
   }

   public static void remove (int index)
   {
           int i;

           if (index<0 || index>=getCount())
           {
              GOutput.throwOB("index",index,0,getCount()-1);
              return;
           }

           // Removing the only tile form is refused with a log message and a plain return, whereas
           // removeImage reports through throwRuntime.
           if (getCount()==1)
           {
              GOutput.logln("GETileForm.remove(): Operation canceled. This object needs one or more tile forms.");
              return;
           }

           // Later entries move down one, then removeReference(index) passes the removed index to
           // every level.
           GTileForm [] temp = sTileForm;
           sTileForm= new GTileForm [temp.length-1];
           if (index>0)
                for (i=0; i<index;i++)
                    sTileForm[i]= temp[i];
           if (index<sTileForm.length)
              for (i=index; i<sTileForm.length;i++)
                 sTileForm[i]= temp[i+1];
           removeReference(index);
   }

   public static void switchTileForms (int index1, int index2)
   {
           if (index1==index2)
              return;

           // Unlike switchImages, both indices are checked, and a bad one is reported through
           // throwOB with no swap.
           if (index1<0 || index1>=getCount())
           {
                GOutput.throwOB("index1",index1,0,getCount()-1);
                return;
            }
            if (index2<0 || index2>=getCount())
            {
                GOutput.throwOB("index2",index2,0,getCount()-1);
                return;
            }

            GTileForm temp= sTileForm[index1];
            sTileForm[index1]= sTileForm[index2];
            sTileForm[index2]= temp;

            switchReferences(index1,index2);
    }

    public static void insertReference (int index)
    {
       int i;
       // Levels are reached through GELevel.getE with the bound from GLevel.getCount, so every
       // level must be a GELevel.
       for (i=0; i<GLevel.getCount();i++)
       {
              GELevel.getE(i).insertTileFormReference(index);
       }
    }

    public static void removeReference (int index)
    {
       int i;
       for (i=0; i<GLevel.getCount();i++)
       {
             GELevel.getE(i).removeTileFormReference(index);
       }
     }

    public static void switchReferences (int index1, int index2)
    {
       int i;
       for (i=0; i<GLevel.getCount();i++)
       {
             GELevel.getE(i).switchTileFormReferences(index1,index2);
       }
    }

    public static void readAllLabelsFromFile (GBitReader inFile) throws IOException
    {
       int i;

       // Replaces all labels with three new rows sized by the static counts, filled by pullString
       // in number, flag, text order; the static counts must already match the file.
       sLabel= new String [3][];

       sLabel[0]= new String [getStaticNumberCount()];
       for (i=0; i<getStaticNumberCount();i++)
            sLabel[0][i]= inFile.pullString();
       sLabel[1]= new String [getStaticFlagCount()];
       for (i=0; i<getStaticFlagCount();i++)
            sLabel[1][i]= inFile.pullString();
       sLabel[2]= new String [getStaticTextCount()];
       for (i=0; i<getStaticTextCount();i++)
            sLabel[2][i]= inFile.pullString();
     }

   public static void clearLabels ()
   {
        // sLabel is made non-null first because setLabelCount returns early on null; each row then
        // grows to its static count of empty strings, so two number properties give row 0 as
        // {"",""}.
        sLabel= new String [3][0];
        setLabelCount(GProperties.kNumber,getStaticNumberCount());
        setLabelCount(GProperties.kFlag,getStaticFlagCount());
        setLabelCount(GProperties.kText,getStaticTextCount());
    }

    /**
     * A bad type or index yields "-" rather than an exception.
     */
    public static String getLabel (int type, int index)
    {
        if (type<0 || type>2
                            || index<0 || index>=sLabel[type].length)
              return "-";
         return sLabel[type][index];
    }

    /**
     * A bad type yields a one-element array with an error text and a null row an empty array;
     * otherwise the stored row itself is returned, so changing it changes the labels.
     */
    public static String [] getLabels (int type)
    {
        if (type<0 || type>2)
              return new String [] {"incorrect type"};
        if (sLabel[type]==null)
              return new String [0];
        return sLabel[type];
    }

    /**
     * Indices are checked against the static counts, not row lengths, and calls that fail every
     * check are ignored silently; clearLabels and readAllLabelsFromFile size the rows to those
     * counts.
     */
    public static void setLabel (int type, int index, String newLabel)
    {
        if (type==0 && index>=0 && index<getStaticNumberCount())
             sLabel[type][index]= newLabel;
        if (type==1 && index>=0 && index<getStaticFlagCount())
             sLabel[type][index]= newLabel;
        if (type==2 && index>=0 && index<getStaticTextCount())
             sLabel[type][index]= newLabel;
    }

    protected static void setLabelCount (int newNumberCount,
                                                       int newFlagCount,
                                                       int newTextCount)
    {
         setLabelCount(GProperties.kNumber,newNumberCount);
         setLabelCount(GProperties.kFlag,newFlagCount);
         setLabelCount(GProperties.kText,newTextCount);
    }

    // resize the labels of one type, keeping existing ones and filling new ones with ""
    protected static void setLabelCount (int type, int newCount)
    {
         // Does nothing while sLabel is null, so clearLabels or readAllLabelsFromFile must run
         // first; for example {a,b,c} resized to 2 gives {a,b} and to 4 gives {a,b,c,""}.
         if (type<0 || type>2 || newCount<0 || sLabel==null)
              return;
         if (newCount<=0)
              sLabel[type]= new String [0];
         else {
              String [] temp= sLabel[type];
              sLabel[type]= new String [newCount];
              for (int i=0; i<newCount; i++)
                   if (temp!=null && i<temp.length)
                        sLabel[type][i]= temp[i];
                   else
                        sLabel[type][i]= "";
         }
    }


 /** Property labels by type: 0 number, 1 flag, 2 text **/
       protected static String [][] sLabel=null;
}
