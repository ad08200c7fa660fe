/*
 * Provides the input row for adding a to-do to one binder, with mention suggestions for members
 * and bots. onCreate builds the binder from the UserBinderVO argument, then creates and
 * initializes the presenter. onViewCreated wires the input, mention filter, send button and sort
 * icon, then attaches this view, which starts the presenter loading. The presenter calls back with
 * suggestion lists and state changes, and updateVisibility shows the input and send button only
 * while the presenter can send.
 */
package com.belrazo.binder.ui.todo.creation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrazo.binder.botlist.ParticipantListAdapter;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.MentionUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class TodoCreationFragment extends BaseFragment3<TodoCreationPresenter> implements TodoCreationView {
    private UserBoard binder;
    private ParticipantListAdapter adapter;
    private AutoMentionedTextView inputView;
    private ImageView sortIcon;
    private BrandingImageButton sendButton;
    private ViewGroup rootLayout;

    /**
     * Stored by setSortClickListener and applied to the sort icon only in onViewCreated.
     */
    private View.OnClickListener sortClickListener;

    private void clearInput() {
        // Clearing the text also fires the text watcher, which hides the send button.
        inputView.setText("");
        KeyboardUtils.hideKeyboard(getContext(), inputView);
    }

    @Override
    public void onStateChanged() {
        updateVisibility();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ChannelVo channelVo = Parcels.unwrap(getArguments().getParcelable("UserBinderVO"));
        binder = channelVo.toEntity();

        // Starts empty and is filled by showMemberSuggestions and showBotSuggestions.
        adapter = new ParticipantListAdapter(getActivity(), new ArrayList());

        // Created here, before any view exists, and attached only at the end of onViewCreated.
        presenter = new TodoCreationPresenterImpl();
        presenter.initialize(binder);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_todo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootLayout = (ViewGroup) view.findViewById(R.id.layout_todo_creation_root);

        sortIcon = (ImageView) view.findViewById(R.id.iv_sort);

        inputView = (AutoMentionedTextView) view.findViewById(R.id.et_input);
        inputView.setAdapter(adapter);
        inputView.setOnAutoMentionedListener(new AutoMentionedTextView.AutoMentionedListener() {
            @Override
            public void onAutoMention(CharSequence s) {
                // Filters the suggestion adapter by the text the mention view reports.
                if (adapter != null) {
                    adapter.filter(s.toString());
                }
            }
        });

        sendButton = (BrandingImageButton) view.findViewById(R.id.btn_send);

        sortIcon.setOnClickListener(sortClickListener);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (sendButton != null) {
                    // Shows send whenever the field has any text; an all-space entry still shows
                    // it, and the click handler rejects it after trimming.
                    sendButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(inputView.getText())) {
                    return;
                }

                // Example: "  buy milk " is sent as "buy milk", while "   " trims to empty and
                // sends nothing.
                String name = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    return;
                }

                // Mentions are matched in the trimmed name against the adapter's current
                // participants, and the field is cleared before the request's outcome is known.
                presenter.addTodo(name, MentionUtils.extractMentions(name, adapter.getParticipants()));
                clearInput();
            }
        });

        // Attached last, so every view field is set before presenter callbacks reach this view.
        presenter.attachView(this);
    }

    @Override
    public void updateVisibility() {
        // A null presenter counts as unable to send. When sending is possible, send is shown even
        // if the field is empty.
        boolean canSend = presenter != null && presenter.canSend();

        inputView.setVisibility(canSend ? View.VISIBLE : View.GONE);
        sendButton.setVisibility(canSend ? View.VISIBLE : View.GONE);
    }

    public void setSortClickListener(View.OnClickListener listener) {
        sortClickListener = listener;
    }

    @Override
    public void showBotSuggestions(List<Bot> apps) {
        MentionUtils.updateMentionBots(adapter, apps);
    }

    @Override
    public void showMemberSuggestions(List<BoardUser> pageItems) {
        MentionUtils.updateMentionMembers(adapter, pageItems);
    }
}
