/*
 * Check box whose check mark follows its checked state: the branding icon when checked and the
 * member_photo_check_off drawable when not. The icon is refreshed on attach and on every
 * setChecked call, and goes either into the left compound drawable or into the button drawable.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.sdk.R;

public class SelectPhotoCheckBox extends AppCompatCheckBox {

    public SelectPhotoCheckBox(Context context) {
        super(context);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectPhotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCheckIcon();
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        updateCheckIcon();
    }

    /**
     * Uses the left compound drawable as the check icon when one is set, otherwise the button drawable.
     */
    private void updateCheckIcon() {
        // The mode is picked from the drawable present right now; the unchecked branch always sets
        // a left drawable again, so that case stays in compound mode.
        if (getCompoundDrawables()[0] != null) {
            if (isChecked()) {
                setCompoundDrawablesWithIntrinsicBounds(BrandingManager.getInstance().getBrandingIcon(), null, null, null);
            } else {
                // Resource-id overload, where 0 means no drawable for the top, right and bottom
                // sides.
                setCompoundDrawablesWithIntrinsicBounds(R.drawable.member_photo_check_off, 0, 0, 0);
            }
        } else if (isChecked()) {
            setButtonDrawable(BrandingManager.getInstance().getBrandingIcon());
        } else {
            setButtonDrawable(ContextCompat.getDrawable(getContext(), R.drawable.member_photo_check_off));
        }
    }
}
