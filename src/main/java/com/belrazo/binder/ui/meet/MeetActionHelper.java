package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.belrazo.binder.R;
import com.belrazo.binder.common.sharing.SharedContent;
import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.util.List;

/**
 * The in-meet screen's "add to the meet" actions: the file picker (a file from the device, or a
 * new whiteboard) whose pick is handed to the Callback to share in the meet.
 */
public class MeetActionHelper {
    private static final String TAG = "MeetActionHelper";

    static final int REQUEST_PICK_FILE = 20310;

    /** What the helper's pickers produce, for the meet to share. */
    public interface Callback {
        void onShareLink(String text, String url);

        void onShareFile(String name);

        void onShareNote(String name, String content);

        void onShareMessage(SharedContent.ChatMessage message, String roomId);

        void onShareDocuments(String text, List<Document2> files);

        void onShareUri(Uri uri);

        void onShareAgentFile(AgentDevice agent, FileItem file);

        void onSharePages(SharedContent.PageGroup pages);

        void startWhiteboard();
    }

    private Fragment fragment;
    private final PermissionHelper permissionHelper;
    private Callback callback;
    private AlertDialog dialog;

    public MeetActionHelper(Fragment fragment, PermissionHelper permissionHelper, Callback callback) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.callback = callback;
    }

    /** Asks what to share: a file from the device or a new whiteboard. */
    public void openFilePicker(FragmentManager fragmentManager) {
        if (fragment == null || fragment.getActivity() == null || dialog != null) {
            return;
        }
        CharSequence[] items = {fragment.getString(R.string.Files), fragment.getString(R.string.Whiteboard)};
        dialog = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.Share_Pages)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onSourcePicked(which);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        dialog = null;
                    }
                })
                .create();
        dialog.show();
    }

    private void onSourcePicked(int which) {
        if (which == 1) {
            if (callback != null) {
                callback.startWhiteboard();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (fragment != null) {
            fragment.startActivityForResult(intent, REQUEST_PICK_FILE);
        }
    }

    /** A file picked on the device is shared in the meet. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_FILE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        Uri uri = data.getData();
        if (uri != null && callback != null) {
            callback.onShareUri(uri);
        }
    }

    /**
     * Shares the host's location in the meet. The meet SDK's location sharing is not available
     * (MeetManager lists no location shares), so nothing is shared.
     */
    public void shareHostLocation() {
        Log.i(TAG, "shareHostLocation: location sharing is not available in this meet");
    }

    public void release() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        fragment = null;
        callback = null;
    }
}
