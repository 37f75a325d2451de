package com.cisco.veop.client.screens;

import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.navigation.ContentScreen;

/**
 * The player over what plays, one of the screens ClientUiCommon counts as playback screens; its
 * view is the timeline in PLAYER mode.
 */
public class PlaybackScreen extends ContentScreen
{
    @Override
    protected View createContentView(Context context)
    {
        return new TimelineView(context, getDescriptor(), TimelineView.ViewMode.PLAYER);
    }
}
