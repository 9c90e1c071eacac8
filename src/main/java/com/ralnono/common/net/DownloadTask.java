package com.ralnono.common.net;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.ralnono.common.CommonConstants;
import com.ralnono.common.RalnonoError;
import com.ralnono.common.R;
import com.ralnono.common.utils.FileUtils;
import com.ralnono.common.utils.HashUtils;
import com.ralnono.common.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;

/**
 * Class to download a file from web server.
 */
public class DownloadTask extends AsyncTask<String, Long, RalnonoError>
{	
	/** Tag of the download task. */
	public static final String TAG = "RALNONO_API_COMMON_DL_TASK";
	
	/** Listener on the download process. */
	private DownloadListener listener = null;
	
	/** Api key name. */
	private static final String API_KEY_HEADER = "APIKey";

	/** True if the task has to be canceled. */
	private volatile boolean cancelled;
	
	/** Number of bytes to be downloaded. */
	private long totalBytes = 0;
	
	/**
     * Default constructor.
     * Client using a DownloadTask must define a DownloadListener to handle
     * function call-back of the download status.
     * @param oListener The specified listener to be called each time another portion of
     *                  data are downloaded.
     */
	public DownloadTask( DownloadListener oListener )
	{
		listener = oListener;

		cancelled = false;
	}

	/**
	 * Perform the download of a file from web.
	 * @param params Url, output path and optional MD5 of the file.
	 * @return Operation result.
	 */
	protected RalnonoError doDownload(String... params) {
		
		// This default is also returned when an existing file already matches the MD5 and nothing
		// is written.
		RalnonoError error = new RalnonoError(RalnonoError.NO_ERROR_CODE, "");
		
		if (!cancelled) {
			HttpClient client = null;
			try 
			{
				// params[0] is the URL, params[1] the destination path and params[2] an optional
				// hex MD5. With fewer than two params, the exception is caught below and
				// UNKNOWN_ERROR_CODE is returned.
				URL url = new URL(params[0]);

				Log.d("download", url.toString());

				// Create http client parameters
				BasicHttpParams httpParams = new BasicHttpParams();

				// Create new http client
				client = new DefaultHttpClient(httpParams);

				if (CommonConstants.USE_SELFSIGNED_CERTIFICATE) {
					SelfSignedKeystore.registerHttpClient(client);
				}

				// Create get request
				HttpGet method = new HttpGet(url.toString());
				method.setHeader(API_KEY_HEADER, CommonConstants.API_KEY);
				
				final HttpResponse response = client.execute(method);

				final int statusCode = response.getStatusLine().getStatusCode();

				final HttpEntity r_entity = response.getEntity();
				r_entity.getContentLength();
				// The value is -1 when the server sends no length. The space check then compares
				// against -2, and the listener receives -1 as the total.
				totalBytes = r_entity.getContentLength();
				
				boolean alreadyDownloaded = false;
				File dest = new File(params[1]);
				boolean fileExists = dest.exists();
				boolean md5Available = true;
				// The MD5 is used only when a third param is present and non-null.
				if (params.length > 2) {
					if (params[2]==null) {
						md5Available = false;
					}
				}
				else {

					md5Available = false;
				}
				
				if (fileExists && md5Available) {
					// A matching file skips the download. A mismatch, or no MD5, downloads again
					// and overwrites dest.
					if (HashUtils.checkMd5File(dest, HashUtils.fromHex(params[2]))) {
						alreadyDownloaded = true;
					}
				}	
				if (!alreadyDownloaded) {
					// An error status such as 404 or 500 carries no file: its body is not saved.
					if (statusCode != HttpStatus.SC_OK) {
						throw new IOException("HTTP status " + statusCode);
					}

					StatFs fsInfo = new StatFs(Environment.getExternalStorageDirectory().getPath());
					long availableSdSpace = (long)fsInfo.getAvailableBlocks() * fsInfo.getBlockSize();

					// Requires twice the content length free on the external storage root,
					// wherever params[1] points. Example: a 10 MB body needs 20 MB available.
					if (availableSdSpace < (totalBytes * 2)) {
						error = new RalnonoError(RalnonoError.NO_SDCARD_SPACE_ERROR_CODE, R.string.ralnono_common_error_sdcard_no_space);
					}
					else {
						FileUtils.ensureParentDirs(params[1]);

						InputStream i_stream = r_entity.getContent();
						try {
							OutputStream out = new FileOutputStream(dest);
							try {
								byte[] buff = new byte[1024];

								int nb_read;
								long totalread = 0;

								// Both the cancelled flag and isCancelled() are checked between 1024-byte
								// chunks. Stopping leaves the partial file at dest.
								while (((cancelled == false)) && ((nb_read = i_stream.read(buff)) != -1) && (!isCancelled() )) {

									totalread += nb_read;

									// Refresh
									this.publishProgress(totalread);
									
									out.write(buff, 0, nb_read);
								}
								out.flush();
							}
							finally {
								out.close();
							}
						}
						finally {
							i_stream.close();
						}
					}
				}
			} 
			catch (Exception e) {				
				Log.d("download", "Unable to download file", e);
				error = new RalnonoError(RalnonoError.UNKNOWN_ERROR_CODE, "");
			}
			finally {
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
		}
		// Cancellation overrides any other result, including errors.
		if (cancelled) {
			error = new RalnonoError(RalnonoError.CANCELED_ERROR_CODE, R.string.ralnono_common_error_download_canceled);
		}
		return error;
	}
	
	/** 
	 * Download progression callback function. It must recall the current download progress status.
     * @param oProgress Download progress.
	 */
	public void onProgress( Long... oProgress )
	{
		if( listener != null )
		{
			// The listener receives cumulative bytes and the content length, which is -1 when
			// unknown.
			listener.onDownloadProgress( oProgress[ 0 ].longValue(), totalBytes );
		}
	}

	/** Deliver the result to the listener. */
	protected void deliverResult(RalnonoError result)
	{
		// Calls AsyncTask's onPostExecute, not this class's override, which would recurse back
		// into deliverResult.
		super.onPostExecute(result);
		if(listener != null)
		{
			listener.onDownloadDone(result);
		}
	}

	@Override
	protected void onCancelled(){
		super.onCancelled();
		// Once the flag is set, doDownload skips the request and reports CANCELED_ERROR_CODE.
		cancelled = true;
	}
	
	@Override
	protected void onPostExecute(RalnonoError result) {
		deliverResult(result);
	}

	@Override
	protected RalnonoError doInBackground(String... params) {
		return doDownload(params);
	}

	@Override
	public void onProgressUpdate(Long... progresses) {
		onProgress(progresses);
	}
}
