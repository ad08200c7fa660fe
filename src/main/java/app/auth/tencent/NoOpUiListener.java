package app.auth.tencent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * A QQ sign-in listener that does nothing; callers override what they need.
 */
public class NoOpUiListener implements IUiListener {
    @Override
    public void onComplete(Object response) {
    }

    @Override
    public void onError(UiError error) {
    }

    @Override
    public void onCancel() {
    }
}
