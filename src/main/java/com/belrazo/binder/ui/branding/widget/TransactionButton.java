/*
 * Button whose colors come from a style string and whose look is rebuilt as state drawables and
 * text colors. initColors turns uiStyle into backgroundColor and foregroundColor. updateAppearance
 * then localizes the text and builds the normal, pressed and disabled backgrounds and text colors
 * from those two fields. updateAppearance runs on attach, on every setEnabled and from setUIStyle.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.color.ColorUtils;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.binder.ui.util.NavigationUtils;
import com.belrazo.sdk.R;

/**
 * Transaction Button.
 * The text of this button is localized when it is attached to a window or its enabled state changes.
 * <p/>
 */
public class TransactionButton extends AppCompatButton {

    /**
     * Fill of the normal background and base of the pressed one; only initColors assigns it.
     */
    private int backgroundColor;
    private int foregroundColor;
    /**
     * Already "normal" when the constructors call initColors, because field initializers run after
     * super() and before the rest of the constructor body.
     */
    public String uiStyle = "normal";

    public TransactionButton(Context context) {
        super(context);
        initColors();
    }

    public TransactionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    public TransactionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initColors();
    }

    /**
     * The UI style is "branding", "normal" or a color string; anything unparsable falls back to normal.
     */
    private void initColors() {
        // A null or empty style gets the same colors as "normal".
        if (uiStyle == null || uiStyle.length() == 0) {
            backgroundColor = BinderSdkManager.getColor(R.color.white);
            foregroundColor = BinderSdkManager.getColor(R.color.mxGrey60);
        } else {
            if (TextUtils.equals(uiStyle, "branding")) {
                backgroundColor = BrandingManager.getInstance().getBrandingColor2();
                foregroundColor = BrandingManager.getInstance().getBrandingForegroundColor();
            } else if (TextUtils.equals(uiStyle, "normal")) {
                backgroundColor = BinderSdkManager.getColor(R.color.white);
                foregroundColor = BinderSdkManager.getColor(R.color.mxGrey60);
            } else {
                // Example: "#FF0000" gives a red background with white text. A string that
                // Color.parseColor rejects, such as "abc", throws IllegalArgumentException and
                // ends with the normal white background and mxGrey60 text.
                try {
                    backgroundColor = Color.parseColor(uiStyle);
                    foregroundColor = BinderSdkManager.getColor(R.color.white);
                } catch (IllegalArgumentException e) {
                    backgroundColor = BinderSdkManager.getColor(R.color.white);
                    foregroundColor = BinderSdkManager.getColor(R.color.mxGrey60);
                }
            }
        }
    }

    /**
     * Refresh appearance. 
     */
    protected void updateAppearance() {
        // The current text goes through localize on each refresh, so text set before attach or
        // before an enabled change is shown localized.
        if (!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().localize(getText().toString()));
        }

        // setBackground exists only from API 16 (JELLY_BEAN); older devices use
        // setBackgroundDrawable with the same drawables.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            if (isEnabled()) {
                // When enabled, KeyboardUtils combines the normal and pressed drawables into one
                // drawable that switches on the pressed state.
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
            // Disabled text uses mxGrey40 for both entries, so the color is the same whatever the
            // pressed state.
            setTextColor(KeyboardUtils.createPressedStateColors(getContext(),
                    BinderSdkManager.getColor(R.color.mxGrey40), BinderSdkManager.getColor(R.color.mxGrey40)));
        }
    }

    protected Drawable getDisabledBgDrawable() {
        GradientDrawable disableBgDrawable = new GradientDrawable();
        disableBgDrawable.setShape(GradientDrawable.RECTANGLE);
        // The disabled look ignores uiStyle: a 1dp mxGrey08 border, an mxCommon7 fill and the
        // shared corner radius.
        disableBgDrawable.setStroke(NavigationUtils.dpToPx(getContext(), 1.0f), ContextCompat.getColor(getContext(), R.color.mxGrey08));
        disableBgDrawable.setColor(ContextCompat.getColor(getContext(), R.color.mxCommon7));
        disableBgDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return disableBgDrawable;
    }

    /**
     * Gets normal bg drawable.
     *
     * @return the normal bg drawable
     */
    protected Drawable getNormalBgDrawable() {
        GradientDrawable normalBgDrawable = new GradientDrawable();
        normalBgDrawable.setShape(GradientDrawable.RECTANGLE);
        // Only an empty or "normal" style draws the 1dp border. A color string that failed to
        // parse gets the normal colors from initColors but no border here, because uiStyle still
        // holds that string.
        if (TextUtils.isEmpty(uiStyle) || TextUtils.equals(uiStyle, "normal"))
            normalBgDrawable.setStroke(NavigationUtils.dpToPx(getContext(), 1.0f), ContextCompat.getColor(getContext(), R.color.mxGrey08));
        normalBgDrawable.setColor(backgroundColor);
        normalBgDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return normalBgDrawable;
    }

    /**
     * Gets normal fg color.
     *
     * @return the normal fg color
     */
    protected int getNormalFgColor() {
        // Same value as getPressedFgColor, so the text color does not change on press.
        return foregroundColor;
    }

    /**
     * Gets pressed bg drawalbe.
     *
     * @return the pressed bg drawalbe
     */
    protected Drawable getPressedBgDrawalbe() {

        GradientDrawable pressedBgDrawable = new GradientDrawable();
        pressedBgDrawable.setShape(GradientDrawable.RECTANGLE);
        // The pressed fill is backgroundColor darkened by 0.15 through ColorUtils, with no border
        // in any style.
        pressedBgDrawable.setColor(ColorUtils.darken(backgroundColor, 0.15f));
        pressedBgDrawable.setCornerRadius(getResources().getDimension(R.dimen.brandable_button_corner));
        return pressedBgDrawable;
    }

    /**
     * Gets pressed fg color.
     *
     * @return the pressed fg color
     */
    protected int getPressedFgColor() {
            return foregroundColor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAppearance();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        updateAppearance();
    }

    public void setUIStyle(String style) {
        // initColors has to run before updateAppearance, or the drawables are rebuilt from the
        // previous style's colors. A null style is accepted and treated as normal.
        this.uiStyle = style;
        initColors();
        updateAppearance();
    }
}
