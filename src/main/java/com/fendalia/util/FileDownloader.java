package com.fendalia.util;

import com.fendalia.util.gui.ProgressDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Class FileDownloader is a thread that downloads a file from a URL into
 * a directory, showing the progress on a progress bar.  When done it
 * closes the given progress dialog and calls the call-back object with
 * null on success or with an error message.
 */
public class FileDownloader extends IstiThread
{
  private final String urlStr;
  private final File outDirObj;
  private final String outFileNameStr;
  private final ProgressDialog progressDialogObj;
  private final JProgressBar progressBarObj;
  private final boolean overwriteFlag;
  private volatile CallBackStringParam callBackObj = null;
  private volatile boolean downloadDoneFlag = false;
  private volatile File outputFileObj = null;
  private volatile String terminateMsgStr = null;

  /**
   * Creates a downloader; 'start()' begins the download.
   * @param urlStr the URL of the file.
   * @param outDirObj the directory to download into (created if needed).
   * @param outFileNameStr the output file name, or null to use the name
   * from the URL.
   * @param progressDialogObj dialog to close when done, or null.
   * @param progressBarObj progress bar to update, or null.
   * @param overwriteFlag true to replace an existing file, false to use an
   * unused file name.
   */
  public FileDownloader(String urlStr, File outDirObj, String outFileNameStr,
                 ProgressDialog progressDialogObj, JProgressBar progressBarObj,
                                                     boolean overwriteFlag)
  {
    super("FileDownloader-" + nextThreadNum());
    this.urlStr = urlStr;
    this.outDirObj = outDirObj;
    this.outFileNameStr = outFileNameStr;
    this.progressDialogObj = progressDialogObj;
    this.progressBarObj = progressBarObj;
    this.overwriteFlag = overwriteFlag;
  }

  /**
   * Sets the object called (on the Swing event thread) when the download
   * is done.
   * @param callBackObj the call-back object.
   */
  public void setCallBackObj(CallBackStringParam callBackObj)
  {
    this.callBackObj = callBackObj;
  }

  /**
   * Returns true once the download has finished, successfully or not.
   * @return true if done.
   */
  public boolean isDownloadDone()
  {
    return downloadDoneFlag;
  }

  /**
   * Returns the downloaded file.
   * @return The file, or null if the download did not succeed.
   */
  public File getOutputFileObj()
  {
    return outputFileObj;
  }

  /**
   * Stops the download; the partly downloaded file is deleted.
   * @param msgStr the message passed to the call-back object.
   */
  public void terminateThread(String msgStr)
  {
    terminateMsgStr = msgStr;
    terminate();
  }

  public void run()
  {
    String errStr = null;
    File fileObj = null;
    try
    {
      final URL urlObj = new URL(urlStr.trim());
      final URLConnection connObj = FileUtils.openConnection(urlObj);
      final long lengthVal = connObj.getContentLengthLong();
      if(progressBarObj != null)
      {  //show percent done, if the length is known
        progressBarObj.setMaximum(100);
        progressBarObj.setIndeterminate(lengthVal <= 0);
      }
      outDirObj.mkdirs();
      final String nameStr = (outFileNameStr != null) ? outFileNameStr :
                                            new File(urlObj.getPath()).getName();
      fileObj = overwriteFlag ? new File(outDirObj, nameStr) :
                       FileUtils.createUnusedFileNameObj(nameStr, outDirObj, true);
      try (InputStream inStm = connObj.getInputStream();
           OutputStream outStm = new FileOutputStream(fileObj))
      {
        final byte[] buff = new byte[8192];
        long countVal = 0;
        int len;
        while(!isTerminated() && (len = inStm.read(buff)) >= 0)
        {
          outStm.write(buff, 0, len);
          countVal += len;
          if(progressBarObj != null && lengthVal > 0)
            progressBarObj.setValue((int)(countVal * 100 / lengthVal));
        }
      }
      if(isTerminated())
        errStr = terminateMsgStr;
      else
        outputFileObj = fileObj;
    }
    catch(Exception ex)
    {
      errStr = "Error downloading \"" + urlStr + "\":  " + ex;
    }
    if(outputFileObj == null && fileObj != null)
      fileObj.delete();
    downloadDoneFlag = true;
    final String msgStr = errStr;
    SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          if(progressDialogObj != null)
            progressDialogObj.close();
          if(callBackObj != null)
            callBackObj.callBackMethod(msgStr);
        }
      });
  }
}
