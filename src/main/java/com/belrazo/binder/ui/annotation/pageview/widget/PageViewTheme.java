package com.belrazo.binder.ui.annotation.pageview.widget;

/**
 * The accent colour page views draw with; the home screen sets the org's branding colour.
 */
public class PageViewTheme {
    public static int accentColor;
}
