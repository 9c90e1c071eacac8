package com.ralnono.common.utils.zip;

import com.ralnono.common.RalnonoError;

/**
 * Listens to an UnzipTask.
 */
public interface InstallListener
{
	/**
	 * @param step Entries unzipped so far
	 * @param total Entries in the archive
	 */
	void onInstallProgress(long step, long total);

	/**
	 * @param error The install result, code "XMLLNO" on success
	 */
	void onInstallDone(RalnonoError error);
}
