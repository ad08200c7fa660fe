package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import com.belrazo.binder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** B7: the edit-description dialog shows the description and hands the edited text to the chat presenter on Done only. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EditTextDialogFragmentTest {

    @Test
    public void doneSavesTheEditedDescription() {
        final List<String> saved = new ArrayList<>();
        ChatPresenter presenter = (ChatPresenter) Proxy.newProxyInstance(ChatPresenter.class.getClassLoader(),
                new Class[]{ChatPresenter.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onFeedDeleted")) {
                        saved.add((String) args[0]);
                    }
                    return null;
                });
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        EditTextDialogFragment dialog = EditTextDialogFragment.newInstance("Quarterly plans");
        dialog.setListener(presenter);
        dialog.show(activity.getSupportFragmentManager(), "descriptionEditor");
        activity.getSupportFragmentManager().executePendingTransactions();
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        EditText input = alert.findViewById(R.id.editText);
        assertEquals("Quarterly plans", input.getText().toString());

        input.setText("Plans for Q3");
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, saved.size());
        assertEquals("Plans for Q3", saved.get(0));

        EditTextDialogFragment again = EditTextDialogFragment.newInstance("x");
        again.setListener(presenter);
        again.show(activity.getSupportFragmentManager(), "descriptionEditor2");
        activity.getSupportFragmentManager().executePendingTransactions();
        ((AlertDialog) again.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(saved.size() == 1);
    }
}
