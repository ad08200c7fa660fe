/*
 * Reuses the category list as a chooser. Tapping a row or creating a category closes the screen
 * first, then posts the category on the bus with code 130. The action bar offers Back, plus a
 * create button only when editing is enabled; everything else is inherited.
 */
package com.belrazo.binder.category;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.belrazo.binder.R;
import com.belrazo.binder.base.ActionBarConfig;
import com.belrazo.binder.config.BooleanResourceCache;
import com.belrazo.binder.event.BusEvent;
import com.belrazo.binder.event.EventBusHolder;
import com.belrazo.binder.model.entity.TeamCategory;
import com.belrazo.binder.ui.widget.ActionBarView;

public class CategoryPickerFragment extends CategoryListFragment {

    @Override
    public void showCategoryCreated(TeamCategory category) {
        // Closes before posting and, unlike the parent, does not check the keyboard.
        closeCategoryView();
        if (adapter != null) {
            BusEvent event = new BusEvent(category, 130);
            EventBusHolder.getBus().post(event);
        }
        return;
    }

    @Override
    public void showError(int errorCode, String errorMsg) {

    }

    @Override
    public ActionBarConfig getActionBarConfig(boolean landscape) {
        return new ActionBarConfig() {
            @Override
            public void configure(ActionBarView v) {
                v.setTitle(R.string.Categories);
                v.setLeftButtonText(R.string.Back);
                if (BooleanResourceCache.getInstance().isEnabled(R.bool.enable_edit_category)) {
                    v.setRightImageButton(R.drawable.create_conversation);
                } else {
                    v.hideRightButton();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back closes directly without hiding the keyboard; the image button still reaches the
        // parent's create dialog.
        if (R.id.btn_left_text == id) {
            closeCategoryView();
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Closes first, then posts the tapped category.
        closeCategoryView();
        if (null != adapter) {
            TeamCategory category = adapter.getItem(position);
            BusEvent event = new BusEvent(category, 130);
            EventBusHolder.getBus().post(event);
        }

    }

}
