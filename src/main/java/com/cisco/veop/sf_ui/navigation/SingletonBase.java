package com.cisco.veop.sf_ui.navigation;

import com.cisco.veop.sf_ui.base.ScreenType;
import com.cisco.veop.sf_ui.utils.FragmentSwitchActivity;

public abstract class SingletonBase
        extends FragmentSwitchActivity<ScreenType>
{
    protected static SingletonBase instance = null;

    public static synchronized SingletonBase getInstance()
    {
        return instance;
    }

    protected SingletonBase()
    {
        super();

        // Each construction overwrites instance, so it is the last created subclass, or null
        // before the first.
        instance = this;
    }

    /**
     * Ends the session's screens and shows sign-in again.
     */
    public abstract void logoutAndRestart();

    /**
     * Builds the UI again, recreating the whole activity when restartActivity is set.
     */
    public abstract void restartUi(boolean restartActivity);
}
