/*
 * A centred, clickable, focusable text button whose text colour follows its state, with the
 * colours taken from the given UiSection.
 */
package com.cisco.veop.client.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;

import com.cisco.veop.sf_ui.style.UiSection;
import com.cisco.veop.sf_ui.views.StyledTextView;

/**
 * A button whose text takes the colours of a UI style: pressed, focused, disabled or normal.
 */
public class StyledButton extends StyledTextView
{
    public StyledButton(Context context, UiSection style)
    {
        super(context);

        setClickable(true);
        setFocusable(true);
        setGravity(Gravity.CENTER);
        // The first matching state set wins, so a pressed and focused button takes pressedColor. A
        // negative attribute matches when that state is absent, and the empty set is the fallback
        // that gives style.color.
        setTextColor(new ColorStateList(
                new int[][] {
                        { android.R.attr.state_pressed },
                        { android.R.attr.state_focused },
                        { -android.R.attr.state_enabled },
                        {} },
                new int[] { style.pressedColor, style.focusedColor, style.disabledColor, style.color }));
    }
}
