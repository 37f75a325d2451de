/*
 * Builds the settings screen: a menu column of settings entries, plus one page per entry that is
 * built only after the settings data has loaded. The constructor resolves deep links and builds
 * the menu. initOnce hides the menu and starts AppCache.loadSettings, and onDataLoaded hands the
 * device info, disk quota and documents to onSettingsDataLoaded on the UI handler, which builds
 * every page and then reveals the menu. A menu click either opens a link or dialog directly, or
 * goes through setCurrentMenuItem, which updates the menu fonts and has showMenuPage make one page
 * visible while hiding the others. Preference rows push changes through PlaybackSettings,
 * ProfileRepository or the shared preferences and rebuild their own option buttons when a change
 * succeeds. In horizontal layout the menu and the selected page are shown together; in vertical
 * layout only one is shown at a time, and back returns from a page to the menu.
 */
package com.cisco.veop.client.screens;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.LanguageList;
import com.cisco.veop.client.appcache.OrientationManager;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.ProfileRepository;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.sf_sdk.client.DefaultSessionManager;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.MenuModel;
import com.cisco.veop.client.widgets.NavigationBar;
import com.cisco.veop.sf_sdk.BaseApplication;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_sdk.json.export.Exportable;
import com.cisco.veop.sf_sdk.log.EventMatcher;
import com.cisco.veop.sf_sdk.log.LocaleDirection;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.PreferenceStore;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_ui.epg.SeekBarView;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.PopupScheduler;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.BidiUtils;
import com.cisco.veop.sf_ui.utils.DeepLinks;
import com.cisco.veop.sf_ui.utils.DeviceInfoProvider;
import com.cisco.veop.sf_ui.utils.DocumentStore;
import com.cisco.veop.sf_ui.utils.PlaybackSettings;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.cisco.veop.sf_ui.utils.TaskScheduler;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.fasterxml.jackson.core.JsonGenerator;
import com.vodafone.pearlandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * ViewConstructor is suppressed because the only constructor takes extra arguments and is called
 * from code; SetJavaScriptEnabled is suppressed because buildHelpPage turns JavaScript on in the
 * help web view.
 */
@SuppressLint({"ViewConstructor", "SetJavaScriptEnabled"})
public class SettingsScreen extends BaseScreen {
    // Each settings entry carries the string resource for its label. That label is used as the
    // menu text and, in vertical layout, as the crumbtrail title of the opened page. Menu order
    // comes from ClientUiCommon.settingsItems, not from the declaration order here.
    public enum SettingsMenuType {

        PREFERENCES(R.string.DIC_SETTINGS_PREFERENCES),
        DEVICE_MANAGEMENT(R.string.DIC_SETTINGS_DEVICE_MANAGEMENT),
        DATA_PRIVACY(R.string.DIC_SETTINGS_HELP_PRIVACY_INFORMATION),
        INFORMATION(R.string.DIC_SETTINGS_LEGAL_INFORMATION), HELP(R.string.DIC_SETTINGS_HELP),
        CONTACT(R.string.DIC_SETTINGS_CONTACT_INFO), SIGNOUT(R.string.DIC_SETTINGS_SIGN_OUT),;

        /**
         * Resolved through EventTextFormatter.getString each time a label is built, so a language
         * change after a reload shows new text without touching this value.
         */
        public final int labelResId;

        SettingsMenuType(int labelResId) {
            this.labelResId = labelResId;
        }
    }

    // *********************************************************************************************************
    // Constants and UI elements

    // Layout parameters for menus and rows
    private final int itemHeight;
    // Menu items use the full content width, the same value as contentWidth.
    private final int itemWidth;

    // contentHeight and contentTopMargin are derived from the screen height in the constructor;
    // the other layout values come straight from ClientUiCommon constants.
    private final int contentWidth;
    private final int contentHeight;
    private final int contentMarginStart;
    private final int contentMarginEnd;
    private final int contentTopMargin;

    // Width of every page and of every row inside a page. Option scrollers on a horizontal row
    // take columnWidth minus labelWidth.
    private final int columnWidth;
    // Pages have the same height as the menu area. The same value is also the expanded height of
    // the read-more text bodies.
    private final int sectionHeight;
    private final int sectionMarginStart;
    private final int sectionTopMargin;

    private final int labelHeight;
    private final int labelWidth;
    private final int linkHeight;
    private final int buttonHeight;

    // Views
    private final NavigationBar.NavigationListener navigationListener;

    // Holds the menu. Its only child is a RelativeLayout whose children are all menu item text
    // views, and updateMenuTypefaces depends on that structure.
    private ScrollView contentScroll = null;

    // The page containers stay null until onSettingsDataLoaded builds them. The menu is kept
    // hidden until then, so menu clicks that reach showMenuPage find them set.
    private LockableScrollView preferencesScroll = null;
    private LockableScrollView deviceManagementScroll = null;
    private LockableScrollView signOutScroll = null;

    // Built only when the matching menu entry is visible. In vertical layout the contact scroll
    // stays empty because contact is shown as a dialog.
    private LockableScrollView contactScroll = null;
    private LockableScrollView informationScroll = null;

    // The page currently selected, or null when none is selected. In vertical layout null means
    // the menu itself is showing; handleBack and closeSubMenu rely on that.
    private SettingsMenuType currentMenuType = null;

    // Set only when the parental control row is built, which does not happen with limited
    // preferences. releaseResources checks it for null before cancelling the relock timer.
    private ParentalControlView parentalControlView = null;

    // The subtitles and closed captions rows and containers are kept as fields so that a
    // successful change in one can repopulate both rows.
    private RelativeLayout subtitlesRow = null;
    private LinearLayout subtitlesContainer = null;

    private RelativeLayout closedCaptionsRow = null;
    private LinearLayout closedCaptionsContainer = null;

    private RelativeLayout languageRow = null;
    private LinearLayout languageContainer = null;

    // Built in buildHelpPage after data load. loadHelpUrl loads into it before the HELP page is
    // shown.
    private WebView helpWebView = null;

    // Filled in onSettingsDataLoaded before the pages are built, because buildDeviceInfoPage and
    // buildPreferencesPage read them.
    private DeviceInfoProvider.DeviceInfo deviceInfo = null;
    private DeviceInfoProvider.DiskQuota diskQuota = null;

    // Holds only the deep link keys that DeepLinks resolved to a non-null link. A containsKey
    // check therefore doubles as an availability test for a menu entry or a row.
    private Map<String, DeepLinks.DeepLink> deepLinks = new HashMap<>();
    // Replaced as a whole by the map taken from the loaded screen data. buildLegalPage reads the
    // open source license document from it.
    private Map<String, DocumentStore.MessageContent> documents = new HashMap<>();

    // *********************************************************************************************************
    // Initialization and lifecycle of the widget

    public SettingsScreen(Context context, StackBase.ScreenDescriptor descriptor,
            NavigationBar.NavigationListener navigationListener) {
        // The constructor builds the navigation bar and the menu only. The pages depend on loaded
        // data and are created later by onSettingsDataLoaded.
        super(context, descriptor);
        // Store navigation listener
        this.navigationListener = navigationListener;
        // Get layout parameters
        itemHeight = ClientUiCommon.ITEM_HEIGHT;
        itemWidth = ClientUiCommon.CONTENT_WIDTH;

        // Example of the derived values: a screen height of 1080 with SIDE_MARGIN 40 gives
        // contentHeight 1000 and contentTopMargin 80.
        contentWidth = ClientUiCommon.CONTENT_WIDTH;
        // Both values come from the screen height. contentHeight is the height minus two side
        // margins.
        contentHeight = ClientUiCommon.getScreenHeight() - ClientUiCommon.SIDE_MARGIN * 2;
        contentMarginStart = ClientUiCommon.CONTENT_MARGIN_START;
        contentMarginEnd = ClientUiCommon.CONTENT_MARGIN_END;
        // contentTopMargin always equals 2 * SIDE_MARGIN. Example: height 1080 and margin 40 give
        // height 1000 and top margin 80.
        contentTopMargin = ClientUiCommon.getScreenHeight() - contentHeight;
        columnWidth = ClientUiCommon.COLUMN_WIDTH;

        // Pages line up with the menu area: same height and the same top offset.
        sectionHeight = contentHeight;
        sectionMarginStart = ClientUiCommon.SECTION_MARGIN_START;
        sectionTopMargin = contentTopMargin;

        labelHeight = ClientUiCommon.LABEL_HEIGHT;
        labelWidth = ClientUiCommon.LABEL_WIDTH;
        linkHeight = ClientUiCommon.LINK_HEIGHT;
        buttonHeight = ClientUiCommon.BUTTON_HEIGHT;

        // Setup background
        ClientUiCommon.setBackgroundGradient(this, ClientUiCommon.backgroundGradient);
        // Init node views
        initNavigationBar(context);

        // Setup initial navigation bar
        if (this.navigationListener != null) {
            // A caller-supplied listener takes over the navigation bar as it is. The default
            // actions and crumbtrail below are only set up when no listener was passed.
            navigationBar.setNavigationBarListener(this.navigationListener);
        }
        else {
            // The first argument is the same false used by every setActions call in this class.
            // BACK is included here, while closeSubMenu later sets only CRUMBTRAIL and CLOSE.
            navigationBar.setActions(false, NavigationBar.NavigationBarAction.BACK, NavigationBar.NavigationBarAction.CRUMBTRAIL,
                    NavigationBar.NavigationBarAction.CLOSE);
            navigationBar.setNavigationBarCrumbtrailText(new MenuModel.MenuItem(MenuModel.MainSection.SETTINGS));
        }

        // Setup the navigation
        initNavigation(context);

        // Setup menu layout
        contentScroll = new ScrollView(context);
        // Setup layout parameters
        RelativeLayout.LayoutParams contentScrollParams = new RelativeLayout.LayoutParams(contentWidth, contentHeight);
        // Start and end margins follow the layout direction, so the menu sits on the correct side
        // in right-to-left locales.
        contentScrollParams.setMarginStart(contentMarginStart);
        contentScrollParams.setMarginEnd(contentMarginEnd);
        contentScrollParams.topMargin = contentTopMargin;
        contentScroll.setLayoutParams(contentScrollParams);
        // Disable scroll bars and overscroll mode
        contentScroll.setVerticalScrollBarEnabled(false);
        contentScroll.setVerticalFadingEdgeEnabled(false);
        contentScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Add to the view hierarchy
        addView(contentScroll);

        // Add menu item layout to the scroll view
        RelativeLayout contentLayout = new RelativeLayout(context);
        // The container is a RelativeLayout, so menu items are stacked by giving each one an
        // explicit top margin in the loop below rather than by a linear layout.
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(contentWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentScroll.addView(contentLayout);

        // Must run before the menu loop, because isMenuItemVisible decides from this map which
        // entries are created at all.
        deepLinks = getSettingsDeepLinks();

        // Setup listener
        final OnClickListener listener = new OnClickListener() {
            // Every menu item carries its SettingsMenuType as its tag, so one listener serves all
            // entries and switches on that tag.
            @Override
            public void onClick(View v) {
                // Determine on which menu the click was done
                SettingsMenuType settingsMenuType = (SettingsMenuType) v.getTag();
                switch (settingsMenuType) {
                    // In horizontal layout contact details appear as a page beside the menu; in
                    // vertical layout they appear as a call-or-write dialog instead.
                    case CONTACT:
                        if (ClientUiCommon.isHorizontal()) {
                            setCurrentMenuItem(true, settingsMenuType);
                        }
                        else {
                            showContactDialog(context);
                        }
                        break;
                    // Sign out never selects a page; it always asks for confirmation first.
                    case SIGNOUT:
                        confirmSignOut(context);
                        break;
                    // The HELP entry exists only when the help deep link resolved, so the map
                    // lookup has a value here. ClientFlags.helpOpensExternally chooses between
                    // handing the link to DeepLinks and loading it into the embedded web view.
                    case HELP:
                        if (ClientFlags.helpOpensExternally) {
                            DeepLinks.getInstance().open(deepLinks.get("DEEP_LINK_HELP_MANUAL"));
                        }
                        else {
                            // The URL is loaded before the page is switched in, so loading starts
                            // while the page transition runs.
                            loadHelpUrl(deepLinks.get("DEEP_LINK_HELP_MANUAL").url);
                            setCurrentMenuItem(true, settingsMenuType);
                        }
                        break;
                    // Data privacy only opens its link and never changes currentMenuType, so
                    // showMenuPage has no case for it.
                    case DATA_PRIVACY:
                        DeepLinks.getInstance().open(deepLinks.get("DEEP_LINK_DATA_SECURITY"));
                        break;
                    // Covers PREFERENCES, DEVICE_MANAGEMENT and INFORMATION, which all select
                    // their own page.
                    default:
                        setCurrentMenuItem(true, settingsMenuType);
                        break;
                }
            }
        };

        // Create menu items
        int topMargin = 0;
        // Menu order follows ClientUiCommon.settingsItems. Hidden entries take no space because
        // topMargin advances only for visible ones; for example, three visible items with
        // itemHeight 100 get top margins 0, 100 and 200.
        final int menuItemCount = ClientUiCommon.settingsItems.size();
        for (int i = 0; i < menuItemCount; ++i) {
            // Get menu items
            SettingsMenuItem item = ClientUiCommon.settingsItems.get(i);
            // Entries whose deep links are missing are left out of the menu altogether rather than
            // shown disabled.
            if (isMenuItemVisible(item)) {
                // Build label
                String label = EventTextFormatter.getString(item.menuType.labelResId);

                // Append arrow if necessary
                if (!ClientUiCommon.isHorizontal() && item.menuType != SettingsMenuType.DATA_PRIVACY
                        && item.menuType != SettingsMenuType.HELP && item.menuType != SettingsMenuType.CONTACT
                        && item.menuType != SettingsMenuType.SIGNOUT) {
                    // The arrow appears only in vertical layout and only on PREFERENCES,
                    // DEVICE_MANAGEMENT and INFORMATION, which open a separate full page there.
                    label += " >";
                }

                // Create view for the menu item
                StyledTextView menuItem = createHighlightedButton(context);

                // Setup layout parameters
                RelativeLayout.LayoutParams rowLayoutParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                // Places the item directly below the previous visible item inside the
                // RelativeLayout.
                rowLayoutParams.topMargin = topMargin;
                menuItem.setLayoutParams(rowLayoutParams);

                // Setup click listener
                menuItem.setOnClickListener(listener);

                // Add the menu type to the menu item
                menuItem.setTag(item.menuType);

                // Update menu item text
                menuItem.setText(label);

                // Add menu item to the layout
                contentLayout.addView(menuItem);

                // Progress margin to the next menu item
                topMargin += itemHeight;
            }
        }

        // Keep the navigation bar in front
        navigationBar.bringToFront();
    }

    // Looks up a fixed set of seven deep link keys and keeps only those that resolve. The result
    // is a new map, so menu visibility is decided once, when the screen is constructed.
    private Map<String, DeepLinks.DeepLink> getSettingsDeepLinks() {
        Map<String, DeepLinks.DeepLink> links = new HashMap<>();

        // These keys are also the keys of the returned map, and every lookup elsewhere in this
        // class uses the same string literals.
        String deepLinkRefs[] = { "DEEP_LINK_CONTACT_FORM", "DEEP_LINK_HELP_MANUAL", "DEEP_LINK_DATA_SECURITY",
                "DEEP_LINK_TERMS_AND_CONDITIONS", "DEEP_LINK_CANCELLATION_RIGHTS", "DEEP_LINK_OSS_LICENSE",
                "DEEP_LINK_IMPRINT_INFORMATION" };

        for (String deepLinkRef : deepLinkRefs) {
            DeepLinks.DeepLink deepLink = DeepLinks.getInstance().getDeepLink(deepLinkRef);
            // Unresolved keys are left out instead of being stored as null, so containsKey and a
            // null check agree.
            if (deepLink != null) {
                links.put(deepLinkRef, deepLink);
            }
        }

        return links;
    }

    // Decides whether a menu entry is created and whether its page is built. Entry types not
    // listed in the switch (PREFERENCES, DEVICE_MANAGEMENT, SIGNOUT) are always visible.
    private boolean isMenuItemVisible(SettingsMenuItem item) {
        // Starts as true so entry types that need no deep link stay visible without a case of
        // their own.
        boolean visible = true;
        switch (item.menuType) {
            case CONTACT:
                visible = deepLinks.containsKey("DEEP_LINK_CONTACT_FORM");
                break;
            case HELP:
                visible = deepLinks.containsKey("DEEP_LINK_HELP_MANUAL");
                break;
            case DATA_PRIVACY:
                visible = deepLinks.containsKey("DEEP_LINK_DATA_SECURITY");
                break;
            // The information page groups four documents, so it is shown when at least one of
            // their links resolved. For example, only the imprint link present still shows the
            // entry.
            case INFORMATION:
                visible = deepLinks.containsKey("DEEP_LINK_TERMS_AND_CONDITIONS")
                        || deepLinks.containsKey("DEEP_LINK_CANCELLATION_RIGHTS")
                        || deepLinks.containsKey("DEEP_LINK_OSS_LICENSE")
                        || deepLinks.containsKey("DEEP_LINK_IMPRINT_INFORMATION");
                break;
        }

        return visible;
    }

    // Builds the preferences page as a vertical list of rows inside a lockable scroll view. Rows
    // are added in a fixed order, with some rows depending on ClientFlags and on the loaded data.
    // The page is added to the screen right away and later hidden by onSettingsDataLoaded until it
    // is selected.
    private void buildPreferencesPage(Context context) {
        // Setup preferences scroll
        preferencesScroll = new SettingsScreen.LockableScrollView(context);
        RelativeLayout.LayoutParams preferencesScrollParams = new RelativeLayout.LayoutParams(columnWidth,
                sectionHeight);
        preferencesScrollParams.setMarginStart(sectionMarginStart);
        preferencesScrollParams.topMargin = sectionTopMargin;
        preferencesScroll.setLayoutParams(preferencesScrollParams);
        preferencesScroll.setVerticalScrollBarEnabled(false);
        preferencesScroll.setVerticalFadingEdgeEnabled(false);
        preferencesScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // fillViewport stretches the row list to at least the page height, so a short list still
        // fills the scroll view.
        preferencesScroll.setFillViewport(true);
        // Add to the view hierarchy
        addView(preferencesScroll);

        // Create preferences row layout and add it to the scroll pane
        LinearLayout preferencesLayout = new LinearLayout(context);
        preferencesLayout.setLayoutParams(new FrameLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        preferencesLayout.setOrientation(LinearLayout.VERTICAL);
        preferencesScroll.addView(preferencesLayout);

        // PIN management row
        addPinManagementRow(context, preferencesLayout);

        // add personalization and upsell
        addRecommendationRows(context, preferencesLayout);

        // Disk quota bar row
        if (!ClientFlags.limitedPreferences || ClientFlags.diskQuotaVisible) {
            // Shown when preferences are not limited, or when diskQuotaVisible overrides the
            // limit. addDiskQuotaRow itself adds nothing when the quota is null.
            addDiskQuotaRow(context, preferencesLayout, diskQuota);
        }

        // Subtitles selection row
        addSubtitlesRow(context, preferencesLayout);

        // Closed captions selection row
        addClosedCaptionsRow(context, preferencesLayout);

        // add parental control selector row
        if (!ClientFlags.limitedPreferences) {
            // The parental control row is left out entirely with limited preferences, which also
            // leaves parentalControlView null.
            addParentalControlRow(context, preferencesLayout);
        }

        // Language selection row
        addLanguageRow(context, preferencesLayout);

        // The first row is drawn without highlight
        if (preferencesLayout.getChildCount() > 0) {
            // The PIN management row is always added first, so child 0 is a SettingsRow and the
            // cast holds. Turning its highlight off means only the rows after it draw the row
            // background highlight.
            SettingsRow firstRow = (SettingsRow) preferencesLayout.getChildAt(0);
            if (firstRow != null) {
                firstRow.setHighlightEnabled(false);
            }
        }
    }

    // Builds the device management page from deviceInfo, which must already be set by
    // onSettingsDataLoaded. Each value row comes from addInfoRow, which skips rows that have
    // neither a value nor a fallback.
    private void buildDeviceInfoPage(Context context) {
        // Setup information page
        deviceManagementScroll = new LockableScrollView(context);
        RelativeLayout.LayoutParams deviceManagementScrollParams = new RelativeLayout.LayoutParams(columnWidth,
                sectionHeight);
        deviceManagementScrollParams.setMarginStart(sectionMarginStart);
        deviceManagementScrollParams.topMargin = sectionTopMargin;
        deviceManagementScroll.setLayoutParams(deviceManagementScrollParams);
        deviceManagementScroll.setVerticalScrollBarEnabled(false);
        deviceManagementScroll.setVerticalFadingEdgeEnabled(false);
        deviceManagementScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Add to the view hierarchy
        addView(deviceManagementScroll);

        // Create device info layout and add it to the scroll pane
        LinearLayout deviceManagementLayout = new LinearLayout(context);
        deviceManagementLayout
                .setLayoutParams(new FrameLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        deviceManagementLayout.setOrientation(LinearLayout.VERTICAL);
        deviceManagementScroll.addView(deviceManagementLayout);

        // The account ID row has no fallback, so it appears only when the account ID is not empty;
        // the device ID and version rows fall back to a "missing" text.
        if (deviceInfo != null) {
            // Device ID row
            addInfoRow(context, deviceManagementLayout,
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_DEVICE_INFO_DEVICE_ID), deviceInfo.getDeviceId(),
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_DEVICE_INFO_DEVICE_ID_MISSING));

            // Account ID row
            addInfoRow(context, deviceManagementLayout,
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_DEVICE_INFO_ACCOUNT_ID),
                    deviceInfo.getAccountId(), null);

            // Application version info row
            addInfoRow(context, deviceManagementLayout,
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_APPLICATION_VERSION),
                    deviceInfo.getAppVersion(),
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_APPLICATION_VERSION_MISSING));
        }
        else {
            addInfoRow(context, deviceManagementLayout,
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_DEVICE_MANAGEMENT_MISSING), null, null);
        }

        // Same first-row rule as the preferences page, applied only when at least one row was
        // added.
        if (deviceManagementLayout.getChildCount() > 0) {
            SettingsRow firstRow = (SettingsRow) deviceManagementLayout.getChildAt(0);
            if (firstRow != null) {
                firstRow.setHighlightEnabled(false);
            }
        }
    }

    // Builds the legal information page. Rows appear in a fixed order, and a row whose link or
    // document is missing is skipped. The page scroll is passed to the expandable row so that row
    // can pause the scroll's touch interception while its own text scrolls.
    private void buildLegalPage(Context context) {
        // setup legal information page
        informationScroll = new LockableScrollView(context);
        RelativeLayout.LayoutParams informationParams = new RelativeLayout.LayoutParams(columnWidth, sectionHeight);
        informationParams.setMarginStart(sectionMarginStart);
        informationParams.topMargin = sectionTopMargin;
        informationScroll.setLayoutParams(informationParams);
        informationScroll.setVerticalScrollBarEnabled(false);
        informationScroll.setVerticalFadingEdgeEnabled(false);
        informationScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        informationScroll.setFillViewport(true);
        // Add to the view hierarchy
        addView(informationScroll);

        // Create information row layout and add it to the scroll pane
        LinearLayout informationLayout = new LinearLayout(context);
        informationLayout.setLayoutParams(new FrameLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        informationLayout.setOrientation(LinearLayout.VERTICAL);
        informationScroll.addView(informationLayout);

        // addDeepLinkRow returns at once for a null link, so missing keys simply leave the row
        // out.
        addDeepLinkRow(context, informationLayout,
                EventTextFormatter.getString(R.string.DIC_LEGAL_SETTINGS_TERMS_AND_CONDITIONS),
                EventTextFormatter.getString(R.string.DIC_SETTINGS_REDIRECTED_TO_WEB),
                deepLinks.get("DEEP_LINK_TERMS_AND_CONDITIONS"));

        addDeepLinkRow(context, informationLayout,
                EventTextFormatter.getString(R.string.DIC_LEGAL_SETTINGS_CANCELLATION_RIGHTS),
                EventTextFormatter.getString(R.string.DIC_SETTINGS_REDIRECTED_TO_WEB),
                deepLinks.get("DEEP_LINK_CANCELLATION_RIGHTS"));

        // Unlike the other legal rows, the open source license is shown from a loaded document as
        // expandable text, not as a link.
        addExpandableTextRow(context, informationScroll, informationLayout,
                EventTextFormatter.getString(R.string.DIC_LEGAL_SETTINGS_OSS_LICENSE),
                documents.get("DOCUMENT_TYPE_OPENSOURCE_LICENSE"));

        addDeepLinkRow(context, informationLayout,
                EventTextFormatter.getString(R.string.DIC_LEGAL_SETTINGS_IMPRINT_INFORMATION),
                EventTextFormatter.getString(R.string.DIC_SETTINGS_REDIRECTED_TO_WEB),
                deepLinks.get("DEEP_LINK_IMPRINT_INFORMATION"));

        if (informationLayout.getChildCount() > 0) {
            SettingsRow firstRow = (SettingsRow) informationLayout.getChildAt(0);
            if (firstRow != null) {
                firstRow.setHighlightEnabled(false);
            }
        }
    }

    // Builds the contact page. It gets rows only in horizontal layout, because vertical layout
    // shows contact details as a dialog. The scroll view is added in both layouts so that
    // showMenuPage and the visibility calls always find a view.
    private void buildContactPage(Context context) {
        // Setup contact page
        contactScroll = new LockableScrollView(context);
        RelativeLayout.LayoutParams contactParams = new RelativeLayout.LayoutParams(columnWidth, sectionHeight);
        contactParams.setMarginStart(sectionMarginStart);
        contactParams.topMargin = sectionTopMargin;
        contactScroll.setLayoutParams(contactParams);
        contactScroll.setVerticalScrollBarEnabled(false);
        contactScroll.setVerticalFadingEdgeEnabled(false);
        contactScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // fillViewport and the rows are needed only where the page is actually displayed beside
        // the menu.
        if (ClientUiCommon.isHorizontal()) {
            contactScroll.setFillViewport(true);

            // Create contact information row layout and add it to the scroll pane
            LinearLayout contactLayout = new LinearLayout(context);
            contactLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            contactLayout.setOrientation(LinearLayout.VERTICAL);
            contactScroll.addView(contactLayout);

            // Service hotline number row
            addInfoRow(context, contactLayout, EventTextFormatter.getString(R.string.DIC_SETTINGS_SERVICE_HOTLINE_HEADER),
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_SERVICE_HOTLINE_NUMBER), null);

            // Working hours
            addInfoRow(context, contactLayout, EventTextFormatter.getString(R.string.DIC_SETTINGS_WORKING_HOURS),
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_SERVICE_WORKING_HOURS), null);

            addDeepLinkRow(context, contactLayout,
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_SERVICE_CONTACT_FORM),
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_REDIRECTED_TO_WEB),
                    deepLinks.get("DEEP_LINK_CONTACT_FORM"));

            // The hotline row is first whenever its string is not empty, so it is the one drawn
            // without a highlight.
            if (contactLayout.getChildCount() > 0) {
                SettingsRow firstRow = (SettingsRow) contactLayout.getChildAt(0);
                if (firstRow != null) {
                    firstRow.setHighlightEnabled(false);
                }
            }
        }

        // Add to the view hierarchy
        addView(contactScroll);
    }

    // Builds an empty page. It only gives the SIGNOUT case in showMenuPage a view to show while
    // the other pages are hidden.
    private void buildSignOutPage(Context context) {
        // Setup sign out page
        signOutScroll = new LockableScrollView(context);
        RelativeLayout.LayoutParams signoutParams = new RelativeLayout.LayoutParams(columnWidth, sectionHeight);
        signoutParams.setMarginStart(sectionMarginStart);
        signoutParams.topMargin = sectionTopMargin;
        signOutScroll.setLayoutParams(signoutParams);
        signOutScroll.setVerticalScrollBarEnabled(false);
        signOutScroll.setVerticalFadingEdgeEnabled(false);
        signOutScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        signOutScroll.setFillViewport(true);
        // Add to the view hierarchy
        addView(signOutScroll);
    }

    // Builds the help page as a transparent web view in the page column. Saved form data, saved
    // passwords and the app cache are off, and JavaScript runs but cannot open windows by itself.
    // HelpWebViewClient sends http and https navigations to an external browser.
    private void buildHelpPage(Context context) {
        // Setup help page
        RelativeLayout.LayoutParams helpPageParams = new RelativeLayout.LayoutParams(columnWidth, sectionHeight);
        helpPageParams.setMarginStart(sectionMarginStart);
        helpPageParams.topMargin = sectionTopMargin;

        // Create help web view
        helpWebView = new WebView(context);
        // Uses the same column size and margins as the scroll view pages, so every page occupies
        // the same area.
        helpWebView.setLayoutParams(helpPageParams);
        // Make transparent
        helpWebView.setBackgroundColor(Color.TRANSPARENT);
        // Setup web settings
        WebSettings settings = helpWebView.getSettings();
        // Nothing typed into the help pages is kept by the web view between visits.
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        settings.setAppCacheEnabled(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);
        // JavaScript is on for the help content, while
        // setJavaScriptCanOpenWindowsAutomatically(false) above keeps scripts from opening new
        // windows by themselves.
        settings.setJavaScriptEnabled(true);
        // Setup web client
        final WebViewClient helpWebViewClient = new HelpWebViewClient();
        // The client decides which links leave the app; without it, link clicks would load inside
        // the help view.
        helpWebView.setWebViewClient(helpWebViewClient);

        // Add to the view hierarchy
        addView(helpWebView);
    }

    // Adds the first preferences row: a title at the start and a change-PIN action button aligned
    // to the end on the same line.
    private void addPinManagementRow(final Context context, final LinearLayout parent) {
        // Create a new row
        SettingsRow row = new SettingsRow(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(row);

        // Create row title
        StyledTextView title = createLabelView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(labelWidth, labelHeight);
        titleParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
        title.setLayoutParams(titleParams);
        title.setText(EventTextFormatter.getString(R.string.DIC_SETTINGS_PREFERENCES_PIN_MANAGEMENT));
        row.addView(title);

        // Create the change PIN button
        StyledTextView updateButton = createActionButton(context, true);
        RelativeLayout.LayoutParams buttonParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        // Aligning to the parent end puts the button opposite the title in both left-to-right and
        // right-to-left layouts.
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        buttonParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
        updateButton.setLayoutParams(buttonParams);
        updateButton.setText(EventTextFormatter.getString(R.string.DIC_SETTINGS_PREFERENCES_CHANGE_PINCODE));
        updateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the PIN prompt in update mode for the playback PIN.
                requestPlaybackUpdate(context);
            }
        });
        row.addView(updateButton);
    }

    // Adds the disk usage row: a title, a percentage text below it, and a read-only bar. Nothing
    // is added when no quota was loaded.
    private void addDiskQuotaRow(final Context context, final LinearLayout parent,
            final DeviceInfoProvider.DiskQuota diskQuota) {
        // A null quota leaves no row at all, so the page shows no empty placeholder.
        if (diskQuota != null) {
            // Create a new row
            SettingsRow row = new SettingsRow(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            parent.addView(row);

            // Create row title
            StyledTextView title = createLabelView(context);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(columnWidth, labelHeight);
            titleParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
            title.setLayoutParams(titleParams);
            title.setText(EventTextFormatter.getString(R.string.DIC_SETTINGS_DISK_SPACE));
            row.addView(title);

            // Create the disk quota value
            StyledTextView spaceValue = new StyledTextView(context);
            RelativeLayout.LayoutParams spaceParams =
                    new RelativeLayout.LayoutParams(ClientUiCommon.VALUE_WIDTH, labelHeight);
            // Puts the value one label height plus TEXT_GAP below the title. The bar below uses
            // BAR_GAP instead, so the two can be tuned separately.
            spaceParams.topMargin = (ClientUiCommon.ROW_MARGIN_TOP + labelHeight + ClientUiCommon.TEXT_GAP);
            spaceParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            spaceValue.setMaxLines(1);
            spaceValue.setLines(1);
            spaceValue.setEllipsize(TextUtils.TruncateAt.END);
            spaceValue.setLayoutParams(spaceParams);
            spaceValue.setGravity(Gravity.START | Gravity.TOP);
            spaceValue.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.VALUE_FONT));
            spaceValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.VALUE_TEXT_SIZE);
            spaceValue.setUiTextCase(ClientUiCommon.textCase);
            spaceValue.setTextColor(ClientUiCommon.PRIMARY_COLOR.getColor());
            // The text is the used percentage followed by a localized suffix; for example, a used
            // percent of 42 gives "42" plus that suffix.
            spaceValue.setText(diskQuota.getUsedPercent() + EventTextFormatter
                    .getString(R.string.DIC_SETTINGS_DISK_USED_PERCENTAGE));
            row.addView(spaceValue);

            // Setup seekbar
            SeekBarView mDiskSpaceSeekBar = new SeekBarView(context);
            RelativeLayout.LayoutParams seekbarParams =
                    new RelativeLayout.LayoutParams(ClientUiCommon.BAR_WIDTH, labelHeight);
            seekbarParams.topMargin = (ClientUiCommon.ROW_MARGIN_TOP + labelHeight + ClientUiCommon.BAR_GAP);
            // The bar starts where the fixed-width value text ends, so the two sit side by side.
            seekbarParams.setMarginStart(ClientUiCommon.VALUE_WIDTH);
            mDiskSpaceSeekBar.setLayoutParams(seekbarParams);
            mDiskSpaceSeekBar.setSeekBarIsSeekable(false);
            mDiskSpaceSeekBar.setSeekBarIsHorizontal(true);
            // A 0 to 100 range lets the used percentage be passed as the bar value unchanged; 42
            // fills 42 of 100 units.
            mDiskSpaceSeekBar.setRange(0L, 0L, 100L, 100L);
            mDiskSpaceSeekBar.setSeekBarValue(diskQuota.getUsedPercent());
            mDiskSpaceSeekBar.setColors(ClientUiCommon.SEEKBAR_COLORS.getBackgroundColor(),
                    ClientUiCommon.SEEKBAR_COLORS.getColor(), ClientUiCommon.SEEKBAR_COLORS.getAccentColor());
            mDiskSpaceSeekBar.setTrackSizes(ClientUiCommon.BAR_RADIUS, 0);
            // Mirrors the bar for right-to-left layouts over its full BAR_WIDTH.
            BidiUtils.mirrorView(mDiskSpaceSeekBar, ClientUiCommon.BAR_WIDTH);
            row.addView(mDiskSpaceSeekBar);
        }
    }

    // Adds the subtitles row: a title plus a horizontally scrolling strip of option buttons. The
    // row and strip are stored in fields so that a closed captions change can refresh them;
    // populateSubtitleOptions fills the strip and may hide the whole row.
    private void addSubtitlesRow(final Context context, final LinearLayout parent) {
        // Create a new row
        final SettingsRow row = new SettingsRow(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(row);

        // Create row title
        StyledTextView title = createLabelView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(labelWidth, labelHeight);
        titleParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
        title.setLayoutParams(titleParams);
        title.setText(EventTextFormatter.getString(R.string.DIC_SETTINGS_SUBTITLES));
        row.addView(title);

        RelativeLayout.LayoutParams scrollParams;
        // Create horizontal scroll view
        final HorizontalScrollView scroll = new HorizontalScrollView(context);
        // Horizontal layout puts the options on the title's line and uses the width left over
        // after the label.
        if (ClientUiCommon.isHorizontal()) {
            scrollParams = new RelativeLayout.LayoutParams(columnWidth - labelWidth, labelHeight);
            scrollParams.setMargins(0, ClientUiCommon.ROW_MARGIN_TOP, 0, 0);
            scrollParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        else {
            // Vertical layout places a fixed-size strip below the title. Its top offset adds
            // LABEL_TEXT_SIZE to the row top margin, using the text size as an estimate of the
            // title's height.
            scrollParams = new RelativeLayout.LayoutParams(ClientUiCommon.SUBTITLES_WIDTH,
                    ClientUiCommon.SUBTITLES_HEIGHT);
            scrollParams.setMargins(ClientUiCommon.SUBTITLES_MARGIN,
                    ClientUiCommon.ROW_MARGIN_TOP + ClientUiCommon.LABEL_TEXT_SIZE + ClientUiCommon.SUBTITLES_GAP,
                    ClientUiCommon.SUBTITLES_MARGIN, 0);
        }
        scroll.setLayoutParams(scrollParams);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setHorizontalFadingEdgeEnabled(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // fillViewport lets the container stretch to the scroller width, so END gravity can push a
        // few buttons to the far edge.
        scroll.setFillViewport(true);
        row.addView(scroll);

        // Create subtitles selection button container to the scrollview area
        final LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        // When the buttons do not fill the strip they gather at the end edge, next to the row's
        // end.
        container.setGravity(Gravity.END);
        scroll.addView(container);

        // Both fields are needed by the closed captions success handler to rebuild this row.
        subtitlesRow = row;
        subtitlesContainer = container;

        populateSubtitleOptions(context, row, container);
    }

    // Fills the subtitles strip from PlaybackSettings, or hides the row when subtitles are
    // disabled or fewer than two languages are reported. It is called again after every successful
    // change, and populateOptionButtons clears the old buttons first.
    private void populateSubtitleOptions(final Context context, final ViewGroup parent, final LinearLayout container) {
        final List<String> languages = PlaybackSettings.getInstance().getSubtitleLanguages();
        // The flag hides the row even when several languages are available.
        if (ClientFlags.subtitlesDisabled) {
            parent.setVisibility(View.GONE);
        }
        else if (languages.size() > 1) {
            parent.setVisibility(View.VISIBLE);

            PlaybackSettings.PlaybackSettingsState state = PlaybackSettings.getInstance().getState();
            final String noneKey = "none";
            // The "none" key stands for subtitles switched off; it is used as the selection when
            // subtitles are disabled, whatever language is stored.
            final String selectedKey = state.subtitlesEnabled() ? state.subtitleLanguage() : noneKey;

            // Create comparator for sorting values based on the labels
            Comparator<Object> comparator = new Comparator<Object>() {
                @SuppressWarnings("unchecked")
                @Override
                public int compare(Object lhs, Object rhs) {
                    // Orders by the second element of the pair, the display label, so the option
                    // order matches what the user reads rather than the language codes.
                    return ((Pair<String, String>) lhs).second.compareTo(((Pair<String, String>) rhs).second);
                }
            };

            // Create value list excluding the current selected value
            List<Object> values = new ArrayList<>();
            // Skips "none" and the selected key here because both are inserted at the front
            // afterwards; this stops them from appearing twice.
            for (String language : languages) {
                if (!TextUtils.equals(language, noneKey) && !TextUtils.equals(language, selectedKey)) {
                    values.add(new Pair<String, String>(language, EventTextFormatter.getLanguageName(language)));
                }
            }
            // Sort list based on the labels
            Collections.sort(values, comparator);
            // Put selected value on top
            Pair<String, String> selectedValue =
                    new Pair<String, String>(selectedKey, EventTextFormatter.getLanguageName(selectedKey));
            // Order example: languages en, de, fr and none with fr selected give de and en sorted
            // by label, then fr in front, then none before it, so none, fr, de, en. With none
            // selected the list becomes none, de, en, fr.
            values.add(0, selectedValue);
            // When subtitles are off, the selected value already is "none", so adding it again
            // would duplicate it.
            if (!TextUtils.equals(selectedKey, noneKey)) {
                values.add(0, new Pair<>(noneKey, EventTextFormatter.getLanguageName(noneKey)));
            }

            // Create label list
            List<String> labels = new ArrayList<>();
            // Labels are taken from the same pairs in the same order, keeping labels and values
            // index-aligned for populateOptionButtons.
            for (Object value : values) {
                labels.add(((Pair<String, String>) value).second);
            }

            // Populate subtitles buttons
            populateOptionButtons(context, container, labels, values, selectedValue, new OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    // Get the language from tag
                    final Pair<String, String> pair = (Pair<String, String>) v.getTag();
                    final boolean subtitlesEnabled;
                    final String subtitlesLanguage;
                    // Choosing "none" switches subtitles off and sends a null language; any other
                    // choice switches them on with that language code.
                    if (noneKey.equals(pair.first)) {
                        subtitlesEnabled = false;
                        subtitlesLanguage = null;
                    }
                    else {
                        subtitlesEnabled = true;
                        subtitlesLanguage = pair.first;
                    }
                    // Set subtitles
                    PlaybackSettings.getInstance().setSubtitles(subtitlesEnabled, subtitlesLanguage,
                            new PlaybackSettings.PlaybackSettingsListener() {
                                @Override
                                public void onSuccess() {
                                    // The update is applied through TaskRunner.post, so the view
                                    // changes are queued there rather than made directly inside
                                    // the PlaybackSettings callback.
                                    TaskRunner.post(new TaskRunner.Task() {
                                        @Override
                                        public void execute() {
                                            // Store the closed caption preferences from the updated playback state
                                            PlaybackSettings.PlaybackSettingsState state = PlaybackSettings.getInstance().getState();
                                            // After a subtitle change, the closed caption
                                            // preferences are saved from the new playback state,
                                            // so the stored closed caption values match whatever
                                            // the subtitle change left.
                                            PreferenceStore.getInstance().setClosedCaptionsEnabled(state.closedCaptionsEnabled());
                                            PreferenceStore.getInstance().setClosedCaptionLanguage(PreferenceStore.normalizeLanguage(state.closedCaptionLanguage()));

                                            // Update the subtitles
                                            final Context context = getContext();
                                            // A null context means the screen is no longer
                                            // attached, and then the rows are not rebuilt.
                                            if (context != null) {
                                                populateSubtitleOptions(context, parent, container);

                                                // Update the closed captions
                                                if (closedCaptionsRow != null && closedCaptionsContainer != null) {
                                                    // Closed captions are refreshed too, because the
                                                    // playback state read for them may have changed
                                                    // along with the subtitles. The null checks cover a
                                                    // closed captions row that has not been created.
                                                    populateClosedCaptionOptions(context, closedCaptionsRow,
                                                            closedCaptionsContainer);
                                                }
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Exception ex) {
                                    // On failure the error is only logged; the buttons keep
                                    // showing the old selection, because they are rebuilt only on
                                    // success.
                                    ErrorLogger.logException(ex);
                                }
                            });
                }
            });
        }
        else {
            // With zero or one subtitle language there is nothing to choose, so the row is hidden,
            // title included.
            parent.setVisibility(View.GONE);
        }
    }

    // Same layout as the subtitles row; the row and container fields let a subtitles change
    // refresh this row as well.
    private void addClosedCaptionsRow(final Context context, final LinearLayout parent) {
        // Create a new row
        final SettingsRow row = new SettingsRow(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(row);

        // Create row title
        StyledTextView title = createLabelView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(labelWidth, labelHeight);
        titleParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
        title.setLayoutParams(titleParams);
        title.setText(EventTextFormatter.getString(R.string.DIC_SETTINGS_CLOSED_CAPTIONS));
        row.addView(title);

        RelativeLayout.LayoutParams scrollParams;
        // Create horizontal scroll view
        final HorizontalScrollView scroll = new HorizontalScrollView(context);
        if (ClientUiCommon.isHorizontal()) {
            scrollParams = new RelativeLayout.LayoutParams(columnWidth - labelWidth, labelHeight);
            scrollParams.setMargins(0, ClientUiCommon.ROW_MARGIN_TOP, 0, 0);
            scrollParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        else {
            scrollParams = new RelativeLayout.LayoutParams(ClientUiCommon.SUBTITLES_WIDTH,
                    ClientUiCommon.SUBTITLES_HEIGHT);
            scrollParams.setMargins(ClientUiCommon.SUBTITLES_MARGIN,
                    ClientUiCommon.ROW_MARGIN_TOP + ClientUiCommon.LABEL_TEXT_SIZE + ClientUiCommon.SUBTITLES_GAP,
                    ClientUiCommon.SUBTITLES_MARGIN, 0);
        }
        scroll.setLayoutParams(scrollParams);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setHorizontalFadingEdgeEnabled(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroll.setFillViewport(true);
        row.addView(scroll);

        // Create closed captions selection button container to the scrollview area
        final LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.END);
        scroll.addView(container);

        // Stored before populating so that the success handler, which reads these fields, always
        // finds the current views.
        closedCaptionsRow = row;
        closedCaptionsContainer = container;

        populateClosedCaptionOptions(context, row, container);
    }

    // Fills the closed captions strip. Option values are the raw language strings from
    // PlaybackSettings in the order given, not sorted, and "off" stands for captions switched off.
    // The row is hidden when captions are disabled by flag or fewer than two entries exist.
    @SuppressWarnings("unchecked")
    private void populateClosedCaptionOptions(final Context context, final ViewGroup parent,
            final LinearLayout container) {
        // Create value list
        final List<String> languages = PlaybackSettings.getInstance().getClosedCaptionLanguages();
        // The flag wins over the available languages, as with subtitles.
        if (ClientFlags.closedCaptionsDisabled) {
            parent.setVisibility(View.GONE);
        }
        else if (languages.size() > 1) {
            parent.setVisibility(View.VISIBLE);

            // Get playback state
            PlaybackSettings.PlaybackSettingsState state = PlaybackSettings.getInstance().getState();

            // Create the labels for the options
            List<String> labels = new ArrayList<String>();
            // Label rule example: for ["off", "en"] the labels are getValueOrOff("off") and the
            // localized ON text; with three or more entries, every label comes from getValueOrOff.
            for (String language : languages) {
                // With at most two options, the non-"off" one is shown as ON
                if ((languages.size() <= 2) && (!TextUtils.equals(language, "off"))) {
                    // With one real language besides off, showing its name would add nothing, so
                    // the choice is presented as on or off.
                    labels.add(EventTextFormatter.getString(R.string.DIC_SETTINGS_ON));
                }
                else {
                    // EventTextFormatter.getValueOrOff supplies the label used for each entry in
                    // the three-or-more case, "off" included.
                    labels.add(EventTextFormatter.getValueOrOff(language));
                }
            }

            // Get the current selected value
            String selectedKey = state.closedCaptionsEnabled() ? state.closedCaptionLanguage() : "off";

            // Build click listener
            OnClickListener ccListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Get the closedCaptionsLanguage from tag passed
                    String closedCaptionsLanguage = (String) v.getTag();
                    final boolean closedCaptionsEnabled;
                    // The tag is the raw language string set by populateOptionButtons. Choosing
                    // "off" disables captions and clears the language to null before the call.
                    if ("off".equals(closedCaptionsLanguage)) {
                        closedCaptionsEnabled = false;
                        // Clear out the value
                        closedCaptionsLanguage = null;
                    }
                    else {
                        closedCaptionsEnabled = true;
                    }
                    // Set the Closed captions
                    PlaybackSettings.getInstance().setClosedCaptions(closedCaptionsEnabled, closedCaptionsLanguage,
                            new PlaybackSettings.PlaybackSettingsListener() {
                                @Override
                                public void onSuccess() {
                                    // As with subtitles, the update is queued through
                                    // TaskRunner.post before any view is touched.
                                    TaskRunner.post(new TaskRunner.Task() {
                                        @Override
                                        public void execute() {
                                            // Store the closed caption preferences from the updated playback state
                                            PlaybackSettings.PlaybackSettingsState state = PlaybackSettings.getInstance().getState();
                                            // The stored preferences are taken from the playback
                                            // state after the change, not from the tapped button.
                                            PreferenceStore.getInstance().setClosedCaptionsEnabled(state.closedCaptionsEnabled());
                                            PreferenceStore.getInstance().setClosedCaptionLanguage(PreferenceStore.normalizeLanguage(state.closedCaptionLanguage()));

                                            final Context context = getContext();
                                            // Update the views to reflect the most recent state
                                            if (context != null) {
                                                // Uses the stored fields rather than the method
                                                // arguments, so the rebuild always targets the rows
                                                // built by addClosedCaptionsRow and addSubtitlesRow.
                                                populateClosedCaptionOptions(context, closedCaptionsRow, closedCaptionsContainer);

                                                // Update the subtitles as well
                                                populateSubtitleOptions(context, subtitlesRow, subtitlesContainer);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onError(Exception ex) {
                                    // Logging only; the old selection stays visible until a later
                                    // change succeeds.
                                    ErrorLogger.logException(ex);
                                }
                            });
                }
            };
            // Add the buttons for each one
            populateOptionButtons(context, container, labels, (List) languages, selectedKey, ccListener);
        }
        else {
            // A single caption option or none leaves nothing to toggle, so the row is hidden.
            parent.setVisibility(View.GONE);
        }
    }

    // Adds the app language row with the same title-plus-strip layout as the subtitles row;
    // populateLanguageOptions fills it and may hide it.
    private void addLanguageRow(final Context context, final LinearLayout parent) {
        // Create a new row
        final SettingsRow row = new SettingsRow(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(row);

        // Create row title
        StyledTextView title = createLabelView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(labelWidth, labelHeight);
        titleParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
        title.setLayoutParams(titleParams);
        title.setText(EventTextFormatter.getString(R.string.DIC_SETTINGS_APP_LANGUAGE));
        row.addView(title);

        RelativeLayout.LayoutParams scrollParams;
        // Create horizontal scroll view
        final HorizontalScrollView scroll = new HorizontalScrollView(context);
        if (ClientUiCommon.isHorizontal()) {
            scrollParams = new RelativeLayout.LayoutParams(columnWidth - labelWidth, labelHeight);
            scrollParams.setMargins(0, ClientUiCommon.ROW_MARGIN_TOP, 0, 0);
            scrollParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        }
        else {
            scrollParams = new RelativeLayout.LayoutParams(ClientUiCommon.SUBTITLES_WIDTH,
                    ClientUiCommon.SUBTITLES_HEIGHT);
            scrollParams.setMargins(ClientUiCommon.SUBTITLES_MARGIN,
                    ClientUiCommon.ROW_MARGIN_TOP + ClientUiCommon.LABEL_TEXT_SIZE + ClientUiCommon.SUBTITLES_GAP,
                    ClientUiCommon.SUBTITLES_MARGIN, 0);
        }
        scroll.setLayoutParams(scrollParams);
        scroll.setHorizontalScrollBarEnabled(false);
        scroll.setHorizontalFadingEdgeEnabled(false);
        scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
        scroll.setFillViewport(true);
        row.addView(scroll);

        // Create language selection button container to the scrollview area
        final LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        container.setGravity(Gravity.END);
        scroll.addView(container);

        // Kept like the other option rows.
        languageRow = row;
        languageContainer = container;

        populateLanguageOptions(context, row, container);
    }

    // Lists the available app languages with the current locale language first and the rest sorted
    // by label. Picking another language asks for confirmation, stores the choice in the default
    // shared preferences and reloads the session so the new language takes effect.
    private void populateLanguageOptions(final Context context, final ViewGroup parent, final LinearLayout container) {
        final List<String> languages = LanguageList.getLanguages(BaseApplication.getInstance());

        // "he" is removed from the list LanguageList returned before the size check below, so it
        // never appears as an option and does not count toward showing the row.
        languages.remove("he");

        // For example, [en, he] shrinks to [en] and the row is hidden.
        if (languages.size() <= 1) {
            parent.setVisibility(View.GONE);
        }
        else {
            parent.setVisibility(View.VISIBLE);
            // The selection is the language of the default Locale, not a stored preference, so it
            // reflects the locale in effect now.
            final String currentLanguage = Locale.getDefault().getLanguage();

            // Create comparator for sorting values based on the labels
            Comparator<Object> comparator = new Comparator<Object>() {
                @SuppressWarnings("unchecked")
                @Override
                public int compare(Object lhs, Object rhs) {
                    // Sorts by display label, as for subtitles.
                    return ((Pair<String, String>) lhs).second.compareTo(((Pair<String, String>) rhs).second);
                }
            };
            // Create value list excluding the current selected value
            final List<Object> values = new ArrayList<>();
            // Holds the same Pair instances that go into values, so the contains check in
            // populateOptionButtonsWithEnabled matches them.
            final List<Object> valuesToDisable = new ArrayList<>();
            for (String language : languages) {
                // The current language is skipped here and put first below. It is therefore never
                // in the disabled list, even when it is listed in LocaleDirection.RTL_LANGUAGES.
                if (!TextUtils.equals(language, currentLanguage)) {
                    Pair<String, String> value =
                            new Pair<String, String>(language, EventTextFormatter.getLanguageName(language));
                    values.add(value);

                    // Languages listed in LocaleDirection.RTL_LANGUAGES go into the disabled list;
                    // every other language stays clickable.
                    if( LocaleDirection.RTL_LANGUAGES.contains(language)){
                        valuesToDisable.add(value);
                    }
                }
            }
            // Sort list based on the labels
            Collections.sort(values, comparator);
            // Put selected value on top
            Pair<String, String> selectedValue =
                    new Pair<String, String>(currentLanguage, EventTextFormatter.getLanguageName(currentLanguage));
            // Example: languages de, en and ar with en current, and ar in the right-to-left set,
            // give en first, then de and ar in label order, with ar drawn dimmed and not
            // clickable.
            values.add(0, selectedValue);

            // Create label list
            List<String> labels = new ArrayList<String>();
            for (Object value : values) {
                labels.add(((Pair<String, String>) value).second);
            }

            // Disabled values get dimmed buttons with no click listener, so only the other
            // languages reach the listener below.
            populateOptionButtonsWithEnabled(context, container, labels, values, selectedValue,valuesToDisable, new OnClickListener() {
                @SuppressWarnings("unchecked")
                @Override
                public void onClick(View v) {
                    // Get the language from tag
                    final Pair<String, String> pair = (Pair<String, String>) v.getTag();
                    // Tapping the language already in use does nothing, so no dialog appears for
                    // it.
                    if (!currentLanguage.equals(pair.first)) {

                        // The dialog reports its result through onTaskUpdated. The task is removed
                        // whichever button was pressed, so the dialog does not stay scheduled.
                        TaskScheduler.TaskListenerAdapter dialogListener = new TaskScheduler.TaskListenerAdapter() {
                            @Override
                            public void onTaskUpdated(TaskScheduler.Task task, Object result) {
                                // Remove task dialog from task manager
                                TaskScheduler.getInstance().removeTask(task);
                                // Only process "accept" action
                                if ((Boolean) result) {
                                    // Store language setting
                                    SharedPreferences.Editor editor =
                                            PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
                                                    .edit();
                                    // The key is kept exactly as written, because it must match
                                    // the key the app reads back after the reload.
                                    editor.putString("PREFERNCE_LANGUAGE", pair.first);
                                    // commit writes synchronously, so the value is stored before
                                    // the reload below starts.
                                    editor.commit();
                                    // Reload the application to incorporate language change
                                    DefaultSessionManager.getInstance().reload(context);
                                }
                            }
                        };

                        // Create dialog content
                        String title = EventTextFormatter.getString(R.string.DIC_SETTINGS_APP_LANGUAGE);
                        String message = EventTextFormatter.getString(R.string.DIC_NOTIFICATION_APP_LANGUAGE_CHANGE);
                        // The results pair by position with the action labels: Cancel gives false
                        // and OK gives true, and only true changes the language.
                        List<Boolean> results = Arrays.asList(false, true);
                        List<String> actions = Arrays
                                .asList(EventTextFormatter.getString(R.string.DIC_CANCEL), EventTextFormatter.getString(R.string.DIC_OK));

                        // Show confirmation dialog
                        ((PopupScheduler) TaskScheduler.getInstance()).showDialog(title, message, actions, results, dialogListener);
                    }
                }
            });
        }
    }

    // Adds the personalized recommendation section: one title row, then a personalization block
    // and an upsell block, each present only when its flag allows it and its document loaded. Both
    // documents are fetched from DocumentStore here, not from the loaded screen data.
    private void addRecommendationRows(final Context context, final LinearLayout parent) {
        if (ClientFlags.recommendationsDisabled) {
            return;
        }

        // With both blocks hidden there is nothing to show, so the documents are not even loaded.
        if (ClientFlags.hidePersonalization && ClientFlags.hideUpsell) {
            return;
        }

        // Either document may be null, and each block checks its own document below.
        DocumentStore.MessageContent personalization = DocumentStore.getInstance().load("DOCUMENT_TYPE_RECOMMENDATIONS_PERSONALIZATION_AGREEMENT");
        DocumentStore.MessageContent upsell = DocumentStore.getInstance().load("DOCUMENT_TYPE_RECOMMENDATIONS_UPSELL_AGREEMENT");

        // The section title appears when at least one document is present, before the per-block
        // flags are checked.
        if (personalization != null || upsell != null) {
            // The collapsed text height is four times the body text size in pixels, an estimate of
            // four lines; a text size of 24 gives 96.
            final int smallHeight = ClientUiCommon.BODY_TEXT_SIZE * 4;
            // Expanded text takes the full page height, so the body can scroll within a single
            // page.
            final int bigHeight = sectionHeight;

            // Create a new row
            SettingsRow row = new SettingsRow(context);
            row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
            parent.addView(row);

            // Create row title
            StyledTextView title = createLabelView(context);
            RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(columnWidth, labelHeight);
            titleParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
            title.setLayoutParams(titleParams);
            title.setText(EventTextFormatter.getString(R.string.DIC_SETTINGS_PREFERENCES_PERSONALIZED_RECOMMENDATION));
            row.addView(title);

            if (!ClientFlags.hidePersonalization && personalization != null) {
                addPersonalizationToggle(context, parent, personalization, smallHeight, bigHeight);
            }
            if (!ClientFlags.hideUpsell && upsell != null) {
                addUpsellToggle(context, parent, upsell, smallHeight, bigHeight);
            }
        }
    }

    // Adds the personalization block: an empty title view, a strip with Enabled and Disabled
    // buttons, a four-line text body, and a read-more button. The listener switches between a
    // collapsed body and an expanded, scrollable body that fills the page, and the enable buttons
    // come from addPinToggleRow.
    private void addPersonalizationToggle(final Context context, final LinearLayout parent, DocumentStore.MessageContent message, final int smallHeight, final int bigHeight) {
        final String recommendationDescription;
        // FROM_HTML_MODE_LEGACY gives the same conversion on newer releases that the
        // single-argument call gives on older ones. Only the plain text is kept, so markup and
        // links are dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recommendationDescription = Html.fromHtml(message.getContent(), Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            recommendationDescription =  Html.fromHtml(message.getContent()).toString();
        }

        // Slots, in order: the block container, the title, the body and the more button. They are
        // filled further down, after the listener is created, and the listener reads them only
        // when clicked.
        final View[] views = {null, null, null, null};

        final OnClickListener listener = new OnClickListener() {
            // true means collapsed. The more button acts only in that state and the title acts
            // only in the expanded state, so repeated taps on the same control do nothing.
            private boolean enabled = true;

            @Override
            public void onClick(View v) {
                // Collapse branch: a title tap while expanded restores the four-line, ellipsized
                // body and shows the more button again.
                if (views[1] == v && !enabled) {
                    enabled = true;

                    //Build minimal view
                    final TextView readMoreButton = (TextView) views[1];
                    // Clearing the title hides the collapse control again, because its text is the
                    // only visible part of it.
                    readMoreButton.setText("");

                    final TextView recommendationView = (TextView) views[2];
                    RelativeLayout.LayoutParams recommendationParams = (RelativeLayout.LayoutParams) recommendationView.getLayoutParams();
                    recommendationParams.height = smallHeight;
                    recommendationView.setLayoutParams(recommendationParams);
                    recommendationView.setMaxLines(4);
                    recommendationView.setLines(4);
                    recommendationView.setEllipsize(TextUtils.TruncateAt.END);
                    recommendationView.setMovementMethod(null);
                    recommendationView.setVerticalScrollBarEnabled(false);
                    // Setting the text again after the line and ellipsis changes redraws the body
                    // with the collapsed settings, starting from its first line.
                    recommendationView.setText(recommendationDescription);

                    final TextView moreButton = (TextView) views[3];
                    RelativeLayout.LayoutParams moreButtonParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
                    // Undoes the shift made on expand; for example, a small height of 96 and a big
                    // height of 1000 move the button up by 904 pixels.
                    moreButtonParams.topMargin -= (bigHeight - smallHeight);
                    moreButton.setLayoutParams(moreButtonParams);
                    moreButton.setVisibility(View.VISIBLE);

                    // Gives touch scrolling back to the page scroll once the body no longer
                    // scrolls itself.
                    preferencesScroll.setTouchInterceptEnabled(true);
                }

                else if (views[3] == v && enabled) {
                    // Expand branch: reached only from the more button while collapsed.
                    enabled = false;

                    // Build maximal view
                    final TextView titleButton = (TextView) views[1];
                    // The title now shows a minus sign, which is the control that collapses the
                    // body.
                    titleButton.setText(" -");

                    final TextView recommendationView = (TextView) views[2];
                    RelativeLayout.LayoutParams recommendationParams = (RelativeLayout.LayoutParams) recommendationView.getLayoutParams();
                    recommendationParams.height = bigHeight;
                    recommendationView.setLayoutParams(recommendationParams);
                    // setHeight fixes the TextView's own height as well as its layout height;
                    // ScrollingMovementMethod then scrolls the text within it.
                    recommendationView.setHeight(recommendationParams.height);
                    recommendationView.setEllipsize(null);
                    // Lets the body scroll its own text once it no longer fits the four-line
                    // frame.
                    recommendationView.setMovementMethod(new ScrollingMovementMethod());
                    recommendationView.setVerticalScrollBarEnabled(true);

                    final TextView moreButton = (TextView) views[3];
                    RelativeLayout.LayoutParams moreButtonParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
                    // Moves the hidden button down by the growth of the body, keeping its margin
                    // consistent so the collapse branch can subtract the same amount.
                    moreButtonParams.topMargin += (bigHeight - smallHeight);
                    moreButton.setLayoutParams(moreButtonParams);
                    moreButton.setVisibility(View.GONE);

                    final RelativeLayout row = (RelativeLayout) views[0];

                    // The scroll runs after a 100 ms delay, apparently so the new body height has
                    // been laid out before the page is scrolled to the block's top.
                    TaskRunner.post(new TaskRunner.Task() {
                        @Override
                        public void execute() {
                            // scroll up
                            preferencesScroll.scrollTo(0, row.getTop());
                            // Turning interception off stops the page scroll from taking vertical
                            // drags, so they reach the expanded body's own text scrolling.
                            preferencesScroll.setTouchInterceptEnabled(false);
                        }
                    }, 100L);
                }
            }
        };


        // Create a new row
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The bottom padding equals the row top margin, giving the same gap below this block as
        // below a SettingsRow.
        container.setPaddingRelative(0, 0, 0, ClientUiCommon.ROW_MARGIN_TOP);
        parent.addView(container);
        views[0] = container;

        // nextTop tracks the running y position for each child of this RelativeLayout, since all
        // children are placed by top margin.
        int nextTop = ClientUiCommon.SPACING;

        StyledTextView title = createLabelView(context);
        // In horizontal layout the title shares a line with the button strip, so it takes the
        // button height to stay aligned with it.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(labelWidth, ClientUiCommon.isHorizontal() ? buttonHeight : labelHeight);
        titleParams.topMargin = nextTop;
        title.setLayoutParams(titleParams);
        // Empty while collapsed, so the title takes no visible space until the expand branch gives
        // it a minus sign.
        title.setText("");
        title.setOnClickListener(listener);
        views[1] = title;
        container.addView(title);

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        // Horizontal: the strip sits beside the title, starting after labelWidth on the same line.
        if (ClientUiCommon.isHorizontal()) {
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(columnWidth - labelWidth, buttonHeight);
            scrollParams.setMarginStart(labelWidth);
            scrollParams.topMargin = nextTop;
            scroll.setLayoutParams(scrollParams);
            nextTop += buttonHeight + ClientUiCommon.SPACING;
        }
        else {
            // Vertical: the strip goes on its own line below the title, so nextTop first skips
            // past the title.
            nextTop += labelHeight + ClientUiCommon.SPACING;
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(columnWidth, buttonHeight);
            scrollParams.topMargin = nextTop;
            scroll.setLayoutParams(scrollParams);
            nextTop += buttonHeight + ClientUiCommon.SPACING;
        }
        scroll.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        scroll.setFillViewport(true);
        container.addView(scroll);

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        // Horizontal layout pushes the buttons to the end edge; vertical layout centres them.
        buttonBar.setGravity(ClientUiCommon.isHorizontal() ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        scroll.addView(buttonBar);

        StyledTextView body = createLabelView(context);
        // The body starts collapsed at smallHeight, which the listener swaps with bigHeight.
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(columnWidth, smallHeight);
        bodyParams.topMargin = nextTop;
        body.setLayoutParams(bodyParams);
        body.setSingleLine(false);
        body.setMaxLines(4);
        body.setLines(4);
        body.setIncludeFontPadding(false);
        body.setPaddingRelative(0, 0, 0, 0);
        body.setEllipsize(TextUtils.TruncateAt.END);
        body.setGravity(Gravity.START);
        body.setCursorVisible(false);
        body.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        body.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.BODY_FONT));
        body.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.BODY_TEXT_SIZE);
        body.setTextColor(ClientUiCommon.BODY_COLOR.getColor());
        body.setUiTextCase(ClientUiCommon.BODY_TEXT_CASE);
        body.setText(recommendationDescription);
        views[2] = body;

        container.addView(body);
        // The more button is placed after the collapsed body; the listener moves it when the body
        // grows.
        nextTop += smallHeight + ClientUiCommon.SPACING;

        // More button
        StyledTextView more = createActionButton(context, true);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        // End-aligned, so it sits below the body on the side opposite the text start.
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        moreParams.topMargin = nextTop;
        more.setLayoutParams(moreParams);
        more.setText(EventTextFormatter.getString(R.string.DIC_READ_MORE));
        more.setOnClickListener(listener);
        views[3] = more;

        container.addView(more);
        nextTop += buttonHeight;
        // The enabled and disabled buttons go into the strip created above. The document id is
        // sent with each change.
        addPinToggleRow(context, buttonBar, message);
    }

    // Adds the upsell block with the same layout and expand and collapse behavior as the
    // personalization block. Its only differences are the title text used when expanded and that
    // its buttons call setFlag through addFlagToggleRow.
    private void addUpsellToggle(final Context context, final LinearLayout parent, DocumentStore.MessageContent message, final int smallHeight, final int bigHeight) {
        final String recommendationDescription;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            recommendationDescription = Html.fromHtml(message.getContent(), Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            recommendationDescription =  Html.fromHtml(message.getContent()).toString();
        }

        // Same slot order as the personalization block: container, title, body, more button.
        final View[] views = {null, null, null, null};

        final OnClickListener listener = new OnClickListener() {
            private boolean enabled = true;

            @Override
            public void onClick(View v) {
                if (views[1] == v && !enabled) {
                    enabled = true;

                    //Build minimal view
                    final TextView readMoreButton = (TextView) views[1];
                    readMoreButton.setText("");

                    final TextView recommendationView = (TextView) views[2];
                    RelativeLayout.LayoutParams recommendationParams = (RelativeLayout.LayoutParams) recommendationView.getLayoutParams();
                    recommendationParams.height = smallHeight;
                    recommendationView.setLayoutParams(recommendationParams);
                    recommendationView.setMaxLines(4);
                    recommendationView.setLines(4);
                    recommendationView.setEllipsize(TextUtils.TruncateAt.END);
                    recommendationView.setMovementMethod(null);
                    recommendationView.setVerticalScrollBarEnabled(false);
                    recommendationView.setText(recommendationDescription);

                    final TextView moreButton = (TextView) views[3];
                    RelativeLayout.LayoutParams moreButtonParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
                    moreButtonParams.topMargin -= (bigHeight - smallHeight);
                    moreButton.setLayoutParams(moreButtonParams);
                    moreButton.setVisibility(View.VISIBLE);

                    preferencesScroll.setTouchInterceptEnabled(true);
                }

                else if (views[3] == v && enabled) {
                    enabled = false;

                    // Build maximal view
                    final TextView titleButton = (TextView) views[1];
                    // This block uses "-" without the leading space used by the personalization
                    // block.
                    titleButton.setText("-");

                    final TextView recommendationView = (TextView) views[2];
                    RelativeLayout.LayoutParams recommendationParams = (RelativeLayout.LayoutParams) recommendationView.getLayoutParams();
                    recommendationParams.height = bigHeight;
                    recommendationView.setLayoutParams(recommendationParams);
                    recommendationView.setHeight(recommendationParams.height);
                    recommendationView.setEllipsize(null);
                    recommendationView.setMovementMethod(new ScrollingMovementMethod());
                    recommendationView.setVerticalScrollBarEnabled(true);

                    final TextView moreButton = (TextView) views[3];
                    RelativeLayout.LayoutParams moreButtonParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
                    moreButtonParams.topMargin += (bigHeight - smallHeight);
                    moreButton.setLayoutParams(moreButtonParams);
                    moreButton.setVisibility(View.GONE);

                    final RelativeLayout row = (RelativeLayout) views[0];

                    TaskRunner.post(new TaskRunner.Task() {
                        @Override
                        public void execute() {
                            // scroll up
                            preferencesScroll.scrollTo(0, row.getTop());
                            preferencesScroll.setTouchInterceptEnabled(false);
                        }
                    }, 100L);
                }
            }
        };


        // Create a new row
        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        container.setPaddingRelative(0, 0, 0, ClientUiCommon.ROW_MARGIN_TOP);
        parent.addView(container);
        views[0] = container;


        // Starts the running top position one spacing unit below the container top.
        int nextTop = ClientUiCommon.SPACING;

        StyledTextView title = createLabelView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(labelWidth, ClientUiCommon.isHorizontal() ? buttonHeight : labelHeight);
        titleParams.topMargin = nextTop;
        title.setLayoutParams(titleParams);
        title.setText("");
        title.setOnClickListener(listener);
        views[1] = title;
        container.addView(title);

        HorizontalScrollView scroll = new HorizontalScrollView(context);
        if (ClientUiCommon.isHorizontal()) {
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(columnWidth - labelWidth, buttonHeight);
            scrollParams.setMarginStart(labelWidth);
            scrollParams.topMargin = nextTop;
            scroll.setLayoutParams(scrollParams);
            nextTop += buttonHeight + ClientUiCommon.SPACING;
        }
        else {
            nextTop += labelHeight + ClientUiCommon.SPACING;
            RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(columnWidth, buttonHeight);
            scrollParams.topMargin = nextTop;
            scroll.setLayoutParams(scrollParams);
            nextTop += buttonHeight + ClientUiCommon.SPACING;
        }
        scroll.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        scroll.setFillViewport(true);
        container.addView(scroll);

        LinearLayout buttonBar = new LinearLayout(context);
        buttonBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setGravity(ClientUiCommon.isHorizontal() ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.CENTER);
        scroll.addView(buttonBar);

        StyledTextView body = createLabelView(context);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(columnWidth, smallHeight);
        bodyParams.topMargin = nextTop;
        body.setLayoutParams(bodyParams);
        body.setSingleLine(false);
        body.setMaxLines(4);
        body.setLines(4);
        body.setIncludeFontPadding(false);
        body.setPaddingRelative(0, 0, 0, 0);
        body.setEllipsize(TextUtils.TruncateAt.END);
        body.setGravity(Gravity.START);
        body.setCursorVisible(false);
        body.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        body.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.BODY_FONT));
        body.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.BODY_TEXT_SIZE);
        body.setTextColor(ClientUiCommon.BODY_COLOR.getColor());
        body.setUiTextCase(ClientUiCommon.BODY_TEXT_CASE);
        body.setText(recommendationDescription);
        views[2] = body;
        container.addView(body);
        nextTop += smallHeight + ClientUiCommon.SPACING;

        StyledTextView more = createActionButton(context, true);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        moreParams.topMargin = nextTop;
        more.setLayoutParams(moreParams);
        more.setText(EventTextFormatter.getString(R.string.DIC_READ_MORE));
        more.setOnClickListener(listener);
        views[3] = more;

        container.addView(more);
        nextTop += buttonHeight;
        // The buttons go into this block's own strip; the document id is sent with each flag
        // change.
        addFlagToggleRow(context, buttonBar, message);
    }

    // Fills a strip with Enabled and Disabled buttons whose tags are true and false, bolding the
    // one that matches state.isEnabled(). A tap sends setPin with the document id, and on success
    // the same strip is rebuilt from the fresh state.
    private void addPinToggleRow(final Context context, final LinearLayout parent, final DocumentStore.MessageContent message) {
            PlaybackSettings.PlaybackSettingsState state = PlaybackSettings.getInstance().getState();
            String titleText = EventTextFormatter.getString(R.string.DIC_SETTINGS_ENABLED);
            String detailText = EventTextFormatter.getString(R.string.DIC_SETTINGS_DISABLED);
            List<String> labels = Arrays.asList(titleText, detailText);
            // Positions match the labels: Enabled carries true and Disabled carries false.
            List<Object> values = Arrays.<Object>asList(true, false);

            OnClickListener listener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = message.getId();
                    // A button without a tag counts as false, so the request then disables.
                    boolean enable = v.getTag() != null ? (Boolean) v.getTag() : false;

                    // The listener is called after the request, and on success the strip is
                    // rebuilt to show the new state.
                    PlaybackSettings.getInstance().setPin(id, enable, new PlaybackSettings.PlaybackSettingsListener() {
                        @Override
                        public void onSuccess() {
                            TaskRunner.post(new TaskRunner.Task() {
                                @Override
                                public void execute() {
                                    final Context context = getContext();
                                    if (context != null) {
                                        // Calling this method again rebuilds the strip;
                                        // populateOptionButtons removes the old buttons first, so
                                        // no duplicates appear.
                                        addPinToggleRow(context, parent, message);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onError(Exception ex) {
                            ErrorLogger.logException(ex);
                        }
                    });
                }
            };

            // Boolean.valueOf gives a Boolean that EventMatcher.matches compares with each button
            // value to choose the bold button.
            populateOptionButtons(context, parent, labels, values, Boolean.valueOf(state.isEnabled()), listener);
    }

    // Same shape as addPinToggleRow, but it reads state.isFlagEnabled() and sends setFlag for the
    // upsell document.
    private void addFlagToggleRow(final Context context, final LinearLayout parent, final DocumentStore.MessageContent message) {
        PlaybackSettings.PlaybackSettingsState state = PlaybackSettings.getInstance().getState();
        String titleText = EventTextFormatter.getString(R.string.DIC_SETTINGS_ENABLED);
        String detailText = EventTextFormatter.getString(R.string.DIC_SETTINGS_DISABLED);
        List<String> labels = Arrays.asList(titleText, detailText);
        List<Object> values = Arrays.<Object>asList(true, false);

        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = message.getId();
                boolean enable = v.getTag() != null ? (Boolean) v.getTag() : false;

                // The document id ties the flag change to the upsell agreement shown above the
                // buttons.
                PlaybackSettings.getInstance().setFlag(id, enable, new PlaybackSettings.PlaybackSettingsListener() {
                    @Override
                    public void onSuccess() {
                        TaskRunner.post(new TaskRunner.Task() {
                            @Override
                            public void execute() {
                                final Context context = getContext();
                                if (context != null) {
                                    // Rebuilds the strip from the updated state.
                                    addFlagToggleRow(context, parent, message);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(Exception ex) {
                        ErrorLogger.logException(ex);
                    }
                });
            }
        };

        // The bold button reflects the flag state held by PlaybackSettings when the strip is
        // built.
        populateOptionButtons(context, parent, labels, values, Boolean.valueOf(state.isFlagEnabled()), listener);
    }


    // Adds the parental control row: a title and a ParentalControlView below it.
    // addProfileSelector then binds the profiles or hides the whole row.
    private void addParentalControlRow(final Context context, final LinearLayout parent) {
        // Create a new row
        SettingsRow row = new SettingsRow(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(row);

        // Create row title
        StyledTextView title = createLabelView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(labelWidth, labelHeight);
        titleParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
        title.setLayoutParams(titleParams);
        title.setText(EventTextFormatter.getString(R.string.DIC_SETTINGS_PARENTAL_CONTROL));
        row.addView(title);

        // Stored in a field so releaseResources can cancel its pending relock.
        parentalControlView = new ParentalControlView(context);
        RelativeLayout.LayoutParams parentalControlParmams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Puts the view below the title: top margin, label height, and four spacing units.
        parentalControlParmams.topMargin = labelHeight + ClientUiCommon.ROW_MARGIN_TOP + (ClientUiCommon.SPACING * 4);
        parentalControlView.setLayoutParams(parentalControlParmams);
        parentalControlView.isEnabled();
        row.addView(parentalControlView);

        // Add the profile row
        addProfileSelector(context, row);

    }

    // Shows profile selection only when there are at least two profiles; otherwise it hides the
    // row it was given, title included.
    private void addProfileSelector(final Context context, final ViewGroup parent) {
        // Get profile information
        ProfileRepository.Profile currentProfile = ProfileRepository.getInstance().getCurrent();
        List<ProfileRepository.Profile> profileList = ProfileRepository.getInstance().getAll();

        // With a single profile there is nothing to switch between, so the row is hidden.
        if (profileList.size() > 1) {
            // Display parent control selection
            parent.setVisibility(View.VISIBLE);
            // Update parental control lock screen view
            parentalControlView.bindProfiles(context, currentProfile, profileList);
        }
        else {
            // Hide profile selection
            parent.setVisibility(View.GONE);
        }
    }

    // Opens the PIN prompt in update mode for the playback PIN, after clearing any pending
    // ScreenRouter request so it cannot compete with the prompt.
    private void requestPlaybackUpdate(final Context context) {
        // The pending request is read and then handed to clearPending.
        ScreenRouter.PendingRequest pendingRequest = ScreenRouter.getInstance().getPending();

        // Clear pending request
        ScreenRouter.getInstance().clearPending(pendingRequest);

        // Add pin prompt listener
        final PinPromptScreen.PinPromptListener listener = new PinPromptScreen.PinPromptListener() {
            @Override
            public void onAccepted() {
                // Both outcomes refresh the screen, because the prompt was shown on top of it.
                refreshScreen();
            }

            @Override
            public void onCancelled() {
                refreshScreen();
            }
        };

        // Update pin
        showPinPrompt(PinPromptScreen.Mode.UPDATE, ScreenRouter.PinSource.PLAYBACK, listener);
    }

    // Shows the vertical-layout contact dialog with call and write choices. Call opens the phone
    // dialer prefilled with the hotline number; write opens the contact form deep link.
    private void showContactDialog(final Context context) {
        // Create listener
        TaskScheduler.TaskListenerAdapter contactDialogListener = new TaskScheduler.TaskListenerAdapter() {
            @Override
            public void onTaskUpdated(TaskScheduler.Task task, Object option) {
                // Remove task dialog from task manager
                TaskScheduler.getInstance().removeTask(task);

                // The option is one of the result strings listed below. Any other value does
                // nothing after the task has been removed.
                if (option.equals("call")) {
                    // Call the service hotline
                    String phoneNumber = "tel:"
                            + EventTextFormatter.getString(R.string.DIC_SETTINGS_SERVICE_HOTLINE_NUMBER).trim();
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // has to start the call.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    callIntent.setData(Uri.parse(phoneNumber));
                    // Devices without an app for ACTION_DIAL throw ActivityNotFoundException; it
                    // is logged and the dialog is already gone.
                    try {
                        context.startActivity(callIntent);
                    }
                    catch (ActivityNotFoundException ex) {
                        ErrorLogger.logException(ex);
                    }
                }
                else if (option.equals("write")) {
                    // write to contact page
                    DeepLinks.getInstance().open(deepLinks.get("DEEP_LINK_CONTACT_FORM"));
                }

            }
        };

        // Create dialog content
        String title = EventTextFormatter.getString(R.string.DIC_SETTINGS_CONTACT_INFO);
        String message = EventTextFormatter.getString(R.string.DIC_SETTINGS_CONTACT_INFO_FULL);

        // These strings are the results returned to the listener; the localized labels below are
        // what the buttons show, position for position.
        List<String> actions = Arrays.asList("call", "write");
        List<String> labels = Arrays.asList(EventTextFormatter.getString(R.string.DIC_SETTINGS_CONTACT_CALL),
                EventTextFormatter.getString(R.string.DIC_SETTINGS_CONTACT_WRITE));
        // Show contact dialog
        ((PopupScheduler) TaskScheduler.getInstance()).showDialog(title, message, labels, actions, contactDialogListener);
    }

    // Asks for confirmation and signs out only on the positive answer; cancelling leaves the
    // session untouched.
    private void confirmSignOut(final Context context) {
        TaskScheduler.TaskListenerAdapter dialogListener = new TaskScheduler.TaskListenerAdapter() {
            @Override
            public void onTaskUpdated(TaskScheduler.Task task, Object result) {
                // Remove task dialog from task manager
                TaskScheduler.getInstance().removeTask(task);

                // Only process "accept" action
                if ((Boolean) result) {
                    // Runs only for the true result, which is paired with the sign-out button.
                    DefaultSessionManager.getInstance().signOut();
                }
            }
        };

        // Create dialog content
        String title = EventTextFormatter.getString(R.string.DIC_SETTINGS_SIGN_OUT);
        String message = EventTextFormatter.getString(R.string.DIC_SETTINGS_SIGN_OUT_CONFIRMATION);
        // Index 0, Cancel, maps to false and index 1, Sign out, maps to true.
        List<Boolean> results = Arrays.asList(false, true);
        List<String> actions = Arrays.asList(EventTextFormatter.getString(R.string.DIC_CANCEL),
                EventTextFormatter.getString(R.string.DIC_SETTINGS_SIGN_OUT));

        // Show confirmation dialog
        ((PopupScheduler) TaskScheduler.getInstance()).showDialog(title, message, actions, results, dialogListener);
    }

    // Loads the help URL into the help web view. An empty or null URL leaves whatever the view
    // already shows.
    private void loadHelpUrl(String helpUrl) {
        // Fail fast check
        if (TextUtils.isEmpty(helpUrl)) {
            return;
        }

        // Load web page
        helpWebView.loadUrl(helpUrl);
    }

    // Adds a row with a title and, below it, either the value or, when the value is empty, the
    // fallback. Nothing is added when both are empty. For example, an empty account ID with a null
    // fallback adds no row.
    private void addInfoRow(final Context context, final LinearLayout parent, String infoLabel, String value,
            String fallbackValue) {
        // Do not add row if there is no value (value or fallback)
        if (TextUtils.isEmpty(value) && TextUtils.isEmpty(fallbackValue)) {
            return;
        }

        // Create the info row
        SettingsRow row = new SettingsRow(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(row);

        // Create the row title
        StyledTextView title = createLabelView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(columnWidth, labelHeight);
        titleParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
        title.setLayoutParams(titleParams);
        title.setText(infoLabel);
        row.addView(title);

        // Create the row value (value or fallback value)
        if (TextUtils.isEmpty(value) && TextUtils.isEmpty(fallbackValue)) {
            // Skip adding the value
            return;
        }

        // Create the value label
        StyledTextView valueLabel = createDescriptionView(context);
        RelativeLayout.LayoutParams modelParams =
                new RelativeLayout.LayoutParams(columnWidth, linkHeight);
        // The value line sits directly under the title, with no extra gap.
        modelParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP + labelHeight;
        valueLabel.setLayoutParams(modelParams);
        // The fallback is used only when the value is null or empty.
        valueLabel.setText(TextUtils.isEmpty(value) ? fallbackValue : value);
        row.addView(valueLabel);
    }

    // Adds a title, a four-line preview of a document and a read-more button. It expands and
    // collapses like the recommendation blocks, and it pauses the given scroll view's touch
    // interception while expanded. Nothing is added when the document or its content is missing.
    private void addExpandableTextRow(final Context context, final LockableScrollView scrollView, final LinearLayout parent, String infoLabel, DocumentStore.MessageContent message) {
        // Do not show empty row
        if (message == null || TextUtils.isEmpty(message.getContent())) {
            return;
        }

        final String documentDescription;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            documentDescription = Html.fromHtml(message.getContent(), Html.FROM_HTML_MODE_LEGACY).toString();
        } else {
            documentDescription =  Html.fromHtml(message.getContent()).toString();
        }

        // Collapsed, the title shows the plain label; expanded, it gains a minus suffix that marks
        // it as the collapse control.
        final String shrunkenTitle = infoLabel;
        final String expandedTitle = infoLabel + " -";

        final int smallHeight = ClientUiCommon.BODY_TEXT_SIZE * 4;
        final int bigHeight = sectionHeight;

        // Slot order: row, title, body, more button. They are filled after the listener is
        // created.
        final View[] views = {null, null, null, null};

        final OnClickListener listener = new OnClickListener() {
            private boolean enabled = true;

            @Override
            public void onClick(View v) {
                // A title tap collapses the document only while it is expanded; while collapsed, a
                // title tap does nothing.
                if (views[1] == v && !enabled) {
                    enabled = true;

                    //Build minimal view
                    final TextView titleButton = (TextView) views[1];
                    titleButton.setText(shrunkenTitle);

                    final TextView documentView = (TextView) views[2];
                    RelativeLayout.LayoutParams recommendationParams = (RelativeLayout.LayoutParams) documentView.getLayoutParams();
                    recommendationParams.height = smallHeight;
                    documentView.setLayoutParams(recommendationParams);
                    documentView.setMaxLines(4);
                    documentView.setLines(4);
                    documentView.setEllipsize(TextUtils.TruncateAt.END);
                    documentView.setMovementMethod(null);
                    documentView.setVerticalScrollBarEnabled(false);
                    documentView.setText(documentDescription);

                    final TextView moreButton = (TextView) views[3];
                    RelativeLayout.LayoutParams moreButtonParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
                    moreButtonParams.topMargin -= (bigHeight - smallHeight);
                    moreButton.setLayoutParams(moreButtonParams);
                    moreButton.setVisibility(View.VISIBLE);

                    // Uses the scroll view passed in instead of preferencesScroll, so the row
                    // works on whichever page hosts it.
                    scrollView.setTouchInterceptEnabled(true);
                }

                else if (views[3] == v && enabled) {
                    // Expands only from the collapsed state, in response to the more button.
                    enabled = false;

                    // Build maximal view
                    final TextView titleButton = (TextView) views[1];
                    titleButton.setText(expandedTitle);

                    final TextView recommendationView = (TextView) views[2];
                    RelativeLayout.LayoutParams recommendationParams = (RelativeLayout.LayoutParams) recommendationView.getLayoutParams();
                    recommendationParams.height = bigHeight;
                    recommendationView.setLayoutParams(recommendationParams);
                    recommendationView.setHeight(recommendationParams.height);
                    recommendationView.setEllipsize(null);
                    recommendationView.setMovementMethod(new ScrollingMovementMethod());
                    recommendationView.setVerticalScrollBarEnabled(true);

                    final TextView moreButton = (TextView) views[3];
                    RelativeLayout.LayoutParams moreButtonParams = (RelativeLayout.LayoutParams) moreButton.getLayoutParams();
                    moreButtonParams.topMargin += (bigHeight - smallHeight);
                    moreButton.setLayoutParams(moreButtonParams);
                    moreButton.setVisibility(View.GONE);

                    final RelativeLayout row = (RelativeLayout) views[0];

                    // As with the recommendation blocks, the scroll to the row's top is delayed
                    // 100 ms and touch interception is then turned off so the document body can
                    // scroll.
                    TaskRunner.post(new TaskRunner.Task() {
                        @Override
                        public void execute() {
                            // scroll up
                            scrollView.scrollTo(0, row.getTop());
                            scrollView.setTouchInterceptEnabled(false);
                        }
                    }, 100L);
                }
            }
        };

        // Create the info row
        SettingsRow row = new SettingsRow(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(row);
        // A SettingsRow works as the container here because it is a RelativeLayout, which the
        // delayed scroll task casts it to.
        views[0] = row;


        // Unlike the recommendation blocks, the layout starts at the row top margin and the title
        // is always visible.
        int nextTop = ClientUiCommon.ROW_MARGIN_TOP;

        // Create the row title
        StyledTextView title = createLabelView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(columnWidth, labelHeight);
        titleParams.topMargin = nextTop;
        title.setLayoutParams(titleParams);
        title.setText(infoLabel);
        title.setOnClickListener(listener);
        views[1] = title;
        row.addView(title);
        nextTop += labelHeight + ClientUiCommon.SPACING;

        StyledTextView documentView = createLabelView(context);
        RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(columnWidth, smallHeight);
        bodyParams.topMargin = nextTop;
        documentView.setLayoutParams(bodyParams);
        documentView.setSingleLine(false);
        documentView.setMaxLines(4);
        documentView.setLines(4);
        documentView.setIncludeFontPadding(false);
        documentView.setPaddingRelative(0, 0, 0, 0);
        documentView.setEllipsize(TextUtils.TruncateAt.END);
        documentView.setGravity(Gravity.START);
        documentView.setCursorVisible(false);
        documentView.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        documentView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.BODY_FONT));
        documentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.BODY_TEXT_SIZE);
        documentView.setTextColor(ClientUiCommon.BODY_COLOR.getColor());
        documentView.setUiTextCase(ClientUiCommon.BODY_TEXT_CASE);
        documentView.setText(documentDescription);
        row.addView(documentView);
        views[2] = documentView;
        nextTop += smallHeight + ClientUiCommon.SPACING;

        // More button
        StyledTextView more = createActionButton(context, true);
        RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        moreParams.topMargin = nextTop;
        more.setLayoutParams(moreParams);
        more.setText(EventTextFormatter.getString(R.string.DIC_READ_MORE));
        more.setOnClickListener(listener);
        views[3] = more;

        row.addView(more);
    }

    // Adds a row whose title and detail text both open the given deep link; a null link adds
    // nothing.
    private void addDeepLinkRow(final Context context, final LinearLayout parent, String infoLabel, String detailLabel,
            final DeepLinks.DeepLink deepLink) {

        // Fail fast checks
        if (deepLink == null) {
            return;
        }

        // The listener keeps its own null check, although a null link has already returned above.
        View.OnClickListener linkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deepLink != null) {
                    DeepLinks.getInstance().open(deepLink);
                }
            }
        };

        // Create the deep link row
        SettingsRow row = new SettingsRow(context);
        row.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        parent.addView(row);

        // Create the information label
        StyledTextView informationLabel = createLabelView(context);
        RelativeLayout.LayoutParams informationLabelParams =
                new RelativeLayout.LayoutParams(columnWidth, labelHeight);
        informationLabelParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP;
        informationLabel.setLayoutParams(informationLabelParams);
        // The title and the detail line share one listener, so either one opens the link.
        informationLabel.setOnClickListener(linkListener);
        informationLabel.setText(infoLabel);
        row.addView(informationLabel);

        // Create the redirect label
        StyledTextView linkLabel = createDescriptionView(context);
        RelativeLayout.LayoutParams linkLabelParams =
                new RelativeLayout.LayoutParams(columnWidth, linkHeight);
        linkLabelParams.topMargin = ClientUiCommon.ROW_MARGIN_TOP + labelHeight;
        linkLabel.setLayoutParams(linkLabelParams);
        linkLabel.setUiTextCase(ClientUiCommon.LINK_TEXT_CASE);
        // LINK_TEXT_CASE overrides the text case that createDescriptionView set.
        linkLabel.setOnClickListener(linkListener);
        linkLabel.setText(detailLabel);
        row.addView(linkLabel);
    }

    // Creates a menu item view that uses the menu font and may wrap to two lines. In vertical
    // layout it also draws a row background at about 39% opacity (alpha 0x64 is 100 of 255) of the
    // primary color after its text.
    private StyledTextView createHighlightedButton(final Context context) {
        final int highlightColor = ClientUiCommon.PRIMARY_COLOR.getColor();
        // Keeps the primary color's red, green and blue and replaces only its alpha.
        final int alphaHighlightColor = Color.argb(0x64, Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor));

        StyledTextView result = new StyledTextView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);

                // Horizontal layout has no row background; there the selected entry is marked by
                // updateMenuTypefaces switching its font.
                if (!ClientUiCommon.isHorizontal()) {
                    BaseScreen.drawRowBackground(false, true, false, false, canvas, this, alphaHighlightColor);
                }
            }
        };

        // Long labels wrap to a second line and are then cut with an ellipsis.
        result.setMaxLines(2);
        result.setEllipsize(TextUtils.TruncateAt.END);
        result.setIncludeFontPadding(false);
        result.setPaddingRelative(0, 0, 0, 0);
        result.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        result.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.MENU_FONT));
        result.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.ITEM_TEXT_SIZE);
        result.setTextColor(ClientUiCommon.PRIMARY_COLOR.getColor());
        result.setUiTextCase(ClientUiCommon.textCase);

        return result;
    }

    // Creates a single-line title label in the label font and primary color. Text sits at the
    // bottom start, so titles of different heights share a baseline area.
    private StyledTextView createLabelView(Context context) {
        StyledTextView label = new StyledTextView(context);
        label.setMaxLines(1);
        label.setLines(1);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setIncludeFontPadding(false);
        label.setPaddingRelative(0, 0, 0, 0);
        // Bottom gravity keeps the text right above the value line that addInfoRow and
        // addDeepLinkRow place below the title.
        label.setGravity(Gravity.START | Gravity.BOTTOM);
        label.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.LABEL_FONT));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.LABEL_TEXT_SIZE);
        label.setUiTextCase(ClientUiCommon.textCase);
        label.setTextColor(ClientUiCommon.PRIMARY_COLOR.getColor());
        return label;
    }

    // Creates the secondary text used for values and link hints: the regular font at description
    // size, in the primary color at about 78% opacity (alpha 0xC8 is 200 of 255).
    private StyledTextView createDescriptionView(Context context) {
        final int highlightColor = ClientUiCommon.PRIMARY_COLOR.getColor();

        StyledTextView label = new StyledTextView(context);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setIncludeFontPadding(false);
        label.setPaddingRelative(0, 0, 0, 0);
        label.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        label.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.REGULAR_FONT));
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.DESCRIPTION_TEXT_SIZE);
        label.setUiTextCase(ClientUiCommon.textCase);
        // The alpha is applied to the text color only; the view itself stays fully opaque.
        label.setTextColor(Color.argb(0xC8, Color.red(highlightColor), Color.green(highlightColor),
                Color.blue(highlightColor)));
        return label;
    }

    // Creates a centred single-line button label. Active buttons use the primary color; inactive
    // ones use it at about half opacity, alpha 0x7F, which marks disabled options.
    private StyledTextView createActionButton(Context context, boolean active) {
        StyledTextView button = new StyledTextView(context);
        button.setMaxLines(1);
        button.setLines(1);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setIncludeFontPadding(false);
        button.setPaddingRelative(0, 0, 0, 0);
        button.setGravity(Gravity.CENTER);
        button.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.REGULAR_FONT));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.BUTTON_TEXT_SIZE);
        if (active) {
            button.setTextColor(ClientUiCommon.PRIMARY_COLOR.getColor());
        }
        else {
            // Same red, green and blue as the primary color, so inactive buttons differ only in
            // opacity.
            final int highlightColor = ClientUiCommon.PRIMARY_COLOR.getColor();
            button.setTextColor(Color.argb(0x7F, Color.red(highlightColor), Color.green(highlightColor),
                    Color.blue(highlightColor)));
        }
        button.setUiTextCase(ClientUiCommon.textCase);
        return button;
    }

    // Replaces all buttons in the container with one button per label. labels and values are
    // parallel lists and labels decides the count. A button whose value EventMatcher.matches with
    // currentSelection gets the bold font, and each button keeps its value as its tag for the
    // shared listener.
    private void populateOptionButtons(Context context, LinearLayout parent, List<String> labels,
            List<Object> values, Object currentSelection, OnClickListener listener) {

        // Clear all existing buttons
        parent.removeAllViews();
        // Generate button list
        int optionCount = labels.size();
        // Because the container is cleared first, calling this again after a settings change
        // rebuilds the strip instead of adding to it.
        for (int i = 0; i < optionCount; ++i) {
            // Read labels and key value
            String label = labels.get(i);
            // values must have at least as many entries as labels, since every index from labels
            // is read from it.
            Object value = values.get(i);

            // Create an option button
            StyledTextView button = createActionButton(context, true);

            // Setup layout parameters
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
            button.setLayoutParams(buttonParams);
            // Make the selected button bold
            button.setTypeface(ClientUiCommon.getTypeface(
                    EventMatcher.matches(currentSelection, value) ? ClientUiCommon.BOLD_FONT : ClientUiCommon.REGULAR_FONT));
            // Set left and right padding
            button.setPaddingRelative(ClientUiCommon.SPACING, 0, ClientUiCommon.SPACING, 0);
            // Apply the label to the button
            button.setText(label);
            // Add the key value to the button so we can react on it in the listener
            button.setTag(value);
            // Hook up the listener
            button.setOnClickListener(listener);
            // Add button to the layout
            parent.addView(button);
        }
    }

    // Same as populateOptionButtons, except that buttons whose value is in disabledValues are
    // dimmed and get no listener. Such a button still shows its label and can still be bold when
    // selected.
    private void populateOptionButtonsWithEnabled(Context context, LinearLayout parent, List<String> labels,
                                        List<Object> values, Object currentSelection, List<Object> disabledValues,  OnClickListener listener) {

        // Clear all existing buttons
        parent.removeAllViews();
        // Generate button list
        int optionCount = labels.size();
        for (int i = 0; i < optionCount; ++i) {
            // Read labels and key value
            String label = labels.get(i);
            Object value = values.get(i);


            // contains uses equals; the language row passes the same Pair objects in both lists,
            // so the matching is exact.
            boolean isEnabled = !(disabledValues.contains(value));

            // Create an option button
            StyledTextView button = createActionButton(context, isEnabled);

            // Setup layout parameters
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, buttonHeight);
            button.setLayoutParams(buttonParams);
            // Make the selected button bold
            button.setTypeface(ClientUiCommon.getTypeface(
                    EventMatcher.matches(currentSelection, value) ? ClientUiCommon.BOLD_FONT : ClientUiCommon.REGULAR_FONT));
            // Set left and right padding
            button.setPaddingRelative(ClientUiCommon.SPACING, 0, ClientUiCommon.SPACING, 0);
            // Apply the label to the button
            button.setText(label);
            // Add the key value to the button so we can react on it in the listener
            button.setTag(value);
            // Hook up the listener
            if (isEnabled) {
                // Without a listener, tapping a disabled button does nothing.
                button.setOnClickListener(listener);
            }
            // Add button to the layout
            parent.addView(button);
        }
    }

    // On showing, vertical layout locks the orientation to vertical, and any playback is stopped
    // after saving its state.
    @Override
    public void onShow(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType) {
        super.onShow(overlayScreen, transitionType);

        // Force vertical view
        if (!ClientUiCommon.isHorizontal()) {
            // Only vertical layout forces an orientation; horizontal layout leaves it alone.
            OrientationManager.getInstance().setOrientation(ClientUiCommon.ScreenOrientation.VERTICAL);
        }

        // Stop any playback
        PlaybackController.getInstance().saveStateAndStop();
    }

    // The settings menu screen is tracked when the screen is hidden, and only in vertical layout.
    @Override
    public void onHide(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType) {
        super.onHide(overlayScreen, transitionType);

        if (!ClientUiCommon.isHorizontal()) {
            // Track the settings screen
            Analytics.trackScreen("SETTINGS_MENU");
        }
    }

    // The refresh runs before the superclass detach.
    @Override
    public void onDetach() {
        // Make sure screens are refreshed
        refreshScreen();
        // Notify superclass
        super.onDetach();
    }

    // Cancels the automatic relock timer so it does not fire after release, then refreshes the
    // screens.
    @Override
    public void releaseResources() {
        // Cancel any pending relock
        if (parentalControlView != null) {
            // Null when the parental control row was never built, for example with limited
            // preferences.
            parentalControlView.cancelPendingRelock();
        }

        refreshScreen();
    }

    // Reports a different content name while the base screen is in pincode mode.
    @Override
    public String getContentViewName() {
        return (pincodeMode ? "pincode" : "settings");
    }

    // needsDataLoad makes this run once. The menu list stays hidden until the data arrives and
    // showSettingsPage reveals it.
    @Override
    protected void initOnce(final Context context) {
        // needsDataLoad is cleared before loading, so later initOnce calls do not start a second
        // load.
        if (needsDataLoad) {
            needsDataLoad = false;
            // The menu is hidden without animation until the data arrives; showSettingsPage
            // reveals it after the pages exist.
            setViewsVisible(false, false, contentScroll);
            // Execute load tasks
            AppCache.getInstance().loadSettings(null, screenDataCallback);
        }
    }

    // Called with the result of loadSettings. On error it only logs, so the pages are never built
    // and the menu stays hidden. On success it gathers the inputs and hands them to
    // onSettingsDataLoaded through the UI handler.
    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(AppCache.ScreenData screenData, Exception exception) {
        if (exception != null) {
            ErrorLogger.logException(exception);
        }
        else {
            try {
                // Device info is read here from DeviceInfoProvider, not from the screen data, and
                // only the disk quota and documents come from the loaded values.
                final DeviceInfoProvider.DeviceInfo deviceInfo = DeviceInfoProvider.getDeviceInfo();
                // A missing key gives a null quota, which addDiskQuotaRow turns into no row; a
                // value of the wrong type throws ClassCastException, which the catch below logs.
                final DeviceInfoProvider.DiskQuota diskQuota =
                        (DeviceInfoProvider.DiskQuota) screenData.values
                                .get("SCREEN_DATA_SETTINGS_DISK_QUOTA_INFO");
                // The unchecked cast is why the method carries @SuppressWarnings("unchecked").
                final Map<String, DocumentStore.MessageContent> documents =
                        (Map<String, DocumentStore.MessageContent>) screenData.values.get("SCREEN_DATA_SETTINGS_DOCUMENTS");

                // Must update GUI on UI thread
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onSettingsDataLoaded(deviceInfo, diskQuota, documents);
                    }
                });
            }
            catch (Exception ex) {
                // Any failure while extracting the data is logged, and the pages are not built.
                ErrorLogger.logException(ex);
            }
        }
    }

    // Returns true when back was consumed here. In pincode mode the screen stack decides. In
    // vertical layout with a page open, back returns to the menu. Otherwise false is returned so
    // the caller handles back.
    @Override
    public boolean handleBack() {
        boolean backHandled = false;
        // In pincode mode the screen stack handles back
        if (pincodeMode) {
            // The pincode screens on the stack get back first.
            backHandled = screenStack.handleBack();
        }
        // Show main page if current page is not the main-page
        else if (!ClientUiCommon.isHorizontal() && currentMenuType != null) {
            // Horizontal layout always shows a page next to the menu, so back is not consumed
            // there.
            closeSubMenu();
            backHandled = true;
        }

        return backHandled;
    }

    // Returns from a page to the menu in vertical layout. The menu is shown, every page is hidden,
    // and the navigation bar goes back to the settings crumbtrail.
    private void closeSubMenu() {
        // Show the default page for the top menu and then hide sub menu
        setViewsVisible(true, true, contentScroll);
        // All six page views are hidden at once, whichever one was open.
        setViewsVisible(false, false, preferencesScroll, deviceManagementScroll, informationScroll, contactScroll,
                signOutScroll, helpWebView);

        // Without BACK at the menu level, only the crumbtrail and close actions remain.
        navigationBar.setActions(false, NavigationBar.NavigationBarAction.CRUMBTRAIL, NavigationBar.NavigationBarAction.CLOSE);
        navigationBar.setNavigationBarCrumbtrailText(new MenuModel.MenuItem(MenuModel.MainSection.SETTINGS));
        // Resetting the selection means that tapping the same entry again passes the change check
        // in setCurrentMenuItem and reopens its page.
        currentMenuType = null;
    }

    // Builds every page from the loaded data on the UI thread, hides all of them, and then shows
    // the menu. A detached screen, with no context, is left unchanged.
    private void onSettingsDataLoaded(DeviceInfoProvider.DeviceInfo deviceInfo, DeviceInfoProvider.DiskQuota diskQuota,
            Map<String, DocumentStore.MessageContent> documents) {
        // Get the context
        Context context = getContext();
        // The post may run after the view has lost its context, and then no view is built.
        if (context == null) {
            return;
        }

        // Store data
        this.deviceInfo = deviceInfo;
        // The fields are set before the pages are built, because the page builders read them.
        this.diskQuota = diskQuota;
        this.documents = documents;

        // Build all preference pages
        buildPreferencesPage(context);
        // Preferences and device management are always built, since their entries do not depend on
        // deep links.
        buildDeviceInfoPage(context);

        // With no deep links at all, neither the legal page nor the contact page is built.
        if (!deepLinks.isEmpty()) {
            final int menuItemCount = ClientUiCommon.settingsItems.size();
            for (int i = 0; i < menuItemCount; ++i) {
                // Get menu items
                SettingsMenuItem item = ClientUiCommon.settingsItems.get(i);
                // The page is built only when the entry is configured in settingsItems and
                // visible, matching the menu built in the constructor.
                if (item.menuType == SettingsMenuType.INFORMATION && isMenuItemVisible(item)) {
                    buildLegalPage(context);
                }

                if (item.menuType == SettingsMenuType.CONTACT && isMenuItemVisible(item)) {
                    buildContactPage(context);
                }
            }
        }
        // The sign out and help pages are always built; the help web view stays empty until
        // loadHelpUrl runs.
        buildSignOutPage(context);
        buildHelpPage(context);

        // Hide all the pages
        setViewsVisible(false, false, preferencesScroll, deviceManagementScroll, informationScroll, contactScroll,
                signOutScroll, helpWebView);

        // Show the settings page
        showSettingsPage(context);
    }

    // In horizontal layout, selects the preferences page so the page area is not empty. In
    // vertical layout only the menu appears. Then the menu is revealed.
    private void showSettingsPage(final Context context) {
        // Preselect preferences view
        if (ClientUiCommon.isHorizontal()) {
            // This goes through setCurrentMenuItem, so the menu font and the analytics tracking
            // match a user selection.
            setCurrentMenuItem(true, SettingsMenuType.PREFERENCES);
        }
        // Show the settings page
        setViewsVisible(true, true, contentScroll);
        // No longer first load
        firstLoad = false;
    }

    // Switches to the given page and tracks it. Selecting the page already shown does nothing, so
    // repeated taps do not restart the transition or track again.
    private void setCurrentMenuItem(boolean animated, SettingsMenuType settingsMenuType) {
        // Prevent unnecessary refresh
        if (currentMenuType != settingsMenuType) {
            // Update current menu and highlight selected menu label
            currentMenuType = settingsMenuType;
            // The new type is stored before the page change, so code run during the transition
            // sees the new selection.
            updateMenuTypefaces(animated, settingsMenuType);
            // Show the page for the specific menu type
            showMenuPage(animated, currentMenuType);

            // Track the screen for the selected menu type
            switch (currentMenuType) {
            // Only four page types are tracked; help and sign out have no screen name here.
            case PREFERENCES:
                Analytics.trackScreen("SETTINGS_PREFERENCES");
                break;
            case DEVICE_MANAGEMENT:
                Analytics.trackScreen("SETTINGS_DEVICE_INFO");
                break;
            case INFORMATION:
                Analytics.trackScreen("SETTINGS_INFORMATION");
                break;
            case CONTACT:
                Analytics.trackScreen("SETTINGS_CONTACT");
                break;
            }
        }
    }

    // In horizontal layout, marks the selected menu entry with the selected menu font and resets
    // all others. Vertical layout shows one view at a time and needs no marking. The animated
    // argument is not used here.
    private void updateMenuTypefaces(boolean animated, SettingsMenuType settingsMenuType) {
        if (ClientUiCommon.isHorizontal()) {
            // Child 0 is the RelativeLayout created in the constructor, and every child of it is a
            // menu item text view, which makes both casts valid.
            RelativeLayout menu = (RelativeLayout) contentScroll.getChildAt(0);
            int menuItemCount = menu.getChildCount();
            for (int i = 0; i < menuItemCount; ++i) {
                StyledTextView menuItem = (StyledTextView) menu.getChildAt(i);
                // Enum constants are singletons, so comparing the tag by reference is enough.
                if (menuItem.getTag() == settingsMenuType) {
                    menuItem.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.MENU_SELECTED_FONT));
                }
                else {
                    menuItem.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.MENU_FONT));
                }
            }
        }
    }

    // Makes the page for the given type visible and hides every other page. In vertical layout it
    // also hides the menu and puts BACK and the page title in the navigation bar. User interaction
    // is turned off for the transition and turned back on by the runnable passed to the hide call.
    private void showMenuPage(boolean animated, SettingsMenuType settingsMenuType) {
        if (!ClientUiCommon.isHorizontal()) {
            // hide the content scroll
            setViewsVisible(false, false, contentScroll);
            // Back / Crumb trail / Set close
            navigationBar.setActions(false, NavigationBar.NavigationBarAction.BACK,
                    NavigationBar.NavigationBarAction.CRUMBTRAIL, NavigationBar.NavigationBarAction.CLOSE);

            // Grab the text for the menu option
            final String titleString = EventTextFormatter.getString(settingsMenuType.labelResId);
            // The crumbtrail shows the same label as the menu entry that was tapped.
            navigationBar.setNavigationBarCrumbtrailText(titleString);
        }

        // DATA_PRIVACY has no case, so nothing changes for it; its click only opens a link.
        switch (settingsMenuType) {
            case PREFERENCES: {
                // Scroll to top
                preferencesScroll.scrollTo(0, 0);
                // Each page is scrolled back to the top, so it always opens at its first row.
                setViewsVisible(true, animated, preferencesScroll);
                // The runnable is the only place interaction is switched back on after a page
                // change; every case passes one to its hide call.
                setViewsVisible(false, animated, new Runnable() {
                    @Override
                    public void run() {
                        setUserInteractionEnabled(true);
                    }
                }, deviceManagementScroll, informationScroll, contactScroll, signOutScroll, helpWebView);
                // Blocks taps while pages are changing, so no second page change can start during
                // the transition.
                setUserInteractionEnabled(false);
            }
            break;
            case DEVICE_MANAGEMENT: {
                // Scroll to top
                deviceManagementScroll.scrollTo(0, 0);
                setViewsVisible(true, animated, deviceManagementScroll);
                setViewsVisible(false, animated, new Runnable() {
                    @Override
                    public void run() {
                        setUserInteractionEnabled(true);
                    }
                }, preferencesScroll, informationScroll, contactScroll, signOutScroll, helpWebView);
                setUserInteractionEnabled(false);
            }
            break;
            case INFORMATION: {
                // Scroll to top
                informationScroll.scrollTo(0, 0);
                setViewsVisible(true, animated, informationScroll);
                setViewsVisible(false, animated, new Runnable() {
                    @Override
                    public void run() {
                        setUserInteractionEnabled(true);
                    }
                }, preferencesScroll, deviceManagementScroll, contactScroll, signOutScroll, helpWebView);
                setUserInteractionEnabled(false);
            }
            break;
            case SIGNOUT:{
                // Scroll to top
                signOutScroll.scrollTo(0, 0);
                setViewsVisible(true, animated, signOutScroll);
                setViewsVisible(false, animated, new Runnable() {
                    @Override
                    public void run() {
                        setUserInteractionEnabled(true);
                    }
                }, preferencesScroll, deviceManagementScroll, informationScroll, contactScroll, helpWebView);
                setUserInteractionEnabled(false);
            }
            break;
            case CONTACT: {
                // Scroll to top
                contactScroll.scrollTo(0, 0);
                setViewsVisible(true, animated, contactScroll);
                setViewsVisible(false, animated, new Runnable() {
                    @Override
                    public void run() {
                        setUserInteractionEnabled(true);
                    }
                }, preferencesScroll, deviceManagementScroll, informationScroll, signOutScroll, helpWebView);
                setUserInteractionEnabled(false);
            }
            break;
            // The help web view keeps its current scroll position; only the scroll view pages are
            // reset to the top.
            case HELP: {
                // Show web view
                setViewsVisible(true, animated, helpWebView);
                setViewsVisible(false, animated, new Runnable() {
                    @Override
                    public void run() {
                        setUserInteractionEnabled(true);
                    }
                }, preferencesScroll, deviceManagementScroll, informationScroll, contactScroll, signOutScroll);
                setUserInteractionEnabled(false);
            }
            break;
        }
    }

    // Logs page events of the help view and sends every http or https navigation to an external
    // app with ACTION_VIEW. Returning true stops the web view from loading those URLs itself; any
    // other scheme returns false and loads inside the view.
    private class HelpWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The start, finish and error overrides only log and then defer to the default
            // behavior.
            ErrorLogger.debug("HelpWebViewClient", "onPageStarted: " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            ErrorLogger.debug("HelpWebViewClient", "onPageFinished: " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            ErrorLogger.debug("HelpWebViewClient", "onReceivedError: " + errorCode + ", description: " + description
                    + ", failingUrl: " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Older platform versions call this string overload; newer versions call the
         * WebResourceRequest overload below.
         */
        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean result = false;
            // Check if the URL is http or https
            ErrorLogger.debug("HelpWebViewClient", "shouldOverrideUrlLoading: " + url);
            // Empty or non-web URLs, such as in-page or custom schemes, return false and stay in
            // the help view.
            if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                // Open in external browser
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                view.getContext().startActivity(i);
                // true tells the web view the navigation was handled, so it does not load the page
                // itself.
                result = true;
            }

            return result;
        }

        /**
         * From Lollipop on the web view calls this overload, with the URL available as a Uri.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            boolean result = false;
            // Check if the URL is http or https
            ErrorLogger.debug("HelpWebViewClient", "shouldOverrideUrlLoading: " + request.getUrl());
            // The same http and https prefix test as the string overload, applied to the request's
            // URL.
            if (request != null && request.getUrl() != null && (request.getUrl().toString().startsWith("http://")
                    || request.getUrl().toString().startsWith("https://"))) {
                // Open in external browser
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(request.getUrl());
                view.getContext().startActivity(i);
                result = true;
            }

            return result;
        }
    };

    // A serializable menu entry in ClientUiCommon.settingsItems. Two entries are equal when their
    // menu types are equal, and the hash comes from the menu type, so they work in lists and
    // hash-based collections.
    public static class SettingsMenuItem implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Read by the menu builder and by onSettingsDataLoaded to decide which menu items and
         * pages exist.
         */
        public final SettingsMenuType menuType;

        public SettingsMenuItem(SettingsMenuType menuType) {
            this.menuType = menuType;
        }

        /**
         * Identity short-circuits; anything that is not a SettingsMenuItem is unequal; otherwise
         * only the menu type is compared.
         */
        @Override
        public boolean equals(Object object) {
            boolean result = true;
            if (this == object) {
                return result;
            }
            if (!(object instanceof SettingsMenuItem)) {
                result = false;
            }
            else {
                SettingsMenuItem other = (SettingsMenuItem) object;
                if (menuType != other.menuType) {
                    result = false;
                }
            }
            return result;
        }

        @Override
        public int hashCode() {
            // Uses the enum's hash, which matches equals because equal items share the same
            // constant.
            return this.menuType.hashCode();
        }

        @Override
        public String toString() {
            StringBuilder buffer = new StringBuilder();
            buffer.append("SettingsMenuItemDescriptor: ");
            buffer.append("settingsMenuItemType: ").append(this.menuType.name());
            return buffer.toString();
        }
    }

    // A RelativeLayout row that has bottom padding equal to the row top margin and draws a
    // highlight through BaseScreen.drawRowBackground while highlighting is enabled.
    private static class SettingsRow extends RelativeLayout {
        /**
         * Starts enabled; page builders turn it off only on their first row.
         */
        private boolean highlighted = true;

        /**
         * The primary color at alpha 0x64, computed once per row.
         */
        private final int highlightColor;

        public SettingsRow(Context context) {
            super(context);
            int paddingBottom = ClientUiCommon.ROW_MARGIN_TOP;
            setPaddingRelative(0, 0, 0, paddingBottom);

            final int borderColor = Color.TRANSPARENT;
            // A background, even a transparent one, makes the layout draw itself, so the onDraw
            // override below runs for this ViewGroup.
            setBackgroundColor(borderColor);

            final int highlightColor = ClientUiCommon.PRIMARY_COLOR.getColor();
            this.highlightColor = Color.argb(0x64, Color.red(highlightColor), Color.green(highlightColor), Color.blue(highlightColor));
        }

        /**
         * invalidate triggers a redraw, so the change shows at once.
         */
        public void setHighlightEnabled(boolean enabled) {
            this.highlighted = enabled;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // The flag decides between drawing and omitting the highlight; the row content is
            // drawn by super.onDraw either way.
            if (highlighted) {
                BaseScreen.drawRowBackground(true, false, false, false, canvas, this, highlightColor);
            }
        }

    }

    // A ScrollView that can stop intercepting touches. Expanded document bodies switch
    // interception off so their own text scrolling gets vertical drags.
    private static class LockableScrollView extends ScrollView {
        /**
         * Starts enabled, so the page scrolls normally until an expanded body turns interception
         * off.
         */
        private boolean touchInterceptEnabled = true;

        public LockableScrollView(Context context) {
            super(context);
        }

        public void setTouchInterceptEnabled(boolean enabled) {
            touchInterceptEnabled = enabled;
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // While disabled, the scroll view never intercepts, so touch events go to the child
            // under the finger.
            return touchInterceptEnabled && super.onInterceptTouchEvent(ev);
        }
    }

    // Shows a lockable profile slider under a text description. While locked, any touch on the
    // profiles or the slider asks for the PIN; after the PIN is accepted, a profile can be chosen
    // and the view relocks itself after 30 seconds. A chosen profile goes to ProfileRepository,
    // where success reloads through ScreenRouter and failure restores the previous selection.
    private class ParentalControlView extends RelativeLayout implements Exportable {
        /**
         * The width of the profile row and slider before the start and end padding are taken off.
         */
        private final int lockRowWidth;
        private final int seekMin;
        private final int seekMax;
        private final int seekHeight;

        /**
         * 30000 milliseconds, that is 30 seconds, after unlocking.
         */
        private final static long AUTO_RELOCK_MS = 30000L;

        /**
         * Starts locked, so the PIN prompt comes before any profile change.
         */
        private boolean locked = true;
        /**
         * -1 until bindProfiles runs; afterwards it is an index into profiles.
         */
        private int selectedIndex = -1;

        private SeekBarView pinSlider = null;
        private ImageView lockIcon = null;
        private StyledTextView descriptionView = null;
        private LinearLayout profileRow = null;

        /**
         * Shared by the profile row and the slider. While locked, a touch asks for the PIN and is
         * consumed, so neither the slider nor the row reacts. Once unlocked it returns false and
         * normal touch handling continues.
         */
        private final OnTouchListener touchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean consume = false;
                // While unlocked, nothing is consumed here, so the row and slider handle touches
                // normally.
                if (locked) {
                    onLockClicked();
                    consume = true;
                }
                return consume;
            }
        };

        private final List<ProfileRepository.Profile> profiles = new ArrayList<ProfileRepository.Profile>();
        /**
         * Posted on the UI handler when the view unlocks; removed on every lock change and by
         * cancelPendingRelock.
         */
        private final Runnable relockRunnable = new Runnable() {
            @Override
            public void run() {
                setLocked(true);
            }
        };

        /**
         * Both outcomes of selectProfile arrive in handleProfileSelectionResult; success passes no
         * exception and failure passes no current profile.
         */
        private final ProfileRepository.ProfileListener profileListener = new ProfileRepository.ProfileListener() {
            @Override
            public void onProfileChanged(ProfileRepository.Profile currentProfile, ProfileRepository.Profile previousProfile) {
                handleProfileSelectionResult(null, currentProfile, previousProfile);
            }

            @Override
            public void onProfileLoadFailed(Exception exception, ProfileRepository.Profile previousProfile) {
                handleProfileSelectionResult(exception, null, previousProfile);
            }
        };

        /**
         * Lays out the description at the top start, the lock icon, the profile name row below the
         * description, and the slider under the names. Only the lock icon placement differs by
         * orientation; in vertical layout it moves to the end edge.
         */
        public ParentalControlView(Context context) {
            super(context);

            // Get params
            lockRowWidth = ClientUiCommon.LOCK_ROW_WIDTH;
            seekMin = ClientUiCommon.SEEK_MIN;
            // The visible track band is three times the minimum track size; for example, SEEK_MIN
            // 4 gives a band 12 pixels tall.
            seekHeight = seekMin * 3;
            seekMax = ClientUiCommon.SEEK_MAX;

            // Add description label
            int iconTopIndent = ClientUiCommon.LINK_HEIGHT * 2;
            // The description is two link heights tall, and the profile row starts right below it
            // at iconTopIndent.
            descriptionView = new StyledTextView(context);
            descriptionView.setLayoutParams(
                    new RelativeLayout.LayoutParams(ClientUiCommon.LOCK_TITLE_WIDTH, ClientUiCommon.LINK_HEIGHT * 2));
            descriptionView.setGravity(Gravity.START | Gravity.TOP);
            descriptionView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.LOCK_TITLE_FONT));
            descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.LOCK_TITLE_TEXT_SIZE);
            descriptionView.setUiTextCase(ClientUiCommon.textCase);
            descriptionView.setTextColor(ClientUiCommon.PRIMARY_COLOR.getColor());
            descriptionView.setText(
                    EventTextFormatter.getString(R.string.DIC_SETTINGS_PARENTAL_CONTROLS_DESCRIPTION_LOCK));
            addView(descriptionView);

            // Add lock icon
            lockIcon = new ImageView(context);
            RelativeLayout.LayoutParams lockIconParams =
                    new RelativeLayout.LayoutParams(ClientUiCommon.LOCK_ICON_WIDTH, ClientUiCommon.LOCK_ICON_HEIGHT);
            // Horizontal: the icon sits below the description at the start edge, using the solid
            // closed-lock image.
            if (ClientUiCommon.isHorizontal()) {
                lockIconParams.topMargin = iconTopIndent;
                lockIconParams.addRule(RelativeLayout.ALIGN_PARENT_START);
                lockIcon.setImageResource(R.drawable.lock_closed_white);
            }
            else {
                // Vertical: the icon is end-aligned at the top with explicit margins and uses the
                // hollow closed-lock image.
                lockIconParams.setMarginStart(ClientUiCommon.LOCK_MARGIN_START);
                lockIconParams.setMarginEnd(ClientUiCommon.LOCK_MARGIN_END);
                lockIconParams.addRule(RelativeLayout.ALIGN_PARENT_END);
                lockIcon.setImageResource(R.drawable.lock_closed_white_hollow);
            }
            lockIcon.setLayoutParams(lockIconParams);
            lockIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            lockIcon.setColorFilter(ClientUiCommon.PRIMARY_COLOR.getColor());
            lockIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLockClicked();
                }
            });
            // Add icon to the layout
            addView(lockIcon);

            // Create the profile labels row
            int padStart = ClientUiCommon.LOCK_PAD_START;
            int padEnd = ClientUiCommon.LOCK_PAD_END;

            // The row width minus the start and end padding
            profileRow = new LinearLayout(context);
            // The row is inset by the start and end padding; bindProfiles divides this inner width
            // equally among the profiles.
            RelativeLayout.LayoutParams profileLabelRowParams =
                    new RelativeLayout.LayoutParams(lockRowWidth - (padStart + padEnd), labelHeight);
            profileLabelRowParams.setMarginStart(padStart);
            profileLabelRowParams.topMargin = iconTopIndent;
            profileRow.setLayoutParams(profileLabelRowParams);
            profileRow.setOrientation(LinearLayout.HORIZONTAL);
            profileRow.setGravity(Gravity.CENTER);
            // While locked, a touch on any profile name goes to the PIN prompt instead of
            // selecting.
            profileRow.setOnTouchListener(touchListener);
            addView(profileRow);

            // Define the top indentation
            int iconLabelBottom = iconTopIndent + labelHeight;
            // Overrides adjustRect to keep only the bottom seekHeight pixels of the rectangle
            // computed by the base class.
            pinSlider = new SeekBarView(context) {
                @Override
                protected void adjustRect(Rect rect) {
                    // For example, a rectangle from 0 to 40 with a seekHeight of 12 becomes 28 to
                    // 40.
                    super.adjustRect(rect);

                    // Keep only the bottom part of the rect
                    rect.set(rect.left, rect.bottom - seekHeight, rect.right, rect.bottom);
                }
            };
            // Spans the same inset width as the profile row, with two spacing units of extra
            // height beyond the track band.
            RelativeLayout.LayoutParams pinSliderParams =
                    new RelativeLayout.LayoutParams((lockRowWidth - (padStart + padEnd)), seekHeight + (ClientUiCommon.SPACING
                            * 2));
            pinSliderParams.setMarginStart(padStart);
            pinSliderParams.topMargin = iconLabelBottom;
            pinSlider.setLayoutParams(pinSliderParams);

            pinSlider.setSeekBarIsSeekable(false);
            pinSlider.setSeekBarIsHorizontal(true);
            pinSlider.setColors(ClientUiCommon.SEEKBAR_COLORS.getBackgroundColor(),
                    ClientUiCommon.SEEKBAR_COLORS.getColor(), ClientUiCommon.SEEKBAR_COLORS.getAccentColor());
            // seekMin and seekMax are handed to setTrackSizes.
            pinSlider.setTrackSizes(seekMin, seekMax);
            // The same locked-touch guard as the profile row.
            pinSlider.setOnTouchListener(touchListener);
            pinSlider.setSeekBarListener(new SeekBarView.SeekBarListener() {
                @Override
                public void onSeekStarted(SeekBarView sender, long currentValue, int keyCode) {
                }

                @Override
                public void onSeekChanged(SeekBarView sender, long currentValue, int keyCode) {
                }

                @Override
                public void onSeekEnded(SeekBarView sender, long currentValue, int keyCode) {
                    // Ending a seek while locked asks for the PIN; the cast to int below is valid
                    // because the range is 0 to the profile count minus 1.
                    if (locked) {
                        onLockClicked();
                    }
                    else {
                        // The slider value is the profile index; selectProfile ignores a value
                        // equal to the current selection.
                        selectProfile((int) currentValue);
                    }
                }
            });

            // Handle mirroring
            BidiUtils.mirrorView(pinSlider, lockRowWidth - (padStart + padEnd));
            // Add the pin slider view
            addView(pinSlider);
        }

        /**
         * Stops a scheduled relock; releaseResources calls it so the runnable does not fire after
         * release.
         */
        public void cancelPendingRelock() {
            uiHandler.removeCallbacks(relockRunnable);
        }

        /**
         * Rebuilds the names and slider for the given profiles, starting locked. The current
         * profile becomes the selection, or index 0 when it is not in the list; with no profiles
         * the view is left empty with a zero range.
         */
        public void bindProfiles(final Context context, ProfileRepository.Profile currentProfile,
                List<ProfileRepository.Profile> profileList) {
            // Build initial view
            locked = true;
            // The list is cleared and refilled from the argument, so the view works on its own
            // copy of the profile list.
            profiles.clear();
            selectedIndex = -1;
            profileRow.removeAllViews();

            // Clear slider range
            pinSlider.setRange(0L, 0L, 0L, 0L);
            // The locked color set is applied again because the view starts locked.
            pinSlider.setColors(ClientUiCommon.SEEKBAR_COLORS.getBackgroundColor(),
                    ClientUiCommon.SEEKBAR_COLORS.getColor(), ClientUiCommon.SEEKBAR_COLORS.getAccentColor());

            // Nothing more to show if there are no profiles
            if (profileList == null || profileList.isEmpty()) {
                return;
            }

            // Add button item for each profile
            profiles.addAll(profileList);

            // Get selected index
            selectedIndex = profiles.indexOf(currentProfile);
            // indexOf uses equals; an unknown current profile falls back to the first one.
            if (selectedIndex < 0) {
                selectedIndex = 0;
            }

            // Generate the profile buttons
            int padEnd = ClientUiCommon.LOCK_PAD_END;
            int padStart = ClientUiCommon.LOCK_PAD_START;

            // Each profile button gets an equal share of the row width
            int buttonIndent = (lockRowWidth - (padEnd + padStart)) / profiles.size();
            // Each name gets an equal share of the inner width; for example, 600 minus 50 and 50
            // of padding across four profiles gives 125 pixels each.
            for (int i = 0, n = profiles.size(); i < n; ++i) {
                // Create a label name
                final String label = profiles.get(i).getName();

                // Create a button for supporting the label text
                StyledTextView button = new StyledTextView(context);
                button.setLayoutParams(new LinearLayout.LayoutParams(buttonIndent, labelHeight));
                button.setMaxLines(1);
                button.setLines(1);
                button.setEllipsize(TextUtils.TruncateAt.END);
                button.setIncludeFontPadding(false);
                button.setPadding(0, 0, 0, 0);
                button.setGravity(Gravity.CENTER);
                // Every name up to and including the selected one gets the selected font, so the
                // highlight fills from the start up to the current profile.
                button.setTypeface(
                        ClientUiCommon.getTypeface(i <= selectedIndex ? ClientUiCommon.FONT_SELECTED : ClientUiCommon.FONT_UNSELECTED));
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.PROFILE_TEXT_SIZE);
                button.setTextColor(ClientUiCommon.PRIMARY_COLOR.getColor());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag gives the button's index, so one listener works for every name.
                        onProfileClicked((Integer) v.getTag());
                    }
                });
                button.setUiTextCase(ClientUiCommon.textCase);
                button.setTag(Integer.valueOf(i));
                button.setText(label);

                // Add profile button to the profile row
                profileRow.addView(button);
            }

            // Adjust padding on the pin slider
            pinSlider.setPadding(buttonIndent / 2, 0, buttonIndent / 2, 0);
            // One slider step per profile, with padding of half a name width on each side so each
            // step sits under the centre of its name; a width of 125 gives padding of 62.
            pinSlider.setRange(0L, 0L, profiles.size() - 1, profiles.size() - 1);
            pinSlider.setSeekBarValue(selectedIndex);
        }

        /**
         * Toggles the lock. While locked it clears any pending router request and shows a
         * verification PIN prompt; acceptance unlocks, and both outcomes refresh the screen. While
         * unlocked it locks again at once.
         */
        private void onLockClicked() {
            // Ask for the PIN when locked
            if (locked) {
                // The pending request is read and cleared so it cannot compete with the PIN
                // prompt.
                ScreenRouter.PendingRequest pendingRequest = ScreenRouter.getInstance().getPending();

                // Clear pending request
                ScreenRouter.getInstance().clearPending(pendingRequest);

                // Add pin prompt listener
                PinPromptScreen.PinPromptListener listener = new PinPromptScreen.PinPromptListener() {
                    @Override
                    public void onAccepted() {
                        // Unlock profile selection
                        setLocked(false);
                        refreshScreen();
                    }

                    @Override
                    public void onCancelled() {
                        refreshScreen();
                    }
                };

                // Verify pin
                showPinPrompt(PinPromptScreen.Mode.VERIFICATION, ScreenRouter.PinSource.SETTINGS, listener);
            }
            // ..otherwise lock again
            else {
                // A lock icon tap while unlocked relocks at once without waiting for the timer.
                setLocked(true);
            }
        }

        /**
         * Locked: the tap asks for the PIN. Unlocked: the profile at the tapped index is selected.
         */
        private void onProfileClicked(int index) {
            // Ask for the PIN when locked, otherwise select the profile
            if (locked) {
                onLockClicked();
            }
            else {
                selectProfile(index);
            }
        }

        /**
         * Applies a lock state change. Locked brings back the closed icon, the default colors and
         * the lock description; unlocked shows the open icon and alternate colors and starts the
         * 30-second relock timer. Setting the current state again does nothing.
         */
        private void setLocked(boolean locked) {
            // The equality check makes repeated calls free and keeps a running relock timer from
            // being restarted.
            if (locked != this.locked) {
                // Cancel any pending timers for relock task
                uiHandler.removeCallbacks(relockRunnable);

                // Update locked
                this.locked = locked;

                // Reset the lock icon
                if (this.locked) {
                    // The closed icon variant depends on orientation, matching the choice made in
                    // the constructor.
                    int iconRes = ClientUiCommon.isHorizontal() ?
                            R.drawable.lock_closed_white : R.drawable.lock_closed_white_hollow;
                    lockIcon.setImageResource(iconRes);

                    pinSlider.setColors(ClientUiCommon.SEEKBAR_COLORS.getBackgroundColor(),
                            ClientUiCommon.SEEKBAR_COLORS.getColor(),
                            ClientUiCommon.SEEKBAR_COLORS.getAccentColor());

                    descriptionView
                            .setText(EventTextFormatter.getString(R.string.DIC_SETTINGS_PARENTAL_CONTROLS_DESCRIPTION_LOCK));
                }
                else {
                    // Reset the lock icon
                    lockIcon.setImageResource(R.drawable.lock_open_white);

                    // The alternate colors mark the unlocked state.
                    pinSlider.setColors(ClientUiCommon.SEEKBAR_COLORS_ALT.getBackgroundColor(),
                            ClientUiCommon.SEEKBAR_COLORS_ALT.getColor(),
                            ClientUiCommon.SEEKBAR_COLORS_ALT.getAccentColor());

                    // Schedule relock task
                    uiHandler.postDelayed(relockRunnable, AUTO_RELOCK_MS);
                }

                // The image resource was just replaced, so the primary color tint is applied again
                // in both states.
                lockIcon.setColorFilter(ClientUiCommon.PRIMARY_COLOR.getColor());
            }
        }

        // Update the profile selection
        private void selectProfile(int index) {
            // Selecting the current profile again sends no repository request.
            if (selectedIndex != index) {
                // Update selection and get profile
                selectedIndex = index;
                // The description changes to the chosen profile's label, and the same slider and
                // font updates follow as on failure recovery.
                ProfileRepository.Profile profile = profiles.get(selectedIndex);
                descriptionView.setText(profile.getLabel());

                // Update selected font
                for (int i = 0; i < profileRow.getChildCount(); ++i) {
                    StyledTextView button = (StyledTextView) profileRow.getChildAt(i);
                    button.setTypeface(ClientUiCommon.getTypeface(i <= selectedIndex ? ClientUiCommon.FONT_SELECTED : ClientUiCommon.FONT_UNSELECTED));
                }

                // Ensure slider position matches index
                pinSlider.setSeekBarValue(selectedIndex);

                // Change active profile
                ProfileRepository.getInstance().selectProfile(profile, profileListener);
            }
        }

        /**
         * Every result is passed to Analytics.trackException, including successes with a null
         * exception. Success reloads through ScreenRouter; failure puts the selection, fonts,
         * description and slider back on the previous profile.
         */
        private void handleProfileSelectionResult(Exception exception, ProfileRepository.Profile currentProfile,
                ProfileRepository.Profile previousProfile) {
            // Track exception
            Analytics.trackException(exception);

            // Reload on success
            if (exception == null) {
                // A successful profile change reloads through the router, so content for the new
                // profile is shown.
                ScreenRouter.getInstance().reload();
            }
            // Update profile selection otherwise
            else {
                // Update selection and get profile
                selectedIndex = profiles.indexOf(previousProfile);
                // On failure the previous profile stays active, so it is shown as selected. If it
                // is not in the list, the first profile is shown as selected.
                if (selectedIndex < 0) {
                    selectedIndex = 0;
                }

                ProfileRepository.Profile profile = profiles.get(selectedIndex);
                descriptionView.setText(profile.getLabel());

                // Update selected font
                for (int i = 0; i < profileRow.getChildCount(); ++i) {
                    StyledTextView button = (StyledTextView) profileRow.getChildAt(i);
                    button.setTypeface(ClientUiCommon.getTypeface(i <= selectedIndex ? ClientUiCommon.FONT_SELECTED : ClientUiCommon.FONT_UNSELECTED));
                }

                // Ensure slider position matches index
                pinSlider.setSeekBarValue(selectedIndex);
            }
        }

        /**
         * This view has nothing to export, so the generator is left untouched.
         */
        @Override
        public void export(JsonGenerator jsonGenerator, Rect offset) {
            // Nothing to export
        }
    }
}
