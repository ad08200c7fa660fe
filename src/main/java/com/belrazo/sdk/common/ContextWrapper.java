/*
 * Static helper that builds a new TranslatingContextWrapper from a context and an activity on each
 * call, keeping no state.
 */
package com.belrazo.sdk.common;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.base.TranslatingContextWrapper;

public class ContextWrapper {
    public static TranslatingContextWrapper wrap(Context context, AppCompatActivity appCompatActivity) {
        return new TranslatingContextWrapper(context, appCompatActivity);
    }
}
