/*
 * Web app fragment whose left action-bar button can be hidden or relabelled, and which sends
 * bridge-requested URLs to a new embedded-type WebAppActivity.
 */
package com.belrazo.binder.ui.webapp;

import com.belrazo.util.Log;

public class ActionBarWebAppFragment extends WebAppFragment {
    private final static String ACTION_BAR_TAG = ActionBarWebAppFragment.class.getSimpleName();

    public void hideBackButton() {
        Log.d(ACTION_BAR_TAG, "hideActionBarBack: " + this);
        actionBar.hideLeftButton();
    }

    public void showBackButtonWithText(String text) {
        Log.d(ACTION_BAR_TAG, "showActionBarBackWithText: " + this);
        actionBar.setLeftButtonText(text);
    }

    @Override
    public void openNewUrl(String url, String title) {
        // The URL is not loaded here; WebAppActivity's type-30 path shows it in its separate
        // embedded fragment.
        WebAppActivity.startEmbedded(getActivity(), url, title);
    }
}
