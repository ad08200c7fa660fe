/*
 * For the open-binder broadcast, unwraps the ChannelVo in the UserBinderVO extra with Parceler and
 * opens its entity as a user binder; a missing or null value opens nothing.
 */
package com.belrazo.binder.n.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.vo.ChannelVo;

import org.parceler.Parcels;

public class UserBinderReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (IntentActions.ACTION_OPEN_BINDER.equals(action)) {
            ChannelVo binderVO = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
            if (binderVO != null)
                Navigator.navigateToUserBinder(context, binderVO.toEntity());
        }
    }
}
