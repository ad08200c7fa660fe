/*
 * Check box that swaps its indicator between the branding icon when checked and member_check_off
 * when unchecked, updating on attach and on every setChecked. When a left compound drawable is
 * present, that slot is replaced; otherwise the button drawable is. On API 29+ in dark mode, the
 * unchecked drawable gets the inverting color matrix and force-dark is switched off for the view.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.sdk.R;

public class SelectCheckBox extends AppCompatCheckBox {
    // Inverts the RGB channels of the unchecked icon in dark mode
    private static final float[] invertMatrix = new float[] {
            -1, 0, 0, 0, 282,
            0, -1, 0, 0, 282,
            0, 0, -1, 0, 282,
            0, 0, 0, 1, 0 };

    public SelectCheckBox(Context context) {
        super(context);
    }

    public SelectCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void updateCheckDrawable() {
        // Index 0 of getCompoundDrawables is the left drawable. Whether it is present when this
        // runs decides which slot is swapped, so a box laid out with a left drawable keeps using
        // that slot.
        if (getCompoundDrawables()[0] != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(BrandingManager.getInstance().getBrandingIcon(), null, null, null);
            } else {
                // A fresh drawable is set from the resource id first, and the inversion is then
                // applied to the drawable now in place.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_check_off, 0, 0, 0);
                if (Build.VERSION.SDK_INT >= 29 && KeyboardUtils.isDarkModeEnabled(getContext())) {
                    if (getCompoundDrawables()[0] != null) {
                        getCompoundDrawables()[0].setColorFilter(new ColorMatrixColorFilter(invertMatrix));
                        // Force-dark is turned off only in the unchecked dark-mode path, and
                        // nothing in this class turns it back on.
                        setForceDarkAllowed(false);
                    }
                }
            }
        } else {
            if (isChecked()) {
                setButtonDrawable(BrandingManager.getInstance().getBrandingIcon());
            } else {
                setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_check_off));
                if (Build.VERSION.SDK_INT >= 29 && KeyboardUtils.isDarkModeEnabled(getContext())) {
                    if (getButtonDrawable() != null) {
                        getButtonDrawable().setColorFilter(new ColorMatrixColorFilter(invertMatrix));
                        setForceDarkAllowed(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCheckDrawable();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateCheckDrawable();
    }
}
