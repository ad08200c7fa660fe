/*
 * Takes the address typed in and, if it passes the url check, asks ChatFileCreator to add it as a
 * link file to the binder whose id is in the arguments, inside a folder when the arguments carry
 * one. The callback given to the creator only logs the outcome. The activity is finished right
 * after the request is made, without waiting for its result.
 */
package com.belrazo.binder.ui.webclip;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ChatFileCreator;
import com.belrazo.binder.model.entity.Board;
import com.belrazo.binder.model.entity.Document2;
import com.belrazo.binder.model.entity.Folder;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.TaskVo;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * The web clip screen: the address typed in is added to the binder ("binder_id"), in the folder of
 * "BinderFolderVO" if given, as a link file; the screen closes once it is sent.
 */
public class WebClipFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "WebClipFragment";
    public static final String ARG_BINDER_ID = "binder_id";

    private EditText urlView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_clip, container, false);
        urlView = (EditText) view.findViewById(R.id.et_web_clip_url);
        view.findViewById(R.id.btn_web_clip_add).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        String url = urlView.getText().toString().trim();
        // An empty or non-url entry puts the error on the field and keeps the screen open; nothing
        // is sent.
        if (TextUtils.isEmpty(url) || !KeyboardUtils.isUrl(url)) {
            urlView.setError(getString(R.string.chat2_web_clip_invalid));
            return;
        }
        Board binder = new Board();
        // Only the object id is set on this Board, taken from the arguments WebClipLauncher filled
        // in.
        binder.setObjectId(getArguments().getString(ARG_BINDER_ID));
        Folder folder = null;
        // WebClipLauncher puts "BinderFolderVO" in the arguments only when it was given a folder;
        // otherwise folder stays null.
        if (getArguments().containsKey("BinderFolderVO")) {
            TaskVo folderVo = Parcels.unwrap(getArguments().getParcelable("BinderFolderVO"));
            folder = folderVo.toFolder();
        }
        ChatFileCreator creator = new ChatFileCreator();
        creator.setBinder(binder);
        // The same trimmed url fills both text arguments of createUrlFile.
        creator.createUrlFile(folder, url, url, false, null, new Callback<Document2>() {
            @Override
            public void onCompleted(Document2 file) {
                Log.d(TAG, "web clip added: {}", file.getName());
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "web clip failed: errorCode={}, message={}", errorCode, message);
            }
        });
        // The screen closes as soon as the request is sent, so success or failure reaches only the
        // log.
        NavigationUtils.finishActivity(getActivity());
    }
}
