package com.belrazo.sdk;

import android.text.TextUtils;

import com.belrazo.binder.core.SdkProvider;
import com.belrazo.sdk.client.ChatClientDelegate;

/**
 * The chat SDK's client: linked while a user is signed in to the core. An app that embeds the SDK
 * sets its delegate; the app itself has none.
 */
public final class ChatClient {
    private static ChatClientDelegate clientDelegate;

    private ChatClient() {
    }

    public static boolean isLinked() {
        return !TextUtils.isEmpty(SdkProvider.getSdkService().getSdkVersion());
    }

    public static ChatClientDelegate getClientDelegate() {
        return clientDelegate;
    }

    public static void setClientDelegate(ChatClientDelegate delegate) {
        clientDelegate = delegate;
    }
}
