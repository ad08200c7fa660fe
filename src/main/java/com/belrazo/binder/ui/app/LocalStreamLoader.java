package com.belrazo.binder.ui.app;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.EmptySignature;
import com.belrazo.binder.framework.file.LocalFile;

import java.io.InputStream;

/**
 * Maps every LocalFile to a LocalStreamFetcher. handles() accepts all models.
 */
public class LocalStreamLoader implements ModelLoader<LocalFile, InputStream>{
    private LocalStreamLoader() {
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(LocalFile model, int width, int height, Options options) {
        // EmptySignature adds nothing to the cache key, so the key comes from the LocalFile model
        // alone.
        return new ModelLoader.LoadData<>(EmptySignature.obtain(), new LocalStreamFetcher(model));
    }

    @Override
    public boolean handles(LocalFile model) {
        return true;
    }

    /**
     * Registered in MXGlideModule. The constructor is private, so loaders come only from this
     * factory.
     */
    public static class Factory implements ModelLoaderFactory<LocalFile, InputStream> {

        @Override
        public ModelLoader<LocalFile, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new LocalStreamLoader();
        }

        @Override
        public void teardown() {
        }
    }
}
