/*
 * Tints an image view by its state, with activated taking precedence over enabled and enabled over
 * disabled. Colors from the defaultColor, activateColor and disableColor attributes, or from the
 * three setters, become lighting filters that override the fallbacks. On API 29+ in dark mode, the
 * enabled and disabled fallbacks are the two grey filters built from resource colors. Otherwise
 * every fallback comes from BrandingManager. Force-dark is switched off unless the layout sets
 * android:forceDarkAllowed to true.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.sdk.R;

public class BrandingStateImageView extends AppCompatImageView {

    /**
     * LightingColorFilter multiplies RGB by the zero RGB of the first argument and then adds the
     * second color, so every pixel takes that color's RGB and keeps its own alpha; these two greys
     * are the dark-mode fallbacks.
     */
    private ColorFilter normalColorFilter = new LightingColorFilter(0xff000000, ContextCompat.getColor(BinderSdkManager.getAppContext(), R.color.mxGrey04));
    private ColorFilter disabledColorFilter = new LightingColorFilter(0xff000000, ContextCompat.getColor(BinderSdkManager.getAppContext(), R.color.mxGrey60));
    private ColorFilter defaultColorFilter = null;
    private ColorFilter activateColorFilter = null;
    private ColorFilter disableColorFilter = null;
    private boolean forceDarkAllowed = false;

    public BrandingStateImageView(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public BrandingStateImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BrandingStateImageView, defStyleAttr, 0);
        // getIndexCount covers only attributes actually set in the layout or style, so any color
        // left out keeps its local at 0.
        final int N = a.getIndexCount();
        int defaultColor = 0;
        int activateColor = 0;
        int disableColor = 0;
        for (int i = 0; i < N; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.BrandingStateImageView_defaultColor) {
                defaultColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_activateColor) {
                activateColor = a.getColor(attr, 0);
            } else if (attr == R.styleable.BrandingStateImageView_disableColor) {
                disableColor = a.getColor(attr, 0);
            }
        }

        // The flag is read from the raw attribute set by matching each attribute's name resource;
        // a view built in code has no attrs, so the field stays false.
        if (attrs != null) {
            int attrsCount = attrs.getAttributeCount();
            for (int i = 0; i < attrsCount; i++) {
                int attrResId = attrs.getAttributeNameResource(i);
                if (attrResId == android.R.attr.forceDarkAllowed) {
                    forceDarkAllowed = attrs.getAttributeBooleanValue(i, false);
                }
            }
        }

        a.recycle();

        // 0 means not set, so a fully transparent color cannot be an override; the field then
        // stays null and drawableStateChanged uses a fallback filter.
        if (defaultColor != 0) {
            this.defaultColorFilter = new LightingColorFilter(0xff000000, defaultColor);
        }

        if (activateColor != 0) {
            this.activateColorFilter = new LightingColorFilter(0xff000000, activateColor);
        }

        if (disableColor != 0) {
            this.disableColorFilter = new LightingColorFilter(0xff000000, disableColor);
        }
        // Only a false value is pushed, so force-dark is turned off for views without the
        // attribute, and the platform default is left alone when the layout says true.
        if (Build.VERSION.SDK_INT >= 29 && !forceDarkAllowed) {
            setForceDarkAllowed(forceDarkAllowed);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (Build.VERSION.SDK_INT >= 29 && KeyboardUtils.isDarkModeEnabled(getContext())) {
            if (super.isActivated()) {
                super.setColorFilter(activateColorFilter != null ? activateColorFilter : BrandingManager.getInstance().getBrandingColorFilter());
            } else if (super.isEnabled()) {
                super.setColorFilter(defaultColorFilter != null ? defaultColorFilter : normalColorFilter);
            } else {
                super.setColorFilter(disableColorFilter != null ? disableColorFilter : disabledColorFilter);
            }
        } else if (super.isActivated()) {
            super.setColorFilter(activateColorFilter != null ? activateColorFilter : BrandingManager.getInstance().getBrandingColorFilter());
        } else if (super.isEnabled()) {
            super.setColorFilter(defaultColorFilter != null ? defaultColorFilter : BrandingManager.getInstance().getGreyColorFilter());
        } else {
            super.setColorFilter(disableColorFilter != null ? disableColorFilter : BrandingManager.getInstance().getDisabledColorFilter());
        }
    }

    /**
     * The setters only store a filter; it shows once drawableStateChanged runs again, for example
     * after refreshDrawableState or the next state change.
     */
    public void setActivateDefaultColor(int color) {
        this.activateColorFilter = new LightingColorFilter(0xff000000, color);
    }

    public void setDefaultColor(int color) {
        this.defaultColorFilter = new LightingColorFilter(0xff000000, color);
    }

    public void setDisableDefaultColor(int color) {
        this.disableColorFilter = new LightingColorFilter(0xff000000, color);
    }
}
