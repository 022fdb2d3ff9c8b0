/*
 * Holds per-model fields (raw data and counts of vertices, triangles and textured triangles) plus
 * static drawing-target fields. ModelCanvas fills the static fields with its pixel buffer, size,
 * clip size and last column index.
 */
package com.alex.loaders.mesh;

public class ModelData {
    public byte[] data;

    public int numVertices;
    public int numTriangles;
    public int numTexTriangles;
    /**
     * Shared by all instances and overwritten by each new ModelCanvas.
     */
    public static int[] pixels;
    public static int width;
    public static int height;
    public static int clipHeight;
    public static int clipWidth;
    public static int maxX;

    public int reserved70;
    public int reserved71;
    public int reserved72;
    public int reserved73;
    public int reserved74;
    public int reserved75;
    public int reserved76;
    public int reserved77;
    public int reserved78;
    public int reserved79;
    public int reserved80;
    public int reserved81;
    public int reserved82;

}
