/*
 * Shows the alternative login screen: a back button, a localized title and an optional
 * single-sign-on button that opens the SDK manager's login URL through NavigationUtils. onCreate
 * builds and initializes a LoginPresenterImpl and, when the app holder supplies a cache store
 * holder, a FragmentPresenterView delegate that is given the presenter and receives each lifecycle
 * event the fragment forwards. onViewCreated wires the widgets and then attaches this fragment to
 * the presenter as its LoginView, so a successful login lands in navigateToHome.
 */
package com.belrazo.binder.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.n.contract.FragmentPresenterView;
import com.belrazo.binder.ui.app.AppHolder;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.CacheStoreHolder;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.branding.widget.BrandingBgButtonWithInset;
import com.belrazo.binder.ui.branding.widget.BrandingImageView;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.util.NavigationUtils;

import java.net.URL;

public class OtherLoginOptionsFragment extends BaseFragment3<SignupPresenter> implements
        LoginView, View.OnClickListener {
    private LinearLayout leftButtonLayout;
    private BrandingImageView leftIcon;
    private TextView leftText;
    private TextView actionBarTitle;
    /**
     * Null when AppHolder has no listener; each forwarding call checks for that and skips it.
     */
    private FragmentPresenterView fragmentDelegate;
    /**
     * May be null after lookup; it is only wired when found.
     */
    private BrandingBgButtonWithInset ssoLoginButton;

    private void openSsoLogin() {
        // Without a configured URL the click is ignored.
        URL ssoLoginUrl = BinderSdkManager.getInstance().getSsoLoginUrl();
        if (ssoLoginUrl != null) {
            NavigationUtils.openUrl(getActivity(), ssoLoginUrl.toString());
        }
    }

    @Override
    public void navigateToHome() {
        try {
            Intent intent = new Intent();
            // NEW_TASK together with CLEAR_TASK starts the timeline in a fresh task and removes
            // the screens beneath it, so Back does not return to login.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            Navigator.navigateToTimeline(getActivity(), intent);
            // Any exception here, such as a null activity when the fragment is detached, is only
            // printed.
            getActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentDelegate != null) {
            fragmentDelegate.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id: the SSO button opens the login URL and the back layout closes the
        // activity.
        if (v.getId() == R.id.btn_sso_login) {
            openSsoLogin();
        } else if (v.getId() == R.id.left_button_layout) {
            getActivity().finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before the delegate is attached to it below and before
        // onViewCreated calls attachView.
        presenter = new LoginPresenterImpl();
        presenter.initialize(null);
        // The delegate comes from the app-wide holder; when none is registered the fragment runs
        // without one.
        CacheStoreHolder cacheStoreHolder = AppHolder.getInstance().getListener();
        if (cacheStoreHolder != null) {
            fragmentDelegate = cacheStoreHolder.getCacheStore();
            fragmentDelegate.attachView(presenter);
            fragmentDelegate.onCreate(this, savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmet_other_log_in_options, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragmentDelegate != null) {
            fragmentDelegate.onDestroy(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (fragmentDelegate != null) {
            fragmentDelegate.onResume(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (fragmentDelegate != null) {
            fragmentDelegate.onViewCreated(this, view, savedInstanceState);
        }

        // These four widgets are looked up without null checks, so the layout must contain them;
        // only the SSO button is optional.
        leftButtonLayout = (LinearLayout) view.findViewById(R.id.left_button_layout);
        leftButtonLayout.setOnClickListener(this);

        actionBarTitle = (TextView) view.findViewById(R.id.actionbar_title);
        actionBarTitle.setText(BinderSdkManager
                .getLocalizedString(R.string.Log_In));

        leftIcon = (BrandingImageView) view.findViewById(R.id.left_icon);
        leftIcon.setImageResource(R.drawable.backward);

        leftText = (BrandingTextView) view.findViewById(R.id.left_text);
        leftText.setText(BinderSdkManager
                .getLocalizedString(R.string.Back));

        ssoLoginButton = (BrandingBgButtonWithInset) view.findViewById(R.id.btn_sso_login);
        if (ssoLoginButton != null) {
            ssoLoginButton.setOnClickListener(this);
        }

        // Attaching last means presenter callbacks arrive only once every widget is in place.
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void showError6(int errCode) {

    }

    @Override
    public void showVerificationRequired() {

    }
}
