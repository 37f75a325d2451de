/*
 * Holds a single content view per screen, built lazily on first request through createContentView
 * and then cached; every slot other than CONTENT yields null.
 */
package com.cisco.veop.sf_ui.navigation;

import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.utils.Screen;

public abstract class ContentScreen
        extends Screen<ViewSlot>
{
    protected View mContentView = null;

    @Override
    public View getView(ViewSlot slot)
    {
        return (slot == ViewSlot.CONTENT) ? mContentView : null;
    }

    @Override
    public View createView(Context context, ViewSlot slot)
    {
        // Later calls return the cached view, so createContentView runs at most once per instance.
        return (slot == ViewSlot.CONTENT) ?
                (mContentView != null ? mContentView : (mContentView = createContentView(context))) :
                null;
    }

    protected abstract View createContentView(Context context);
}
