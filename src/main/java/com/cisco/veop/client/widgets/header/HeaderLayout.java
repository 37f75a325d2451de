package com.cisco.veop.client.widgets.header;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * The header above a column of a screen: its title and the labels of the column's cells.
 */
public class HeaderLayout extends RelativeLayout {
    public HeaderLayout(Context context) {
        super(context);
    }
}
