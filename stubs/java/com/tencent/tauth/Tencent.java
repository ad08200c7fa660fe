// Stand-in for the Tencent QQ SDK (com.tencent.tauth, not to be had). QQ sign-in cannot be reached here: a
// sign-in answers the listener with an error, and no result ever comes back through the activity result.
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Fragment fragment, String scope, IUiListener listener) {
        listener.onError(new UiError(-6, "QQ sign-in is not available", "app " + appId));
        return -1;
    }

    public void logout(Context context) {
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }
}
