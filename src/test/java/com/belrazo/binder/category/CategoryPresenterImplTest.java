/*
 * Exercises three presenters over the signed-in user's categories in the core:
 * CategoryPresenterImpl creates and lists categories, CategoryPresenterImpl2 renames and deletes
 * them, and the shelf package's CategoryPresenterImpl offers binders to add to a category.
 * Anonymous views record calls into events, created and listed, and the assertions read those
 * lists. The test depends on the two creations completing in the order they were issued, so
 * created.get(0) is "Clients" and created.get(1) is "Family".
 */
package com.belrazo.binder.category;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.core.SdkProvider;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.shelf.AddBindersView;
import com.belrazo.binder.ui.shelf.CategoryPresenterImpl2;

import app.config.sdk.protocol.Request;

import java.util.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Categories are created (a second one of the same name is refused), renamed, deleted and given binders on the core stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryPresenterImplTest {

    /**
     * Calls in arrival order: "created", "error " plus the code, and "closed".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Categories in the order their creation completed; indices 0 and 1 are reused by later steps.
     */
    private final List<TeamCategory> created = new ArrayList<>();
    /**
     * Names sorted so the comparison doesn't depend on the order the core returns.
     */
    private final List<String> listed = new ArrayList<>();

    private final CategoryView picker = new CategoryView() {
        @Override public void showCategoryCreated(TeamCategory category) { created.add(category); events.add("created"); }
        @Override public void showError(int errorCode, String errorMsg) { events.add("error " + errorCode); }
        @Override public void setListItems(List<TeamCategory> list) {
            listed.clear();
            for (TeamCategory category : list) {
                listed.add(category.isDefaultCategory() ? "(default)" : category.getName());
            }
            // "(default)" sorts first because '(' comes before any capital letter, giving
            // "[(default), Friends]".
            Collections.sort(listed);
        }
        @Override public void addCategories(List<TeamCategory> list) { }
        @Override public void removeCategories(List<TeamCategory> list) { }
        @Override public void refreshList(List<TeamCategory> list) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    /**
     * Every method here is a no-op; the rename and delete are checked later through the picker's
     * list.
     */
    private final com.belrazo.binder.ui.shelf.CategoryView manager = new com.belrazo.binder.ui.shelf.CategoryView() {
        @Override public void setListItems(List<TeamCategory> categories) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void createRenameDeleteAndAssign() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Cleo", "shelf2026");
        CategoryPresenterImpl presenter = new CategoryPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(picker);
        presenter.createCategory("Clients");
        presenter.createCategory("Family");
        CoreTestSupport.idle();
        // The duplicate is sent only after the first two have completed, so it meets an existing
        // "Clients" and is refused with 409.
        presenter.createCategory("Clients");
        CoreTestSupport.idle();
        assertEquals("[created, created, error 409]", events.toString());

        CategoryPresenterImpl2 manage = new CategoryPresenterImpl2();
        manage.initialize(null);
        manage.attachView(manager);
        // "Family" becomes "Friends" and "Clients" is deleted, which leaves one user category.
        manage.renameCategory(created.get(1), "Friends");
        manage.deleteCategory(created.get(0));
        CoreTestSupport.idle();

        // Attaching the picker again makes it call setListItems with the current list.
        presenter.attachView(picker);
        CoreTestSupport.idle();
        // the user's own, and the built-in default one every user has
        assertEquals("[(default), Friends]", listed.toString());

        // Two binders are created through raw requests whose answers are ignored.
        for (String name : new String[]{"Garden", "Kitchen"}) {
            Request req = new Request("CREATE_BOARD");
            req.setRequestId(UUID.randomUUID().toString());
            req.addParam("name", name);
            SdkProvider.getSdk().requestAsync(req, (response, tag) -> { });
        }
        CoreTestSupport.idle();
        final List<UserBoard> offered = new ArrayList<>();
        com.belrazo.binder.ui.shelf.CategoryPresenterImpl addBinders = new com.belrazo.binder.ui.shelf.CategoryPresenterImpl();
        // The presenter is given the renamed category, "Friends".
        addBinders.initialize(created.get(1));
        addBinders.attachView(new AddBindersView() {
            @Override public void showBinders(List<UserBoard> binders) { offered.clear(); offered.addAll(binders); }
            @Override public void close() { events.add("closed"); }
            @Override public void showProgress() { }
            @Override public void hideProgress() { }
            @Override public void showError(String error) { }
        });
        CoreTestSupport.idle();
        // Both new binders are offered because neither is in the category yet.
        assertEquals(2, offered.size());
        // Adding the binders ends with the view's close(), which the last recorded event confirms.
        addBinders.addBinders(offered);
        CoreTestSupport.idle();
        final List<UserBoard> members = new ArrayList<>();
        // Reads the category's binders back from the core to confirm the add.
        new CategoryManager().retrieveBinders(created.get(1), new Callback<List<UserBoard>>() {
            @Override public void onCompleted(List<UserBoard> data) { members.addAll(data); }
            @Override public void onError(int errorCode, String errorMessage) { }
        });
        CoreTestSupport.idle();
        assertEquals("closed", events.get(events.size() - 1));
        assertEquals(2, members.size());
        // Each presenter is cleaned up before the core is stopped.
        addBinders.cleanup();
        manage.cleanup();
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
