/*
 * Lets the user pick binders from a searchable list and add them to a category, handing loading
 * and saving to a CategoryPresenter. onCreate builds the presenter from the fragment arguments.
 * onViewCreated creates the list adapter and then attaches the view, which starts loading and
 * later calls back into showBinders; onDestroyView detaches it again. The right action bar button
 * passes the adapter's selected binders to the presenter, which ends the screen through close when
 * it is done.
 */
package com.belrazo.binder.ui.shelf;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.base.ActionBarProvider;
import com.belrazo.binder.base.BaseSupportFragment;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.model.entity.UserBoard;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.binder.ui.vo.CategoryVo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;

import java.util.List;

import org.parceler.Parcels;

/**
 * The <code>AddBindersFragment</code> class lets the user select Binders and adds them to a category.
 * The category is taken from the arguments, or created from the initial topic when one is given.
 */
public class AddBindersFragment extends BaseSupportFragment implements AddBindersView, ActionBarProvider, View.OnClickListener {

    private CategoryPresenter presenter;
    private BinderSelectAdapter adapter = null;
    private String initialTopic = null;
    private ClearableEditText searchEditText;

    public void exitScreen() {
        NavigationUtils.finishActivity(getActivity());
    }

    @Override
    public void showBinders(List<UserBoard> binders) {
        // Calls made before the adapter exists, or with a null list, are dropped. Automatic change
        // notification is turned off while the list is cleared, refilled and sorted, so the
        // refresh comes from the single explicit notifyDataSetChanged.
        if (adapter != null && binders != null) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            adapter.addAll(binders);
            adapter.sortBinders();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void close() {
        exitScreen();
    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean isDeepAction) {
        return new ActionBarConfig() {
            @Override
            public void configure(@NonNull ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Select);
                actionBarView.setRightButtonText(R.string.Completed);
                actionBarView.setLeftButtonText(R.string.Back);
                // Both buttons are shown only when no initial topic was given; with a topic, the
                // labels are set but this config shows neither button.
                if (TextUtils.isEmpty(initialTopic)) {
                    actionBarView.showLeftButton();
                    actionBarView.showRightButton();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (R.id.btn_right_text == i) {
            // Complete
            if (presenter != null && adapter != null) {
                // The adapter's selection is passed as is. The presenter then either creates a
                // category from the initial topic or adds to the existing category; an empty
                // selection just closes the screen.
                List<UserBoard> selectedBinders = adapter.getSelectedBinders();
                presenter.addBinders(selectedBinders);
            }
        } else if (R.id.btn_left_text == i) {
            // Back
            hideKeyboard();
            NavigationUtils.goBack(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TeamCategory category = null;
        // Assumes the fragment always has an arguments bundle. The category arrives as a
        // Parceler-wrapped CategoryVo and is turned into an entity; without that key, the
        // presenter gets a null category.
        if (super.getArguments().containsKey("UserCategoryVO")) {
            Parcelable categoryParcelable = super.getArguments().getParcelable("UserCategoryVO");
            CategoryVo bundleCategory = Parcels.unwrap(categoryParcelable);
            category = bundleCategory.toEntity();
        }

        presenter = new CategoryPresenterImpl();
        // initialize must run before attachView in onViewCreated, because it creates the
        // repositories that loading and saving use.
        presenter.initialize(category);

        if (super.getArguments().containsKey("initial_topic")) {
            initialTopic = super.getArguments().getString("initial_topic");
            presenter.setInitialTopic(initialTopic);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_add_binders, container, false);
    }

    @Override
    public void onDestroyView() {
        // Detaching before the view is destroyed means presenter callbacks that arrive later find
        // a null view and skip their UI updates.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before presenter.attachView, which loads binders and calls
        // showBinders. showBinders ignores calls while the adapter is null.
        adapter = new BinderSelectAdapter(getActivity());
        getListView().setAdapter(adapter);

        searchEditText = (ClearableEditText) view.findViewById(R.id.et_search);
        searchEditText.setOnEventListener(new ClearableEditText.OnSearchEventListener() {
            @Override
            public void onSearchTextChanged(String text) {
                // Filtering runs on every text change, and clearing the field also hides the
                // keyboard.
                if (adapter != null) {
                    adapter.setFilterText(text);
                    adapter.applyFilter();
                    if (TextUtils.isEmpty(text)) {
                        KeyboardUtils.hideKeyboard(getActivity(), searchEditText);
                    }
                }
            }

            public void onSearchAction() {

            }
        });

        if (presenter != null) {
            presenter.attachView(this);
        }
    }

    protected void hideKeyboard() {
        KeyboardUtils.hideKeyboard(getActivity());
    }
}
