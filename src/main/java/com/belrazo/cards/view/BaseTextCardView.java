/*
 * A text-only card base that adds nothing to BaseCardView, whose constructor inflates the layout
 * for the mode and calls bindData.
 */
package com.belrazo.cards.view;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * A card that only shows text.
 */
public abstract class BaseTextCardView extends BaseCardView {

    public BaseTextCardView(Context context, ComponentEntity component, String mode, boolean readOnly) {
        super(context, component, mode, readOnly);
    }
}
