/*
 * Tests the InitProvider singleton against a SiteServer started for each test over
 * stubs/server/data, with uploads going to a temporary folder. Each test starts the API or an
 * update through InitRecorder, which blocks while pumping the main looper until the callback
 * arrives. It then checks the provider's URLs, data paths, package stack, installed files,
 * master-package record and error codes. External storage statistics are registered before each
 * test so that init finds free space. siteData uses the provider only as a MapZoneProvider holding
 * maps and zones, checking their lookup and sort order.
 */
package com.ralnono.init;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.util.SparseArray;

import com.ralnono.common.IMapData;
import com.ralnono.common.IZone;
import com.ralnono.common.MapZoneProvider;
import com.ralnono.common.database.AbstractDatabase;
import com.ralnono.common.utils.HashUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.Stack;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import siteserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class InitProviderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * One server per test, stopped in tearDown so the next test's server starts fresh.
	 */
	private SiteServer server;
	private String url;
	private Activity activity;
	private final InitRecorder rec = new InitRecorder();
	private final InitProvider provider = InitProvider.getInstance();

	@Before
	public void setUp() throws Exception {
		// Started with port argument 0; baseUrl() gives the address every startAPI call here uses.
		server = new SiteServer(0, new File("stubs/server/data"), tmp.newFolder("uploads"));
		url = server.baseUrl();
		// 1000 blocks in total, 600 free and 500 available on the external storage directory, so
		// the space checks in init pass.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void initAdoptsTheServedLangAndListsNewPackages() {
		assertEquals(EInitResult.SUCCESS_WITH_NEW_DATA, rec.init(activity, url, 1, "fr", false));

		// A successful init still passes an error object, and its code is part of the expected
		// result.
		assertEquals("XMLLNO", rec.error.getCode());
		assertTrue(provider.isInitialized());
		assertEquals("en", provider.getLang());
		assertEquals(url + "/lbs/", provider.getLbsUrl());
		assertEquals(url + "/content/", provider.getContentUrl());
		assertEquals(url + "/maps/en/", provider.getMapsUrl());
		assertEquals(url + "/analytics/1", provider.getAnalyticsUrl());
		// The path ends with the two ids passed to startAPI, both 1, and the adopted lang.
		assertEquals(provider.getExternalStoragePath() + "/ralnono/release/1/1/en", provider.getDataDirPath());
		assertTrue(new File(provider.getRWDataDirPath()).isDirectory());
		// The stack is indexed from the bottom: get(0) was pushed first and get(1) sits on top.
		Stack<PackageDescriptor> todo = provider.getPackagesToUpdate();
		assertEquals(2, todo.size());
		assertEquals(EPackageType.ANALYTICS, todo.get(0).getType());
		assertEquals(EPackageType.MAPDATA, todo.get(1).getType());
		assertEquals(2, todo.get(1).getVersion());
		assertEquals("1_en_MapData_2.zip", todo.get(1).getFileName());
	}

	@Test
	public void initFailures() {
		// the served "en" is saved as default lang; offline, "fr" has no data so "en" is reused
		rec.init(activity, url, 1, "fr", false);
		// Nothing listens on port 1, so init fails; lang and data dir stay on the "en" saved by
		// the first init.
		assertEquals(EInitResult.FAIL, rec.init(activity, "http://127.0.0.1:1", 1, "fr", false));
		assertEquals("HTTPERR404", rec.error.getCode());
		assertEquals("en", provider.getLang());
		assertTrue(provider.getDataDirPath().endsWith("/release/1/1/en"));

		// a site the server does not hold: its error body gives code and message
		assertEquals(EInitResult.FAIL, rec.init(activity, url, 99, "en", false));
		assertEquals("DispatchUnknownSite", rec.error.getCode());
		assertEquals("Site 99 is not held by this server", rec.error.getMessage());

		// Points external storage at a folder that was never created, so init cannot use it and
		// fails with APINOTINIT.
		ShadowEnvironment.setExternalStorageDirectory(new File(tmp.getRoot(), "no-card").toPath());
		assertEquals(EInitResult.FAIL, rec.init(activity, url, 1, "en", false));
		assertEquals("APINOTINIT", rec.error.getCode());
		assertEquals("Unable to initialize the API: Unable to access SD card", rec.error.getMessage());
	}

	@Test
	public void givenFullPackageIsInstalledAtInitAndRecordedAsMaster() throws Exception {
		// Builds a FULL package whose entries are version files: 7 at the top, 1 for analytics and
		// 2 for mapdata.
		File zip = tmp.newFile("full.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			for (String[] e : new String[][] {{"version", "7"}, {"analytics/version", "1"}, {"mapdata/version", "2"}}) {
				out.putNextEntry(new ZipEntry(e[0]));
				out.write(e[1].getBytes(StandardCharsets.UTF_8));
			}
		}
		// The MD5 of the real file, so the second startAPI passes the check that the first one
		// fails.
		String md5 = HashUtils.md5FileHex(zip);
		PackageDescriptor full = new PackageDescriptor(EPackageType.FULL, 7, zip.getPath(), md5, zip.length(), "full.zip");

		// a zip with a wrong MD5 installs nothing and is not recorded, so the right one installs next
		rec.result = null;
		provider.startAPI(activity, rec, new PackageDescriptor(EPackageType.FULL, 7, zip.getPath(), "00112233445566778899aabbccddeeff", zip.length(), "full.zip"), false, false, url, 1, 1, "en");
		// Only waits for onInitDone; this first result is not checked, only that no master package
		// was recorded.
		InitRecorder.await(() -> rec.result != null);
		assertFalse(provider.hasMasterPackage());

		rec.result = null;
		provider.startAPI(activity, rec, full, false, false, url, 1, 1, "en");
		InitRecorder.await(() -> rec.result != null);

		// init reran on the installed data: nothing new on the server
		assertEquals(EInitResult.SUCCESS, rec.result);
		assertTrue(provider.hasMasterPackage());
		assertTrue(provider.hasMasterPackage(md5));
		assertTrue(provider.hasPackage(EPackageType.MAPDATA));
		// 7 comes from the descriptor and from the zip's top-level version entry.
		assertEquals(7, EPackageType.FULL.getVersion());
		assertEquals(0, provider.getPackagesToUpdate().size());
	}

	@Test
	public void updatePackagesInstallsWhatIsNew() {
		// db[0] counts opens and db[1] counts closes of the registered helper.
		final int[] db = registerMapdataHelper();
		rec.init(activity, url, 1, "en", false);
		// Reset after init so only the opens and closes made by the update are counted.
		db[0] = db[1] = 0;

		assertTrue(rec.update(activity, null));

		// MAPDATA begins before ANALYTICS because MAPDATA sits on top of the stack, at get(1).
		assertEquals("[init SUCCESS_WITH_NEW_DATA, begin MAPDATA, begin ANALYTICS, update true XMLLNO]", rec.calls.toString());
		// Download progress ends at the sum of both package sizes, as both current and total.
		long size = provider.getPackagesToUpdate().get(0).getSize() + provider.getPackagesToUpdate().get(1).getSize();
		assertEquals(size, rec.downloaded);
		assertEquals(size, rec.downloadTotal);
		// The last install progress count reported for these two packages.
		assertEquals(6, rec.installed);
		String data = provider.getDataDirPath();
		assertTrue(new File(data + "/analytics/analytics.db").isFile());
		assertTrue(new File(data + "/mapdata/maps.csv").isFile());
		// Neither package is FULL, so no master package is recorded.
		assertFalse(provider.hasMasterPackage());
		// the "mapdata" helper was closed for the swap and opened again
		assertArrayEquals(new int[] {1, 1}, db);
		assertTrue(provider.getLastDataUpdateTime() > 0);

		// A second init against the same server finds nothing new left to install.
		assertEquals(EInitResult.SUCCESS, rec.init(activity, url, 1, "en", false));
		assertEquals(0, provider.getPackagesToUpdate().size());
	}

	@Test
	public void fullUpdateClosesEveryHelperAndIsRecordedWhereverItStands() {
		final int[] db = registerMapdataHelper();
		rec.init(activity, url, 1, "en", false);
		// get(1) is the MAPDATA package, as checked in the first test.
		PackageDescriptor map = provider.getPackagesToUpdate().get(1);
		// A FULL descriptor reusing the mapdata zip's URL, MD5 and size, so its download passes
		// the MD5 check.
		PackageDescriptor full = new PackageDescriptor(EPackageType.FULL, 3, map.getUrl(), map.getMD5(), map.getSize(), "full.zip");
		db[1] = 0;

		// FULL installs first, then the analytics package
		assertTrue(rec.update(activity, stack(full, provider.getPackagesToUpdate().get(0))));

		// The master package is recorded under that reused MD5.
		assertTrue(provider.hasMasterPackage(map.getMD5()));
		assertEquals(1, db[1]);
		// The FULL package unpacks at the data dir root, so maps.csv is found there rather than
		// under mapdata/.
		assertTrue(new File(provider.getDataDirPath() + "/maps.csv").isFile());
	}

	@Test
	public void updateErrors() {
		rec.init(activity, url, 1, "en", false);
		PackageDescriptor map = provider.getPackagesToUpdate().get(1);

		// An MD5 that does not match the downloaded zip fails with MD5ERR.
		assertFalse(rec.update(activity, stack(new PackageDescriptor(EPackageType.MAPDATA, 2, map.getUrl(), "00112233445566778899aabbccddeeff", map.getSize(), "bad.zip"))));
		assertEquals("MD5ERR", rec.error.getCode());
		// the first failure decides, though the analytics package installed last
		assertFalse(rec.update(activity, stack(new PackageDescriptor(EPackageType.MAPDATA, 2, map.getUrl(), "00112233445566778899aabbccddeeff", map.getSize(), "bad.zip"), provider.getPackagesToUpdate().get(0))));
		assertEquals("MD5ERR", rec.error.getCode());
		assertTrue(provider.hasPackage(EPackageType.ANALYTICS));
		// A package of type UNKNOWN is refused with UNKWNTYPERR.
		assertFalse(rec.update(activity, stack(new PackageDescriptor(EPackageType.UNKNOWN, 2, map.getUrl(), map.getMD5(), map.getSize(), "unknown.zip"))));
		assertEquals("UNKWNTYPERR", rec.error.getCode());
		// An unreachable URL with no MD5 fails the download with NOPACKDL.
		assertFalse(rec.update(activity, stack(new PackageDescriptor(EPackageType.MAPDATA, 2, "http://127.0.0.1:1/x.zip", null, 1, "x.zip"))));
		assertEquals("NOPACKDL", rec.error.getCode());
		// Every MAPDATA attempt in this test failed, so none was installed.
		assertFalse(provider.hasPackage(EPackageType.MAPDATA));

		rec.updated = null;
		// Cancelled right after it starts; the listener still gets onDataUpdateDone, with false
		// and CANCELERR.
		provider.updatePackages(activity, rec, true).cancel(true);
		assertEquals(Boolean.FALSE, rec.updated);
		assertEquals("CANCELERR", rec.error.getCode());
	}

	@Test
	public void siteData() {
		MapZoneProvider site = provider;
		SparseArray<IMapData> maps = new SparseArray<IMapData>();
		maps.put(10, map(10, 2));
		maps.put(20, map(20, 0));
		maps.put(30, map(30, 1));
		SparseArray<IZone> zones = new SparseArray<IZone>();
		// The proxy answers 5 to every method, so getID() returns 5.
		zones.put(5, (IZone) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {IZone.class}, (p, m, a) -> 5));
		site.setMaps(maps);
		site.setZones(zones);
		// The root is picked by id from the maps set above.
		site.setMapRoot(30);

		assertSame(maps.get(30), site.getMapRoot());
		assertSame(maps.get(20), site.getMap(20));
		assertSame(maps, site.getMaps());
		assertEquals(5, site.getZone(5).getID());
		assertSame(zones, site.getZones());
		// Sorted by the second proxy value: map 20 has 0, 30 has 1 and 10 has 2, so 20 comes first
		// and 10 last.
		assertEquals(20, provider.getSortedMaps().get(0).getId());
		assertEquals(10, provider.getSortedMaps().get(2).getId());
		// null is ignored and the earlier maps stay set.
		site.setMaps(null);
		assertSame(maps, site.getMaps());
		site.setMaps(new SparseArray<IMapData>());
		site.setZones(new SparseArray<IZone>());
		// With the maps emptied, the root id 30 no longer resolves, so getMapRoot() gives null.
		assertNull(site.getMapRoot());
	}

	/** An app's DB helper registered as "mapdata": counts its opens and its closes. */
	private int[] registerMapdataHelper() {
		final int[] db = new int[2];
		// Registered under the name "mapdata", which the update closes around its swap of that
		// package.
		provider.registerDBHelper(new AbstractDatabase() {
			@Override
			public void setDBPath() {
			}

			@Override
			public boolean open() {
				// Counts the open and always reports success, since the count is at least 1.
				return ++db[0] > 0;
			}

			@Override
			public void close() {
				db[1]++;
			}
		}, "mapdata");
		return db;
	}

	private static IMapData map(int id, int sort) {
		// The proxy answers getId with id and every other method with sort.
		return (IMapData) Proxy.newProxyInstance(IMapData.class.getClassLoader(), new Class<?>[] {IMapData.class},
				(p, m, a) -> "getId".equals(m.getName()) ? id : sort);
	}

	/**
	 * Pushes in argument order, so the last argument ends on top.
	 */
	private static Stack<PackageDescriptor> stack(PackageDescriptor... ds) {
		Stack<PackageDescriptor> s = new Stack<PackageDescriptor>();
		for (PackageDescriptor d : ds)
			s.push(d);
		return s;
	}
}
