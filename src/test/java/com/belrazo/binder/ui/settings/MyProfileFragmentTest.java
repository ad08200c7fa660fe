package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.core.account.AppSession;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** P2 on the screens: my profile shows the account, Edit opens the editor, Save stores the new name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MyProfileFragmentTest {

    @Test
    public void profileShownThenEdited() {
        CoreTestSupport.startApp();
        String email = CoreTestSupport.signUp("Pia", "quartz9zz");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, MyProfileFragment.class.getName());
        MXStackActivity profile = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        assertEquals("Pia Test", ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(email, ((TextView) profile.findViewById(R.id.tv_email)).getText().toString());

        profile.findViewById(R.id.btn_right_text).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        MXStackActivity editor = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        CoreTestSupport.idle();
        EditText first = editor.findViewById(R.id.edt_first_name);
        assertEquals("Pia", first.getText().toString());
        first.setText("Piera");
        editor.findViewById(R.id.btn_right_text).performClick();
        CoreTestSupport.idle();
        assertEquals("Piera", AppSession.getInstance().getCurrentUser().getFirstName());
        CoreTestSupport.stop();
    }
}
