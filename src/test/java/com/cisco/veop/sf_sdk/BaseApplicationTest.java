/*
 * Builds a BaseApplication by hand on Robolectric's host context, with getSupportedLanguages
 * supplied from LanguageList. The test reads one resource string under a saved German preference
 * and again after English is saved. restoreLocale puts the JVM default locale back to US and
 * clears BaseApplication.instance, so no app object carries over to another test.
 */
package com.cisco.veop.sf_sdk;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.cisco.veop.client.appcache.LanguageList;
import com.vodafone.pearlandroid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Locale;

/** The app starts in the language saved in the settings, and takes a language saved later at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseApplicationTest {

    @After
    public void restoreLocale() {
        Locale.setDefault(Locale.US);
        BaseApplication.instance = null;
    }

    @Test
    public void theSavedLanguageIsTheAppsFromItsStart() {
        Context host = RuntimeEnvironment.getApplication();
        // The preference is committed before attachBaseContext, so it is already in place when the
        // app attaches.
        PreferenceManager.getDefaultSharedPreferences(host).edit().putString("PREFERNCE_LANGUAGE", "de").commit();
        // What the app's Application class adds: the languages of its texts.
        BaseApplication app = new BaseApplication() {
            @Override
            protected List<String> getSupportedLanguages(Context context) {
                return LanguageList.getLanguages(context);
            }
        };

        // attachBaseContext is called directly here in place of the framework call that would
        // normally make it.
        app.attachBaseContext(host);
        assertEquals("Abmelden", app.getString(R.string.DIC_SETTINGS_SIGN_OUT));

        // The new value goes through the app's own preferences with no second attach. The very
        // next getString is expected to answer in English.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("PREFERNCE_LANGUAGE", "en").commit();
        assertEquals("Sign out", app.getString(R.string.DIC_SETTINGS_SIGN_OUT));
    }
}
