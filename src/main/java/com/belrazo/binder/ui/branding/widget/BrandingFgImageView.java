package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageView;

/**
 * Branding ImageView and respond to enabled state
 */
public class BrandingFgImageView extends BrandableImageView {
    public BrandingFgImageView(Context context) {
        super(context);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingFgImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The foreground filter goes on the image itself, not the background. The disabled state is
     * shown through alpha instead of a second filter.
     */
    @Override
    protected void updateColorFilter() {
        //update the color filter of brandable part.
        setColorFilter(getNormalColorFilter());

        //update the alpha according to the enable state
        if (isEnabled()) {
            setAlpha(255);
        } else {
            // 150 of 255 is about 59% opacity.
            setAlpha(150);
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getBrandingForegroundColorFilter();
    }
}
