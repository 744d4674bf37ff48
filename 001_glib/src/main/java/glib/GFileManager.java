package glib;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
*
*  Loads a data file on a background thread, watched by a time-out thread.
*
**/

public class GFileManager implements Runnable {

//  instance variables
    protected Thread cReadThread =null;
    protected Thread cReportThread =null;

    protected volatile String cMessage = null;
    protected int cBitsRead= 0;
    protected volatile boolean cFailed = false;
    protected volatile boolean cCompleted = false;

    protected GLoadListener cListener;

    protected File cInputFile;
    protected URL cInputURL;
    protected volatile GBitReader cInput;

//  constants

    /** progress values reported to the listener **/
    public static final int kFailed = -2;
    /**
     * Progress callbacks otherwise carry a bit count, which is never negative, so these negative
     * values mark the end.
     */
    public static final int kFinished= -1;

//  initialization methods;


/**
*
*  Load method with URL connections.
*
*/
    public static String load (URL inURL, GLoadListener inListener )
    {
         return load(null,inURL,inListener);
    }

/**
*
*  Load method with File connections.
*
*/
    public static String load (File inFile, GLoadListener inListener )
    {
        return load(inFile,null,inListener);
    }

/**
*
*  Load method with a filename.
*
*/
    public static String load (String inFileName, GLoadListener inListener )
    {
        return load(new File(inFileName),null,inListener);
    }

/**
*
*  Internal load method; waits for the result only when there is no listener.
*
*/
    protected static String load (File inFile, URL inURL, GLoadListener inListener )
    {
          // With a listener this returns at once, before loading ends, and the listener hears the
          // outcome.
          GFileManager loadTest = new GFileManager(inFile,inURL,inListener);

          // Without a listener this polls every 200 ms. It returns null on success, since cMessage
          // is only set on failure, and the failure text otherwise.
          if (inListener==null)
            while (!loadTest.cFailed && !loadTest.cCompleted)
            {
                 try {
                       Thread.sleep(200);
                 }
                catch (InterruptedException ex) {
                      return "Interrupted";
                }
            }
         return loadTest.cMessage;
    }

/**
*
*  Internal constructor method.
*
*/
    private GFileManager (File inFile, URL inURL, GLoadListener inListener)
    {

          cListener=inListener;

          cInputFile=inFile;
          cInputURL=inURL;
          cInput=null;

          // This thread enters run() while cReadThread is still null and becomes the watchdog. The
          // thread it starts finds cReadThread set and does the reading.
          cReportThread = new Thread(this);
          cReportThread.setPriority(Thread.MIN_PRIORITY+1);
          cReportThread.start();
    }

/**
*
*  Dual behavior thread method.
*
*/
    public void run() {

          // first thread: start the load thread, then do time outs

          if (cReadThread ==null)
          {
                // Assigned before start so that the load thread takes the reading branch.
                cReadThread = new Thread(this);
                cReadThread.setPriority(Thread.MIN_PRIORITY);
                cReadThread.start();

                 // operate time out
                int count=0;
                int lastBitsRead=0;

                while (!cCompleted && !cFailed)
                {
                   // Nothing counts toward the time-out until the reader exists, so opening the
                   // file or URL is not timed.
                   if (cInput!=null)
                   {
                     if (lastBitsRead!=cInput.getBitsRead())
                     {
                        lastBitsRead=cInput.getBitsRead();
                        count=0;
                        if (cListener !=null)
                          cListener.newProgress(lastBitsRead);
                     }
                     else {
                           count++;
                           // Each idle tick is 100 ms, so 61 ticks without new bits read end the
                           // load after about 6 s. The reader is then interrupted and its stream
                           // closed, and whichever outcome is reported first stands.
                           if (count>60)
                           {
                                 synchronized (this) {
                                     if (!cCompleted) {
                                         if (cListener !=null)
                                             cListener.newProgress(kFailed);
                                         cMessage = "Process timed out. (6s)";
                                         cFailed = true;
                                     }
                                 }
                                 cReadThread.interrupt();
                                 try {cInput.close();}
                                 catch (IOException e) {}
                                 break;
                           }
                     }
                   }

                   try
                   {
                        Thread.sleep(100);
                   }
                   catch (InterruptedException ex)
                   {
                           synchronized (this) {
                               if (!cCompleted) {
                                   if (cListener !=null)
                                       cListener.newProgress(kFailed);
                                   cMessage = "Process timed out. (interrupted)";
                                   cFailed = true;
                               }
                           }
                           break;
                   }
                }
                return;
          }

          // load thread: read the file
             try
             {
                if (cInputURL!=null)
                   cInput= new GBitReader(cInputURL);
                else if (cInputFile!=null)
                   cInput= new GBitReader(cInputFile);
                else
                   throw (new IOException("GFileManager.readFromFile: Invalid input"));

                readFromFile (cInput );
                cInput.close();

                synchronized (this) {
                    if (!cFailed) {
                        if (cListener !=null)
                            cListener.newProgress(kFinished);

                        cCompleted = true;
                    }
                }
             }
             catch (Exception e)
             {
                // The reader is closed on failure too, also when a corrupt file throws an
                // unchecked exception. A failing close is ignored so that the first error is the
                // one reported.
                if (cInput!=null)
                   try {cInput.close();}
                   catch (IOException e2) {}

                synchronized (this) {
                    if (!cFailed) {
                        if (cListener !=null)
                            cListener.newProgress(kFailed);
                        cMessage = "readFromFile() failed; "+e;
                        cFailed = true;
                    }
                }
             }
  }

  protected void readFromFile (GBitReader inFile ) throws IOException
  {
             GOutput.logln("reading...");
             if (inFile==null)
              throw (new IOException("GFileManager.readFromFile: invalid file"));

             int version =inFile.pullInt(8);
             GOutput.logln("version "+version);
             // Only version 1 is known. It holds tile forms, sprite forms, then levels, and the
             // writing side must use the same order.
             switch (version) {
               case 1:
                    GTileForm.readAllFromFile(inFile);
                    GSpriteForm.readAllFromFile(inFile);
                    GLevel.readAllFromFile(inFile);
                break;
               default:
                 throw (new IOException("GFileManager.readFromFile: Unknown version: "+version));
             }
             GOutput.logln("reading complete");
  }

}
