/*
 * Writes a sign-in's open id and access token to the private "tencent_session" preferences;
 * apply() saves asynchronously, so the method returns before the write is on disk.
 */
package app.auth.tencent;

import android.content.Context;

/**
 * Keeps the last QQ sign-in on the device.
 */
public class TencentSessionStore {

    public static void saveToken(Context context, TencentToken token) {
        context.getSharedPreferences("tencent_session", Context.MODE_PRIVATE).edit()
                .putString("openid", token.openId)
                .putString("access_token", token.token)
                .apply();
    }
}
