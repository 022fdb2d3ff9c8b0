package com.alex.store;

import com.alex.io.InputStream;
import com.alex.io.OutputStream;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * The reference table of an index: protocol, revision (protocol 6 and up), a flags byte whose bit 0
 * says the table is named, then per archive the id as a delta, the name hash when named, the CRC,
 * the revision, the file count, the file ids as deltas and the file name hashes when named. Counts
 * and deltas take 2 bytes, or a big smart in protocol 7. Whirlpool digests (flag bit 1) are read
 * and skipped; the table is written without them.
 */
final class ReferenceTable {

    /** One archive of the table; {@code files} maps each file id to its name hash (0 when unnamed). */
    static final class Entry {
        int nameHash;
        int crc;
        int revision;
        final TreeMap<Integer, Integer> files = new TreeMap<>();
    }

    int protocol = 6;
    int revision;
    boolean named;
    /** The compression of the container the table is stored in. */
    int compression = Container.GZIP;
    final TreeMap<Integer, Entry> archives = new TreeMap<>();

    static ReferenceTable decode(byte[] data) throws IOException {
        ReferenceTable table = new ReferenceTable();
        InputStream in = new InputStream(data);
        table.protocol = in.readUnsignedByte();
        if (table.protocol < 5 || table.protocol > 7)
            throw new IOException("Unknown reference table protocol " + table.protocol);
        if (table.protocol >= 6)
            table.revision = in.readInt();
        int flags = in.readUnsignedByte();
        if ((flags & ~3) != 0)
            throw new IOException("Unsupported reference table flags " + flags);
        table.named = (flags & 1) != 0;
        boolean whirlpool = (flags & 2) != 0;
        int count = table.readCount(in);
        Entry[] entries = new Entry[count];
        for (int i = 0, id = 0; i < count; i++) {
            id += table.readCount(in);
            entries[i] = new Entry();
            table.archives.put(id, entries[i]);
        }
        if (table.named)
            for (Entry e : entries)
                e.nameHash = in.readInt();
        for (Entry e : entries)
            e.crc = in.readInt();
        if (whirlpool)
            in.offset += 64 * count;
        for (Entry e : entries)
            e.revision = in.readInt();
        int[] fileCounts = new int[count];
        for (int i = 0; i < count; i++)
            fileCounts[i] = table.readCount(in);
        for (int i = 0; i < count; i++)
            for (int f = 0, id = 0; f < fileCounts[i]; f++) {
                id += table.readCount(in);
                entries[i].files.put(id, 0);
            }
        if (table.named)
            for (Entry e : entries)
                for (Map.Entry<Integer, Integer> file : e.files.entrySet())
                    file.setValue(in.readInt());
        return table;
    }

    byte[] encode() {
        if (!archives.isEmpty() && archives.lastKey() > 0xffff
                || archives.values().stream().anyMatch(e -> !e.files.isEmpty() && e.files.lastKey() > 0xffff))
            protocol = 7;
        OutputStream out = new OutputStream();
        out.writeByte(protocol);
        if (protocol >= 6)
            out.writeInt(revision);
        out.writeByte(named ? 1 : 0);
        writeCount(out, archives.size());
        int last = 0;
        for (int id : archives.keySet()) {
            writeCount(out, id - last);
            last = id;
        }
        if (named)
            for (Entry e : archives.values())
                out.writeInt(e.nameHash);
        for (Entry e : archives.values())
            out.writeInt(e.crc);
        for (Entry e : archives.values())
            out.writeInt(e.revision);
        for (Entry e : archives.values())
            writeCount(out, e.files.size());
        for (Entry e : archives.values()) {
            last = 0;
            for (int id : e.files.keySet()) {
                writeCount(out, id - last);
                last = id;
            }
        }
        if (named)
            for (Entry e : archives.values())
                for (int hash : e.files.values())
                    out.writeInt(hash);
        return out.toByteArray();
    }

    private int readCount(InputStream in) {
        return protocol >= 7 ? in.readBigSmart() : in.readUnsignedShort();
    }

    private void writeCount(OutputStream out, int value) {
        if (protocol >= 7)
            out.writeBigSmart(value);
        else
            out.writeShort(value);
    }
}
