package com.cisco.veop.client.widgets;

/**
 * The bar at the top of a content screen. This holds only the action menu's set-up of the bar; the
 * framework's (issue 6) NavigationBar, the bar itself, takes NavigationTitle in.
 */
public class NavigationBar
{
    public enum NavigationBarAction
    {
        BACK,
        CRUMBTRAIL,
        CLOSE,
        SETTINGS,
        SEARCH,
        MAIN_SECTIONS
    }

    /**
     * How an action menu sets up its bar: the action (Back or Close) and, beside Back, where it
     * goes back to.
     */
    public static class NavigationTitle
    {
        public NavigationBarAction action;
        public String backTitle;
    }
}
