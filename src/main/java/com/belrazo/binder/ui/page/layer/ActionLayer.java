package com.belrazo.binder.ui.page.layer;

import android.graphics.ColorFilter;

/**
 * The tint of a page's action layer icons; the home screen sets the org's branding colour filter.
 */
public class ActionLayer {
    public static ColorFilter colorFilter;
}
