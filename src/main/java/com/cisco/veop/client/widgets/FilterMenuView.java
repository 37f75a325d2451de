/*
 * Builds a two-row filter menu: a scrolling row of categories, and a second row that replaces it
 * to show one category followed by all of its sub-categories. Callers register categories with
 * addOption, then call refresh to build the category row and mark the current selection by value.
 * reset empties everything. Tapping a category toggles between the rows through onPrimaryClick.
 * Tapping a sub-category stores the pair, returns to the category row and reports both values to
 * the listener. While a 400 ms cross-fade runs, any gesture that begins is swallowed until it
 * ends.
 */
package com.cisco.veop.client.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.sf_sdk.log.EventMatcher;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.cisco.veop.sf_ui.style.ThemeColors;
import com.cisco.veop.sf_ui.utils.BidiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A widget that implements the mobile filter menu.
 */
public class FilterMenuView extends RelativeLayout {

    /**
     * Callback when a category and sub-category is selected
     */
    public interface OnFilterSelectedListener {
        /**
         * Receives the value fields of the chosen category and sub-category, not the FilterOption
         * objects, and is called only after a sub-category tap.
         */
        void onOptionSelected(Object category, Object subCategory);
    }

    /**
     * Defines a category or sub-category item
     */
    public static class FilterOption {
        /**
         * The label is the text drawn on the item; the value is what refresh matches the caller's
         * selection against and what the listener receives.
         */
        public final String label;
        public final Object value;

        public FilterOption(String label, Object value) {
            this.label = label;
            this.value = value;
        }
    }

    /**
     * Implements a filter in the mobile filter menu
     */
    private static class FilterItemView extends StyledTextView {
        public FilterItemView(Context context) {
            super(context);

            // Kept to exactly one line so every item fills its row's fixed height; font, text
            // size, end padding and click listener are set by whoever builds the row.
            setMaxLines(1);
            setLines(1);
            setIncludeFontPadding(false);
            setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            setPaddingRelative(0, 0, 0, 0);
            setTextColor(ClientUiCommon.defaultTextColor.getColor());
            setUiTextCase(ClientUiCommon.defaultTextCase);
        }
    }

    private boolean isExpanded = false;                                     // Flag to indicate if menu is expanded or collapsed
    /**
     * Cleared when a gesture starts and set when it ends, through onTouchStarted and onTouchEnded.
     */
    private boolean interceptTouches = false;
    /**
     * False only while a row cross-fade runs; it is checked when a gesture begins in
     * dispatchTouchEvent.
     */
    private boolean userInteractionEnabled = true;
    /**
     * True from a down event that arrived while interaction was disabled until that gesture's up
     * or cancel; while true, events are consumed without reaching the children.
     */
    private boolean touchIntercepted = false;
    private HorizontalScrollView primaryScroll = null;
    private LinearLayout primaryContainer = null;
    private HorizontalScrollView secondaryScroll = null;
    private LinearLayout secondaryContainer = null;
    private OnFilterSelectedListener filterMenuListener = null;
    /**
     * The committed selection, one of the objects in options and its sub-list, or null;
     * showPrimaryRow uses it to place the sub-category label after its category.
     */
    private FilterOption selectedOption = null;
    private FilterOption selectedSubOption = null;
    /**
     * The category whose sub-row was last opened; a sub-category tap copies it into
     * selectedOption, so the reported pair comes from the same category.
     */
    private FilterOption expandedOption = null;
    /**
     * The scheme passed to the last refresh; when null, items keep the default text color set by
     * FilterItemView.
     */
    private ThemeColors colorScheme = null;
    private final int[] location = new int[2];

    //  Categories, and for each category the list of its sub-categories
    private final List<FilterOption> options = new ArrayList<FilterOption>();
    /**
     * FilterOption does not override equals or hashCode, so lookups work only with the exact
     * objects created by addOption; two options with the same label and value stay separate keys.
     */
    private final Map<FilterOption, List<FilterOption>> subOptions = new HashMap<FilterOption, List<FilterOption>>();

    public FilterMenuView(Context context) {
        super(context);

        primaryScroll = new HorizontalScrollView(context);
        primaryScroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ClientUiCommon.filterMenuRowHeight));
        primaryScroll.setHorizontalScrollBarEnabled(false);
        primaryScroll.setHorizontalFadingEdgeEnabled(false);
        primaryScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        // Fill viewport stretches a short category row to the full width; the sub-row below does
        // not set it.
        primaryScroll.setFillViewport(true);
        BidiUtils.mirrorLayout(primaryScroll);
        addView(primaryScroll);

        primaryContainer = new LinearLayout(context);
        primaryContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ClientUiCommon.filterMenuRowHeight));
        primaryContainer.setOrientation(LinearLayout.HORIZONTAL);
        BidiUtils.mirrorLayout(primaryContainer);
        primaryScroll.addView(primaryContainer);

        secondaryScroll = new HorizontalScrollView(context);
        secondaryScroll.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ClientUiCommon.filterSubMenuRowHeight));
        secondaryScroll.setHorizontalScrollBarEnabled(false);
        secondaryScroll.setHorizontalFadingEdgeEnabled(false);
        secondaryScroll.setOverScrollMode(HorizontalScrollView.OVER_SCROLL_NEVER);
        BidiUtils.mirrorLayout(secondaryScroll);
        addView(secondaryScroll);

        secondaryContainer = new LinearLayout(context);
        secondaryContainer.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ClientUiCommon.filterSubMenuRowHeight));
        secondaryContainer.setOrientation(LinearLayout.HORIZONTAL);
        BidiUtils.mirrorLayout(secondaryContainer);
        secondaryScroll.addView(secondaryContainer);
        // The sub-row stays hidden until a category is tapped.
        secondaryScroll.setVisibility(View.GONE);
    }

    /**
     * Reset the menu.
     */
    public void reset() {
        // Clears the options and both selections but keeps the listener and the last color scheme.
        // Both alphas go back to 1 because switching rows leaves the hidden row at alpha 0.
        isExpanded = false;
        selectedOption = null;
        selectedSubOption = null;
        expandedOption = null;
        options.clear();
        subOptions.clear();
        primaryContainer.removeAllViews();
        secondaryContainer.removeAllViews();
        secondaryScroll.setVisibility(View.GONE);
        secondaryScroll.setAlpha(1.0f);
        primaryScroll.setVisibility(View.VISIBLE);
        primaryScroll.setAlpha(1.0f);
    }

    /**
     * Attach the listener.
     */
    public void setFilterMenuListener(OnFilterSelectedListener listener) {
        filterMenuListener = listener;
    }

    /**
     * Add an option to the main menu.
     *
     * @return The added option, or null if the view has no context.
     */
    public FilterOption addOption(String label, Object value, List<String> subOptionsLabels, List<Object> subOptionsValues) {
        final Context context = getContext();
        // Without a context nothing is recorded and null is returned.
        if (context == null) {
            return null;
        }

        FilterOption option = new FilterOption(label, value);
        List<FilterOption> subOptionsList = new ArrayList<FilterOption>();
        // Values are read at the same index as labels, so subOptionsValues needs at least as many
        // entries as subOptionsLabels; extra values are ignored. An empty label list gives a
        // category with no sub-categories.
        final int count = subOptionsLabels.size();
        for (int i = 0; i < count; i += 1) {
            subOptionsList.add(new FilterOption(subOptionsLabels.get(i), subOptionsValues.get(i)));
        }
        // Only records data; no view exists for the option until refresh or a row switch rebuilds
        // the rows.
        options.add(option);
        subOptions.put(option, subOptionsList);

        return option;
    }

    /**
     * Refresh the main menu.
     */
    public void refresh(Object selectedOption, Object selectedSubOption, ThemeColors colorScheme) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // Both selections are cleared first, so a value that matches no option leaves nothing
        // selected rather than the previous choice.
        this.selectedOption = null;
        this.selectedSubOption = null;
        this.colorScheme = colorScheme;

        // The category row is rebuilt from scratch in the order the options were added.
        primaryContainer.removeAllViews();
        for (FilterOption option : options) {
            FilterItemView itemView = new FilterItemView(context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ClientUiCommon.filterMenuRowHeight));
            // Only the end side is padded, which gives itemPadding of space between neighbouring
            // items.
            itemView.setPaddingRelative(0, 0, itemPadding, 0);
            itemView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.filterMenuFont));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.filterMenuTextSize);
            itemView.setOnClickListener(primaryClickListener);
            itemView.setTag(option);
            itemView.setText(option.label);
            if (colorScheme != null) {
                itemView.setTextColor(colorScheme.getColor());
            }
            primaryContainer.addView(itemView);

            // The caller's raw value is compared with each option's value through EventMatcher; if
            // a later category also matches, it replaces this one as selectedOption.
            if (EventMatcher.matches(selectedOption, option.value)) {
                this.selectedOption = option;

                List<FilterOption> subOptionsList = subOptions.get(option);
                // Never null here, since addOption stores a list, possibly empty, for every
                // option.
                for (FilterOption subOption : subOptionsList) {
                    if (EventMatcher.matches(selectedSubOption, subOption.value)) {
                        this.selectedSubOption = subOption;

                        // Only the first matching sub-category is shown, as a smaller item placed
                        // straight after its category. It is tagged with the category, so tapping
                        // it opens that category's sub-row. Example: options A and B, with
                        // selection B and sub-category b2, give the row A, B, b2.
                        itemView = new FilterItemView(context);
                        itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ClientUiCommon.filterSubMenuRowHeight));
                        itemView.setPaddingRelative(0, 0, itemPadding, 0);
                        itemView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.filterSubMenuFont));
                        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.filterSubMenuTextSize);
                        itemView.setOnClickListener(primaryClickListener);
                        itemView.setTag(option);
                        itemView.setText(subOption.label);
                        if (colorScheme != null) {
                            itemView.setTextColor(colorScheme.getColor());
                        }
                        primaryContainer.addView(itemView);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Click listener for main menu items.
     */
    private final View.OnClickListener primaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This listener is attached only to FilterItemView instances, so the cast holds.
            onPrimaryClick((FilterItemView) view);
        }
    };

    /**
     * Handle a click for a category item.
     */
    private void onPrimaryClick(FilterItemView itemView) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        // Each tap flips the state. From the category row, the tapped category is expanded. In the
        // sub-row, the leading category item also uses this listener, so tapping it returns to the
        // category row with the selection unchanged.
        isExpanded = !isExpanded;
        if (isExpanded) {
            expandedOption = (FilterOption) itemView.getTag();
            showSecondaryRow(context, true);
        } else {
            showPrimaryRow(context, true);
        }
    }

    /**
     * Click listener for sub-menu items.
     */
    private final View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onSecondaryClick((FilterItemView) view);
        }
    };

    /**
     * Handle a click for a sub-category item.
     */
    private void onSecondaryClick(FilterItemView itemView) {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        isExpanded = false;
        // Set before showPrimaryRow runs, because that method rebuilds the category row from these
        // fields.
        selectedOption = expandedOption;
        selectedSubOption = (FilterOption) itemView.getTag();
        showPrimaryRow(context, true);

        // The listener is told after the fade back starts, not after it ends.
        if (filterMenuListener != null) {
            filterMenuListener.onOptionSelected(selectedOption.value, selectedSubOption.value);
        }
    }

    /**
     * Show the main menu.
     */
    private void showPrimaryRow(Context context, boolean animate) {
        // Each rebuild starts scrolled back to the first item.
        primaryScroll.scrollTo(0, 0);
        primaryContainer.removeAllViews();
        for (FilterOption option : options) {
            FilterItemView itemView = new FilterItemView(context);
            itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ClientUiCommon.filterMenuRowHeight));
            itemView.setPaddingRelative(0, 0, itemPadding, 0);
            itemView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.filterMenuFont));
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.filterMenuTextSize);
            itemView.setOnClickListener(primaryClickListener);
            itemView.setTag(option);
            itemView.setText(option.label);
            if (colorScheme != null) {
                itemView.setTextColor(colorScheme.getColor());
            }
            primaryContainer.addView(itemView);

            // Objects are compared here rather than values, since selectedOption already holds one
            // of the options.
            if (EventMatcher.matches(option, selectedOption)) {
                List<FilterOption> subOptionsList = subOptions.get(option);
                for (FilterOption subOption : subOptionsList) {
                    if (EventMatcher.matches(subOption, selectedSubOption)) {
                        itemView = new FilterItemView(context);
                        itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ClientUiCommon.filterSubMenuRowHeight));
                        itemView.setPaddingRelative(0, 0, itemPadding, 0);
                        itemView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.filterSubMenuFont));
                        itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.filterSubMenuTextSize);
                        itemView.setOnClickListener(primaryClickListener);
                        itemView.setTag(option);
                        itemView.setText(subOption.label);
                        if (colorScheme != null) {
                            itemView.setTextColor(colorScheme.getColor());
                        }
                        primaryContainer.addView(itemView);
                        break;
                    }
                }
            }
        }

        // Without animation the rows swap at once and the hidden row is left at alpha 0.
        if (animate == false) {
            primaryScroll.setAlpha(1.0f);
            primaryScroll.setVisibility(View.VISIBLE);
            secondaryScroll.setAlpha(0.0f);
            secondaryScroll.setVisibility(View.GONE);
            return;
        }

        // The category row is made visible at alpha 0 so that both rows overlap while one fades in
        // and the other fades out over 400 ms; the sub-row is set GONE only when the fade ends.
        primaryScroll.setAlpha(0.0f);
        primaryScroll.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(secondaryScroll, "alpha", secondaryScroll.getAlpha(), 0.0f),
                ObjectAnimator.ofFloat(primaryScroll, "alpha", primaryScroll.getAlpha(), 1.0f)
        );
        set.setDuration(400);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                secondaryScroll.setVisibility(View.GONE);
                setUserInteractionEnabled(true);
            }
        });
        // Touches are disabled before the fade starts and re-enabled in onAnimationEnd, so a
        // gesture that begins during the fade cannot start another switch.
        setUserInteractionEnabled(false);
        set.start();
    }

    /**
     * Show the sub-menu.
     */
    private void showSecondaryRow(Context context, boolean animate) {
        // The sub-row is rebuilt for expandedOption each time it opens, starting scrolled to the
        // first item.
        secondaryScroll.scrollTo(0, 0);
        secondaryContainer.removeAllViews();
        for (FilterOption option : options) {
            // The first item repeats the category at full row height and uses
            // primaryClickListener, so tapping it closes the sub-row. Only the sub-category items
            // use secondaryClickListener and carry their own option as tag. If nothing matches
            // expandedOption, the row is shown empty.
            if (EventMatcher.matches(option, expandedOption)) {
                FilterItemView itemView = new FilterItemView(context);
                itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ClientUiCommon.filterMenuRowHeight));
                itemView.setPaddingRelative(0, 0, itemPadding, 0);
                itemView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.filterMenuFont));
                itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.filterMenuTextSize);
                itemView.setOnClickListener(primaryClickListener);
                itemView.setTag(option);
                itemView.setText(option.label);
                if (colorScheme != null) {
                    itemView.setTextColor(colorScheme.getColor());
                }
                secondaryContainer.addView(itemView);

                List<FilterOption> subOptionsList = subOptions.get(option);
                for (FilterOption subOption : subOptionsList) {
                    itemView = new FilterItemView(context);
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ClientUiCommon.filterSubMenuRowHeight));
                    itemView.setPaddingRelative(0, 0, itemPadding, 0);
                    itemView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.filterSubMenuFont));
                    itemView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.filterSubMenuTextSize);
                    itemView.setOnClickListener(secondaryClickListener);
                    itemView.setTag(subOption);
                    itemView.setText(subOption.label);
                    if (colorScheme != null) {
                        itemView.setTextColor(colorScheme.getColor());
                    }
                    secondaryContainer.addView(itemView);
                }
                // Stops after the first matching category.
                break;
            }
        }

        if (animate == false) {
            primaryScroll.setAlpha(0.0f);
            primaryScroll.setVisibility(View.GONE);
            secondaryScroll.setAlpha(1.0f);
            secondaryScroll.setVisibility(View.VISIBLE);
            return;
        }

        // The same cross-fade as in showPrimaryRow runs in the other direction, and the category
        // row is set GONE only when the fade ends.
        secondaryScroll.setAlpha(0.0f);
        secondaryScroll.setVisibility(View.VISIBLE);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(primaryScroll, "alpha", primaryScroll.getAlpha(), 0.0f),
                ObjectAnimator.ofFloat(secondaryScroll, "alpha", secondaryScroll.getAlpha(), 1.0f)
        );
        set.setDuration(400);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                primaryScroll.setVisibility(View.GONE);
                setUserInteractionEnabled(true);
            }
        });
        setUserInteractionEnabled(false);
        set.start();
    }

    /**
     * Four spacing units. Instance field initializers run before the constructor body, so the
     * value is set before any row is built.
     */
    private final int itemPadding = ClientUiCommon.spacingUnit * 4;

    // A gesture that starts while user interaction is disabled is swallowed until it ends.
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a down event checks the flag, so a gesture already under way when a fade
                // starts keeps reaching the children until it ends.
                if (userInteractionEnabled == false) {
                    touchIntercepted = true;
                }
                onTouchStarted();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cleared before the check below, so the closing up or cancel of a swallowed
                // gesture is still passed to the children.
                touchIntercepted = false;
                onTouchEnded();
                break;
            default:
                break;
        }
        // Returning true claims the event so no child sees it.
        if (touchIntercepted == false) {
            return super.dispatchTouchEvent(event);
        }
        return true;
    }

    protected void onTouchEnded() {
        interceptTouches = true;
    }

    protected void onTouchStarted() {
        interceptTouches = false;
    }

    /**
     * Read only at the next down event; changing it mid-gesture does not affect that gesture.
     */
    protected void setUserInteractionEnabled(boolean value) {
        userInteractionEnabled = value;
    }
}
