/*
 * Bridges the category manager and a CategoryView. initialize must run first, because it creates
 * the manager and registers this presenter as its listener and on the bus. attachView then
 * subscribes to the full category list, which arrives through setListItems. Later additions,
 * updates and removals reach the view through the listener methods. Create, rename and delete go
 * to the manager with callbacks that hide progress and log the outcome.
 */
package com.belrazo.binder.category;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.account.ChatApi;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Connects CategoryManager to the view. Every callback checks view, since the view may be
 * detached by the time it runs.
 */
public class CategoryPresenterImpl extends BasePresenter<CategoryView, Void>
        implements CategoryPresenter, ChatApi.ChatListener {

    private static final String TAG = "CategoryPresenterImpl";
    /**
     * Declared as ChatApi but holds a CategoryManager. It is null until initialize runs, so every
     * use is guarded.
     */
    private ChatApi categoryManager;

    @Override
    public void initialize(Void aVoid) {
        EventBusHolder.getBus().register(this);
        this.categoryManager = new CategoryManager();
        // The listener is set here, before attachView subscribes, so added, updated and removed
        // lists always have a receiver.
        categoryManager.setListener(this);
    }

    @Override
    public void onCategoriesAdded(List<TeamCategory> models) {
        if (view != null) {
            view.addCategories(models);
        }
    }

    @Override
    public void onCategoriesUpdated(List<TeamCategory> models) {
        if (view != null) {
            // Updates only trigger a redraw; the models are handed over, but the fragment's
            // refreshList does not use them.
            view.refreshList(models);
        }
    }

    @Override
    public void onCategoriesRemoved(List<TeamCategory> models) {
        if (view != null) {
            view.removeCategories(models);
        }
    }

    /**
     * Undoes initialize: unregisters from the bus and cleans up the manager.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        EventBusHolder.getBus().unregister(this);
        if (null != categoryManager) {
            categoryManager.cleanup();
        }
    }

    @Override
    public void attachView(CategoryView view) {
        // super.attachView runs first so view is set before the subscription can deliver results.
        super.attachView(view);

        if (null != categoryManager) {
            // A new subscription is made on every attach. Its result goes to setListItems, and
            // errors are only logged.
            categoryManager.subscribeCategories(new Callback<List<TeamCategory>>() {

                @Override
                public void onCompleted(List<TeamCategory> result) {
                    if (CategoryPresenterImpl.this.view != null) {
                        CategoryPresenterImpl.this.view.setListItems(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeCategories(), errorCode={}, message={}",
                            errorCode, message);
                }
            });
        }
    }

    @Override
    public void createCategory(String name) {
        if (null != categoryManager) {
            // No showProgress here, since the fragment shows its own indicator before calling.
            // Progress is hidden on both outcomes before the view is told.
            categoryManager.createCategory(name, new Callback<TeamCategory>() {

                @Override
                public void onCompleted(TeamCategory result) {
                    Log.i(TAG, "createCategory() success");
                    hideProgress();
                    if (view != null) {
                        view.showCategoryCreated(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createCategory(), errorCode={}, message={}",
                            errorCode, message);
                    hideProgress();
                    if (view != null) {
                        view.showError(errorCode, message);
                    }
                }
            });
        }
    }

    @Override
    public void updateCategoryName(TeamCategory category, String newName) {
        if (null != categoryManager) {
            // Progress shows before the request and hides on either outcome. The view is not told
            // the result, so any list change has to come through the listener methods.
            showProgress();
            categoryManager.updateCategory(category, newName, new Callback<Void>() {

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateCategoryName(), errorCode={}, message={}",
                            errorCode, message);
                    hideProgress();
                }

                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "updateCategoryName() success");
                    hideProgress();
                }
            });
        }

    }

    @Override
    public void deleteCategory(TeamCategory category) {
        if (null != categoryManager) {
            // Same pattern as renaming: progress wraps the request and the outcome is only logged.
            showProgress();
            categoryManager.deleteCategory(category, new Callback<Void>() {

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteCategory(), errorCode={}, message={}",
                            errorCode, message);
                    hideProgress();
                }

                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "deleteCategory() success");
                    hideProgress();
                }
            });
        }
    }

}
