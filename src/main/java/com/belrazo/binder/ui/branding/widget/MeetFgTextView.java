/*
 * Brandable text view whose normal filter and normal text color both come from BrandingManager's
 * meet foreground values.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class MeetFgTextView extends BrandableTextView {
    public MeetFgTextView(Context context) {
        super(context);
    }

    public MeetFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getMeetForegroundColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        return BrandingManager.getInstance().getMeetForegroundColor();
    }
}
