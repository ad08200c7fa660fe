/*
 * Text view that passes its text through BrandingManager.localize each time it is attached to a
 * window, skipping empty text. setEnabled only forwards to the base class and adds no behavior.
 */
package com.belrazo.binder.ui.branding.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.belrazo.binder.theme.BrandingManager;

public class BrandingTextTextView extends AppCompatTextView {
    public BrandingTextTextView(Context context) {
        super(context);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BrandingTextTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // TextUtils.isEmpty is true for both null and zero-length text, so neither reaches
        // localize.
        if(!TextUtils.isEmpty(getText())) {
            setText(BrandingManager.getInstance().localize(getText().toString()));
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }
}
