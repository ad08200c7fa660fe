/*
 * Card view for component id AI1 that renders one tappable text row per ButtonEntity, stacked in
 * the layout_items container. bindData inflates layout_ai_1_item for each entry in list order. It
 * sets the row's title, tags the row with its entity and registers this view as the click
 * listener, so the card grows with the number of buttons.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;


public class ButtonListCardView extends BaseButtonCardView {

    public ButtonListCardView(Context context, ComponentEntity component, String mode, boolean readOnly, CardViewFactory.CardActionListener listener){
        super(context, component, mode, readOnly, listener);
    }

    @Override
    public void bindData() {
        LinearLayout itemsLayout = (LinearLayout)findViewById(R.id.layout_items);
        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();


            // No fixed limit: three entries produce three rows, in list order.
            for (ButtonEntity button: buttons) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                // Inflated without a parent, so addView gives the row the container's default
                // layout params.
                TextView buttonView = (TextView) inflater.inflate(R.layout.layout_ai_1_item,null,false);

                buttonView.setText(button.getTitle());
                buttonView.setTag(button);
                buttonView.setOnClickListener(this);
                itemsLayout.addView(buttonView);
            }
        }
    }

    /**
     * Both modes share layout_ai_1.
     */
    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ai_1;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ai_1;
    }
}
