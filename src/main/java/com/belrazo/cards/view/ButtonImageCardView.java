/*
 * Card view for component id AG1 that pairs a text button with an image button, both bound from
 * the component's button list. bindData tags each control with its ButtonEntity and registers this
 * view as its click listener; the layout id comes from the two overrides below.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.widget.Button;
import android.widget.ImageButton;

import com.bumptech.glide.Glide;
import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;


public class ButtonImageCardView extends BaseButtonCardView {

    public ButtonImageCardView(Context context, ComponentEntity component, String mode, boolean readOnly, CardViewFactory.CardActionListener listener){
        super(context, component, mode, readOnly, listener);
    }

    @Override
    public void bindData() {
        Button button = (Button) this.findViewById(R.id.button_1);
        ImageButton button2 = (ImageButton) this.findViewById(R.id.img_button_1);
        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();

            // Entry 1 is read only when the list holds at least two entries.
            if (buttons != null && !buttons.isEmpty()) {
                // Entry 0 fills the text button, and the whole ButtonEntity is stored as its tag.
                button.setText(buttons.get(0).getTitle());
                button.setTag(buttons.get(0));
                button.setOnClickListener(this);


                if (buttons.size() > 1) {
                    // Glide loads entry 1's icon URL into the image button asynchronously, tied to
                    // this view.
                    Glide.with(this).load(buttons.get(1).getIcon_url()).into(button2);
                    button2.setTag(buttons.get(1));
                    button2.setOnClickListener(this);
                }

            }
        }
    }

    /**
     * Detail and feed return the same layout, so this card looks identical in both modes.
     */
    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ag_1;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ag_1;
    }
}
