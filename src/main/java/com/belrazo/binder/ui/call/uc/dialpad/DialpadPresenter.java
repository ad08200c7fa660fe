package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.UserInfo;
import com.belrazo.binder.model.vo.SelectableEntity;

import java.util.List;

/**
 * The dialpad's presenter: contacts whose numbers hold the typed digits, and dialing a number.
 */
public interface DialpadPresenter {
    void init(Void data);

    void attach(CallListener view);

    void detachView();

    void cleanup();

    void search(String digits, Callback<List<SelectableEntity>> callback);

    void dial(String number, UserInfo user);
}
