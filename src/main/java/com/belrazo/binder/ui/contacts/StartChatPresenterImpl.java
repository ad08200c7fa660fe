/*
 * Builds a UserInfo from the StringPair's primary and secondary values and sets up a
 * ContactService for it. When asked to start a chat, it turns that contact into an InviteesVO and
 * hands it to the attached view. initialize must run before startChat, which throws otherwise, and
 * cleanup releases the service.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.account.ContactRepository;
import com.belrazo.binder.account.ContactService;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.util.InputUtils;
import com.belrazo.binder.ui.vo.StringPair;

import java.util.ArrayList;
import java.util.List;

public class StartChatPresenterImpl implements StartChatPresenter {
    private ContactRepository interactor;
    private StartChatView view;
    private UserInfo contact;

    @Override
    public void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void initialize(StringPair vo) {
        // vo must be non-null; both of its values go straight into the contact.
        contact = new UserInfo(vo.getPrimary(), vo.getSecondary());
        interactor = new ContactService();
        interactor.init(SdkProvider.getInstance(), contact);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(StartChatView view) {
        this.view = view;
        if (this.view != null) {
            this.view.showContact(contact);
        }
    }

    @Override
    public void startChat() {
        if (interactor == null) {
            // This also throws after cleanup, since cleanup nulls the interactor.
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (view != null) {
            view.showProgress();
        }
        // invite by email if there is one, otherwise by user id
        InviteesVO invitee = new InviteesVO();
        // A contact with both an email and a user id yields only the email. A contact with neither
        // yields an empty invitee, which is still passed to openChat.
        List<String> emails = new ArrayList<>();
        String email = contact.getEmail();
        if (!InputUtils.isEmpty(email)) {
            emails.add(email);
            invitee.setEmails(emails);
        }
        String userId = contact.getUserId();
        if (emails.isEmpty() && !InputUtils.isEmpty(userId)) {
            List<String> userIds = new ArrayList<>();
            userIds.add(userId);
            invitee.setUserIds(userIds);
        }
        if (view != null) {
            view.openChat(invitee, contact);
        }
    }
}
