/*
 * Context wrapper that applies the stored locale to its base on construction. It lazily builds a
 * ResourcesWrapper over the base resources. The LayoutInflaters it hands out carry a
 * TranslatingLayoutFactory bound to the activity. createConfigurationContext wraps its result the
 * same way, so derived contexts keep this behaviour.
 */
package com.belrazo.binder.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.view.LayoutInflaterCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;

public class TranslatingContextWrapper extends ContextWrapper {
    private AppCompatActivity activity;
    private Resources resources;

    public TranslatingContextWrapper(Context base, AppCompatActivity activity) {
        super(base);
        // Runs on every construction, including each wrapper made by createConfigurationContext.
        LocaleHelper.applyLocale(base);
        this.activity = activity;
    }

    @Override
    public Context createConfigurationContext(Configuration overrideConfiguration) {
        return TranslatingContextWrapper.wrap(super.createConfigurationContext(overrideConfiguration), activity);
    }

    public static TranslatingContextWrapper wrap(Context context, AppCompatActivity activity) {
        return new TranslatingContextWrapper(context, activity);
    }

    @Override
    public Resources getResources() {
        // Built on first use and cached for the life of this wrapper.
        if (resources == null) {
            resources = new ResourcesWrapper(super.getResources());
        }

        return resources;
    }

    @Override
    public Object getSystemService(String name) {
        if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            // A LayoutInflater accepts a factory only once. An inflater that already has a
            // TranslatingLayoutFactory is returned as is; one with another Factory2 is cloned into
            // this context first. An inflater with no Factory2 gets the factory directly.
            if (inflater.getFactory2() != null) {
                if (inflater.getFactory2() instanceof TranslatingLayoutFactory) {
                    return inflater;
                } else {
                    inflater = inflater.cloneInContext(this);
                }
            }
            LayoutInflaterCompat.setFactory(inflater, new TranslatingLayoutFactory(activity));
            return inflater;
        }
        return super.getSystemService(name);
    }
}
