/*
 * Listener receiving a named action and its Bundle of data.
 */
package com.belrazo.binder.meet;

import android.os.Bundle;

public interface MeetActionListener {
    public void onAction(String action, Bundle bundle);
}
