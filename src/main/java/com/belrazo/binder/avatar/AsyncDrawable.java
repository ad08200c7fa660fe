/*
 * A bitmap drawable that may point at an asynchronous bitmap task; getTask returns null when no
 * reference is held or the task was collected.
 */
package com.belrazo.binder.avatar;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public class AsyncDrawable extends BitmapDrawable {
    private WeakReference<AsyncTask<Object, Void, BitmapDrawable>> task;

    public AsyncTask<Object, Void, BitmapDrawable> getTask() {
        return task == null ? null : task.get();
    }
}
