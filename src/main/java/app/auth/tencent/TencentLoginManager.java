/*
 * Holds one process-wide Tencent SDK client. getInstance hands out the shared manager and init
 * builds the client from the application. login2 then starts a sign-in with scope "all" from a
 * fragment, and logout ends it. init must run before login2, which uses the client without a null
 * check; logout skips the call when init never ran.
 */
package app.auth.tencent;

import android.app.Application;
import android.support.v4.app.Fragment;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * Signs in with QQ through the Tencent SDK.
 */
public class TencentLoginManager {
    private static TencentLoginManager instance;

    private Application application;
    private Tencent tencent;

    /**
     * The instance is created lazily, and synchronized keeps two first callers from each building
     * one.
     */
    public static synchronized TencentLoginManager getInstance() {
        if (instance == null) {
            instance = new TencentLoginManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", application);
    }

    public void login2(Fragment fragment, IUiListener listener) {
        tencent.login(fragment, "all", listener);
    }

    public void logout() {
        if (tencent != null) {
            tencent.logout(application);
        }
    }
}
