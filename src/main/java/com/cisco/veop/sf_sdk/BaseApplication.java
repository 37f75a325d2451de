package com.cisco.veop.sf_sdk;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.cisco.veop.sf_sdk.log.FileUtils;
import com.cisco.veop.sf_sdk.log.LocaleDirection;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Base class for SDK Android application.
 *
 * This should:
 *  <ul>
 *  <li> be derived by the consuming project's application object
 *  <li> be declared as the application within the project manifest
 *  </ul>
 */
public class BaseApplication extends Application {
	private static final String CACHE_DIR = "cache";
	private static final String TEMP_DIR = "temp";
	private static final String CONFIG_DIR = "config";

    /**
     * Set in the constructor, so it is available as soon as the framework creates the application,
     * before onCreate.
     */
    protected static BaseApplication instance = null;
	protected Locale locale = null;
    /**
     * Uses the looper of the constructing thread, which for the Application is the main thread.
     */
    protected final Handler handler =  new Handler();

	/** The preference in which the settings save the language the viewer chose. */
	private static final String LANGUAGE_PREFERENCE = "PREFERNCE_LANGUAGE";

	/**
	 * A language saved later applies to the app's resources at once, so the texts of the screens
	 * built next are in it. Held here: the preferences hold their listeners weakly.
	 */
	private final SharedPreferences.OnSharedPreferenceChangeListener languageListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
			if (LANGUAGE_PREFERENCE.equals(key)) {
				Locale resolved = resolveLocale(BaseApplication.this, getSavedLocale(BaseApplication.this));
				Context localized = LocaleDirection.applyLanguage(BaseApplication.this, resolved.getLanguage());
				getResources().updateConfiguration(localized.getResources().getConfiguration(), getResources().getDisplayMetrics());
				onLocaleChanged(resolved, resolved);
			}
		}
	};

	@SuppressLint("CommitPrefEdits")
	protected void onPreferencesReset(Context context) {
		// for custom handling
	}

	public BaseApplication() {
    	instance = this;
    }
    
    public static BaseApplication getInstance() {
    	return instance;
    }

    public Handler getHandler() {
        return handler;
    }

	@SuppressLint("CommitPrefEdits")
	protected void resetPreferences(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// commit writes synchronously, so onPreferencesReset sees the cleared preferences.
		prefs.edit().clear().commit();
		onPreferencesReset(context);
	}

	/* Root directory */
	public String getCacheRootPath() {
		// The cache, temp and config directories all live under this root, so recreateCacheRoot
		// wipes all three.
		return getCacheDir().getAbsolutePath();
	}
	public void ensureCacheRoot() {
		File cacheRootDir = new File(getCacheRootPath());
		if(!cacheRootDir.exists()) {
			cacheRootDir.mkdirs();
		}
	}
	public void recreateCacheRoot() {
		// Deletes the whole tree, then creates it again empty.
		FileUtils.delete(getCacheRootPath());
		ensureCacheRoot();
	}

	/* Cache directory */
	public String getCacheDirPath() {
		// For example, a root of /x gives /x/cache.
		return getCacheRootPath() + File.separator + CACHE_DIR;
	}
	public void ensureCacheDir() {
		File cacheDir = new File(getCacheDirPath());
		if(!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
	}
	public void recreateCacheDir() {
		FileUtils.delete(getCacheDirPath());
		ensureCacheDir();
	}

    /* Temp directory */
    public String getTempDirPath() {
        return getCacheRootPath() + File.separator + TEMP_DIR;
    }
    public void ensureTempDir() {
        File cacheDir = new File(getTempDirPath());
        if(!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
    }
    public void recreateTempDir() {
    	FileUtils.delete(getTempDirPath());
    	ensureTempDir();
	}

	/* Config directory */
	public String getConfigDirPath() {
		return getCacheRootPath() + File.separator + CONFIG_DIR;
	}
	public void ensureConfigDir() {
		File configDir = new File(getConfigDirPath());
		if(!configDir.exists()) {
			configDir.mkdirs();
		}
	}
	public void recreateConfigDir() {
		FileUtils.delete(getConfigDirPath());
		ensureConfigDir();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Check the locale.
		Locale current = LocaleDirection.getLocale(newConfig);
		// A language saved in the settings takes precedence over the device's.
		String saved = PreferenceManager.getDefaultSharedPreferences(this).getString(LANGUAGE_PREFERENCE, null);
		if(!TextUtils.isEmpty(saved)) {
			current = new Locale(saved);
		}
		Locale resolved = resolveLocale(this, current);
		// Only the language is compared, so a country-only change does not call onLocaleChanged.
		if(!TextUtils.equals(locale.getLanguage(), resolved.getLanguage())) {
			onLocaleChanged(current, resolved);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Apply the resolved language before the base context is attached: the one saved in the
		// settings, else the device's.
		Locale resolved = resolveLocale(base, getSavedLocale(base));
		// Applied before super.attachBaseContext, so resources resolve in the chosen language from
		// the start.
		base = LocaleDirection.applyLanguage(base, resolved.getLanguage());
		super.attachBaseContext(base);
		locale = Locale.getDefault();
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(languageListener);
	}

	/** The language saved in the settings, else the device's. */
	private static Locale getSavedLocale(Context context) {
		String saved = PreferenceManager.getDefaultSharedPreferences(context).getString(LANGUAGE_PREFERENCE, null);
		return TextUtils.isEmpty(saved) ? Locale.getDefault() : new Locale(saved);
	}

	protected void onLocaleChanged(Locale raw, Locale resolved) {
		locale = resolved;
	}

	protected Locale resolveLocale(Context context, Locale current) {
		String language = current.getLanguage();
		// An unsupported language falls back to the default, with no country. With the defaults
		// below, fr_FR becomes Locale("en").
		if(!getSupportedLanguages(context).contains(language)) {
			current = new Locale(getDefaultLanguage(context));
		}
		return current;
	}

	protected String getDefaultLanguage(Context context) {
		return "en";
	}

	protected List<String> getSupportedLanguages(Context context) {
		// Fixed-size list. Subclasses return their own list to support more languages.
		return Arrays.asList("en");
	}
}
