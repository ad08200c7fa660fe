/*
 * For the invite-people broadcast, starts the activity class that Navigator returns for code 106,
 * passing the intent's extras unchanged; other actions are ignored.
 */
package com.belrazo.binder.n.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.util.NavigationUtils;

public class RouteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (IntentActions.ACTION_INVITE_PEOPLE.equals(action)) {
            NavigationUtils.startActivity(context, Navigator.getActivityClass(106),
                    intent.getExtras());
        }
    }
}
