/*
 * Pairs a scale, defaulting to 1000, with an array of ModelPart entries.
 */
package com.alex.loaders.mesh;

public class ModelInfo {
    public int scale = 1000;

    ModelPart[] parts;

}
