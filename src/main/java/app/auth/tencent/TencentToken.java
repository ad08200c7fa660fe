package app.auth.tencent;

import org.json.JSONObject;

/**
 * The result of a QQ sign-in: the user's open id and access token.
 */
public class TencentToken {
    public final String openId;
    public final String token;

    public TencentToken(JSONObject json) {
        this.openId = json.optString("openid");
        this.token = json.optString("access_token");
    }
}
