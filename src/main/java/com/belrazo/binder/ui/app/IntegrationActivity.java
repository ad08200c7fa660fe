/*
 * Entry activity that routes an incoming intent and then finishes itself. An e-sign deep link
 * opens the signing screen. Otherwise, if the core SDK is active, the binder named by the
 * "binder_id" extra is loaded and opened, falling back to the timeline, and with an inactive SDK
 * the intent goes to login.
 */
package com.belrazo.binder.ui.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.deeplink.DeepLinkHandler;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.files.sign.SignFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.util.Log;

public class IntegrationActivity extends AppCompatActivity {
    private static final String TAG = IntegrationActivity.class.getSimpleName();

    private void routeToHome(Intent intent) {
        Navigator.navigateToLogin(this, intent);
        finish();
    }

    private void openEsign(Intent intent) {
        // Closes a pager screen that is currently on top, so the signing screen isn't stacked
        // above it.
        if (BinderSdkManager.getCurrentActivity() != null && BinderSdkManager.getCurrentActivity() instanceof PagerActivity) {
            BinderSdkManager.getCurrentActivity().finish();
        }
        Bundle bundle = new Bundle();
        // The whole data URI string of the deep link is handed to SignFragment as the view token.
        bundle.putString("key_view_token", intent.getDataString());
        NavigationUtils.startFragment(this,
                ActivityLauncher.getActivityClass(ActivityLauncher.TYPE_STACK),
                SignFragment.class.getName(),
                bundle,
                null);
        finish();
    }

    private void openBinderFeed(Intent intent) {
        final String binderId = intent.getStringExtra("binder_id");
        if (binderId != null) {
            // Loads asynchronously: the finish() at the end of this method runs right after the
            // request starts, before either callback, and the callbacks then navigate using this
            // activity as context.
            SessionUtils.loadBinderByUrl(binderId, new Callback<UserBoard>() {
                @Override
                public void onCompleted(UserBoard userBinder) {
                    // A null result, an empty id or status 10 all count as unusable and send the
                    // user to the timeline instead.
                    if (userBinder == null || TextUtils.isEmpty(userBinder.getId()) || userBinder.getStatus() == 10) {
                        Log.e(TAG, "Can't get UserBinder from binder id: " + binderId);
                        Navigator.navigateToTimeline(IntegrationActivity.this, intent);
                        return;
                    }
                    ChannelVo vo = new ChannelVo();
                    vo.applyEntity(userBinder);
                    Bundle args = new Bundle();
                    final String feedSequence = intent.getStringExtra("feed_sequence");
                    Log.i(TAG, "feedSquence=" + feedSequence);
                    if(!TextUtils.isEmpty(feedSequence)) {
                        // A numeric string such as "42" becomes 42L and opens the binder in feed
                        // mode; a non-numeric value makes Long.parseLong throw inside this
                        // callback.
                        args.putLong("feed_sequence", Long.parseLong(feedSequence));
                        args.putString("type", "feed");
                    }
                    // Notifications are paused before the binder screen opens.
                    BinderSdkManager.getInstance().setNotifyPaused(true);
                    Navigator.navigateToBinder(IntegrationActivity.this, vo, args);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Can't get UserBinder from binder id: " + binderId + ", errorCode = " + errorCode + ", message = " + message);
                    Navigator.navigateToTimeline(IntegrationActivity.this, intent);
                }
            });
        } else {
            Navigator.navigateToTimeline(this, intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared first, whichever route is taken below.
        BinderSdkManager.getInstance().clearInitCallback();
        Intent intent = getIntent();
        if (DeepLinkHandler.getUriAction(intent) == DeepLinkHandler.UriAction.ESIGN) {
            openEsign(intent);
        } else if (BinderSdkManager.isCoreSdkActive()) {
            openBinderFeed(intent);
        } else {
            routeToHome(intent);
        }
    }
}
