package com.belrazo.binder.category;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.CoreTestSupport;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.ui.shelf.CategoryPresenterImpl2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** F11: categories are created (a second one of the same name is refused) and deleted on the core stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CategoryPresenterImplTest {

    private final List<String> events = new ArrayList<>();
    private final List<TeamCategory> created = new ArrayList<>();
    private final List<String> listed = new ArrayList<>();

    private final CategoryView picker = new CategoryView() {
        @Override public void showCategoryCreated(TeamCategory category) { created.add(category); events.add("created"); }
        @Override public void showError(int errorCode, String errorMsg) { events.add("error " + errorCode); }
        @Override public void setListItems(List<TeamCategory> list) {
            listed.clear();
            for (TeamCategory category : list) {
                listed.add(category.getName());
            }
            Collections.sort(listed);
        }
        @Override public void addCategories(List<TeamCategory> list) { }
        @Override public void removeCategories(List<TeamCategory> list) { }
        @Override public void refreshList(List<TeamCategory> list) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    private final com.belrazo.binder.ui.shelf.CategoryView manager = new com.belrazo.binder.ui.shelf.CategoryView() {
        @Override public void setListItems(List<TeamCategory> categories) { }
        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void createAndDelete() {
        CoreTestSupport.start();
        CoreTestSupport.signUp("Cleo", "shelf2026");
        CategoryPresenterImpl presenter = new CategoryPresenterImpl();
        presenter.initialize(null);
        presenter.attachView(picker);
        presenter.createCategory2("Clients");
        presenter.createCategory2("Family");
        CoreTestSupport.idle();
        presenter.createCategory2("Clients");
        CoreTestSupport.idle();
        assertEquals("[created, created, error 409]", events.toString());

        CategoryPresenterImpl2 manage = new CategoryPresenterImpl2();
        manage.initialize(null);
        manage.attachView(manager);
        manage.deleteCategory(created.get(0));
        CoreTestSupport.idle();

        presenter.attachView(picker);
        CoreTestSupport.idle();
        assertEquals("[Family]", listed.toString());
        manage.cleanup();
        presenter.cleanup();
        CoreTestSupport.stop();
    }
}
