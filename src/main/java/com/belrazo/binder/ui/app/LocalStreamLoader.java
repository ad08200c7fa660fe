/*
 * Glide model loader that lets LocalFile objects serve as image sources, pairing each one with a
 * LocalStreamFetcher.
 */
package com.belrazo.binder.ui.app;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.framework.file.LocalFile;

import java.io.InputStream;

public class LocalStreamLoader implements ModelLoader<LocalFile, InputStream>{
    /**
     * Private, so instances come only from Factory, which Glide calls once the loader is
     * registered.
     */
    private LocalStreamLoader() {
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(LocalFile model, int width, int height, Options options) {
        // The source cache key is built from the LocalFile model, so each file gets its own
        // cache entry.
        return new ModelLoader.LoadData<>(new ObjectKey(model), new LocalStreamFetcher(model));
    }

    @Override
    public boolean handles(LocalFile model) {
        // Accepts every LocalFile, so Glide sends all of them to this loader.
        return true;
    }

    public static class Factory implements ModelLoaderFactory<LocalFile, InputStream> {

        @Override
        public ModelLoader<LocalFile, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new LocalStreamLoader();
        }

        /**
         * Holds no resources, so there is nothing to release.
         */
        @Override
        public void teardown() {
        }
    }
}
