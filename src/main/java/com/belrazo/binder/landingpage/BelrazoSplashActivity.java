/*
 * Shows the splash layout for at least two seconds, then routes to the main screen if the user is
 * logged in or to the signed-out screen otherwise. The delayed handler message sets
 * navigationPending and tries to route; if AppContext is not yet initialized nothing happens, and
 * a later bus event of type 3 retries. Either route finishes the splash.
 */
package com.belrazo.binder.landingpage;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.squareup.otto.Subscribe;
import com.belrazo.binder.AppContext;
import com.belrazo.binder.R;
import com.belrazo.binder.BusManager;
import com.belrazo.binder.activity.MXBaseActivity;
import com.belrazo.binder.event.BelrazoEvent;
import com.belrazo.binder.tabs.MainActivity;
import com.belrazo.binder.util.DeviceUtils;

public class BelrazoSplashActivity extends MXBaseActivity {
    private static final String TAG = "BelrazoSplashActivity";
    /**
     * Set only once the two-second delay has fired, so an early type 3 event cannot cut the splash
     * short.
     */
    boolean navigationPending = false;

    /**
     * Does nothing until AppContext reports it is initialized; it is called by both the handler
     * and the bus event.
     */
    final void routeToStartScreen() {
        if (AppContext.isInitialized()) {
            if (AppContext.isLoggedIn()) {
                goToMainScreen();
            } else {
                goToSignedOutScreen();
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            navigationPending = true;
            routeToStartScreen();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate start");

        super.onCreate(savedInstanceState);
        if (DeviceUtils.isPhone(this)) {
            super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.setContentView(R.layout.activity_splash);

        BusManager.getInstance().register(this);

        rootView = super.findViewById(R.id.MX_RootView);

        // Posts message 0 with a 2000 ms delay; onDestroy removes it by the same code.
        handler.sendEmptyMessageDelayed(0, 2000);
        Log.d(TAG, "onCreate end");
    }

    @Override
    protected void onDestroy() {
        // Drops the pending message so a destroyed splash never navigates; a recreated one posts
        // its own.
        handler.removeMessages(0);

        BusManager.getInstance().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }

    @Subscribe
    public void onProcessBelrazoEvent(BelrazoEvent event) {
        // Type 3 events retry routing only after the delay has fired; before that the handler's
        // own call does the routing.
        if (event.getType() == 3) {
            if (navigationPending) {
                routeToStartScreen();
            }
        }
    }

    public void goToSignedOutScreen() {
        Intent intent = new Intent(this, SignedOutActivity.class);
        // CLEAR_TOP drops activities above an existing SignedOutActivity, and finishing keeps the
        // splash out of the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToMainScreen() {
        Intent intent = getIntent();
        Intent mainIntent;

        if (intent == null) {
            mainIntent = new Intent(this, MainActivity.class);
        } else {
            // Copies the launching intent and retargets it to MainActivity, so its action, data
            // and extras are passed on.
            mainIntent = new Intent(intent);
            mainIntent.setClass(BelrazoSplashActivity.this, MainActivity.class);
        }
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.putExtras(getIntent());
        startActivity(mainIntent);
        finish();
    }
}
