/*
 * Ratio card for component id MC1 whose getRatio returns 0.75 to BaseRatioCardView.
 */
package com.belrazo.cards.view;

import android.content.Context;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.entity.ComponentEntity;

public class TallCardView extends BaseRatioCardView {

    public TallCardView(Context context, ComponentEntity component, CardViewFactory.CardActionListener listener) {
        super(context, component, listener);
    }

    @Override
    public double getRatio() {
        // The f suffix makes this float division: 3/4 in ints is 0, while 3/4f is 0.75.
        return 3/4f;
    }
}
