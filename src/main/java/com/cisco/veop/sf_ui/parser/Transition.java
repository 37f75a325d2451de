package com.cisco.veop.sf_ui.parser;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;

import com.cisco.veop.client.widgets.DialogView;
import com.cisco.veop.client.widgets.NotificationView;
import com.cisco.veop.sf_ui.navigation.TransitionHandler;
import com.cisco.veop.sf_ui.utils.BaseActivity;
import com.cisco.veop.sf_ui.utils.TaskScheduler.Task;

/**
 * Shows the popup tasks of a screen: a NotificationView or a DialogView per task, faded in and
 * out. Tasks with another payload get no view.
 */
public abstract class Transition
        extends TransitionHandler
{
    private static final long FADE_DURATION_MS = 300;

    private final BaseActivity host;

    public Transition(BaseActivity host)
    {
        this.host = host;
    }

    @Override
    protected View createView(Context context, Task task)
    {
        if (task.payload instanceof NotificationView.NotificationData)
        {
            return new NotificationView(context, task);
        }
        else if (task.payload instanceof DialogView.DialogData)
        {
            return new DialogView(context, task);
        }
        return null;
    }

    @Override
    protected Animator createAnimator(Task task, View view)
    {
        return (view == null) ? null : ObjectAnimator.ofFloat(view, View.ALPHA, 0.0f, 1.0f).setDuration(FADE_DURATION_MS);
    }

    @Override
    protected Animator createExitAnimator(Task task, View view)
    {
        return (view == null) ? null : ObjectAnimator.ofFloat(view, View.ALPHA, 1.0f, 0.0f).setDuration(FADE_DURATION_MS);
    }

    /**
     * Ready once the host screen has its view to show the popups in.
     */
    @Override
    public boolean isReady()
    {
        return host.isLoaded();
    }

    /**
     * A dialog on screen waits for one of its buttons, so it takes Back without doing anything.
     */
    public boolean handleBackPressed()
    {
        for (View view : activeViews.values())
        {
            if (view instanceof DialogView)
            {
                return true;
            }
        }
        return false;
    }
}
