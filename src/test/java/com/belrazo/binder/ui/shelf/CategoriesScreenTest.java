package com.belrazo.binder.ui.shelf;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** F11: the categories tab shows each category of the user with the binders put in it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoriesScreenTest {

    private static void texts(View v, List<String> out) {
        if (v instanceof TextView && v.isShown()) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @Test
    public void showsCategoriesWithTheirBinders() {
        CoreTestSupport.startApp();
        CoreTestSupport.signUp("Vera", "shelf2026");
        String garden = CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        CoreTestSupport.send("CREATE_BOARD", "name", "Kitchen");
        final TeamCategory[] category = new TeamCategory[1];
        CategoryManager categories = new CategoryManager();
        categories.fetchThread("Clients", new Callback<TeamCategory>() {
            @Override public void onCompleted(TeamCategory data) { category[0] = data; }
            @Override public void onError(int errorCode, String errorMessage) { }
        });
        CoreTestSupport.idle();
        categories.addThreadMember(UserBinderUtils.getUserBinder(garden), category[0], null);
        CoreTestSupport.idle();

        CategoriesActivity activity = Robolectric.buildActivity(CategoriesActivity.class).setup().get();
        CoreTestSupport.idle();
        List<String> shown = new ArrayList<>();
        texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains("Clients") && shown.contains("Garden") && !shown.contains("Kitchen"));
        CoreTestSupport.stop();
    }
}
