/*
 * Drives the add-binders screen. initialize creates the repositories, attachView loads the user's
 * binders, filters them and hands them to the view, and addBinders assigns the chosen binders to a
 * category. When a topic was set, a category with that name is created first and the binders go
 * into it; otherwise the category from initialize is used. Every UI call checks view for null,
 * because detachView can clear it while a request is still running.
 */
package com.belrazo.binder.ui.shelf;

import android.text.TextUtils;

import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.account.ChatApi;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.CategoryUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The <code>CategoryPresenterImpl</code> class contains Category specific business logic which will be displayed in UI
 */
public class CategoryPresenterImpl implements CategoryPresenter {
    private static final String TAG = "CategoryPresenterImpl";

    private AddBindersView view;
    private MemberService binderRepository;
    private ChatApi categoryRepository;
    private TeamCategory category = null;
    private String topic = null;

    /**
     * Count of assignToCategory callbacks still outstanding. The screen closes when it reaches
     * zero.
     */
    private int pendingCount = 0;

    @Override
    public void initialize(TeamCategory category) {
        Log.d(TAG, "initialize()");

        this.category = category;
        this.binderRepository = new BinderRepositoryImpl();
        this.categoryRepository = new CategoryManager();
    }

    @Override
    public void attachView(AddBindersView view) {
        Log.d(TAG, "attachView()");
        this.view = view;
        loadBinders();
    }

    @Override
    public void setInitialTopic(String initialTopic) {
        this.topic = initialTopic;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        // After cleanup, loadBinders and createCategory do nothing, and addBindersToCategory with
        // a non-empty selection only closes the screen.
        if (binderRepository != null) {
            binderRepository.cleanup();
            binderRepository = null;
        }
        if (categoryRepository != null) {
            categoryRepository.cleanup();
            categoryRepository = null;
        }
        category = null;
    }

    @Override
    public void addBinders(List<UserBoard> selectedBinders) {
        if (!TextUtils.isEmpty(topic)) {
            createCategory(topic, selectedBinders);
        } else {
            addBindersToCategory(category, selectedBinders);
        }
    }

    public void addBindersToCategory(final TeamCategory category, final List<UserBoard> selectedBinders) {
        // An empty or null selection closes the screen without sending any request.
        if (selectedBinders == null || selectedBinders.isEmpty()) {
            if (view != null) {
                view.close();
            }
            return;
        }

        // When there is no category (none was passed to initialize and no topic was set) or
        // cleanup has cleared the repository, the screen simply closes.
        if (categoryRepository != null && category != null) {
            if (view != null) {
                view.showProgress();
            }
            // Set once to the selection size before any request starts. Each callback, whether
            // success or error, counts down by one, so with 3 binders the third callback reaches 0
            // and finishes. Failed assignments are only logged.
            pendingCount = selectedBinders.size();
            for (UserBoard binder : selectedBinders) {
                categoryRepository.assignToCategory(binder, category, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        pendingCount--;
                        if (pendingCount == 0)
                            finishAddingBinders();
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "Error Set Category errorCode {} message {}", errorCode, message);
                        pendingCount--;
                        if (pendingCount == 0)
                            finishAddingBinders();
                    }
                });
            }
        } else {
            if (view != null) {
                view.close();
            }
        }
    }

    public void finishAddingBinders() {
        if (view != null) {
            view.hideProgress();
        }
        // Reset to 0 so that a later addBinders starts from a clean count. Progress is hidden
        // before the screen closes.
        pendingCount = 0;
        if (view != null) {
            view.close();
        }

    }


    private void loadBinders() {
        if (binderRepository != null) {
            if (view != null) {
                view.showProgress();
            }

            binderRepository.retrieveBinders(true, new Callback<Collection<UserBoard>>() {
                @Override
                public void onCompleted(Collection<UserBoard> binders) {
                    if (view != null) {
                        view.hideProgress();
                    }

                    // The result is copied into a new list before filtering. On error, only the
                    // progress indicator is hidden and the view receives no list.
                    filterBinders(new ArrayList<UserBoard>(binders));
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }

    }

    private void filterBinders(List<UserBoard> binders) {
        List<UserBoard> filterList = new ArrayList<>();
        for (UserBoard binder : binders) {
            // Conversations with exactly two members are left out of the list.
            if (binder.isConversation() && binder.getTotalMembers() == 2) {
                continue;
            }

            TeamCategory binderCat = binder.getCategory();
            // When a target category is known, binders already in that category are dropped; with
            // no category, every remaining binder is kept.
            if (category != null) {
                if (!CategoryUtils.isSameCategory(category, binderCat)) {
                    filterList.add(binder);
                }
            } else {
                filterList.add(binder);
            }
        }

        if (view != null) {
            view.showBinders(filterList);
        }
    }

    private void createCategory(String name, final List<UserBoard> selectedBinders) {
        if (categoryRepository != null) {
            if (view != null) {
                view.showProgress();
            }
            categoryRepository.createCategory(name, new Callback<TeamCategory>() {
                @Override
                public void onCompleted(TeamCategory category) {
                    Log.i(TAG, "createCategory() success");
                    if (view != null) {
                        view.hideProgress();
                    }
                    // The binders go into the newly created category. If creation fails, progress
                    // is hidden and the screen stays open.
                    addBindersToCategory(category, selectedBinders);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createCategory(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }
}
