package com.alex.io;

/**
 * Reads the cache's big-endian values from a byte array.
 */
public final class InputStream extends Stream {

    public InputStream(byte[] data) {
        buffer = data;
        length = data.length;
    }

    public int readByte() {
        return buffer[offset++];
    }

    public int readUnsignedByte() {
        return buffer[offset++] & 0xff;
    }

    public int readShort() {
        int value = readUnsignedShort();
        return value > 32767 ? value - 0x10000 : value;
    }

    public int readUnsignedShort() {
        return (readUnsignedByte() << 8) + readUnsignedByte();
    }

    public int readInt() {
        return (readUnsignedByte() << 24) + (readUnsignedByte() << 16) + (readUnsignedByte() << 8) + readUnsignedByte();
    }

    /** A value stored in 2 bytes when it fits in 15 bits, else in 4 bytes with the top bit set. */
    public int readBigSmart() {
        if (buffer[offset] < 0)
            return readInt() & 0x7fffffff;
        return readUnsignedShort();
    }

    /** Like {@link #readBigSmart()}, with 32767 in two bytes standing for -1. */
    public int readBigSmartOrNone() {
        if (buffer[offset] < 0)
            return readInt() & 0x7fffffff;
        int value = readUnsignedShort();
        return value == 32767 ? -1 : value;
    }

    /** A string of Latin-1 characters ended by a 0 byte. */
    public String readString() {
        int start = offset;
        while (buffer[offset++] != 0) {
        }
        int len = offset - start - 1;
        return len == 0 ? "" : new String(buffer, start, len, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
