package com.cisco.veop.client.appcache;

import android.content.Context;

import com.vodafone.pearlandroid.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The languages the app's texts are written in (the resource app_languages), as ISO 639-1 codes.
 */
public class LanguageList {

    /** A new list each call, which the caller may change. */
    public static List<String> getLanguages(Context context) {
        return new ArrayList<String>(Arrays.asList(context.getResources().getStringArray(R.array.app_languages)));
    }
}
