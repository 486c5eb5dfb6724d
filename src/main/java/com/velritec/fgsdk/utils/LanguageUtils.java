/*
 * Keeps one chosen locale in static state. setLanguage stores the application context and the
 * locale, then pushes the locale into the application's resources; wrapContext gives a screen a
 * context with the same locale. updateLanguage can be called again to reapply the stored choice,
 * and does nothing until setLanguage has run once.
 */
package com.velritec.fgsdk.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The app's chosen language: set once at start, applied to the application's resources and to
 * every SDK screen's context.
 */
public class LanguageUtils {

    private static Context appContext;
    private static Locale locale;

    /** A null language follows the system's. */
    public static void setLanguage(Context context, String language) {
        appContext = context.getApplicationContext();
        // Underscores become hyphens, so a tag such as pt_BR parses as pt-BR.
        locale = language == null ? null : Locale.forLanguageTag(language.replace('_', '-'));
        updateLanguage();
    }

    public static Context wrapContext(Context context) {
        if (locale == null) {
            return context;
        }
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    public static void updateLanguage() {
        if (appContext == null) {
            return;
        }
        Resources resources = appContext.getResources();
        Configuration config = resources.getConfiguration();
        // With no chosen language, the system's first locale is written back, which undoes an
        // earlier choice.
        config.setLocale(locale != null ? locale
                : Resources.getSystem().getConfiguration().getLocales().get(0));
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }
}
