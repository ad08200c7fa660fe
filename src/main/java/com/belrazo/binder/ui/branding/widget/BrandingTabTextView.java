/*
 * Tab label that localizes its text through BrandingManager and colors it by selection when it is
 * attached to a window. The color list maps unselected to the clr_slide_text resource and selected
 * to branding color 2.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;
import com.belrazo.binder.ui.app.BinderSdkManager;
import com.belrazo.sdk.R;

public class BrandingTabTextView extends AppCompatTextView {
    /**
     * Built once and then cached, so later branding changes do not reach a view that has already
     * been attached.
     */
    private ColorStateList textColorList;

    public BrandingTabTextView(Context context) {
        super(context);
    }

    public BrandingTabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTabTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private ColorStateList createTextColorList(int deselectColor, int selectColor) {
        int[] textColors = new int[]{deselectColor, selectColor};
        // Each row pairs with the color at the same index; the two rows exclude each other, so any
        // state matches exactly one.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_selected},
                new int[]{android.R.attr.state_selected}
        };

        return new ColorStateList(states, textColors);
    }

    private void applyTextColor() {
        if (textColorList == null) {
            int defaultColor = BinderSdkManager.getColor(R.color.clr_slide_text);
            int brandingColor = BrandingManager.getInstance().getBrandingColor2();
            this.textColorList = createTextColorList(defaultColor, brandingColor);
        }
        super.setTextColor(textColorList);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs on every attach, on whatever text is current; null or empty text is skipped.
        if(!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().localize(getText().toString()));
        }
        applyTextColor();
    }
}
