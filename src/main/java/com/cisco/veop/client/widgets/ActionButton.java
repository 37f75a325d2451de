/*
 * Builds a one-line, centred button, with one ColorStateList from the style colouring both its
 * text and its outline stroke.
 */
package com.cisco.veop.client.widgets;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.sf_ui.style.UiSection;
import com.cisco.veop.sf_ui.views.StyledTextView;

/**
 * A one-line text button with an outline, in the colours of a button style: its text and outline
 * take the style's colour, and its focused, pressed and disabled colours in those states.
 */
public class ActionButton extends StyledTextView {

    public ActionButton(Context context, UiSection style) {
        super(context);

        // ColorStateList uses the first matching row, so disabled wins over pressed and pressed
        // over focused, and the empty row is the default; a disabled button being pressed still
        // shows disabledColor.
        int[][] states = new int[][] {
                new int[] { -android.R.attr.state_enabled },
                new int[] { android.R.attr.state_pressed },
                new int[] { android.R.attr.state_focused },
                new int[0] };
        ColorStateList colors = new ColorStateList(states,
                new int[] { style.disabledColor, style.pressedColor, style.focusedColor, style.color });

        GradientDrawable outline = new GradientDrawable();
        // A transparent fill, so only the stroke shows.
        outline.setColor(0);
        // At least one pixel, even where 1dp rounds to zero.
        outline.setStroke(Math.max(1, ClientUiCommon.dpToPx(1.0f)), colors);
        outline.setCornerRadius(ClientUiCommon.dpToPx(2.0f));
        setBackground(outline);

        setTextColor(colors);
        setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.buttonFont));
        setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.buttonTextSize);
        setUiTextCase(ClientUiCommon.buttonFormatter);
        setMaxLines(1);
        setLines(1);
        // Text too long for the single line ends with an ellipsis.
        setEllipsize(TextUtils.TruncateAt.END);
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        // Only horizontal padding; the height comes from the layout.
        setPaddingRelative(ClientUiCommon.spacing * 2, 0, ClientUiCommon.spacing * 2, 0);
        setClickable(true);
    }
}
