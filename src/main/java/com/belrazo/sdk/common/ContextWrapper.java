package com.belrazo.sdk.common;

import android.content.Context;
import android.support.v7.app.d_2;

import com.belrazo.binder.base.TranslatingContextWrapper;

public class ContextWrapper {
    /**
     * Each call returns a new wrapper around the given context and activity.
     */
    public static TranslatingContextWrapper wrap(Context context, d_2 appCompatActivity) {
        return new TranslatingContextWrapper(context, appCompatActivity);
    }
}
