/*
 * Card view for component id BC1 that fills a left and a right column from the component's
 * left_col and right_col ColumnEntity values. Each column has a title and two optional lines. Both
 * columns go through the same steps: the title is set directly, and each line is filled and made
 * VISIBLE only when non-empty. Detail and feed use separate layouts.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.belrazo.cards.R;
import com.belrazo.cards.entity.ColumnEntity;
import com.belrazo.cards.entity.ComponentEntity;


public class TwoColumnCardView extends BaseTextCardView {

    public TwoColumnCardView(Context context, ComponentEntity component, String mode, boolean readOnly){
        super(context, component, mode, readOnly);
    }

    @Override
    public void bindData() {
        TextView leftTitle = (TextView) this.findViewById(R.id.tv_left_title);
        TextView leftLine1 = (TextView) this.findViewById(R.id.tv_left_line_1);
        TextView leftLine2 = (TextView) this.findViewById(R.id.tv_left_line_2);


        TextView rightTitle = (TextView) this.findViewById(R.id.tv_right_title);
        TextView rightLine1 = (TextView) this.findViewById(R.id.tv_right_line_1);
        TextView rightLine2 = (TextView) this.findViewById(R.id.tv_right_line_2);

        if (entity != null) {
            // Both columns are used without a null check, so the component must supply left_col
            // and right_col.
            ColumnEntity leftColumn = entity.getLeft_col();
            ColumnEntity rightColumn = entity.getRight_col();

            leftTitle.setText(leftColumn.getTitle());

            String leftLine1Text = leftColumn.getLine1();
            String leftLine2Text = leftColumn.getLine2();

            // TextUtils.isEmpty treats null and "" alike, so a missing line keeps the layout's
            // text and visibility. Example: line1 "A" with line2 null shows only the first line.
            if(!TextUtils.isEmpty(leftLine1Text)) {
                leftLine1.setText(leftLine1Text);
                leftLine1.setVisibility(VISIBLE);
            }

            if(!TextUtils.isEmpty(leftLine2Text)) {
                leftLine2.setText(leftLine2Text);
                leftLine2.setVisibility(VISIBLE);
            }

            // The right column repeats the left column's steps against its own views.
            rightTitle.setText(rightColumn.getTitle());

            String rightLine1Text = rightColumn.getLine1();
            String rightLine2Text = rightColumn.getLine2();

            if(!TextUtils.isEmpty(rightLine1Text)) {
                rightLine1.setText(rightLine1Text);
                rightLine1.setVisibility(VISIBLE);
            }

            if(!TextUtils.isEmpty(rightLine2Text)) {
                rightLine2.setText(rightLine2Text);
                rightLine2.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_bc_1_d;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_bc_1;
    }
}
