/*
 * Records a video clip with the camera app and uploads it to a binder. onCreate starts the
 * recording; onActivityResult builds the target Board and an optional Folder from the fragment
 * arguments and hands the file to a ChatFileCreator. It then closes the hosting activity whatever
 * the result was.
 */
package com.belrazo.binder.ui.conversation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ChatFileCreator;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.ui.util.ImageLauncher;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.TaskVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.io.File;

/**
 * A binder clip: the camera records a video (the front camera when the camera app honours it), which goes into
 * the binder ("binder_id"), in the folder of "BinderFolderVO" if given; the screen closes after the recording.
 */
public class BinderClipFragment extends Fragment {
    private static final String TAG = "BinderClipFragment";
    public static final String ARG_BINDER_ID = "binder_id";
    private static final int REQUEST_RECORD_CLIP = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved state means the fragment is being recreated after the camera was already
        // launched, and launching again would start a second recording.
        if (savedInstanceState == null) {
            ImageLauncher.takeVideo(this, REQUEST_RECORD_CLIP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // takenVideo is read before the request code is checked, but the file is only used when
        // all three conditions below hold.
        File clip = ImageLauncher.takenVideo();
        // An empty file counts like a cancel, so nothing is uploaded unless the camera returned OK
        // and wrote bytes.
        if (requestCode == REQUEST_RECORD_CLIP && resultCode == Activity.RESULT_OK && clip.length() > 0) {
            Board binder = new Board();
            binder.setObjectId(getArguments().getString(ARG_BINDER_ID));
            Folder folder = null;
            // Without this argument the folder stays null and uploadResourceFile is given no
            // folder.
            if (getArguments().containsKey("BinderFolderVO")) {
                TaskVo folderVo = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
                folder = folderVo.toFolder();
            }
            ChatFileCreator creator = new ChatFileCreator();
            creator.setBinder(binder);
            // The name is the localized Clip2 text, an underscore, the current epoch milliseconds
            // and ".mp4", for example "<Clip2>_123456.mp4", so clips recorded in different
            // milliseconds get different names.
            String name = getString(R.string.Clip2) + "_" + System.currentTimeMillis() + ".mp4";
            // The upload keeps running after the activity closes, and its outcome is only logged,
            // never shown.
            creator.uploadResourceFile(folder, clip.getPath(), name, false, null, new Callback<Document2>() {
                @Override
                public void onCompleted(Document2 file) {
                    Log.d(TAG, "clip added: {}", file.getName());
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "clip upload failed: errorCode={}, message={}", errorCode, message);
                }
            });
        }
        // Runs on every result, including a cancel, another request code or an empty file, so the
        // screen always closes once the camera returns.
        NavigationUtils.finishActivity(getActivity());
    }
}
