/*
 * Exercises the Store and Index API on a fresh cache folder for each test. Each test builds a
 * store with Store.create for the listed index ids, writes through an Index and closes the store
 * with try-with-resources, then opens the folder again with new Store to check what reached disk.
 * The bytes helper builds a repeatable payload from a length and a seed, so an assertion can
 * rebuild the expected array instead of keeping it. The tests cover overwrites, removal, two
 * stores open on one folder, absent ids, name hashes, container compression and archive ids above
 * 65535.
 */
package com.alex.store;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import java.io.IOException;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class StoreTest {

    /**
     * JUnit makes this folder new for each test method and deletes it afterwards, so no test sees
     * another test's cache files.
     */
    @TempDir
    Path dir;

    private String path() {
        return dir.toString();
    }

    /**
     * Each byte is i*31+seed cut to a byte, so length 3 with seed 0 gives 0, 31, 62. Equal
     * arguments give equal arrays, which is what the read-back assertions compare.
     */
    private static byte[] bytes(int length, int seed) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++)
            data[i] = (byte) (i * 31 + seed);
        return data;
    }

    @Test
    void writeThenReopenReadsBack() throws IOException {
        byte[] data = bytes(1500, 1);
        // Only index 3 is created, and getIndexes is indexed by id, so element 3 is the one that
        // exists.
        try (Store store = Store.create(path(), 3)) {
            assertTrue(store.getIndexes()[3].putFile(4, 0, data));
        }
        try (Store store = new Store(path())) {
            assertArrayEquals(data, store.getIndexes()[3].getFile(4, 0));
            // The reopened store reads this from what was written, and archive 4 is the only
            // archive written.
            assertEquals(4, store.getIndexes()[3].getLastArchiveId());
        }
    }

    @Test
    void writeKeepsTheArchivesOtherFiles() throws IOException {
        try (Store store = Store.create(path(), 3)) {
            Index index = store.getIndexes()[3];
            for (int f = 0; f < 3; f++)
                index.putFile(2, f, bytes(700 + f, f));
            // File 1 is overwritten with a shorter 10-byte payload, and the reopen checks that
            // files 0 and 2 still hold their 700 and 702 bytes.
            index.putFile(2, 1, bytes(10, 9));
        }
        try (Store store = new Store(path())) {
            Index index = store.getIndexes()[3];
            assertArrayEquals(bytes(700, 0), index.getFile(2, 0));
            assertArrayEquals(bytes(10, 9), index.getFile(2, 1));
            assertArrayEquals(bytes(702, 2), index.getFile(2, 2));
        }
    }

    @Test
    void removeFilePersistsWithoutRewriteTable() throws IOException {
        try (Store store = Store.create(path(), 3)) {
            Index index = store.getIndexes()[3];
            index.putFile(1, 0, bytes(5, 0));
            index.putFile(1, 1, bytes(6, 1));
            index.putFile(2, 0, bytes(7, 2));
            assertTrue(index.removeFile(1, 1));
            // Archive 2 had only file 0, so removing it drops the archive. After the reopen,
            // archiveExists(2) is false and the last archive id falls back to 1.
            assertTrue(index.removeFile(2, 0));
        }
        try (Store store = new Store(path())) {
            Index index = store.getIndexes()[3];
            assertNull(index.getFile(1, 1));
            assertArrayEquals(bytes(5, 0), index.getFile(1, 0));
            assertFalse(index.archiveExists(2));
            assertEquals(1, index.getLastArchiveId());
        }
    }

    @Test
    void secondStoreSeesTheFirstStoresWrites() throws IOException {
        // Two Store objects are open on one folder. A put through either one must be visible
        // through the other without reopening, in both directions, and this includes an overwrite
        // of the same file.
        try (Store first = Store.create(path(), 7); Store second = new Store(path())) {
            Index a = first.getIndexes()[7];
            Index b = second.getIndexes()[7];
            a.putFile(0, 0, bytes(20, 0));
            assertArrayEquals(bytes(20, 0), b.getFile(0, 0));
            a.putFile(0, 0, bytes(20, 5));
            assertArrayEquals(bytes(20, 5), b.getFile(0, 0));
            b.putFile(1, 0, bytes(30, 1));
            assertEquals(1, a.getLastArchiveId());
            assertArrayEquals(bytes(30, 1), a.getFile(1, 0));
        }
    }

    @Test
    void absentIndexArchiveAndFileAreNull() throws IOException {
        // Asking for indexes 3 and 8 sizes the array to 9, the highest id plus one, and leaves the
        // ids not asked for, such as 7, null.
        try (Store store = Store.create(path(), 3, 8)) {
            assertEquals(9, store.getIndexes().length);
            assertNull(store.getIndexes()[7]);
            Index index = store.getIndexes()[8];
            index.putFile(0, 0, bytes(3, 0));
            // Archive 1 was never written and archive 0 holds only file 0, so a missing archive
            // and a missing file in an existing archive both read as null.
            assertNull(index.getArchive(1));
            assertNull(index.getFile(1, 0));
            assertNull(index.getFile(0, 1));
        }
    }

    @Test
    void nineArgumentPutFileStoresTheNameHash() throws IOException {
        try (Store store = Store.create(path(), 3)) {
            store.getIndexes()[3].putFile(5, 0, bytes(4, 0));
            // The last argument is the name hash. It must end up on file 2 of archive 5, while
            // file 0, written earlier without a hash, keeps 0.
            assertTrue(store.getIndexes()[3].putFile(5, 2, 2, bytes(8, 2), null, true, true, -1, 0x1234abcd));
        }
        try (Store store = new Store(path())) {
            // Reads archive 3 of index 255 as raw bytes, unpacks the container and decodes the
            // reference table, so the check sees what was stored rather than what Index reports.
            ReferenceTable table = ReferenceTable.decode(Container.unpack(store.read(255, 3)));
            assertTrue(table.named);
            assertEquals(0x1234abcd, table.archives.get(5).files.get(2));
            assertEquals(0, table.archives.get(5).files.get(0));
        }
    }

    @ParameterizedTest
    @ValueSource(ints = {Container.NONE, Container.BZIP2})
    void containersRoundTrip(int compression) throws IOException {
        byte[] data = bytes(5000, 3);
        try (Store store = Store.create(path(), 3)) {
            // The compression type comes third, and the 5000-byte payload is large enough for
            // compression to matter.
            store.getIndexes()[3].putFile(0, 0, compression, data, null, true, true, -1, -1);
        }
        try (Store store = new Store(path())) {
            byte[] container = store.read(3, 0);
            // The first byte of the raw container holds the compression type that was asked for.
            assertEquals(compression, container[0]);
            if (compression == Container.BZIP2)
                assertNotEquals('B', container[9], "the bzip2 stream header is left out");
            assertArrayEquals(data, store.getIndexes()[3].getFile(0, 0));
        }
    }

    @Test
    void archiveIdsAbove65535() throws IOException {
        try (Store store = Store.create(path(), 7)) {
            // Archive 70000 is written with 1200 bytes and then overwritten with 1300. After the
            // reopen it must be both the last archive id and hold the newer bytes.
            store.getIndexes()[7].putFile(70000, 0, bytes(1200, 4));
            store.getIndexes()[7].putFile(70000, 0, bytes(1300, 6));
        }
        try (Store store = new Store(path())) {
            assertEquals(70000, store.getIndexes()[7].getLastArchiveId());
            assertArrayEquals(bytes(1300, 6), store.getIndexes()[7].getFile(70000, 0));
        }
    }
}
