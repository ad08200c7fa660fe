/*
 * When the checkbox is attached to a window, grey-tints the second layer of each compound drawable
 * that is a LayerDrawable with at least two layers, using the BrandingManager grey color filter.
 * The tint is applied only on attach, not on later checked or state changes.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;

public class BrandingLayerCheckBox extends AppCompatCheckBox {

    public BrandingLayerCheckBox(Context context) {
        super(context);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void tintLayerDrawables() {
        // getCompoundDrawables returns the left, top, right and bottom drawables. Empty slots are
        // null and fail the instanceof test, and layer drawables with a single layer are skipped.
        for (Drawable drawable : super.getCompoundDrawables()) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                if (layerDrawable.getNumberOfLayers() >= 2) {
                    Drawable lowerLayerDrawable = layerDrawable.getDrawable(1);
                    lowerLayerDrawable
                            .setColorFilter(BrandingManager.getInstance().getGreyColorFilter());
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tintLayerDrawables();
    }
}
