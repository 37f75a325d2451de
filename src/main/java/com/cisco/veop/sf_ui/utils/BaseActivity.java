package com.cisco.veop.sf_ui.utils;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;

/**
 * Base of every top-level screen the activity switches in its root layout. It is a support
 * Fragment: the activity adds, shows, hides and removes it under its tag.
 */
public class BaseActivity
        extends Fragment
{
    /**
     * What a top-level screen keeps from one sign-in to the next: the saved frames of its
     * navigation stack.
     */
    public class ScreenState
    {
        /**
         * Forgets the saved frames, so the next session starts with an empty stack.
         */
        public void reset()
        {
            if (stack != null)
            {
                stack.clear();
            }
        }
    }

    /**
     * The fragment tag; one screen class is shown at most once, so the class name is unique.
     */
    public String tag = getClass().getName();

    protected StackBase stack = null;
    protected StackBase.ScreenDescriptor stackListener = null;
    /**
     * The view the screen builds in onCreateView; overlays and content views are added to it.
     */
    protected ViewGroup container = null;

    private final ScreenState screenState = new ScreenState();

    public boolean isLoaded()
    {
        return (getView() != null);
    }

    public ScreenState getScreenState()
    {
        return screenState;
    }

    /**
     * Returns true when the screen consumed Back; by default it does not.
     */
    public boolean onBackPressed()
    {
        return false;
    }

    public void onApplicationResumed()
    {
        // NOTE: Do nothing.
    }

    /**
     * Leaving the app is the user's last activity, so the time away is counted from here.
     */
    public void onApplicationPaused()
    {
        onUserActivity();
    }

    public void onUserActivity()
    {
        // NOTE: Do nothing.
    }

    public void onUserInactivity()
    {
        // NOTE: Do nothing.
    }
}
