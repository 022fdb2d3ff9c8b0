package com.alex.loaders.mesh;

/**
 * STAND-IN for the game's software 3-D rasterizer, which is not rebuilt here. It keeps only the
 * state ModelCanvas sets: the screen's row offsets and the centre that MeshModel.setViewPoint
 * draws around.
 */
public final class Rasterizer {

    /** Offset of each row's first pixel in ModelData.pixels. */
    public static int[] screen;
    public static int screenPosX;
    public static int screenPosY;
    private static int width;
    private static int height;

    /** A wireframe is not lit, so the brightness is not used. */
    public static void setLighting(double brightness) {
    }

    public static void setDimensions(int w, int h) {
        width = w;
        height = h;
        screen = new int[h];
        for (int y = 0; y < h; y++)
            screen[y] = y * w;
        resetState();
    }

    /** Puts the centre back in the middle of the dimensions. */
    public static void resetState() {
        screenPosX = width / 2;
        screenPosY = height / 2;
    }
}
