package com.cisco.veop.sf_ui.navigation;

/**
 * The view slots a screen on the stack can fill. Content screens fill only CONTENT.
 */
public enum ViewSlot
{
    CONTENT
}
