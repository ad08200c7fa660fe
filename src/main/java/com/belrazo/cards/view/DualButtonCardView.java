/*
 * Card view for component id AF1 that binds up to two text buttons from the component's button
 * list. Each button is tagged with its ButtonEntity and wired to this view's click handling.
 * Detail mode and feed mode return different layouts, and bindData calls methods on button_1 and
 * button_2 in whichever layout is inflated.
 */
package com.belrazo.cards.view;

import android.content.Context;
import android.widget.Button;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.R;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

import java.util.List;


public class DualButtonCardView extends BaseButtonCardView {

    public DualButtonCardView(Context context, ComponentEntity component, String mode, boolean readOnly, CardViewFactory.CardActionListener listener){
        super(context, component, mode, readOnly, listener);
    }

    @Override
    public void bindData() {
        Button button1 = (Button) this.findViewById(R.id.button_1);
        Button button2 = (Button) this.findViewById(R.id.button_2);
        if (entity != null) {
            List<ButtonEntity> buttons = entity.getButtons();

            // Entry 0 is bound when the list is non-empty; entry 1 only when it is present.
            if (buttons != null && !buttons.isEmpty()) {
                button1.setText(buttons.get(0).getTitle());
                button1.setTag(buttons.get(0));
                button1.setOnClickListener(this);

                // With a single entry, button2 keeps whatever its layout defines; entries past
                // index 1 are ignored.
                if (buttons.size() > 1) {
                    button2.setText(buttons.get(1).getTitle());
                    button2.setTag(buttons.get(1));
                    button2.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Detail and feed return different layout ids, layout_af_1_d and layout_af_1.
     */
    @Override
    public int getDetailLayoutId() {
        return R.layout.layout_af_1_d;
    }

    @Override
    public int getFeedLayoutId() {
        return R.layout.layout_af_1;
    }
}
