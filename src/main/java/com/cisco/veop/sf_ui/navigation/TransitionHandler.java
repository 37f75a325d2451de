/*
 * Observer that turns task scheduler events into views shown and hidden with animations.
 * Scheduling a task builds its view and entry animator and records the view against the task;
 * unscheduling removes that record and builds an exit animator; a replacement does both at once
 * and hands the pair to animateSwap. Subclasses supply the context, views, animators and the
 * actual animation, and with no host context every event is ignored.
 */
package com.cisco.veop.sf_ui.navigation;

import android.animation.Animator;
import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.utils.TaskScheduler.Task;
import com.cisco.veop.sf_ui.utils.TaskScheduler.TaskObserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public abstract class TransitionHandler
        implements TaskObserver
{
    /**
     * Holds only tasks whose createView returned a view; this map is the record used later to find
     * what to take out.
     */
    protected final Map<Task, View> activeViews = new HashMap<Task, View>();

    // Implementation of TaskObserver.
    @Override
    public void onTaskScheduled(Task task)
    {
        if (task != null)
        {
            Context context = getHostContext();
            if (context != null)
            {
                View view = createView(context, task);
                Animator animator = createAnimator(task, view);

                if (view != null)
                {
                    activeViews.put(task, view);
                }
                // animateIn still runs when view is null, so subclasses must accept a null view.
                animateIn(task, view, animator);
            }
        }
    }

    @Override
    public void onTaskUnscheduled(Task task)
    {
        if ((task != null) && (getHostContext() != null))
        {
            // The view may be null here.
            View view = activeViews.remove(task);

            // A task with no recorded view, including one never scheduled, still gets an exit
            // animator, onViewDetached and animateOut, all with a null view.
            Animator animator = createExitAnimator(task, view);
            onViewDetached(view);
            animateOut(task, view, animator);
        }
    }

    @Override
    public void onTaskReplaced(Task newTask, Task oldTask)
    {
        // A null side degrades to a plain schedule or unschedule; with both null,
        // onTaskUnscheduled ignores the null task.
        if (newTask == null)
        {
            onTaskUnscheduled(oldTask);
        }
        else if (oldTask == null)
        {
            onTaskScheduled(newTask);
        }
        else
        {
            Context context = getHostContext();
            if (context != null)
            {
                // The new view is registered before the old one is removed, and both animators
                // exist before animateSwap starts either.
                View newView = createView(context, newTask);
                Animator newAnimator = createAnimator(newTask, newView);

                if (newView != null)
                {
                    activeViews.put(newTask, newView);
                }

                // The old view may be null here.
                View oldView = activeViews.remove(oldTask);
                Animator oldAnimator = createExitAnimator(oldTask, oldView);

                animateSwap(newTask, newView, newAnimator, oldTask, oldView, oldAnimator);
            }
        }
    }

    @Override
    public void onDetached()
    {
        // CAUTION: "onTaskUnscheduled" will remove the "task" from "activeViews" ...
        for (Task task : new HashSet<Task>(activeViews.keySet()))
        {
            // Tasks that never got a view are not in the map, so they get no exit here.
            onTaskUnscheduled(task);
        }
    }

    protected abstract Context getHostContext();
    protected abstract View createView(Context context, Task task);
    protected abstract Animator createAnimator(Task task, View view);
    protected void onViewDetached(View view)
    {
        // NOTE: Do nothing.
    }
    protected abstract Animator createExitAnimator(Task task, View view);

    protected abstract void animateIn(final Task task, View view, Animator animator);
    protected abstract void animateOut(final Task task, View view, Animator animator);
    protected abstract void animateSwap(
            final Task newTask, View newView, Animator newAnimator,
            final Task oldTask, View oldView, Animator oldAnimator);

    public abstract boolean isReady();
}
