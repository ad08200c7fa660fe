package com.belrazo.binder.fileimport;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseBooleanArray;

import com.belrazo.binder.base.BasePresenter;
import com.belrazo.binder.ui.vo.AddFileOption;

import java.util.List;

/**
 * The repositories screen's presenter: shows the add-file entries it was given and saves which are
 * switched on, in the "apps" preferences the add-file menu reads ("ids-v2").
 */
public class BinderOptionsPresenter extends BasePresenter<ImportView, List<AddFileOption>> {

    private final SharedPreferences preferences;
    private final List<AddFileOption> options;

    public BinderOptionsPresenter(Context context, List<AddFileOption> options) {
        this.preferences = context.getSharedPreferences("apps", Context.MODE_PRIVATE);
        this.options = options;
    }

    @Override
    public void attachView(ImportView view) {
        super.attachView(view);
        view.setListItems(options);
    }

    /**
     * Each option's on/off state is saved under its type; the add-file menu rebuilds on the change.
     */
    public void saveEntries(List<AddFileOption> entries) {
        SparseBooleanArray ids = new SparseBooleanArray(entries.size());
        for (AddFileOption option : entries) {
            ids.put(option.getType(), option.isSelected());
        }
        AddMenuRules.IdCodec.saveIds(preferences, ids);
    }
}
