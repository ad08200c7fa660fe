/*
 * Card view for component id AD1 that binds one text button from entry 0 of the component's button
 * list. The button is tagged with that ButtonEntity and sends clicks to this view. It differs from
 * PlainButtonCardView only in using separate detail and feed layouts.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.widget.Button;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;


public class SingleButtonCardView extends BaseButtonCardView {

    public SingleButtonCardView(Context context, ComponentEntity component, String mode, boolean readOnly, CardViewFactory.CardActionListener listener){
        super(context, component, mode, readOnly, listener);
    }

    @Override
    public void bindData() {
        Button button = (Button) this.findViewById(R.id.button_1);
        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();
            // A null or empty list binds nothing, and entries after the first are ignored.
            if (buttons != null && !buttons.isEmpty()) {
                button.setText(buttons.get(0).getTitle());
                button.setTag(buttons.get(0));
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * The detail layout is layout_ad_1_d; the feed layout is layout_ad_1.
     */
    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ad_1_d;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ad_1;
    }
}
