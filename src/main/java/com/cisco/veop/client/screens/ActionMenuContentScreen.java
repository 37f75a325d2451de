package com.cisco.veop.client.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.ActionMenuLauncher;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.OrientationManager;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.client.widgets.NavigationBar;
import com.cisco.veop.client.widgets.TrickmodesView;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.cisco.veop.sf_sdk.log.DisplayUtils;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.ImageLoader;
import com.cisco.veop.sf_sdk.log.IoUtils;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.cisco.veop.sf_ui.text.TextFormatter;
import com.cisco.veop.sf_ui.style.ThemeColors;
import com.cisco.veop.sf_ui.utils.BidiUtils;
import com.cisco.veop.sf_ui.utils.ColorUtils;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.vodafone.pearlandroid.R;

import org.apache.commons.lang3.text.WordUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the user interface screen for the regular ("content") action menu.
 */
@SuppressLint("ViewConstructor")
public class ActionMenuContentScreen extends ActionMenuBaseScreen
{
  /** Prepare the event field types for the step 1 header. */
  private static final Field[] headerFields = new Field[]
  { Field.EVENT_ICONS, Field.SERIES_DATA, Field.TIME_DATA, Field.EXPIRATION_DURATION, Field.ENTITLEMENT_MESSAGE };
  /** Prepare the event field display indices for the step 1 header. */
  private static final int[] headerIndices = new int[]
  { -1, -1, -1, -1, -1 };
  /** Prepare the event field types for the step 2 ratings. */
  private static final Field[] ratingFields = new Field[]
  { Field.PARENTAL_RATING, Field.VIDEO_FORMAT, Field.AUDIO_FORMAT, Field.DURATION };
  /** Prepare the event field display indices for the step 2 ratings. */
  private static final int[] ratingIndices = new int[]
  { -1, -1, -1, -1 };
  /** Prepare the event field types for the step 3 details. */
  private static final Field[] detailFields = new Field[]
  { Field.GENRES, Field.AUDIO_LANGUAGES, Field.SUBTITLE_LANGUAGES, Field.DIRECTORS, Field.ACTORS, Field.PRODUCTION_YEAR };
  /** Prepare the event field display indices for the step 3 details. */
  private static final int[] detailIndices = new int[]
  { 4, 4, 4, 1, 4, -1 };

  // UI elements
  private LinearLayout headerRow = null;
  private LinearLayout contentColumn = null;
  private HorizontalScrollView castScroll = null;
  private ImageView posterImage = null;
  private View posterOverlay = null;
  private StyledTextView messageText = null;
  private TextView titleText = null;
  private DividerView titleDivider = null;
  private TextView descriptionText = null;
  private TextView subtitleText = null;
  private DividerView infoDivider = null;
  private TextView infoText = null;
  private DividerView detailDivider = null;
  private TextView detailText = null;
  private DividerView bottomDivider = null;
  private RelatedRow relatedRow = null;
  private ImageView logoImage = null;
  private ImageView backgroundImage = null;

  // Orientation manager
  private final OrientationManager.Listener orientationListener = new OrientationManager.Listener()
  {
    @Override
    public void onOrientationChange(OrientationManager.OrientationChange changeType)
    {
      ActionMenuContentScreen.this.onOrientationChanged(changeType);
    }
  };

  // Parameters for the dividers
  private final int divHeight = ClientUiCommon.gridUnit * 10;

  // Parameters for the program image
  private final int progWidth = isPortrait ? ClientUiCommon.actionMenuImageWidthPortrait : ClientUiCommon.actionMenuImageWidthLandscape;
  private final int progHeight = isPortrait ? ClientUiCommon.actionMenuImageHeightPortrait : ClientUiCommon.actionMenuImageHeightLandscape;
  /**
   * Centers the program image horizontally, e.g. (1080 - 720) / 2 = 180.
   */
  private final int progLeft = (ClientUiCommon.getScreenWidth() - progWidth) / 2;
  private final int progTop;
  private final int playPadding;

  // Parameters for the poster image behind the program image
  private final int posterWidth;
  private final int posterHeight;
  private final int posterLeft;
  private final int posterTop;

  // Parameters for the video area during playback
  private final int logoWidth;
  private final int logoHeight;
  private final int logoLeft;
  private final int logoTop;

  // Parameters for the trickmodes
  private final int playWidth;
  private final int playHeight;
  private final int playLeft;
  private final int playTop;

  // Parameters for the content section
  private final int padding;
  private final int gutter;
  private final int fullWidth;
  private final int fullHeight;
  private final int fullLeft;
  private final int fullTop;

  // Parameters for the channel logo in the header row
  private final int headerWidth;
  private final int headerHeight;
  private final int headerLeft;

  // Parameters for the logo image
  private final int logoImageHeight;
  private final int logoImageLeft;
  private final int logoImageTop;

  // Theme colors for the texts
  private ThemeColors theme;

  // Parameters for the icons
  private final int iconSpacing;

  // Parameters for the title
  private final int titleHeight;
  private final int titleLeft;
  private final int titleTop;

  // Parameters for the summary text
  private final int textWidth;
  private final int textLineHeight;
  private final int textLeft;

  // Parameters for the description text
  private final int descriptionWidth;
  private final int descriptionSpacing;
  private final int descriptionLeft;

  // Parameters for the cast row
  private final int detailsWidth;
  private final int detailsHeight;
  private final int detailsLeft;

  // Parameters for the subtitle section
  private final int columnWidth;
  private final int ratingSpacing;
  private final int ratingLeft;

  // Parameter for the information section
  private final int infoWidth;
  private final int infoSpacing;
  private final int infoLeft;

  // Parameters for the detail section
  private final int detailWidth;
  private final int detailSpacing;
  private final int detailLeft;

  // Parameters for the related strip
  private final int relatedWidth;
  private final int relatedHeight;
  private final int relatedLeft;

  // Parameters for the icon row
  private final int bottomRowHeight;
  private final int iconWidth;
  private final int iconHeight;

  /**
   * Create a new ActionMenuContentScreen instance.
   * 
   * @param context The context for the view.
   * @param descriptor Information about the screen for navigation purposes.
   * @param menuConfigElement The menu configuration for this action menu
   *            instance.
   * @param menuElementDmChannel The DmChannel of the menu.
   * @param event The DmEvent for the program to display in the action menu.
   */
  public ActionMenuContentScreen(final Context context, final StackBase.ScreenDescriptor descriptor, final NavigationBar.NavigationTitle menuConfigElement,
          final DmChannel menuElementDmChannel, final DmEvent event)
  {
    // Field initializers such as progWidth, progHeight and progLeft run after this call returns.
    // They see isPortrait as it is at that moment and stay fixed for the life of the screen.
    super(context, descriptor, menuConfigElement, menuElementDmChannel, event);

    // Program image
    this.progTop = 0;

    // Poster image
    this.posterWidth = ClientUiCommon.getScreenWidth();
    this.posterHeight = this.progHeight;
    this.posterLeft = 0;
    this.posterTop = this.progTop;

    // Video area
    this.logoWidth = ClientUiCommon.actionMenuVideoWidth;
    this.logoHeight = ClientUiCommon.actionMenuVideoHeight;
    this.logoLeft = ClientUiCommon.actionMenuVideoLeft;
    this.logoTop = ClientUiCommon.actionMenuVideoTop;

    // Trickmodes
    this.playWidth = ClientUiCommon.actionMenuTrickmodesWidth;
    this.playHeight = ClientUiCommon.actionMenuTrickmodesHeight;
    this.playLeft = ClientUiCommon.actionMenuTrickmodesLeft;
    this.playTop = 0;

    // Sizing
    this.padding = ClientUiCommon.screenMargin;
    this.gutter = ClientUiCommon.screenMargin;

    // Content
    this.fullWidth = ClientUiCommon.getScreenWidth();
    this.fullHeight = ClientUiCommon.getScreenHeight();
    this.fullLeft = 0;
    // The content scroller and background start right below the program image.
    this.fullTop = this.progHeight;

    // Header row
    this.headerWidth = ClientUiCommon.actionMenuChannelLogoWidth;
    this.headerHeight = ClientUiCommon.actionMenuChannelLogoHeight;
    this.headerLeft = this.padding;
    this.logoImageHeight = ClientUiCommon.actionMenuLogoImageHeight;
    this.logoImageLeft = this.padding;
    this.logoImageTop = this.progTop;

    // Text colors
    this.theme = new ThemeColors();
    this.theme.setTextColor(ClientUiCommon.colorScheme.getColor());

    // Texts
    this.iconSpacing = ClientUiCommon.actionMenuIconSpacing;
    this.titleHeight = ClientUiCommon.actionMenuTitleHeight;
    this.titleLeft = this.headerLeft + ClientUiCommon.gridUnit * 2;
    // Example: headerHeight 60, titleHeight 40 and gridUnit 4 give a title top margin of 28.
    this.titleTop = this.headerHeight - this.titleHeight + ClientUiCommon.gridUnit * 2;
    // Leaves padding at the start and gutter at the end. The text views set the same two margins,
    // so width plus margins equals fullWidth, e.g. 1080 - 48 - 48 = 984.
    this.textWidth = this.fullWidth - this.padding - this.gutter;
    this.textLineHeight = ClientUiCommon.actionMenuEventTitleLineHeight;
    this.textLeft = this.padding;
    this.descriptionWidth = this.textWidth;
    this.descriptionSpacing = ClientUiCommon.actionMenuDescriptionLineHeight * 2;
    this.descriptionLeft = this.textLeft;
    this.detailsWidth = this.textWidth;
    this.detailsHeight = ClientUiCommon.actionMenuCastRowHeight;
    this.detailsLeft = this.textLeft;
    // Side of the play icon box, one fifth of the image height, e.g. 81 for a 405 px image.
    this.playPadding = (int) (this.progHeight / 5.0F);
    this.columnWidth = this.textWidth;
    this.ratingSpacing = ClientUiCommon.actionMenuSubtitleLineHeight * 7;
    this.ratingLeft = this.textLeft;
    this.infoWidth = this.textWidth;
    this.infoSpacing = ClientUiCommon.actionMenuInfoLineHeight * 5;
    this.infoLeft = this.textLeft;
    this.detailWidth = this.textWidth;
    this.detailSpacing = ClientUiCommon.actionMenuDetailLineHeight * 6;
    this.detailLeft = this.textLeft;
    this.relatedWidth = this.fullWidth;
    // Room for the event scroller plus the related-row padding.
    this.relatedHeight = ClientUiCommon.eventScrollerHeight + ClientUiCommon.actionMenuRelatedPadding;
    this.relatedLeft = 0;
    this.bottomRowHeight = ClientUiCommon.actionMenuStatusIconsHeight;
    this.iconWidth = ClientUiCommon.actionMenuIconWidth;
    this.iconHeight = ClientUiCommon.actionMenuIconHeight;

    Typeface textTypefaceSpan;

    // Initialize the action menu
    this.initActionMenu(context);

    // Navigation bar with a transparent background
    ClientUiCommon.setBackgroundCompat((View) this.navigationBar, (Drawable) null);
    this.navigationBar.setBackgroundColor(0);
    this.navigationBar.setNavigationBarTextColor(ClientUiCommon.navigationBarTextColor);
    // Falls back to CLOSE when no navigation action was given.
    if (this.navigationAction != null)
    {
      this.navigationBar.setActions(false, this.navigationAction.action);
    } else
    {
      this.navigationBar.setActions(false, NavigationBar.NavigationBarAction.CLOSE);
    }
    this.navigationBar.setNavigationBarListener(new NavigationBar.NavigationListener()
    {
      @Override
      public boolean onNavigationAction(final NavigationBar.NavigationBarAction action, final Object data)
      {
        boolean consumed = false;

        // Only CLOSE is handled. Every other action returns false.
        if (action == NavigationBar.NavigationBarAction.CLOSE)
        {
          try
          {
            final StackBase stack = ActionMenuContentScreen.this.hostActivity.getNavigationStack();

            // Count the action menu screens at the start of the stack
            final int size = stack.getScreenCount();
            // index ends as the number of leading ActionMenuScreen entries, e.g. two stacked menus
            // followed by a timeline give index 2, and those two are popped.
            int index = 0;
            for (; index < size; index++)
            {
              if (!(stack.getScreen(index) instanceof ActionMenuScreen))
              {
                break;
              }
            }

            // Check if the timeline screen follows the action menu screens in
            // the navigation stack.
            if (AppCache.isOnAir(ActionMenuContentScreen.this.menuEvent)
                    && PlaybackController.getInstance().isPlayingEvent(ActionMenuContentScreen.this.menuEvent))
            {
              // The screen at index is the first one that is not an action menu. Playback is
              // restarted only for a live event that is playing, and only when the timeline sits
              // directly below the menus.
              if (stack.getScreen(index) instanceof TimelineScreen)
              {
                // Restart playback with the current event of the playing channel
                final DmChannel menuChannel = PlaybackController.getInstance().getCurrentChannel();
                final DmEvent dmEvent = AppCache.getInstance().getCurrentEvent(menuChannel);
                // Stops first, then plays the channel's current event, which can differ from the
                // menu event.
                PlaybackController.getInstance().saveStateAndStop();
                PlaybackController.getInstance().playChannel(menuChannel, dmEvent);
              }
            }

            // Remove the action menu screens
            stack.popScreens(index);
          } catch (final Exception exception)
          {
            // Failures while reading the stack or restarting playback are only logged. CLOSE still
            // counts as consumed.
            ErrorLogger.logException(exception);
          }
          consumed = true;
        }

        return consumed;
      }
    });

    // Setup main background
    this.setupBackground(context);

    // Poster image
    this.posterImage = new ImageView(context);
    RelativeLayout.LayoutParams posterLayout = new RelativeLayout.LayoutParams(this.posterWidth, this.posterHeight);
    posterLayout.setMarginStart(this.posterLeft);
    posterLayout.topMargin = this.posterTop;
    this.posterImage.setLayoutParams(posterLayout);
    this.posterImage.setScaleType(ImageView.ScaleType.FIT_XY);
    // The poster is dimmed to 60% opacity and stays GONE until a bitmap has loaded.
    this.posterImage.setAlpha(0.6F);
    this.addView(this.posterImage);
    this.posterImage.setVisibility(View.GONE);

    // Event image
    this.eventImage = new EventScrollerItem(context);
    RelativeLayout.LayoutParams eventTimelineLayoutParams = new RelativeLayout.LayoutParams(this.progWidth, this.progHeight);
    eventTimelineLayoutParams.setMarginStart(this.progLeft);
    eventTimelineLayoutParams.topMargin = this.progTop;
    this.eventImage.setLayoutParams(eventTimelineLayoutParams);
    this.eventImage.setItemSize(this.progWidth, this.progHeight);
    // Children are drawn in the order they are added. The overlay added next therefore draws over
    // both the poster and the event image.
    this.addView(this.eventImage);

    // Overlay drawn on top of the poster image
    this.posterOverlay = new View(context);
    // The overlay reuses the poster size. With posterLeft 0 it needs no start margin.
    posterLayout = new RelativeLayout.LayoutParams(this.posterWidth, this.posterHeight);
    posterLayout.topMargin = this.progTop;
    this.posterOverlay.setLayoutParams(posterLayout);
    ClientUiCommon.setBackgroundCompat(this.posterOverlay, ClientUiCommon.actionMenuImageOverlay);
    this.addView(this.posterOverlay);
    this.posterOverlay.setVisibility(View.GONE);

    // Play icon
    final int imageIconPadLeft = (this.progWidth - this.playPadding) / 2;
    final int imageIconPadTop = (this.progHeight - this.playPadding) / 2;
    this.playButton = new ImageView(context);
    posterLayout = new RelativeLayout.LayoutParams(this.progWidth, this.progHeight);
    posterLayout.setMarginStart(this.progLeft);
    posterLayout.topMargin = this.progTop;
    this.playButton.setLayoutParams(posterLayout);
    this.playButton.setPaddingRelative(imageIconPadLeft, imageIconPadTop, imageIconPadLeft, imageIconPadTop);
    this.playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    this.playButton.setImageResource(R.drawable.actionmenu_play);
    this.playButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View v)
      {
        ActionMenuContentScreen.this.onPlayClicked((ItemTag) v.getTag(), v, ActionMenuContentScreen.this.menuListener);
      }
    });

    this.addView(this.playButton);

    // Trickmodes view
    this.trickmodesView = new TrickmodesView(context, TrickmodesView.DisplayMode.ACTION_MENU);
    final RelativeLayout.LayoutParams trickmodesLayoutParams = new RelativeLayout.LayoutParams(this.playWidth, this.playHeight);
    // Placed with an absolute left margin and ALIGN_PARENT_LEFT, so it does not mirror in
    // right-to-left layouts.
    trickmodesLayoutParams.leftMargin = this.playLeft;
    trickmodesLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    trickmodesLayoutParams.topMargin = this.playTop;
    this.trickmodesView.setLayoutParams(trickmodesLayoutParams);
    this.trickmodesView.setTrickmodesListener(this.trickmodesListener);
    this.addView(this.trickmodesView);

    // Background image view positioned below the program image
    this.backgroundImage = new ImageView(context);
    // Same height and top as the scroller below, so the background lies behind the scrolling
    // content.
    final RelativeLayout.LayoutParams backgroundImageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.fullHeight);
    backgroundImageLayoutParams.topMargin = this.fullTop;
    this.backgroundImage.setLayoutParams(backgroundImageLayoutParams);
    this.backgroundImage.setVisibility(View.GONE);
    this.addView(this.backgroundImage);

    // Get a vertical scroller for the content columns
    this.scrollView = new ScrollView(context);
    final RelativeLayout.LayoutParams scrollerLayout = new RelativeLayout.LayoutParams(this.fullWidth, this.fullHeight);
    scrollerLayout.setMarginStart(this.fullLeft);
    scrollerLayout.topMargin = this.fullTop;
    this.scrollView.setLayoutParams(scrollerLayout);
    this.scrollView.setVerticalScrollBarEnabled(false);
    this.scrollView.setVerticalFadingEdgeEnabled(false);
    this.scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    // fillViewport stretches the content column to at least the scroller height when the content
    // is short.
    this.scrollView.setFillViewport(true);
    this.addView(this.scrollView);

    // Get a vertical linear layout for columns of content
    this.contentColumn = new LinearLayout(context);
    final FrameLayout.LayoutParams columnLayout = new FrameLayout.LayoutParams(this.fullWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.contentColumn.setLayoutParams(columnLayout);
    this.contentColumn.setOrientation(LinearLayout.VERTICAL);
    this.scrollView.addView(this.contentColumn);

    // Create header elements: the lock icon, the channel logo, the title and
    // the status icons on the right side.
    this.headerRow = new LinearLayout(context);
    final LinearLayout.LayoutParams headerLayout = new LinearLayout.LayoutParams(this.fullWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    this.headerRow.setLayoutParams(headerLayout);
    this.headerRow.setOrientation(LinearLayout.HORIZONTAL);
    this.contentColumn.addView(this.headerRow);

    // Create the lock icon
    LinearLayout.LayoutParams subFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.iconHeight);
    subFrameParams.setMarginStart(ClientUiCommon.gridUnit);
    subFrameParams.topMargin = (ClientUiCommon.gridUnit * 4);
    this.lockIcon = ClientUiCommon.createUnsubscribedImageView(subFrameParams, context, Boolean.valueOf(true));
    this.headerRow.addView(this.lockIcon);

    // Create the channel logo view
    this.channelLogo = new EventScrollerItem(context);
    subFrameParams = new LinearLayout.LayoutParams(this.headerWidth, this.headerHeight);
    subFrameParams.setMarginStart(this.headerLeft);
    subFrameParams.topMargin = (ClientUiCommon.gridUnit * 4);
    this.channelLogo.setLayoutParams(subFrameParams);
    this.channelLogo.setItemSize(this.headerWidth, this.headerHeight);
    this.headerRow.addView(this.channelLogo);

    // Create the title view for the show title
    this.titleButton = new StyledTextView(context);
    subFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.titleHeight);
    subFrameParams.setMarginStart(this.titleLeft);
    subFrameParams.topMargin = this.titleTop;
    this.titleButton.setLayoutParams(subFrameParams);
    this.titleButton.setMaxLines(1);
    this.titleButton.setLines(1);
    this.titleButton.setEllipsize(TextUtils.TruncateAt.END);
    this.titleButton.setIncludeFontPadding(false);
    this.titleButton.setPaddingRelative(0, 0, 0, 0);
    this.titleButton.setGravity(Gravity.START | Gravity.TOP);
    textTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuTitleFont);
    this.titleButton.setTypeface(textTypefaceSpan);
    this.titleButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuTitleTextSize);
    this.titleButton.setTextColor(this.theme.getColor());
    this.titleButton.setUiTextCase(ClientUiCommon.uiTextCase);
    this.titleButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(final View view)
      {
        ActionMenuBaseScreen.onTitleClicked((ItemTag) view.getTag(), ActionMenuContentScreen.this.menuChannel, ActionMenuContentScreen.this.menuEvent,
                ActionMenuContentScreen.this.menuPresentEvent, ActionMenuContentScreen.this.menuFollowingEvent, (TextView) view,
                ActionMenuContentScreen.this.menuListener);
      }
    });
    this.headerRow.addView(this.titleButton);

    // Right aligned row for the status icons
    final LinearLayout bottomRow = new LinearLayout(context);
    // MATCH_PARENT in a horizontal row takes the width left after the lock, logo and title.
    // Gravity END then pushes the status icons to the end edge.
    subFrameParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.bottomRowHeight + (ClientUiCommon.gridUnit * 2));
    subFrameParams.setMarginEnd(ClientUiCommon.gridUnit);
    subFrameParams.topMargin = (ClientUiCommon.gridUnit * 4);
    bottomRow.setLayoutParams(subFrameParams);
    bottomRow.setOrientation(LinearLayout.HORIZONTAL);
    bottomRow.setGravity(Gravity.END);
    this.headerRow.addView(bottomRow);

    // Create the status icons view
    final LinearLayout.LayoutParams trickModesParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            this.bottomRowHeight + (ClientUiCommon.gridUnit * 2));
    this.statusIcons = ClientUiCommon.createUnsubscribedTextView(trickModesParam, context, Boolean.valueOf(true));
    bottomRow.addView(this.statusIcons);

    // Create the logo image view
    this.logoImage = new ImageView(context);
    final LinearLayout.LayoutParams logoLayout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.logoImageHeight);
    logoLayout.setMarginStart(this.logoImageLeft);
    logoLayout.topMargin = this.logoImageTop;
    this.logoImage.setLayoutParams(logoLayout);
    this.logoImage.setVisibility(View.GONE);
    this.contentColumn.addView(this.logoImage);

    // Create views for summary text
    this.titleText = new TextView(context);
    final LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(this.textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    textLayout.setMarginStart(this.textLeft);
    textLayout.setMarginEnd(this.gutter);
    textLayout.topMargin = ClientUiCommon.gridUnit * 4;
    this.titleText.setLayoutParams(textLayout);
    this.titleText.setMaxLines(2);
    this.titleText.setEllipsize(TextUtils.TruncateAt.END);
    this.titleText.setIncludeFontPadding(true);
    this.titleText.setPaddingRelative(0, 0, 0, 0);
    this.titleText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    textTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuEventTitleFont);
    this.titleText.setTypeface(textTypefaceSpan);
    this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuEventTitleTextSize);
    this.titleText.setTextColor(this.theme.getColor());
    this.contentColumn.addView(this.titleText);

    this.descriptionText = new TextView(context);
    final LinearLayout.LayoutParams summaryLayout = new LinearLayout.LayoutParams(this.descriptionWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    summaryLayout.setMarginStart(this.descriptionLeft);
    summaryLayout.setMarginEnd(this.gutter);
    summaryLayout.topMargin = ClientUiCommon.gridUnit;
    this.descriptionText.setLayoutParams(summaryLayout);
    this.descriptionText.setSingleLine(false);
    this.descriptionText.setEllipsize(TextUtils.TruncateAt.END);
    this.descriptionText.setIncludeFontPadding(false);
    this.descriptionText.setPaddingRelative(0, 0, 0, 0);
    this.descriptionText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    textTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuDescriptionFont);
    this.descriptionText.setTypeface(textTypefaceSpan);
    this.descriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuDescriptionTextSize);
    this.descriptionText.setTextColor(this.theme.getColor());
    this.descriptionText.setLineSpacing(0, 1.2f);
    this.contentColumn.addView(this.descriptionText);

    // Create scrolling cast row
    final FrameLayout castLayout = new FrameLayout(context);
    final LinearLayout.LayoutParams scrollCastLayout = new LinearLayout.LayoutParams(this.detailsWidth, this.detailsHeight);
    scrollCastLayout.setMarginStart(this.detailsLeft);
    scrollCastLayout.setMarginEnd(this.gutter);
    scrollCastLayout.topMargin = ClientUiCommon.gridUnit * 4;
    scrollCastLayout.bottomMargin = ClientUiCommon.gridUnit * 2;
    castLayout.setLayoutParams(scrollCastLayout);
    this.contentColumn.addView(castLayout);

    // Build out the scroller horizontally for cast
    this.castScroll = new HorizontalScrollView(context);
    this.castScroll.setLayoutParams(new FrameLayout.LayoutParams(this.detailsWidth, this.detailsHeight));
    this.castScroll.setHorizontalScrollBarEnabled(false);
    this.castScroll.setHorizontalFadingEdgeEnabled(false);
    this.castScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
    castLayout.addView(this.castScroll);

    // Get a linear layout for the items inside the scroller
    this.castRow = new LinearLayout(context);
    // WRAP_CONTENT width lets the row grow wider than the scroller, so it can scroll.
    final FrameLayout.LayoutParams itemRowLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, this.detailsHeight);
    this.castRow.setLayoutParams(itemRowLayout);
    this.castRow.setOrientation(LinearLayout.HORIZONTAL);
    this.castScroll.addView(this.castRow);

    // Next, add the message text view, which is drawn on top of the scroller
    this.messageText = new StyledTextView(context);
    this.messageText.setLayoutParams(new FrameLayout.LayoutParams(this.detailsWidth, this.detailsHeight));
    this.messageText.setMaxLines(2);
    this.messageText.setLines(2);
    this.messageText.setEllipsize(TextUtils.TruncateAt.END);
    this.messageText.setIncludeFontPadding(false);
    this.messageText.setPaddingRelative(0, 0, 0, 0);
    this.messageText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    textTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuMessageFont);
    this.messageText.setTypeface(textTypefaceSpan);
    this.messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuMessageTextSize);
    this.messageText.setTextColor(this.theme.getColor());
    this.messageText.setUiTextCase(ClientUiCommon.uiTextCase);
    // Added after the scroller, so it draws on top of it.
    castLayout.addView(this.messageText);

    // Add divider above the subtitle
    this.titleDivider = new DividerView(context);
    final LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(this.columnWidth, this.divHeight);
    dividerLayout.setMarginStart(this.ratingLeft);
    dividerLayout.setMarginEnd(this.gutter);
    this.titleDivider.setLayoutParams(dividerLayout);
    this.contentColumn.addView(this.titleDivider);

    // Create a separate field for the subtitle
    this.subtitleText = new TextView(context);
    final LinearLayout.LayoutParams subtitleLayout = new LinearLayout.LayoutParams(this.columnWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    subtitleLayout.setMarginStart(this.ratingLeft);
    subtitleLayout.setMarginEnd(this.gutter);
    this.subtitleText.setLayoutParams(subtitleLayout);
    this.subtitleText.setEllipsize(TextUtils.TruncateAt.END);
    this.subtitleText.setIncludeFontPadding(false);
    this.subtitleText.setPaddingRelative(0, 0, 0, 0);
    this.subtitleText.setGravity(Gravity.START | Gravity.TOP);
    textTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuSubtitleFont);
    this.subtitleText.setTypeface(textTypefaceSpan);
    this.subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuSubtitleTextSize);
    this.subtitleText.setTextColor(this.theme.getColor());
    this.subtitleText.setLineSpacing(0, 1.2f);
    this.contentColumn.addView(this.subtitleText);

    // Add divider above the info rows
    this.infoDivider = new DividerView(context);
    final LinearLayout.LayoutParams secondDividerLayout = new LinearLayout.LayoutParams(this.infoWidth, this.divHeight);
    secondDividerLayout.setMarginStart(this.infoLeft);
    secondDividerLayout.setMarginEnd(this.gutter);
    this.infoDivider.setLayoutParams(secondDividerLayout);
    this.contentColumn.addView(this.infoDivider);

    // All the rating items are added into a separate text section
    this.infoText = new TextView(context);
    final LinearLayout.LayoutParams infoLayout = new LinearLayout.LayoutParams(this.infoWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    infoLayout.setMarginStart(this.infoLeft);
    infoLayout.setMarginEnd(this.gutter);
    this.infoText.setLayoutParams(infoLayout);
    this.infoText.setSingleLine(false);
    this.infoText.setEllipsize(TextUtils.TruncateAt.END);
    this.infoText.setIncludeFontPadding(false);
    this.infoText.setPaddingRelative(0, 0, 0, 0);
    this.infoText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    textTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuInfoLabelFont);
    this.infoText.setTypeface(textTypefaceSpan);
    this.infoText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuDetailTextSize);
    this.infoText.setTextColor(this.theme.getColor());
    this.infoText.setLineSpacing(0, 1.2f);
    this.infoText.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    this.contentColumn.addView(this.infoText);

    // Add divider between the info and detail rows
    this.detailDivider = new DividerView(context);
    final LinearLayout.LayoutParams thirdDividerLayout = new LinearLayout.LayoutParams(this.detailWidth, this.divHeight);
    thirdDividerLayout.setMarginStart(this.detailLeft);
    thirdDividerLayout.setMarginEnd(this.gutter);
    this.detailDivider.setLayoutParams(thirdDividerLayout);
    this.contentColumn.addView(this.detailDivider);

    // All the detail items are added into a separate text section
    this.detailText = new TextView(context);
    final LinearLayout.LayoutParams detailLayout = new LinearLayout.LayoutParams(this.detailWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    detailLayout.setMarginStart(this.detailLeft);
    detailLayout.setMarginEnd(this.gutter);
    this.detailText.setLayoutParams(detailLayout);
    this.detailText.setSingleLine(false);
    this.detailText.setEllipsize(TextUtils.TruncateAt.END);
    this.detailText.setIncludeFontPadding(false);
    this.detailText.setPaddingRelative(0, 0, 0, 0);
    this.detailText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
    textTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuDetailValueFont);
    this.detailText.setTypeface(textTypefaceSpan);
    this.detailText.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuDetailTextSize);
    this.detailText.setTextColor(this.theme.getColor());
    this.detailText.setLineSpacing(0, 1.2f);
    this.contentColumn.addView(this.detailText);

    // Add divider between the rows and related programs
    this.bottomDivider = new DividerView(context);
    final LinearLayout.LayoutParams bottomDividerLayout = new LinearLayout.LayoutParams(this.detailWidth, this.divHeight);
    bottomDividerLayout.setMarginStart(this.detailLeft);
    bottomDividerLayout.setMarginEnd(this.gutter);
    this.bottomDivider.setLayoutParams(bottomDividerLayout);
    this.contentColumn.addView(this.bottomDivider);

    // Add a row for related programs
    this.relatedRow = new RelatedRow(context);
    final LinearLayout.LayoutParams relatedLayout = new LinearLayout.LayoutParams(this.relatedWidth, this.relatedHeight);
    relatedLayout.setMarginStart(this.relatedLeft);
    this.relatedRow.setLayoutParams(relatedLayout);
    this.relatedRow.setSize(this.relatedWidth, this.relatedHeight);
    this.contentColumn.addView(this.relatedRow);

    // Bring the navigation bar in front
    this.navigationBar.bringToFront();

    // Initially hide the trickmodes, the related programs, the message and
    // the play icon
    this.trickmodesView.setVisibility(View.GONE);
    // The related row and its divider appear only when populateEvent finds related events. The
    // message appears only during showMessage.
    this.relatedRow.setVisibility(View.GONE);
    this.bottomDivider.setVisibility(View.GONE);
    this.messageText.setVisibility(View.GONE);
    this.playButton.setVisibility(View.GONE);

    // Register with the screen router
    ScreenRouter.getInstance().addListener(this.screenRouterListener);
  }

  /**
   * Screen management. Callback method called immediately before the screen
   * becomes visible.
   * 
   * @param oldScreen The screen object that was visible until now, or null if
   *            no screen object was visible.
   * @param transitionType The transition from the old screen to this new
   *            screen.
   */
  @Override
  public void onShow(final OverlayScreen oldScreen, final ScreenStack.TransitionType transitionType)
  {
    super.onShow(oldScreen, transitionType);

    // The screen is forced to vertical orientation every time it is shown.
    OrientationManager.getInstance().setOrientation(ClientUiCommon.ScreenOrientation.VERTICAL);
  }

  /**
   * Screen management. Callback method called immediately after the screen
   * stops being visible.
   * 
   * @param newScreen The screen object that becomes visible, or null if no
   *            other screen becomes visible.
   * @param transitionType The transition from this screen to the next screen.
   */
  @Override
  public void onHide(final OverlayScreen newScreen, final ScreenStack.TransitionType transitionType)
  {
    // Orientation changes are listened to from the time this screen is hidden. onDetach removes
    // the listener.
    super.onHide(newScreen, transitionType);

    // Start listening for orientation changes.
    OrientationManager.getInstance().addListener(this.orientationListener);
  }

  /**
   * Screen management. Callback method called when this screen is removed from
   * the screen stack.
   */
  @Override
  public void onDetach()
  {
    // Removes the listener before the base detach.
    OrientationManager.getInstance().removeListener(this.orientationListener);
    super.onDetach();
  }

  /**
   * Release resources held by the screen.
   */
  @Override
  protected void releaseResources()
  {
    // The player is released before the base resources.
    PlaybackController.getInstance().saveStateAndStop();

    super.releaseResources();
  }

  /**
   * Shows a custom message.
   * 
   * @param message The message text to display.
   */
  @Override
  protected void showMessage(final String message)
  {
    // Initially make the message visible.
    final Animator animation1 = ObjectAnimator.ofFloat(this.messageText, "alpha", 0f, 1f);
    // Timeline: the message fades in and the cast fades out from 0 to 400 ms. The reverse fades
    // start when animation1 ends and then wait their 3000 ms delay, so they run from 3400 to 3800
    // ms. At that point the set ends and the message is set to GONE.
    animation1.setDuration(400);

    // Fade out the cast.
    final Animator animation2 = ObjectAnimator.ofFloat(this.castScroll, "alpha", 1f, 0f);
    animation2.setDuration(400);

    // After 3 seconds fade in the cast.
    final Animator animation3 = ObjectAnimator.ofFloat(this.castScroll, "alpha", 0f, 1f);
    animation3.setDuration(400);
    animation3.setStartDelay(3000);

    // After 3 seconds fade out the message text.
    final Animator animation4 = ObjectAnimator.ofFloat(this.messageText, "alpha", 1f, 0f);
    animation4.setDuration(400);
    animation4.setStartDelay(3000);

    // Perform all animations in a set.
    final AnimatorSet animation = new AnimatorSet();
    animation.play(animation1);
    animation.play(animation2);
    // Without after(animation1) the reverse fades would start at 3000 ms, while the first fades
    // were still being measured from 0.
    animation.play(animation3).after(animation1);
    animation.play(animation4).after(animation1);
    animation.addListener(new AnimatorListenerAdapter()
    {
      // The message is hidden only when the whole set has ended, by which time the cast is back at
      // full alpha.
      @Override
      public void onAnimationEnd(final Animator arg0)
      {
        // Make the message text invisible.
        ActionMenuContentScreen.this.messageText.setVisibility(View.GONE);
      }
    });

    // Display the message.
    this.messageText.setText(message);
    // Alpha goes to 0 before the view becomes visible, so it is not drawn at full opacity before
    // the first animation frame.
    this.messageText.setAlpha(0f);
    this.messageText.setVisibility(View.VISIBLE);

    // Perform the sequence of animations.
    animation.start();
  }

  /**
   * Refresh the screen. If permanent is true, the summary text is rebuilt as
   * well.
   * 
   * @param permanent Set to true to rebuild the summary text.
   */
  @Override
  protected void refreshScreenIf(final boolean permanent)
  {
    final Context context = this.getContext();
    // Nothing is refreshed when there is no context.
    if (context != null)
    {
      this.updateTrickmodeVisibility(this.trickmodesVisible);
      this.updateButtons();

      // Only a permanent refresh rebuilds the summary text. The subtitle and detail texts are
      // built only in populateEvent.
      if (permanent)
      {
        this.buildSummaryText(context);
      }
    }
  }

  /**
   * Refresh the screen.
   */
  @Override
  protected void refreshScreen()
  {
    final Context context = this.getContext();
    if (context != null)
    {
      this.updateButtons();
      this.updateTrickmodeVisibility(this.trickmodesVisible);
    }
  }

  /**
   * Populate the screen with the event contents.
   * 
   * @param dmChannel The DM channel for the current menu.
   * @param dmEvent The DM event for the current menu.
   * @param presentEvent The present event on the current channel.
   * @param followingEvent The following event on the current channel.
   * @param eventList The list of related events.
   * @param reset Set to true to reset the rendering.
   */
  @Override
  protected void populateEvent(final DmChannel dmChannel, final DmEvent dmEvent, final DmEvent presentEvent, final DmEvent followingEvent,
          final DmEventList eventList, final boolean reset)
  {
    // Process base class populate
    super.populateEvent(dmChannel, dmEvent, presentEvent, followingEvent, eventList, reset);

    // Runs after the base populate. Everything below reads the menuChannel, menuEvent and
    // isPlaying fields, not the parameters.
    final Context context = this.getContext();
    if (context != null)
    {
      // Event image for the current orientation
      if (isPortrait)
      {
        this.eventImage.bind(this.menuChannel, this.menuEvent, null, EventScrollerDisplayType.ACTION_MENU_PORTRAIT, null);
      } else
      {
        this.eventImage.bind(this.menuChannel, this.menuEvent, null, EventScrollerDisplayType.ACTION_MENU_LANDSCAPE, null);
      }

      // Download the poster image unless playback is active or there is no
      // URL to download it from.
      if (!this.isPlaying)
      {
        final DmImage programImage = EventTextFormatter.getEventImage(this.menuEvent, true);
        if (programImage != null && !TextUtils.isEmpty(programImage.url))
        {
          // Requests width 0 and the poster view's current height. The bitmap is only shown
          // through the callback below.
          ImageLoader.getInstance().load(this, programImage.url, 0, this.posterImage.getHeight(),
                  new ImageLoader.ImageCallback()
                  {
                    @Override
                    public void onImageLoaded(final Object cookie, final String url, final Bitmap bitmap)
                    {
                      // The crop starts one third of the way down. Its height is at most 0.5625 of
                      // the width (a 16:9 strip) and at most two thirds of the height, so it never
                      // runs past the bottom edge. A 1920x1080 bitmap gives 720 rows from row 360.
                      // A 1000x1500 bitmap gives 562 rows from row 500.
                      if (bitmap != null)
                      {
                        // Crop the image below its upper third to at most a 16:9 strip.
                        final Bitmap cropped = ColorUtils.filterBitmap(Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 3, bitmap.getWidth(),
                                (int) Math.min(bitmap.getWidth() * 0.5625F, bitmap.getHeight() * 2 / 3)));

                        // Make the image visible on the UI thread.
                        TaskRunner.post(new TaskRunner.Task()
                        {
                          @Override
                          public void execute()
                          {
                            // Cropping and filtering run inside the callback. Only the view
                            // changes are posted to the UI thread.
                            ActionMenuContentScreen.this.posterImage.setImageBitmap(cropped);
                            ActionMenuContentScreen.this.posterImage.setVisibility(View.VISIBLE);
                            ActionMenuContentScreen.this.posterOverlay.setVisibility(View.VISIBLE);
                          }
                        });
                      }
                    }

                    @Override
                    public void onImageFailed(final Object cookie, final String url, final Exception exception)
                    {
                      // Not necessary to do anything here.
                    }
                  });
        }
      }

      // Channel logo
      if (!AppCache.isWithoutChannelLogo(this.menuEvent))
      {
        this.channelLogo.bind(this.menuChannel, this.menuEvent, null, EventScrollerDisplayType.ACTION_MENU_CHANNEL_LOGO, null);
      } else
      {
        // Without a channel logo the whole header row is hidden. That includes the lock icon, the
        // title and the status icons.
        this.headerRow.setVisibility(View.GONE);
      }

      // Check if event has color information
      if (AppCache.hasBranding(this.menuEvent))
      {
        // The theme color has to change before the summary, subtitle and detail texts are built
        // below. Their spans take the color from theme.getColor() when they are created.
        this.eventColors = AppCache.getBranding(this.menuEvent);

        if (this.eventColors != null)
        {
          ActionMenuLauncher.applyColors(this, ActionMenuLauncher.Target.ACTION_MENU, this.eventColors, this.themedViews);
          // Sets the common navigation bar text color again after the custom colors have been
          // applied.
          this.navigationBar.setNavigationBarTextColor(ClientUiCommon.navigationBarTextColor);
          this.theme.setTextColor(this.eventColors.textColor);
          this.titleText.setTextColor(this.theme.getColor());
        }
      }

      // Set up the buttons and the title.
      this.updateButtons();
      this.updateTrickmodeVisibility(this.trickmodesVisible);
      final String titleText = EventTextFormatter.getEventTitle(this.menuEvent, false, null, -1f);
      this.titleText.setText(titleText);

      // Fill in the event summary text.
      this.buildSummaryText(context);

      // Fill in the subtitle text
      this.buildTitleText(context);

      // Fill in the detail text
      this.buildDetailText(context);

      // The related row and its divider are made visible only when there are related events.
      if (!AppCache.isEmpty(eventList))
      {
        this.relatedRow.populate(context, SectionType.RELATED, eventList, null, this.eventColors);
        this.bottomDivider.setVisibility(View.VISIBLE);
        this.relatedRow.setVisibility(View.VISIBLE);
      }

      this.setViewsVisible(true, true, this.navigationBar, this.scrollView);

      // The screen counts as populated only when reset is false.
      this.isPopulated = !reset;
    }
  }

  /**
   * Handles the downloaded images. The logo and the background image are made
   * visible when they are available.
   * 
   * @param images The downloaded images by their key identifiers.
   * @param exception Any exception that occurred during the request.
   */
  @Override
  protected void onImagesLoaded(final Map<String, Bitmap> images, final Exception exception)
  {
    // A null map or a missing key leaves that view GONE. The exception argument is not used.
    final Context context = this.getContext();
    if (context != null)
    {
      // Make the channel logo visible.
      final Bitmap channelLogo = images != null ? images.get("IMAGE_ID_LOGO") : null;
      if (channelLogo != null)
      {
        this.logoImage.setImageBitmap(channelLogo);
        this.logoImage.setVisibility(View.VISIBLE);
      }

      // Make the channel background image visible.
      final Bitmap background = images != null ? images.get("IMAGE_ID_BACKGROUND") : null;
      if (background != null)
      {
        this.backgroundImage.setImageBitmap(background);
        this.backgroundImage.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Handle a change of the screen orientation. Resources are released when
   * changing to landscape during playback.
   * 
   * @param changeType The type of change in the screen orientation.
   */
  private void onOrientationChanged(final OrientationManager.OrientationChange changeType)
  {
    // Resources are released only on a portrait to landscape change during playback, and
    // releaseResources also releases the player.
    if (changeType == OrientationManager.OrientationChange.PORTRAIT_TO_LANDSCAPE)
    {
      if (this.isPlaying)
      {
        this.releaseResources();
      }
    }
  }

  /**
   * Build the summary text. This is used initially, and also on refresh.
   * 
   * @param context The context for the view.
   */
  private void buildSummaryText(final Context context)
  {
    // Add texts that are visible in the step 1 header.
    final List<String> values = new ArrayList<String>();

    int headerStart;
    int headerEnd;

    // Fill the text array
    final SpannableStringBuilder headerBuilder = new SpannableStringBuilder();

    // Go through the field definitions to build the header lines
    for (int step1index = 0, stepCount = ActionMenuContentScreen.headerFields.length; step1index < stepCount; step1index++)
    {
      final Field fieldType = ActionMenuContentScreen.headerFields[step1index];
      final int fieldIndex = ActionMenuContentScreen.headerIndices[step1index];

      // Build the value list
      values.clear();
      this.getFieldValues(fieldType, fieldIndex, values);

      // Set up group separation for fields that use separate lines.
      boolean newLine = false;
      // Time, expiration and entitlement values begin on a new line. EVENT_ICONS and SERIES_DATA
      // run on together, e.g. the icons, a space, then the series text on one line.
      final boolean separateLine = fieldType == Field.EXPIRATION_DURATION || fieldType == Field.TIME_DATA || fieldType == Field.ENTITLEMENT_MESSAGE;

      // Write all the values.
      for (int index = 0, valueCount = values.size(); index < valueCount; index++)
      {
        final String value = values.get(index);
        // An empty value adds neither text nor a break.
        if (!TextUtils.isEmpty(value))
        {
          // newLine limits the break to once per field, before its first non-empty value. No break
          // is added while the builder is empty, so the text never starts with a blank line.
          if (separateLine && !newLine)
          {
            // Add empty line, unless already added.
            newLine = true;
            if (headerBuilder.length() != 0)
            {
              headerBuilder.append("\r\n");
            }
          }

          headerStart = headerBuilder.length();
          headerEnd = value.length() + headerStart;

          if (fieldType == Field.EVENT_ICONS)
          {
            headerBuilder.append(BidiUtils.wrapRtlEmbed(value));
            headerEnd = headerBuilder.length();
            final Typeface iconTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.iconFont);
            // EXCLUSIVE_INCLUSIVE lets the icon span grow over text appended at its end. The space
            // that follows therefore also gets the icon typeface and red color.
            headerBuilder.setSpan(new IoUtils.TypefaceColorSpan(iconTypefaceSpan, ClientUiCommon.actionMenuDescriptionTextSize, 0xff000000 | Color.RED),
                    headerStart, headerEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            headerBuilder.append(" ");
          } else
          {
            headerBuilder.append(value);
            final Typeface descriptionSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuDescriptionFont);
            headerBuilder.setSpan(new IoUtils.TypefaceColorSpan(descriptionSpan, ClientUiCommon.actionMenuDescriptionTextSize, this.theme.getColor()),
                    headerStart, headerEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }

          // Generate a line break between the values of a field.
          if (index < valueCount - 1)
          {
            // Each value of a field goes on its own line. No break follows the last value, so the
            // next field continues on the same line unless it is a separate-line field.
            headerBuilder.append("\r\n");
          }
        }
      }
    }

    // Update the text view
    this.descriptionText.setText(headerBuilder);
  }

  /**
   * Build the subtitle text. This is used initially.
   * 
   * @param context The context for the view.
   */
  private void buildTitleText(final Context context)
  {
    final String eventTitle = EventTextFormatter.getSeasonEpisodeTitle(this.menuEvent);
    final SpannableStringBuilder infoBuilder = new SpannableStringBuilder();
    int infoStart = infoBuilder.length();
    // The whole subtitle is covered by a single span.
    int infoEnd = eventTitle.length() + infoStart;

    infoBuilder.append(eventTitle);
    final Typeface boldSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuSubtitleFont);
    infoBuilder.setSpan(new IoUtils.TypefaceColorSpan(boldSpan, ClientUiCommon.actionMenuSubtitleTextSize, this.theme.getColor()), infoStart, infoEnd,
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

    // Update the text view and its divider
    if (infoBuilder.length() > 0)
    {
      // The divider above the subtitle is shown and hidden together with the subtitle.
      this.subtitleText.setText(infoBuilder);
      this.titleDivider.setVisibility(View.VISIBLE);
      this.subtitleText.setVisibility(View.VISIBLE);
    } else
    {
      this.titleDivider.setVisibility(View.GONE);
      this.subtitleText.setVisibility(View.GONE);
    }
  }

  /**
   * Build the information and detail texts. This is used initially.
   * 
   * @param context The context for the view.
   */
  private void buildDetailText(final Context context)
  {
    // Step 2: Find indentation by measuring text widths
    int indentation = 0;
    final TextPaint textPaint = new TextPaint();
    textPaint.setSubpixelText(true);
    textPaint.setAntiAlias(true);

    // Prepare the alignment by measuring the field labels
    int fieldIndex;
    // labels and allValues are always filled together, and only for a field with at least one
    // value. A field found in allValues therefore always has a label, though the label may be
    // empty.
    final Map<Field, String> labels = new HashMap<Field, String>();
    final Map<Field, List<String>> allValues = new HashMap<Field, List<String>>();
    // First pass over both field lists. It collects the values and measures the widest non-empty
    // label, so the information and detail sections share one indentation.
    for (int index = 0, valueCount = ActionMenuContentScreen.ratingFields.length; index < valueCount; index++)
    {
      final Field fieldType = ActionMenuContentScreen.ratingFields[index];
      fieldIndex = ActionMenuContentScreen.ratingIndices[index];
      String label = TextFormatter.apply(ClientUiCommon.uiTextCase, this.getFieldLabel(fieldType));
      // A field with values but no label keeps an empty label and adds nothing to the indentation.
      if (!TextUtils.isEmpty(label))
      {
        label += ": ";
      }

      // Get list of values
      final List<String> values = new ArrayList<String>();
      int start;
      this.getFieldValues(fieldType, fieldIndex, values);
      if (!values.isEmpty())
      {
        labels.put(fieldType, label);
        allValues.put(fieldType, values);
        if (!TextUtils.isEmpty(label))
        {
          // Set the label font for the measurement.
          final Typeface infoFont = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuInfoLabelFont);
          textPaint.setTypeface(infoFont);
          textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuInfoTextSize, ClientUiCommon.getDisplayMetrics()));
          // Adding 0.5 before the cast rounds to the nearest pixel, e.g. 83.4 gives 83 and 83.6
          // gives 84.
          start = (int) (textPaint.measureText(label) + 0.5f);
          indentation = Math.max(indentation, start);
        }
      }
    }
    for (int index = 0, count = ActionMenuContentScreen.detailFields.length; index < count; index++)
    {
      final Field fieldType = ActionMenuContentScreen.detailFields[index];
      fieldIndex = ActionMenuContentScreen.detailIndices[index];
      String label = TextFormatter.apply(ClientUiCommon.uiTextCase, this.getFieldLabel(fieldType));
      if (!TextUtils.isEmpty(label))
      {
        label += ": ";
      }

      // Get list of values
      final List<String> values = new ArrayList<String>();
      int start;
      this.getFieldValues(fieldType, fieldIndex, values);
      if (!values.isEmpty())
      {
        labels.put(fieldType, label);
        allValues.put(fieldType, values);
        if (!TextUtils.isEmpty(label))
        {
          // Set the label font for the measurement.
          final Typeface font = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuDetailLabelFont);
          textPaint.setTypeface(font);
          textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuDetailTextSize, ClientUiCommon.getDisplayMetrics()));
          start = (int) (textPaint.measureText(label) + 0.5f);
          indentation = Math.max(indentation, start);
        }
      }
    }
    // Adds a gap of two grid units after the widest label. With a 150 px label and gridUnit 4 the
    // indentation is 158.
    indentation += ClientUiCommon.gridUnit * 2;

    // Merge the parental rating, video format and audio format into a single
    // information line.
    final List<String> infoValues = new ArrayList<String>();
    String infoLabel;
    Field[] infoFields = new Field[]
    { Field.PARENTAL_RATING, Field.VIDEO_FORMAT, Field.AUDIO_FORMAT };
    // Removing from both maps keeps them in step. After the merge only PARENTAL_RATING can carry
    // these values, so VIDEO_FORMAT and AUDIO_FORMAT are skipped when ratingFields is walked
    // below.
    for (final Field fieldType : infoFields)
    {
      labels.remove(fieldType);
      final List<String> values = allValues.remove(fieldType);
      if (values != null)
      {
        infoValues.addAll(values);
      }
    }

    // Add both the label and the values under the parental rating field.
    if (!infoValues.isEmpty())
    {
      infoLabel = TextFormatter.apply(ClientUiCommon.uiTextCase, EventTextFormatter.getString(R.string.DIC_ACTION_MENU_INFORMATION)) + ": ";
      // Stored under PARENTAL_RATING because that field comes first in ratingFields. The merged
      // line is therefore written first, with values in the order rating, video, audio, followed
      // by the DURATION line.
      labels.put(Field.PARENTAL_RATING, infoLabel);
      allValues.put(Field.PARENTAL_RATING, infoValues);
      indentation = Math.max(indentation, (int) (textPaint.measureText(infoLabel) + 0.5f));
    }

    // Build the information text.
    final SpannableStringBuilder infoBuilder = new SpannableStringBuilder();
    int infoStart;
    int infoEnd;
    String infoValue;
    String infoText;
    int lineBreak;
    int infoLineStart;

    textPaint.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.actionMenuInfoValueFont));
    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuInfoTextSize, ClientUiCommon.getDisplayMetrics()));
    // Width left for values after the indentation and one grid unit, e.g. 1000 - 158 - 4 = 838 px.
    final int infoTextWidth = this.infoWidth - indentation - ClientUiCommon.gridUnit;
    for (int index = 0, valueCount = ActionMenuContentScreen.ratingFields.length; index < valueCount; index++)
    {
      // Find the values list and its label
      final Field fieldType = ActionMenuContentScreen.ratingFields[index];
      infoLabel = labels.get(fieldType);
      final List<String> values = allValues.get(fieldType);
      if (values != null)
      {
        // Generate a line break.
        if (infoBuilder.length() != 0)
        {
          infoBuilder.append("\r\n");
        }

        // Add the label with its own font and the indentation.
        infoStart = infoBuilder.length();
        infoEnd = infoStart + infoLabel.length();
        infoBuilder.append(infoLabel);
        final Typeface span = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuInfoLabelFont);
        infoBuilder.setSpan(new IoUtils.TypefaceColorSpan(span, ClientUiCommon.actionMenuInfoTextSize, this.theme.getColor()), infoStart, infoEnd,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoBuilder.setSpan(new IndentSpan(indentation), infoStart, infoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Wrap the value text to the available width.
        infoValue = IoUtils.join(", ", values);

        // breakText measures forward and returns how many leading characters of infoValue fit in
        // infoTextWidth at the value font set above. That count and the "\r\n " separator are
        // passed to the call whose result the loop below consumes.
        infoText = WordUtils.wrap(infoValue, textPaint.breakText(infoValue, 0, infoValue.length(), true, infoTextWidth, null), "\r\n ", true);
        while (!TextUtils.isEmpty(infoText))
        {
          // Look for the next line break in the remaining string. If not
          // found, then the rest is a single line.
          lineBreak = infoText.indexOf("\r\n ");
          infoLineStart = infoBuilder.length();
          // Each chunk runs up to and including the three-character "\r\n " separator, hence
          // lineBreak + 3. For "Drama, Comedy\r\n Thriller" the separator sits at 13, so the first
          // chunk is 16 characters and the second is "Thriller".
          infoEnd = infoLineStart + (lineBreak > 0 ? lineBreak + 3 : infoText.length());

          // Copy the value row
          infoBuilder.append(lineBreak > 0 ? infoText.substring(0, lineBreak + 3) : infoText);
          if (fieldType == Field.STAR_RATING)
          {
            // Apply the star rating font
            final Typeface typefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuStarRatingFont);
            infoBuilder.setSpan(new IoUtils.TypefaceColorSpan(typefaceSpan, ClientUiCommon.actionMenuInfoTextSize, this.theme.getColor()), infoLineStart,
                    infoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          } else
          {
            // Apply the value font for other items
            final Typeface span1 = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuInfoValueFont);
            infoBuilder.setSpan(new IoUtils.TypefaceColorSpan(span1, ClientUiCommon.actionMenuInfoTextSize, this.theme.getColor()), infoLineStart, infoEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          }

          // The IndentSpan is set only on the last character of the chunk. That is the space after
          // CR LF, which begins the continuation line.
          if (lineBreak > 0)
          {
            // Indent the next line and move on to it.
            infoBuilder.setSpan(new IndentSpan(indentation), infoEnd - 1, infoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Drops the chunk together with its separator. The loop ends once nothing is left or
            // the last chunk took the whole remainder.
            infoText = infoText.substring(lineBreak + 3);
          } else
          {
            // Not necessary to wrap any further.
            infoText = "";
          }
        }
      }
    }

    // Add text to the info view
    if (infoBuilder.length() > 0)
    {
      this.infoText.setText(infoBuilder);
      this.infoDivider.setVisibility(View.VISIBLE);
      this.infoText.setVisibility(View.VISIBLE);
    } else
    {
      this.infoDivider.setVisibility(View.GONE);
      this.infoText.setVisibility(View.GONE);
    }

    // Step 3: Build the detail text.
    final SpannableStringBuilder detailBuilder = new SpannableStringBuilder();
    textPaint.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.actionMenuDetailValueFont));
    textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.actionMenuDetailTextSize, ClientUiCommon.getDisplayMetrics()));
    final int detailTextWidth = this.detailWidth - indentation - ClientUiCommon.gridUnit;
    for (int index = 0, valueCount = ActionMenuContentScreen.detailFields.length; index < valueCount; index++)
    {
      // Get data for the field
      final Field category = ActionMenuContentScreen.detailFields[index];
      final String property = labels.get(category);
      final List<String> values = allValues.get(category);
      // A field without values gets no line, no separator and no label.
      if (values == null)
      {
        continue;
      }

      // Generate the field separation if not the first field.
      if (detailBuilder.length() != 0)
      {
        detailBuilder.append("\r\n");
      }

      // Add the label with its own font and the indentation.
      infoStart = detailBuilder.length();
      // property is not null here, because labels and allValues are filled for the same fields.
      infoEnd = infoStart + property.length();
      detailBuilder.append(property);
      final Typeface textTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuDetailLabelFont);
      detailBuilder.setSpan(new IoUtils.TypefaceColorSpan(textTypefaceSpan, ClientUiCommon.actionMenuDetailTextSize, this.theme.getColor()), infoStart,
              infoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

      detailBuilder.setSpan(new IndentSpan(indentation), infoStart, infoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      if (category == Field.AUDIO_LANGUAGES || category == Field.SUBTITLE_LANGUAGES)
      {
        // Separate the audio and subtitle languages with dashes.
        infoValue = IoUtils.join(" - ", values);
      } else
      {
        // Use the comma separator between other field values.
        infoValue = IoUtils.join(", ", values);
      }
      // Same wrapping as the information rows, limited to detailTextWidth.
      infoText = WordUtils.wrap(infoValue, textPaint.breakText(infoValue, 0, infoValue.length(), true, detailTextWidth, null), "\r\n ", true);
      while (!TextUtils.isEmpty(infoText))
      {
        // Look for the next line break in the remaining string. If not
        // found, then the rest is a single line.
        lineBreak = infoText.indexOf("\r\n ");
        infoLineStart = detailBuilder.length();
        infoEnd = infoLineStart + (lineBreak > 0 ? lineBreak + 3 : infoText.length());

        // Copy the value row.
        detailBuilder.append(lineBreak > 0 ? infoText.substring(0, lineBreak + 3) : infoText);
        final Typeface detailTypefaceSpan = ClientUiCommon.getTypeface(ClientUiCommon.actionMenuDetailValueFont);
        detailBuilder.setSpan(new IoUtils.TypefaceColorSpan(detailTypefaceSpan, ClientUiCommon.actionMenuDetailTextSize, this.theme.getColor()),
                infoLineStart, infoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (lineBreak > 0)
        {
          // Indent the next line.
          detailBuilder.setSpan(new IndentSpan(indentation), infoEnd - 1, infoEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

          // Continue with the rest of the string.
          infoText = infoText.substring(lineBreak + 3);
        } else
        {
          infoText = "";
        }
      }
    }

    // Set detail text
    if (detailBuilder.length() > 0)
    {
      this.detailText.setText(detailBuilder);
      this.detailDivider.setVisibility(View.VISIBLE);
      this.detailText.setVisibility(View.VISIBLE);
    } else
    {
      this.detailDivider.setVisibility(View.GONE);
      this.detailText.setVisibility(View.GONE);
    }
  }

  /**
   * Show either the trickmodes or the program image, depending on whether
   * playback is active.
   * 
   * @param makeVisible Set to true to also update the video area.
   */
  @Override
  protected void updateTrickmodeVisibility(final boolean makeVisible)
  {
    super.updateTrickmodeVisibility(makeVisible);

    if (this.isPlaying)
    {
      // Place the video in its area on the screen.
      if (makeVisible)
      {
        // The video rectangle is offset by the status bar height. A video area at top 0 and 405 px
        // high with a 63 px status bar spans 63 to 468.
        PlaybackController.getInstance().setVideoLayout(false, this.logoLeft, this.logoTop + ClientUiCommon.statusBarHeight,
                this.logoLeft + this.logoWidth, this.logoTop + this.logoHeight + ClientUiCommon.statusBarHeight);
        this.videoView.invalidate();
      }

      // During playback the video area takes the place of the event image and the poster.
      this.eventImage.setVisibility(View.GONE);
      this.posterImage.setVisibility(View.GONE);
      this.posterOverlay.setVisibility(View.GONE);
      this.trickmodesView.setVisibility(View.VISIBLE);
    } else
    {
      // Clear the video area.
      if (makeVisible)
      {
        // A zero rectangle clears the video area when playback is not active.
        PlaybackController.getInstance().setVideoLayout(false, 0, 0, 0, 0);
        this.videoView.invalidate();
      }

      this.eventImage.setVisibility(View.VISIBLE);
      // The poster comes back only if a bitmap was already loaded into it.
      if (this.posterImage.getDrawable() != null)
      {
        this.posterImage.setVisibility(View.VISIBLE);
        this.posterOverlay.setVisibility(View.VISIBLE);
      }
      this.trickmodesView.setVisibility(View.GONE);
    }
  }

  /**
   * Private View for rendering a divider line.
   */
  private static class DividerView extends View
  {
    /**
     * A 1 dp stroke converted to pixels.
     */
    private final int strokeWidth = DisplayUtils.dpToPx(1.0F);
    private final Paint dividerPaint = new Paint();

    public DividerView(final Context context)
    {
      super(context);

      this.dividerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
      this.dividerPaint.setColor(ClientUiCommon.colorScheme.getDividerColor());
      this.dividerPaint.setStrokeWidth(this.strokeWidth);
      this.dividerPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(final Canvas canvas)
    {
      super.onDraw(canvas);
      // The line runs across the vertical middle, e.g. y = 20 for a 40 px divider (gridUnit 4 ×
      // 10).
      final int yMid = this.getHeight() / 2;
      canvas.drawLine(0, yMid, this.getWidth(), yMid, this.dividerPaint);
    }
  }
}
