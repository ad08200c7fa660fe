/*
 * Button whose text color and compound drawable tints come from one two-entry ColorStateList: the
 * subclass normal color when enabled and a disabled color otherwise. Every constructor sets the
 * list as the text color. The same list tints the four compound drawables on each drawable state
 * change, and the text is localized on attach.
 */
package com.belrazo.binder.ui.branding.widget.base;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.util.KeyboardUtils;
import com.belrazo.sdk.R;

public abstract class ColorStateButton extends AppCompatButton {

    public ColorStateButton(Context context) {
        super(context);
        // This runs while a subclass is still inside its super() call, so getNormalTextColor and
        // getDisabledTextColor must not depend on subclass fields, which are not yet assigned.
        applyTextColor();
    }

    public ColorStateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextColor();
    }

    public ColorStateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTextColor();
    }

    /**
     * Built on first use and never rebuilt, so later changes to the two color getters do not reach
     * the text or drawables.
     */
    private ColorStateList colorStateList;

    private void applyTextColor() {
        super.setTextColor(getColorStateList());
    }

    private ColorStateList getColorStateList() {
        if (colorStateList == null) {
            final int[] colors = new int[] {
                    getNormalTextColor(),
                    getDisabledTextColor()
            };

            // The empty state set matches every state, so it must stay last; placed first, it
            // would win even when the button is enabled.
            final int[][] states = new int[][] {
                    new int[] { android.R.attr.state_enabled },
                    new int[] { }
            };

            colorStateList = new ColorStateList(states, colors);
        }

        return colorStateList;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable[] drawables = super.getCompoundDrawables();
        if(drawables == null) {
            return;
        }

        if (drawables != null && drawables.length > 0 && drawables[0] != null) {
            // Each side that is present is tinted with the same list through KeyboardUtils, in
            // left, top, right, bottom order.
            KeyboardUtils.tintDrawable(drawables[0], getColorStateList());
        }
        if (drawables != null && drawables.length > 1 && drawables[1] != null) {
            KeyboardUtils.tintDrawable(drawables[1], getColorStateList());
        }
        if (drawables != null && drawables.length > 2 && drawables[2] != null) {
            KeyboardUtils.tintDrawable(drawables[2], getColorStateList());
        }
        if (drawables != null && drawables.length > 3 && drawables[3] != null) {
            KeyboardUtils.tintDrawable(drawables[3], getColorStateList());
        }

    }

    protected int getDisabledTextColor() {
        return ContextCompat.getColor(getContext(), R.color.mxGrey20);
    }

    protected abstract int getNormalTextColor();

    protected abstract ColorFilter getNormalColorFilter();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if(!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().localize(getText().toString()));
        }
    }
}
