/*
 * Shows the zap list by building a ZapListScreen2 from the screen's descriptor.
 */
package com.cisco.veop.client.screens;

import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.navigation.ContentScreen;

/**
 * The zap list over the playing video.
 */
public class ZapListScreen extends ContentScreen
{
    @Override
    protected View createContentView(Context context)
    {
        return new ZapListScreen2(context, getDescriptor());
    }
}
