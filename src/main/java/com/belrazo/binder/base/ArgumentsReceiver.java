package com.belrazo.binder.base;

import android.os.Bundle;

/**
 * An activity that takes the result arguments of the fragment it hosts.
 */
public interface ArgumentsReceiver {
    void handleArguments(Bundle bundle);
}
