// Stand-in for the Weibo sign-in (the Weibo SDK and its service, not to be had): a sign-in answers its listener
// with an error; with no sign-in there is no uid or token.
package app.auth.weibo;

import android.app.Activity;
import android.app.Application;

public class WeiboLoginManager {

    public interface WeiboLoginListener {
        void onSuccess();

        void onError(int code, String message);
    }

    private static WeiboLoginManager instance;

    private WeiboLoginListener listener;

    public static synchronized WeiboLoginManager getInstance() {
        if (instance == null) {
            instance = new WeiboLoginManager();
        }
        return instance;
    }

    public void init(Application application) {
    }

    public void setListener(WeiboLoginListener listener) {
        this.listener = listener;
    }

    public void login(Activity activity) {
        if (listener != null) {
            listener.onError(-1, "Weibo sign-in is not available");
        }
    }

    public String getUid() {
        return null;
    }

    public String getAccessToken() {
        return null;
    }

    public void logout() {
    }
}
