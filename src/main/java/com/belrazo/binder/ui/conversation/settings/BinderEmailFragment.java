/*
 * Shows a binder email address taken from the fragment arguments, and lets the user copy it or
 * pass it to a contacts app as a work email on a new or edited contact. getEmailArg supplies the
 * address to the text view, the clipboard action and the contact intent alike. onViewCreated binds
 * the text and attaches both buttons to onClick. onClick also handles the action bar's left text
 * button, which navigates back. A toast that is still showing is dismissed in onDestroy.
 */
package com.belrazo.binder.ui.conversation.settings;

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

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseFragment2;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.ClipboardUtil;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

public class BinderEmailFragment extends BaseFragment2 implements ActionBarProvider, View.OnClickListener {

    /**
     * Builds an insert-or-edit contact intent. The email extras are attached only when an address
     * exists, so an empty argument still launches the contacts app, just without a prefilled
     * email.
     */
    private void addToContacts() {
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        String email = getEmailArg();
        if (!TextUtils.isEmpty(email)) {
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
            intent.putExtra(ContactsContract.Intents.Insert.EMAIL_TYPE,
                    ContactsContract.CommonDataKinds.Email.TYPE_WORK);
        }
        // When no installed activity can handle the intent, startActivity throws, and the user
        // sees a failure toast instead of a crash.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) { // no app can handle the contact intent
            NavigationUtils.showToast(getContext(), R.string.Failed);
        }
    }

    /**
     * Returns an empty string rather than null when there are no arguments or no "binder_email"
     * key. Callers such as setText and copyText therefore never receive null from here.
     */
    private String getEmailArg() {
        if (getArguments() == null) {
            return "";
        }
        return getArguments().getString("binder_email", "");
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isRoot) {
        return new ActionBarConfig() {

            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Email);
                // When the fragment is the root of its stack, no back text is set on the left
                // button.
                if (!isRoot) {
                    actionBar.setLeftButtonText(R.string.Back);
                }
                actionBar.hideRightButton();
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_to_contacts) {
            addToContacts();
        } else if (id == R.id.btn_copy_to_clipboard) {
            // Copies the address using the application context from the SDK manager. The
            // confirmation toast appears even when the copied address is empty.
            ClipboardUtil.copyText(BinderSdkManager.getInstance().getApplication(),
                    getEmailArg());
            NavigationUtils.showToast(getContext(), R.string.Copied_Successfully);
        } else if (id == R.id.btn_left_text) {
            NavigationUtils.goBack(getActivity());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.binder_email_address, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any toast raised by the copy or contact actions once this fragment is destroyed.
        NavigationUtils.dismissToast();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tv = (TextView) view.findViewById(R.id.tv_binder_email);
        tv.setText(getEmailArg());

        Button btn = (Button) view.findViewById(R.id.btn_add_to_contacts);
        btn.setOnClickListener(this);

        btn = (Button) view.findViewById(R.id.btn_copy_to_clipboard);
        btn.setOnClickListener(this);
    }
}
