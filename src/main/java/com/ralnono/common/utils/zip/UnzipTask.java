/*
 * Extracts a zip archive into a destination directory on an AsyncTask worker thread.
 * doInBackground first sums the entries' uncompressed sizes against free external storage, then
 * writes each entry and publishes a running count. onProgressUpdate and onPostExecute pass that
 * count and the final RalnonoError to the listener. The cancelled flag, set by onCancelled, and
 * isCancelled() are checked between entries to stop early.
 */
package com.ralnono.common.utils.zip;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;

import com.ralnono.common.RalnonoError;
import com.ralnono.common.R;
import com.ralnono.common.utils.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unzips an archive on a worker thread. It reports progress per entry and a single RalnonoError
 * result to the listener.
 */
public class UnzipTask extends AsyncTask<File, Integer, RalnonoError>
{

	private InstallListener listener = null;
	private int totalEntries = 0;
	/**
	 * Volatile because onCancelled writes it on the UI thread while doInBackground reads it on the
	 * worker.
	 */
	private volatile boolean cancelled;


	public UnzipTask(InstallListener listener)
	{
		super();
		this.listener = listener;

		this.cancelled = false;
	}

	@Override
	protected RalnonoError doInBackground(File... params)
	{
		// Default result, kept when extraction finishes or is skipped; replaced below on lack of
		// space, any exception or cancellation.
		RalnonoError ralnonoError = new RalnonoError("XMLLNO", "");
		if(!cancelled)
		{
			ZipFile zipFile = null;
			try
			{
				// Expects the archive then the destination; a missing argument throws and is
				// reported as UNKWNERR by the catch below.
				File archive = params[0];
				File destination = params[1];
				zipFile = new ZipFile(archive);
				this.totalEntries = zipFile.size();
				Enumeration<? extends ZipEntry> entries = zipFile.entries();
				long entriesSize = 0;

				StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
				// Multiplying as long keeps large volumes from overflowing int.
				long bytesAvailable = (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
				while(!cancelled && !isCancelled() && entries.hasMoreElements())
				{
					ZipEntry entry = entries.nextElement();
					entriesSize += entry.getSize();
				}

				if (entriesSize < bytesAvailable)
				{
					int index = 0;
					Enumeration<? extends ZipEntry> entriesLoop = zipFile.entries();
					while (!cancelled && !isCancelled() && entriesLoop.hasMoreElements()) 
					{
						ZipEntry entry = entriesLoop.nextElement();
						// Backslash separators are normalised first so resolveEntry checks the
						// same path that gets written; an entry escaping the destination throws
						// and aborts the whole run.
						File file = resolveEntry(destination,
								entry.getName().replace("\\", "/"));

						Log.d("zip", "unzipping " + file.getPath());
						if (!entry.isDirectory())
						{
							File parentDir = file.getParentFile();
							if (!parentDir.exists())
							{
								parentDir.mkdirs();
							}
							InputStream in = zipFile.getInputStream(entry);
							try {
								BufferedOutputStream out = new BufferedOutputStream( new FileOutputStream(file), 8192);
								try {
									byte[] buf = new byte[8192];
									int len;
									while (-1 != (len = in.read(buf))) {
										out.write(buf, 0, len);
									}
								} finally {
									out.close();
								}
							} finally {
								in.close();
							}
						} 
						else
						{
							file.mkdirs();
						}
						index++;
						// Directory entries are counted too, so an uncancelled run ends with index
						// equal to totalEntries.
						publishProgress(index);
					}
				}
				else
				{
					ralnonoError = new RalnonoError("NOSDCARDSPACE", R.string.ralnono_common_error_sdcard_no_space);
				}
			} catch (Exception e)
			{
				Log.d("unzip", "Unable to unzip file", e);
				ralnonoError = new RalnonoError("UNKWNERR", "");
			} finally
			{
				if (zipFile != null)
				{
					try
					{
						zipFile.close();
					} catch (IOException e)
					{
						// Only read from: the extracted files are complete either way.
					}
				}
			}
		}
		// Cancellation takes priority over every other outcome, including an error set above.
		if(cancelled || isCancelled())
		{
			ralnonoError = new RalnonoError("CANCELERR", R.string.ralnono_common_error_unzip_canceled);
		}
		return ralnonoError;
	}

	@Override
	public void onProgressUpdate(Integer ... values)
	{
		if(listener != null)
		{
			listener.onInstallProgress(values[0], totalEntries);
		}

	}

	@Override
	protected void onPostExecute(RalnonoError result)
	{
		super.onPostExecute(result);
		if(listener != null)
		{
			// AsyncTask skips this after cancellation and calls onCancelled instead.
			listener.onInstallDone(result);
		}

	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		cancelled = true;
	}

	/**
	 * Compares canonical paths with a trailing separator: base /a/b with name ../c gives /a/c and
	 * throws, and /a/bc is rejected because it lacks the /a/b/ prefix.
	 */
	private static File resolveEntry(File base, String name) throws IOException
	{
		File file = new File(base, name);
		String basePath = base.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		if (!filePath.equals(basePath) && !filePath.startsWith(prefix))
		{
			throw new IOException("Zip entry outside of target directory: " + name);
		}
		return file;
	}


}
