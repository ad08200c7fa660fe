/*
 * Text view whose text color and compound drawable tints follow its enabled state. updateTextColor
 * and updateDrawableFilters run on attach and after each setEnabled; only the attach path also
 * localizes the text through BrandingManager. Subclasses supply the enabled text color and color
 * filter.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.sdk.R;

public abstract class BrandableTextView extends AppCompatTextView {

    public BrandableTextView(Context context) {
        super(context);
    }

    public BrandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected abstract int getNormalTextColor();

    private void updateTextColor() {
        if (isEnabled()) {
            // Setting a single int color leaves no pressed or other state variants of the text
            // color.
            super.setTextColor(getNormalTextColor());
        } else {
            // Disabled text is always mxGrey40, whatever color the subclass supplies.
            super.setTextColor(getResources().getColor(R.color.mxGrey40));
        }
    }

    protected abstract ColorFilter getNormalColorFilter();

    private void updateDrawableFilters() {

        Drawable[] compoundDrawables = super.getCompoundDrawables();
        ColorFilter colorFilter;
        if(compoundDrawables == null) {
            return;
        }

        if (isEnabled()) {
            colorFilter = getNormalColorFilter();
        } else {
            colorFilter = BrandingManager.getInstance().getDisabledColorFilter();
        }

        // getCompoundDrawables holds left, top, right and bottom in that order. Each side that is
        // present gets the same filter, and empty sides are skipped.
        if (compoundDrawables != null && compoundDrawables.length > 0 && compoundDrawables[0] != null) {
            // The filter is set on the drawable object itself and stays until the next update
            // replaces it.
            compoundDrawables[0].setColorFilter(colorFilter);
        }
        if (compoundDrawables != null && compoundDrawables.length > 1 && compoundDrawables[1] != null) {
            compoundDrawables[1].setColorFilter(colorFilter);
        }
        if (compoundDrawables != null && compoundDrawables.length > 2 && compoundDrawables[2] != null) {
            compoundDrawables[2].setColorFilter(colorFilter);
        }
        if (compoundDrawables != null && compoundDrawables.length > 3 && compoundDrawables[3] != null) {
            compoundDrawables[3].setColorFilter(colorFilter);
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateTextColor();
        updateDrawableFilters();
        if(!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().localize(getText().toString()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The enabled value is stored first because both updates read isEnabled.
        super.setEnabled(enabled);
        updateTextColor();
        updateDrawableFilters();
    }
}
