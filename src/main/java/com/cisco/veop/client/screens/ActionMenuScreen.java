package com.cisco.veop.client.screens;

import android.content.Context;
import android.view.View;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_ui.navigation.ContentScreen;

/**
 * The action menu of an event, pushed with [DmChannel, DmEvent] (the channel may be null): the
 * detail layout on a horizontal (tablet) screen, the content layout on a vertical (phone) one.
 */
public class ActionMenuScreen extends ContentScreen
{
    @Override
    protected View createContentView(Context context)
    {
        DmChannel channel = (DmChannel) getDescriptor().arguments.get(0);
        DmEvent event = (DmEvent) getDescriptor().arguments.get(1);
        return ClientUiCommon.isHorizontal() ?
                new ActionMenuDetailScreen(context, getDescriptor(), null, channel, event) :
                new ActionMenuContentScreen(context, getDescriptor(), null, channel, event);
    }
}
