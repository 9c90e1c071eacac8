/*
 * Exercises the file, hash, stream, stack-trace and LRU-cache helpers on real files in a JUnit
 * TemporaryFolder that is wiped after each test. The first test follows one file through writing,
 * MD5 checking, recursive copying and deleting. The others pin down edge cases: missing and empty
 * files, UTF-8 text split across read buffers, the exception lists of deleteFilesExcept, hex
 * parsing, stream closing on failure and eviction order.
 */
package com.ralnono.common.utils;

import static org.junit.Assert.*;

import java.io.*;
import java.util.*;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilesAndHashesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Lowercase hex MD5 of the bytes of "hello", as the md5Hex assertion below confirms; tests
     * compare hex output to it and parse it back with fromHex.
     */
    private static final String HELLO_MD5 = "5d41402abc4b2a76b9719d911017c592";

    @Test
    public void packageFilesAreWrittenCheckedCopiedAndDeleted() throws Exception {
        File data = new File(tmp.getRoot(), "data/maps/m1.txt");
        // The parent chain data/maps does not yet exist under the temporary root, so
        // ensureParentDirs has to create it before the text is written.
        assertTrue(FileUtils.ensureParentDirs(data.getPath()));
        assertTrue(FileUtils.writeText("hello", data.getPath()));
        assertEquals(HELLO_MD5, HashUtils.md5FileHex(data));
        // fromHex accepts uppercase digits, so the uppercased constant gives the same 16 bytes and
        // the check passes.
        assertTrue(HashUtils.checkMd5File(data, HashUtils.fromHex(HELLO_MD5.toUpperCase())));
        // The digest of different content must not match the file.
        assertFalse(HashUtils.checkMd5File(data, HashUtils.md5("hello!".getBytes())));

        File copy = new File(tmp.getRoot(), "copy");
        // Copying a directory copies its whole tree, so maps/m1.txt turns up under copy with the
        // same text.
        assertTrue(FileUtils.copy(new File(tmp.getRoot(), "data"), copy));
        assertEquals("hello", FileUtils.readText(new File(copy, "maps/m1.txt")));
        assertTrue(FileUtils.deleteRecursive(copy));
        assertFalse(copy.exists());
    }

    @Test
    public void fileRules() throws Exception {
        // A bare file name has no parent directory to create, and the helper reports false for it.
        assertFalse(FileUtils.ensureParentDirs("bare.txt"));
        // A missing file reads as null while an empty one reads as an empty string, so callers can
        // tell the two apart.
        assertNull(FileUtils.readText(new File(tmp.getRoot(), "missing")));
        assertEquals("", FileUtils.readText(tmp.newFile("empty")));
        // "\u00e9" is split across the first two 1024-byte reads
        String text = new String(new char[1023]).replace('\0', 'a') + "\u00e9b";
        File split = tmp.newFile("split");
        // With 1023 one-byte 'a' characters in front, the two UTF-8 bytes of é sit at offsets 1023
        // and 1024, so readText must decode across chunk boundaries rather than one chunk at a
        // time.
        FileUtils.writeStream(new ByteArrayInputStream(text.getBytes("UTF-8")), split);
        assertEquals(text, FileUtils.readText(split));
        // A plain file is not removed by deleteRecursive; a missing one counts as deleted.
        File plain = tmp.newFile("plain");
        assertFalse(FileUtils.deleteRecursive(plain));
        assertTrue(plain.exists());
        assertTrue(FileUtils.deleteRecursive(new File(tmp.getRoot(), "missing")));

        File root = tmp.newFolder("root");
        // Five files spread over the root and two subdirectories, each written after its parent
        // directories are made.
        for (String p : new String[] {"version", "sub/VERSION", "sub/old.db", "other/version", "drop.txt"}) {
            FileUtils.ensureParentDirs(new File(root, p).getPath());
            FileUtils.writeText("v", new File(root, p).getPath());
        }
        // Flag true: subdirectories are emptied with the same (case-blind) exceptions but kept.
        FileUtils.deleteFilesExcept(root, new String[] {"Version", "other"}, true);
        assertTrue(new File(root, "version").exists());
        assertTrue(new File(root, "sub/VERSION").exists());
        assertFalse(new File(root, "sub/old.db").exists());
        assertFalse(new File(root, "drop.txt").exists());
        assertTrue(new File(root, "other/version").exists());
        // Flag false: a subdirectory not excepted goes whole.
        FileUtils.deleteFilesExcept(root, new String[] {"version"}, false);
        assertFalse(new File(root, "sub").exists());
        assertTrue(new File(root, "version").exists());
    }

    @Test
    public void hashStreamAndThrowableRules() throws Exception {
        // 0xFF becomes the signed byte -1, and 01 becomes 1.
        assertArrayEquals(new byte[] {-1, 1}, HashUtils.fromHex("FF01"));
        assertEquals(HELLO_MD5, HashUtils.md5Hex("hello".getBytes()));
        assertNull(HashUtils.md5FileHex(new File(tmp.getRoot(), "missing")));
        assertTrue(HashUtils.checkMd5("hello".getBytes(), HashUtils.fromHex(HELLO_MD5)));
        // Dropping the first two hex digits leaves a 15-byte digest, and the length mismatch gives
        // false instead of an exception.
        assertFalse(HashUtils.checkMd5("hello".getBytes(), HashUtils.fromHex(HELLO_MD5.substring(2))));
        // Null data gives false rather than throwing.
        assertFalse(HashUtils.checkMd5(null, HashUtils.fromHex(HELLO_MD5)));

        assertEquals("caf\u00e9", StreamUtils.readToString(new ByteArrayInputStream("caf\u00e9".getBytes("UTF-8"))));
        // A null stream reads as an empty string.
        assertEquals("", StreamUtils.readToString(null));
        final boolean[] closed = {false};
        // This stream fails on its first read and records its close, which proves readToString
        // closes the stream even when reading throws and passes the IOException on.
        InputStream broken = new InputStream() {
            public int read() throws IOException { throw new IOException("broken"); }
            public void close() { closed[0] = true; }
        };
        try {
            StreamUtils.readToString(broken);
            fail();
        } catch (IOException expected) {
            assertTrue(closed[0]);
        }

        Exception e = new RuntimeException("outer", new IllegalStateException("inner"));
        // getStackTraceString includes the cause chain; formatStackTrace puts the prefix before
        // the first line and includes this test's frame, but leaves out the cause, so "inner" must
        // not appear.
        assertTrue(ThrowableUtils.getStackTraceString(e).contains("Caused by: java.lang.IllegalStateException: inner"));
        String formatted = ThrowableUtils.formatStackTrace(e, "> ");
        assertTrue(formatted.startsWith("> java.lang.RuntimeException: outer\n"));
        assertTrue(formatted.contains("FilesAndHashesTest.hashStreamAndThrowableRules"));
        assertFalse(formatted.contains("inner"));
    }

    @Test
    public void lruCacheEvictsLeastRecentlyUsed() {
        final List<String> evicted = new ArrayList<String>();
        // Capacity 2; the overridden hook records each key that is pushed out.
        LruCache<String, Integer> cache = new LruCache<String, Integer>(2) {
            @Override
            protected void onEntryEvicted(Map.Entry<String, Integer> e) { evicted.add(e.getKey()); }
        };
        cache.put("a", 1);
        cache.put("b", 2);
        // Reading a makes it the most recent entry, so when c arrives, b is the oldest and goes
        // first.
        assertEquals(Integer.valueOf(1), cache.get("a"));
        cache.put("c", 3);
        // Putting a again replaces its value and marks it recent; then d pushes out c, the least
        // recently used, giving evictions [b, c] and entries a=4, d=5 in access order.
        cache.put("a", 4);
        cache.put("d", 5);
        assertEquals("[b, c]", evicted.toString());
        assertNull(cache.get("b"));
        assertEquals("[a=4, d=5]", cache.entries().toString());
    }
}
