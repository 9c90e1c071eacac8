/*
 * The test class is itself the DownloadListener. download() starts a DownloadTask against a local
 * SiteServer that serves stub files, then waits until onDownloadDone stores a result and returns
 * that result's code. The progress fields keep the last reported sizes and count the callbacks, so
 * a test can tell whether any bytes were transferred. ShadowStatFs fakes the free external storage
 * that the task's space check sees.
 */
package com.ralnono.common.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ralnono.common.RalnonoError;
import com.ralnono.common.utils.HashUtils;
import com.ralnono.init.InitRecorder;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import siteserver.SiteServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest implements DownloadListener {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private SiteServer server;
	/**
	 * Volatile because download() polls it until the listener stores a result, and that result may
	 * be written from another thread.
	 */
	private volatile RalnonoError done;
	private long downloaded, total, progressCalls;

	@Override
	public void onDownloadProgress(long downloaded, long total) {
		this.downloaded = downloaded;
		this.total = total;
		progressCalls++;
	}

	@Override
	public void onDownloadDone(RalnonoError result) {
		done = result;
	}

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server pick a free port; it serves files from stubs/server/data and
		// stores uploads in a fresh temporary folder.
		server = new SiteServer(0, new File("stubs/server/data"), tmp.newFolder("uploads"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * The params are the URL, the destination path and an optional expected MD5. Both done and
	 * progressCalls are reset first, so each call reports only its own run.
	 */
	private String download(String... params) {
		done = null;
		progressCalls = 0;
		new DownloadTask(this).execute(params);
		InitRecorder.await(() -> done != null);
		return done.getCode();
	}

	@Test
	public void downloadsSkipsAMatchingFileAndChecksSpace() throws Exception {
		// The fake storage stats leave room for the test file.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
		String url = server.baseUrl() + "/packages/1/en/1_en_MapData_2.zip";
		File dest = new File(tmp.getRoot(), "dl/map.zip");

		// "XMLLNO" is the code the tests treat as success; afterwards the last progress report has
		// downloaded equal to total equal to the file's length.
		assertEquals("XMLLNO", download(url, dest.getPath()));
		assertEquals(dest.length(), downloaded);
		assertEquals(dest.length(), total);
		String md5 = HashUtils.md5FileHex(dest);

		// the file on disk has that MD5: nothing is downloaded again
		assertEquals("XMLLNO", download(url, dest.getPath(), md5));
		// Zero progress callbacks shows that no transfer happened when the MD5 matched.
		assertEquals(0, progressCalls);

		// Nothing is expected to listen on loopback port 1, so the connection failure comes back
		// as "UNKWNERR".
		assertEquals("UNKWNERR", download("http://127.0.0.1:1/x.zip", dest.getPath()));

		// room for less than twice the file
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 0, 0);
		File other = new File(tmp.getRoot(), "dl/other.zip");
		// The space check fails before anything is written: the new file is never created and the
		// earlier download is left in place.
		assertEquals("NOSDCARDSPACE", download(url, other.getPath(), md5));
		assertFalse(other.exists());
		assertTrue(dest.exists());
	}

	@Test
	public void anErrorStatusIsNotSavedAsTheFile() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
		File dest = new File(tmp.getRoot(), "dl/missing.zip");

		// Asking the server for a file it lacks gives "UNKWNERR", and nothing is written at the
		// destination.
		assertEquals("UNKWNERR", download(server.baseUrl() + "/packages/1/en/missing.zip", dest.getPath()));
		assertFalse(dest.exists());
	}
}
