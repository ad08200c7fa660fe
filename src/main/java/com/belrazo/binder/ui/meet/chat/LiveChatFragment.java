/*
 * Shows the live meeting chat as a list with a text box and a send button, and serves as the
 * ChatView for a ChatPresenterImpl it creates itself. The presenter lives from onCreate to
 * onDestroy, where its bus subscription is set up and cleaned up. attachView and detachView follow
 * the view's lifetime, from onViewCreated to onDestroyView. Incoming ChatMessage objects are cast
 * to Comment before going into the ChatAdapter. Typed text is trimmed and handed to the presenter
 * on a tap of the send button or on the keyboard's send action.
 */
package com.belrazo.binder.ui.meet.chat;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Comment;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.sdk.R;

import java.util.List;

public class LiveChatFragment extends BaseSupportFragment implements ChatView, View.OnClickListener, View.OnLongClickListener {

    private ChatAdapter chatAdapter;
    private EditText commentInput;
    private ImageView backgroundView;
    private ChatPresenter presenter;

    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            final Comment comment = (Comment) getListView().getItemAtPosition(index);
            if (comment == null)
                return;
        }
    };

    @Override
    public void refreshItems(List<com.belrazo.meetsdk.ChatMessage> items) {
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void addItems(List<com.belrazo.meetsdk.ChatMessage> items) {
        // Each item must be a Comment, or the cast throws.
        if (chatAdapter != null && items != null) {
            for (com.belrazo.meetsdk.ChatMessage item : items)
                chatAdapter.add((Comment) item);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_send) {
            sendComment(v);
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        // Any failure during the lookup, such as null menu info or a position outside the list, is
        // caught and reported as not handled.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        Comment comment = null;
        try {
            comment = (Comment) super.getListView().getItemAtPosition(info.position);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        if (comment == null) {
            return false;
        }

        // Only the item with order 0 copies the comment's text; every item still goes on to the
        // superclass handler.
        if (item.getOrder() == 0) {
            ClipboardUtil.copyText(getContext(), comment.getText());
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created here so it outlives view recreation; initialize takes Void, so
        // null is its only argument.
        this.presenter = new ChatPresenterImpl();
        this.presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_chat, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        KeyboardUtils.hideKeyboard(getActivity(), getView());
        // cleanup unregisters from the bus, and clearing the field makes later callbacks that
        // check it skip the presenter.
        if (this.presenter != null) {
            this.presenter.cleanup();
            this.presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (this.presenter != null) {
            // This only clears the presenter's view reference; the bus subscription stays until
            // onDestroy, and events that arrive in between are dropped.
            this.presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A null divider removes the separator lines between chat rows.
        super.getListView().setDivider(null);
        chatAdapter = new ChatAdapter(getContext());
        super.getListView().setAdapter(chatAdapter);

        super.getListView().setOnCreateContextMenuListener(contextMenuListener);

        final ImageButton sendButton = (ImageButton) view.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        commentInput = (EditText) view.findViewById(R.id.et_comments);
        commentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The send button shows whenever the field holds any character, even whitespace
                // only, which sendComment then rejects.
                boolean hasText = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    sendButton.setVisibility(hasText ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for a soft keyboard action; for a hardware Enter key only the
                // key-up sends, so one press does not send twice. Returning false leaves further
                // handling to the system.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        sendComment(sendButton);
                    }
                }
                return false;
            }
        });

        // Must come after the adapter is set, because attachView calls setListItems at once and
        // setListItems uses chatAdapter without a null check.
        if (presenter != null)
            presenter.attachView(this);

        backgroundView = (ImageView) view.findViewById(R.id.iv_chat_background);

        // setForceDarkAllowed exists only from API 29 (Q) on. In dark mode the background image is
        // kept out of forced darkening and tinted grey instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (getContext() != null && KeyboardUtils.isDarkModeEnabled(getContext())) {
                backgroundView.setForceDarkAllowed(false);
                backgroundView.setColorFilter(getResources().getColor(R.color.mxGrey60));
            }
        }

    }

    @Override
    public void setListItems(List<com.belrazo.meetsdk.ChatMessage> items) {
        // A null or empty list leaves the adapter untouched. Change notification is turned off
        // during the loop, so the list redraws once instead of once per item.
        if (items == null || items.isEmpty())
            return;
        chatAdapter.setNotifyOnChange(false);
        for (com.belrazo.meetsdk.ChatMessage item : items)
            chatAdapter.add((Comment) item);
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void removeItems(List<com.belrazo.meetsdk.ChatMessage> items) {
        if (chatAdapter != null && items != null) {
            for (com.belrazo.meetsdk.ChatMessage item : items)
                chatAdapter.remove((Comment) item);
        }
    }

    private void sendComment(View view) {
        // The keyboard is hidden even when nothing ends up being sent.
        KeyboardUtils.hideKeyboard(view.getContext(), view);
        Editable et = commentInput.getText();
        if (TextUtils.isEmpty(et)) {
            return;
        }
        // For example, "  hi " is sent as "hi", while "   " trims to empty and is dropped, leaving
        // the field as it was.
        String content = et.toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }

        if (presenter != null)
            presenter.sendMessage(content);
        // The field is cleared after any non-empty text, even when no presenter exists to send it.
        commentInput.setText("");
    }

    public void setEventListener(ChatEventListener listener) {
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks any long click routed here as handled.
        return true;
    }

    public interface ChatEventListener {

    }
}
