/*
 * A preference category that differs from the stock one only in its layout. Each of the four
 * constructors passes its arguments to the matching superclass constructor and then sets the
 * category layout, so the header looks the same however it is created.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.PreferenceCategory;
import android.util.AttributeSet;

import com.belrazo.binder.R;

public class MemberPreferenceCategory extends PreferenceCategory {
    public MemberPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    public MemberPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout(context);
    }

    public MemberPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public MemberPreferenceCategory(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_preference_category);
    }
}
