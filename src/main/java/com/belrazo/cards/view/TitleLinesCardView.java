/*
 * Card view for component id BB1 showing a title plus up to three optional lines, taken from the
 * component's title, line1, line2 and line3 fields. Each line is filled only when it is non-empty,
 * so empty lines leave their views as the layout defines them.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ComponentEntity;


public class TitleLinesCardView extends BaseTextCardView {

    public TitleLinesCardView(Context context, ComponentEntity component, String mode, boolean readOnly){
        super(context, component, mode, readOnly);
    }

    @Override
    public void bindData() {
        TextView title = (TextView) this.findViewById(R.id.tv_title);
        TextView line1 = (TextView) this.findViewById(R.id.tv_line1);
        TextView line2 = (TextView) this.findViewById(R.id.tv_line2);
        TextView line3 = (TextView) this.findViewById(R.id.tv_line3);

        if (entity != null) {
            // The title is set without an emptiness check.
            title.setText(entity.getTitle());

            String line1Text = entity.getLine1();
            String line2Text = entity.getLine2();
            String line3Text = entity.getLine3();

            if(!TextUtils.isEmpty(line1Text)) {
                line1.setText(line1Text);
            }

            if(!TextUtils.isEmpty(line2Text)) {
                line2.setText(line2Text);
                line2.setVisibility(VISIBLE);
            }

            if(!TextUtils.isEmpty(line3Text)) {
                line3.setText(line3Text);
                line3.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bb_1_d;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bb_1;
    }
}
