package com.cisco.veop.sf_sdk.log;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cisco.veop.sf_sdk.BaseApplication;

/**
 * The viewer's choices that the device keeps, in the app's default preferences: whether closed
 * captions are on, and their language.
 */
public class PreferenceStore {
    private static final String CLOSED_CAPTIONS_ENABLED = "closed_captions_enabled";
    private static final String CLOSED_CAPTION_LANGUAGE = "closed_caption_language";

    private static final PreferenceStore instance = new PreferenceStore();

    public static PreferenceStore getInstance() {
        return instance;
    }

    /**
     * The ISO 639-1 code of a language given by code or name ("deu", "German" and "de-AT" give
     * "de"); null for none. A language without a code stays as given.
     */
    public static String normalizeLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        String code = LocaleDirection.getLanguageCode(language);
        return code.isEmpty() ? language : code;
    }

    public void setClosedCaptionsEnabled(boolean enabled) {
        edit().putBoolean(CLOSED_CAPTIONS_ENABLED, enabled).apply();
    }

    /** Null forgets the language. */
    public void setClosedCaptionLanguage(String language) {
        if (language == null) {
            edit().remove(CLOSED_CAPTION_LANGUAGE).apply();
        } else {
            edit().putString(CLOSED_CAPTION_LANGUAGE, language).apply();
        }
    }

    private static SharedPreferences.Editor edit() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance()).edit();
    }
}
