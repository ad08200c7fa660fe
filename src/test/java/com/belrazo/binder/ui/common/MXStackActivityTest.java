/*
 * Checks the generic stack screen by starting a test page in MXStackActivity through intent extras
 * that name the page's class and carry its arguments. The test asserts that the page lands in the
 * stack container, shows its argument, and titles the action bar through its ActionBarProvider
 * config. The same page also acts as the positive-button listener of an AlertDialogFragment and
 * records the dialog's tag and arguments, so the second test can check that both arrive together.
 * ActivityLauncher is also checked: it maps container type 8 to this screen and rejects an unknown
 * type.
 */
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

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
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

    /**
     * The stack screen gets only this class's name in the intent, so the class stays public and
     * static with its default constructor, letting the fragment be built from that name.
     */
    public static class NotesPage extends Fragment implements ActionBarProvider,
            AlertDialogFragment.DialogClickListener {
        /**
         * Null until the positive button fires, and then "tag:itemId", for example
         * "delete_note:n7".
         */
        String confirmed;

        @Override
        public void onClickPositive(AlertDialogFragment dialog) {
            // The arguments are the Bundle given to the builder; if itemId were absent, string
            // concatenation would give "delete_note:null".
            confirmed = dialog.getTag() + ":" + dialog.getArguments().getString("itemId");
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            // A bare TextView as the root view lets the test cast getView() and read the note
            // directly.
            TextView text = new TextView(getContext());
            text.setText(getArguments().getString("note"));
            return text;
        }

        @Override
        public ActionBarConfig getActionBarConfig(boolean isRoot) {
            // isRoot is not consulted, so the page gets the title "Notes" at any depth of the
            // stack.
            return new ActionBarConfig() {
                @Override
                public void configure(ActionBarView actionBar) {
                    actionBar.setTitle("Notes");
                }
            };
        }
    }

    /**
     * Puts the page's class name and its argument bundle in the intent, runs the activity to
     * resumed with setup(), and idles the main looper so posted fragment transactions finish
     * before the test looks at the stack.
     */
    private static MXStackActivity open(Application app) {
        Bundle args = new Bundle();
        args.putString("note", "Buy seeds");
        Intent intent = new Intent(app, MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, NotesPage.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args);
        ActivityController<MXStackActivity> controller =
                Robolectric.buildActivity(MXStackActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void pageOpensInTheStackScreenUnderItsActionBar() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.startApp();

        // Type 8 resolves to this screen; an unmapped type such as 99 must throw
        // IllegalArgumentException, so reaching fail means no exception was thrown.
        assertEquals(MXStackActivity.class, ActivityLauncher.getActivityClass(8));
        try {
            ActivityLauncher.getActivityClass(99);
            fail("an unknown container type has no screen");
        } catch (IllegalArgumentException expected) {
        }

        MXStackActivity activity = open(app);

        assertFalse(activity.isFinishing());
        Fragment top = activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack);
        assertTrue(top instanceof NotesPage);
        assertEquals("Buy seeds", ((TextView) top.getView()).getText().toString());
        ActionBarView bar = activity.getActionBarView();
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Notes", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());

        // With a single page on the stack, back finishes the activity instead of leaving an empty
        // container.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** A confirmation's positive button reaches the page with the dialog's tag and arguments. */
    @Test
    public void confirmationAnswersThePage() {
        Application app = RuntimeEnvironment.getApplication();
        CoreTestSupport.startApp();
        MXStackActivity activity = open(app);
        NotesPage page = (NotesPage) activity.getSupportFragmentManager().findFragmentById(R.id.layout_stack);

        AlertDialogFragment.DialogBuilder builder = new AlertDialogFragment.DialogBuilder(activity);
        builder.setMessage("Delete the note?");
        // Passing the page here makes it the click listener, and setArguments below carries itemId
        // into the dialog so that onClickPositive can read it back.
        builder.setPositiveButton(R.string.OK, page);
        builder.setNegativeButton(R.string.Cancel);
        Bundle args = new Bundle();
        args.putString("itemId", "n7");
        builder.setArguments(args);
        activity.showDialog(builder.build(), "delete_note");
        shadowOf(Looper.getMainLooper()).idle();

        // The dialog is looked up by the tag given to showDialog, and its button is pressed on the
        // support AlertDialog it wraps; idling afterwards lets the click reach the page.
        AlertDialogFragment dialog =
                (AlertDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("delete_note");
        ((android.support.v7.app.AlertDialog) dialog.getDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("delete_note:n7", page.confirmed);
    }
}
