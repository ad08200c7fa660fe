/*
 * Brandable image button whose normal color filter is BrandingManager's meet foreground filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class MeetFgImageButton extends BrandableImageButton {
    public MeetFgImageButton(Context context) {
        super(context);
    }

    public MeetFgImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetForegroundColorFilter();
    }
}
