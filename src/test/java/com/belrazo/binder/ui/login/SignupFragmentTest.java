/*
 * Walks LoginActivity's sign-up pages: btn_signup opens signup_viewflipper, the email is entered,
 * and a terms dialog (found by tag anywhere in the fragment tree) is accepted. The mailed code is
 * read from a file under the app's data folder and typed in. A password and names follow. The test
 * then checks the session's email, its personal room, and that MainActivity was started.
 */
package com.belrazo.binder.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.home.MainActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** On the screen: email, terms, mailed code, password, names; the new account lands on home with its personal room. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SignupFragmentTest {

    /**
     * The text goes into the child mx_edittext_content inside each compound field.
     */
    private static void type(View page, int field, String text) {
        ((EditText) page.findViewById(field).findViewById(R.id.mx_edittext_content)).setText(text);
    }

    /**
     * Depth-first search by tag: it tries the given manager first, then each fragment's child
     * manager recursively, and returns the first hit or null if there is none.
     */
    private static Fragment find(FragmentManager fm, String tag) {
        Fragment f = fm.findFragmentByTag(tag);
        // The f == null condition stops the loop as soon as any branch finds the tag.
        for (int i = 0; f == null && i < fm.getFragments().size(); i++) {
            f = find(fm.getFragments().get(i).getChildFragmentManager(), tag);
        }
        return f;
    }

    /** The code the core stand-in "mailed": its mail folder sits in the data folder the app gave the core. */
    private static String mailedCode(String email) throws Exception {
        String name = email.toLowerCase(Locale.US) + ".txt";
        // Walks the whole tree under the parent of the files directory, so the file is found at
        // any depth inside the app's data folder.
        try (Stream<Path> files = Files.walk(RuntimeEnvironment.getApplication().getFilesDir().getParentFile().toPath())) {
            // findFirst().get() throws NoSuchElementException if no such file was written, so the
            // test fails there.
            Path p = files.filter(f -> f.getFileName().toString().equals(name)).findFirst().get();
            // trim removes surrounding whitespace such as a trailing newline, leaving only the
            // code.
            return new String(Files.readAllBytes(p), StandardCharsets.UTF_8).trim();
        }
    }

    @Test
    public void signUpThroughThePages() throws Exception {
        CoreTestSupport.startApp();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CoreTestSupport.idle();
        activity.findViewById(R.id.btn_signup).performClick();
        View page = activity.findViewById(R.id.signup_viewflipper);
        page.findViewById(R.id.sign_up_with_email_button).performClick();

        String email = "rhea" + System.nanoTime() + "@example.com";
        type(page, R.id.email_edit, email);
        page.findViewById(R.id.email_continue).performClick();
        CoreTestSupport.idle();
        DialogFragment terms = (DialogFragment) find(activity.getSupportFragmentManager(), "terms_of_service");
        assertNotNull(terms);
        ((AlertDialog) terms.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CoreTestSupport.idle();

        // The code input is the first child of the verify_email_code container.
        EditText code = (EditText) ((ViewGroup) page.findViewById(R.id.verify_email_code)).getChildAt(0);
        code.setText(mailedCode(email));
        CoreTestSupport.idle();
        // Moves the paused main looper's clock forward two seconds, so messages posted with a
        // delay of up to two seconds run before the password page is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        type(page, R.id.sign_up_password_edittext, "Garnet8pp!");
        page.findViewById(R.id.password_continue).performClick();
        type(page, R.id.first_name, "Rhea");
        type(page, R.id.last_name, "Test");
        page.findViewById(R.id.start_collaborating).performClick();
        CoreTestSupport.idle();

        // Compared in lowercase; for this all-lowercase address that is the same as the typed
        // email.
        assertEquals(email.toLowerCase(Locale.US), AppSession.getInstance().getCurrentUser().getEmail());
        // A further idle before the personal room is read, so room setup still pending after
        // sign-up has finished.
        CoreTestSupport.idle();
        assertNotNull(AppSession.getInstance().getPersonalRoom());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        CoreTestSupport.stop();
    }
}
