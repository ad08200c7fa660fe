/*
 * Shows web app pages in one of three reusable WebAppFragment slots inside R.id.webapp_content.
 * The slot is chosen by the integer "type" extra that the start helpers write: 10 selects
 * webAppFragment with the feature-gate session, 20 selects actionBarFragment and 30 selects
 * embeddedFragment, both with the subscription manager. handleIntent validates the extras and
 * attaches a new presenter and config to the chosen fragment, then adds, shows or reloads it. Back
 * presses finish the activity. The exception is the embedded fragment, which switches back to the
 * action-bar fragment when one exists.
 */
package com.belrazo.binder.ui.webapp;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.base.BaseActivity;
import com.belrazo.core.subscription.SubscriptionBase;
import com.belrazo.core.subscription.SubscriptionRegistry;
import com.belrazo.util.Log;

public class WebAppActivity extends BaseActivity {
    private final static String ACTIVITY_TAG = WebAppActivity.class.getSimpleName();

    private WebAppFragment webAppFragment;
    private WebAppFragment actionBarFragment;
    private WebAppFragment embeddedFragment;

    /**
     * Back behaviour for the type-10 and type-20 fragments: leaving the page ends the activity.
     */
    private final WebAppFragment.BackListener finishListener = new WebAppFragment.BackListener() {
        @Override
        public void onBack() {
            finish();
        }
    };

    /**
     * Set on embeddedFragment: hides it and reveals actionBarFragment. If this activity never
     * created an action-bar fragment, there is nothing to return to, so the activity finishes.
     */
    private final WebAppFragment.BackListener switchFragmentListener = new WebAppFragment.BackListener() {
        @Override
        public void onBack() {
            final FragmentManager fm = getSupportFragmentManager();
            if (actionBarFragment == null) {
                finish();
            } else {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(embeddedFragment);
                transaction.show(actionBarFragment);
                transaction.commit();
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_webapp);

        Log.d(ACTIVITY_TAG, "onCreate(savedInstanceState={}, intent={})...", savedInstanceState, getIntent());
        // Only a fresh start handles the launch intent; a recreated activity does not read it
        // again.
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        } else {
            if (webAppFragment != null) {
                webAppFragment.setBackListener(finishListener);
            }
            if (actionBarFragment != null) {
                actionBarFragment.setBackListener(finishListener);
            }
            // Runs after the finishListener assignment above, so actionBarFragment ends up with
            // switchFragmentListener.
            if (actionBarFragment != null) {
                actionBarFragment.setBackListener(switchFragmentListener);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.d(ACTIVITY_TAG, "onNewIntent...");
        super.onNewIntent(intent);

        // A later launch delivered to this instance reuses its fragments; handleIntent
        // reconfigures the one matching the new type.
        handleIntent(intent);
    }

    /**
     * Type-10 launch. FLAG_ACTIVITY_NEW_TASK lets callers pass a context that is not an Activity.
     */
    public static void start(Context context, String url, String from, String title) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("type", 10);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Type-20 launch, which selects the ActionBarWebAppFragment slot.
     */
    public static void startWithBackButton(Context context, String url, String from, String title) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("from", from);
        intent.putExtra("type", 20);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Type-30 launch. The empty "from" is non-null, so the fragment shows its left button with
     * blank text instead of hiding it.
     */
    public static void startEmbedded(Context context, String url, String title) {
        Intent intent = new Intent(context, WebAppActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        // no from
        intent.putExtra("from", "");
        // embedded type
        intent.putExtra("type", 30);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            Log.e(ACTIVITY_TAG, "handleIntent failed: no intent!");
            finish();
            return;
        }

        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        String from = intent.getStringExtra("from");
        // A missing type defaults to 10; any value other than 10, 20 or 30 ends the activity
        // below.
        int type = intent.getIntExtra("type", 10);
        // An empty url or title ends the activity. from is not checked, and a null from hides the
        // fragment's left button.
        if (TextUtils.isEmpty(url)) {
            Log.e(ACTIVITY_TAG, "handleIntent failed: invalid url({})", url);
            finish();
            return;
        }
        if (TextUtils.isEmpty(title)) {
            Log.e(ACTIVITY_TAG, "handleIntent failed: invalid title({})", title);
            finish();
            return;
        }

        final FragmentManager fm = getSupportFragmentManager();
        WebAppFragment fragment;
        SubscriptionBase session;
        boolean controlAction;

        if (type == 10) {
            if (webAppFragment == null) {
                webAppFragment = new WebAppFragment();
                webAppFragment.setBackListener(finishListener);
            }

            fragment = webAppFragment;
            session = SubscriptionRegistry.getInstance().getFeatureGate();
            controlAction = false;
        } else if (type == 20) {
            if (actionBarFragment == null) {
                actionBarFragment = new ActionBarWebAppFragment();
                actionBarFragment.setBackListener(finishListener);
            }

            fragment = actionBarFragment;
            session = SubscriptionRegistry.getInstance().getSubscriptionManager();
            controlAction = true;
        } else if (type == 30) {
            if (embeddedFragment == null) {
                embeddedFragment = new WebAppFragment();
                embeddedFragment.setBackListener(switchFragmentListener);
            }

            fragment = embeddedFragment;
            session = SubscriptionRegistry.getInstance().getSubscriptionManager();
            controlAction = true;
        } else {
            Log.e(ACTIVITY_TAG, "handleIntent failed: invalid type({})", type);
            finish();
            return;
        }

        Log.d(ACTIVITY_TAG, "handleIntent(url={}, title={}, from={})...", url, title, from);
        WebAppConfig config = new WebAppConfig(controlAction, url, title, from);
        // The new presenter replaces the fragment's previous one, so a reused fragment takes the
        // new URL and title; attach also creates a fresh PostMessageBridge bound to that fragment.
        new WebAppPresenterImpl(config, session).attach(fragment);

        WebAppFragment cur = (WebAppFragment) fm.findFragmentById(R.id.webapp_content);
        FragmentTransaction transaction = fm.beginTransaction();
        // Adding only once keeps repeated intents from adding the same fragment to the container
        // twice.
        if (!fragment.isAdded()) {
            transaction.add(R.id.webapp_content, fragment);
        }

        // When the chosen fragment is already current, its view exists, so reload loads the new
        // config at once; a newly added fragment loads it in onViewCreated instead.
        if (cur == fragment) {
            fragment.reload();
        } else if (cur != null) {
            // A different fragment is current, so it is hidden and the chosen one is shown in the
            // same transaction.
            transaction.hide(cur);
            transaction.show(fragment);
        }

        transaction.commit();
    }
}
