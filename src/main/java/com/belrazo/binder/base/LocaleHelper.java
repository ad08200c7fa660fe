package com.belrazo.binder.base;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Keeps the process's default locale on the language the screens are shown in, so dates, numbers
 * and sorting follow it.
 */
public final class LocaleHelper {

    private LocaleHelper() {
    }

    @SuppressWarnings("deprecation")
    public static void applyLocale(Context context) {
        Configuration config = context.getResources().getConfiguration();
        Locale locale = config.locale;
        if (locale != null && !locale.equals(Locale.getDefault())) {
            Locale.setDefault(locale);
        }
    }
}
