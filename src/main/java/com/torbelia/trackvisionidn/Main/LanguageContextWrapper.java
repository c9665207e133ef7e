package com.torbelia.trackvisionidn.Main;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Gives each Activity's base context the language chosen on the login screen or in Settings
 * ("en", "ms" or "zh"), for attachBaseContext.
 */
public class LanguageContextWrapper extends ContextWrapper {

    public LanguageContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String language) {
        Locale locale = new Locale(language);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return new LanguageContextWrapper(context.createConfigurationContext(config));
    }
}
