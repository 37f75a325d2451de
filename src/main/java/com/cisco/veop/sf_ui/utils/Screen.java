package com.cisco.veop.sf_ui.utils;

import android.content.Context;
import android.view.View;

/**
 * One entry of a navigation stack. It builds its views per slot, and knows the descriptor it was
 * pushed with (its tag and arguments).
 */
public abstract class Screen<T>
{
    /**
     * Set by the stack when the screen is pushed or restored.
     */
    StackBase.ScreenDescriptor descriptor = null;

    public StackBase.ScreenDescriptor getDescriptor()
    {
        return descriptor;
    }

    public abstract View getView(T slot);

    public abstract View createView(Context context, T slot);
}
