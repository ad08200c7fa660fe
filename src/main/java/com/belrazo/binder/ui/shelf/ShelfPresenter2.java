/*
 * Builds and maintains the shelf's list of contact groups and pushes it to the attached ShelfView.
 * initialize registers on the event bus and creates the binder and category repositories with this
 * as their listener. attachView then subscribes to categories and binders, and cleanup releases
 * both repositories and unregisters. The categories list is shared state: it is created when the
 * category subscription completes, filled by distributeBinders and edited by the repository
 * callbacks, mostly while holding its lock. A binder chosen through onCategorySelected is assigned
 * to a category when a bus event with code 130 arrives.
 */
package com.belrazo.binder.ui.shelf;


import com.squareup.otto.Subscribe;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.account.BinderRepositoryImpl;
import com.belrazo.binder.account.Callback;
import com.belrazo.binder.account.CategoryManager;
import com.belrazo.binder.account.ChatApi;
import com.belrazo.binder.account.MemberService;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.CategoryUtils;
import com.belrazo.binder.ui.util.SessionUtils;
import com.belrazo.binder.ui.vo.ContactGroup;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ShelfPresenter2 implements ShelfPresenter, MemberService.MemberListener, ChatApi.ChatListener {
    private final static String TAG = "ShelfPresenter2";

    /**
     * Null while detached, so each redraw checks it first.
     */
    private ShelfView view;
    private MemberService binderRepository;
    private ChatApi categoryRepository;
    private List<ContactGroup> categories;
    /**
     * Set by onCategorySelected and cleared once the assignment started for event 130 finishes,
     * whether it succeeds or fails.
     */
    private UserBoard pendingBinder = null;
    private boolean includeHidden = false;

    @Override
    public void initialize(Void arg) {
        Log.d(TAG, "initialize()");
        // initialize must run before attachView, because attachView uses the categoryRepository
        // created here.
        EventBusHolder.getBus().register(this);
        binderRepository = new BinderRepositoryImpl();
        binderRepository.setBinderListener(this);
        categoryRepository = new CategoryManager();
        categoryRepository.setListener(this);
    }


    @Override
    public void attachView(ShelfView view) {
        this.view = view;
        subscribeCategories();
        retrieveBinders();
        // If categories is still null here, nothing is shown until a later callback redraws.
        if (this.view != null && categories != null) {
            this.view.showCategories(categories);
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void cleanup() {
        // Each repository is nulled after cleanup, which makes the null checks in retrieveBinders
        // and the event handler skip further requests.
        if (binderRepository != null) {
            binderRepository.cleanup();
            binderRepository = null;
        }
        if (categoryRepository != null) {
            categoryRepository.cleanup();
            categoryRepository = null;
        }
        pendingBinder = null;
        EventBusHolder.getBus().unregister(this);
    }

    private void subscribeCategories() {
        categoryRepository.subscribeCategories(new Callback<List<TeamCategory>>() {
            @Override
            public void onCompleted(List<TeamCategory> threads) {
                // Each completion replaces the list. Recent people and favorites come first,
                // followed by one group per accepted team category.
                categories = new ArrayList<>();
                synchronized (categories) {
                    ContactGroup recent = ContactGroup.recentPeople();
                    categories.add(recent);
                    ContactGroup favorites = ContactGroup.favorites();
                    categories.add(favorites);
                    ContactGroup category;
                    for (TeamCategory teamCategory : threads) {
                        // The condition reads as (not twenty and not thirty) or includeHidden, so
                        // categories flagged twenty or thirty are skipped unless includeHidden is
                        // true.
                        if (!teamCategory.isCategoryTwenty() && !teamCategory.isCategoryThirty() || includeHidden) {
                            category = ContactGroup.of(teamCategory);
                            categories.add(category);
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeCategories(), errorCode={}, message={}", errorCode, message);
            }
        });

    }


    private void retrieveBinders() {
        if (binderRepository != null) {
            binderRepository.subscribeBinders(true, new Callback<Collection<UserBoard>>() {

                @Override
                public void onCompleted(Collection<UserBoard> binders) {
                    // The collection is copied into a list. If categories has not been built yet,
                    // distributeBinders ignores it.
                    distributeBinders(new ArrayList<>(binders));
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "retrieveBinders(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Caller holds the categories lock. A favorite is added to each type 4 group. The first
     * matching type 5 group, or type 3/0 group of the same category, takes the binder and later
     * ones are skipped, so the binder lands in at most one of those.
     */
    private void addBinderToCategories(UserBoard binder) {
        if (categories == null) {
            return;
        }

        boolean placed = false;
        for (ContactGroup category : categories) {
            // group type 4 collects favorites
            if (binder.isFavorite() && category.getType() == 4) {
                category.getPeople().add(binder);
            }
            // group type 5 collects one-to-one conversations
            if (!placed && binder.isConversation() && binder.getTotalMembers() == 2 && category.getType() == 5) {
                category.getPeople().add(binder);
                placed = true;
            } else if (!placed && (category.getType() == 3 || category.getType() == 0)
                    && CategoryUtils.isSameCategory(binder.getCategory(), category.getCategory())) {
                category.getPeople().add(binder);
                placed = true;
            }
        }
    }

    private void removeBinderFromCategories(UserBoard binder) {
        synchronized (categories) {
            if (categories == null) {
                return;
            }
            for (ContactGroup category : categories) {
                List<UserBoard> people = category.getPeople();
                if (people == null) {
                    continue;
                }
                // Only the first matching entry in each group is removed, which matches
                // addBinderToCategories adding a binder at most once to each group per call.
                Iterator<UserBoard> iterator = people.iterator();
                while (iterator.hasNext()) {
                    if (SessionUtils.isSameEntity(binder, iterator.next())) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onBindersAdded(List<UserBoard> binders) {
        if (binders != null) {
            distributeBinders(binders);
        }
    }

    @Override
    public void onBindersUpdated(List<UserBoard> binders) {
        // An update is handled as a removal from every group followed by redistribution, so a
        // binder whose category or favorite flag changed moves to its new groups.
        if (categories != null && binders != null) {
            for (UserBoard binder : binders) {
                removeBinderFromCategories(binder);
            }
            distributeBinders(binders);
        }
    }

    @Override
    public void onBindersRemoved(List<UserBoard> binders) {
        if (categories == null || binders == null) {
            return;
        }
        for (UserBoard binder : binders) {
            removeBinderFromCategories(binder);
        }
        // Removal redraws directly without redistributing, so favorites or recent-people groups
        // that became empty are not dropped here.
        if (view != null) {
            view.showCategories(categories);
        }
    }

    @Override
    public void onCategoriesRemoved(List<TeamCategory> threads) {
        if (categories == null) {
            return;
        }
        synchronized (categories) {
            List<UserBoard> binders = new ArrayList<>();
            // Only the first group that matches each removed category is taken out. The break is
            // also needed because removing from categories and then continuing its for-each loop
            // would throw ConcurrentModificationException.
            for (TeamCategory teamCategory : threads) {
                for (ContactGroup category : categories) {
                    if (CategoryUtils.isSameCategory(teamCategory, category.getCategory())) {
                        binders.addAll(category.getPeople());
                        categories.remove(category);
                        break;
                    }
                }
            }

            // move binders of the removed category to the group of type 0
            if (binders != null && !binders.isEmpty()) {
                // If no type 0 group exists, the collected binders are not added anywhere.
                for (ContactGroup category : categories) {
                    if (category.getType() == 0) {
                        category.getPeople().addAll(binders);
                        break;
                    }
                }
            }
            if (view != null) {
                view.showCategories(categories);
            }
        }
    }

    @Override
    public void onCategoriesAdded(List<TeamCategory> threads) {
        if (categories == null) {
            return;
        }
        synchronized (categories) {
            // New groups are appended after the existing ones, and no binders are distributed into
            // them here.
            for (TeamCategory teamCategory : threads) {
                ContactGroup contactGroup = ContactGroup.of(teamCategory);
                categories.add(contactGroup);
            }
            if (view != null) {
                view.showCategories(categories);
            }
        }

    }

    /**
     * Only redraws; groups are not rebuilt from the changed categories.
     */
    @Override
    public void onCategoriesUpdated(List<TeamCategory> threads) {
        if (categories == null) {
            return;
        }
        if (view != null) {
            view.showCategories(categories);
        }
    }

    @Override
    public void onCategorySelected(UserBoard userBinder) {
        pendingBinder = userBinder;
    }

    @Subscribe
    public void onSubscribeEvent(BusEvent event) {

        switch (event.getCode()) {
            // Code 130 carries the chosen TeamCategory as its payload. The handler acts only when
            // a binder is pending and the category repository still exists.
            case 130: {
                TeamCategory category = (TeamCategory) event.getPayload();
                if (category != null && categoryRepository != null && pendingBinder != null) {
                    if (view != null) {
                        // Progress is shown before the assignment and hidden in both the success
                        // and the error callback.
                        view.showProgress();
                    }
                    categoryRepository.assignToCategory(pendingBinder, category, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            if (view != null) {
                                view.hideProgress();
                            }
                            pendingBinder = null;
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "assignToCategory() errorCode {} message {}", errorCode, message);
                            if (view != null) {
                                view.hideProgress();
                            }
                            pendingBinder = null;
                        }
                    });
                }
                break;
            }

        }
    }

    private void distributeBinders(List<UserBoard> binders) {
        if (categories == null) {
            return;
        }
        synchronized (categories) {
            // Placement runs first so that the emptiness checks below see the new binders.
            for (UserBoard binder : binders) {
                addBinderToCategories(binder);
            }
            boolean removeFavorites = false;
            boolean removeRecentPeople = false;
            for (ContactGroup category : categories) {
                // Type 1 and type 2 groups are not filled by placement; instead they are refilled
                // asynchronously from the repository for their category.
                if (category.getType() == 1 || category.getType() == 2) {
                    loadCategoryBinders(category);
                    continue;
                }

                if (category.getType() == 4) {
                    if (category.getPeople().isEmpty()) {
                        removeFavorites = true;
                    }
                    continue;
                }
                if (category.getType() == 5) {
                    if (category.getPeople().isEmpty()) {
                        removeRecentPeople = true;
                    }
                    continue;
                }
            }

            // Empty favorites and recent-people groups are removed only after the loop, because
            // removing them during the for-each would break the iteration.
            if (removeFavorites) {
                categories.remove(ContactGroup.FAVORITES);

            }

            if (removeRecentPeople) {
                categories.remove(ContactGroup.RECENT_PEOPLE);
            }
            if (view != null) {
                view.showCategories(categories);
            }
        }
    }

    private void loadCategoryBinders(ContactGroup contactGroup) {
        categoryRepository.retrieveBinders(contactGroup.getCategory(), new Callback<List<UserBoard>>() {
            @Override
            public void onCompleted(List<UserBoard> binders) {
                // The callback takes the shared lock and then replaces the group's contents with
                // the fetched binders, so repeated loads do not pile up duplicates.
                synchronized (categories) {
                    contactGroup.getPeople().clear();
                    contactGroup.getPeople().addAll(binders);
                    if (view != null) {
                        view.showCategories(categories);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "retrieveBinders(), errorCode={}, message={}", errorCode, message);
            }
        });
    }
}
