/*
 * Tints a switch's thumb and track with color state lists built when the view is attached to a
 * window. onColor, offColor and disableColor from XML override the fallbacks, and each override is
 * used for both thumb and track. The fallbacks differ by part: branding color 2 and grey 60 for
 * the thumb, the light branding color and grey 40 for the track.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.sdk.R;

public class BrandingSwitch extends SwitchCompat {
    /**
     * 0 marks a color as not set in XML, which makes onAttachedToWindow use the BrandingManager
     * fallback instead.
     */
    private int onColor = 0;
    private int offColor = 0;
    private int disableColor;

    public BrandingSwitch(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public BrandingSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BrandingSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingSwitch, defStyleAttr, 0);
        final int N = a.getIndexCount();
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingSwitch_onColor) {
                onColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingSwitch_offColor) {
                offColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingImageButton_disableColor) {
                disableColor = a.getColor(attr, 0);
            }
        }
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        // Colors are computed on each attach, so a branding change shows after the view is
        // detached and attached again; nothing else in this class re-tints the thumb or track.
        super.onAttachedToWindow();
        int brandingAccentColor = BrandingManager.getInstance().getBrandingColor2();
        int thumbOnColor = onColor != 0 ? onColor : brandingAccentColor;
        int thumbDefaultColor = BrandingManager.getInstance().getGrey60Color();
        int thumbOffColor = offColor != 0 ? offColor : thumbDefaultColor;
        // The order must match the states rows below: on, disabled, off.
        int[] thumbStates = new int[]{thumbOnColor, disableColor != 0 ? disableColor : thumbDefaultColor, thumbOffColor};

        // ColorStateList picks the first row whose states all match, so order matters, and the
        // empty last row catches everything left. Example: a checked but disabled switch fails row
        // one, which needs state_enabled, and gets the disabled color from row two. An unchecked
        // enabled switch falls through to the off color.
        int[][] states = {
                {android.R.attr.state_checked, android.R.attr.state_enabled}, // on
                {-android.R.attr.state_enabled}, // disable
                {} // off
        };

        ColorStateList thumbColors = new ColorStateList(states, thumbStates);
        KeyboardUtils.tintDrawable(getThumbDrawable(), thumbColors);

        int brandingLightColor = BrandingManager.getInstance().getLightBrandingColor();
        int trackOnColor = onColor != 0 ? onColor : brandingLightColor;
        int trackDefaultColor = BrandingManager.getInstance().getGrey40Color();
        int trackOffColor = offColor != 0 ? offColor : trackDefaultColor;
        int[] trackStates = new int[]{trackOnColor, disableColor != 0 ? disableColor : trackDefaultColor, trackOffColor};

        states = new int[][]{
                new int[]{android.R.attr.state_checked, android.R.attr.state_enabled}, // on
                new int[]{-android.R.attr.state_enabled}, // disable
                new int[]{} // off
        };

        ColorStateList trackColors = new ColorStateList(states, trackStates);
        KeyboardUtils.tintDrawable(getTrackDrawable(), trackColors);
    }
}
