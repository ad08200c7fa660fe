/*
 * Ratio card for component id MA1; its only behavior is getRatio supplying 16/9.0 to
 * BaseRatioCardView.
 */
package com.belrazo.cards.view;

import android.content.Context;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.entity.ComponentEntity;

public class WideCardView extends BaseRatioCardView {

    public WideCardView(Context context, ComponentEntity component, CardViewFactory.CardActionListener listener) {
        super(context, component, listener);
    }


    @Override
    public double getRatio() {
        // 16/9.0 is about 1.778; with integer division, 16/9 would be 1.
        return 16/9.0;
    }
}
