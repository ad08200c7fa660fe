/*
 * Relative layout whose background tint follows the enabled state: the meet color while enabled
 * and BrandingManager's disabled color otherwise. The tint is reapplied on every drawable state
 * change, so calling setEnabled switches it.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtils;

public class MeetBgRelativeLayout extends RelativeLayout {

    public MeetBgRelativeLayout(Context context) {
        super(context);
    }

    public MeetBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Both colors are read from BrandingManager on each change and are not cached.
        if (super.isEnabled()) {
            KeyboardUtils.tintDrawable(getBackground(), BrandingManager.getInstance().getMeetColor());
        } else {
            KeyboardUtils.tintDrawable(getBackground(), BrandingManager.getInstance().getDisabledColor());
        }
    }
}
