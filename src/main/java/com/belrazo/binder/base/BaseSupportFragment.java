/*
 * ListFragment base that stores dialogs while paused and shows them on resume, hides the keyboard
 * through rootView when its view is destroyed, and shows errors as long toasts and progress
 * through ProgressHelper. Permission results and the rationale dialog's positive click go to a
 * PermissionHelper.
 */
package com.belrazo.binder.base;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.util.HashMap;

public abstract class BaseSupportFragment extends android.support.v4.app.ListFragment
                                            implements BaseView, AlertDialogFragment.DialogClickListener, AlertDialogFragment.DialogListener {
    private static final String TAG = BaseSupportFragment.class.getSimpleName();

    private HashMap<String, DialogFragment> showingDialogs =
            new HashMap<>();
    /**
     * Set after super.onPause and cleared after super.onResume. It decides whether showDialog
     * queues or shows.
     */
    private boolean paused;


    /**
     * Not assigned here. A subclass sets it, and onDestroyView uses it to hide the keyboard.
     */
    protected View rootView;

    protected final PermissionHelper<BaseSupportFragment> permissionHelper =
            PermissionHelper.forSupportFragment(this);


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        KeyboardUtils.hideKeyboard(rootView);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // Shows every queued dialog through the fragment's own FragmentManager, then empties the
        // map. The order follows HashMap iteration, which is unspecified.
        for (String dialogId : showingDialogs.keySet()) {
            DialogFragment dialog = showingDialogs.get(dialogId);
            dialog.show(super.getFragmentManager(), dialogId);
        }
        showingDialogs.clear();
    }

    /**
     * Both branches use the fragment's own FragmentManager. A second dialog queued under the same
     * tag replaces the first.
     */
    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, paused);
        if (paused) {
            showingDialogs.put(tag, dialog);
        } else {
            dialog.show(super.getFragmentManager(), tag);
        }
    }

    @Override
    public void onClickNegative(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickNeutral(AlertDialogFragment dialog) {

    }

    @Override
    public void onClickPositive(AlertDialogFragment dialog) {
        // Only the dialog tagged "permission_rationale_dialog" opens app settings.
        if ("permission_rationale_dialog".equals(dialog.getTag())) {
            permissionHelper.openAppSettings();
        }
    }

    // Basic View methods.
    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showProgress() {
        ProgressHelper.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressHelper.hide();
    }

    @Override
    public View getView(AlertDialogFragment dialog) {
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
