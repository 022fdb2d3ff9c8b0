package com.alex.store;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * One index of a {@link Store}: its archives, their files and its reference table.
 * <p>
 * Every operation reads the table's container from disk and decodes it again when its bytes
 * changed, and a cached archive is used only while the table still has its CRC and revision, so a
 * write through another store on the same folder is seen at once. Every write puts the archive and
 * then the table on disk.
 */
public final class Index {

    private static final int TABLE_INDEX = 255;

    private final Store store;
    private final int id;

    private byte[] tableContainer;
    private ReferenceTable table;
    private final Map<Integer, Archive> archives = new HashMap<>();

    Index(Store store, int id) {
        this.store = store;
        this.id = id;
    }

    /** The highest archive id in the table, or -1 when it has none. */
    public synchronized int getLastArchiveId() {
        ReferenceTable t = table();
        return t.archives.isEmpty() ? -1 : t.archives.lastKey();
    }

    public synchronized boolean archiveExists(int archiveId) {
        return table().archives.containsKey(archiveId);
    }

    /** The highest file id of an archive, or -1 when it is absent. */
    public synchronized int getLastFileId(int archiveId) {
        ReferenceTable.Entry entry = table().archives.get(archiveId);
        return entry == null || entry.files.isEmpty() ? -1 : entry.files.lastKey();
    }

    /** The archive, or null when the table has no such archive or its data cannot be read. */
    public synchronized Archive getArchive(int archiveId) {
        try {
            return archive(table(), archiveId);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** A copy of a file, or null when the archive or the file is absent. */
    public byte[] getFile(int archiveId, int fileId) {
        return getFile(archiveId, fileId, null);
    }

    /**
     * A copy of a file, or null when the archive or the file is absent.
     *
     * @param keys XTEA keys; encrypted archives are not supported and callers pass null.
     */
    public synchronized byte[] getFile(int archiveId, int fileId, int[] keys) {
        Archive archive = getArchive(archiveId);
        byte[] file = archive == null ? null : archive.files.get(fileId);
        return file == null ? null : file.clone();
    }

    /**
     * Writes a file, keeping the archive's other files, its compression (gzip for a new archive)
     * and the name hashes.
     */
    public boolean putFile(int archiveId, int fileId, byte[] data) {
        return putFile(archiveId, fileId, -1, data, null, true, true, -1, -1);
    }

    /**
     * Writes a file, keeping the archive's other files, then the reference table.
     *
     * @param compression     0 none, 1 bzip2, 2 gzip; -1 keeps the archive's (gzip for a new one).
     * @param keys            XTEA keys; encrypted archives are not supported and callers pass null.
     * @param rewriteTable    the table is always written with the archive, so that the data and
     *                        its table never disagree on disk.
     * @param updateRevision  whether the archive's revision goes up.
     * @param archiveNameHash the archive's name hash, or -1 to keep it (0 for a new archive).
     * @param fileNameHash    the file's name hash, or -1 to keep it (0 for a new file). A name hash
     *                        marks the table as named.
     * @return false when the write failed.
     */
    public synchronized boolean putFile(int archiveId, int fileId, int compression, byte[] data, int[] keys,
            boolean rewriteTable, boolean updateRevision, int archiveNameHash, int fileNameHash) {
        try {
            ReferenceTable t = table();
            Archive old = archive(t, archiveId);
            if (old == null && t.archives.containsKey(archiveId))
                return false;
            TreeMap<Integer, byte[]> files = old == null ? new TreeMap<>() : new TreeMap<>(old.files);
            files.put(fileId, data.clone());
            if (compression == -1)
                compression = old == null ? Container.GZIP : old.compression;
            ReferenceTable.Entry entry = t.archives.computeIfAbsent(archiveId, k -> new ReferenceTable.Entry());
            entry.files.merge(fileId, fileNameHash == -1 ? 0 : fileNameHash, (was, hash) -> fileNameHash == -1 ? was : hash);
            if (archiveNameHash != -1)
                entry.nameHash = archiveNameHash;
            if (archiveNameHash != -1 || fileNameHash != -1)
                t.named = true;
            writeArchive(t, archiveId, entry, compression, files, updateRevision);
            return true;
        } catch (IOException e) {
            return writeFailed(e);
        }
    }

    /**
     * Removes a file and writes the table; an archive left without files leaves the table.
     *
     * @return false when the file was absent or the write failed.
     */
    public synchronized boolean removeFile(int archiveId, int fileId) {
        try {
            ReferenceTable t = table();
            Archive old = archive(t, archiveId);
            if (old == null || !old.files.containsKey(fileId))
                return false;
            ReferenceTable.Entry entry = t.archives.get(archiveId);
            entry.files.remove(fileId);
            if (entry.files.isEmpty()) {
                t.archives.remove(archiveId);
                archives.remove(archiveId);
                store.delete(id, archiveId);
                writeTable(t);
            } else {
                TreeMap<Integer, byte[]> files = new TreeMap<>(old.files);
                files.remove(fileId);
                writeArchive(t, archiveId, entry, old.compression, files, true);
            }
            return true;
        } catch (IOException e) {
            return writeFailed(e);
        }
    }

    /** Drops the archives and the table kept in memory; the next operation reads them from disk. */
    public synchronized void resetCachedFiles() {
        archives.clear();
        table = null;
        tableContainer = null;
    }

    /**
     * Writes the reference table, as it is on disk or empty when the index has none yet.
     *
     * @return false when the write failed.
     */
    public synchronized boolean rewriteTable() {
        try {
            writeTable(table());
            return true;
        } catch (IOException e) {
            return writeFailed(e);
        }
    }

    /** Prints a failed write and drops what is kept in memory, which may no longer match the disk. */
    private boolean writeFailed(IOException e) {
        e.printStackTrace();
        resetCachedFiles();
        return false;
    }

    /** The current table: the one in memory while its container on disk is unchanged. */
    private ReferenceTable table() {
        try {
            byte[] container = store.read(TABLE_INDEX, id);
            if (table != null && Arrays.equals(container, tableContainer))
                return table;
            archives.clear();
            ReferenceTable t;
            if (container == null) {
                t = new ReferenceTable();
            } else {
                t = ReferenceTable.decode(Container.unpack(container));
                t.compression = Container.compression(container);
            }
            table = t;
            tableContainer = container;
            return t;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the reference table of index " + id, e);
        }
    }

    /** The archive, read from disk unless the cached copy matches the table's CRC and revision. */
    private Archive archive(ReferenceTable t, int archiveId) throws IOException {
        ReferenceTable.Entry entry = t.archives.get(archiveId);
        if (entry == null)
            return null;
        Archive archive = archives.get(archiveId);
        if (archive != null && archive.crc == entry.crc && archive.revision == entry.revision)
            return archive;
        byte[] container = store.read(id, archiveId);
        if (container == null)
            return null;
        archive = new Archive(entry.crc, entry.revision, Container.compression(container),
                Archive.split(Container.unpack(container), entry.files.keySet()));
        archives.put(archiveId, archive);
        return archive;
    }

    private void writeArchive(ReferenceTable t, int archiveId, ReferenceTable.Entry entry, int compression,
            TreeMap<Integer, byte[]> files, boolean updateRevision) throws IOException {
        byte[] container = Container.pack(compression, Archive.join(files));
        store.write(id, archiveId, container);
        entry.crc = Container.crc(container);
        if (updateRevision)
            entry.revision++;
        archives.put(archiveId, new Archive(entry.crc, entry.revision, compression, files));
        writeTable(t);
    }

    private void writeTable(ReferenceTable t) throws IOException {
        t.revision++;
        byte[] container = Container.pack(t.compression, t.encode());
        store.write(TABLE_INDEX, id, container);
        table = t;
        tableContainer = container;
    }
}
