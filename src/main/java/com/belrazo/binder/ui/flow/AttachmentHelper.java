/*
 * Shows a three-entry dialog of attachment sources and turns the user's choice into either a
 * whiteboard request or a system content picker started from the host fragment. The fragment must
 * forward its activity results to handleActivityResult, which passes the one returned URI to the
 * listener's uploadUris with attach set. The dialog field tracks the open dialog: show does
 * nothing while it is up, and the dismiss listener clears it and reports the close, pairing with
 * the shown notice from show. After release, show and source picks do nothing because fragment and
 * listener are null.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.common.file.CreateFileData;
import com.belrazo.binder.model.entity.AgentDevice;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.FileItem;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.ui.util.permission.PermissionHelper;

import java.util.Collections;
import java.util.List;

/**
 * The attachment picker of a flow item's details screen: a list of sources (a photo or video, any
 * file, a new whiteboard). A picked file is handed to the listener to upload and attach.
 */
public class AttachmentHelper {

    /**
     * What the picker produces.
     */
    public interface Listener {
        void createImageFiles(List<CreateFileData.ItemData> items);

        void createVideoFile(CreateFileData.VideoData item);

        void onGeoLocationCreated(CreateFileData.ItemData item, String name);

        void createAudioFile(String fileName, long duration);

        void createWhiteboardFile();

        void createWebNote(String title, String url);

        void createUrlFile(String fileName, String url);

        void createTextNote(String note);

        void createRemoteDesktopFile(AgentDevice device, FileItem file);

        void uploadFile(Folder folder, List<String> paths);

        void uploadUris(Folder folder, List<Uri> uris, boolean attach);

        void onCopyBinderFiles(String binderId, List<Document2> files);

        void onUploadError(int errorCode, String message);

        void onOpenUrl(String url);

        void shareBinder(View anchor);

        void onReplyAttached();
    }

    /**
     * The picker opening and closing.
     */
    public interface Callback {
        void onFileSelectorShown();

        void onFileSelectorHidden();
    }

    /**
     * These two codes are the only results handleActivityResult accepts, so they must not clash
     * with other request codes the host fragment uses.
     */
    static final int REQUEST_PICK_MEDIA = 20301;
    static final int REQUEST_PICK_FILE = 20302;

    private Fragment fragment;
    private final PermissionHelper permissionHelper;
    private Listener listener;
    private Callback callback;
    private FragmentManager fragmentManager;
    private String binderId;
    /**
     * Null whenever no dialog is open; the dismiss listener clears it whichever way the dialog
     * closes.
     */
    private AlertDialog dialog;

    public AttachmentHelper(Fragment fragment, PermissionHelper permissionHelper, Listener listener, Callback callback) {
        this.fragment = fragment;
        this.permissionHelper = permissionHelper;
        this.listener = listener;
        this.callback = callback;
    }

    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * The fragment manager of the screen, again after the screen was recreated.
     */
    public void restore(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void show(FragmentManager fragmentManager, String binderId) {
        this.fragmentManager = fragmentManager;
        this.binderId = binderId;
        // The manager and binder id are stored before this guard, so a call that opens nothing
        // still updates them; no callback fires in that case, so repeated taps open one dialog and
        // report one show.
        if (fragment == null || fragment.getActivity() == null || isShowing()) {
            return;
        }
        // The order sets the which index that onSourcePicked checks: 0 media, 1 files, 2
        // whiteboard.
        CharSequence[] items = {
                fragment.getString(R.string.Photos_and_Videos),
                fragment.getString(R.string.Files),
                fragment.getString(R.string.Whiteboard)};
        dialog = new AlertDialog.Builder(fragment.getActivity())
                .setTitle(R.string.Add_File)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        onSourcePicked(which);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        // Cleared before the callback runs, so the callback already sees isShowing
                        // as false.
                        dialog = null;
                        if (callback != null) {
                            callback.onFileSelectorHidden();
                        }
                    }
                })
                .create();
        // Shown first, so onFileSelectorShown sees isShowing as true.
        dialog.show();
        if (callback != null) {
            callback.onFileSelectorShown();
        }
    }

    /**
     * Example: which 2 calls createWhiteboardFile and starts nothing; which 0 starts the picker
     * with REQUEST_PICK_MEDIA, which 1 with REQUEST_PICK_FILE.
     */
    private void onSourcePicked(int which) {
        if (which == 2) {
            if (listener != null) {
                listener.createWhiteboardFile();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (which == 0) {
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
        } else {
            intent.setType("*/*");
        }
        if (fragment != null) {
            // Started from the fragment, so the result reaches the fragment's onActivityResult,
            // which has to pass it here.
            fragment.startActivityForResult(intent, which == 0 ? REQUEST_PICK_MEDIA : REQUEST_PICK_FILE);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_MEDIA && requestCode != REQUEST_PICK_FILE) {
            return;
        }
        // A cancelled pick, a result without a data URI, or a released helper ends here without
        // any listener call.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null || listener == null) {
            return;
        }
        // The single picked URI goes out as a one-item list with no folder and attach true.
        listener.uploadUris(null, Collections.singletonList(data.getData()), true);
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void hide() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The dialog is dismissed while the callback is still set, so it still hears the close.
     */
    public void release() {
        hide();
        fragment = null;
        listener = null;
        callback = null;
    }
}
