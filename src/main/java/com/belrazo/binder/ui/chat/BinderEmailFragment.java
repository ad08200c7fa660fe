/*
 * Shows the email address passed in the "binder_email" argument and offers two buttons, one to add
 * the address to the device contacts and one to copy it to the clipboard. A single onClick handles
 * both buttons and the action bar text buttons by view id. The action bar shows Back only when the
 * screen is not the root, and Cancel on the right. A missing argument bundle yields an empty
 * address.
 */
package com.belrazo.binder.ui.chat;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BinderEmailFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {
    @Override
    public ActionBarConfig getActionBarConfig(final boolean isRoot) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(R.string.Email);
                if (!isRoot) {
                    actionbar.setLeftButtonText(R.string.Back);
                } else {
                    actionbar.hideLeftButton();
                }
                actionbar.setRightButtonText(R.string.Cancel);
            }
        };
    }


    /**
     * The left action bar text goes back one step. The right text (Cancel) finishes the whole
     * activity.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            ClipboardUtil.copyText(BinderSdkManager.getAppContext(), getBinderEmail());
            NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            NavigationUtils.goBack(getActivity());
        } else if (id == R.id.btn_right_text) {
            NavigationUtils.finishActivity(getActivity());
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in mRootView as well as returned. The buttons are wired
        // later, in onViewCreated.
        mRootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView email = (TextView) view.findViewById(R.id.tv_binder_email);
        email.setText(getBinderEmail());
        Button btnAddToContacts = (Button) view.findViewById(R.id.btn_add_to_contacts);
        btnAddToContacts.setOnClickListener(this);
        Button btnCopyToClipboard = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        btnCopyToClipboard.setOnClickListener(this);
    }

    /**
     * ACTION_INSERT_OR_EDIT lets the user pick an existing contact or create a new one. The email
     * extras, typed as a work address, are added only when an address exists. If no app handles
     * the intent, a "Failed" toast is shown.
     */
    private void addToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        String email = getBinderEmail();
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            NavigationUtils.showToast(BinderSdkManager.getAppContext(), R.string.Failed);
        }
    }

    /**
     * Returns "" rather than null both when there are no arguments and when the key is absent, so
     * callers can pass the result straight to setText and copyText.
     */
    private String getBinderEmail() {
        if (getArguments() == null) {
            return "";
        }
        return getArguments().getString("binder_email", "");
    }
}
