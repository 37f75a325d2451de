package com.cisco.veop.client.widgets.navigation;

import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.client.widgets.NavigationBar.NavigationBarAction;

import java.io.Serializable;

/**
 * What the navigation bar of the next screen shows: its actions, its crumb-trail title and the
 * main section it belongs to. It travels with the screen's arguments on the stack.
 */
public class CrumbTrail implements Serializable
{
    private static final long serialVersionUID = 1L;

    public final NavigationBarAction[] actions;
    public final String title;
    public MenuItem selectedItem = null;

    public CrumbTrail(NavigationBarAction[] actions, String title)
    {
        this.actions = actions;
        this.title = title;
    }
}
