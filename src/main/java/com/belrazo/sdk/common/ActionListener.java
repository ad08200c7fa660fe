package com.belrazo.sdk.common;

import android.view.View;

/**
 * Called when the user acts on something in the chat UI; v is the view acted on (may be null).
 */
public interface ActionListener<T> {
    void onAction(View v, T object);
}
