/*
 * Listens to InitProvider for the tests, recording callbacks as strings in calls and keeping the
 * last result, update outcome, error and progress in volatile fields. init and update each reset
 * their outcome field to null and start the call. They then use await, which pumps the main looper
 * every 10 ms until the callback sets that field or 20 seconds pass.
 */
package com.ralnono.init;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.ralnono.common.RalnonoError;

import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** An app's IInitListener for the tests: records each callback, runs the main looper while waiting. */
public class InitRecorder implements IInitListener {
	/**
	 * A copy-on-write list, so callbacks can add entries while the test thread reads it.
	 */
	public final List<String> calls = new CopyOnWriteArrayList<String>();
	public volatile EInitResult result;
	public volatile Boolean updated;
	public volatile RalnonoError error;
	public volatile long downloaded, downloadTotal, installed;

	@Override
	public void onInitDone(EInitResult result, RalnonoError error) {
		// error is written before result, so once await sees result set, error already belongs to
		// that call.
		this.error = error;
		calls.add("init " + result);
		this.result = result;
	}

	@Override
	public void onDownloadProgress(long current, long total) {
		downloaded = current;
		downloadTotal = total;
	}

	@Override
	public void onInstallProgress(long current, long total) {
		installed = current;
	}

	@Override
	public void onDataUpdateDone(boolean success, RalnonoError error) {
		// Written before updated for the same reason as in onInitDone.
		this.error = error;
		calls.add("update " + success + " " + error.getCode());
		updated = success;
	}

	@Override
	public void onPackageDowloadBegin(EPackageType type) {
		calls.add("begin " + type);
	}

	public EInitResult init(Activity activity, String url, int siteId, String lang, boolean analytics) {
		// Cleared so await cannot return on an earlier call's result.
		result = null;
		InitProvider.getInstance().startAPI(activity, this, url, siteId, 1, lang, InitProvider.Server.PROD, analytics);
		await(() -> result != null);
		return result;
	}

	/** updatePackages of what is new (packages null) or of the given packages. */
	public boolean update(Activity activity, Stack<PackageDescriptor> packages) {
		updated = null;
		if (packages == null)
			InitProvider.getInstance().updatePackages(activity, this, false);
		else
			InitProvider.getInstance().updatePackages(activity, this, packages);
		// updated is set by onDataUpdateDone; the return unboxes it.
		await(() -> updated != null);
		return updated;
	}

	public static void await(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean()) {
			// Fails the test with "timed out" after 20000 ms rather than hanging.
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Runs tasks posted to the main looper, so callbacks queued there can fire.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
