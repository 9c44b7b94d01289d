package com.fendalia.quakewatch.client.gui;

import com.fendalia.quakewatch.client.utils.ClientConfigManager;
import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.DataChangedListener;
import com.fendalia.util.FileUtils;
import com.fendalia.util.UtilFns;

import java.awt.FlowLayout;
import java.awt.MediaTracker;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Banner image panel class for the ANSS QuakeWatch client.
 */
public class BannerImagePanel extends JPanel
{
  /** Sub-directory to be used for temporary banner data. */
  protected static final String BANNER_DIR1_NAME = "res";

  /** Sub-directory to be used for copied/referenced banner data. */
  protected static final String BANNER_DIR2_NAME = "banners";

  /** File object for current working directory. */
  protected static final File currentWorkingDirFileObj;

  /** Path string for current working directory. */
  protected static final String currentWorkingDirPathString;

  /** Default banner graphic pathname, for config default property. */
  public static final String DEF_BANNER_PATHNAME = QWClient.DEF_BANNER_PATHNAME;

  /** Default base name for default banner file for first-time installations. */
  protected static final String DEF_BASE_BANNER_FNAME =
                                                "CISN_Display_banner.gif";

  /** Default name of banner file for first-time installations (1st method). */
  protected static String defBanner1NameStr;

  /** Default name of banner file for first-time installations (2nd method). */
  protected static String defBanner2NameStr;
  
  /** Directory separator string. */
  protected static final String DIRSEP = "/";

  private static final org.slf4j.Logger logger = LoggerFactory.getLogger(BannerImagePanel.class);

  private static final long serialVersionUID = 1L;
  
  /**
   * The working directory is the parent of the absolute ".". Its path string ends with a
   * separator, so stripping it as a prefix leaves a relative name. The default names start as
   * "res/" and "banners/" plus the base name; the constructor may replace that base name.
   */
  static
  {
    //get 'file' representing current working directory
    currentWorkingDirFileObj = new File(".").getAbsoluteFile().getParentFile();
    //convert current working directory 'file' to a string
    currentWorkingDirPathString = currentWorkingDirFileObj.getPath() + File.separator;

    // set default filename for first-time use
    defBanner1NameStr = BANNER_DIR1_NAME + DIRSEP + DEF_BASE_BANNER_FNAME;
    defBanner2NameStr = BANNER_DIR2_NAME + DIRSEP + DEF_BASE_BANNER_FNAME;
  }

  /** JLabel component where banner image is displayed. */
  protected final JLabel bannerImageLabel = new JLabel();

  /**
   * Configuration manager (contains configuration options).
   */
   private final ClientConfigManager cfgObj;

  /**
   * Creates the banner panel.
   * @param clientObj reference to QWClient application instance.
   */
  public BannerImagePanel(QWClient clientObj)
  {
    super(new FlowLayout(FlowLayout.CENTER, 0, 0));
    this.cfgObj = clientObj.cfgObj;

    // Any failure past this point is logged, and the panel stays up with no image.
    try
    {
      //create and setup the banner image label:
      bannerImageLabel.setHorizontalAlignment(SwingConstants.CENTER);
      bannerImageLabel.setBorder(BorderFactory.createEmptyBorder(0,0,2,0));

      add(bannerImageLabel);
      //setup border around panel
      setBorder(BorderFactory.createEtchedBorder());
      //set banner's background color from configuration
      setBackground(cfgObj.colorConfig.bannerBackgroundColorProp.colorValue());
      //register to be notified if color configuration changes
      cfgObj.colorConfig.bannerBackgroundColorProp.addDataChangedListener(
                                           new DataChangedListener()
      {
        public void dataChanged(Object obj)
        {
          //set new color value into banner panel
          setBackground(cfgObj.colorConfig.bannerBackgroundColorProp.colorValue());
        }
      });

      //if first-time-use default file used then process for copying/using:
      Object obj;
      if((obj=cfgObj.bannerGraphicFileProp.getDefaultValue()) instanceof String)
      {  //default value is for property is string object
        String defBannerFName = (String)obj;    //get default-banner name
        // The built-in banner needs none of the file relocation below.
        if(!defBannerFName.equals(DEF_BANNER_PATHNAME))   //if not built-in then
        {  //only need to do this if *not* using built-in banner
          File defBannerFileObj = new File(defBannerFName);
          // File.equals compares path names, not files on disk. If the default names a missing
          // file directly under "res" and a file of the same name exists under "banners", both
          // default names switch to that base name.
          if(new File(BANNER_DIR1_NAME).equals(defBannerFileObj.getParentFile()) &&
                                                      !defBannerFileObj.exists())
          {  //default banner-file is in top-level 'res' directory, and does not exist
            String fNameStr = defBannerFileObj.getName();
            //get filename for this file (without directory)
            if(new File(BANNER_DIR2_NAME,fNameStr).exists())
            {  //file in 'banners' directory exists; set alternate default
              defBanner1NameStr = BANNER_DIR1_NAME + DIRSEP + fNameStr;
              defBanner2NameStr = BANNER_DIR2_NAME + DIRSEP + fNameStr;
              logger.trace("BannerImagePanel:  Changed default-banner strings:  "+
                           "defBanner1NameStr=\"" + defBanner1NameStr +
                           "\", defBanner2NameStr=\"" + defBanner2NameStr + "\"");
            }
          }
        }

        // Tests the default as first read, not any value set since. If it names the "res" default
        // and the "banners" copy exists, the default moves to "banners".
        if(new File(defBanner1NameStr).equals(new File((String)obj)) &&
                                           new File(defBanner2NameStr).exists())
        {  //default value specifies default banner in top-level 'res'
           //directory, and equivalent default banner in 'banners' directory
           //does exist; set default into configuration
          cfgObj.bannerGraphicFileProp.setDefaultValue(defBanner2NameStr);
        }
      }

      //load default for first-time-use banner file if appropriate files exist
      File cfgBannerFileObj = new File(cfgObj.bannerGraphicFileProp.stringValue());
      // A configured file under "conf" is mapped to a default of the same base name: the "banners"
      // one if it exists, otherwise the "res" one.
      if(new File("conf").equals(cfgBannerFileObj.getParentFile()))
      {  //configured value specifies banner file in 'conf' directory; switch
         //between 'res' (earlier) and 'banners' (current) defaults:
        boolean valSetFlag = false;
        File fileObj;
        //get file in 'banners' dir and check if it exists:
        if((fileObj=new File(defBanner2NameStr)).exists())//preferred file exists
        {  //specified default file does exist; check for equivalent in conf dir
          fileObj = new File("conf",fileObj.getName());
          if(fileObj.equals(cfgBannerFileObj))
          {
            cfgObj.bannerGraphicFileProp.setValue(defBanner2NameStr);   //set default
            logger.trace("BannerImagePanel:  Changed banner setting from \"" +
                                 cfgBannerFileObj.getPath() + "\" to \"" +
                                          defBanner2NameStr + "\"");
            valSetFlag = true;
          }
        }
        //if needed, try the alternate file location in the 'res' directory:
        if(!valSetFlag)
        {
          //get file in 'res' directory and check if it exists:
          if(FileUtils.existsMultiOpen(defBanner1NameStr))
          {  //specified default file does exist; check for equivalent in conf dir
            fileObj = new File(defBanner1NameStr);
            fileObj = new File("conf",fileObj.getName());
            if(fileObj.equals(cfgBannerFileObj))
            {
              cfgObj.bannerGraphicFileProp.setValue(defBanner1NameStr);   //set default
              logger.trace("BannerImagePanel:  Changed banner setting from \"" +
                                   cfgBannerFileObj.getPath() + "\" to \"" +
                                            defBanner1NameStr + "\"");
            }
          }
        }
      }

      //create listener to be notified when banner file configuration changes
      cfgObj.bannerGraphicFileProp.addDataChangedListener(
                                         new DataChangedListener()
      {
        // Reloads the image on every change. Errors at this point go to a popup, while errors
        // during construction go to setInitError.
        public void dataChanged(Object obj)
        {
          //setup banner label and popup message dialog if error
          String errStr;
          if((errStr=setupBannerLabel()) != null)
            QWClient.popupErrorMessage(errStr,false);
        }
      });

      //setup banner label and check for error
      String errStr;
      if((errStr=setupBannerLabel()) != null)
        clientObj.setInitError(errStr);
    }
    catch(Exception ex)
    {
      logger.warn("Error setting up banner:  " + ex);
      logger.warn(UtilFns.getStackTraceString(ex));
    }
  }

  /**
   * Copies the current banner file to the named destination file.
   * @param destFNameStr destination filename to be copied to.
   * @return true if the banner file was copied; false if not.
   */
  protected boolean copyBannerFile(String destFNameStr)
  {
    // Returns true only when the source opened and the whole transfer finished without an
    // exception. No copy is made when the value is null or blank, or when source and destination
    // are the same path. A failure to copy the timestamp is only logged and does not change the
    // result.
    boolean retFlag = false;
    BufferedInputStream inStmObj = null;
    BufferedOutputStream outStmObj = null;
    String bnrFNameStr = null;
    File destFileObj = null;
    try
    {
      if((bnrFNameStr=cfgObj.bannerGraphicFileProp.stringValue()) != null &&
                                                      (bnrFNameStr=bnrFNameStr.trim()).length() > 0)
      {  //banner-file configuration item has a value
        if(!new File(bnrFNameStr).equals(destFileObj=new File(destFNameStr)))
        {  //source and destination filenames are different
          logger.trace("BannerImagePanel:  Copying banner file data from \"" +
                         bnrFNameStr + "\" to \"" + destFNameStr + "\"");
          //open stream for specified input filename:
          if((inStmObj=FileUtils.fileMultiOpenStream(bnrFNameStr)) != null)
          {  //input file successfully opened
            //create parent directories for specified output file if needed:
            FileUtils.createParentDirs(destFNameStr);
            //create buffered output stream:
            outStmObj = new BufferedOutputStream(
                                           new FileOutputStream(destFNameStr));
            //transfer input to output stream:
            FileUtils.transferStream(inStmObj,outStmObj);
            retFlag = true;
          }
          else    //input file not able to be opened
            logger.warn("Error copying banner file to \"" + destFNameStr +
                        "\":  Unable to open banner file (\"" + bnrFNameStr + "\")");
        }
        else
          logger.trace("BannerImagePanel:  Not copying banner file data because of " +
                                     "same filename (\"" + bnrFNameStr + "\")");
      }
      else
        logger.trace("BannerImagePanel:  Not copying banner file data because " +
                                                 "banner configuration item is empty");
    }
    catch(Exception ex)
    {
      logger.warn("Error copying banner file to \"" +
                                  destFNameStr + "\":  " + ex);
      logger.warn(UtilFns.getStackTraceString(ex));
    }
    // Closed outside the try, so streams are closed after both success and failure; errors while
    // closing are ignored.
    if(outStmObj != null)    //if output stream opened then
    {
      try { outStmObj.close(); }    //close output stream
      catch(IOException ex) {}
    }
    if(inStmObj != null)     //if input stream opened then
    {
      try { inStmObj.close(); }     //close input stream
      catch(IOException ex) {}
    }
    //if file copied and timestamp present then
    //copy last modified timestamp to copied file:
    try
    {
      long timeVal;
      // The source timestamp is copied only when the copy succeeded and the timestamp is positive.
      if(retFlag && bnrFNameStr != null && destFileObj != null &&
               (timeVal=FileUtils.getLastModifiedTime(bnrFNameStr)) > 0)
      {
        destFileObj.setLastModified(timeVal);
      }
    }
    catch(Exception ex)
    {
      logger.debug("BannerImagePanel:  Error setting last-modified time "+
                                         "on copied banner file:  " + ex);
    }
    return retFlag;
  }

  /**
   * Performs any first-time-use copy of the banner file setup to be done
   * (if the default value for the banner-file configuration item is in use).
   */
  protected void doFirstTimeBannerFileSetup()
  {
    //check if first-time-use default value is being used:
    if(new File(defBanner1NameStr).equals(
                   new File(cfgObj.bannerGraphicFileProp.stringValue())))
    {  //yes, default value is being used
      //copy 'res' default banner file to 'banners' dir if needed:
      if(new File(defBanner2NameStr).exists() ||
                   copyBannerFile(defBanner2NameStr))
      {  //2nd default file either already exists or was copied OK
        //change default value for configuration item to dir-2 default file:
        cfgObj.bannerGraphicFileProp.setValue(defBanner2NameStr);
        // Reached only while the "res" default is in use and the "banners" file already exists or
        // was just copied, so the setting never points at a missing copy.
        logger.trace("BannerImagePanel:  Changed banner setting from \"" +
                           defBanner1NameStr + "\" to \"" + defBanner2NameStr + "\"");
      }
    }
  }
  
  /**
   * Sets up the banner graphic label using the banner graphic file
   * specified in the configuration manager object.  If the
   * specified banner graphic file exists then it is used as the
   * banner graphic image in this panel.
   * @return A null String reference if no errors occurred, or an
   * error message String if errors did occur.
   */
  protected String setupBannerLabel()
  {
    // Order matters: fall back to "res" if the "banners" default is missing, do the first-time
    // copy, re-read the setting, then make it relative. Any path that does not return null clears
    // the icon. A null or blank setting clears it and returns null.
    String errStr = null;
    String fName = "<none>";
    try
    {
      if((fName=cfgObj.bannerGraphicFileProp.stringValue()) != null)
      {
        File fileObj = new File(fName);
        //if 'banners' default pathname set but file missing then use 'res' default:
        if(new File(defBanner2NameStr).equals(fileObj) && !fileObj.exists())
        {
          // Pointing back at the "res" default lets the first-time setup below try the copy again.
          cfgObj.bannerGraphicFileProp.setValue(defBanner1NameStr);
        }

        doFirstTimeBannerFileSetup();   //copy default banner file if needed

        //get filename from configuration property (should have changed if copied)
        fName = cfgObj.bannerGraphicFileProp.stringValue();
        // Example: with working dir "/w/", a setting of "/w/banners/b.gif" is stored as
        // "banners/b.gif".
        if(fName.startsWith(currentWorkingDirPathString))
        {  //pathname starts with current working dir path string
          fName = fName.substring(currentWorkingDirPathString.length());  //use relative path
          //setup relative filename String into configuration property:
          cfgObj.bannerGraphicFileProp.setValue(fName);
          logger.trace("BannerImagePanel:  Changed banner setting to relative "+
                                              "pathname:  \"" + fName + "\"");
        }

        if((fName=fName.trim()).length() > 0)
        {
          URL urlObj;
          if((urlObj=FileUtils.fileMultiOpenInputURL(fName)) == null)
            errStr = "Unable to open banner graphic file \"" + fName + "\"";
          else      //file opened OK; create and load icon
          {
            ImageIcon bannerImageIcon = new ImageIcon(urlObj);
            // ImageIcon loads synchronously; any status other than COMPLETE, such as ERRORED or
            // ABORTED, is reported as an error.
            if(bannerImageIcon.getImageLoadStatus() == MediaTracker.COMPLETE)
            {       //icon loaded OK
              bannerImageLabel.setIcon(bannerImageIcon);
              return null;      //setup done OK; return null String reference
            }
            errStr = "Unable to load image from banner graphic file \"" +
                                                                 fName + "\"";
          }
        }
      }
    }
    catch(Exception ex)
    {
      errStr = "Error setting up banner graphic from file \"" +
                                                        fName + "\":  " + ex;
    }
    bannerImageLabel.setIcon(null);
    return errStr;
  }

}
