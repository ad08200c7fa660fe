/*
 * Decides which add-file options appear and pushes them to an attached ImportView. Without a
 * binder id, attachView builds the list at once. With one, it starts a BinderLoader; its state
 * change loads settings, and the list is rebuilt once tags arrive or the load fails. The list is
 * also rebuilt when the "ids-v2" preference changes, so initialize must register the listener and
 * cleanup must unregister it. refreshItems fills two lists: allItems for getItems, and
 * visibleItems for the view.
 */
package com.belrazo.binder.fileimport;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;

import com.belrazo.binder.account.BinderApi;
import com.belrazo.binder.account.BinderLoader;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.model.entity.BoardUser;
import com.belrazo.binder.ui.vo.AddFileOption;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImportPresenter implements ImportDataSource, SharedPreferences.OnSharedPreferenceChangeListener, BinderApi.BinderListener {
    private static final String TAG = ImportPresenter.class.getSimpleName();
    private final SharedPreferences preferences;
    private final String binderId;
    private final AddMenuRules.TabFilter entryFilter;
    /**
     * Passed to the view by reference; AddFileFragment sorts it in place.
     */
    private final List<AddFileOption> visibleItems = new ArrayList<>();
    /**
     * Every code from IdCodec.codes that passes isEntryEnabled, selected or not; AddFileFragment
     * serializes it for the type-500 entry.
     */
    private final List<AddFileOption> allItems = new ArrayList<>(20);
    /**
     * Starts from null tags and is replaced when the loaded settings contain a tags map.
     */
    private AddMenuRules.AddFileOptions tagFilter = new AddMenuRules.AddFileOptions(null);
    private BinderApi loader;
    private ImportView view;

    public ImportPresenter(Context context, String binderId, String requestedFrom) {
        this.binderId = binderId;
        this.entryFilter = new AddMenuRules.TabFilter(requestedFrom);
        preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
    }

    private boolean isEntryEnabled(final int type) {
        final boolean ret = entryFilter.isEnabled(type) && tagFilter.isAllowed(type) && AddMenuRules.EnabledItems.isEnabled(type)
                && AddMenuRules.VersionFilter.isEnabled(type);
        if (loader != null) {
            return ret && AddMenuRules.TodoVisibility.isVisible(loader.getSession(), type);
        }

        return ret;
    }

    private void loadTags() {
        if (loader != null) {
            loader.loadSettings(new Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> result) {
                    // When the tags key is absent, the previous tagFilter stays. Both success and
                    // error end in refreshItems.
                    if (result.containsKey("tags")) {
                        final Map<String, String> tags = (Map<String, String>) result.get("tags");
                        tagFilter = new AddMenuRules.AddFileOptions(tags);
                    }
                    refreshItems();
                }

                @Override
                public void onError(final int errorCode, final String errorMessage) {
                    refreshItems();
                }
            });
        }
    }

    private void refreshItems() {
        // Selection flags are reread from preferences on every refresh.
        final SparseBooleanArray ids = AddMenuRules.IdCodec.loadIds(preferences);

        visibleItems.clear();
        allItems.clear();

        // Type 0 and type 500 go only into visibleItems, never into allItems.
        if (isEntryEnabled(0)) {
            final AddFileOption entry = new AddFileOption(0, false);
            visibleItems.add(entry);
        }

        // Walks IdCodec.codes by key. A code that passes the filters always goes into allItems,
        // and into visibleItems only when its stored flag is set.
        for (int i = 0, size = AddMenuRules.IdCodec.codes.size(); i < size; i++) {
            int code = AddMenuRules.IdCodec.codes.keyAt(i);
            if(isEntryEnabled(code)) {
                final boolean enabled = AddMenuRules.IdCodec.isEnabled(code, ids);
                final AddFileOption entry = new AddFileOption(code, enabled);
                allItems.add(entry);
                if(enabled) {
                    // Cloud entries are shown but marked not enabled. The same object sits in
                    // allItems, so the flag change is seen there too.
                    if(AddMenuRules.isCloudType(code)) {
                        entry.setEnabled(false);
                    }
                    visibleItems.add(entry);
                }
            }
        }

        if (isEntryEnabled(500)) {
            // AddFileOption.DEFAULT is one shared instance, so the same object is added on every
            // refresh.
            final AddFileOption entry = AddFileOption.DEFAULT;
            visibleItems.add(entry);
        }

        // Without an attached view, the lists are still rebuilt and getItems reflects them.
        if (view != null) {
            view.setListItems(visibleItems);
        }
    }

    @Override
    public List<AddFileOption> getItems() {
        return allItems;
    }

    @Override
    public void onStateChanged(final boolean loaded) {
        loadTags();
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(final ImportView view) {
        this.view = view;
        // With a binder id, the view receives nothing until the metadata and settings loads
        // finish.
        visibleItems.clear();

        if (TextUtils.isEmpty(binderId)) {
            refreshItems();
        } else {
            // Any earlier loader is cleaned up before a new one replaces it, so a reattach does
            // not leave two loaders reporting to this presenter.
            if (loader != null) {
                loader.cleanup();
            }
            loader = new BinderLoader();
            loader.setListener(this);
            loader.fetchBinderMeta(binderId, null);
        }
    }

    @Override
    public void initialize(String from) {
        preferences.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void cleanup() {
        if (loader != null) {
            loader.cleanup();
            loader = null;
        }

        preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
        Log.d(TAG, "onSharedPreferenceChanged(), key={}", key);
        // Only the ids-v2 key triggers a refresh; other keys in the same preferences file are only
        // logged.
        if ("ids-v2".equals(key)) {
            refreshItems();
        }
    }

    @Override
    public void onBoardsLoaded(final List<BoardUser> boards) {

    }

    @Override
    public void onPagesLoaded(final List<BoardUser> pages) {

    }

    @Override
    public void onPagesChanged(final List<BoardUser> boardUserList) {

    }

    @Override
    public void onItemAdded(final BinderApi.ItemInfo itemInfo) {

    }

    @Override
    public void onPageUpdated(final BoardUser pageId, final long version) {

    }

    @Override
    public void onWarning(final int warnCode, final String warnMessage) {

    }

    @Override
    public void onSyncStarted() {

    }

    @Override
    public void onSyncFinished() {

    }

    @Override
    public void onCompleted2() {

    }

    @Override
    public void onReady() {

    }

    @Override
    public void onError2(final int errorCode, final String errorMessage) {

    }
}
