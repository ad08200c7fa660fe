package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.base.BaseView;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBoard;

/**
 * The sign-invite screen as its presenter sees it: who asks for a signature on which file, and where
 * the user goes next (the document, the binder, a chat, or log-in).
 */
public interface InviteView extends BaseView {

    void showUser(BoardUser boardUser);

    void showSignature(SignatureFile signature);

    void showAccessBoard(String token);

    void setOriginalBinder(UserBoard originalBinder);

    void showBinder(UserBoard userBinder);

    void showChat(UserBoard binder);

    void onAccepted();

    void onNoInvitees();
}
