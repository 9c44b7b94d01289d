package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.FileUtils;
import com.fendalia.util.TimeConstants;
import com.fendalia.util.UtilFns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;

import javax.swing.ImageIcon;

import org.slf4j.Logger;

/**
 * File utilities for downloading files and loading images.
 */
public class QWFileUtils implements TimeConstants
{
	private static final Logger logger = LoggerFactory.getLogger(QWFileUtils.class);

	/**
	 * Download a file from a URL, but only if its modification time differs from the existing file.
	 *
	 * @param url  URL of file to be downloaded.
	 * @param file the file to download to.
	 * @return -1 for download error,
	 *          1 downloaded,
	 *          0 file unchanged (or host unknown and file exists), no download done.
	 */
	public static int downloadFile(URL url, File file)
	{
		int retVal = 0;
		InputStream is = null;
		OutputStream os = null;
		File tmpFile = null;

		try
		{
			URLConnection urlConnObj = url.openConnection();
			// Limits both the connect phase and each read.
			final int HTTP_TIMEOUT_MILLISECONDS = 10000;
			urlConnObj.setConnectTimeout(HTTP_TIMEOUT_MILLISECONDS);
			urlConnObj.setReadTimeout(HTTP_TIMEOUT_MILLISECONDS);

			// get the last modify date of the URL file, in milliseconds since Jan 1, 1970
			// returns 0 if date is unavailable
			long urlLastModifiedTime = urlConnObj.getLastModified();

			// Compared in whole seconds, so 1700000000123 and 1700000000999 ms count as equal. A
			// server time of 0 means unknown and always forces a download.
			if (urlLastModifiedTime != 0 && ((urlLastModifiedTime / 1000) == (file.lastModified() / 1000)))
			{
				if (urlConnObj instanceof HttpURLConnection)
					((HttpURLConnection)urlConnObj).disconnect();
				return retVal;
			}

			if (urlConnObj instanceof HttpURLConnection)
			{
				HttpURLConnection httpUrlConnObj = (HttpURLConnection)urlConnObj;
				int responseCode = httpUrlConnObj.getResponseCode();

				if (responseCode != HttpURLConnection.HTTP_OK)
				{
					logger.info("could not download file (" + url + ", " + urlLastModifiedTime +
							"): " + responseCode);
					retVal = -1;
					return retVal;
				}
			}

			is = urlConnObj.getInputStream();
			// Writes to an unused name in the target's directory and moves it over the target only
			// after the full transfer. A failed download leaves the existing file untouched.
			tmpFile = FileUtils.createUnusedFileNameObj(null, file.getParent(), true);
			os = new FileOutputStream(tmpFile);
			FileUtils.transferStream(is, os);
			os.close();
			is.close();
			FileUtils.moveFile(tmpFile, file);
			// Cleared so the finally block does not delete the moved file.
			tmpFile = null;

			if (urlLastModifiedTime != 0)
			{
				// Stamps the server's time so the next call can skip an unchanged file.
				file.setLastModified(urlLastModifiedTime);
			}
			retVal = 1;
			logger.info("downloaded file (" + url + ", " + urlLastModifiedTime + "): " + file);
		}
		catch(Exception ex)
		{
			String s = "could not download file (" + url + ", " + ex + ")";

			// An unknown host with a local copy present still returns 0, so callers keep using the
			// existing file.
			if (ex instanceof UnknownHostException && file.exists())
			{
				logger.warn(s);
			}
			else
			{
				retVal = -1;
				logger.error(s);
			}
		}
		finally
		{
			// Repeats the close so streams left open by an exception are released.
			UtilFns.closeQuietly(os);
			UtilFns.closeQuietly(is);

			if (tmpFile != null)
			{
				tmpFile.delete();
				tmpFile = null;
			}
			os = null;
			is = null;
		}

		return retVal;
	}

	/**
	 * Loads an image from local directory or web-address.
	 * @param nameStr filename to load (local directory or web-address).
	 * @return A new ImageIcon object, which will be loaded from the
	 * file with no observer.
	 */
	public static ImageIcon loadImage(String nameStr)
	{
		// Never returns null; on failure an empty ImageIcon is returned.
		ImageIcon imageIcon = null;
		try
		{	//image file found:  create image icon for it
			imageIcon = new ImageIcon(FileUtils.fileMultiOpenInputURL(nameStr));
		}
		catch(Exception ex)
		{	//error creating icon; warning message
			logger.warn("loadImage: could not load file (" +
					nameStr + "): " + ex.toString());
		}
		if(imageIcon == null)
		{	//image icon creation failed;
			// create blank image icon to use instead
			imageIcon = new ImageIcon();
		}
		return imageIcon;
	}

}
