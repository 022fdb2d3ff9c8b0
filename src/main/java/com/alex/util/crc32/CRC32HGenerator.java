package com.alex.util.crc32;

import java.util.zip.CRC32;

/**
 * Name hashes for the reference tables.
 */
public final class CRC32HGenerator {

    private CRC32HGenerator() {
    }

    /** The CRC-32 of the bytes, as an int. */
    public static int getHash(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }
}
