package com.cisco.veop.client.widgets.eventscroller;

/**
 * The looks of an event tile, one per place tiles are shown.
 */
public enum EventScrollerDisplayType {
    NONE,
    LIVE_CONTENT_GUIDE,
    LIVE_CONTENT_GUIDE_CHANNEL,
    LIVE_CONTENT_GUIDE_PORTRAIT,
    LIVE_CONTENT_GUIDE_CHANNEL_PORTRAIT,
    LIVE_CONTENT_ZAPLIST,
    LIVE_CONTENT_TIMELINE,
    CATCHUP_GUIDE,
    CATCHUP_GUIDE_SEE_ALL,
    ACTION_MENU_PORTRAIT,
    ACTION_MENU_LANDSCAPE,
    ACTION_MENU_CHANNEL_LOGO
}
