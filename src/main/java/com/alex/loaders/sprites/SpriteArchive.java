package com.alex.loaders.sprites;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A sprite archive: one or more frames drawn from a shared palette.
 *
 * <p>Layout of the encoded bytes (n = frame count, P = palette size including index 0):
 * <pre>
 * frames, from byte 0, one after another:
 *   flags            1 byte   bit 0: indices in column order (else row order), bit 1: alpha plane
 *   indices          w*h bytes, palette index per pixel, 0 = transparent
 *   alphas           w*h bytes, only when bit 1 is set
 * palette            (P-1) * 3 bytes, RGB of indices 1..P-1 (index 0 is transparent, not stored)
 * maxWidth           2 bytes
 * maxHeight          2 bytes
 * P - 1              1 byte
 * offsetX[n]         2 bytes each
 * offsetY[n]         2 bytes each
 * width[n]           2 bytes each
 * height[n]          2 bytes each
 * n                  2 bytes, the last bytes of the data
 * </pre>
 * The fixed part of the trailer (7 + 8n bytes) is found from the end; the palette sits right before
 * it and the frames fill exactly the bytes before the palette. All shorts are unsigned, big-endian.
 * Frames are drawn at their offsets into a maxWidth x maxHeight image, which is this archive's
 * width and height; the encoder writes every frame at offset 0 with the archive's size.
 */
public class SpriteArchive {

    public final int width;
    public final int height;
    private final int[][] frames;

    public SpriteArchive(int width, int height, int frameCount) {
        this.width = width;
        this.height = height;
        this.frames = new int[frameCount][];
    }

    public int size() {
        return frames.length;
    }

    public void setFrame(int index, BufferedImage image) {
        frames[index] = image.getRGB(0, 0, width, height, null, 0, width);
    }

    public BufferedImage getSprite(int index) {
        int[] pixels = frames[index];
        if (pixels == null)
            return null;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        return image;
    }

    /**
     * @throws IllegalStateException when the frames hold more than 255 colours
     */
    public ByteBuffer encode() {
        int n = frames.length;
        int area = width * height;
        Map<Integer, Integer> palette = new LinkedHashMap<>();
        boolean[] hasAlpha = new boolean[n];
        int frameBytes = 0;
        for (int f = 0; f < n; f++) {
            for (int pixel : frames[f]) {
                int alpha = pixel >>> 24;
                if (alpha == 0)
                    continue;
                if (alpha != 255)
                    hasAlpha[f] = true;
                palette.putIfAbsent(rgb(pixel), palette.size() + 1);
            }
            frameBytes += 1 + area * (hasAlpha[f] ? 2 : 1);
        }
        if (palette.size() > 255)
            throw new IllegalStateException("The sprite has " + palette.size()
                    + " colours; a sprite holds at most 255.");

        ByteBuffer buffer = ByteBuffer.allocate(frameBytes + palette.size() * 3 + 7 + 8 * n);
        for (int f = 0; f < n; f++) {
            buffer.put((byte) (hasAlpha[f] ? 2 : 0));
            for (int pixel : frames[f])
                buffer.put((byte) (pixel >>> 24 == 0 ? 0 : palette.get(rgb(pixel))));
            if (hasAlpha[f])
                for (int pixel : frames[f])
                    buffer.put((byte) (pixel >>> 24));
        }
        for (int colour : palette.keySet()) {
            buffer.put((byte) (colour >> 16));
            buffer.put((byte) (colour >> 8));
            buffer.put((byte) colour);
        }
        buffer.putShort((short) width);
        buffer.putShort((short) height);
        buffer.put((byte) palette.size());
        for (int f = 0; f < n; f++)
            buffer.putShort((short) 0);
        for (int f = 0; f < n; f++)
            buffer.putShort((short) 0);
        for (int f = 0; f < n; f++)
            buffer.putShort((short) width);
        for (int f = 0; f < n; f++)
            buffer.putShort((short) height);
        buffer.putShort((short) n);
        return buffer;
    }

    /** Pure black would read as transparent, so it is stored as the nearest other colour. */
    private static int rgb(int pixel) {
        int rgb = pixel & 0xFFFFFF;
        return rgb == 0 ? 1 : rgb;
    }

    /**
     * @return the archive, or null when the data does not follow the layout above
     */
    public static SpriteArchive decode(ByteBuffer source) {
        ByteBuffer buffer = source.duplicate();
        int length = buffer.remaining();
        int start = buffer.position();
        if (length < 2)
            return null;
        int n = buffer.getShort(start + length - 2) & 0xFFFF;
        int trailer = length - 7 - 8 * n;
        if (n == 0 || trailer < 0)
            return null;
        buffer.position(start + trailer);
        int maxWidth = buffer.getShort() & 0xFFFF;
        int maxHeight = buffer.getShort() & 0xFFFF;
        int paletteSize = (buffer.get() & 0xFF) + 1;
        int[] offsetX = readShorts(buffer, n);
        int[] offsetY = readShorts(buffer, n);
        int[] widths = readShorts(buffer, n);
        int[] heights = readShorts(buffer, n);

        int paletteStart = trailer - (paletteSize - 1) * 3;
        if (paletteStart < 0 || maxWidth == 0 || maxHeight == 0)
            return null;
        int[] palette = new int[paletteSize];
        buffer.position(start + paletteStart);
        for (int i = 1; i < paletteSize; i++)
            palette[i] = (buffer.get() & 0xFF) << 16 | (buffer.get() & 0xFF) << 8 | buffer.get() & 0xFF;

        SpriteArchive archive = new SpriteArchive(maxWidth, maxHeight, n);
        long position = 0;
        for (int f = 0; f < n; f++) {
            int w = widths[f];
            int h = heights[f];
            long area = (long) w * h;
            if (position + 1 > paletteStart)
                return null;
            int flags = buffer.get(start + (int) position) & 0xFF;
            boolean columnOrder = (flags & 1) != 0;
            boolean alpha = (flags & 2) != 0;
            int indices = (int) position + 1;
            long alphas = indices + area;
            position = alphas + (alpha ? area : 0);
            if ((flags & ~3) != 0 || position > paletteStart
                    || offsetX[f] + w > maxWidth || offsetY[f] + h > maxHeight)
                return null;

            int[] pixels = new int[maxWidth * maxHeight];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int k = columnOrder ? x * h + y : y * w + x;
                    int index = buffer.get(start + indices + k) & 0xFF;
                    if (index >= paletteSize)
                        return null;
                    if (index == 0)
                        continue;
                    int a = alpha ? buffer.get(start + (int) alphas + k) & 0xFF : 255;
                    pixels[(offsetY[f] + y) * maxWidth + offsetX[f] + x] = a << 24 | palette[index];
                }
            }
            archive.frames[f] = pixels;
        }
        return position == paletteStart ? archive : null;
    }

    private static int[] readShorts(ByteBuffer buffer, int count) {
        int[] values = new int[count];
        for (int i = 0; i < count; i++)
            values[i] = buffer.getShort() & 0xFFFF;
        return values;
    }
}
