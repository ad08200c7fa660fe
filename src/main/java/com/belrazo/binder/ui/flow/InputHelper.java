package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;

/**
 * The comment box at the bottom of a flow item's details screen: a text field with @mentions, a
 * send button, an attach button and a quick-input bar. One instance is shared; attach binds it to
 * the screen that shows it.
 */
public class InputHelper implements View.OnClickListener {

    public interface Listener {
        void onTextSend(String text);

        /** The attach button was pressed. */
        void onTodoActionClick(View anchor);

        void onAudioFeedCreated(String audioMsgPath);

        boolean checkRecordAudioPermission();
    }

    private static InputHelper instance;

    private Activity activity;
    private EmojiconAutoMentionedTextView input;
    private View sendButton;
    private View attachButton;
    private View quickInput;
    private Listener listener;
    private boolean showQuickInput;
    private boolean showAttachButton = true;

    public static InputHelper getInstance() {
        if (instance == null) {
            instance = new InputHelper();
        }
        return instance;
    }

    public void attach(Activity activity, View root) {
        this.activity = activity;
        input = (EmojiconAutoMentionedTextView) root.findViewById(R.id.et_flow_input);
        sendButton = root.findViewById(R.id.btn_flow_send);
        attachButton = root.findViewById(R.id.btn_flow_attach);
        quickInput = root.findViewById(R.id.layout_quick_input);
        if (sendButton != null) {
            sendButton.setOnClickListener(this);
        }
        if (attachButton != null) {
            attachButton.setOnClickListener(this);
        }
        refresh();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Lets go of the screen that attached with this listener once its view is gone, so the shared
     * instance keeps no destroyed activity or view.
     */
    public void detach(Listener listener) {
        if (this.listener != listener) {
            return;
        }
        this.listener = null;
        activity = null;
        input = null;
        sendButton = null;
        attachButton = null;
        quickInput = null;
    }

    public void setShowQuickInput(boolean show) {
        showQuickInput = show;
        refresh();
    }

    public void setShowAttachButton(boolean show) {
        showAttachButton = show;
        refresh();
    }

    public void setMentionAdapter(ParticipantListAdapter adapter) {
        if (input != null) {
            input.setAdapter(adapter);
        }
    }

    /**
     * Enabling focuses the text field and opens the keyboard.
     */
    public void setEnabled(boolean enabled) {
        if (input == null) {
            return;
        }
        input.setEnabled(enabled);
        if (enabled && activity != null) {
            input.requestFocus();
            KeyboardUtils.showKeyboard(activity, input);
        }
    }

    /**
     * Marks the attach button while the attachment picker is open.
     */
    public void setFileSelectorVisible(boolean visible) {
        if (attachButton != null) {
            attachButton.setActivated(visible);
        }
    }

    public void refresh() {
        if (quickInput != null) {
            quickInput.setVisibility(showQuickInput ? View.VISIBLE : View.GONE);
        }
        if (attachButton != null) {
            attachButton.setVisibility(showAttachButton ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == sendButton && input != null) {
            String text = input.getText().toString();
            if (!TextUtils.isEmpty(text.trim())) {
                listener.onTextSend(text);
                input.setText("");
            }
        } else if (v == attachButton) {
            listener.onTodoActionClick(v);
        }
    }
}
