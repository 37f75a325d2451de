package com.cisco.veop.client.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;

import com.cisco.veop.sf_ui.style.UiSection;
import com.cisco.veop.sf_ui.views.StyledTextView;

/**
 * A text button whose text takes the colours of a UI style: the style's colour, and its pressed,
 * focused and disabled colours in those states.
 */
public class StyledButton extends StyledTextView {

	public StyledButton(Context context, UiSection style) {
		super(context);
		setGravity(Gravity.CENTER);
		setClickable(true);
		setFocusable(true);
		setTextColor(new ColorStateList(
				new int[][] { { -android.R.attr.state_enabled }, { android.R.attr.state_pressed }, { android.R.attr.state_focused }, {} },
				new int[] { style.disabledColor, style.pressedColor, style.focusedColor, style.color }));
	}
}
