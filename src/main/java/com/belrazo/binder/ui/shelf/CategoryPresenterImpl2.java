/*
 * Loads the manageable categories through a ChatApi, pushes them to the attached CategoryView, and
 * sends rename and delete requests. initialize must run first to create the CategoryManager
 * service. Until then, and after cleanup nulls it, each action returns without doing anything.
 * attachView stores the view and loads the list, and a successful rename or delete loads it again,
 * so the view sees the change through setListItems. The callbacks check the view for null because
 * detachView may have cleared it before a reply arrives.
 */
package com.belrazo.binder.ui.shelf;

import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.account.ChatApi;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class CategoryPresenterImpl2 implements CategoryPresenter2 {

    private static final String TAG = "CategoryPresenterImpl2";
    private ChatApi service;
    private CategoryView view;

    private void loadCategories() {
        if (service != null) {
            // The completed list is filtered before it reaches the view: if default, A and B
            // arrive, only A and B are shown. On error nothing is passed on, so the view keeps its
            // current rows.
            service.subscribeCategories(new Callback<List<TeamCategory>>() {
                @Override
                public void onCompleted(List<TeamCategory> categories) {
                    // Default and special categories are not managed here
                    List<TeamCategory> filter = new ArrayList<>();
                    for (TeamCategory category : categories) {
                        if (!category.isCategoryTwenty() && !category.isCategoryThirty() && !category.isDefaultCategory()) {
                            filter.add(category);
                        }
                    }

                    if (view != null) {
                        view.setListItems(filter);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void cleanup() {
        // Releases the service once; later calls see null and do nothing.
        if (service != null) {
            service.cleanup();
            service = null;
        }
    }

    @Override
    public void initialize(Void argument) {
        Log.d(TAG, "initialize()");
        service = new CategoryManager();
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void attachView(CategoryView view) {
        Log.d(TAG, "attachView()");
        this.view = view;
        loadCategories();
    }

    @Override
    public void renameCategory(TeamCategory category, String name) {
        if (service == null)
            return;
        
        // Progress is shown before the request and hidden on both success and error, so each reply
        // ends the progress state as long as a view is still attached.
        if (view!=null)
            view.showProgress();
        
        service.updateCategory(category, name, new Callback<Void>() {
            @Override
            public void onCompleted(Void category) {
                Log.i(TAG, "updateCategoryName() success");
                if (view != null) {
                    view.hideProgress();
                }
                // Reloads the list so that the renamed category appears in it.
                loadCategories();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "updateCategoryName(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    @Override
    public void deleteCategory(TeamCategory category) {
        if (service == null)
            return;
        
        if (view!=null)
            view.showProgress();

        // Deleting a category is done through deleteCategory, with the same progress and reload
        // handling as rename.
        service.deleteCategory(category, new Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                    Log.i(TAG, "deleteCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    loadCategories();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteCategory(), errorCode={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });


    }
}
