package com.cisco.veop.client.appcache;

import android.content.res.Resources;

import com.cisco.veop.sf_sdk.BaseApplication;

/**
 * The app's texts (the DIC_* string resources) in the app's current language.
 */
public class LocalizedStrings {
    private static final LocalizedStrings instance = new LocalizedStrings();

    public static LocalizedStrings getInstance() {
        return instance;
    }

    /**
     * Read through the application on every call, so a change of language shows at once. An id
     * that names no string gives null.
     */
    public String getString(int resId) {
        try {
            return BaseApplication.getInstance().getString(resId);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
