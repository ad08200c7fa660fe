/*
 * Receives an action name together with the Bundle carrying its data.
 */
package com.belrazo.binder.meet;

import android.os.Bundle;

public interface BundleCallback {
    public void onBundle(String action, Bundle bundle);
}
