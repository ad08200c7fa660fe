/*
 * Validates the typed name and creates a binder through the member service. It then opens that
 * binder with a loader, sets its is_org_public_board setting and closes the activity. Each step
 * starts in the callback of the one before. Once the open has been attempted, the loader is
 * cleaned up on every path, and any failure is logged and still closes the activity.
 */
package com.belrazo.binder.ui.timeline.review;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.R;
import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.core.BinderHandle;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.util.Log;

import java.util.Collections;

/**
 * Creates a public conversation of the user's org: a binder of the name typed in, then marked
 * is_org_public_board so the org's public conversation list shows it. The screen closes once it is made.
 */
public class CreateConversationFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "CreateConversation";

    private EditText nameView;
    /**
     * Used only for the create call; the publish step makes a loader of its own.
     */
    private final MemberService memberService = new BinderRepositoryImpl();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_conversation, container, false);
        nameView = (EditText) view.findViewById(R.id.et_conversation_name);
        view.findViewById(R.id.btn_conversation_create).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a name of only spaces counts as empty and shows the hint as an error instead
        // of creating anything.
        String name = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            nameView.setError(getString(R.string.chat2_conversation_name_hint));
            return;
        }
        // Disabled so further taps cannot start a second create while the first is running; it is
        // never enabled again, since every outcome closes the screen.
        v.setEnabled(false);
        memberService.createBinder(name, false, new Callback<UserBoard>() {
            @Override
            public void onCompleted(UserBoard binder) {
                publish(binder);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "create: errorCode={}, message={}", errorCode, message);
                // A failed create closes the screen without publishing anything.
                NavigationUtils.finishActivity(getActivity());
            }
        });
    }

    private void publish(UserBoard binder) {
        // One loader per publish, final so the nested callbacks can reach it and clean it up.
        final BinderApi loader = new BinderLoader();
        loader.openBinder(binder, new Callback<BinderHandle>() {
            @Override
            public void onCompleted(BinderHandle handle) {
                // Sent only after openBinder completes; the value is the string "true", not a
                // boolean.
                loader.updateSettings(Collections.singletonMap("is_org_public_board", "true"), new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        loader.cleanup();
                        NavigationUtils.finishActivity(getActivity());
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "publish: errorCode={}, message={}", errorCode, message);
                        // Here the binder already exists but is left without the public setting.
                        loader.cleanup();
                        NavigationUtils.finishActivity(getActivity());
                    }
                });
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "open: errorCode={}, message={}", errorCode, message);
                loader.cleanup();
                NavigationUtils.finishActivity(getActivity());
            }
        });
    }
}
