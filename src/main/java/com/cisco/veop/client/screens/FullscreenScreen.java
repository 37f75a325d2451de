/*
 * Shows the playing video at full screen with a plain content view. When the view is shown, it
 * asks the playback controller to lay the video out from 0,0 at ClientUiCommon's video width and
 * height. A click anywhere swaps this screen for the timeline in player mode on the host's
 * navigation stack.
 */
package com.cisco.veop.client.screens;

import android.content.Context;
import android.view.View;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.StackBase;

import java.io.Serializable;
import java.util.Arrays;

/**
 * The playing video over the whole screen, with nothing on it; a tap brings back the timeline.
 */
public class FullscreenScreen extends ContentScreen
{
    @Override
    protected View createContentView(Context context)
    {
        return new FullscreenView(context, getDescriptor());
    }

    static class FullscreenView extends BaseScreen
    {
        FullscreenView(Context context, StackBase.ScreenDescriptor descriptor)
        {
            super(context, descriptor);

            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // The timeline takes this screen's place through replace. Its one
                        // argument, the PLAYER view mode, is cast to Serializable so that
                        // Arrays.asList yields a list of Serializable.
                        hostActivity.getNavigationStack().replace(TimelineScreen.class,
                                Arrays.asList((Serializable) TimelineView.ViewMode.PLAYER));
                    }
                    catch (Exception e)
                    {
                        // Navigation failures are only logged, so a failed replace leaves this
                        // screen on show.
                        ErrorLogger.logException(e);
                    }
                }
            });
        }

        @Override
        public String getContentViewName()
        {
            return "fullscreen";
        }

        @Override
        public void onShow(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType)
        {
            super.onShow(overlayScreen, transitionType);
            // This runs on every show, so the video layout is set again each time this view comes
            // up, not only the first time.
            PlaybackController.getInstance().setVideoLayout(false, 0, 0, ClientUiCommon.videoWidth, ClientUiCommon.videoHeight);
        }
    }
}
