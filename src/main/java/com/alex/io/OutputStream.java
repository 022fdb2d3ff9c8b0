/*
 * Writes big-endian values into a byte array that grows as needed, and keeps in length the
 * furthest byte written so toByteArray returns exactly that much. Every write passes through
 * ensureCapacity before storing and advance after.
 */
package com.alex.io;

import java.util.Arrays;

/**
 * Writes the cache's big-endian values into a growing byte array.
 */
public final class OutputStream extends Stream {

    public OutputStream() {
        this(16);
    }

    public OutputStream(int capacity) {
        buffer = new byte[capacity];
    }

    /**
     * Grows to double the size, or to the exact need when doubling is short: 16 bytes with 40 to
     * write at offset 0 gives 40.
     */
    private void ensureCapacity(int more) {
        if (offset + more > buffer.length)
            buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, offset + more));
    }

    /**
     * Length only rises, so moving offset back to overwrite keeps the later bytes.
     */
    private void advance() {
        if (offset > length)
            length = offset;
    }

    public void writeByte(int value) {
        ensureCapacity(1);
        buffer[offset++] = (byte) value;
        advance();
    }

    public void writeShort(int value) {
        writeByte(value >> 8);
        writeByte(value);
    }

    public void writeInt(int value) {
        writeShort(value >> 16);
        writeShort(value);
    }

    /** The inverse of {@link InputStream#readBigSmart()}. */
    public void writeBigSmart(int value) {
        // 32767 itself takes four bytes, since two bytes of 32767 read back as -1; 40000 is
        // written as 0x80009C40.
        if (value >= Short.MAX_VALUE)
            writeInt(value | 0x80000000);
        else
            writeShort(value);
    }

    /** The inverse of {@link InputStream#readBigSmartOrNone()}. */
    public void writeBigSmartOrNone(int value) {
        if (value == -1)
            writeShort(Short.MAX_VALUE);
        else
            writeBigSmart(value);
    }

    public void writeString(String value) {
        writeBytes(value.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
        writeByte(0);
    }

    public void writeBytes(byte[] data) {
        writeBytes(data, 0, data.length);
    }

    public void writeBytes(byte[] data, int off, int len) {
        ensureCapacity(len);
        System.arraycopy(data, off, buffer, offset, len);
        offset += len;
        advance();
    }

    /** The bytes written so far. */
    public byte[] toByteArray() {
        return Arrays.copyOf(buffer, length);
    }
}
