/*
 * Card view for component id AE1 that binds a single text button from the first entry of the
 * component's button list; further entries are ignored. A null or empty list leaves the button as
 * the layout defines it, with no tag or click listener from bindData.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.widget.Button;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;


public class PlainButtonCardView extends BaseButtonCardView {

    public PlainButtonCardView(Context context, ComponentEntity component, String mode, boolean readOnly, CardViewFactory.CardActionListener listener){
        super(context, component, mode, readOnly, listener);
    }

    @Override
    public void bindData() {
        Button button = (Button) this.findViewById(R.id.button_1);
        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();

            if (buttons != null && !buttons.isEmpty()) {
                button.setText(buttons.get(0).getTitle());
                button.setTag(buttons.get(0));
                button.setOnClickListener(this);
            }
        }
    }

    /**
     * Same layout in detail and feed mode, unlike SingleButtonCardView, whose two modes use
     * different layouts.
     */
    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ae_1;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ae_1;
    }
}
