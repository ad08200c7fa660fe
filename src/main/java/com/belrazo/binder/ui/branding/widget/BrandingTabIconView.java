/*
 * Tab icon whose tint follows selection: the branding color filter when selected and the grey 40
 * filter otherwise. Both are fetched from BrandingManager on every drawable state change, so the
 * current branding is used each time the state flips.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;

public class BrandingTabIconView extends AppCompatImageView {

    public BrandingTabIconView(Context context) {
        super(context);
    }

    public BrandingTabIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTabIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (super.isSelected()) {
            super.setColorFilter(BrandingManager.getInstance().getBrandingColorFilter());
        } else {
            super.setColorFilter(BrandingManager.getInstance().getGrey40ColorFilter());
        }
    }
}
