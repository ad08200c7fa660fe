/*
 * Confirmation screen for starting a private chat with one contact, acting as the view for
 * StartChatPresenter. onCreate builds the contact from the "vo" StringPair argument and
 * initializes a StartChatPresenterImpl with it. onViewCreated binds the views and attaches itself,
 * which makes the presenter call showContact. The start button calls presenter.startChat, which
 * calls back into openChat to navigate to a new private chat. The action-bar buttons close the
 * activity (right, Cancel) or go back (left, Back).
 */
package com.belrazo.binder.ui.contacts;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.util.DisplayNames;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.StringPair;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MXAvatarImageView;

import org.parceler.Parcels;

public class StartChatFragment extends BaseFragment3<StartChatPresenter> implements StartChatView,
        View.OnClickListener, ActionBarProvider {
    // view
    private MXAvatarImageView avatarView;
    private TextView infoView;
    /**
     * Built from the same arguments as the presenter's copy; here it only supplies the action-bar
     * title.
     */
    private UserInfo contact;


    @Override
    public void showContact(UserInfo contact) {
        // A null contact clears the avatar but leaves the info text as it was.
        if (contact == null) {
            avatarView.setAvatar(null, null);
        } else {
            String avatarUrl = contact.getPicture4x();
            // Initials are computed on both branches; an empty picture URL passes null, so only
            // the initials are drawn.
            if (TextUtils.isEmpty(avatarUrl)) {
                String initials = DisplayNames.getInitials(contact);
                avatarView.setAvatar(null, initials);
            } else {
                String initials = DisplayNames.getInitials(contact);
                avatarView.setAvatar(avatarUrl, initials);
            }
            String userName = DisplayNames.getDisplayName(contact);
            infoView.setText(getString(R.string.do_you_want_to_start_chatting_with_x_now, userName));
        }
    }


    @Override
    public ActionBarConfig getActionBarConfig(boolean isEmbedded) {
        // The isEmbedded flag is ignored, and the title is set only when a contact was built from
        // the arguments.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                if (contact != null) {
                    actionBar.setTitle(DisplayNames.getDisplayName(contact));
                }
                actionBar.setRightButtonText(R.string.Cancel);
                actionBar.setLeftButtonText(R.string.Back);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // btn_right_text and btn_left_text are the action-bar buttons; their clicks arrive here
        // only when the host makes this fragment the bar's click listener.
        if (id == R.id.start_chat_btn) {
            if (presenter != null) {
                presenter.startChat();
            }
        } else if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        } else if (id == R.id.btn_left_text) {
            NavigationUtils.goBack(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringPair vo = null;
        if (getArguments() != null) {
            vo = (StringPair) Parcels.unwrap(getArguments().getParcelable("vo"));
        }
        if (vo != null) {
            contact = new UserInfo(vo.getPrimary(), vo.getSecondary());
        }
        presenter = new StartChatPresenterImpl();
        // This runs even when vo is null, but StartChatPresenterImpl.initialize reads vo directly,
        // so the arguments must carry "vo".
        presenter.initialize(vo);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_chat, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = (MXAvatarImageView) view.findViewById(R.id.user_avatar);
        infoView = (TextView) view.findViewById(R.id.info_tv);
        view.findViewById(R.id.start_chat_btn).setOnClickListener(this);
        // Attach only after the views are bound, because attachView immediately calls showContact,
        // which writes to avatarView and infoView.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void openChat(InviteesVO vo, UserInfo contact) {
        // Navigation needs only the invitee list.
        Navigator.navigateToNewPrivateChat(getActivity(), vo);
    }

}
