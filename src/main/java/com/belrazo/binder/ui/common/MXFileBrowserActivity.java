package com.belrazo.binder.ui.common;

/**
 * The screen of the cloud file import: hosts a cloud sign-in fragment or the cloud file list
 * (feature.cloud.FileListener) named in its intent.
 */
public class MXFileBrowserActivity extends MXStackActivity {
}
