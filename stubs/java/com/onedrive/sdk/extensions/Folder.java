package com.onedrive.sdk.extensions;

/*
 * Stand-in for the OneDrive SDK for Android (com.onedrive.sdk:onedrive-sdk-android), which is not served: only the
 * names the app uses. Microsoft account sign-in is not available here, so no client is ever built.
 */
public class Folder {
}
