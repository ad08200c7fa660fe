/*
 * Subclasses the platform Resources so that text lookups pass through branding substitution. The
 * constructor copies the given Resources' assets, display metrics and configuration. Each
 * overridden getter first fetches the raw text from the superclass, then hands it to
 * BrandingManager's singleton.
 */
package com.belrazo.binder.base;

import android.content.res.Resources;

import com.belrazo.binder.theme.BrandingManager;

/**
 * The screens' resources: each text goes through BrandingManager.localize, so the organization's
 * words replace {{Binder}}, {{Meet}} and the like.
 */
public class ResourcesWrapper extends Resources {

    @SuppressWarnings("deprecation")
    public ResourcesWrapper(Resources base) {
        super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        CharSequence text = super.getText(id);
        // Only plain String values are localized; styled text, such as a Spanned, is returned as
        // is, so its spans are kept.
        if (text instanceof String) {
            return BrandingManager.getInstance().localize((String) text);
        }
        return text;
    }

    @Override
    public String getString(int id) throws NotFoundException {
        return BrandingManager.getInstance().localize(super.getString(id));
    }

    @Override
    public String getString(int id, Object... formatArgs) throws NotFoundException {
        // The format arguments are filled in first and localization runs on the formatted result,
        // so placeholders that come in through the arguments are replaced too.
        return BrandingManager.getInstance().localize(super.getString(id, formatArgs));
    }
}
