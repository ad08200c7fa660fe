package com.onedrive.sdk.extensions;

import java.util.List;

/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk:onedrive-sdk-android), which is not served: only the
 * names the app uses. Microsoft account sign-in is not available here, so no client is ever built.
 */
public interface ItemCollectionPage {
    List<Item> getCurrentPage();
}
