package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one modal progress indicator of the app. show puts it over an activity (a second show
 * replaces the first); hide takes it away wherever it is; dismiss(context) takes it away only when
 * it belongs to that screen, as a screen going away does.
 */
public final class ProgressHelper {
    private static ProgressDialog progressDialog;
    private static Context owner;

    private ProgressHelper() {
    }

    public static void show(Context context) {
        show(context, null, true);
    }

    public static void show(Context context, boolean cancelable) {
        show(context, null, cancelable);
    }

    public static void show(Context context, String message) {
        show(context, message, true);
    }

    /**
     * Does nothing when the context is not a live activity, because a dialog needs its window.
     */
    public static void show(Context context, String message, boolean cancelable) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        hide();
        ProgressDialog dialog = new ProgressDialog(context, com.belrazo.binder.R.style.ProgressDialogTheme);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        if (message != null) {
            dialog.setMessage(message);
        }
        dialog.show();
        progressDialog = dialog;
        owner = context;
    }

    public static void hide() {
        if (progressDialog != null) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its window is already gone with its activity
            }
            progressDialog = null;
            owner = null;
        }
    }

    public static void dismiss(Context context) {
        if (progressDialog != null && owner == context) {
            hide();
        }
    }
}
