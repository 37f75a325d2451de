package com.cisco.veop.client.appcache;

import android.view.View;

import com.cisco.veop.sf_sdk.SessionManager;
import com.cisco.veop.sf_ui.navigation.SingletonBase;
import com.cisco.veop.sf_ui.parser.PopupScheduler;
import com.cisco.veop.sf_ui.utils.TaskScheduler;
import com.vodafone.pearlandroid.R;

import java.util.Arrays;

/**
 * Follows the activity's UI: whether it is built and in the foreground. The session pauses and
 * resumes with the activity, Back on the first screen asks before leaving the app, and the system
 * bars are kept hidden.
 */
public class UiController
{
    public interface Callback
    {
        void onComplete();
    }

    private static final UiController instance = new UiController();

    private boolean active = false;
    private boolean initialized = false;
    private TaskScheduler.Task exitDialog = null;

    public static UiController getInstance()
    {
        return instance;
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    public void setInitialized(boolean initialized)
    {
        this.initialized = initialized;
    }

    /**
     * The activity's UI is built.
     */
    public void notifyCreated(Callback callback)
    {
        initialized = true;
        complete(callback);
    }

    /**
     * The session resumes (its components and its refresh); the callback follows once it has.
     */
    public void notifyResumed(final Callback callback)
    {
        SessionManager.getInstance().resume(new SessionManager.DoneCallback()
        {
            @Override
            public void onDone()
            {
                complete(callback);
            }
        });
    }

    /**
     * The session's components and its refresh pause while the app is away. SessionManager's
     * logout is that pause; resume undoes it.
     */
    public void notifyPaused(final Callback callback)
    {
        SessionManager.getInstance().logout(new SessionManager.DoneCallback()
        {
            @Override
            public void onDone()
            {
                complete(callback);
            }
        });
    }

    /**
     * Back that no screen took: asks whether to leave the app, once.
     */
    public void onBackPressed()
    {
        if (!initialized || (exitDialog != null))
        {
            return;
        }

        exitDialog = ((PopupScheduler) TaskScheduler.getInstance()).showDialog(R.array.DIC_NOTIFICATION_EXIT_APP,
                Arrays.asList(LocalizedStrings.getInstance().getString(R.string.DIC_CANCEL), LocalizedStrings.getInstance().getString(R.string.DIC_OK)),
                Arrays.asList(false, true),
                new TaskScheduler.TaskListenerAdapter()
                {
                    @Override
                    public void onTaskUpdated(TaskScheduler.Task task, Object result)
                    {
                        TaskScheduler.getInstance().removeTask(task);
                        exitDialog = null;
                        if ((Boolean) result)
                        {
                            SingletonBase.getInstance().finish();
                        }
                    }
                });
    }

    /**
     * Hides the status and navigation bars of the activity in the foreground; a swipe shows them
     * for a moment.
     */
    public void hideSystemUi()
    {
        if (active && (SingletonBase.getInstance() != null))
        {
            SingletonBase.getInstance().getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    private static void complete(Callback callback)
    {
        if (callback != null)
        {
            callback.onComplete();
        }
    }
}
