/*
 * Ratio card for component id MD1; its only behavior is returning 1.0 from getRatio to
 * BaseRatioCardView.
 */
package com.belrazo.cards.view;

import android.content.Context;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.entity.ComponentEntity;

public class SquareCardView extends BaseRatioCardView {

    public SquareCardView(Context context, ComponentEntity component, CardViewFactory.CardActionListener listener) {
        super(context, component, listener);
    }

    @Override
    public double getRatio() {
        // 1/1f is float division giving 1.0, which is widened to double.
        return 1/1f;
    }
}
