/*
 * Checks that the add menu's entries follow the repository settings. A fake view records the
 * option types on each setListItems call. The presenter is initialized for "FILES" and attached,
 * and types 0 and 20 must be listed. A BinderOptionsPresenter then saves every option as selected
 * except type 20. After the main looper idles, the recorded menu must lack 20 but still hold 30.
 */
package com.belrazo.binder.fileimport;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.ui.vo.AddFileOption;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The files tab's add menu lists its entries, and switching one off on the repositories screen hides it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImportPresenterTest {

    /**
     * Cleared on each setListItems call, so it always holds the types of the latest list only.
     */
    private final List<Integer> shown = new ArrayList<>();

    private final ImportView menu = new ImportView() {
        @Override
        public void setListItems(List<AddFileOption> items) {
            shown.clear();
            for (AddFileOption option : items) {
                shown.add(option.getType());
            }
        }

        @Override public void showProgress() { }
        @Override public void hideProgress() { }
        @Override public void showError(String error) { }
    };

    @Test
    public void anEntrySwitchedOffLeavesTheMenu() {
        Application app = RuntimeEnvironment.getApplication();
        // The cache is given the application context before the presenter is built.
        BooleanResourceCache.getInstance().setContext(app);
        ImportPresenter presenter = new ImportPresenter(app, null, "FILES");
        presenter.initialize("FILES");
        presenter.attachView(menu);
        assertEquals(true, shown.contains(0));
        assertEquals(true, shown.contains(20));

        // The options are taken from the presenter itself, so the saved set matches what the menu
        // listed.
        List<AddFileOption> options = new ArrayList<>(presenter.getItems());
        for (AddFileOption option : options) {
            // Type 20 is the only option left unselected.
            option.setSelected(option.getType() != 20);
        }
        BinderOptionsPresenter repositories = new BinderOptionsPresenter(app, options);
        repositories.saveEntries(options);
        // Without idling the main looper, the presenter's refresh would not yet have reached the
        // view, and shown would still contain 20.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(false, shown.contains(20));
        assertEquals(true, shown.contains(30));
        presenter.cleanup();
    }
}
