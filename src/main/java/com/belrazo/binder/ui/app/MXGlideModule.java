/*
 * Configures Glide for the app: it sets a custom view tag id and adds stream loaders for
 * BinderPage and LocalFile models.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.belrazo.binder.framework.file.LocalFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.sdk.R;

import java.io.InputStream;

public class MXGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide then keeps its request under this tag id instead of the view's plain tag, leaving
        // setTag free for other use.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        // append places these after any loaders already registered for the same model and data
        // types.
        registry.append(BinderPage.class, InputStream.class, new BinderModelLoader.Factory());
        registry.append(LocalFile.class, InputStream.class, new LocalStreamLoader.Factory());
    }
}
