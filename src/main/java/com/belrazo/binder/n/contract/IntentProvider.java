/*
 * Hands out an Intent on demand through getIntent.
 */
package com.belrazo.binder.n.contract;

import android.content.Intent;

public interface IntentProvider {
    Intent getIntent();
}
