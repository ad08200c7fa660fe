package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.base.BaseContactAdapter;
import com.belrazo.binder.model.vo.SelectableEntity;
import com.belrazo.binder.ui.util.DisplayNames;

/**
 * The dialpad's suggestions: each contact whose number holds the typed digits, with the number
 * that matched (its flag says which: selected mobile, checked extension, hidden work phone).
 */
public class DialpadAdapter extends BaseContactAdapter<SelectableEntity> {

    public DialpadAdapter(Context context) {
        super(context);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent, int viewType) {
        return inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        SelectableEntity entity = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(DisplayNames.getDisplayName(entity));
        String number = entity.getSelected() ? entity.getPhoneNumber()
                : entity.getChecked() ? entity.getExtensionPhoneNumber() : entity.getWorkPhoneNumber();
        ((TextView) view.findViewById(android.R.id.text2)).setText(number);
    }
}
