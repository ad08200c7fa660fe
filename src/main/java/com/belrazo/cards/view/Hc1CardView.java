package com.belrazo.cards.view;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * The HC1 text card: a title with up to three lines, laid out as BB1.
 */
public class Hc1CardView extends TitleLinesCardView {

    public Hc1CardView(Context context, ComponentEntity component, String mode, boolean readOnly) {
        super(context, component, mode, readOnly);
    }
}
