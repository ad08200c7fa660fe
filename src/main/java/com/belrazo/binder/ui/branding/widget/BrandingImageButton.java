/*
 * An image button whose normal color filter is the branding color filter and whose disabled filter
 * can be set in layout through the disableColor attribute. Every constructor reads that attribute
 * once, after the superclass is built. When the attribute is absent, the base class's disabled
 * filter is used.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;
import com.belrazo.sdk.R;

/**
 * ImageButton with brandable or disabled color
 */
public class BrandingImageButton extends BrandableImageButton {

    private LightingColorFilter disabledColorFilter;

    public BrandingImageButton(Context context) {
        super(context);
        readStyleAttributes(context, null, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readStyleAttributes(context, attrs, 0);
    }

    public BrandingImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readStyleAttributes(context, attrs, defStyle);
    }

    private void readStyleAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Color.TRANSPARENT (0) marks the value as not set, so an attribute that is exactly fully
        // transparent black also falls back to the base filter.
        int colorDisabled = Color.TRANSPARENT;

        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.BrandingImageButton, defStyle, 0);
        int attributeCount = typedArray.getIndexCount();
        for (int index = 0; index < attributeCount; index++) {
            int attr = typedArray.getIndex(index);
            if (attr == R.styleable.BrandingImageButton_disableColor) {
                colorDisabled = typedArray.getColor(attr, 0);
            }
        }
        typedArray.recycle();

        if (colorDisabled != Color.TRANSPARENT) {
            // A LightingColorFilter multiplies each RGB channel by the first color's channel and
            // adds the second color's channel. With a black multiplier, each pixel's RGB becomes
            // the disabled color's RGB while its alpha is kept. Example: disableColor 0xFF808080
            // turns an opaque red pixel into opaque 0x808080 grey.
            disabledColorFilter =
                    new LightingColorFilter(0xFF000000, colorDisabled);
        }
    }

    @Override
    protected ColorFilter getDisabledColorFilter() {
        if (disabledColorFilter == null) {
            return super.getDisabledColorFilter();
        } else {
            return disabledColorFilter;
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingColorFilter();
    }
}
