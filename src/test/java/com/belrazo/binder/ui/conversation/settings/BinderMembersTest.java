package com.belrazo.binder.ui.conversation.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.vo.ChannelVo;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** B4: the binder's owner sees a member's role in the settings and makes the editor a viewer from its menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BinderMembersTest {

    @Test
    public void ownerMakesEditorViewer() {
        CoreTestSupport.startApp();
        String kim = CoreTestSupport.signUp("Kim", "members2026");
        CoreTestSupport.signUp("Lee", "members2026");
        String binderId = CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        CoreTestSupport.send("BOARD_INVITE", "board_id", binderId, "emails", "[\"" + kim + "\"]", "invite_directly", "true");
        ChannelVo vo = new ChannelVo();
        vo.applyEntity(UserBinderUtils.getUserBinder(binderId));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BinderActivity.class);
        intent.putExtra("UserBinderVO", Parcels.wrap(vo));
        BinderActivity binder = Robolectric.buildActivity(BinderActivity.class, intent).setup().get();
        CoreTestSupport.idle();
        binder.findViewById(R.id.layout_title).performClick();
        CoreTestSupport.idle();
        Activity settings = Robolectric.buildActivity(MXStackActivity.class, shadowOf(binder).getNextStartedActivity()).setup().get();
        CoreTestSupport.idle();

        View row = find(settings.getWindow().getDecorView(), "Kim Test");
        assertEquals("Editor", role(row));
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.string.Make_Viewer));
        CoreTestSupport.idle();
        assertEquals("Viewer", role(find(settings.getWindow().getDecorView(), "Kim Test")));
        CoreTestSupport.stop();
    }

    private static String role(View name) {
        TextView role = (TextView) ((View) name.getParent().getParent()).findViewById(R.id.tv_member_role);
        return role.getText().toString().replace("\u200a", "").trim();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
