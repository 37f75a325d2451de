/*
 * Builds the timeline view in the mode given as the descriptor's first argument.
 */
package com.cisco.veop.client.screens;

import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.navigation.ContentScreen;

/**
 * The timeline, pushed with [TimelineView.ViewMode] or [TimelineView.ViewMode, DmChannel].
 */
public class TimelineScreen extends ContentScreen
{
    @Override
    protected View createContentView(Context context)
    {
        // The first argument must be a TimelineView.ViewMode.
        return new TimelineView(context, getDescriptor(), (TimelineView.ViewMode) getDescriptor().arguments.get(0));
    }
}
