package com.belrazo.sdk;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkProvider;

/**
 * The chat SDK's client: linked while a user is signed in to the core.
 */
public final class ChatClient {

    private ChatClient() {
    }

    public static boolean isLinked() {
        return !TextUtils.isEmpty(SdkProvider.getSdkService().getSdkVersion());
    }
}
