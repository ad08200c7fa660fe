/*
 * Offers three styles for a button. The primary and secondary styles each set a text color and a
 * background resource. The meet style sets the meet text color and a state-dependent background
 * built from bg_meet_button_normal. All colors come from the BrandingManager singleton.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.sdk.R;

public class BrandingStateButton extends AppCompatButton {

    // background drawable cache
    private StateListDrawable cachedBackground;

    public BrandingStateButton(Context context) {
        super(context);
    }

    public BrandingStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Always ends in the meet style, whatever style was applied before, with a background rebuilt
     * from the current meet color.
     */
    public void refresh() {
        cachedBackground = null;
        applyMeetStyle();
    }

    public void applySecondaryStyle() {
        setTextColor(BrandingManager.getInstance().getBrandingForegroundColor());
        super.setBackgroundResource(R.drawable.bg_white_border_button_normal);
    }

    public void applyMeetStyle() {
        setTextColor(BrandingManager.getInstance().getMeetForegroundColor());
        // Disable the auto-darkening mode
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setForceDarkAllowed(false);
        }
        // The meet background is built once and reused. Later branding color changes reach it
        // when refresh clears the cache.
        if (cachedBackground == null) {
            cachedBackground = createStateBackground(R.drawable.bg_meet_button_normal);
        }
        super.setBackgroundDrawable(cachedBackground);
    }

    private StateListDrawable createStateBackground(int resId) {
        // The resource must inflate to a GradientDrawable, or the cast throws a
        // ClassCastException.
        GradientDrawable stateNormal = (GradientDrawable) getResources().getDrawable(resId);
        stateNormal.setColor(BrandingManager.getInstance().getMeetColor());
        GradientDrawable statePressed = (GradientDrawable) getResources().getDrawable(resId);
        statePressed.setColor(BrandingManager.getInstance().getMeetColor());
        // Alpha 150 of 255 makes the pressed shape about 59 percent opaque.
        statePressed.setAlpha(150);
        StateListDrawable drawable = new StateListDrawable();
        // The pressed-and-enabled entry comes first because StateListDrawable takes the first
        // match. A disabled button matches neither entry, so no background shape is drawn.
        drawable.addState(new int[] {android.R.attr.state_pressed, android.R.attr.state_enabled},
                statePressed);
        drawable.addState(new int[] {android.R.attr.state_enabled}, stateNormal);
        return drawable;
    }

    public void applyPrimaryStyle() {
        setTextColor(BrandingManager.getInstance().getBrandingColor2());
        super.setBackgroundResource(R.drawable.bg_primary_border_button_normal);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

}
