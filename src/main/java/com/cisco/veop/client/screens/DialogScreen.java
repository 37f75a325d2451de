package com.cisco.veop.client.screens;

import android.content.Context;

import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.sf_ui.utils.StackBase;

/**
 * A content view that covers the whole screen as a dialog, system bars included: the hub lays it
 * out without the window insets.
 */
public abstract class DialogScreen extends BaseScreen
{
    public DialogScreen(Context context, StackBase.ScreenDescriptor descriptor)
    {
        super(context, descriptor);
    }
}
