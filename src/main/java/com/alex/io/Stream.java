package com.alex.io;

/**
 * A byte buffer with a read/write position, shared by {@link InputStream} and {@link OutputStream}.
 */
public abstract class Stream {

    public int offset;
    public int length;
    public byte[] buffer;

    /** Copies {@code len} bytes from the current offset into {@code dst} and advances the offset. */
    public void getBytes(byte[] dst, int off, int len) {
        System.arraycopy(buffer, offset, dst, off, len);
        offset += len;
    }
}
