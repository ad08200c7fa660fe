/*
 * For the show-user-profile broadcast, opens ContactDetailFragment in the activity class that
 * ActivityLauncher gives for the stack type, passing on the member parcelable from the intent.
 */
package com.belrazo.binder.n.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.belrazo.binder.contact.ContactDetailFragment;
import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.util.NavigationUtils;

public class MemberDetailReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (IntentActions.ACTION_SHOW_USER_PROFILE.equals(action)) {
            // Without the BinderMemberVO extra nothing opens; the parcelable is re-keyed as "vo"
            // in a fresh Bundle, so no other extras reach the fragment.
            if (intent.hasExtra("BinderMemberVO")) {
                Bundle args = new Bundle();
                Parcelable parcelable = intent.getParcelableExtra("BinderMemberVO");
                args.putParcelable("vo", parcelable);
                NavigationUtils.startFragment(context, ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                        ContactDetailFragment.class.getName(), args);
            }
        }
    }
}
