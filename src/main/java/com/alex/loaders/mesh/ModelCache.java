/*
 * Decodes mesh models from file 0 of store index 7 on first request and memoizes them by id in a
 * static, unsynchronized HashMap. Each decode primes the decoder with initModel, then either
 * parses the bytes or makes an empty model, and applies the same fixed lighting to both.
 */
package com.alex.loaders.mesh;

import com.alex.Cache;
import com.alex.store.Archive;

import java.util.HashMap;
import java.util.Map;

public class ModelCache {
    
    private static final Map<Integer, MeshModel> modelCache = new HashMap<>();
    
    public static boolean isOptimizedSelected;

    public static MeshModel getModel(int modelId) {
        // computeIfAbsent records nothing when the function returns null, so a missing archive,
        // missing data or a thrown exception leads to a fresh attempt on the next call for that
        // id.
        return modelCache.computeIfAbsent(modelId, id -> {
            try {
                Archive archive = Cache.getStore().getIndexes()[7].getArchive(id);
                if (archive == null) {
                    return null;
                }
                
                byte[] data = Cache.getStore().getIndexes()[7].getFile(id, 0, null);
                if (data == null) {
                    return null;
                }
                MeshModel.initModel(data);
                
                MeshModel model;
                // Only data whose last two bytes are both -1 is parsed. Any other trailer gives an
                // empty model that carries just the id.
                if (data[data.length - 1] == -1 && data[data.length - 2] == -1) {
                    model = MeshModel.loadModel(data);
                    model.id = modelId;
                    if (model.isNewHeader) {
                        model.downScaleModel(4);
                    }
                } else {
                    model = MeshModel.createEmptyModel();
                    model.id = modelId;
                }
                
                model.setLightingParams(64, 768, -50, -10, -50, true);
                
                return model;
                
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        });
    }
}
