/*
 * Package-private holder of four int fields, used as the element type of the parts array in
 * ModelInfo.
 */
package com.alex.loaders.mesh;

final class ModelPart {
    int value1;
    int value2;
    int value3;
    int value4;
}
