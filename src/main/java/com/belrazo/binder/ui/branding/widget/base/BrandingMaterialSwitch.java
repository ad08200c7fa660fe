/*
 * Switch whose thumb, track and ripple colors are derived from the branding colors when it is
 * attached. updateTintColors reads branding color 2 and the light branding color, then builds
 * state lists for the thumb and the track. On API 21 and later it also recolors a RippleDrawable
 * background. Colors are read again only on a new attach or when a subclass calls
 * updateTintColors.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.color.ColorUtils;

public class BrandingMaterialSwitch extends SwitchCompat {

    public BrandingMaterialSwitch(Context context) {
        super(context);
    }

    public BrandingMaterialSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingMaterialSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTintColors();
    }

    protected void updateTintColors() {
        int normalBrandingColor = BrandingManager.getInstance().getBrandingColor2();
        int lightBrandingColor = BrandingManager.getInstance().getLightBrandingColor();
        // Lighter tone, the light branding color lightened by 0.35 through ColorUtils, used for
        // the checked-disabled track and for the enabled ripple.
        int lightBackgroundColor = ColorUtils.lighten(lightBrandingColor, 0.35f);
        // ColorStateList uses the first entry whose states all match, and a negative attribute
        // requires that state to be absent, so the disabled entries must precede the checked-only
        // ones. Example: checked and enabled fails entry 0, fails entry 1 (enabled present) and
        // fails entry 2 (checked present), so entry 3 gives branding color 2. Checked and disabled
        // stops at entry 1 and gets the light branding color.
        setThumbTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled},//0
                        new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled},//1
                        new int[]{-android.R.attr.state_checked},//2
                        new int[]{android.R.attr.state_checked},//3
                },
                new int[]{
                        0xfff0f2f5,
                        lightBrandingColor,
                        0xffffffff,
                        normalBrandingColor,
                }
        ));

        // Same state order as the thumb: checked and enabled gets the light branding color, and
        // checked and disabled gets lightBackgroundColor.
        setTrackTintList(new ColorStateList(
                new int[][]{
                        new int[]{-android.R.attr.state_checked, -android.R.attr.state_enabled},//0
                        new int[]{android.R.attr.state_checked, -android.R.attr.state_enabled},//1
                        new int[]{-android.R.attr.state_checked},//2
                        new int[]{android.R.attr.state_checked},//3
                },
                new int[]{
                        0xffdde2eb,
                        lightBackgroundColor,
                        0xffbcc2cc,
                        lightBrandingColor,
                }
        ));

        // Only a background that is already a RippleDrawable is recolored. First match wins:
        // disabled is transparent, then unchecked gets a fixed color, then any enabled state gets
        // lightBackgroundColor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getBackground() instanceof RippleDrawable) {
            RippleDrawable rippleDrawable = (RippleDrawable) getBackground();
            rippleDrawable.setColor(new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled},
                    new int[]{-android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled}},
                    new int[]{Color.TRANSPARENT, 0xffdde2eb, lightBackgroundColor}));

        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(Color.WHITE);
            DrawableCompat.setTintList(DrawableCompat.wrap(gradientDrawable),
                    new ColorStateList(new int[][]{new int[]{-android.R.attr.state_enabled},
                            new int[]{-android.R.attr.state_checked},
                            new int[]{android.R.attr.state_enabled}},
                            new int[]{Color.TRANSPARENT, 0xffdde2eb, lightBackgroundColor}));
        }
    }
}
