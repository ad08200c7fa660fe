/*
 * Plugs BinderPage models into Glide. The Factory creates a loader that accepts every page. For
 * each request the loader builds load data that pairs an ObjectKey on the page with a
 * BinderFileFetcher, which reads the page's downloaded thumbnail.
 */
package com.belrazo.binder.ui.app;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.model.entity.BinderPage;

import java.io.InputStream;

public class BinderModelLoader implements ModelLoader<BinderPage, InputStream> {

    /**
     * The constructor is private, so instances come only from Factory.build.
     */
    private BinderModelLoader() {
    }

    /**
     * Width, height and options are ignored, so every size requested for a page uses the same
     * fetcher.
     */
    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(BinderPage model, int width, int height, Options options) {
        // The source key is the page, so each page's picture is cached apart.
        return new ModelLoader.LoadData<>(new ObjectKey(model), new BinderFileFetcher(model));
    }


    @Override
    public boolean handles(BinderPage model) {
        return true;
    }

    /**
     * The default factory for {@link BinderModelLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<BinderPage, InputStream> {

        @Override
        public ModelLoader<BinderPage, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Each build returns a new loader, which holds no state.
            return new BinderModelLoader();
        }

        @Override
        public void teardown() {
            // Nothing to release.
        }

    }

}
