package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.ui.app.BinderSdkManager;

/**
 * Waits out a binder that could not be opened for want of a connection: every few seconds it reports the
 * connection state (1 connected, 0 not) until cancelled.
 */
public class BatchHandler {
    private static final long INTERVAL_MS = 5000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable tick;

    public void start(final Callback<Integer> callback) {
        cancel();
        tick = new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(KeyboardUtils.isNetworkAvailable(BinderSdkManager.getAppContext()) ? 1 : 0);
                if (tick == this) {
                    handler.postDelayed(this, INTERVAL_MS);
                }
            }
        };
        handler.postDelayed(tick, INTERVAL_MS);
    }

    public void cancel() {
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
