package com.belrazo.binder.meet;

import android.os.Bundle;

/**
 * Interface definition for callbacks to be invoked when an action is completed
 */
public interface ResultCallback {
    /**
     * Receives the session id, a result string and a Bundle of extra values.
     */
    public void onResult(String sessionId, String result, Bundle bundle);
}
