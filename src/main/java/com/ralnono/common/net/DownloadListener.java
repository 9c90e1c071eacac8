package com.ralnono.common.net;

import com.ralnono.common.RalnonoError;

/**
 * Listens to a DownloadTask.
 */
public interface DownloadListener
{
	/**
	 * @param downloaded Bytes downloaded so far
	 * @param total Length of the content, -1 when unknown
	 */
	void onDownloadProgress(long downloaded, long total);

	/**
	 * @param result The download result, code "XMLLNO" on success
	 */
	void onDownloadDone(RalnonoError result);
}
