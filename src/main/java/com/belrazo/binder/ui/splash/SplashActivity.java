/*
 * Acts as a launch router: onCreate may lock portrait, then hands its launching intent to the
 * timeline when the core SDK reports active, or to login otherwise, and the splash finishes itself
 * either way. onResume clears the SDK manager's current-activity record.
 */
package com.belrazo.binder.ui.splash;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.app.Navigator;
import com.belrazo.binder.ui.meet.Keep2;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.util.Log;

@Keep2
public class SplashActivity extends AppCompatActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    /**
     * finish() follows navigation so the splash leaves the back stack, and Back from the next
     * screen does not return here.
     */
    private void openLogin(Intent intent) {
        Navigator.navigateToLogin(this, intent);
        finish();
    }

    private void openTimeline(Intent intent) {
        Navigator.navigateToTimeline(this, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate() start");
        super.onCreate(savedInstanceState);

        if (KeyboardUtils.shouldLockPortrait(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        Intent intent = getIntent();

        if (BinderSdkManager.isCoreSdkActive()) {
            openTimeline(intent);
        } else {
            openLogin(intent);
        }
        Log.d(TAG, "onCreate() end");
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast selects the Activity overload of setCurrentActivity for the null argument.
        BinderSdkManager.setCurrentActivity((Activity) null);
    }
}
