package com.belrazo.binder.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.ContactManager;
import com.belrazo.binder.account.GroupManager;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.ContactUserInfo;
import com.belrazo.binder.model.vo.ContactDraft;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.StringPair;

import java.util.ArrayList;

import org.junit.Test;
import org.parceler.Parcels;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * C1/C5 on the screens: the contacts tab lists a contact, whose row opens its profile; an email
 * typed in the invite dialog opens a chat with it; My Teams lists a team, whose row opens its
 * details with its owner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactsTabFragmentTest {

    private static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v.getVisibility() == View.VISIBLE) {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append('[').append(((TextView) v).getText()).append(']');
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    sb.append(texts(((ViewGroup) v).getChildAt(i)));
                }
            }
        }
        return sb.toString();
    }

    private static MXStackActivity open(Intent intent) {
        MXStackActivity activity = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        return activity;
    }

    /** Taps the list row (or the header row) showing the text. */
    private static void tap(MXStackActivity activity, String text) {
        ListView list = activity.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (!texts(row).contains(text)) {
                continue;
            }
            if (i < list.getHeaderViewsCount()) {
                ArrayList<View> found = new ArrayList<>();
                row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
                View v = found.get(0);
                while (!v.hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                v.performClick();
            } else {
                list.performItemClick(row, i, i);
            }
            CoreTestSupport.idle();
            return;
        }
        throw new AssertionError("no row " + text);
    }

    private static MXStackActivity next(MXStackActivity activity) {
        return open(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void contactsAndTeams() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Tess", "juniper2v");
        ContactManager contacts = new ContactManager();
        contacts.registerListener(SdkProvider.getInstance(), null);
        ContactDraft draft = new ContactDraft();
        draft.setEmail("ada@example.com");
        draft.setFirstName("Ada");
        contacts.createItem(draft, null);
        new GroupManager().createTeam2("Garden", null);
        CoreTestSupport.idle();

        Application app = RuntimeEnvironment.getApplication();
        MXStackActivity tab = open(new Intent(app, MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, ContactsTabFragment.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, new Bundle()));
        tap(tab, "Ada");
        assertTrue(texts(next(tab).getWindow().getDecorView()).contains("[Profile][Ada][Message][Meet][Email][ada@example.com]"));

        tab.findViewById(R.id.add_contacts).performClick();
        CoreTestSupport.idle();
        ContactListFragment list = (ContactListFragment) tab.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag("contacts");
        AlertDialogFragment dialog = (AlertDialogFragment) list.getChildFragmentManager().findFragmentByTag("invite_contacts_dialog");
        ((EditText) dialog.getContentView().findViewById(R.id.edit_email)).setText("bo@example.com");
        list.onClickPositive(dialog);
        CoreTestSupport.idle();
        Intent chat = shadowOf(tab).getNextStartedActivity();
        assertEquals("com.belrazo.binder.ui.home.MainActivity", chat.getComponent().getClassName());
        assertEquals("[bo@example.com]", ((InviteesVO) chat.getParcelableExtra(InviteesVO.TAG)).getEmails().toString());

        tap(tab, "My Teams");
        MXStackActivity teams = next(tab);
        tap(teams, "Garden");
        String details = texts(next(teams).getWindow().getDecorView());
        assertTrue(details, details.contains("[Garden][Add Team Members]") && details.contains("[Tess Test][(Team Owner,Me)]"));
        CoreTestSupport.stop();
    }

    /** C2: the start-chat page of a contact opens a private chat inviting the contact's email. */
    @Test
    public void startChatWithContact() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Uma", "juniper2v");
        final ContactUserInfo[] contact = new ContactUserInfo[1];
        ContactManager contacts = new ContactManager();
        contacts.registerListener(SdkProvider.getInstance(), null);
        ContactDraft draft = new ContactDraft();
        draft.setEmail("ivo@example.com");
        contacts.createItem(draft, new Callback<ContactUserInfo>() {
            @Override public void onCompleted(ContactUserInfo c) { contact[0] = c; }
            @Override public void onError(int errorCode, String message) { }
        });
        CoreTestSupport.idle();
        StringPair vo = new StringPair();
        vo.setPrimary(contact[0].getObjectId());
        vo.setSecondary(contact[0].getId());
        Bundle args = new Bundle();
        args.putParcelable("vo", Parcels.wrap(vo));
        MXStackActivity page = open(new Intent(RuntimeEnvironment.getApplication(), MXStackActivity.class)
                .putExtra(NavigationUtils.EXTRA_FRAGMENT, StartChatFragment.class.getName())
                .putExtra(NavigationUtils.EXTRA_ARGS, args));
        page.findViewById(R.id.start_chat_btn).performClick();
        CoreTestSupport.idle();
        Intent chat = shadowOf(page).getNextStartedActivity();
        assertEquals("[ivo@example.com]", ((InviteesVO) chat.getParcelableExtra(InviteesVO.TAG)).getEmails().toString());
        CoreTestSupport.stop();
    }
}
