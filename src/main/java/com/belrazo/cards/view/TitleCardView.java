/*
 * Card view for component id BA1 that shows the component's text field in a single tv_title view,
 * with separate layouts for detail and feed mode.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;


public class TitleCardView extends BaseTextCardView {

    public TitleCardView(Context context, ComponentEntity component, String mode, boolean readOnly){
        super(context, component, mode, readOnly);
    }

    @Override
    public void bindData() {
        TextView title = (TextView) this.findViewById(R.id.tv_title);
        if (entity != null) {
            // Reads getText, not getTitle; a null entity leaves the layout's own text in place.
            title.setText(entity.getText());
        }
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ba_1_d;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ba_1;
    }
}
