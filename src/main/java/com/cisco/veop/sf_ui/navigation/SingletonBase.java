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
}
