/*
 * A preference row with its own layout that shows or hides an accessory view, and whose title is
 * replaced by a branded localization once it joins a preference hierarchy. The accessory flag
 * lives in a field and reaches the view only on bind, so setAccessoryVisible asks for a rebind
 * when the flag changes.
 */
package com.belrazo.binder.ui.billing;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.theme.BrandingManager;

public class IconTextPreference extends Preference {

    /**
     * Read on each bind and false by default, so the accessory stays gone until it is switched on.
     */
    private boolean accessoryVisible;

    public IconTextPreference(Context context) {
        super(context);
        initLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout(context);
    }

    public IconTextPreference(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout(context);
    }

    private void initLayout(Context context) {
        super.setLayoutResource(R.layout.layout_preference);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        final View accessory = holder.findViewById(R.id.accessory);
        // Layouts without an accessory view are tolerated, and the flag then has no effect.
        if (accessory != null) {
            accessory.setVisibility(accessoryVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setAccessoryVisible(boolean visible) {
        // Skips notifyChanged when the value is unchanged, which avoids a needless rebind of the
        // row.
        if (accessoryVisible != visible) {
            accessoryVisible = visible;
            super.notifyChanged();
        }
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // Replace the current text with its branded localization
        this.setTitle(BrandingManager.getInstance().localize(getTitle().toString()));
    }
}
