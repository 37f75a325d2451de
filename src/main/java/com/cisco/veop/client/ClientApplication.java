package com.cisco.veop.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.LanguageList;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.PlaybackStartup;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.client.DefaultSessionManager;
import com.cisco.veop.sf_sdk.log.ImageLoader;
import com.cisco.veop.sf_ui.parser.PopupScheduler;
import com.cisco.veop.sf_ui.utils.TaskScheduler;

import java.util.List;

/**
 * The application: it installs the app-wide singletons before any screen is built.
 */
public class ClientApplication extends BaseApplication
{
    /**
     * The screens show their times in the device's time zone, also after it changes.
     */
    private final BroadcastReceiver timeZoneReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            EventTextFormatter.updateTimeZone();
        }
    };

    public static ClientApplication getInstance()
    {
        return (ClientApplication) instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // The screens' errors, dialogs and alerts.
        TaskScheduler.setInstance(new PopupScheduler());

        // The data of the screens.
        AppCache.setInstance(new AppCache());
        AppCache.getInstance().startComponent();

        // Its loaders exist only once it is started.
        ImageLoader.getInstance().startComponent();

        // The playback layer: the DRM, the home network, the session provider and the player's
        // controller.
        PlaybackStartup.start();

        // Sign-in and the session, which starts and stops the data and the playback with it.
        SessionManager.setInstance(new DefaultSessionManager(AppCache.getInstance(), PlaybackController.getInstance()));

        registerReceiver(timeZoneReceiver, new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
    }

    /**
     * Called only where the process outlives its application (a test host; a device never calls
     * it): what onCreate started lets go of this application, so one created after it starts
     * afresh.
     */
    @Override
    public void onTerminate()
    {
        unregisterReceiver(timeZoneReceiver);
        AppCache.getInstance().shutdown();
        PlaybackStartup.stop();
        super.onTerminate();
    }

    @Override
    protected List<String> getSupportedLanguages(Context context)
    {
        return LanguageList.getLanguages(context);
    }
}
