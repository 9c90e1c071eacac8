/*
 * Tests installing and packing archives. UnzipTask extracts a zip in the background, reports
 * progress per entry and hands a RalnonoError to its listener, while ZipUtils zips, filters, gzips
 * and extracts directly. Free space comes from ShadowStatFs, so a test registers storage stats
 * before an install can pass the space check. Entries whose names resolve outside the target are
 * refused on both paths: the task with an error code, ZipUtils with an IOException.
 */
package com.ralnono.common.utils.zip;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.ralnono.common.RalnonoError;
import com.ralnono.common.utils.FileUtils;
import com.ralnono.common.utils.StreamUtils;
import com.ralnono.init.InitRecorder;

import java.io.*;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.zip.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class ZipTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a zip of name/content pairs; a null content makes a directory entry. */
    private File zip(String... pairs) throws IOException {
        File f = tmp.newFile();
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(f));
        for (int i = 0; i < pairs.length; i += 2) {
            out.putNextEntry(new ZipEntry(pairs[i]));
            if (pairs[i + 1] != null) out.write(pairs[i + 1].getBytes("UTF-8"));
        }
        out.close();
        return f;
    }

    private List<String> events = new ArrayList<String>();

    /**
     * Waits up to 10 s for the background work, then idles the main looper so the listener's done
     * callback has run before its error is returned.
     */
    private RalnonoError unzipTask(File archive, File dest) throws Exception {
        final RalnonoError[] done = new RalnonoError[1];
        UnzipTask task = new UnzipTask(new InstallListener() {
            public void onInstallProgress(long step, long total) { events.add(step + "/" + total); }
            public void onInstallDone(RalnonoError error) { done[0] = error; }
        });
        task.execute(archive, dest);
        task.get(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return done[0];
    }

    @Test
    public void unzipTaskInstallsArchiveAndReportsEveryEntry() throws Exception {
        // Registers 1000 blocks, 600 free and 500 available on the external storage directory,
        // which is enough room for these small archives.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
        File dest = new File(tmp.getRoot(), "data");
        // Three entries: a directory, a file under it and a name with a backslash.
        File archive = zip("maps/", null, "maps/m1.xml", "<map/>", "lang\\fr.txt", "bonjour");

        assertEquals(RalnonoError.NO_ERROR_CODE, unzipTask(archive, dest).getCode());
        // Progress is reported as step/total once per entry, the directory entry included.
        assertEquals("[1/3, 2/3, 3/3]", events.toString());
        assertEquals("<map/>", FileUtils.readText(new File(dest, "maps/m1.xml")));
        // A Windows separator in an entry name lands in a subdirectory.
        assertEquals("bonjour", FileUtils.readText(new File(dest, "lang/fr.txt")));

        // A reinstall over the folders already there: a directory entry only makes its folder.
        assertEquals(RalnonoError.NO_ERROR_CODE, unzipTask(archive, dest).getCode());
        // Extracting again with ZipUtils over the same tree must also work and keep the file text.
        ZipUtils.unzip(archive, dest);
        assertEquals("<map/>", FileUtils.readText(new File(dest, "maps/m1.xml")));
    }

    @Test
    public void unzipTaskStopsExtractingOnceCancelled() throws Exception {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
        final UnzipTask[] task = new UnzipTask[1];
        // The worker resolves each entry against dest: the task is cancelled while it extracts the first.
        File dest = new File(tmp.getRoot(), "data") {
            @Override
            public String getCanonicalPath() throws IOException {
                // cancel(false) does not interrupt the worker, so the task sees the flag only
                // between entries: a.txt is still written and c.txt never is.
                task[0].cancel(false);
                return super.getCanonicalPath();
            }
        };
        // A null listener is accepted.
        task[0] = new UnzipTask(null);
        task[0].execute(zip("a.txt", "a", "b.txt", "b", "c.txt", "c"), dest);
        // Waits on the status rather than get(), because get() on a cancelled AsyncTask throws
        // CancellationException.
        InitRecorder.await(() -> task[0].getStatus() == AsyncTask.Status.FINISHED);

        assertTrue(new File(dest, "a.txt").exists());
        assertFalse(new File(dest, "c.txt").exists());
    }

    @Test
    public void unzipTaskRefusesEscapingEntriesAndFullStorage() throws Exception {
        File dest = tmp.newFolder("out");
        // One harmless entry and one whose ../ leads out of dest into a sibling directory.
        File archive = zip("ok.txt", "x", "../out2/evil.txt", "x");
        // StatFs reports 0 free bytes until stats are registered: nothing is written.
        assertEquals(RalnonoError.NO_SDCARD_SPACE_ERROR_CODE, unzipTask(archive, dest).getCode());
        // The space check fails before extraction starts, so even the harmless entry is not
        // written.
        assertFalse(new File(dest, "ok.txt").exists());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 600, 500);
        // With space available, the escaping entry fails the task with the unknown error code, and
        // nothing lands in out2.
        assertEquals(RalnonoError.UNKNOWN_ERROR_CODE, unzipTask(archive, dest).getCode());
        assertFalse(new File(tmp.getRoot(), "out2/evil.txt").exists());
    }

    @Test
    public void zipUtilsBuildAndExtractArchives() throws Exception {
        File src = tmp.newFolder("src");
        FileUtils.writeText("top", new File(src, "a.txt").getPath());
        new File(src, "c").mkdirs();
        new File(src, "empty").mkdirs();
        FileUtils.writeText("deep", new File(src, "c/d.txt").getPath());

        // Entries are relative to the zipped directory; empty directories give none.
        File all = new File(tmp.getRoot(), "all.zip");
        ZipUtils.zipDirectory(src, all);
        ZipFile zf = new ZipFile(all);
        // Only the two files, a.txt and c/d.txt, become entries.
        assertEquals(2, zf.size());
        assertNotNull(zf.getEntry("c/d.txt"));
        zf.close();
        File back = new File(tmp.getRoot(), "back");
        ZipUtils.unzip(all, back);
        assertEquals("deep", FileUtils.readText(new File(back, "c/d.txt")));

        // Only top-level names holding the text; the staging "tmp" dir beside dst is removed.
        File logs = new File(tmp.newFolder("out"), "logs.zip");
        ZipUtils.zipMatchingFiles(src, logs, "txt");
        zf = new ZipFile(logs);
        assertEquals(1, zf.size());
        assertNotNull(zf.getEntry("a.txt"));
        zf.close();
        assertFalse(new File(logs.getParentFile(), "tmp").exists());

        File gz = new File(tmp.getRoot(), "a.gz");
        // The destination is given as a path string, and the gzip stream decompresses back to the
        // original text.
        ZipUtils.gzipFile(new File(src, "a.txt"), gz.getPath());
        assertEquals("top", StreamUtils.readToString(new GZIPInputStream(new FileInputStream(gz))));
    }

    @Test
    public void unzipRefusesEntriesOutsideTarget() throws Exception {
        File dest = tmp.newFolder("out");
        // A forward parent step, a backslash one and a step into out2 must each throw IOException;
        // out2 shares the out prefix, so comparing string prefixes alone would let it through.
        for (String name : new String[] {"../evil.txt", "..\\evil.txt", "../out2/evil.txt"}) {
            try {
                ZipUtils.unzip(zip(name, "x"), dest);
                fail(name);
            } catch (IOException expected) {
            }
        }
        // Neither the parent directory nor the sibling received a file.
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        assertFalse(new File(tmp.getRoot(), "out2").exists());
    }
}
