package com.fendalia.quakewatch.client.utils;

import com.fendalia.quakewatch.logging.LoggerFactory;
import com.fendalia.util.BaseProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.slf4j.Logger;

public class QWDefaultProperties extends QWFileUtils
{
    private static final Logger logger = LoggerFactory.getLogger(QWDefaultProperties.class);

    private final ClientConfigManager cfgObj;
    private final File defCfgFile;
    private boolean loaded = false; //true if properties loaded

    public QWDefaultProperties(final ClientConfigManager cfgObj, final String confDirStr)
    {
        this.cfgObj = cfgObj;
        defCfgFile = new File(confDirStr, "QWClientDefaultsConfig.props");
    }

    /**
     * Fetch and load the latest URL-based default properties.
     * This method fetches the latest properties file, then
     * loads it (updating the ProgramCfgProperties object).
     * If the transfer reports no changes, the file is unchanged and
     * the properties were already loaded, then the properties are not
     * loaded again so any custom settings are still in place.
     * @return the status of the file xfer from the server
     */
    public int loadDefaultProperties()
    {
        // Read before the download to detect whether the file was replaced.
        final long previousFileLastModifiedTime = defCfgFile.lastModified();
        int retVal = downloadFile(ClientConfigManager.CLIENT_DEFPROPS_URL, defCfgFile);

        // -1 means failure. Nothing is loaded in that case, and -1 is returned.
        if (retVal != -1)
        {
            final long fileLastModifiedTime = defCfgFile.lastModified();

            // Reloads when the transfer reports a change, the file time changed, or nothing has
            // loaded yet. Otherwise the load is skipped, so custom settings stay in place.
            if(retVal != 0 || previousFileLastModifiedTime != fileLastModifiedTime ||
                    !loaded)
            {
                try (final InputStream is = new FileInputStream(defCfgFile))
                {
                    cfgObj.getProgramCfgProperties().load(is,
                            BaseProperties.LoadSettingsType.RELOAD_DEFAULT_VALUES);
                    loaded = true;
                } catch (Exception ex) {
                    // Cleared so the next call retries the load even if the file is unchanged.
                    loaded = false;
                    logger.warn("could not load default properties file (" + defCfgFile + ", " + ex + ")");
                    retVal = -1;
                }
            }
        }

        return retVal;
    }
}
