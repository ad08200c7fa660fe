/*
 * Handles the open-chat broadcast by unwrapping a ChannelVo from the UserBinderVO extra with
 * Parceler and navigating to it; other actions, and a missing or null ChannelVo, open nothing.
 */
package com.belrazo.binder.n.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.app.IntentActions;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.vo.ChannelVo;

import org.parceler.Parcels;

public class BinderEntryReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, android.content.Intent intent) {
        String action = intent.getAction();
        if (IntentActions.ACTION_OPEN_CHAT.equals(action)) {
            ChannelVo binderVO = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
            // With a to-do or feed extra present, every extra except the ChannelVo is copied and
            // passed to navigateToBinder; otherwise only the channel's entity goes to
            // navigateToUserBinder.
            if (binderVO != null && (intent.hasExtra("BinderTodoVO") || intent.hasExtra("BinderFeedVO"))) {
                Bundle data = new Bundle(intent.getExtras());
                data.remove("UserBinderVO");
                Navigator.navigateToBinder(context, binderVO, data);
            } else if (binderVO != null) {
                Navigator.navigateToUserBinder(context, binderVO.toEntity());
            }
        }
    }
}
