/*
 * Runs the analytics singleton end to end on Robolectric against a local SiteServer. Init and
 * update install the analytics package and start analytics. Events are then stored in the database
 * and kept while the server fails uploads. An event added while stopped is not stored, and the
 * stored events are uploaded after a restart. A config holding only its header line leaves
 * analytics stopped. tearDown stops both the singleton and the server after the test.
 */
package com.ralnono.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;

import com.ralnono.analytics.database.AnalyticsDatabase;
import com.ralnono.analytics.entities.AnalyticsEvent;
import com.ralnono.analytics.entities.AnalyticsGenericEvent;
import com.ralnono.analytics.entities.AnalyticsLocationEvent;
import com.ralnono.analytics.entities.AnalyticsMessage;
import com.ralnono.analytics.proto.AnalyticsProtos;
import com.ralnono.common.utils.geom.Position;
import com.ralnono.init.EPackageType;
import com.ralnono.init.InitProvider;
import com.ralnono.init.InitRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import siteserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsManagerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SiteServer server;
	/**
	 * The manager is a shared singleton, so tearDown must stop it or it would keep running after
	 * the test.
	 */
	private final AnalyticsManager analytics = AnalyticsManager.getInstance();

	@After
	public void tearDown() {
		analytics.stop();
		server.stop();
	}

	@Test
	public void eventsAreThrottledKeptUntilTheServerAnswersAndUploadedAfterStopAndStart() throws Exception {
		// the server cannot keep batches (its upload dir is a file): it answers 500
		File uploads = tmp.newFile("uploads");
		server = new SiteServer(0, new File("stubs/server/data"), uploads);
		// Registers fake storage statistics for external storage, so code that queries that
		// directory gets fixed figures.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		InitRecorder rec = new InitRecorder();
		rec.init(activity, server.baseUrl(), 1, "en", true);
		assertFalse(analytics.isStarted());
		// the update installs the analytics package and starts analytics (config: 1 s period, 10 s between locations)
		assertTrue(rec.update(activity, null));
		assertTrue(analytics.isStarted());

		AnalyticsGenericEvent generic = new AnalyticsGenericEvent("poi.click");
		generic.setPos1(new Position(3, 1.5, 2.5));
		generic.setString1("shop");
		analytics.addGenericEvent(generic);
		AnalyticsLocationEvent first = new AnalyticsLocationEvent();
		first.setPosition(new Position(3, 10, 20));
		analytics.addLocationEvent(first);
		// This event is 5 s after the first, inside the 10 s gap between locations, so it is not
		// stored. The next one at 11 s is stored, which gives 2 location rows.
		analytics.addLocationEvent(location(first.getTimestamp() + 5000));
		analytics.addLocationEvent(location(first.getTimestamp() + 11000));
		assertEquals(2, rows("LocationEvent"));
		// The 4 rows are the generic event, the two kept locations and the single user event that
		// the upload check later counts.
		assertEquals(4, rows("AbstractEvent"));

		// This waits past two 1 s periods. Uploads get a 500 answer, so no row is deleted.
		Thread.sleep(2500);
		assertEquals(4, rows("AbstractEvent"));

		analytics.stop();
		// The count staying at 4 below shows that an event added while stopped is not stored.
		analytics.addGenericEvent(new AnalyticsGenericEvent("ignored"));
		// Removing the file lets the server keep batches from now on. While stopped, nothing is
		// sent during the sleep.
		assertTrue(uploads.delete());
		Thread.sleep(1500);
		assertEquals(4, rows("AbstractEvent"));

		analytics.start(activity);
		// Polls until every event has been uploaded and deleted from the database.
		InitRecorder.await(() -> rows("AbstractEvent") == 0);
		List<AnalyticsProtos.Event> sent = new ArrayList<AnalyticsProtos.Event>();
		// The server stores each received batch as an EventBatch file under the site-1 directory.
		for (File f : new File(uploads, "site-1").listFiles())
			sent.addAll(AnalyticsProtos.EventBatch.parseFrom(Files.readAllBytes(f.toPath())).getEventsList());
		assertEquals(4, sent.size());
		// The rows of the per-type tables and the position table were deleted along with their
		// events.
		assertEquals(0, rows("GenericEvent") + rows("LocationEvent") + rows("UserEvent") + rows("Position"));
		int users = 0, generics = 0;
		for (AnalyticsProtos.Event e : sent) {
			if (e.hasUser()) {
				users++;
				assertEquals("en", e.getUser().getSiteLang());
			} else if (e.hasGeneric()) {
				generics++;
				assertEquals("poi.click", e.getGeneric().getType());
				assertEquals(3, e.getGeneric().getPositions(0).getMapId());
			} else {
				// The remaining events are the two locations; site id 1 comes from the init call.
				assertEquals(1, e.getSiteId());
				assertEquals(20.0, e.getLocation().getPosition().getY(), 0);
			}
		}
		assertEquals(1, users);
		assertEquals(1, generics);

		// The call must not fail on an empty event list.
		AnalyticsMessage none = new AnalyticsMessage(); // a batch of no events deletes nothing
		none.setEvents(new ArrayList<AnalyticsEvent>());
		AnalyticsDatabase.deleteEvents(none);

		// a config with only its header line leaves analytics stopped
		analytics.stop();
		File conf = new File(InitProvider.getInstance().getDataDirPath() + "/" + EPackageType.ANALYTICS.getDirName(), "analytics_config.csv");
		Files.write(conf.toPath(), "batch size;period in ms;location seconds\n".getBytes());
		analytics.start(activity);
		assertFalse(analytics.isStarted());
	}

	private static AnalyticsLocationEvent location(long timestamp) {
		AnalyticsLocationEvent e = new AnalyticsLocationEvent(0, timestamp, "guid", 2f, 90f, 0, new Position(3, 10, 20));
		e.setEventType(2);
		return e;
	}

	private static int rows(String table) {
		// COUNT(*) yields exactly one row, so the cursor is moved to it and column 0 is read
		// before closing.
		Cursor c = AnalyticsDatabase.getInstance().getDB().rawQuery("SELECT COUNT(*) FROM " + table, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}
}
