/*
 * Ratio card for component id MB1; its only behavior is the value getRatio hands to
 * BaseRatioCardView.
 */
package com.belrazo.cards.view;

import android.content.Context;

import com.belrazo.cards.CardViewFactory;
import com.belrazo.cards.entity.ComponentEntity;

public class StandardCardView extends BaseRatioCardView {

    public StandardCardView(Context context, ComponentEntity component, CardViewFactory.CardActionListener listener) {
        super(context, component, listener);
    }

    @Override
    public double getRatio() {
        // 4/3.0 is about 1.333; the .0 forces floating division, where 4/3 would give 1.
        return 4/3.0;
    }
}
