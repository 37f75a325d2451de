package com.cisco.veop.client.screens;

import android.content.Context;
import android.view.View;

import com.cisco.veop.sf_ui.navigation.ContentScreen;

/**
 * The settings section; its bar has Back, the crumb trail and Close.
 */
public class SettingsContentScreen extends ContentScreen
{
    @Override
    protected View createContentView(Context context)
    {
        return new SettingsScreen(context, getDescriptor(), null);
    }
}
