/*
 * Brandable image button tinted by default with BrandingManager's meet color filter.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableImageButton;

public class MeetImageButton extends BrandableImageButton {
    public MeetImageButton(Context context) {
        super(context);
    }

    public MeetImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }
}
