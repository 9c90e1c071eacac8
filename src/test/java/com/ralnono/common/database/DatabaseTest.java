/*
 * Exercises the two database base classes through minimal subclasses that only point mDBPath at a
 * temporary file. The write-ahead variant creates its file on open, keeps the same handle on a
 * repeated open, answers hasColumn, closes, and makes open wait while the lock is held. The plain
 * variant only opens a file that already exists, and only read-only. In both tests setDBPath has
 * to run before open.
 */
package com.ralnono.common.database;

import static org.junit.Assert.*;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.concurrent.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The constructor only stores the path; the inherited mDBPath is set when setDBPath is called.
     */
    static class EventsDb extends WriteAheadDatabase {
        final String path;
        EventsDb(String path) { this.path = path; }
        @Override public void setDBPath() { mDBPath = path; }
    }

    static class ReadOnlyDb extends AbstractDatabase {
        final String path;
        ReadOnlyDb(String path) { this.path = path; }
        @Override public void setDBPath() { mDBPath = path; }
    }

    @Test
    public void writeAheadDatabaseIsCreatedQueriedClosedAndReopened() throws Exception {
        File file = new File(tmp.getRoot(), "events.db");
        final EventsDb db = new EventsDb(file.getPath());
        db.setDBPath();
        assertTrue(db.open());
        assertTrue(file.exists());
        SQLiteDatabase first = db.getDB();
        // A second open on an already open database keeps the same SQLiteDatabase handle.
        assertTrue(db.open());
        assertSame(first, db.getDB());
        first.execSQL("CREATE TABLE events (id INTEGER, kind TEXT)");
        assertTrue(db.hasColumn("events", "kind"));
        assertFalse(db.hasColumn("events", "payload"));
        // A table that does not exist gives false rather than an exception.
        assertFalse(db.hasColumn("missing", "kind"));

        db.close();
        assertFalse(first.isOpen());
        // After close, hasColumn answers false instead of querying the closed handle.
        assertFalse(db.hasColumn("events", "kind"));
        // Held lock: open from another thread waits for unlock, then reopens.
        db.lock();
        // The latch is counted down only when open returns true on the other thread, so waiting on
        // it shows whether open has finished.
        final CountDownLatch opened = new CountDownLatch(1);
        new Thread() {
            public void run() {
                if (db.open()) opened.countDown();
            }
        }.start();
        // The 200 ms wait must time out, because open stays blocked while the lock is held.
        assertFalse(opened.await(200, TimeUnit.MILLISECONDS));
        db.unlock();
        assertTrue(opened.await(5, TimeUnit.SECONDS));
        // The reopen makes a new handle, and the table created earlier is still in the file.
        assertNotSame(first, db.getDB());
        assertTrue(db.hasColumn("events", "id"));
        db.close();
    }

    @Test
    public void readOnlyDatabaseNeedsAnExistingFile() throws Exception {
        File file = new File(tmp.getRoot(), "content.db");
        ReadOnlyDb db = new ReadOnlyDb(file.getPath());
        // Before any path is set or anything is opened, hasColumn answers false.
        assertFalse(db.hasColumn("maps", "id"));
        db.setDBPath();
        // Unlike the write-ahead variant, open fails and creates no file.
        assertFalse(db.open());
        assertFalse(file.exists());

        SQLiteDatabase made = SQLiteDatabase.openOrCreateDatabase(file, null);
        made.execSQL("CREATE TABLE maps (id INTEGER)");
        made.close();
        assertTrue(db.open());
        // A file made elsewhere then opens, in read-only mode.
        assertTrue(db.getDB().isReadOnly());
        assertTrue(db.hasColumn("maps", "id"));
        db.close();
    }
}
