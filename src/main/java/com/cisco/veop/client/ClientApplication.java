package com.cisco.veop.client;

import com.cisco.veop.client.appcache.PlaybackStartup;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_sdk.client.DefaultSessionManager;
import com.cisco.veop.sf_sdk.log.ImageLoader;
import com.cisco.veop.sf_ui.parser.PopupScheduler;
import com.cisco.veop.sf_ui.utils.TaskScheduler;

/**
 * The application: it installs the app-wide singletons before any screen is built.
 */
public class ClientApplication extends BaseApplication
{
    private static boolean playbackStarted = false;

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

        // Sign-in and the session.
        SessionManager.setInstance(new DefaultSessionManager());

        // Its loaders exist only once it is started.
        ImageLoader.getInstance().startComponent();

        // The playback layer (the DRM, the home network, the session provider) lives as long as
        // the process: an application object created again in the same process keeps it.
        if (!playbackStarted)
        {
            playbackStarted = true;
            PlaybackStartup.start();
        }
    }
}
