/*
 * Image view that tints its image: updateColorFilter applies the subclass normal filter when
 * enabled and the branding disabled filter otherwise. It runs on each drawable state change.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;

public abstract class BrandableImageView extends AppCompatImageView {

    public BrandableImageView(Context context) {
        super(context);
    }

    public BrandableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Protected so subclasses can reapply the filter directly; the disabled filter used here
     * cannot be overridden.
     */
    protected void updateColorFilter() {
        if(isEnabled()) {
            setColorFilter(getNormalColorFilter());
        } else {
            setColorFilter(BrandingManager.getInstance().getDisabledColorFilter());
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateColorFilter();
    }

    protected abstract ColorFilter getNormalColorFilter();

}
