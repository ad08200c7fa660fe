/*
 * Paints a text view in the branding style once it is attached: white text on a background filled
 * with branding color 2.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;

import com.belrazo.binder.theme.BrandingManager;

public class BrandedTextView extends AppCompatTextView {

    public BrandedTextView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        setTextColor(Color.WHITE);
        // The background must already be a GradientDrawable, or this cast throws; setColor then
        // recolors that drawable in place.
        GradientDrawable bgDrawable = (GradientDrawable)getBackground();
        bgDrawable.setColor(BrandingManager.getInstance().getBrandingColor2());
    }
}
