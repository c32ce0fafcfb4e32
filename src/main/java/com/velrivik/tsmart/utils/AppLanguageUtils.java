/*
 * Stores the chosen locale as a language tag in the private "tsmart_settings" preferences and
 * reads it back. getAppLanguage falls back to the JVM default locale when there is no context or
 * no saved tag. setSettingLanguage saves the tag, makes it the JVM default and rewrites the app
 * Resources' configuration, so resources looked up afterwards use it.
 */
package com.velrivik.tsmart.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.velrivik.tsmart.interfaces.TSmartApi;

import java.util.Locale;

/** The app language: the one the user chose (kept in SharedPreferences), else the system's. */
public class AppLanguageUtils {
    private static final String SP_NAME = "tsmart_settings";
    private static final String KEY_LANGUAGE = "app_language";

    public static Locale getAppLanguage() {
        Context context = TSmartApi.getContext();
        String tag = context == null ? null : prefs(context).getString(KEY_LANGUAGE, null);
        // For example, a saved "zh-CN" becomes Locale("zh", "CN") through forLanguageTag.
        return tag != null ? Locale.forLanguageTag(tag) : Locale.getDefault();
    }

    /** Keeps the choice and applies it to the app's resources. */
    @SuppressWarnings("deprecation")
    public static void setSettingLanguage(Locale locale) {
        Context context = TSmartApi.getContext();
        if (context == null || locale == null) return;
        prefs(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
        // Setting the default as well means getAppLanguage returns the same locale even when it
        // later runs without a context.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // A copy is edited so the Configuration the Resources currently hold is not changed in
        // place.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
