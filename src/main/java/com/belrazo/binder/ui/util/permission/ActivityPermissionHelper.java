/*
 * Connects PermissionHelper's host hooks to a BaseActivity. Requests and rationale checks go
 * through ActivityCompat, and the rationale dialog is shown by the activity itself, which is also
 * passed to the Settings button.
 */
package com.belrazo.binder.ui.util.permission;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.base.BaseActivity;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.sdk.R;

class ActivityPermissionHelper extends PermissionHelper<BaseActivity> {

    ActivityPermissionHelper(BaseActivity target) {
        super(target);
    }

    @Override
    void requestPermissionsFromHost(int requestCode, String[] permissions) {
        // The result comes back through the activity's permission-result callback. It has to reach
        // onRequestPermissionsResult for the stored callback to run.
        ActivityCompat.requestPermissions(getTarget(), permissions, requestCode);
    }

    @Override
    void showRationaleDialog(String message) {
        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(getTarget());
        builder.setMessage(message);
        builder.setPositiveButton(R.string.Settings, getTarget());
        builder.setNegativeButton(R.string.Dismiss);

        // The tag is the same one the fragment helpers use.
        getTarget().showDialog(builder.build(), "permission_rationale_dialog");
    }

    @Override
    boolean shouldShowRationale(String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getTarget(), permission);
    }

    @Override
    FragmentActivity getHostActivity() {
        return getTarget();
    }

}
