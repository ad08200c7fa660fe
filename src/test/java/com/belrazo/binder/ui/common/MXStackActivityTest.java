package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.ConfigProviderFactory;
import com.belrazo.binder.R;
import com.belrazo.binder.VersionInfoProvider;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.widget.ActionBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A page opened in the generic stack screen (container type 8) shows under the action bar it
 * configures, and backing out of the only page closes the screen.
 */
@RunWith(org.robolectric.RobolectricTestRunner.class)
@Config(application = Application.class)
public class MXStackActivityTest {

    public static class NotesPage extends Fragment implements ActionBarProvider {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView text = new TextView(getContext());
            text.setText(getArguments().getString("note"));
            return text;
        }

        @Override
        public ActionBarConfig getActionBarConfig(boolean isRoot) {
            return new ActionBarConfig() {
                @Override
                public void configure(ActionBarView actionBar) {
                    actionBar.setTitle("Notes");
                }
            };
        }
    }

    @Test
    public void pageOpensInTheStackScreenUnderItsActionBar() {
        Application app = RuntimeEnvironment.getApplication();
        BooleanResourceCache.getInstance().setContext(app);
        BinderSdkManager manager = BinderSdkManager.getInstance();
        manager.setApplication(app);
        manager.setupDataFolder(app);
        manager.setBizServerFactory(new ConfigProviderFactory());
        manager.setAppConfig(new VersionInfoProvider());
        manager.initializeFromStoredApplication();
        manager.initInternalSdk();

        assertEquals(MXStackActivity.class, ActivityLauncher.getActivityClass(8));
        try {
            ActivityLauncher.getActivityClass(99);
            fail("an unknown container type has no screen");
        } catch (IllegalArgumentException expected) {
        }

        Bundle args = new Bundle();
        args.putString("note", "Buy seeds");
        Intent intent = new Intent(app, MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, NotesPage.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args);
        ActivityController<MXStackActivity> controller =
                Robolectric.buildActivity(MXStackActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MXStackActivity activity = controller.get();

        assertFalse(activity.isFinishing());
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        assertTrue(top instanceof NotesPage);
        assertEquals("Buy seeds", ((TextView) top.getView()).getText().toString());
        ActionBarView bar = activity.getActionBarView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Notes", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
