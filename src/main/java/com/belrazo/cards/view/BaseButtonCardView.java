package com.belrazo.cards.view;

import android.content.Context;
import android.view.View;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.Util.CardsDef;
import com.belrazo.cards.entity.ButtonEntity;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * A card with buttons. Each bound button carries its ButtonEntity as tag; a press is reported to the
 * listener with the button's type and id, unless the card is read-only.
 */
public abstract class BaseButtonCardView extends BaseCardView implements View.OnClickListener {
    protected CardViewFactory.CardActionListener listener;

    public BaseButtonCardView(Context context, ComponentEntity component, String mode, boolean readOnly,
                              CardViewFactory.CardActionListener listener) {
        super(context, component, mode, readOnly);
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (readOnly || listener == null || !(v.getTag() instanceof ButtonEntity)) {
            return;
        }
        ButtonEntity button = (ButtonEntity) v.getTag();
        listener.onButtonAction(CardsDef.ButtonType.of(button.getType()), button.getId());
    }
}
