/*
 * Contract that InviteFragment calls for the invite screen: board loading, signature fetch,
 * log-out, and the board actions confirmed in its dialogs. It is typed to InviteView and to the
 * String passed to initialize.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.base.Presenter;

public interface InvitePresenter extends Presenter<InviteView, String> {

    void logOut();

    void acceptBinder(UserBoard userBinder);

    void addFileToBinder(String token, UserBoard userBinder);

    void createBinder(String token, InviteesVO inviteesVO);

    void openDocument(BoardUser boardUser);

    void fetchSignatureFile(String token);

    void loadBoard(String token);
}
