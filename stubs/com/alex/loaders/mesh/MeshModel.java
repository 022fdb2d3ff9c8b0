package com.alex.loaders.mesh;

import java.nio.ByteBuffer;

/**
 * STAND-IN for the game's model decoder and renderer, which are not rebuilt here. It reads its own
 * small layout and draws the model's edges as a wireframe into ModelData.pixels, so that model
 * components and the Model Library preview have something to show.
 *
 * Layout (big-endian):
 *   u16 vertexCount, u16 triangleCount
 *   vertexCount   x (s16 x, s16 y, s16 z)
 *   triangleCount x (u16 a, u16 b, u16 c)   vertex indices
 *   triangleCount x u24 RGB colour           edge colour (0 is drawn transparent)
 *   0xFF 0xFF
 */
public class MeshModel {

    public int id;
    /** This layout has a single header, so it is never set. */
    public boolean isNewHeader;

    private final int[] verts;
    private final int[] tris;
    private final int[] colours;

    private MeshModel(int[] verts, int[] tris, int[] colours) {
        this.verts = verts;
        this.tris = tris;
        this.colours = colours;
    }

    /** Nothing to load ahead: loadModel decodes each model on its own. */
    public static void load() {
    }

    /** Nothing to set up: loadModel decodes each model on its own. */
    public static void initModel(byte[] data) {
    }

    public static MeshModel loadModel(byte[] data) {
        ByteBuffer b = ByteBuffer.wrap(data);
        int vc = b.getShort() & 0xFFFF, tc = b.getShort() & 0xFFFF;
        int[] v = new int[vc * 3], t = new int[tc * 3], c = new int[tc];
        for (int i = 0; i < v.length; i++)
            v[i] = b.getShort();
        for (int i = 0; i < t.length; i++)
            t[i] = b.getShort() & 0xFFFF;
        for (int i = 0; i < tc; i++)
            c[i] = (b.get() & 0xFF) << 16 | (b.getShort() & 0xFFFF);
        return new MeshModel(v, t, c);
    }

    public static MeshModel createEmptyModel() {
        return new MeshModel(new int[0], new int[0], new int[0]);
    }

    /**
     * Writes a model in the layout above: vertices as x,y,z triples, triangles as vertex index
     * triples, one RGB colour per triangle.
     */
    public static byte[] encode(int[] vertices, int[] triangles, int[] colours) {
        ByteBuffer b = ByteBuffer.allocate(4 + vertices.length * 2 + triangles.length * 2 + colours.length * 3 + 2);
        b.putShort((short) (vertices.length / 3)).putShort((short) colours.length);
        for (int v : vertices)
            b.putShort((short) v);
        for (int t : triangles)
            b.putShort((short) t);
        for (int c : colours)
            b.put((byte) (c >> 16)).putShort((short) c);
        return b.put((byte) -1).put((byte) -1).array();
    }

    public void downScaleModel(int factor) {
        for (int i = 0; i < verts.length; i++)
            verts[i] /= factor;
    }

    /** A wireframe is not lit, so the parameters are not used. */
    public void setLightingParams(int ambient, int contrast, int x, int y, int z, boolean flat) {
    }

    /**
     * Draws the edges around Rasterizer.screenPosX/Y: turned about x, y then z (2048 units a turn),
     * moved by the offsets and seen in perspective from zoom units away.
     */
    public void setViewPoint(int xAngle, int yAngle, int zAngle, int xOff, int yOff, int zOff, int zoom) {
        int n = verts.length / 3;
        int[] sx = new int[n], sy = new int[n];
        boolean[] seen = new boolean[n];
        double ax = xAngle * Math.PI / 1024, ay = yAngle * Math.PI / 1024, az = zAngle * Math.PI / 1024;
        for (int i = 0; i < n; i++) {
            double x = verts[i * 3], y = verts[i * 3 + 1], z = verts[i * 3 + 2], t;
            t = y * Math.cos(ax) - z * Math.sin(ax); z = y * Math.sin(ax) + z * Math.cos(ax); y = t;
            t = x * Math.cos(ay) + z * Math.sin(ay); z = z * Math.cos(ay) - x * Math.sin(ay); x = t;
            t = x * Math.cos(az) - y * Math.sin(az); y = x * Math.sin(az) + y * Math.cos(az); x = t;
            double d = z + zOff + zoom;
            seen[i] = d >= 50;
            sx[i] = Rasterizer.screenPosX + (int) ((x + xOff) * 512 / d);
            sy[i] = Rasterizer.screenPosY + (int) ((y + yOff) * 512 / d);
        }
        for (int i = 0; i < colours.length; i++)
            for (int e = 0; e < 3; e++) {
                int p = tris[i * 3 + e], q = tris[i * 3 + (e + 1) % 3];
                if (seen[p] && seen[q])
                    line(sx[p], sy[p], sx[q], sy[q], colours[i]);
            }
    }

    private static void line(int x0, int y0, int x1, int y1, int rgb) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(y1 - y0));
        for (int s = 0; s <= steps; s++) {
            int x = steps == 0 ? x0 : x0 + (x1 - x0) * s / steps;
            int y = steps == 0 ? y0 : y0 + (y1 - y0) * s / steps;
            if (x >= 0 && x < ModelData.width && y >= 0 && y < ModelData.height)
                ModelData.pixels[Rasterizer.screen[y] + x] = rgb;
        }
    }
}
