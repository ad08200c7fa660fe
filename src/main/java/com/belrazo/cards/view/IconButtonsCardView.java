/*
 * Card view for component id AH1 with one text button followed by two image buttons, filled from
 * the first three ButtonEntity entries. The text button takes entry 0's title, and the image
 * buttons load the icon URLs of entries 1 and 2 through Glide. Each bound control is tagged with
 * its entity and sends clicks to this view.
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


public class IconButtonsCardView extends BaseButtonCardView {

    public IconButtonsCardView(Context context, ComponentEntity component, String mode, boolean readOnly, CardViewFactory.CardActionListener listener){
        super(context, component, mode, readOnly, listener);
    }

    @Override
    public void bindData() {
        Button button = (Button) this.findViewById(R.id.button_1);
        ImageButton button2 = (ImageButton) this.findViewById(R.id.img_button_1);
        ImageButton button3 = (ImageButton) this.findViewById(R.id.img_button_2);

        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();

            if (buttons != null && !buttons.isEmpty()) {


                // This test always passes once the list is non-empty; the later size tests decide
                // how many controls get bound. Example: with two entries, the text button and
                // img_button_1 are bound, and img_button_2 is left as laid out.
                if (buttons.size() >= 1) {
                    button.setText(buttons.get(0).getTitle());
                    button.setTag(buttons.get(0));
                    button.setOnClickListener(this);
                }

                if (buttons.size() >= 2) {
                    Glide.with(this).load(buttons.get(1).getIcon_url()).into(button2);
                    button2.setTag(buttons.get(1));
                    button2.setOnClickListener(this);
                }

                // Entries beyond index 2 are ignored.
                if (buttons.size() >= 3) {
                    Glide.with(this).load(buttons.get(2).getIcon_url()).into(button3);
                    button3.setTag(buttons.get(2));
                    button3.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * One layout, layout_ah_1, serves both modes.
     */
    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_ah_1;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_ah_1;
    }
}
