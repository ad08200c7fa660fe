/*
 * Base class for buttons whose backgrounds and text colors are rebuilt from colors that subclasses
 * supply. refreshAppearance localizes the text. When enabled, it builds a pressed-state background
 * from getNormalBgDrawable and getPressedBgDrawalbe and text colors from the two foreground
 * getters; when disabled it uses getDisabledBgDrawable. It runs on attach and after each
 * setEnabled, so subclasses only define the four abstract getters.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.sdk.R;

public abstract class BrandableButton extends AppCompatButton {

    public BrandableButton(Context context) {
        super(context);
    }

    public BrandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandableButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Refresh appearance.
     */
    protected void refreshAppearance() {
        // Localization runs on every refresh, including each setEnabled call, on whatever text the
        // button holds at that moment.
        if (!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().localize(getText().toString()));
        }

        // Same API 16 split between setBackground and setBackgroundDrawable; both branches install
        // identical drawables.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (isEnabled()) {
                setBackgroundDrawable(KeyboardUtils.createPressedStateDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackgroundDrawable(getDisabledBgDrawable());
            }
        } else {
            if (isEnabled()) {
                setBackground(KeyboardUtils.createPressedStateDrawable(getNormalBgDrawable(), getPressedBgDrawalbe()));
            } else {
                setBackground(getDisabledBgDrawable());
            }
        }

        if (isEnabled()) {
            setTextColor(KeyboardUtils.createPressedStateColors(getContext(),
                    getNormalFgColor(), getPressedFgColor()));
        }
        else {
            // Disabled text is one plain color from button_text_disabled, read through the SDK
            // application context rather than the view's own context.
            setTextColor(ContextCompat.getColor(BinderSdkManager.getAppContext(), R.color.button_text_disabled));
        }
    }

    /**
     * Overridable default: a flat mxBg1 rectangle with the shared corner radius and no border.
     */
    protected Drawable getDisabledBgDrawable() {
        GradientDrawable disableBgDrawable = new GradientDrawable();
        disableBgDrawable.setShape(GradientDrawable.RECTANGLE);
        disableBgDrawable.setColor(ContextCompat.getColor(getContext(), R.color.mxBg1));
        disableBgDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return disableBgDrawable;
    }

    /**
     * Gets normal bg drawable.
     *
     * @return the normal bg drawable
     */
    protected abstract Drawable getNormalBgDrawable();

    /**
     * Gets normal fg color.
     *
     * @return the normal fg color
     */
    protected abstract int getNormalFgColor();

    /**
     * Gets pressed bg drawalbe.
     *
     * @return the pressed bg drawalbe
     */
    protected abstract Drawable getPressedBgDrawalbe();

    /**
     * Gets pressed fg color.
     *
     * @return the pressed fg color
     */
    protected abstract int getPressedFgColor();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        refreshAppearance();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // super.setEnabled runs first so that refreshAppearance reads the new value from
        // isEnabled.
        super.setEnabled(enabled);
        refreshAppearance();
    }
}
