package com.belrazo.binder.ui.util;

import android.content.Context;
import android.view.View;

/**
 * The two dialogs of a proxy that asks for a password: the sign-in to the proxy (a view with user
 * name and password fields) and the warning that the proxy connection keeps failing. Both can be
 * shown from the application context (they run in MXAlertDialog's host screen).
 */
public final class MXProxyAuthorizationDialog {

    public interface AuthorizationCallback {
        void onConfirm();

        void onCancel();
    }

    public interface WarningCallback {
        void onDismiss();
    }

    private MXProxyAuthorizationDialog() {
    }

    public static void showAuthorization(Context context, CharSequence title, View view, int confirmRes,
                                         final AuthorizationCallback callback) {
        MXAlertDialog.showConfirm(context, title, view, confirmRes, new MXAlertDialog.AlertListener() {
            @Override
            public void onPositive() {
                callback.onConfirm();
            }

            @Override
            public void onNegative() {
                callback.onCancel();
            }
        });
    }

    public static void showWarning(Context context, CharSequence message, int buttonRes,
                                   final WarningCallback callback) {
        MXAlertDialog.show(context, message, buttonRes, new MXAlertDialog.AlertDialogListener() {
            @Override
            public void onAlertDismissed() {
                callback.onDismiss();
            }
        });
    }
}
