package com.cisco.veop.client.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.client.widgets.NavigationBar.NavigationBarAction;
import com.cisco.veop.client.widgets.NavigationBar.NavigationListener;
import com.cisco.veop.client.widgets.NavigationBar.NavigationTitle;
import com.cisco.veop.client.widgets.TrickmodesView;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.log.IoUtils;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_ui.navigation.ContentScreen;
import com.cisco.veop.sf_ui.style.GradientBackground;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.cisco.veop.sf_ui.text.TextFormatter;
import com.cisco.veop.sf_ui.style.ThemeColors;
import com.cisco.veop.sf_ui.utils.BidiUtils;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.cisco.veop.sf_ui.utils.TextMeasurer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents the detailed action menu screen. Supports scrolling behaviour.
 *
 */
@SuppressLint("ViewConstructor")
public class ActionMenuDetailScreen extends ActionMenuBaseScreen {

    /**
     * Details info-fields for events that are neither linear, catch-up nor VOD.
     */
    private static final Field[] eventIconsWithSeries = { Field.EVENT_ICONS, Field.SERIES_DATA, Field.EXPIRATION_DURATION, Field.TIME_DATA };

    /**
     * Details info-fields for linear and catch-up events.
     */
    private static final Field[] eventIconsSeriesTime = { Field.EVENT_ICONS, Field.SERIES_DATA, Field.TIME_DATA };

    /**
     * Details info-fields for VOD events.
     */
    private static final Field[] eventIconsSeriesExpiry = { Field.EVENT_ICONS, Field.SERIES_DATA, Field.EXPIRATION_DURATION, Field.ENTITLEMENT_MESSAGE };

    /**
     * About the event.
     */
    private static final Field[] infoFields = { Field.PARENTAL_RATING, Field.DURATION, Field.VIDEO_FORMAT, Field.AUDIO_FORMAT };

    /**
     * Cast information fields.
     */
    private static final Field[] castFields = { Field.GENRES, Field.AUDIO_LANGUAGES, Field.SUBTITLE_LANGUAGES, Field.DIRECTORS, Field.ACTORS, Field.PRODUCTION_YEAR };

    /**
     * Max number of lines for the details info fields.
     */
    private static final int defaultDetailsSlots[] = { -1, -1, -1, -1 };
    /**
     * Each slot array pairs by index with one of the field arrays above and must match its length.
     */
    private static final int seriesDetailsSlots[] = { -1, -1, -1 };
    private static final int expiryDetailsSlots[] = { -1, -1, -1, -1 };

    /**
     * Max number of lines for the about info fields.
     */
    private static final int infoSlots[] = { -1, -1, -1, -1 };

    /**
     * Max number of lines for the cast info fields.
     */
    private static final int castSlots[] = { 4, 4, 4, 4, 4, -1 };

    /**
     * Layout inside the scroll view.
     */
    private RelativeLayout contentLayout = null;

    /**
     * Scroller for the genres row.
     */
    private HorizontalScrollView genresScroll = null;

    /**
     * An optional message to be displayed over genres.
     */
    private StyledTextView messageView = null;

    /**
     * List of related events.
     */
    private RelatedRow relatedList = null;

    private ImageView logoView = null;
    private ImageView backgroundView = null;
    private TextView titleView = null;
    private TextView detailsView = null;
    private TextView infoView = null;

    /**
     * Line-broken synopsis text.
     */
    private String[] synopsisLines = new String[7];
    private boolean synopsisTruncated = false;
    private int synopsisTruncatedOffset = 0;
    /** The synopsis as it was broken into lines: trimmed, without line breaks. */
    private String synopsisText = "";

    private RelativeLayout synopsisContainer = null;
    private StyledTextView synopsisView = null;
    private StyledTextView readMoreButton = null;
    private SynopsisOverlay synopsisOverlay = null;

    /**
     * Scrollable cast list.
     */
    private HorizontalScrollView castScrollView = null;

    /**
     * Container for the Cast grid.
     */
    private RelativeLayout castContainer = null;

    private final int screenWidth;
    private final int screenHeight;
    private final int zeroMargin;
    private final int topPadding;
    private final int logoSize;
    private final int logoHeight;
    private final int logoLeft;
    private final int logoTop;
    private final int playButtonWidth;
    private final int playButtonHeight;
    private final int playButtonLeft;
    private final int playButtonTop;
    private final int posterWidth;
    private final int posterHeight;
    private final int posterLeft;
    private final int posterTop;
    private final int bottomRowHeight;
    private final int bottomRowTop;
    private final int bottomRowLeft;
    private final int channelLogoWidth;
    private final int channelLogoHeight;
    private final int channelLogoLeft;
    private final int channelLogoTop;
    private final int iconRowHeight;
    private final int iconRowLeft;
    private final int iconRowTop;
    private final int titleWidth;
    private final int titleHeight;
    private final int titleLeft;
    private final int titleTop;
    private final int genresWidth;
    private final int genresHeight;
    private final int genresLeft;
    private final int genresTop;
    private final int playIconPadding;
    private final int seriesWidth;
    private final int seriesHeight;
    private final int seriesLeft;
    private final int seriesTop;
    private final int detailsWidth;
    private final int detailsHeight;
    private final int detailsLeft;
    private final int detailsTop;
    private final int infoWidth;
    private final int infoHeight;
    private final int infoLeft;
    private final int infoTop;
    private final int synopsisWidth;
    private final int synopsisHeight;
    private final int synopsisLeft;
    private final int synopsisTop;
    private final int castWidth;
    private final int castHeight;
    private final int castLeft;
    private final int castTop;
    private final int relatedWidth;
    private final int relatedHeight;
    private final int relatedLeft;
    private final int relatedTop;
    private final int menuWidth;
    private final int menuHeight;
    private final int menuLeft;
    private final int menuTop;

    /**
     * Theme colors for the screen texts.
     */
    private ThemeColors themeColors;

    /** ------------------------------------------------------------------------------------------
     * Methods.
     * ------------------------------------------------------------------------------------------*/

    public ActionMenuDetailScreen( Context context, StackBase.ScreenDescriptor screenDescriptor,
            NavigationTitle title, DmChannel dmChannel, DmEvent dmEvent ) {

        super( context, screenDescriptor, title, dmChannel, dmEvent );

        // -----------------------------------------------------------------------------
        // Compute absolute dimensions for the layout.
        // -----------------------------------------------------------------------------

        // Minimum height for the info text.
        int minInfoTextHeight = Math.max( Math.max( ( ClientUiCommon.infoLineHeight + ClientUiCommon.smallMargin ) * 5, ClientUiCommon.synopsisLineHeight * 7 ), ClientUiCommon.castLineHeight * 6 );

        // Absolute sizes.
        screenWidth         = ClientUiCommon.getScreenWidth();
        screenHeight        = ClientUiCommon.getScreenHeight();

        // Screen content offsets.
        zeroMargin = 0;
        topPadding = 0;

        logoSize            = ClientUiCommon.videoWidth;
        logoHeight          = ClientUiCommon.videoHeight;
        logoLeft            = ClientUiCommon.videoLeft;
        logoTop             = ClientUiCommon.videoTop;

        playButtonWidth     = ( isPortrait ) ? ClientUiCommon.posterWidthPortrait : ClientUiCommon.posterWidthLandscape;
        playButtonHeight    = ( isPortrait ) ? ClientUiCommon.posterHeightPortrait : ClientUiCommon.posterHeightLandscape;
        playButtonLeft      = logoLeft;
        playButtonTop       = logoTop;

        posterWidth         = ClientUiCommon.badgeWidth;
        posterHeight        = ClientUiCommon.badgeHeight;
        // The badge sits one small margin to the right of the play button.
        posterLeft          = playButtonLeft + playButtonWidth + ClientUiCommon.smallMargin;
        // Centers the badge vertically in the header row.
        posterTop           = playButtonTop + ( ClientUiCommon.headerRowHeight - posterHeight ) / 2;

        bottomRowHeight     = ClientUiCommon.bottomRowHeight;
        bottomRowTop        = playButtonTop + ClientUiCommon.headerRowHeight;
        bottomRowLeft       = posterLeft;

        channelLogoWidth    = ClientUiCommon.channelLogoWidth;
        channelLogoHeight   = ClientUiCommon.headerRowHeight;
        // The channel logo starts at the badge's right edge: play button end + badge width + small
        // margin.
        channelLogoLeft     = playButtonLeft + playButtonWidth + posterWidth + ClientUiCommon.smallMargin;
        channelLogoTop      = playButtonTop;

        iconRowHeight       = ClientUiCommon.iconRowHeight;
        iconRowLeft         = playButtonLeft + playButtonWidth + posterWidth + ClientUiCommon.smallMargin;
        iconRowTop          = playButtonTop;

        // Together with titleLeft, the right edge lands at screenWidth - titleEndMargin. That is
        // logo right + 2 * smallMargin + screenWidth - logo right - titleEndMargin - 2 *
        // smallMargin.
        titleWidth         = screenWidth - ( channelLogoLeft + channelLogoWidth ) - ( ClientUiCommon.titleEndMargin + ClientUiCommon.smallMargin ) - ClientUiCommon.smallMargin;
        titleHeight         = ClientUiCommon.titleLineHeight + ClientUiCommon.smallMargin;
        titleLeft           = channelLogoLeft + channelLogoWidth + ClientUiCommon.smallMargin * 2;
        // Centers the title vertically in the header row, since channelLogoHeight is the header
        // row height.
        titleTop            = channelLogoTop + ( channelLogoHeight - titleHeight ) / 2;

        // genresLeft works out to the play button's end plus one small margin, the same as
        // posterLeft. genresLeft + genresWidth equals screenWidth, so the row runs to the screen
        // edge.
        genresWidth         = screenWidth - channelLogoLeft + posterWidth;
        genresHeight        = ClientUiCommon.genresHeight;
        genresLeft          = channelLogoLeft - posterWidth;
        // The genres row, the series box and the details box stack upward from the bottom of the
        // video area. For example, playButtonTop 100, logoHeight 400 and genresHeight 40 give
        // genresTop 460. seriesLineHeight 30 and smallMargin 10 then give seriesTop 460 - 70 =
        // 390, and detailsHeight 80 gives detailsTop 310.
        genresTop           = playButtonTop + logoHeight - genresHeight;

        // This is the side of the square left for the play icon, one fifth of the button height.
        // The padding set on the play button centers it.
        playIconPadding     = ( int )( playButtonHeight / 5.0f );

        seriesWidth         = genresWidth;
        seriesHeight        = ClientUiCommon.seriesLineHeight * 2;
        seriesLeft          = genresLeft;
        seriesTop           = genresTop - ( seriesHeight + ClientUiCommon.smallMargin );

        detailsWidth        = genresWidth;
        detailsHeight       = ClientUiCommon.detailsHeight;
        detailsLeft         = seriesLeft;
        detailsTop          = seriesTop - detailsHeight;

        // infoLeft works out to sideMargin, so the info column runs from the side margin to one
        // small margin before the video area.
        infoWidth           = logoLeft - ClientUiCommon.sideMargin - ClientUiCommon.smallMargin;
        // Info, synopsis and cast share minInfoTextHeight. It is the largest of five info lines
        // with margins, seven synopsis lines and six cast lines, matching infoView's 5 lines, the
        // 7 synopsisLines and the 6 lines of each cast column. relatedTop depends on it to clear
        // all three blocks.
        infoHeight          = minInfoTextHeight;
        infoLeft            = logoLeft - infoWidth - ClientUiCommon.smallMargin;
        infoTop             = logoTop + logoHeight + ClientUiCommon.smallMargin;

        synopsisWidth       = logoSize;
        synopsisHeight      = minInfoTextHeight;
        synopsisLeft        = logoLeft;
        synopsisTop         = infoTop;

        castWidth           = screenWidth - ( logoLeft + logoSize );
        castHeight          = synopsisHeight;
        castLeft            = logoLeft + logoSize + ClientUiCommon.smallMargin;
        castTop             = infoTop;

        relatedWidth        = screenWidth;
        relatedHeight       = ClientUiCommon.relatedListHeight + ClientUiCommon.relatedListTitleHeight;
        relatedLeft         = ClientUiCommon.smallMargin;
        // The related list starts one small margin below the shared info height.
        relatedTop          = infoTop + infoHeight + ClientUiCommon.smallMargin;

        // The trickmodes area reserves exactly the video rectangle.
        menuWidth           = logoSize;
        menuHeight          = logoHeight;
        menuLeft            = logoLeft;
        menuTop             = logoTop;

        // -----------------------------------------------------------------------------
        // Create and initialize view components.
        // -----------------------------------------------------------------------------

        // Create and initialize the background view.
        backgroundView = new ImageView( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, screenHeight );
            params.topMargin = topPadding;
            backgroundView.setLayoutParams( params );
            backgroundView.setVisibility( View.GONE );
        }
        // Added first and kept GONE, so the background lies beneath every later view. It only
        // shows once onImagesLoaded supplies a bitmap.
        addView( backgroundView );

        // Prepare the screen state.
        initActionMenu( context );

        // Initialize the theme colors with the default text color.
        themeColors = new ThemeColors();
        // themeColors must exist before the views below and the synopsis overlay are created,
        // since they read its text color when built.
        themeColors.setTextColor( ClientUiCommon.defaultThemeColors.getColor() );

        // Set title.
        if ( navigationAction != null ) {
            navigationBar.setActions(false, navigationAction.action);
            navigationBar.setNavigationBarBackTitle(navigationAction.backTitle);
        } else {
            navigationBar.setActions(false, NavigationBarAction.CLOSE);
        }

        navigationBar.setNavigationBarListener( new NavigationListener() {
            @Override
            public boolean onNavigationAction(NavigationBarAction action, Object payload) {
                // Only CLOSE is handled here; every other action returns false.
                boolean res = false;
                if (action == NavigationBarAction.CLOSE) {
                    try {
                        StackBase navigationStack = hostActivity.getNavigationStack();
                        int navLen = navigationStack.getScreenCount();
                        // n counts the unbroken run of ActionMenuScreen entries from index 0. The
                        // first entry of another type stops the count, so only that run is popped.
                        int n = 0;

                        // Get the number of action menu screens currently on the stack, in order to pop them off.
                        for (int i = 0; i < navLen; i++) {
                            ContentScreen entry = (ContentScreen) navigationStack.getScreen(i);
                            if (entry instanceof ActionMenuScreen) {
                                n++;
                            } else {
                                break;
                            }
                        }

                        // Playback is switched before the pop, while getItem(n) still holds the
                        // screen that the pop will reveal.
                        if (AppCache.isCatchup(menuEvent) && PlaybackController.getInstance().isPlayingEvent(menuEvent)) {
                            // If playing catchup, restart playback of the channel's current event below the timeline screen.
                            Object hasTimelineScreen = navigationStack.getScreen(n);
                            if (hasTimelineScreen instanceof TimelineScreen) {
                                DmChannel ch = PlaybackController.getInstance().getChannel();
                                DmEvent cev = AppCache.getInstance().getCurrentEvent(ch);
                                // The catch-up playback is saved and stopped before the channel's
                                // current event starts.
                                PlaybackController.getInstance().saveStateAndStop();
                                PlaybackController.getInstance().playChannel(ch, cev);
                            }
                        }

                        // Pop entries from the navigation stack.
                        navigationStack.popScreens(n);
                    } catch (Exception ex) {
                        // Failures are only logged; the click still counts as handled.
                        ErrorLogger.logException(ex);
                    }
                    res = true;
                }

                return res;
            }
        } );

        // Initialize the base screen views.
        setupBackground( context );
        // Create the synopsis overlay, initially hidden.
        createSynopsisOverlay( context );

        // Create the layout container.
        scrollView = new ScrollView(context);
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    screenWidth, screenHeight);
            params.setMarginStart( zeroMargin );
            params.topMargin = topPadding;
            scrollView.setLayoutParams(params);
            scrollView.setVerticalScrollBarEnabled(false);
            scrollView.setVerticalFadingEdgeEnabled(false);
            scrollView.setOverScrollMode( View.OVER_SCROLL_NEVER );
        }
        addView(scrollView);

        // Create the content layout inside the scroll view.
        contentLayout = new RelativeLayout(context);
        {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    screenWidth, screenHeight);
            contentLayout.setLayoutParams(params);
        }
        scrollView.addView(contentLayout);

        // Create and initialize the channel logo image view.
        channelLogo = new EventScrollerItem(context);
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    channelLogoWidth, channelLogoHeight);
            params.setMarginStart( channelLogoLeft );
            params.topMargin = channelLogoTop;
            channelLogo.setLayoutParams(params);
            channelLogo
                    .setItemSize(channelLogoWidth, channelLogoHeight);
        }
        contentLayout.addView(channelLogo);

        // Create and initialize the event poster image view.
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    posterWidth, posterHeight);
            params.setMarginStart( posterLeft );
            params.topMargin = posterTop;

            lockIcon = ClientUiCommon.createUnsubscribedImageView(params, context, Boolean.valueOf(true));
        }
        contentLayout.addView(lockIcon);

        // Create and initialize the bottom row view.
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, bottomRowHeight + ClientUiCommon.smallMargin * 2 );
            params.setMarginStart( bottomRowLeft );
            params.topMargin = bottomRowTop;

            statusIcons = ClientUiCommon.createUnsubscribedTextView(params, context, Boolean.valueOf(true));
        }
        contentLayout.addView(statusIcons);

        // Create and initialize the logo image view.
        logoView = new ImageView(context);
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, iconRowHeight);
            params.setMarginStart( iconRowLeft );
            params.topMargin = iconRowTop;
            logoView.setLayoutParams(params);
        }
        contentLayout.addView(logoView);

        // Create and initialize the play button background image view.
        eventImage = new EventScrollerItem( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    playButtonWidth, playButtonHeight );
            params.setMarginStart( playButtonLeft );
            params.topMargin = playButtonTop;
            eventImage.setLayoutParams( params );
            eventImage.setItemSize( playButtonWidth, playButtonHeight );
        }
        contentLayout.addView( eventImage );

        // Create and initialize the play button image view.
        playButton = new ImageView( context );
        {
            // Pads so that only a playIconPadding-sized square stays in the middle. For example, a
            // 300x200 button gives playIconPadding 40, hPad 130 and vPad 80.
            final int hPad = (playButtonWidth - playIconPadding) / 2;
            final int vPad = (playButtonHeight - playIconPadding) / 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    playButtonWidth, playButtonHeight );
            params.setMarginStart( playButtonLeft );
            params.topMargin = playButtonTop;
            playButton.setLayoutParams( params );
            playButton.setPaddingRelative( hPad, vPad,
                    hPad, vPad );
            playButton.setScaleType( ImageView.ScaleType.CENTER_INSIDE );
            playButton.setImageResource( com.vodafone.pearlandroid.R.drawable.actionmenu_play );
            playButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View arg0 ) {
                    onPlayClicked((ItemTag) arg0.getTag(), arg0, menuListener);
                }
            } );
        }
        contentLayout.addView( playButton );

        // Create and initialize the title button text view.
        titleButton = new StyledTextView( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    titleWidth, titleHeight );
            params.setMarginStart( titleLeft );
            params.topMargin = titleTop;
            titleButton.setLayoutParams( params );
            titleButton.setMaxLines( 1 );
            titleButton.setLines( 1 );
            titleButton.setEllipsize( TruncateAt.END );
            titleButton.setIncludeFontPadding( false );
            titleButton.setPaddingRelative( 0, 0, 0, 0 );
            titleButton.setGravity( Gravity.START | Gravity.TOP );
            titleButton.setTypeface( ClientUiCommon.getTypeface(ClientUiCommon.titleFont) );
            titleButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.titleTextSize );
            titleButton.setTextColor( themeColors.getColor() );
            titleButton.setUiTextCase( ClientUiCommon.titleTextCase );

            titleButton.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    onTitleClicked(( ItemTag )v.getTag(), menuChannel, menuEvent, menuPresentEvent, menuFollowingEvent, ( TextView )v, menuListener );
                }
            } );
        }
        contentLayout.addView( titleButton );

        // Create and initialize the event title text view.
        titleView = new TextView( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    detailsWidth, detailsHeight );
            params.setMarginStart( detailsLeft );
            params.topMargin = detailsTop;
            titleView.setLayoutParams( params );
            titleView.setMaxLines( 2 );
            titleView.setEllipsize( TruncateAt.END );
            titleView.setIncludeFontPadding( true );
            titleView.setPaddingRelative( 0, 0, 0, 0 );
            titleView.setGravity( Gravity.START | Gravity.BOTTOM );
            titleView.setTypeface( ClientUiCommon.getTypeface(ClientUiCommon.eventTitleFont) );
            titleView.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.eventTitleTextSize );
            titleView.setTextColor( themeColors.getColor() );
        }
        contentLayout.addView( titleView );

        // Create and initialize the event details text view.
        detailsView = new TextView( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    seriesWidth, seriesHeight );
            params.setMarginStart( seriesLeft );
            params.topMargin = seriesTop;
            detailsView.setLayoutParams( params );
            detailsView.setMaxLines( 2 );
            detailsView.setEllipsize( TruncateAt.END );
            detailsView.setIncludeFontPadding( false );
            detailsView.setPaddingRelative( 0, 0, 0, 0 );
            detailsView.setGravity( Gravity.START | Gravity.BOTTOM );
            detailsView.setTypeface( ClientUiCommon.getTypeface(ClientUiCommon.detailsFont) );
            detailsView.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.detailsTextSize );
            detailsView.setTextColor( themeColors.getColor() );
        }
        contentLayout.addView( detailsView );

        // Create and initialize the scroller for the bottom row with event genres.
        genresScroll = new android.widget.HorizontalScrollView( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    genresWidth, genresHeight );
            params.setMarginStart( genresLeft );
            params.topMargin = genresTop;
            genresScroll.setLayoutParams( params );
            genresScroll.setHorizontalScrollBarEnabled( false );
            genresScroll.setHorizontalFadingEdgeEnabled( false );
            genresScroll.setOverScrollMode( View.OVER_SCROLL_NEVER );
        }
        contentLayout.addView( genresScroll );

        // Create and initialize the genres layout.
        castRow = new LinearLayout( context );
        {
            android.widget.FrameLayout.LayoutParams lp = new android.widget.FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, genresHeight );
            // WRAP_CONTENT width lets the row grow past genresWidth, so the scroller has something
            // to scroll.
            castRow.setLayoutParams( lp );
            castRow.setOrientation( android.widget.LinearLayout.HORIZONTAL );
        }
        genresScroll.addView( castRow );

        // Create and initialize 'about' info view.
        infoView = new TextView( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    infoWidth, infoHeight );
            params.setMarginStart( infoLeft );
            params.topMargin = infoTop;
            infoView.setLayoutParams( params );
            infoView.setMaxLines( 5 );
            infoView.setEllipsize( TruncateAt.END );
            infoView.setIncludeFontPadding( false );
            infoView.setPaddingRelative( 0, 0, 0, 0 );
            infoView.setGravity( Gravity.START | Gravity.TOP );
            infoView.setTypeface( ClientUiCommon.getTypeface(ClientUiCommon.infoFont) );
            infoView.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.infoTextSize );
            infoView.setTextColor( themeColors.getColor() );
        }
        contentLayout.addView( infoView );

        // Create and initialize the synopsis container.
        {
            synopsisContainer = new RelativeLayout( context );
            RelativeLayout.LayoutParams params =  new RelativeLayout.LayoutParams(
                    synopsisWidth, synopsisHeight + ClientUiCommon.readMoreHeight );
            params.setMarginStart( synopsisLeft );
            params.topMargin = synopsisTop;
            synopsisContainer.setLayoutParams( params );
            contentLayout.addView( synopsisContainer );
        }

        // Create and initialize synopsis text view inside the synopsis container.
        {
            synopsisView = new StyledTextView( context );
            synopsisView.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, synopsisHeight ) );
            synopsisView.setMaxLines( synopsisLines.length );
            // Always reserves synopsisLines.length lines, whether or not they are filled.
            synopsisView.setLines( synopsisLines.length );
            synopsisView.setEllipsize( TruncateAt.END );
            synopsisView.setIncludeFontPadding( false );
            synopsisView.setPaddingRelative( 0, 0, 0, 0 );
            synopsisView.setGravity( Gravity.START | Gravity.TOP );
            synopsisView.setTextAlignment( View.TEXT_ALIGNMENT_TEXT_START );
            synopsisView.setTypeface( ClientUiCommon.getTypeface( ClientUiCommon.synopsisFont ) );
            synopsisView.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.synopsisTextSize );
            synopsisContainer.addView( synopsisView );
        }

        // Create and initialize the "read-more" button.
        {
            readMoreButton = new StyledTextView( context );
            {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT );
                params.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM );
                params.addRule( RelativeLayout.ALIGN_PARENT_END );
                readMoreButton.setLayoutParams( params );
                readMoreButton.setIncludeFontPadding( false );
                readMoreButton.setPaddingRelative( 0, 0, 0, 0 );
                readMoreButton.setGravity( Gravity.END | Gravity.BOTTOM );
                readMoreButton.setOnClickListener( new View.OnClickListener() {

                    @Override
                    public void onClick( View v ) {
                        // The overlay was added before the scroll view, so it lies beneath it. It
                        // has to be raised before it fades in.
                        synopsisOverlay.bringToFront();
                        setViewsVisible( true, true, synopsisOverlay );
                        setViewsVisible( false, true, synopsisContainer );
                    }
                } );
                readMoreButton.setText( EventTextFormatter.getString( com.vodafone.pearlandroid.R.string.DIC_READ_MORE ) );
                readMoreButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.readMoreTextSize );
                readMoreButton.setUiTextCase( ClientUiCommon.buttonTextCase );
                readMoreButton.setUiTextTypeface( ClientUiCommon.getFontEntry( ClientUiCommon.readMoreFont ) );
                // Made visible only by buildSynopsis, when the synopsis is truncated.
                readMoreButton.setVisibility(View.GONE);
            }
            synopsisContainer.addView( readMoreButton );
        }

        // Create the message view shown in place of the genres.
        messageView = new StyledTextView( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    detailsWidth, genresHeight );
            params.setMarginStart( genresLeft );
            params.topMargin = genresTop;
            messageView.setLayoutParams( params );
            messageView.setMaxLines( 2 );
            messageView.setLines( 2 );
            messageView.setEllipsize( TruncateAt.END );
            messageView.setIncludeFontPadding( false );
            messageView.setPaddingRelative( 0, 0, 0, 0 );
            messageView.setGravity( Gravity.START | Gravity.CENTER_VERTICAL );
            messageView.setTypeface( ClientUiCommon.getTypeface( ClientUiCommon.messageFont ) );
            messageView.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.messageTextSize );
            messageView.setTextColor( themeColors.getColor() );
            messageView.setUiTextCase( ClientUiCommon.titleTextCase );
        }
        contentLayout.addView( messageView );

        // Scrollable cast list.
        castScrollView = new HorizontalScrollView( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    castWidth, castHeight );
            params.setMarginStart( castLeft );
            params.topMargin = castTop;
            castScrollView.setLayoutParams( params );
            castScrollView.setHorizontalScrollBarEnabled( false );
            castScrollView.setHorizontalFadingEdgeEnabled( false );
            castScrollView.setOverScrollMode( View.OVER_SCROLL_NEVER );
        }
        contentLayout.addView( castScrollView );

        // Create container for the cast grid layout.
        castContainer = new RelativeLayout( context );
        {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    android.widget.FrameLayout.LayoutParams.WRAP_CONTENT, castHeight );
            // WRAP_CONTENT width lets the cast columns grow past castWidth and scroll
            // horizontally.
            castContainer.setLayoutParams( lp );
        }
        castScrollView.addView( castContainer );

        // Create and initialize the related events list.
        relatedList = new RelatedRow( context );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    relatedWidth, relatedHeight );
            params.setMarginStart( relatedLeft );
            params.topMargin = relatedTop;
            relatedList.setLayoutParams( params );
            relatedList.setSize( relatedWidth, relatedHeight );
        }
        contentLayout.addView( relatedList );

        // Container which reserves the space of the trickmodes menu.
        RelativeLayout blank = new RelativeLayout( context );
        {
            RelativeLayout.LayoutParams psmp = new RelativeLayout.LayoutParams( menuWidth, menuHeight );
            psmp.topMargin = menuTop;
            psmp.setMarginStart( menuLeft );
            blank.setLayoutParams(psmp);
        }
        contentLayout.addView( blank );

        // Create the screen trickmodes menu.
        trickmodesView = new TrickmodesView(context, TrickmodesView.DisplayMode.ACTION_MENU);
        {
            final RelativeLayout.LayoutParams psmp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT );
            trickmodesView.setLayoutParams(psmp);
            trickmodesView.setTrickmodesListener(trickmodesListener);
        }
        blank.addView( trickmodesView );

        // Navigation bar must be the top-most screen element.
        navigationBar.bringToFront();

        // Trickmodes must be hidden until they're in a valid state.
        trickmodesView.setVisibility( View.GONE );

        // Related list must be hidden until its contents are loaded.
        relatedList.setVisibility( View.GONE );

        // Message view is initially hidden.
        messageView.setVisibility( View.GONE );

        // Play button is hidden initially.
        playButton.setVisibility( View.GONE );

        // Add screen event listener.
        ScreenRouter.getInstance().addListener(screenRouterListener);
    }

    /*
     * @see com.cisco.veop.client.screens.ActionMenuBaseScreen#showMessage(java.lang.String)
     */
    @Override
    protected void showMessage( String message ) {
        final Animator ga1 = ObjectAnimator.ofFloat( messageView, "alpha", 0f, 1f );
        ga1.setDuration( 400 );

        final Animator ga2 = ObjectAnimator.ofFloat( genresScroll, "alpha", 1f, 0f );
        ga2.setDuration( 400 );

        final Animator ga3 = ObjectAnimator.ofFloat( genresScroll, "alpha", 0f, 1f );
        ga3.setDuration( 400 );
        ga3.setStartDelay( 3000 );

        final Animator ga4 = ObjectAnimator.ofFloat( messageView, "alpha", 1f, 0f );
        ga4.setDuration( 400 );
        ga4.setStartDelay( 3000 );

        final AnimatorSet as = new AnimatorSet();
        as.play( ga1 );
        as.play( ga2 );
        // ga3 and ga4 start when ga1 ends, then wait 3000 ms. The message fades in over 400 ms
        // while the genres fade out, stays about 3 s, and then the two fade back over 400 ms. That
        // is roughly 3.8 s in all.
        as.play( ga3 ).after( ga1 );
        as.play( ga4 ).after( ga1 );

        as.addListener( new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd( Animator animation ) {
                // This runs when the whole set ends or is cancelled, leaving the message view
                // hidden.
                messageView.setVisibility( View.GONE );
            }
        } );

        messageView.setText( message );
        // Alpha goes to 0 before VISIBLE, so the message does not flash at full opacity before ga1
        // starts.
        messageView.setAlpha( 0f );
        messageView.setVisibility( View.VISIBLE );

        as.start();
    }

    @Override
    protected void refreshScreen() {
        final Context context = getContext();
        if ( context != null ) {
            updateButtons();
            updateTrickmodeVisibility( trickmodesVisible );
        }
    }

    @Override
    protected void refreshScreenIf( boolean all ) {
        final Context context = getContext();
        if ( context != null ) {
            updateButtons();
            updateTrickmodeVisibility( trickmodesVisible );
            // A partial refresh rebuilds only the details text. Info, cast and synopsis are left
            // as they are.
            if ( all ) {
                buildDetailsText( context );
            }
        }
    }

    /*
     * @see com.cisco.veop.client.screens.ActionMenuBaseScreen#populateEvent(com.cisco.veop.sf_sdk.dm.DmChannel,
     *      com.cisco.veop.sf_sdk.dm.DmEvent, com.cisco.veop.sf_sdk.dm.DmEvent,
     *      com.cisco.veop.sf_sdk.dm.DmEvent, com.cisco.veop.sf_sdk.dm.DmEventList, boolean)
     */
    @Override
    protected void populateEvent( DmChannel dmChannel, DmEvent selectedEvent, DmEvent previousEvent,
            DmEvent nextEvent, DmEventList relatedEvents, boolean backgroundUpdate ) {

        super.populateEvent( dmChannel, selectedEvent, previousEvent, nextEvent, relatedEvents, backgroundUpdate );

        final Context context = getContext();
        if ( context != null ) {

            // Bind the poster and the channel logo to the event.
            final EventScrollerDisplayType posterItemDisplayType = isPortrait ? EventScrollerDisplayType.ACTION_MENU_PORTRAIT : EventScrollerDisplayType.ACTION_MENU_LANDSCAPE;
            eventImage.bind( menuChannel, menuEvent, null, posterItemDisplayType, null );
            channelLogo.bind( menuChannel, menuEvent, null, EventScrollerDisplayType.ACTION_MENU_CHANNEL_LOGO, null );

            if ( AppCache.hasBranding( menuEvent ) ) {
                eventColors = AppCache.getBranding( menuEvent );
                if ( eventColors != null ) {

                    // Apply the event's branding and its theme color.
                    ActionMenuLauncher.applyColors( this, ActionMenuLauncher.Target.ACTION_MENU, eventColors, themedViews );
                    // Branding changes themeColors before the build calls below, which read its
                    // text color for their spans.
                    themeColors.setTextColor( eventColors.textColor );

                    // Update colored titles.
                    titleView.setTextColor( themeColors.getColor() );

                    // Update navigation bar.
                    navigationBar.setNavigationBarTextColor( themeColors );
                    navigationBar.setBackgroundColor( android.graphics.Color.TRANSPARENT );
                }
            }

            // Update the trickmodes state.
            updateButtons();
            updateTrickmodeVisibility( trickmodesVisible );

            // Set the event title and build the info texts.
            final String eventTitle = EventTextFormatter.getEventTitle( menuEvent, false, null, -1.0f );
            titleView.setText( eventTitle );

            buildDetailsText( context );
            buildInfoText( context );
            buildCastGrid( context );

            // Must follow buildDetailsText's inputs being set and must come before buildSynopsis,
            // which reads synopsisLines and the truncation state it leaves.
            prepareSynopsisLines();
            buildSynopsis( context );

            // Show the related events if there are any.
            if(!AppCache.isEmpty( relatedEvents )) {
                // Only a non-empty list is loaded and shown. An empty one leaves the list as it
                // was.
                relatedList.populate( context,
                        SectionType.RELATED, relatedEvents, null, eventColors );
                relatedList.setVisibility( View.VISIBLE );
            }

            // Set the visibility of the entire screen at this point.
            setViewsVisible( true, true, navigationBar, scrollView );

            // isPopulated is set only when this load was not a background update.
            isPopulated = !backgroundUpdate;
        }
    }

    /*
     * @see
     * com.cisco.veop.client.screens.ActionMenuBaseScreen#onImagesLoaded(java.util.Map, java.lang.Exception)
     */
    @Override
    protected void onImagesLoaded( Map<String, Bitmap> imageMap, Exception exception ) {

        final Context context = getContext();
        if ( context != null ) {

            Bitmap testIcon;

            // A null map or a missing key leaves the current bitmap in place.
            testIcon = ( imageMap == null ) ? null : imageMap.get( "IMAGE_ID_LOGO" );
            if ( testIcon != null ) {
                logoView.setImageBitmap( testIcon );
            }

            testIcon = ( imageMap == null ) ? null : imageMap.get( "IMAGE_ID_BACKGROUND" );
            if ( testIcon != null ) {
                backgroundView.setImageBitmap( testIcon );
                backgroundView.setVisibility( View.VISIBLE );
            }

        }
    }

    /**
     * Populates the content of detailsView, with the details info fields content.
     *
     * @param context
     *            The {@link Context} of the screen.
     */
    private void buildDetailsText( final Context context ) {
        final List<String> values = new ArrayList<String>();
        final SpannableStringBuilder sb = new SpannableStringBuilder();
        final Field[] fields;
        final int[] slots;
        // fields and slots are read by the same index, so each slots array must be as long as its
        // fields array. That is 3 for linear and catch-up, and 4 for the other two cases.
        if ( AppCache.isLinear( menuEvent ) || AppCache.isCatchup( menuEvent ) ) {
            fields = eventIconsSeriesTime;
            slots = seriesDetailsSlots;
        } else if ( AppCache.isVod( menuEvent ) ) {
            fields = eventIconsSeriesExpiry;
            slots = expiryDetailsSlots;
        } else {
            fields = eventIconsWithSeries;
            slots = defaultDetailsSlots;
        }

        Field f0 = null;
        for ( int i = 0, n = fields.length; i < n; i++ ) {
            final Field f1 = fields[i];
            final int fs = slots[i];
            values.clear();
            getFieldValues( f1, fs, values );
            // f0 is the last field that produced text. A field's first value starts a new line
            // unless it follows EVENT_ICONS, so the icons share a line with the next field's text.
            boolean appendLineBreak = f0 != Field.EVENT_ICONS;
            for ( int j = 0, m = values.size(); j < m; j++ ) {
                String s = values.get( j );
                if ( TextUtils.isEmpty( s ) ) continue;
                if ( appendLineBreak ) {
                    appendLineBreak = false;
                    // No break is added before the very first text in the builder.
                    if ( sb.length() != 0 ) {
                        sb.append( "\r\n" );
                    }
                }
                int b = sb.length();
                int e = b + s.length();
                if ( f1 == Field.EVENT_ICONS ) { // pic icon style
                    sb.append( BidiUtils.wrapRtlEmbed( s ) );
                    e = sb.length();
                    sb.setSpan( new IoUtils.TypefaceColorSpan( ClientUiCommon.getTypeface( ClientUiCommon.eventIconsFont ), ClientUiCommon.detailsTextSize,
                            Color.RED ), b, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
                    // The trailing space separates the icons from the text that follows on the
                    // same line.
                    sb.append( " " );
                } else if (f1 == Field.SERIES_DATA) {
                    // values for series field must be single-line and cropped end side if they do not fit
                    final float size = ClientUiCommon.detailsTextSize;
                    final TextMeasurer tm = new TextMeasurer();
                    tm.setTypeface( ClientUiCommon.getTypeface( ClientUiCommon.detailsFont ) );
                    tm.setTextAlignRelative( Paint.Align.LEFT );
                    tm.setTextSize( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_PX, size,
                            ClientUiCommon.getDisplayMetrics() ) );

                    // The series text is fitted against seriesWidth minus five small margins, on a
                    // single line.
                    int charCount = tm.breakText(s, 0, s.length(), true, seriesWidth - ClientUiCommon.smallMargin * 5, null);
                    if (charCount < s.length()) { // not fit
                        // Keeps charCount - 3 characters (none if fewer fit), closes them with an ellipsis and a
                        // double quote, then moves e to the new end. For example, if 40 of 60
                        // characters fit, s becomes 37 characters plus the two added ones, 39 in
                        // all, and e is b + 39.
                        s = s.substring(0, Math.max(charCount - 3, 0)) + '\u2026' + '\"';
                        e = s.length() + b;
                    }
                    sb.append( s );
                    sb.setSpan( new IoUtils.TypefaceColorSpan( ClientUiCommon.getTypeface( ClientUiCommon.detailsFont ), ClientUiCommon.detailsTextSize,
                            themeColors.getColor()), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                }  else {
                    sb.append( s );
                    sb.setSpan( new IoUtils.TypefaceColorSpan( ClientUiCommon.getTypeface( ClientUiCommon.detailsFont ), ClientUiCommon.detailsTextSize, themeColors.getColor() ), b, e,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                }
                // Within one field, breaks go by position in values: one after every entry but the
                // last.
                if ( j < m - 1 ) {
                    sb.append( "\r\n" );
                }
                f0 = f1;
            }
        }
        detailsView.setText( sb );
    }

    /**
     * Populates the content of infoView, with the about info fields content.
     *
     * @param context
     *            The {@link Context} of the screen.
     */
    private void buildInfoText( final Context context ) {
        final List<String> values = new ArrayList<String>();
        final SpannableStringBuilder sb = new SpannableStringBuilder();

        for ( int i = 0, n = infoFields.length; i < n; i++ ) {
            final Field f = infoFields[i];
            final int fs = infoSlots[i];
            values.clear();
            getFieldValues( f, fs, values );
            boolean appendLineBreak = true;
            for ( int j = 0, m = values.size(); j < m; j++ ) {
                final String s = values.get( j );
                if ( TextUtils.isEmpty( s ) ) continue;
                if ( appendLineBreak ) {
                    appendLineBreak = false;
                    if ( sb.length() != 0 ) {
                        sb.append( "\r\n" );
                    }
                }
                final int b = sb.length();
                final int e = b + s.length();
                sb.append( s );
                if ( f == Field.STAR_RATING ) {
                    sb.setSpan( new IoUtils.TypefaceColorSpan( ClientUiCommon.getTypeface( ClientUiCommon.starRatingFont ), ClientUiCommon.infoTextSize, themeColors.getColor() ), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                } else {
                    sb.setSpan( new IoUtils.TypefaceColorSpan( ClientUiCommon.getTypeface( ClientUiCommon.infoFont ), ClientUiCommon.infoTextSize, themeColors.getColor() ), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                }
                if ( j < m - 1 ) {
                    sb.append( "\r\n" );
                }
            }
        }

        infoView.setText( sb );
    }

    /**
     * Fill synopsisLines with the line-broken synopsis text.
     */
    private void prepareSynopsisLines() {
        final String strIn = EventTextFormatter.getLongSynopsis( menuEvent );
        // When there is no synopsis, synopsisLines and synopsisTruncated keep their previous
        // values. Line breaks are deleted rather than turned into spaces, so the text is wrapped
        // again by width alone.
        if ( !TextUtils.isEmpty( strIn ) ) {
            // Remove surrounding whitespace and line breaks.
            final String sl = strIn.trim().replace( "\r\n", "" ).replace( "\r", "" ).replace( "\n", "" );
            synopsisText = sl;

            // Set up the TextMeasurer with synopsis text styling.
            final TextMeasurer tm = new TextMeasurer();
            tm.setTypeface( ClientUiCommon.getTypeface( ClientUiCommon.synopsisFont ) );
            tm.setColor( ClientUiCommon.defaultThemeColors.getColor() );
            tm.setTextAlignRelative( Paint.Align.LEFT );
            tm.setTextSize( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.synopsisTextSize, ClientUiCommon.getDisplayMetrics() ) );

            // Break the synopsis text into lines.
            int tmPos = 0;
            // Stops after synopsisLines.length lines or once the whole text is used up. Lines not
            // reached keep whatever they held before.
            for ( int ln = 0; ln < synopsisLines.length && tmPos < sl.length(); ln++ ) {

                // Break the next line out of the overall synopsis and measure it to fit.
                String slLine = ( tmPos == 0 ) ? sl : sl.substring( tmPos );
                // Lines are measured at synopsisWidth, the width the synopsis view gets from its
                // container, so the view wraps at about the same points when the lines are joined
                // again.
                int tmChars = tm.breakText( slLine, 0, slLine.length(), true, synopsisWidth, null );

                // Cut the line only if the measurement returned a length.
                if ( tmChars > 0 )
                    slLine = slLine.substring( 0, tmChars );

                // Synopsis is multiline, so signal truncation at the last line if we didn't cover the
                // whole string.
                synopsisLines[ln] = slLine;
                tmPos += tmChars;
                if ( ln == synopsisLines.length - 1 && tmPos < sl.length() ) {
                    // On the last line, with text still left over, the final character gives way
                    // to an ellipsis. The start offset of this line is also kept, so the overlay
                    // can continue from there. For example, with 80 characters per line and a
                    // 1000-character synopsis, tmPos is 560 after this line. The line then ends in
                    // 79 characters plus '…', and synopsisTruncatedOffset is 480.
                    synopsisLines[ln] = slLine.substring( 0, Math.max( slLine.length() - 1, 0 ) ) + '\u2026';
                    synopsisTruncated = true;
                    synopsisTruncatedOffset = tmPos - tmChars;
                } else {
                    // The flag is rewritten on every line, so only the last line processed decides
                    // it.
                    synopsisTruncated = false;
                }
            }
        }
    }

    /**
     * Combine all synopsisLines into synopsisView.
     *
     * @param context
     *            Application {@link Context} in which to layout the synopsis.
     */
    private void buildSynopsis( Context context ) {

        // Concatenate lines into a single Spannable. synopsisTail keeps the text before the last line,
        // to which the rest of the synopsis is appended for the SynopsisOverlay.
        SpannableStringBuilder synopsisTail = null;
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for ( int i = 0; i < synopsisLines.length; i++ ) {
            if ( i == synopsisLines.length - 1 ) { // last line
                // This is a snapshot of everything before the last line. It is taken at the last
                // index whether or not that line has text, so it is never null by the time
                // synopsisTruncated is checked.
                synopsisTail = new SpannableStringBuilder( sb );
            }

            // Render the line if its text is non-empty.
            String s = synopsisLines[i];
            if ( !TextUtils.isEmpty( s ) ) {
                final int b = sb.length();
                final int e = b + s.length();
                // Lines are appended without separators and the view wraps them again.
                sb.append( s );
                sb.setSpan( new IoUtils.TypefaceColorSpan( ClientUiCommon.getTypeface( ClientUiCommon.synopsisFont ), ClientUiCommon.synopsisTextSize, themeColors.getColor() ), b, e, Spanned.SPAN_INCLUSIVE_EXCLUSIVE );
            }
        }

        // Set it in the synopsis view.
        synopsisView.setTextColor( themeColors.getColor() );
        synopsisView.setText( sb );

        // If the base synopsis is truncated, pass the full text on to the SynopsisOverlay and show the
        // "read-more" button.
        if ( synopsisTruncated ) {
            // The overlay text is the lines before the last one, plus the synopsis from
            // synopsisTruncatedOffset, the start of the cut-off last line. This way that line's
            // text is not lost to the ellipsis. This is the only place readMoreButton is made
            // visible.
            synopsisTail.append( synopsisText.substring( synopsisTruncatedOffset ) );
            synopsisOverlay.setSynopsisText( synopsisTail.toString() );
            readMoreButton.setTextColor( themeColors.getColor() );
            readMoreButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Build the grid layout for the cast fields and populate cast.
     *
     * @param ctx
     *            The {@link Context} in which the cast views are created.
     */
    private void buildCastGrid( final Context ctx ) {

        // Clear the cast fields container.
        castContainer.removeAllViews();

        // Set up a paint for measuring the column widths.
        final TextPaint mTestPaint = new TextPaint();
        mTestPaint.setSubpixelText( true );
        mTestPaint.setAntiAlias( true );

        int nameColumnWidth = 0;
        int descColumnWidth = 0;

        final Map<Integer, String> nameMap = new HashMap<Integer, String>();
        final Map<Integer, List<String>> descMap = new HashMap<Integer, List<String>>();

        for ( int i = 0, n = castFields.length; i < n; i++ ) {
            final Field infoField = castFields[i];
            final int fieldSlots = castSlots[i];
            String nameField = TextFormatter.apply( ClientUiCommon.titleTextCase, getFieldLabel( infoField ) );
            if ( !TextUtils.isEmpty( nameField ) ) {
                nameField += ":";
            }
            final List<String> descField = new ArrayList<String>();
            getFieldValues( infoField, fieldSlots, descField );

            // Only fields with values get map entries. Lookups of other indices later return null
            // and are skipped.
            if ( !descField.isEmpty() ) {
                nameMap.put( i, nameField );
                descMap.put( i, descField );

                // Compute dimensions. nameField has one datum, but descField has at least one - possibly more
                // to consider.
                if ( !TextUtils.isEmpty( nameField ) ) {
                    mTestPaint.setTypeface( ClientUiCommon.getTypeface( ClientUiCommon.castLabelFont ) );
                    mTestPaint.setTextSize( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.castTextSize, ClientUiCommon.getDisplayMetrics() ) );
                    // Adding 0.5f rounds the measured width to the nearest pixel.
                    nameColumnWidth = Math.max( nameColumnWidth, ( int )( mTestPaint.measureText( nameField ) + 0.5f ) );
                }

                for ( String descItem : descField ) {
                    mTestPaint.setTypeface( ClientUiCommon.getTypeface( ClientUiCommon.castValueFont ) );
                    mTestPaint.setTextSize( TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.castTextSize, ClientUiCommon.getDisplayMetrics() ) );
                    descColumnWidth = Math.max( descColumnWidth, ( int )( mTestPaint.measureText( descItem ) + 0.5f ) );
                }
            }
        }

        // Pad the measured column widths.
        nameColumnWidth += ClientUiCommon.smallMargin * 2;
        // Both columns use the same name and value widths, the maxima over all fields, each padded
        // by two small margins. For example, a widest label of 90, a widest value of 200 and
        // smallMargin 10 give 110 + 220, so the second column starts at x = 330.
        descColumnWidth += ClientUiCommon.smallMargin * 2;

        // Lay out the fields in two columns of TextViews.
        int lineCount = 0;
        int columnLeft = 0;
        final SpannableStringBuilder pairList = new SpannableStringBuilder();
        for ( int j = 0, nSize = castFields.length; j < nSize; j++ ) {

            final String nameField = nameMap.get( j );
            final List<String> descField = descMap.get( j );

            // Start the second column halfway through the fields.
            if ( j == nSize / 2 ) {
                // Fields 0 to nSize/2 - 1 form the first column, 3 of the 6. Its view is added
                // even when it has no text. Field nSize/2 then starts the second column from an
                // empty builder.
                addCastTextView( ctx, pairList, columnLeft, 0, columnLeft + ( nameColumnWidth + descColumnWidth ), castHeight + 0 );

                // Start the next column to the right.
                lineCount = 0;
                pairList.clear();

                columnLeft += nameColumnWidth + descColumnWidth;
            } else if ( lineCount > 0 && descField != null ) {
                // Separate this field from the previous one.
                final int b = pairList.length();
                // A newline goes between fields only after a line has been written in this column,
                // and only for a field with values. A column therefore never starts with a blank
                // line.
                final int e = b + "\n".length();
                pairList.append( "\n" );
                pairList.setSpan( new IoUtils.TypefaceColorSpan( ClientUiCommon.getTypeface( ClientUiCommon.castValueFont ), ClientUiCommon.castTextSize, themeColors.getColor() ), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
            }

            if ( descField == null ) {
                continue;
            }
            // The label goes on the first line of a field only.
            int m = descField.size();
            for ( int k = 0; k < m; k++ ) {
                if ( k > 0 ) {
                    final int b = pairList.length();
                    final int e = b + "\n".length();
                    pairList.append( "\n" );
                    pairList.setSpan( new IoUtils.TypefaceColorSpan( ClientUiCommon.getTypeface( ClientUiCommon.castValueFont ), ClientUiCommon.castTextSize, themeColors.getColor() ), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                }

                Typeface mIndividualTypeface;

                // Use the name in the left column of this item on the first row only.
                String mutualField = ( k == 0 && !TextUtils.isEmpty( nameField ) ) ? nameField : " ";

                // Continuation lines get a single space as their label, so the IndentSpan still
                // pushes their value into the value column.
                int b = pairList.length();
                int e = b + mutualField.length();
                pairList.append( mutualField );

                // Label text, indented to the label column width...
                mIndividualTypeface = ClientUiCommon.getTypeface( ClientUiCommon.castLabelFont );
                pairList.setSpan( new IoUtils.TypefaceColorSpan( mIndividualTypeface, ClientUiCommon.castTextSize, themeColors.getColor() ), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );
                // Indenting by nameColumnWidth lines the values up across all fields and both
                // columns.
                pairList.setSpan( new ActionMenuBaseScreen.IndentSpan( nameColumnWidth ), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                // ...followed by the value text.
                mIndividualTypeface = ClientUiCommon.getTypeface( ClientUiCommon.castValueFont );

                String itemString = descField.get( k );
                b = pairList.length();
                e = b + itemString.length();
                pairList.append( itemString );
                pairList.setSpan( new IoUtils.TypefaceColorSpan( mIndividualTypeface, ClientUiCommon.castTextSize, themeColors.getColor() ), b, e, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE );

                lineCount++;
            }
        }

        // Add the last column.
        if ( pairList.length() > 0 ) {
            // The second column is added only if it has text.
            addCastTextView( ctx, pairList, columnLeft, 0, columnLeft + ( nameColumnWidth + descColumnWidth ), castHeight + 0 );
        }
    }

    /**
     * Convenience method for adding a new TextView element to castContainer.
     *
     * @param ctx
     *            The {@link Context} in which the TextView is created.
     * @param spannable
     *            The span to display. Probably a SpannableStringBuilder.
     * @param x1
     *            The x component of the TextView's top-left corner.
     * @param y1
     *            The y component of the TextView's top-left corner.
     * @param x2
     *            The x component of the TextView's bottom-right corner.
     * @param y2
     *            The y component of the TextView's bottom-right corner.
     */
    private void addCastTextView( Context ctx, CharSequence spannable, int x1, int y1, int x2, int y2 ) {
        final TextView mTextView = new TextView( ctx );
        {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    x2 - x1, y2 - y1 );
            params.setMarginStart( x1 );
            params.topMargin = y1;
            mTextView.setLayoutParams( params );

            // Six lines match the castLineHeight * 6 part of the shared info height.
            mTextView.setMaxLines( 6 );
            mTextView.setEllipsize( TruncateAt.END );
            mTextView.setIncludeFontPadding( false );
            mTextView.setPaddingRelative( 0, 0, 0, 0 );
            mTextView.setGravity( Gravity.START | Gravity.TOP );
            mTextView.setTextColor( themeColors.getColor() );
            mTextView.setText( spannable );
        }
        castContainer.addView( mTextView );
    }

    /**
     * Create and add the synopsis overlay, but don't make it visible.
     *
     * @param context
     *            The context in which the synopsis overlay will be displayed.
     */
    private void createSynopsisOverlay( Context context ) {
        synopsisOverlay = new SynopsisOverlay( context );
        synopsisOverlay.setLayoutParams( new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT ) );

        // Overlay isn't displayed until the read-more button is tapped.
        synopsisOverlay.setVisibility( View.GONE );

        addView( synopsisOverlay );
    }

    /*
     * @see com.cisco.veop.client.screens.ActionMenuBaseScreen#updateTrickmodeVisibility(boolean)
     */
    @Override
    protected void updateTrickmodeVisibility( boolean wasVisible ) {

        // Get the updated visibility state into the base class and superimpose the trickmodes menu
        // as necessary.
        super.updateTrickmodeVisibility( wasVisible );
        // isPlaying comes from the base update above, so the super call must run first.
        if ( isPlaying ) {
            if ( wasVisible ) {
                if ( !BidiUtils.isRtl() ) {
                    // Both vertical edges are shifted down by videoTopOffset.
                    PlaybackController.getInstance().setVideoLayout( false, logoLeft, logoTop + ClientUiCommon.videoTopOffset, logoLeft + logoSize, logoTop + logoHeight + ClientUiCommon.videoTopOffset );
                } else {
                    // In RTL the video rectangle is mirrored: x runs from screenWidth - (logoLeft
                    // + logoSize) to screenWidth - logoLeft. For example, screenWidth 1920,
                    // logoLeft 600 and logoSize 800 give 600 to 1400 in LTR and 520 to 1320 in
                    // RTL.
                    PlaybackController.getInstance().setVideoLayout( false,
                            screenWidth - ( logoLeft + logoSize ), logoTop + ClientUiCommon.videoTopOffset,
                            screenWidth - logoLeft, logoTop + logoHeight + ClientUiCommon.videoTopOffset );
                }
                videoView.invalidate();
            }
            // The poster and the trickmodes share the video area, so only one of them is visible
            // at a time.
            eventImage.setVisibility( View.GONE );
            trickmodesView.setVisibility( View.VISIBLE );
        } else {
            if ( wasVisible ) {
                // The video layout is changed only if the screen was visible.
                PlaybackController.getInstance().setVideoLayout( false, 0, 0, 0, 0 );
                videoView.invalidate();
            }
            eventImage.setVisibility( View.VISIBLE );
            trickmodesView.setVisibility( View.GONE );
        }
    }

    /* ------------------------------------------------------------------------------------------
     * Declarations.
     * ------------------------------------------------------------------------------------------*/

    /**
     * This class provides an overlay over the action menu detail screen for displaying its
     * expanded synopsis.
     */
    protected class SynopsisOverlay extends RelativeLayout {

        /** The area of the synopsis overlay where the text is displayed. */
        private LinearLayout content;
        /** The expanded synopsis text is displayed in this view. */
        private StyledTextView synopsisText;
        /** The 'reduce' label shown below the expanded synopsis. */
        private StyledTextView reduceButton;

        public SynopsisOverlay( final Context context ) {
            super( context );

            // Initialize the overlay background using the theme-specific global overlay colors.
            final int surfaceStartColor = ClientUiCommon.overlayGradient.getStartColor();
            final int surfaceEndColor = ClientUiCommon.overlayGradient.getEndColor();
            // Both gradient ends take the overlay colors' RGB, with overlayAlpha scaled to 0..255.
            // An overlayAlpha of 0.8 gives 204.
            final GradientBackground gradientBackground = new GradientBackground( GradientBackground.Direction.VERTICAL,
                    Color.argb( ( int )( ClientUiCommon.overlayAlpha * 255 ),
                            Color.red( surfaceStartColor ), Color.green( surfaceStartColor ), Color.blue( surfaceStartColor ) ),
                    Color.argb( ( int )( ClientUiCommon.overlayAlpha * 255 ),
                            Color.red( surfaceEndColor ), Color.green( surfaceEndColor ), Color.blue( surfaceEndColor ) ) );
            ClientUiCommon.setBackgroundGradient( this, gradientBackground );
            // A touch that no child consumes fades the overlay out and fades the synopsis
            // container back in.
            setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {
                    setViewsVisible( false, true, synopsisOverlay );
                    setViewsVisible( true, true, synopsisContainer );
                    return true;
                }
            } );

            // Create the layout container for all else. This also defines the 'inset' boundaries.
            {
                content = new LinearLayout( context );
                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        synopsisWidth, screenHeight - synopsisTop );
                rlp.setMarginStart( synopsisLeft );
                rlp.topMargin = synopsisTop;
                content.setLayoutParams( rlp );
                content.setOrientation( android.widget.LinearLayout.VERTICAL );
            }
            addView( content );

            // Create a vertical text block to render the synopsis.
            {
                synopsisText = new StyledTextView( context );
                synopsisText.setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
                synopsisText.setIncludeFontPadding( false );
                synopsisText.setPaddingRelative( 0, 0, 0, 0 );
                synopsisText.setGravity( Gravity.START | Gravity.TOP );
                synopsisText.setTextAlignment( View.TEXT_ALIGNMENT_TEXT_START );
                synopsisText.setTypeface( ClientUiCommon.getTypeface( ClientUiCommon.synopsisFont ) );
                synopsisText.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.synopsisTextSize );
                synopsisText.setTextColor( ClientUiCommon.defaultThemeColors.getColor() );
                synopsisText.setUiTextCase( ClientUiCommon.synopsisTextCase );
                // This second color call is the one that holds. Colors here are read once, when
                // the overlay is built in the screen's constructor.
                synopsisText.setTextColor( themeColors.getColor() );
            }
            content.addView( synopsisText );

            // Touches on the synopsis text are consumed without closing the overlay.
            synopsisText.setOnTouchListener( new OnTouchListener() {

                @Override
                public boolean onTouch( View v, MotionEvent event ) {
                    return true;
                }
            } );

            // Add the 'reduce' label.
            {
                reduceButton = new StyledTextView( context );
                reduceButton.setLayoutParams( new android.widget.LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT ) );
                reduceButton.setIncludeFontPadding( false );
                reduceButton.setPaddingRelative( 0, 0, 0, 0 );
                reduceButton.setGravity( Gravity.END );
                reduceButton.setText( EventTextFormatter.getString( com.vodafone.pearlandroid.R.string.DIC_ACTION_MENU_REDUCE_SYNOPSIS ) );
                reduceButton.setTextSize( TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.readMoreTextSize );
                reduceButton.setUiTextCase( ClientUiCommon.buttonTextCase );
                reduceButton.setUiTextTypeface( ClientUiCommon.getFontEntry( ClientUiCommon.readMoreFont ) );
                reduceButton.setTextColor( themeColors.getColor() );
            }
            content.addView( reduceButton );
        }

        /**
         * Set the synopsis text in the synopsis overlay.
         *
         * @param text
         *          The full synopsis text to display using the synopsis attributes.
         */
        public void setSynopsisText( String text ) {
          synopsisText.setText( text );
        }
    }

}
