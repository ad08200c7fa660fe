/*
 * Final step of the name-based creation chain. It reads host and selected through its owner,
 * records the created signee as current, and shows the result, or the create error on failure.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.SignatureSignee;
import com.belrazo.binder.ui.annotation.model.AnnotationModelManager;
import com.belrazo.util.Log;

class SignatureFileNameSigneeCallback implements Callback<SignatureSignee> {
    final SignatureFileNameCallback owner;

    SignatureFileNameSigneeCallback(SignatureFileNameCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(SignatureSignee response) {
        // Runs before the view check, so the current signee is updated even when no view is
        // attached to show the result.
        AnnotationModelManager.getInstance().setCurrentSignee(response.getActor());

        Log.i(SignaturePresenter.TAG, "createSignee - onCompleted() called with: response = {}", response);
        if (owner.host.view != null) {
            owner.host.view.hideProgress();
            if (owner.selected) {
                owner.host.view.showSignFlow(owner.host.signatureFile);
            } else {
                owner.host.view.showSignatureFile(owner.host.signatureFile);
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.i(SignaturePresenter.TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (owner.host.view != null) {
            owner.host.view.hideProgress();
            owner.host.view.showCreateError();
        }
    }
}
