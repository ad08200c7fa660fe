/*
 * Layout inflater factory that creates each view through the activity's AppCompat delegate. For
 * any TextView, including subclasses, it then replaces non-empty text and hint with
 * BrandingManager.localize applied to their string form.
 */
package com.belrazo.binder.base;

import android.content.Context;
import android.support.v4.view.LayoutInflaterFactory;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.theme.BrandingManager;

public class TranslatingLayoutFactory implements LayoutInflaterFactory {
    private AppCompatActivity activity;

    public TranslatingLayoutFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        // The delegate may return null for tags it does not handle. translateTexts passes null
        // through unchanged, leaving the inflater to create the view itself.
        View view = activity.getDelegate().createView(parent, name, context, attrs);
        return translateTexts(view);
    }

    private View translateTexts(View view) {
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (!TextUtils.isEmpty(tv.getText())) {
                // toString drops any styling spans, so only plain localized text is set back.
                tv.setText(BrandingManager.getInstance().localize(tv.getText().toString()));
            }
            if (!TextUtils.isEmpty(tv.getHint())) {
                tv.setHint(BrandingManager.getInstance().localize(tv.getHint().toString()));
            }
        }
        return view;
    }
}
