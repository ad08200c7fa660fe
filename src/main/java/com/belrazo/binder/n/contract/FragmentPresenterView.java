package com.belrazo.binder.n.contract;

import android.support.v4.app.Fragment;

import com.belrazo.binder.base.BaseMvpView;
import com.belrazo.binder.ui.login.SignupPresenter;

/**
 * Adds signing out of the third-party logins to the MVP view typed on SignupPresenter and Fragment.
 */
public interface FragmentPresenterView extends BaseMvpView<SignupPresenter, Fragment> {

    void logoutThirdParty();

}
