/*
 * Shows an invitation to join a business organization, with the org named in an HTML message and
 * Join and Decline buttons. Both buttons pass the org id from the arguments to the presenter. The
 * presenter closes the screen on success, or calls openEmailVerification when the user joining is
 * not yet verified. onCreate builds and initializes the presenter and reads the id and name, and
 * onViewCreated wires the buttons and then attaches the presenter. Skip in the action bar goes
 * back without calling the presenter.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment3;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class JoinBusinessOrgFragment extends BaseFragment3<JoinBusinessOrgPresenter> implements JoinBusinessOrgView,
        ActionBarProvider, View.OnClickListener {
    public static String TAG = "JoinBusinessOrgFragment";
    /**
     * Both are read from the arguments with JoinBusinessOrgActivity's keys; a null or empty id
     * makes the presenter log the action and ignore it.
     */
    private String orgId;
    private String orgName;


    public void onDeclineClicked() {
        JoinBusinessOrgPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.declineOrg(orgId);
        }
    }


    @Override
    public void openEmailVerification() {
        // Writes 101 into this fragment's own arguments and passes that same bundle on, so the org
        // name entry goes with it; 101 keeps EmailVerificationFragment in its org-name mode.
        getArguments().putInt("extra_email_verify_from", 101);

        EmailVerificationActivity.start(getActivity(), getArguments());

    }

    public void onJoinClicked() {
        JoinBusinessOrgPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.joinOrg(orgId);
        }
    }

    @Override
    public void onClose() {
        NavigationUtils.goBack(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JoinBusinessOrgPresenterImpl presenter = new JoinBusinessOrgPresenterImpl();
        this.presenter = presenter;
        presenter.initialize(null);
        // getArguments() must be non-null, and the casts throw ClassCastException on entries that
        // are not strings.
        orgId = (String) getArguments().get(JoinBusinessOrgActivity.orgIdKey);
        orgName = (String) getArguments().get(JoinBusinessOrgActivity.orgNameKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_join_business_org, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvJoinInfo = (TextView) view.findViewById(R.id.tv_sent_email);
        tvJoinInfo.setText(Html.fromHtml(getString(R.string.the_administrator_of_x_org_has_invited_you_to_join_the_business_edition, orgName)));
        view.findViewById(R.id.decline_btn).setOnClickListener(this);
        view.findViewById(R.id.join_now_btn).setOnClickListener(this);
        JoinBusinessOrgPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.decline_btn) {
            onDeclineClicked();
        } else if (i == R.id.join_now_btn) {
            onJoinClicked();
        } else if (i == R.id.btn_right_text) {
            onCloseClicked();
        }
    }

    public void onCloseClicked() {
        NavigationUtils.goBack(getActivity());
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean inBack) {
        // The left button is hidden and the right one is labelled Skip, which onClick sends
        // through btn_right_text to onCloseClicked.
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.join_business_org);
                actionBar.hideLeftButton();
                actionBar.setRightButtonText(R.string.Skip);
            }
        };
    }
}
