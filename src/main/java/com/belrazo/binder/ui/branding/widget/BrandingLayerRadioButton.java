/*
 * Tints the second layer (index 1) of every compound drawable that is a LayerDrawable with two or
 * more layers. The filter is the branding color filter while checked and the grey filter
 * otherwise. The tint is applied again on attach to a window and after each setChecked call, so it
 * follows the checked state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatRadioButton;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;

public class BrandingLayerRadioButton extends AppCompatRadioButton {

    public BrandingLayerRadioButton(Context context) {
        super(context);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingLayerRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void tintLayerDrawables() {
        // Null slots among the four compound drawables fail the instanceof test and are skipped.
        for (Drawable drawable : super.getCompoundDrawables()) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                if (layerDrawable.getNumberOfLayers() >= 2) {
                    Drawable lowerLayerDrawable = layerDrawable.getDrawable(1);
                    lowerLayerDrawable.setColorFilter(
                            isChecked() ? BrandingManager.getInstance().getBrandingColorFilter()
                                    : BrandingManager.getInstance().getGreyColorFilter());
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tintLayerDrawables();
    }

    @Override
    public void setChecked(boolean checked) {
        // super runs first so that isChecked already reports the new value when the layers are
        // tinted again.
        super.setChecked(checked);
        tintLayerDrawables();
    }
}
