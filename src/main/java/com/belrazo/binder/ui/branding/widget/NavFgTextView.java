/*
 * Brandable text view for the navigation foreground. Its color filter is always the nav foreground
 * filter. Its text color depends on customization: the nav foreground color when navigation is
 * customized, otherwise the android:textColor captured from the layout when the view was
 * constructed.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.branding.widget.base.BrandableTextView;

public class NavFgTextView extends BrandableTextView {

    /**
     * Holds the layout's textColor, or opaque black when the attribute is absent; for a color
     * state list, TypedArray.getColor returns the list's default color.
     */
    private int textColor;

    public NavFgTextView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public NavFgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public NavFgTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.textColor});
        textColor = a.getColor(0, 0xff000000);
        a.recycle();
    }

    @Override
    protected ColorFilter getNormalColorFilter() {
        return BrandingManager.getInstance().getNavFgColorFilter();
    }

    @Override
    protected int getNormalTextColor() {
        // Checked on each call, so turning customization off brings back the captured layout color
        // without rebuilding the view.
        if (BrandingManager.getInstance().isNavCustomized()) {
            return BrandingManager.getInstance().getNavFgColor();
        } else {
            return textColor;
        }
    }
}
