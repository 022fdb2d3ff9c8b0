package com.alex;

import com.alex.store.Store;

import java.io.IOException;

/**
 * The cache the editor works on, opened once at start and again after writes that reload it.
 */
public final class Cache {

    private static Store store;

    private Cache() {
    }

    /**
     * Opens the cache in the given folder, closing the one opened before.
     *
     * @throws IOException when the folder holds no cache; the open cache is then kept.
     */
    public static void init(String path) throws IOException {
        Store opened = new Store(path);
        Store old = store;
        store = opened;
        if (old != null)
            old.close();
    }

    /** The open cache, or null before {@link #init}. */
    public static Store getStore() {
        return store;
    }
}
