/*
 * Converts archive and table bytes to and from their stored container form, and gives the checksum
 * the reference table records for a stored container. pack compresses the data, strips the
 * four-byte bzip2 header, and writes the compression byte, the lengths and the data. unpack reads
 * that header back, puts the bzip2 header in front again and decompresses to the recorded length.
 */
package com.alex.store;

import com.alex.io.InputStream;
import com.alex.io.OutputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * The container an archive is stored in: a compression byte (0 none, 1 bzip2, 2 gzip), the
 * compressed length, the uncompressed length when compressed, then the data. The bzip2 data omits
 * the "BZh1" stream header.
 */
final class Container {

    static final int NONE = 0;
    static final int BZIP2 = 1;
    static final int GZIP = 2;

    private static final byte[] BZIP2_HEADER = {'B', 'Z', 'h', '1'};

    private Container() {
    }

    /** The compression byte of a container. */
    static int compression(byte[] container) {
        return container[0] & 0xff;
    }

    /** The CRC-32 the reference table keeps for a container. */
    static int crc(byte[] container) {
        CRC32 crc = new CRC32();
        crc.update(container);
        // The cast keeps the low 32 bits of the unsigned CRC, so the result may be negative.
        return (int) crc.getValue();
    }

    /** The uncompressed data of a container. */
    static byte[] unpack(byte[] container) throws IOException {
        InputStream in = new InputStream(container);
        int compression = in.readUnsignedByte();
        int length = in.readInt();
        // An uncompressed container has a 5-byte header, the compression byte and the length, so
        // 10 data bytes sit at offsets 5 to 14.
        if (compression == NONE)
            return Arrays.copyOfRange(container, 5, 5 + length);
        int uncompressedLength = in.readInt();
        // Compressed data begins after the compression byte and two 4-byte lengths.
        java.io.InputStream raw = new ByteArrayInputStream(container, 9, length);
        java.io.InputStream decoder;
        // The stored stream lacks its header, so the decoder reads the four header bytes first and
        // then the stored data.
        if (compression == BZIP2)
            decoder = new BZip2CompressorInputStream(new java.io.SequenceInputStream(
                    new ByteArrayInputStream(BZIP2_HEADER), raw));
        else if (compression == GZIP)
            decoder = new GZIPInputStream(raw);
        else
            throw new IOException("Unknown compression " + compression);
        try (decoder) {
            byte[] data = decoder.readNBytes(uncompressedLength);
            // readNBytes stops early at the end of the stream, so a short result means the
            // container holds less than its recorded length.
            if (data.length != uncompressedLength)
                throw new IOException("Container holds " + data.length + " of " + uncompressedLength + " bytes");
            return data;
        }
    }

    /** A container holding the data with the given compression. */
    static byte[] pack(int compression, byte[] data) throws IOException {
        byte[] compressed;
        if (compression == NONE) {
            compressed = data;
        } else {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            java.io.OutputStream encoder;
            if (compression == BZIP2)
                encoder = new BZip2CompressorOutputStream(bytes, 1);
            else if (compression == GZIP)
                encoder = new GZIPOutputStream(bytes);
            else
                throw new IOException("Unknown compression " + compression);
            try (encoder) {
                encoder.write(data);
            }
            compressed = bytes.toByteArray();
            if (compression == BZIP2)
                compressed = Arrays.copyOfRange(compressed, BZIP2_HEADER.length, compressed.length);
        }
        OutputStream out = new OutputStream(compressed.length + 9);
        out.writeByte(compression);
        out.writeInt(compressed.length);
        // The uncompressed length is written only for compressed data, matching unpack, which
        // reads it only then.
        if (compression != NONE)
            out.writeInt(data.length);
        out.writeBytes(compressed);
        return out.toByteArray();
    }
}
