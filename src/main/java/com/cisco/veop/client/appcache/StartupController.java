package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;

/**
 * What follows a sign-in: the channel played last (or the first one) starts playing.
 */
public class StartupController
{
    private static final StartupController instance = new StartupController();

    private boolean tuned = false;

    /**
     * Strongly held here, because AppCache keeps its callbacks only weakly.
     */
    private final AppCache.DataCallback startCallback = new AppCache.DataCallback()
    {
        @Override
        public void onData(AppCache.ScreenData data)
        {
            final DmChannel channel = (DmChannel) data.values.get(AppCache.LAST_PLAYED_CHANNEL_KEY);
            if (channel != null)
            {
                tuned = true;
                // The data may arrive on a worker; playback starts on the main thread.
                TaskRunner.post(new TaskRunner.Task()
                {
                    @Override
                    public void execute()
                    {
                        PlaybackController.getInstance().playChannel(channel, channel.events.items.isEmpty() ? null : channel.events.items.get(0));
                    }
                });
            }
        }

        @Override
        public void onError(Exception e)
        {
            // Tried again when the app comes back.
            ErrorLogger.logException(e);
        }
    };

    public static StartupController getInstance()
    {
        return instance;
    }

    public void start()
    {
        tuned = false;
        AppCache.getInstance().loadDefaultScreenData(startCallback);
    }

    /**
     * Back in the app: a start that could not tune is tried again.
     */
    public void resume()
    {
        if (!tuned)
        {
            AppCache.getInstance().loadDefaultScreenData(startCallback);
        }
    }
}
