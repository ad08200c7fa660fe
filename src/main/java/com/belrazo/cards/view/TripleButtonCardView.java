/*
 * Card view for component id AA1 that binds up to three text buttons, with dividers between them.
 * Each button is tagged with its ButtonEntity and wired to this view. Buttons 2 and 3 and their
 * dividers are switched to VISIBLE only when matching entries exist, so the number of entries sets
 * how many of them show. Detail and feed modes use separate layouts.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;


public class TripleButtonCardView extends BaseButtonCardView {

    public TripleButtonCardView(Context context, ComponentEntity component, String mode, boolean readOnly, CardViewFactory.CardActionListener listener){
        super(context, component, mode, readOnly, listener);
    }

    @Override
    public void bindData() {
        Button button1 = (Button) this.findViewById(R.id.button_1);
        Button button2 = (Button) this.findViewById(R.id.button_2);
        Button button3 = (Button) this.findViewById(R.id.button_3);

        // Dividers are null-checked before use, so a layout may omit them.
        View divider2 = this.findViewById(R.id.divider_2);
        View divider3 = this.findViewById(R.id.divider_3);
        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();

            if (buttons != null && !buttons.isEmpty()) {

                // Bound from the last entry down. The order does not change the result, because
                // each block touches different views. Example: two entries show button2 and
                // divider_2, and leave button3 and divider_3 as laid out.
                if (buttons.size() >= 3) {
                    button3.setText(buttons.get(2).getTitle());
                    button3.setTag(buttons.get(2));
                    button3.setOnClickListener(this);
                    button3.setVisibility(View.VISIBLE);

                    if(divider3 != null)
                        divider3.setVisibility(View.VISIBLE);
                }

                if (buttons.size() >= 2) {
                    button2.setText(buttons.get(1).getTitle());
                    button2.setTag(buttons.get(1));
                    button2.setOnClickListener(this);
                    button2.setVisibility(View.VISIBLE);

                    if(divider2 != null)
                        divider2.setVisibility(View.VISIBLE);
                }

                // Entry 0 binds button1 whenever the list is non-empty; button1's visibility is
                // not touched here.
                button1.setText(buttons.get(0).getTitle());
                button1.setTag(buttons.get(0));
                button1.setOnClickListener(this);
            }
        }
    }

    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_aa_1_d;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_aa_1;
    }
}
