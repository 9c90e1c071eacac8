/*
 * Downloads and installs data packages on background threads, reporting progress and a final
 * result to an IInitListener. updateFromQueue pops descriptors off a stack and downloads them one
 * after another into the delete_me directory, each next download being started from
 * onDownloadDone. startInstall then hands each successfully downloaded package to installPackage,
 * which unzips it into a timestamped temporary directory; onInstallDone swaps that directory with
 * the existing target and moves the old data into delete_me. update skips the download step and
 * installs a single package directly, copying it out of the app's assets first when asked.
 * currentPackage, installQueue, installedFiles and firstError are shared by these threads and
 * callbacks, and cancel sets a volatile flag that each step checks.
 */
package com.ralnono.init;

import android.app.Activity;
import android.content.res.AssetManager;

import com.ralnono.common.RalnonoError;
import com.ralnono.common.R;
import com.ralnono.common.net.DownloadListener;
import com.ralnono.common.net.DownloadTask;
import com.ralnono.common.utils.FileUtils;
import com.ralnono.common.utils.HashUtils;
import com.ralnono.common.utils.Log;
import com.ralnono.common.utils.zip.InstallListener;
import com.ralnono.common.utils.zip.UnzipTask;
import com.ralnono.common.utils.threading.ICancelable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Stack;
import java.util.zip.ZipFile;

/** Manages package updates */
class PackageUpdater implements DownloadListener, InstallListener, ICancelable {

	private static final String TAG = "RALNONO_API_COMMON_PACKAGE_UPDATER";

	Activity activity = null;
	IInitListener listener = null;
	String baseUrl = null;

	/**
	 * Packages still to download. Each one is popped as its download starts, so the last
	 * descriptor pushed by the caller downloads first.
	 */
	private Stack<PackageDescriptor> pendingPackages = null;
	/**
	 * Packages whose download succeeded, pushed in download order; install pops them, so they
	 * install in reverse order of download.
	 */
	Stack<PackageDescriptor> installQueue = null;
	/**
	 * Directories handed to cleanup for deletion: the old data moved aside after a successful
	 * install, or the temporary unzip directory after a failed one.
	 */
	ArrayList<File> installedFiles = null;

	PackageDescriptor currentPackage = null;

	/**
	 * Staging directory under external storage that holds downloaded archives and replaced data
	 * until it is deleted.
	 */
	String deleteDir = null;

	/**
	 * tempTargetFile and targetFile are set by installPackage and read later by onInstallDone on
	 * another thread.
	 */
	File tempTargetFile, targetFile, assetCopy = null;

	/** The first failure of this run, reported in place of the last package's result. */
	RalnonoError firstError = null;

	/**
	 * Byte sizes taken from the descriptors, used to turn per-file download progress into progress
	 * over the whole queue.
	 */
	private long totalSize = 0;
	private long downloadedSize = 0;
	/**
	 * totalFileCount is the number of zip entries across all queued archives; installedFileCount
	 * offsets each package's own unzip progress by the entries already handled.
	 */
	private int totalFileCount = 0;
	int installedFileCount = 0;

	private DownloadTask downloadTask = null;
	private UnzipTask installTask = null;
	/**
	 * Volatile because cancel can run on a different thread from the workers that read it.
	 */
	volatile boolean cancelled;

	public PackageUpdater(Activity activity, IInitListener listener) {
		this.activity = activity;
		this.listener = listener;
		// The same path is rebuilt in onInstallDone when old data is moved aside.
		deleteDir = InitProvider.getInstance().getExternalStoragePath() + "/" + "delete_me";
		new File(deleteDir).mkdirs(); // make sure the delete dir is available
	}

	/**
	 * Installs one package without downloading it. url is used directly as the target directory,
	 * and when fromAssets is true the descriptor's URL is read as an asset path. If copying the
	 * asset fails, the exception is only logged and packPath keeps the asset path.
	 */
	public void update(final String url,
			final PackageDescriptor descriptor, final boolean fromAssets) {
		cancelled = false;

		baseUrl = url;
		new Thread(new Runnable() {

			@Override
			public void run() {
				String packPath = descriptor.getUrl();

				if (fromAssets) {
					// Load from assets file
					AssetManager assetManager = activity.getAssets();

					try {
						assetCopy = File.createTempFile("tmpack"
								+ (System.currentTimeMillis() / 1000), null);
						InputStream resource = assetManager.open(packPath);
						FileUtils.writeStream(resource, assetCopy);
						packPath = assetCopy.getPath();
					} catch (IOException e) {
						Log.d("debug", e.getMessage());
					}
				}

				// A fresh, empty installQueue makes onInstallDone finish and report after this
				// single package.
				installedFiles = new ArrayList<File>();
				installQueue = new Stack<PackageDescriptor>();
				currentPackage = descriptor;
				installPackage(url, packPath, descriptor.getMD5(),
						currentPackage.getType());
			}
		}).start();
	}
	
	/**
	 * Consumes the caller's stack by reference, and runs on the caller's thread until the first
	 * DownloadTask is started.
	 */
	public void updateFromQueue(Stack<PackageDescriptor> packages, final String url) {
		cancelled = false;
		pendingPackages = packages;
		baseUrl = url;

		downloadNext();
	}

	/**
	 * Reports CANCELERR to the listener and then drops it, so later callbacks have no listener to
	 * report to. Running workers stop at their next check of cancelled.
	 */
	@Override
	public void cancel(boolean mayInterruptIfRunning) {
		cancelled = true;
		if (downloadTask != null)
			downloadTask.cancel(mayInterruptIfRunning);

		if (installTask != null)
			installTask.cancel(false);

		if (listener != null) {
			listener.onDataUpdateDone(
					false,
					new RalnonoError("CANCELERR", ""));
		}

		listener = null;
	}

	// DL step //

	private void downloadNext() {
		Log.d(TAG, "Starting package download");
		// A null or empty queue still reports success, with code XMLLNO, from a new thread.
		if (pendingPackages != null && pendingPackages.size() > 0) {
			downloadedSize = 0;
			totalSize = 0;

			// The sum is taken before the first pop, so it includes the package about to download.
			// For example, sizes 100 and 300 give totalSize 400.
			for (PackageDescriptor p : pendingPackages)
				totalSize += p.getSize();

			installQueue = new Stack<PackageDescriptor>();
			currentPackage = pendingPackages.pop();

			if (listener != null)
				listener.onPackageDowloadBegin(currentPackage.getType());

			downloadTask = new DownloadTask(this);
			// Arguments are the source URL, the destination path inside deleteDir and the expected
			// MD5.
			downloadTask.execute(currentPackage.getUrl(), deleteDir + "/"
					+ currentPackage.getFileName(), currentPackage.getMD5());
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (listener != null) {
						listener.onDataUpdateDone(true, new RalnonoError(
								"XMLLNO", ""));
					}
				}
			}).start();
		}
	}

	// DownloadListener

	@Override
	public void onDownloadProgress(long downloaded, long total) {
		// Adds the finished packages' sizes to the current file's progress. For example, after a
		// 100-byte package and 50 of 300 bytes of the next, it reports 150 of 400.
		if (listener != null)
			listener.onDownloadProgress(downloadedSize + downloaded, totalSize);
	}

	@Override
	public void onDownloadDone(RalnonoError result) {
		// Only "XMLLNO" counts as success. A failed package is left out of the install queue, and
		// its error kept for the result, but the remaining downloads still run.
		boolean success = "XMLLNO"
				.equals(result.getCode());

		// Step+1
		downloadedSize += currentPackage.getSize();

		// After cancel the listener is already null, so a cancelled run reports nothing here and
		// no further download is started.
		if (activity == null || cancelled) {
			if (listener != null) {
				Log.d(TAG, "onDownloadFinished but no package downloaded");
				listener.onDataUpdateDone(false, result);
			}
		} else {
			if (success)
				installQueue.push(currentPackage);
			else if (firstError == null)
				firstError = result;

			// The next download is chained from this callback; startInstall runs only once the
			// stack is empty.
			if (pendingPackages.size() > 0) {
				currentPackage = pendingPackages.pop();

				if (listener != null)
					listener.onPackageDowloadBegin(currentPackage.getType());

				downloadTask = new DownloadTask(this);
				downloadTask.execute(currentPackage.getUrl(), deleteDir + "/"
						+ currentPackage.getFileName(), currentPackage.getMD5());
			} else {
				// Downloads finished
				startInstall();
			}
		}
	}

	// Install step //

	private void startInstall() {
		Log.d(TAG, "Starting package installation");

		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reached when every download failed, since failed packages never enter
				// installQueue.
				if (installQueue == null || installQueue.size() <= 0) {
					if (listener != null) {
						Log.d(TAG, "beginInstall no package to install");
						listener.onDataUpdateDone(false, new RalnonoError(
								"NOPACKDL", ""));
					}
				} else {
					installedFileCount = 0;
					totalFileCount = 0;
					// Counts entries in every queued archive for overall install progress. An
					// archive that cannot be opened is logged and left out of the count.
					for (PackageDescriptor p : installQueue) {
						try {
							ZipFile f = new ZipFile(deleteDir + '/' + p.getFileName());
							totalFileCount += f.size();
							f.close();
						} catch (IOException e) {
							Log.d("Unzip", "Unable to count files in "+p.getFileName(), e);
						}
					}

					installedFiles = new ArrayList<File>();
					currentPackage = installQueue.pop();

					// The target directory is baseUrl followed by the package type's directory
					// name, and the archive is read from deleteDir.
					installPackage(baseUrl + "/"
							+ currentPackage.getType().getDirName(), deleteDir
							+ "/" + currentPackage.getFileName(),
							currentPackage.getMD5(), currentPackage.getType());
				}
			}
		}).start();
	}

	/**
	 * Checks the MD5 and the package type. Either failure goes straight to onInstallDone with the
	 * error. Otherwise the UnzipTask is started, and it calls onInstallDone when it finishes. The
	 * unzip is only started when activity is non-null.
	 */
	final void installPackage(String dirPath, final String filePath,
			String md5Hash, EPackageType dataType) {
		if (cancelled)
			return;

		final File targetDir = new File(dirPath);
		final File packageFile = new File(filePath);
		boolean readyToInstall = true;

		RalnonoError error = new RalnonoError(
				"XMLLNO", "");

		// Hash check
		if (md5Hash != null && !cancelled
				&& !HashUtils.checkMd5File(packageFile, HashUtils.fromHex(md5Hash))) {
			readyToInstall = false;
			Log.d("Package", "Unable to install package : bad md5 sum");
			error = new RalnonoError("MD5ERR",
					R.string.ralnono_common_error_wrong_md5);
		}

		// Checked after the hash, so when both checks fail the unknown-type error replaces MD5ERR.
		if (dataType == EPackageType.UNKNOWN) {
			readyToInstall = false;
			Log.d("Package", "Unable to install package : unknown package type");
			error = new RalnonoError("UNKWNTYPERR", R.string.ralnono_common_error_bad_package_type);
		}

		// Make sure we won't overwrite existing data !
		// -> we will replace it later on, if all goes well
		if (readyToInstall && !cancelled) {
			// Uses a timestamp in seconds. For example, target "data" at second 1234 unzips into
			// "data_tmp_1234", which leaves the current data untouched until the swap.
			tempTargetFile = new File(targetDir.getPath()
					+ "_tmp_" + (System.currentTimeMillis() / 1000));
			targetFile = targetDir;

			// Unzip the package into the temporary target
			if (activity != null) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checks cancelled again because it may have changed before the UI thread
						// ran this.
						if (!cancelled) {
							installTask = new UnzipTask(PackageUpdater.this);
							installTask.execute(packageFile, tempTargetFile);
						}
					}
				});
			}
		} else {
			onInstallDone(error);
		}
	}

	// InstallListener

	@Override
	public void onInstallProgress(long step, long total) {
		// For example, with 120 entries already installed and step 30 of the current archive, it
		// reports 150 of totalFileCount. If no entries could be counted, it falls back to the
		// task's own total.
		if (listener != null)
			listener.onInstallProgress(installedFileCount + step, totalFileCount > 0 ? totalFileCount : total);
	}

	@Override
	public void onInstallDone(final RalnonoError error) {
		// Runs on a new thread, so the renames and the next install do not block the thread that
		// delivered the callback.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (cancelled)
					return;

				final boolean success = "XMLLNO"
						.equals(error.getCode());
				if (!success && firstError == null)
					firstError = error;

				// The entries are counted even after a failure, so progress offsets stay aligned
				// for the remaining packages.
				try {
					ZipFile f = new ZipFile(deleteDir + '/' + currentPackage.getFileName());
					installedFileCount += f.size();
					f.close();
				}  catch (IOException e) {
					Log.d("Unzip", "Unable to count files after install, in "+currentPackage.getFileName(), e);
				}

				if (success) {
					// Move old data into deleteme for later erasing
					Log.d("Package", "renaming old data");

					// This local variable shadows the field and points to the same delete_me path.
					File deleteDir = new File(InitProvider.getInstance().getExternalStoragePath() + "/"
							+ "delete_me");
					deleteDir.mkdirs();

					File oldloc = new File(deleteDir.getPath() + "/"
							+ targetFile.getName() + "_old_"
							+ (System.currentTimeMillis() / 1000));
					// The old directory is renamed away first so the target name is free when the
					// temporary directory is renamed into its place. The _old_ timestamp keeps
					// repeated moves of the same target name apart.
					targetFile.renameTo(oldloc);

					// Move the new file in place
					Log.d("Package", "setting new data");
					tempTargetFile.renameTo(targetFile);
					installedFiles.add(oldloc);

					// A FULL package that installed records its MD5, and a null MD5 is stored as "".
					if (currentPackage.getType() == EPackageType.FULL) {
						String md5 = currentPackage.getMD5();
						InitProvider.getInstance().saveFullDataPackage((md5 == null) ? "" : md5);
					}
				} else {
					// tempTargetFile is null only if no install in this object has set it yet.
					if (tempTargetFile != null) {
						installedFiles.add(tempTargetFile);
					}
				}

				if (!cancelled) {
					// The next install is chained from here until the queue is empty.
					if (installQueue.size() > 0) {
						// Proceed with other packages to install
						currentPackage = installQueue.pop();

						installPackage(baseUrl + "/"
								+ currentPackage.getType().getDirName(), deleteDir
								+ "/" + currentPackage.getFileName(),
								currentPackage.getMD5(),
								currentPackage.getType());
					} else {
						// The deletion runs asynchronously on its own thread, so this step does
						// not wait for it.
						cleanup();
						
						if (assetCopy != null)
							assetCopy.delete();

						if (activity != null && !cancelled) {
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									// All packages have been handled: any failure decides the result
									if (listener != null)
										listener.onDataUpdateDone(firstError == null, firstError == null ? error : firstError);
								}
							});
						}
					}
				}
			}
		}).start();
	}

	// Cleaning up

	final void cleanup() {
		// Deletes each recorded directory recursively on a minimum-priority thread and logs the
		// outcome for each.
		Thread purger = new Thread(new Runnable() {
			@Override
			public void run() {
				for (File f : installedFiles) {
					boolean deleted = FileUtils.deleteRecursive(f);
					Log.d("Package",
							"Deleted " + f.getPath() + " : " + deleted);
				}
			}
		});
		purger.setPriority(Thread.MIN_PRIORITY);
		purger.start();
	}

}
