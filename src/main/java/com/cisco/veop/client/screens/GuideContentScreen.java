package com.cisco.veop.client.screens;

import android.content.Context;
import android.view.View;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.sf_ui.navigation.ContentScreen;

/**
 * The TV guide section: the grid guide on a horizontal (tablet) screen, the column guide on a
 * vertical (phone) one.
 */
public class GuideContentScreen extends ContentScreen
{
    @Override
    protected View createContentView(Context context)
    {
        return ClientUiCommon.isHorizontal() ? new TvGuideScreen(context, getDescriptor()) : new GuideScreen(context, getDescriptor());
    }
}
