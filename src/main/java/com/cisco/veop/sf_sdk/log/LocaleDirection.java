package com.cisco.veop.sf_sdk.log;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;

/**
 * The app's language and its writing direction, plus conversions between language names and
 * ISO 639-1 codes.
 */
public class LocaleDirection {
    /** Languages written right to left, as ISO 639 codes ("iw" and "ji" are the old codes). */
    public static final Collection<String> RTL_LANGUAGES = Collections.unmodifiableSet(new HashSet<>(
            Arrays.asList("ar", "fa", "he", "iw", "ur", "yi", "ji", "ps", "dv")));

    private static final LocaleDirection instance = new LocaleDirection();

    /** Null until the language is applied or first read. */
    private static Boolean rightToLeft = null;

    public static LocaleDirection getInstance() {
        return instance;
    }

    @SuppressWarnings("deprecation")
    public static Locale getLocale(Configuration configuration) {
        return Build.VERSION.SDK_INT >= 24 ? configuration.getLocales().get(0) : configuration.locale;
    }

    /**
     * Makes the language the app's default and returns the context to use instead of base: one
     * whose resources and layout direction follow that language. Only the language is set over
     * the device's configuration, so sizes and orientation still follow the device.
     */
    public static Context applyLanguage(Context base, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        rightToLeft = isRtlLanguage(language);
        Configuration configuration = new Configuration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return base.createConfigurationContext(configuration);
    }

    /** Takes the direction from the default locale if no language was applied yet. */
    public static synchronized void ensureInitialized() {
        if (rightToLeft == null) {
            rightToLeft = isRtlLanguage(Locale.getDefault().getLanguage());
        }
    }

    public static boolean isRightToLeft() {
        return rightToLeft != null && rightToLeft;
    }

    public static boolean isRtlLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        // An unknown name or code is tested as given, which keeps the old codes "iw" and "ji".
        String code = getLanguageCode(language);
        return RTL_LANGUAGES.contains(code.isEmpty() ? language.toLowerCase(Locale.US) : code);
    }

    /**
     * The lower-case ISO 639-1 code for a language given by code ("de", "deu", "de-AT") or by
     * name in English, in the app's language or in its own language ("German", "Deutsch").
     * Returns "" when nothing matches.
     */
    public static String getLanguageCode(String nameOrCode) {
        if (TextUtils.isEmpty(nameOrCode)) {
            return "";
        }
        String text = nameOrCode.trim();
        String code = text.split("[-_]")[0].toLowerCase(Locale.US);
        for (String iso : Locale.getISOLanguages()) {
            Locale locale = new Locale(iso);
            if (iso.equals(code) || iso3Of(locale).equals(code)
                    || text.equalsIgnoreCase(locale.getDisplayLanguage(Locale.ENGLISH))
                    || text.equalsIgnoreCase(locale.getDisplayLanguage())
                    || text.equalsIgnoreCase(locale.getDisplayLanguage(locale))) {
                return iso;
            }
        }
        return "";
    }

    /** The name of the language in the app's language; "" for an unknown code. */
    public static String getLanguageName(String code) {
        String iso = getLanguageCode(code);
        return iso.isEmpty() ? "" : new Locale(iso).getDisplayLanguage();
    }

    /** The name of the language written in that language itself ("Deutsch"); "" if unknown. */
    public String getLocalizedLanguageName(String code) {
        String iso = getLanguageCode(code);
        if (iso.isEmpty()) {
            return "";
        }
        Locale locale = new Locale(iso);
        String name = locale.getDisplayLanguage(locale);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    private static String iso3Of(Locale locale) {
        try {
            return locale.getISO3Language();
        } catch (MissingResourceException e) {
            return "";
        }
    }
}
