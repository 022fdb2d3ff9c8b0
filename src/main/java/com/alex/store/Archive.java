package com.alex.store;

import com.alex.io.InputStream;
import com.alex.io.OutputStream;

import java.io.IOException;
import java.util.Set;
import java.util.TreeMap;

/**
 * The files of one archive, read from its container. An archive of one file holds that file's
 * bytes; an archive of several files holds them one after another in chunks and ends with its
 * chunk table (per chunk, per file, the size as a delta from the previous file's size in that
 * chunk) and a chunk count byte.
 */
public final class Archive {

    /** The CRC and revision of the table entry the files were read under. */
    final int crc;
    final int revision;
    /** The compression of the container the archive came in. */
    final int compression;
    /** The files by id. */
    final TreeMap<Integer, byte[]> files;

    Archive(int crc, int revision, int compression, TreeMap<Integer, byte[]> files) {
        this.crc = crc;
        this.revision = revision;
        this.compression = compression;
        this.files = files;
    }

    /** Splits the uncompressed archive data into the files the table lists. */
    static TreeMap<Integer, byte[]> split(byte[] data, Set<Integer> fileIds) throws IOException {
        TreeMap<Integer, byte[]> files = new TreeMap<>();
        int count = fileIds.size();
        if (count == 0)
            return files;
        if (count == 1) {
            files.put(fileIds.iterator().next(), data);
            return files;
        }
        if (data.length == 0)
            throw new IOException("Empty archive of " + count + " files");
        int chunks = data[data.length - 1] & 0xff;
        InputStream table = new InputStream(data);
        table.offset = data.length - 1 - chunks * count * 4;
        if (table.offset < 0)
            throw new IOException("Bad chunk table");
        int[][] chunkSizes = new int[chunks][count];
        int[] sizes = new int[count];
        for (int c = 0; c < chunks; c++) {
            int size = 0;
            for (int f = 0; f < count; f++) {
                size += table.readInt();
                chunkSizes[c][f] = size;
                sizes[f] += size;
            }
        }
        byte[][] buffers = new byte[count][];
        for (int f = 0; f < count; f++)
            buffers[f] = new byte[sizes[f]];
        int[] filled = new int[count];
        int offset = 0;
        for (int c = 0; c < chunks; c++)
            for (int f = 0; f < count; f++) {
                System.arraycopy(data, offset, buffers[f], filled[f], chunkSizes[c][f]);
                filled[f] += chunkSizes[c][f];
                offset += chunkSizes[c][f];
            }
        int f = 0;
        for (int id : fileIds)
            files.put(id, buffers[f++]);
        return files;
    }

    /** The inverse of {@link #split}: one chunk holding the files in id order. */
    static byte[] join(TreeMap<Integer, byte[]> files) {
        if (files.size() == 1)
            return files.firstEntry().getValue();
        OutputStream out = new OutputStream();
        for (byte[] file : files.values())
            out.writeBytes(file);
        int last = 0;
        for (byte[] file : files.values()) {
            out.writeInt(file.length - last);
            last = file.length;
        }
        out.writeByte(1);
        return out.toByteArray();
    }
}
