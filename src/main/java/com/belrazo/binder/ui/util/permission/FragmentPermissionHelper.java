/*
 * Connects PermissionHelper's host hooks to a BaseFragment2. Requests and rationale checks go
 * through the fragment's own methods, and the dialog is built on the fragment's activity.
 */
package com.belrazo.binder.ui.util.permission;

import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.sdk.R;

class FragmentPermissionHelper extends PermissionHelper<BaseFragment2> {

    FragmentPermissionHelper(BaseFragment2 target) {
        super(target);
    }

    @Override
    void requestPermissionsFromHost(int requestCode, String[] permissions) {
        // Requesting through the fragment sends the result to that fragment, which must pass it to
        // onRequestPermissionsResult.
        getTarget().requestPermissions(permissions, requestCode);
    }

    @Override
    void showRationaleDialog(String message) {
        FragmentActivity host = getTarget().getActivity();
        // A fragment with no activity shows no dialog, so the denial passes silently.
        if (host == null) {
            return;
        }
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(host);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Settings, getTarget());
        builder.setNegativeButton(R.string.Dismiss);
        getTarget().showDialog(builder.build(), "permission_rationale_dialog");
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return getTarget().shouldShowRequestPermissionRationale(permission);
    }

    @Override
    FragmentActivity getHostActivity() {
        // This can be null while the fragment is detached. The base class checks for that before
        // using it.
        return getTarget().getActivity();
    }

}
