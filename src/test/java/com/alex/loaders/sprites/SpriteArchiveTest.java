/*
 * Checks SpriteArchive's encode and decode: a round trip of three frames with and without alpha, a
 * hand-built archive whose single frame sits at an offset, null for bytes that are not an archive,
 * and the palette limit on encode. The image and pixels helpers move ARGB ints in row-major order,
 * so each expected array reads left to right and then top to bottom.
 */
package com.alex.loaders.sprites;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class SpriteArchiveTest {

    private static BufferedImage image(int w, int h, int... argb) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, argb, 0, w);
        return image;
    }

    private static int[] pixels(BufferedImage image) {
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    @Test
    void framesSurviveEncodeThenDecode() {
        int[] opaque = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFF000000, 0xFFFFFFFF, 0xFF123456};
        // Partial alpha values such as 0x80 and 0x10 must come back exactly, not rounded to opaque
        // or transparent.
        int[] withAlpha = {0x00000000, 0x80FF0000, 0xFF00FF00, 0x00000000, 0x10ABCDEF, 0xFF0000FF};
        int[] third = {0xFF00FF00, 0x00000000, 0xFF00FF00, 0xFF654321, 0x00000000, 0xFFFF0000};
        // The asserts below read these arguments as a 3 x 2 canvas holding 3 frames.
        SpriteArchive archive = new SpriteArchive(3, 2, 3);
        archive.setFrame(0, image(3, 2, opaque));
        archive.setFrame(1, image(3, 2, withAlpha));
        archive.setFrame(2, image(3, 2, third));

        byte[] bytes = archive.encode().array();
        SpriteArchive decoded = SpriteArchive.decode(ByteBuffer.wrap(bytes));

        assertNotNull(decoded);
        assertEquals(3, decoded.size());
        assertEquals(3, decoded.width);
        assertEquals(2, decoded.height);
        // Pure black stays opaque: it is stored as the nearest colour, not as transparent index 0.
        int[] opaqueBack = opaque.clone();
        opaqueBack[3] = 0xFF000001;
        assertArrayEquals(opaqueBack, pixels(decoded.getSprite(0)));
        assertArrayEquals(withAlpha, pixels(decoded.getSprite(1)));
        assertArrayEquals(third, pixels(decoded.getSprite(2)));
        // Decoded frames are ARGB images, so their alpha survives.
        assertEquals(BufferedImage.TYPE_INT_ARGB, decoded.getSprite(1).getType());
    }

    @Test
    void columnOrderFrameIsDrawnAtItsOffset() {
        // One 1x2 frame at offset (1, 0) in a 2x2 canvas, indices in column order, no alpha plane.
        ByteBuffer data = ByteBuffer.allocate(3 + 6 + 7 + 8);
        // In this layout the frame's flags and pixel indices come first, then 3-byte palette
        // colours, then the sizes and offsets, with the frame count in the final two bytes. A
        // palette size of 3 covers index 0 and the two stored colours.
        data.put((byte) 1).put((byte) 1).put((byte) 2);             // flags, indices
        data.put(new byte[] {(byte) 0xAA, 0, 0, 0, (byte) 0xBB, 0}); // palette 1, 2
        data.putShort((short) 2).putShort((short) 2).put((byte) 2);  // max size, palette size - 1
        data.putShort((short) 1).putShort((short) 0);                // offsetX, offsetY
        data.putShort((short) 1).putShort((short) 2);                // width, height
        data.putShort((short) 1);                                    // frame count

        SpriteArchive decoded = SpriteArchive.decode(ByteBuffer.wrap(data.array()));

        assertNotNull(decoded);
        // Pixel indices 1 and 2 fill x = 1 at y = 0 and y = 1, while column x = 0 stays 0. Palette
        // colours come back fully opaque, so 0xAA0000 becomes 0xFFAA0000.
        assertArrayEquals(new int[] {0, 0xFFAA0000, 0, 0xFF00BB00}, pixels(decoded.getSprite(0)));
    }

    @Test
    void dataThatIsNotASpriteArchiveDecodesToNull() {
        // Empty input and plain text both give null rather than an exception.
        assertNull(SpriteArchive.decode(ByteBuffer.wrap(new byte[0])));
        assertNull(SpriteArchive.decode(ByteBuffer.wrap(
                "not a sprite archive at all".getBytes(StandardCharsets.US_ASCII))));
    }

    @Test
    void moreThan255ColoursAreRefused() {
        // 256 distinct opaque colours, each a different green level, fill the 16 x 16 frame
        // exactly, which is one more than the 255 that the error message names.
        int[] colours = new int[256];
        for (int i = 0; i < colours.length; i++)
            colours[i] = 0xFF000000 | i << 8;
        SpriteArchive archive = new SpriteArchive(16, 16, 1);
        archive.setFrame(0, image(16, 16, colours));

        // encode refuses the frame with an exception rather than dropping colours, and the message
        // names the limit.
        IllegalStateException e = assertThrows(IllegalStateException.class, archive::encode);
        assertTrue(e.getMessage().contains("255"));
    }
}
