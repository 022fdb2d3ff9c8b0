package com.alex.store;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * A cache folder: {@code main_file_cache.dat2}, a chain of 520-byte sectors holding every archive,
 * and the {@code main_file_cache.idxN} files, 6 bytes per archive (length 3, first sector 3).
 * {@code idx255} holds, as its archive N, the reference table of index N.
 * <p>
 * The files are read and written without buffering, so two stores opened on one folder see each
 * other's writes.
 */
public final class Store implements Closeable {

    private static final int SECTOR_SIZE = 520;
    private static final int TABLE_INDEX = 255;

    private final RandomAccessFile data;
    private final RandomAccessFile[] indexFiles = new RandomAccessFile[TABLE_INDEX + 1];
    private final Index[] indexes;

    /**
     * Opens the cache in the given folder.
     *
     * @throws IOException when the folder lacks {@code main_file_cache.dat2} or {@code idx255}, or
     *                     they cannot be opened for writing.
     */
    public Store(String path) throws IOException {
        File dataFile = new File(path, "main_file_cache.dat2");
        File tableFile = new File(path, "main_file_cache.idx255");
        if (!dataFile.isFile() || !tableFile.isFile())
            throw new IOException("No cache in " + path);
        data = new RandomAccessFile(dataFile, "rw");
        indexFiles[TABLE_INDEX] = new RandomAccessFile(tableFile, "rw");
        int count = 0;
        for (int i = 0; i < TABLE_INDEX; i++) {
            File file = new File(path, "main_file_cache.idx" + i);
            if (file.isFile()) {
                indexFiles[i] = new RandomAccessFile(file, "rw");
                count = i + 1;
            }
        }
        indexes = new Index[count];
        for (int i = 0; i < count; i++)
            if (indexFiles[i] != null)
                indexes[i] = new Index(this, i);
    }

    /**
     * Creates an empty cache in the given folder (made when missing): an empty data file, an empty
     * idx file and an empty reference table for each given index id, and opens it.
     *
     * @throws IOException when the folder already holds a cache or the files cannot be written.
     */
    public static Store create(String path, int... indexIds) throws IOException {
        File folder = new File(path);
        folder.mkdirs();
        File dataFile = new File(folder, "main_file_cache.dat2");
        if (dataFile.exists())
            throw new IOException("A cache already exists in " + path);
        dataFile.createNewFile();
        new File(folder, "main_file_cache.idx255").createNewFile();
        for (int id : indexIds)
            new File(folder, "main_file_cache.idx" + id).createNewFile();
        Store store = new Store(path);
        for (int id : indexIds)
            store.indexes[id].rewriteTable();
        return store;
    }

    /**
     * One slot per index id up to the highest present; null where an index is absent.
     */
    public Index[] getIndexes() {
        return indexes;
    }

    /**
     * The container bytes of an archive, or null when the idx file has no entry for it.
     */
    synchronized byte[] read(int indexId, int archiveId) throws IOException {
        byte[] entry = readEntry(indexId, archiveId);
        if (entry == null)
            return null;
        int length = medium(entry, 0);
        int sector = medium(entry, 3);
        if (length == 0 || sector <= 0)
            return null;
        byte[] result = new byte[length];
        int headerSize = archiveId > 0xffff ? 10 : 8;
        byte[] header = new byte[headerSize];
        int offset = 0;
        for (int part = 0; offset < length; part++) {
            if (sector <= 0)
                throw new IOException("Archive " + archiveId + " of index " + indexId + " ends early");
            data.seek((long) sector * SECTOR_SIZE);
            data.readFully(header);
            int next = checkHeader(header, indexId, archiveId, part);
            if (next < 0)
                throw new IOException("Bad sector " + sector + " in archive " + archiveId + " of index " + indexId);
            int chunk = Math.min(length - offset, SECTOR_SIZE - headerSize);
            data.readFully(result, offset, chunk);
            offset += chunk;
            sector = next;
        }
        return result;
    }

    /**
     * Writes the container bytes of an archive, reusing the sectors of its old chain and adding new
     * ones at the end of the data file.
     */
    synchronized void write(int indexId, int archiveId, byte[] container) throws IOException {
        int headerSize = archiveId > 0xffff ? 10 : 8;
        int chunkSize = SECTOR_SIZE - headerSize;
        int needed = Math.max(1, (container.length + chunkSize - 1) / chunkSize);
        List<Integer> sectors = oldChain(indexId, archiveId, needed);
        long free = Math.max(1, (data.length() + SECTOR_SIZE - 1) / SECTOR_SIZE);
        while (sectors.size() < needed)
            sectors.add((int) free++);
        byte[] header = new byte[headerSize];
        for (int part = 0; part < needed; part++) {
            int next = part + 1 < needed ? sectors.get(part + 1) : 0;
            int pos = 0;
            if (headerSize == 10) {
                header[pos++] = (byte) (archiveId >> 24);
                header[pos++] = (byte) (archiveId >> 16);
            }
            header[pos++] = (byte) (archiveId >> 8);
            header[pos++] = (byte) archiveId;
            header[pos++] = (byte) (part >> 8);
            header[pos++] = (byte) part;
            header[pos++] = (byte) (next >> 16);
            header[pos++] = (byte) (next >> 8);
            header[pos++] = (byte) next;
            header[pos] = (byte) indexId;
            data.seek((long) sectors.get(part) * SECTOR_SIZE);
            data.write(header);
            int offset = part * chunkSize;
            data.write(container, offset, Math.min(chunkSize, container.length - offset));
        }
        writeEntry(indexId, archiveId, container.length, sectors.get(0));
    }

    /**
     * Clears the idx entry of an archive; its sectors are left unused.
     */
    synchronized void delete(int indexId, int archiveId) throws IOException {
        if ((long) (archiveId + 1) * 6 <= indexFiles[indexId].length())
            writeEntry(indexId, archiveId, 0, 0);
    }

    @Override
    public synchronized void close() throws IOException {
        data.close();
        for (RandomAccessFile file : indexFiles)
            if (file != null)
                file.close();
    }

    /** Up to {@code max} sectors of the archive's current chain, as far as its headers are valid. */
    private List<Integer> oldChain(int indexId, int archiveId, int max) throws IOException {
        List<Integer> sectors = new ArrayList<>();
        byte[] entry = readEntry(indexId, archiveId);
        int sector = entry == null ? 0 : medium(entry, 3);
        byte[] header = new byte[archiveId > 0xffff ? 10 : 8];
        while (sector > 0 && sectors.size() < max && !sectors.contains(sector)
                && (long) sector * SECTOR_SIZE + header.length <= data.length()) {
            data.seek((long) sector * SECTOR_SIZE);
            data.readFully(header);
            int next = checkHeader(header, indexId, archiveId, sectors.size());
            if (next < 0)
                break;
            sectors.add(sector);
            sector = next;
        }
        return sectors;
    }

    /** The next sector named by a sector header, or -1 when it belongs to another archive or part. */
    private static int checkHeader(byte[] header, int indexId, int archiveId, int part) {
        int pos = 0;
        int id;
        if (header.length == 10) {
            id = (medium(header, 0) << 8) | (header[3] & 0xff);
            pos = 4;
        } else {
            id = ((header[0] & 0xff) << 8) | (header[1] & 0xff);
            pos = 2;
        }
        int headerPart = ((header[pos] & 0xff) << 8) | (header[pos + 1] & 0xff);
        int next = medium(header, pos + 2);
        int headerIndex = header[pos + 5] & 0xff;
        return id == archiveId && headerPart == part && headerIndex == indexId ? next : -1;
    }

    /** The 6-byte idx entry of an archive, or null when the idx file is too short to hold it. */
    private byte[] readEntry(int indexId, int archiveId) throws IOException {
        RandomAccessFile index = indexFiles[indexId];
        if ((long) (archiveId + 1) * 6 > index.length())
            return null;
        byte[] entry = new byte[6];
        index.seek((long) archiveId * 6);
        index.readFully(entry);
        return entry;
    }

    private void writeEntry(int indexId, int archiveId, int length, int sector) throws IOException {
        RandomAccessFile index = indexFiles[indexId];
        index.seek((long) archiveId * 6);
        index.write(new byte[] {(byte) (length >> 16), (byte) (length >> 8), (byte) length,
                (byte) (sector >> 16), (byte) (sector >> 8), (byte) sector});
    }

    private static int medium(byte[] b, int off) {
        return ((b[off] & 0xff) << 16) | ((b[off + 1] & 0xff) << 8) | (b[off + 2] & 0xff);
    }
}
