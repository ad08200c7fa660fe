/*
 * Integer ARGB color helpers that keep alpha unchanged and adjust or measure only the red, green
 * and blue channels.
 */
package com.belrazo.binder.color;

import android.graphics.Color;

public class ColorUtils {

    /**
     * Lighten a certain color by the given factor.
     *
     * @param color color to lighten
     * @param fraction amount to lighten
     * @return lighter color
     */
    public static int lighten(int color, float fraction) {
        int alpha = Color.alpha(color);
        float rMax = Color.red(color);
        float gMax = Color.green(color);
        float bMax = Color.blue(color);
        // Each channel moves toward white by the fraction: 255·fraction + c·(1−fraction). For
        // example, red 100 at 0.5 becomes 177.
        rMax = rMax * (1f - fraction) / 255f;
        gMax = gMax * (1f - fraction) / 255f;
        bMax = bMax * (1f - fraction) / 255f;
        float red = fraction + rMax;
        float green = fraction + gMax;
        float blue = fraction + bMax;
        return Color.argb(alpha, (int) (red * 255f), (int) (green * 255f), (int) (blue * 255f));
    }

    public static int getLuminance(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Weighted root of squared channels; the weights sum to 1, so white gives 255 and black
        // gives 0.
        int lum = (int) Math.sqrt(r * r * .241F + g * g * .691F + b * b * .068F);
        return lum;
    }

    public static int darken(int color, float amount) {
        int alpha = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        // Channels scale by 1−amount, so 200 at 0.25 becomes 150; Math.max keeps amounts above 1
        // from going negative.
        r = Math.max((int) (r * (1f - amount)), 0);
        g = Math.max((int) (g * (1f - amount)), 0);
        b = Math.max((int) (b * (1f - amount)), 0);

        return Color.argb(alpha, r, g, b);
    }
}
