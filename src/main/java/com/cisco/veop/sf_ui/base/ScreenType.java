package com.cisco.veop.sf_ui.base;

/**
 * The top-level screens the activity switches between in its root layout: LOGIN until a session
 * is ready, then TVC, the TV hub.
 */
public enum ScreenType
{
    LOGIN,
    TVC
}
