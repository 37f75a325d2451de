package com.cisco.veop.client.appcache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;

import java.util.Locale;

/**
 * The first-run tooltips of the screens: each id ("TOOLTIP_GUIDE_SCREEN") is shown once, and the
 * shown state is kept in the preferences so it lasts across starts. The image of a tooltip is the
 * back end's image named after its id in lower case.
 */
public class TooltipManager {
    private static final String SHOWN_KEY_PREFIX = "TOOLTIP_SHOWN_";
    private static final TooltipManager instance = new TooltipManager();

    public static TooltipManager getInstance() {
        return instance;
    }

    public boolean shouldShowTooltip(String id) {
        return !getPreferences().getBoolean(SHOWN_KEY_PREFIX + id, false);
    }

    public String getTooltipImageUrl(String id) {
        return AppServer.getInstance().getImageUrl(id.toLowerCase(Locale.ROOT));
    }

    public void markTooltipShown(String id) {
        getPreferences().edit().putBoolean(SHOWN_KEY_PREFIX + id, true).apply();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }
}
