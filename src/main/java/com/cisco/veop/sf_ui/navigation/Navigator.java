/*
 * Activity base that keeps a static handle to the resumed instance and runs pending UI actions
 * strictly one at a time. Callers enqueue an action, and the action itself must call dequeue when
 * done, which starts the next queued one in arrival order. Subclasses supply performTransition for
 * switching screen views.
 */
package com.cisco.veop.sf_ui.navigation;

import android.os.Handler;
import android.view.View;

import com.cisco.veop.sf_ui.utils.BaseActivity;
import com.cisco.veop.sf_ui.utils.StackBase;

import java.util.ArrayList;
import java.util.List;

public abstract class Navigator
        extends BaseActivity
{
    public static interface PendingAction
    {
        public void run();
    }

    private static Navigator instance = null;

    protected PendingAction currentAction = null;
    protected final Handler handler = new Handler();
    protected final List<PendingAction> pendingActions = new ArrayList<PendingAction>();

    public static Navigator getInstance()
    {
        return instance;
    }

    public static void setInstance(Navigator navigator)
    {
        instance = navigator;
    }

    public StackBase getNavigationStack()
    {
        return stack;
    }

    public StackBase.ScreenDescriptor getStackListener()
    {
        return stackListener;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set the singleton.
        setInstance(this);

        // Requires the inherited stack to be a ScreenStack, or this cast fails.
        ScreenStack.setCurrent((ScreenStack) stack);
    }

    /**
     * Queues the action and runs it at once if no other action is running.
     */
    protected void enqueue(PendingAction action)
    {
        if (action != null)
        {
            pendingActions.add(action);
            // The action runs synchronously inside this call while later ones wait in the list.
            // Example: enqueue A runs A, enqueue B only queues B, then dequeue A runs B.
            if (currentAction == null)
            {
                currentAction = action;
                currentAction.run();
            }
        }
    }

    /**
     * Removes the action and starts the next queued one if it was the running action.
     */
    protected void dequeue(PendingAction action)
    {
        pendingActions.remove(action);
        // Removing an action that is not the running one just drops it from the queue without
        // starting anything.
        if (currentAction == action)
        {
            currentAction = null;
            if (!pendingActions.isEmpty())
            {
                currentAction = pendingActions.get(0);
                currentAction.run();
            }
        }
    }

    public abstract void performTransition(ScreenStack.TransitionType type,
                                           Class<? extends ContentScreen> previousType,
                                           Class<? extends ContentScreen> nextType,
                                           View previousView, View nextView);
}
