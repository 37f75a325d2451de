/*
 * Builds a top bar from three groups placed in a RelativeLayout: a start group with Back and a
 * tappable title, a centred row of section tabs, and an end group with Search, Settings and Close.
 * setActions decides which parts are visible, and every tap goes through report, which offers the
 * action first to the screen's listener and then, if that one is missing or declines, to the app
 * listener. The section tabs are rebuilt from ClientUiCommon.menuItems, and updateSections
 * recolours them whenever the selection or the colours change. The constructor hides every part,
 * so nothing shows until setActions or setNavigationBarContentsMainSections is called.
 */
package com.cisco.veop.client.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.widgets.MenuModel.MenuItem;
import com.cisco.veop.sf_ui.style.ThemeColors;
import com.cisco.veop.sf_ui.utils.BidiUtils;
import com.vodafone.pearlandroid.R;

import java.util.Arrays;
import java.util.List;

/**
 * The bar at the top of a content screen. On its start side a Back or Close button and the title
 * (a back title or the crumb trail), in the middle the main sections, on its end side Search and
 * Settings. Only the parts of the actions set are shown; a tap reports its action to the listener.
 */
public class NavigationBar extends RelativeLayout
{
    /**
     * The values setActions takes: BACK shows both the back button and the title, while CRUMBTRAIL
     * shows only the title.
     */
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
     * Returning false from onNavigationAction passes the action on to the app listener set by
     * setAppListener.
     */
    public interface NavigationListener
    {
        /**
         * @param item the main section tapped (MAIN_SECTIONS), else null
         * @return whether the action was taken
         */
        boolean onNavigationAction(NavigationBarAction action, Object item);
    }

    /**
     * How an action menu's bar starts: the action on its start side and the title beside it.
     */
    public static class NavigationTitle
    {
        public NavigationBarAction action = null;
        public String backTitle = null;
    }

    private final ImageView backButton;
    private final TextView titleView;
    private final LinearLayout sectionsRow;
    private final ImageView searchButton;
    private final ImageView settingsButton;
    private final ImageView closeButton;

    /**
     * The screen's listener is asked first, and appListener gets only the actions it leaves
     * untaken.
     */
    private NavigationListener listener = null;
    private NavigationListener appListener = null;
    /**
     * Kept so that updateSections can recolour the tabs later, when the selection changes.
     */
    private ThemeColors textColors = ClientUiCommon.menuTextColors;
    /**
     * Tabs are matched to this with MenuItem.equals, so an item of the same section (or, for a
     * custom section, the same classification id) selects the tab even when it is another
     * instance.
     */
    private MenuItem selectedSection = null;

    public NavigationBar(Context context)
    {
        super(context);

        LinearLayout start = new LinearLayout(context);
        start.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams startParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        startParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        addView(start, startParams);

        // The arrow is picked by layout direction, so in right-to-left layouts it points toward
        // the start side.
        backButton = createButton(context, BidiUtils.isRtl() ? R.drawable.icon_back_arrow_rtl : R.drawable.icon_back_arrow, NavigationBarAction.BACK);
        start.addView(backButton);
        titleView = new TextView(context);
        titleView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.headerFont));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.headerTextSize);
        titleView.setSingleLine(true);
        titleView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A tap on the title always reports CRUMBTRAIL with no item, even while the title
                // shows a back title.
                report(NavigationBarAction.CRUMBTRAIL, null);
            }
        });
        start.addView(titleView);

        sectionsRow = new LinearLayout(context);
        sectionsRow.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams sectionsParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Centred on the bar's full width, whatever the widths of the start and end groups.
        sectionsParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(sectionsRow, sectionsParams);

        LinearLayout end = new LinearLayout(context);
        end.setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams endParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        endParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        addView(end, endParams);

        searchButton = createButton(context, R.drawable.navigation_bar_search_button, NavigationBarAction.SEARCH);
        end.addView(searchButton);
        settingsButton = createButton(context, R.drawable.navigation_bar_settings_button, NavigationBarAction.SETTINGS);
        end.addView(settingsButton);
        closeButton = createButton(context, R.drawable.navigation_bar_close_button, NavigationBarAction.CLOSE);
        end.addView(closeButton);

        // No tabs exist yet, so this only colours the title, and updateSections loops over zero
        // children.
        setNavigationBarTextColor(textColors);
        // With no actions given, every part is set to GONE, without animation.
        setActions(false);
    }

    public void setNavigationBarListener(NavigationListener listener)
    {
        this.listener = listener;
    }

    /**
     * Shows the parts of these actions and hides the others.
     */
    public void setActions(boolean animated, NavigationBarAction... actions)
    {
        // An empty varargs array gives an empty list, which hides every part; a repeated action
        // does no harm.
        List<NavigationBarAction> shown = Arrays.asList(actions);
        show(backButton, shown.contains(NavigationBarAction.BACK), animated);
        show(titleView, shown.contains(NavigationBarAction.BACK) || shown.contains(NavigationBarAction.CRUMBTRAIL), animated);
        // The tab row stays hidden without MAIN_SECTIONS even when it has tabs;
        // setNavigationBarContentsMainSections shows it whatever the last setActions was.
        show(sectionsRow, shown.contains(NavigationBarAction.MAIN_SECTIONS), animated);
        show(searchButton, shown.contains(NavigationBarAction.SEARCH), animated);
        show(settingsButton, shown.contains(NavigationBarAction.SETTINGS), animated);
        show(closeButton, shown.contains(NavigationBarAction.CLOSE), animated);
    }

    public void setNavigationBarTextColor(ThemeColors colors)
    {
        textColors = colors;
        titleView.setTextColor(colors.getColor());
        updateSections();
    }

    /**
     * The title beside Back: where Back goes.
     */
    public void setNavigationBarBackTitle(String title)
    {
        // Writes the same TextView as both crumb trail setters, so whichever is called last
        // decides the text.
        titleView.setText(title);
    }

    public void setNavigationBarCrumbtrailText(String text)
    {
        titleView.setText(text);
    }

    public void setNavigationBarCrumbtrailText(MenuItem item)
    {
        titleView.setText(EventTextFormatter.getMenuTitle(item, null, -1));
    }

    /**
     * Fills the middle with the app's main sections and shows them.
     */
    public void setNavigationBarContentsMainSections(boolean animated)
    {
        // The old tabs are removed first, so calling this again does not duplicate them.
        sectionsRow.removeAllViews();
        for (final MenuItem item : ClientUiCommon.menuItems)
        {
            TextView tab = new TextView(getContext());
            tab.setText(EventTextFormatter.getMenuTitle(item, null, -1));
            tab.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.headerFont));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.headerTextSize);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(ClientUiCommon.gridUnit * 2, 0, ClientUiCommon.gridUnit * 2, 0);
            // The tag is what updateSections compares with selectedSection.
            tab.setTag(item);
            tab.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    report(NavigationBarAction.MAIN_SECTIONS, item);
                }
            });
            sectionsRow.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // The new tabs take the current selection and colours, including a selection made before
        // they existed.
        updateSections();
        // This shows the row even if the last setActions call left it out.
        show(sectionsRow, true, animated);
    }

    public void setNavigationBarContentsMainSectionsSelected(MenuItem item)
    {
        // Null leaves no tab selected, so every tab takes the disabled colour.
        selectedSection = item;
        updateSections();
    }

    public MenuItem getNavigationBarContentsMainSectionsSelected()
    {
        return selectedSection;
    }

    private void updateSections()
    {
        for (int i = 0; i < sectionsRow.getChildCount(); i++)
        {
            TextView tab = (TextView) sectionsRow.getChildAt(i);
            // Example: with ClassificationMenuItem("a", "m1") selected, a tab tagged
            // ClassificationMenuItem("a", "m2") counts as selected, because equals compares only
            // the classification.
            boolean selected = tab.getTag().equals(selectedSection);
            tab.setTextColor(selected ? textColors.getAccentColor() : textColors.disabled());
            tab.setSelected(selected);
        }
    }

    /**
     * The app's listener takes the actions that the screen's listener does not.
     */
    public void setAppListener(NavigationListener appListener)
    {
        this.appListener = appListener;
    }

    private void report(NavigationBarAction action, Object item)
    {
        // If the listener returns true, the app listener is skipped. If the listener is null or
        // returns false, the app listener is called. If there is no app listener, the action is
        // dropped.
        if (((listener == null) || !listener.onNavigationAction(action, item)) && (appListener != null))
        {
            appListener.onNavigationAction(action, item);
        }
    }

    private ImageView createButton(Context context, int imageResId, final NavigationBarAction action)
    {
        ImageView button = new ImageView(context);
        button.setImageResource(imageResId);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Each button has the fixed header button width and the full height of the bar.
        button.setLayoutParams(new LinearLayout.LayoutParams(ClientUiCommon.headerButtonWidth, LayoutParams.MATCH_PARENT));
        button.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                report(action, null);
            }
        });
        return button;
    }

    private static void show(View view, boolean visible, boolean animated)
    {
        // Nothing happens when the view is already in the requested state, so repeating setActions
        // does not restart a fade.
        if (visible == (view.getVisibility() == VISIBLE))
        {
            return;
        }

        // GONE rather than INVISIBLE, so a hidden part takes no room in its group.
        view.setVisibility(visible ? VISIBLE : GONE);
        // Only showing is animated; hiding is immediate even when animated is true.
        if (animated && visible)
        {
            view.setAlpha(0.0f);
            view.animate().alpha(1.0f);
        }
    }
}
