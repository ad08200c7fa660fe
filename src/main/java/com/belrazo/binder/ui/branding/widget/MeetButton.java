/*
 * Color-state button that uses BrandingManager's meet color filter and meet color as its normal
 * tint and text color. Force-dark is turned off on API 29+ in every constructor, so the platform
 * does not recolor the button automatically.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.os.Build;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.ColorStateButton;

public class MeetButton extends ColorStateButton {

    public MeetButton(Context context) {
        super(context);
        if(Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    public MeetButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    public MeetButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if(Build.VERSION.SDK_INT >= 29) {
            setForceDarkAllowed(false);
        }
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getMeetColor();
    }
}
