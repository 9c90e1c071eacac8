package com.ralnono.init;

import com.ralnono.common.RalnonoError;

/**
 * Interface to implement if you want to be notified of what's going during the initialization
 */
public interface IInitListener {

    /**
     * Called at the end of the initialisation
     * 
     * @param result The result
     * @param error An error if the initialisation failed
     */
    public void onInitDone(EInitResult result, RalnonoError error);

    /**
     * Called during download
     * 
     * @param current The downloaded size
     * @param total The total size
     */
    public void onDownloadProgress(long current, long total);

    /**
     * Called during install
     * 
     * @param current The decompressed part
     * @param total The size of the archive
     */
    public void onInstallProgress(long current, long total);

    /**
     * Called at the end of the download and install.
     * 
     * @param isCustomized True if the data is customized
     * @param error An error if the operation failed
     */
    public void onDataUpdateDone(boolean isCustomized, RalnonoError error);

    /**
     * called on download begin
     */
    public void onPackageDowloadBegin(EPackageType packageType);
    
}
