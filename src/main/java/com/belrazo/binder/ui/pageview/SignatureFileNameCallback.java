/*
 * Name-based counterpart of SignatureFileCallback. After a signature file is created, it stores
 * the file in the presenter. If a view is attached, it either creates a signee by name on the
 * first page and lets SignatureFileNameSigneeCallback finish, or, for a null or empty name, hides
 * progress and opens the sign flow or the file view according to selected.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.account.BoardPageController;
import com.belrazo.binder.data.account.BoardPageInteractor;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.annotation.model.AnnotationModelManager;
import com.belrazo.util.Log;

class SignatureFileNameCallback implements Callback<SignatureFile> {

    final SignaturePresenter host;
    final String name;
    final boolean selected;

    SignatureFileNameCallback(SignaturePresenter controller, String name, boolean selected) {
        this.host = controller;
        this.name = name;
        this.selected = selected;
    }

    @Override
    public void onCompleted(SignatureFile response) {
        Log.i(SignaturePresenter.TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
        host.signatureFile = response;
        if (host.view != null) {
            if (!TextUtils.isEmpty(name)) {
                // Only a name is known at this point, so it is set as the current signee name.
                // SignatureFileNameSigneeCallback later replaces it with the created signee's
                // actor.
                AnnotationModelManager.getInstance().setCurrentSigneeName(name);

                //Create Signee
                BoardPageInteractor controller = new BoardPageController();
                controller.init(host.signatureFile.getFirstPage(), null);
                controller.createSigneeByName(name, new SignatureFileNameSigneeCallback(this));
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
