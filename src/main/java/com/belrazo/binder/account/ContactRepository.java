/*
 * Declares the per-contact operations: init supplies the service and the contact the others act
 * on, and results arrive through a Callback.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.model.entity.UserInfo;

import java.util.List;

public interface ContactRepository {
    void init(SdkService service, UserInfo contact);

    void cleanup();

    void lookupEmailStatus(Callback<Integer> input);

    void fetchSharedBinders(Callback<List<UserBoard>> input);

    void removeContact(Callback<UserInfo> input);
}
