package com.belrazo.binder.ui.util;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * Colours for views that are greyed out when disabled.
 */
public class TintUtils {

    /** The normal colour while enabled, the disabled colour otherwise. */
    public static ColorStateList createColorStateList(int normalColor, int disabledColor) {
        return new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {}},
                new int[]{normalColor, disabledColor});
    }

    /** Tints the drawable in place with the state list. */
    public static void tintDrawable(Drawable drawable, ColorStateList tint) {
        DrawableCompat.setTintList(DrawableCompat.wrap(drawable.mutate()), tint);
    }
}
