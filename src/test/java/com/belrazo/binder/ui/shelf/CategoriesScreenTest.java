/*
 * Drives the category screens through the real home UI while categories are changed directly in
 * the core with CoreTestSupport.send, then reads the text those screens render. The shelf test
 * reaches CategoriesActivity through the More tab. The two category-list tests open
 * CategoryListFragment in an MXStackActivity through openCategoryList. The review test walks the
 * new-binder flow from the create button to the category row. Each test signs a user up first,
 * builds every next screen from the intent the previous one queued, and idles so queued work
 * settles before views are read.
 */
package com.belrazo.binder.ui.shelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.R;
import com.belrazo.binder.botlist.CheckableItem;
import com.belrazo.binder.category.CategoryListFragment;
import com.belrazo.binder.ui.common.ActivityLauncher;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.invitation.InviteActivity;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.common.impl.UserBinderUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * More > Categories shows each category of the user with the binders put in it, and follows what the core
 * holds as categories are added, filled, renamed and deleted (a binder in none, or whose category is deleted, is under
 * Default Category); the review step of a new binder shows the picked one.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // More lists the overflow tabs (Categories) from 360dp
public class CategoriesScreenTest {

    /**
     * Category assignment takes the user-binder id rather than the board id that CREATE_BOARD
     * returns, and this looks that id up through the SDK's user binder record.
     */
    private static String userBoard(String binderId) {
        return UserBinderUtils.getUserBinder(binderId).getId();
    }

    @Test
    public void shelfFollowsTheCategories() {
        CoreTestSupport.signUp("Vera", "shelf2026");
        // Garden and Kitchen start in no category, and only Garden is assigned below, so Kitchen
        // is expected in the Default Category group.
        String garden = CoreTestSupport.send("CREATE_BOARD", "name", "Garden").getData().getString("board_id");
        String kitchen = CoreTestSupport.send("CREATE_BOARD", "name", "Kitchen").getData().getString("board_id");
        String clients = CoreTestSupport.send("CREATE_CATEGORY", "name", "Clients").getData().getString("category_id");
        CoreTestSupport.send("ASSIGN_BOARD_TO_CATEGORY", "category_id", clients, "userboard_id", userBoard(garden));
        MainActivity home = CoreTestSupport.openHome();
        ListView more = CoreTestSupport.moreTab(home);
        // Looks for the overflow row whose title is Categories and clicks it; non-CheckableItem
        // rows are skipped, and the click only queues an activity start.
        for (int i = 0; i < more.getCount(); i++) {
            Object row = more.getItemAtPosition(i);
            if (row instanceof CheckableItem && "Categories".equals(String.valueOf(((CheckableItem) row).getTitle()))) {
                more.performItemClick(null, i, i);
            }
        }
        // Robolectric records started activities instead of launching them, so CategoriesActivity
        // is built and set up by hand from the intent the home screen queued.
        Activity shelf = Robolectric.buildActivity(CategoriesActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        CoreTestSupport.idle();
        List<String> shown = CoreTestSupport.texts(shelf.getWindow().getDecorView());
        // The sublist from "Default Category" onward proves Kitchen is listed after that heading;
        // if the heading were absent, indexOf gives -1 and subList throws instead of failing the
        // assertion.
        assertTrue(shown.toString(), shown.contains("Clients") && shown.contains("Garden")
                && shown.subList(shown.indexOf("Default Category"), shown.size()).contains("Kitchen"));

        // The screen stays open while the core changes, and its texts are reread without
        // rebuilding the activity, so these checks depend on the screen following core updates.
        String home2 = CoreTestSupport.send("CREATE_CATEGORY", "name", "Home").getData().getString("category_id");
        CoreTestSupport.send("ASSIGN_BOARD_TO_CATEGORY", "category_id", home2, "userboard_id", userBoard(kitchen));
        CoreTestSupport.send("UPDATE_CATEGORY", "category_id", clients, "name", "Office");
        shown = CoreTestSupport.texts(shelf.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Home") && shown.contains("Kitchen") && shown.contains("Office"));
        // Deleting Home must drop its heading and put Kitchen back after Default Category, while
        // the renamed Office still holds Garden.
        CoreTestSupport.send("DELETE_CATEGORY", "category_id", home2);
        shown = CoreTestSupport.texts(shelf.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Office") && shown.contains("Garden") && !shown.contains("Home")
                && shown.subList(shown.indexOf("Default Category"), shown.size()).contains("Kitchen"));
    }

    @Test
    public void reviewStepShowsThePickedCategory() {
        CoreTestSupport.signUp("Ivo", "shelf2026");
        CoreTestSupport.send("CREATE_CATEGORY", "name", "Work");
        MainActivity home = CoreTestSupport.openHome();
        // The create button opens a popup window, and its group-conversation item queues the start
        // of InviteActivity.
        home.findViewById(R.id.create_conversation_button).performClick();
        shadowOf(home.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_add_group_conversation).performClick();
        Activity invite = Robolectric.buildActivity(InviteActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        CoreTestSupport.idle();
        // Next is tapped with no invitee picked, which queues the review step in an
        // MXStackActivity.
        byText(invite.getWindow().getDecorView(), "Next").performClick();
        CoreTestSupport.idle();
        Activity review = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        CoreTestSupport.idle();
        // The category row shows a category list (tableView) inside the review activity; picking
        // Work must make tv_category visible with that name.
        review.findViewById(R.id.row_category).performClick();
        CoreTestSupport.idle();
        ListView categories = review.findViewById(R.id.tableView);
        // getPositionForView maps the shown row holding the Work text to its adapter position, so
        // the click hits that item whatever the list order.
        categories.performItemClick(null, categories.getPositionForView(byText(categories, "Work")), 0);
        CoreTestSupport.idle();
        assertTrue(review.findViewById(R.id.tv_category).isShown());
        assertEquals("Work", ((TextView) review.findViewById(R.id.tv_category)).getText().toString());
    }

    /** The category list a binder's long press opens (ShelfFragment.openCategory): a long press on a category offers
     * Rename, and Close leaves the list. */
    @Test
    public void categoryListOffersRenameAndCloses() {
        CoreTestSupport.signUp("Lia", "shelf2026");
        CoreTestSupport.send("CREATE_CATEGORY", "name", "Clients");
        MainActivity home = CoreTestSupport.openHome();
        Activity list = openCategoryList(home);
        ListView categories = list.findViewById(R.id.tableView);
        // byText returns the TextView, but showContextMenuForChild needs the ListView's direct
        // child, so the loop climbs parents until it reaches the row.
        android.view.View row = byText(categories, "Clients");
        while (row.getParent() != categories) {
            row = (android.view.View) row.getParent();
        }
        categories.showContextMenuForChild(row);
        CoreTestSupport.idle();
        // The context menu appears as a dialog, so it is read through ShadowDialog and must
        // contain Rename.
        android.app.Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu != null && CoreTestSupport.texts(menu.getWindow().getDecorView()).contains("Rename"));
        menu.dismiss();
        // The left text button is Close, and tapping it must finish the list activity.
        list.findViewById(R.id.btn_left_text).performClick();
        assertTrue(list.isFinishing());
    }

    /** A category deleted while that list is open leaves it (its row came back a second time). */
    @Test
    public void categoryListDropsADeletedCategory() {
        CoreTestSupport.signUp("Ada", "shelf2026");
        String clients = CoreTestSupport.send("CREATE_CATEGORY", "name", "Clients").getData().getString("category_id");
        MainActivity home = CoreTestSupport.openHome();
        Activity list = openCategoryList(home);
        ListView categories = list.findViewById(R.id.tableView);
        // The row count is taken before the delete; after idling, the adapter must have exactly
        // one row fewer.
        int rows = categories.getAdapter().getCount();
        CoreTestSupport.send("DELETE_CATEGORY", "category_id", clients);
        CoreTestSupport.idle();
        assertEquals(rows - 1, categories.getAdapter().getCount());
    }

    /** The category list, started from the home screen as ShelfFragment.openCategory starts it. */
    private static Activity openCategoryList(MainActivity home) {
        // Starts the fragment the same way the app does, which only queues an intent on the home
        // activity; MXStackActivity is then built from that intent.
        NavigationUtils.startFragment(home, ActivityLauncher.getActivityClass(8), CategoryListFragment.class.getName(),
                new Bundle(), "category_mgr_fragment");
        Activity list = Robolectric.buildActivity(MXStackActivity.class, shadowOf(home).getNextStartedActivity())
                .setup().get();
        CoreTestSupport.idle();
        return list;
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given string,
     * returning null when none matches; callers use the result without a null check.
     */
    private static android.view.View byText(android.view.View view, String text) {
        // contentEquals accepts any CharSequence, such as styled text, and isShown skips copies of
        // the text that are hidden or not attached.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        // Putting the ViewGroup check in the loop condition ends the loop at once for a leaf view.
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = byText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
