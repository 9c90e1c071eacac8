/*
 * Runs an Activity under Robolectric that starts the API against the URL in the "server" system
 * property, installs new packages when init reports them, then adds one generic and one location
 * analytics event. Control moves through the listener callbacks: onInitDone either starts
 * updatePackages or goes straight to sendEvents, and onDataUpdateDone posts sendEvents to the main
 * looper. The test thread drives those posts by idling the main looper. It stops once the events
 * are added and the analytics database holds none, or after 30 seconds. It then lists the
 * installed files and stops analytics.
 */
package com.ralnono.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.ralnono.analytics.AnalyticsManager;
import com.ralnono.analytics.database.AnalyticsDatabase;
import com.ralnono.analytics.entities.AnalyticsGenericEvent;
import com.ralnono.analytics.entities.AnalyticsLocationEvent;
import com.ralnono.common.RalnonoError;
import com.ralnono.common.utils.geom.Position;
import com.ralnono.init.EInitResult;
import com.ralnono.init.EPackageType;
import com.ralnono.init.IInitListener;
import com.ralnono.init.InitProvider;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * README example, not part of the test suite: an app's Activity, hosted by Robolectric, against a
 * running site server stand-in (stubs/server). It starts the API, updates the packages that are
 * new, then sends a generic and a location event through analytics, printing every callback.
 *
 * mvn -o test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false -Dserver=http://127.0.0.1:8090
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

	public static class ExampleActivity extends Activity implements IInitListener {
		/**
		 * Written by sendEvents on the main looper and polled by run(); volatile so the test
		 * thread sees the write.
		 */
		volatile boolean eventsAdded;

		void start(String server) {
			print("startAPI " + server + ", site 1, lang fr");
			// The last argument is the flag InitRecorder.init passes as its analytics parameter;
			// it is true here so events can be added afterwards.
			InitProvider.getInstance().startAPI(this, this, server, 1, 1, "fr", InitProvider.Server.PROD, true);
		}

		@Override
		public void onInitDone(EInitResult result, RalnonoError error) {
			InitProvider init = InitProvider.getInstance();
			// error is read even on success, since init hands an error object with every result,
			// as the tests see with code "XMLLNO".
			print("onInitDone " + result + " (" + error.getCode() + "), lang " + init.getLang() + ", data " + init.getDataDirPath());
			if (result == EInitResult.SUCCESS_WITH_NEW_DATA) {
				print(init.getPackagesToUpdate().size() + " new packages, updating");
				// With false, updatePackages installs what getPackagesToUpdate lists; its progress
				// and end come back to this same activity.
				runOnUiThread(() -> init.updatePackages(this, this, false));
			} else {
				// Every other result, FAIL included, goes straight to sending events, so the
				// example always reaches the wait loop.
				runOnUiThread(this::sendEvents);
			}
		}

		@Override
		public void onPackageDowloadBegin(EPackageType type) {
			print("onPackageDowloadBegin " + type);
		}

		@Override
		public void onDownloadProgress(long current, long total) {
			print("onDownloadProgress " + current + "/" + total);
		}

		@Override
		public void onInstallProgress(long current, long total) {
			print("onInstallProgress " + current + "/" + total);
		}

		@Override
		public void onDataUpdateDone(boolean success, RalnonoError error) {
			print("onDataUpdateDone " + success + " (" + error.getCode() + ")");
			// analytics restarts once this callback returns
			new Handler(Looper.getMainLooper()).post(this::sendEvents);
		}

		void sendEvents() {
			AnalyticsManager analytics = AnalyticsManager.getInstance();
			print("analytics started: " + analytics.isStarted() + ", uploads to " + InitProvider.getInstance().getAnalyticsUrl());
			AnalyticsGenericEvent generic = new AnalyticsGenericEvent("example.open");
			generic.setString1("README");
			generic.setPos1(new Position(1, 12.5, 40.0));
			analytics.addGenericEvent(generic);
			AnalyticsLocationEvent location = new AnalyticsLocationEvent();
			location.setPosition(new Position(1, 13.0, 41.0));
			location.setAccuracy(3f);
			analytics.addLocationEvent(location);
			print("generic and location events added");
			// Set last, so run() only starts counting stored events once both have been added.
			eventsAdded = true;
		}
	}

	@Test
	public void run() throws Exception {
		// the device's storage: 50000 free blocks of 4 KB
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		// setup() takes the activity through its create, start and resume steps before it is used.
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
		// Falls back to the local address when no -Dserver is given.
		activity.start(System.getProperty("server", "http://127.0.0.1:8090"));

		// -1 means "not counted yet"; the loop ends when the count reaches 0 or 30000 ms pass,
		// sleeping 20 ms between passes.
		int waiting = -1;
		for (long end = System.currentTimeMillis() + 30000; waiting != 0 && System.currentTimeMillis() < end; Thread.sleep(20)) {
			// Runs the tasks queued on the main looper; the runOnUiThread and Handler posts above
			// only execute here.
			shadowOf(Looper.getMainLooper()).idle();
			if (activity.eventsAdded)
				waiting = AnalyticsDatabase.getInstance().loadEvents(100).size();
		}
		print("analytics events waiting for upload: " + waiting);
		Path data = Paths.get(InitProvider.getInstance().getDataDirPath());
		// The data directory may be absent, for example after a failed init, so the walk is
		// guarded.
		if (Files.isDirectory(data)) {
			// try-with-resources closes the directory stream that Files.walk keeps open.
			try (Stream<Path> files = Files.walk(data)) {
				files.filter(Files::isRegularFile).forEach(f -> print("installed " + f));
			}
		}
		// Stopped before the assertion so analytics is shut down even when it fails.
		AnalyticsManager.getInstance().stop();
		// Fails when time ran out with events still stored, or before sendEvents ran and waiting
		// stayed -1.
		assertTrue(waiting == 0);
	}

	static void print(String line) {
		System.out.println("[example] " + line);
	}
}
