/*
 * Declares the contract for a store of contact entries. registerListener supplies the SDK service
 * and the Listener that receives added, removed and updated batches. The fetch, search and create
 * methods deliver their results through a Callback, while findEntityByKey and findEntity return a
 * UserInfo directly.
 */
package com.belrazo.binder.account;

import app.config.SdkService;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.ContactDraft;
import com.belrazo.binder.model.vo.SelectableEntity;

import java.util.Collection;
import java.util.List;

public interface EntityRepository {
    void cleanup();

    void registerListener(SdkService service, Listener listener);

    void fetchAllItems(Callback<Collection<ContactUserInfo>> input);

    void fetchItems(Callback<Collection<ContactUserInfo>> input);

    void fetchItemById(String id, Callback<ContactUserInfo> input);

    void searchItems(String input, Callback<List<SelectableEntity>> inputOptions);

    void createItem(ContactDraft input, Callback<ContactUserInfo> inputStatus);

    UserInfo findEntityByKey(String entityKey);

    UserInfo findEntity(String input);

    /**
     * Each method receives a batch of entries of one kind of change.
     */
    interface Listener {
        void onItemsAdded(List<ContactUserInfo> input);

        void onItemsRemoved(List<ContactUserInfo> input);

        void onItemsUpdated(List<ContactUserInfo> input);
    }
}
