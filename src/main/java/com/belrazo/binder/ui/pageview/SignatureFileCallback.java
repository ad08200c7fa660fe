/*
 * Finishes creating a signature file for SignaturePresenter. The created file is always stored in
 * the presenter. When a view is attached, it either creates a signee for the given user on the
 * file's first page, with SigneeCallback showing the result, or shows the file at once. On every
 * success path, selected chooses between the sign flow and the plain signature file view.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.account.BoardPageController;
import com.belrazo.binder.data.account.BoardPageInteractor;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.ui.annotation.model.AnnotationModelManager;
import com.belrazo.util.Log;

class SignatureFileCallback implements Callback<SignatureFile> {
    final SignaturePresenter host;
    final UserInfo userInfo;
    final boolean selected;

    SignatureFileCallback(SignaturePresenter controller, UserInfo userInfo, final boolean selected) {
        this.host = controller;
        this.userInfo = userInfo;
        this.selected = selected;
    }

    @Override
    public void onCompleted(SignatureFile response) {
        Log.i(SignaturePresenter.TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
        // Stored before the view check, so the file is kept even when the view has detached and
        // nothing is shown or created.
        host.signatureFile = response;
        if (host.view != null) {
            // With a user, progress stays visible until SigneeCallback finishes. Without one, the
            // chain ends here.
            if (userInfo != null) {
                AnnotationModelManager.getInstance().setCurrentSignee(userInfo);

                //Create Signee
                BoardPageInteractor controller = new BoardPageController();
                controller.init(host.signatureFile.getFirstPage(), null);
                controller.createSignee(userInfo, new SigneeCallback(this));
            } else {
                host.view.hideProgress();
                if (selected) {
                    host.view.showSignFlow(host.signatureFile);
                } else {
                    host.view.showSignatureFile(host.signatureFile);
                }
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        // Any failure ends with the generic create error; the code and message only reach the log.
        Log.e(SignaturePresenter.TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (host.view != null) {
            host.view.hideProgress();
            host.view.showCreateError();
        }
    }
}
