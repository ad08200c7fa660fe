/*
 * Linear layout whose background is tinted with BrandingManager's meet color on every drawable
 * state change. The enabled state is not checked, so the tint is the same in every state.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtils;

public class MeetBgLinearLayout extends LinearLayout {
    public MeetBgLinearLayout(Context context) {
        super(context);
    }

    public MeetBgLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        // super runs first, so the tint is applied after the base class has updated the drawable
        // states.
        super.drawableStateChanged();
        KeyboardUtils.tintDrawable(getBackground(), BrandingManager.getInstance().getMeetColor());
    }
}
