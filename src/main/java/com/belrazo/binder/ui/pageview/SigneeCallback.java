/*
 * Final step of SignatureFileCallback's chain. Once the signee exists, it hides progress and opens
 * the sign flow or the signature file view according to the owner's selected flag; on failure it
 * shows the create error.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.SignatureSignee;
import com.belrazo.util.Log;

class SigneeCallback implements Callback<SignatureSignee> {
    final SignatureFileCallback owner;

    SigneeCallback(SignatureFileCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onCompleted(SignatureSignee response) {
        // Unlike SignatureFileNameSigneeCallback, this does not change the current signee, which
        // SignatureFileCallback already set from the user info.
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
