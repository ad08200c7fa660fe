/*
 * Adds to BaseView2 a list of AddFileOption items, icon and title resource ids by position, and
 * opening one item with a Bundle.
 */
package com.belrazo.binder.n.contract;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.base.BaseView2;
import com.belrazo.binder.ui.vo.AddFileOption;

import java.util.List;

public interface PagerContract extends BaseView2 {

    List<AddFileOption> getItems();

    void openItem(Context mContext, int position, Bundle data);

    int getIconResId(int position);

    int getTitleResId(int position);
}
