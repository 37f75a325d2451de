package com.cisco.veop.client.screens;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.ActionMenuLauncher;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.client.appcache.branding.Branding;
import com.cisco.veop.client.screens.Action.ActionType;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.NavigationBar;
import com.cisco.veop.client.widgets.TrickmodesView;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.IoUtils;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.vodafone.pearlandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * The action menu of an event, whatever its layout: it loads the event's details through
 * AppCache.loadActionMenu, hands them to populateEvent, and offers the event's actions (from
 * ActionHandler, in the UI configuration's order) as a row of buttons, the poster's play icon and
 * the favourite star beside the channel logo. While the event plays, the menu shows the video in
 * its place with the trick modes.
 */
@SuppressLint("ViewConstructor")
public abstract class ActionMenuBaseScreen extends BaseScreen
{
    /**
     * The event fields the menus show; getFieldValues gives their values, getFieldLabel their
     * labels.
     */
    public enum Field
    {
        EVENT_ICONS, SERIES_DATA, TIME_DATA, EXPIRATION_DURATION, ENTITLEMENT_MESSAGE, PARENTAL_RATING, VIDEO_FORMAT, AUDIO_FORMAT,
        DURATION, GENRES, AUDIO_LANGUAGES, SUBTITLE_LANGUAGES, DIRECTORS, ACTORS, PRODUCTION_YEAR, STAR_RATING
    }

    /**
     * The rows of other events a menu shows, with their titles.
     */
    public enum SectionType
    {
        RELATED(R.string.DIC_ACTION_MENU_RELATED);

        public final int titleResId;

        SectionType(int titleResId)
        {
            this.titleResId = titleResId;
        }
    }

    /**
     * The tag of a button: the action a tap on it performs.
     */
    public static class ItemTag
    {
        public final ActionType action;

        public ItemTag(ActionType action)
        {
            this.action = action;
        }
    }

    /**
     * Lays its text out at least as wide as the indent, so what follows it on the line starts at
     * the indent: labels, and the space that opens a continued line, line their values up.
     */
    public static class IndentSpan extends ReplacementSpan
    {
        private final int indent;

        public IndentSpan(int indent)
        {
            this.indent = indent;
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm)
        {
            if (fm != null)
            {
                paint.getFontMetricsInt(fm);
            }
            return Math.max(indent, (int) Math.ceil(paint.measureText(text, start, end)));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint)
        {
            canvas.drawText(text, start, end, x, y, paint);
        }
    }

    /**
     * The actions the poster's play icon takes, the first one offered.
     */
    private static final List<ActionType> PLAY_ACTIONS = Arrays.asList(ActionType.PLAY, ActionType.WATCH, ActionType.RESUME, ActionType.UNLOCK);

    /**
     * Whether the event's image is a portrait one (a poster), which decides the subclasses' image
     * sizes; set before their field initialisers run.
     */
    protected final boolean isPortrait;
    /**
     * The navigation bar's action and back title; null for Close.
     */
    protected final NavigationBar.NavigationTitle navigationAction;

    protected DmChannel menuChannel;
    protected DmEvent menuEvent;
    /**
     * The event's trailer, once loaded.
     */
    protected DmEvent menuPresentEvent = null;
    /**
     * The event's live-restart version, once loaded.
     */
    protected DmEvent menuFollowingEvent = null;

    // Views the subclasses create and lay out; the base fills them.
    protected EventScrollerItem eventImage = null;
    protected EventScrollerItem channelLogo = null;
    protected ImageView playButton = null;
    protected StyledTextView titleButton = null;
    protected View lockIcon = null;
    protected View statusIcons = null;
    /**
     * The row of action buttons.
     */
    protected LinearLayout castRow = null;
    protected TrickmodesView trickmodesView = null;
    protected ScrollView scrollView = null;
    /**
     * The screen's background; it gives way to the video while the event plays.
     */
    protected View videoView = null;

    protected Branding eventColors = null;
    protected final ActionMenuLauncher.ThemedViews themedViews = new ActionMenuLauncher.ThemedViews()
    {
        @Override
        protected void onImagesLoaded(Map<String, Bitmap> images, Exception exception)
        {
            ActionMenuBaseScreen.this.onImagesLoaded(images, exception);
        }
    };

    /**
     * Whether the menu's event (or its trailer or live restart) is playing.
     */
    protected boolean isPlaying = false;
    /**
     * Whether the menu is on screen, so the video is placed in it.
     */
    protected boolean trickmodesVisible = false;
    /**
     * Whether the whole of the event's details has been shown.
     */
    protected boolean isPopulated = false;

    /**
     * Performs the actions for the menu and shows their outcome.
     */
    protected final ActionHandler.Host menuListener = new ActionHandler.Host()
    {
        @Override
        public BaseScreen getContentView()
        {
            return ActionMenuBaseScreen.this;
        }

        @Override
        public void showMessage(String message)
        {
            ActionMenuBaseScreen.this.showMessage(message);
        }

        @Override
        public void showPincode(PinPromptScreen.Mode mode, ScreenRouter.PinSource source, PinPromptScreen.PinPromptListener listener)
        {
            showPinPrompt(mode, source, listener);
        }

        @Override
        public void dismiss()
        {
            refreshScreenIf(true);
        }

        @Override
        public void showMenu(View anchor, String title, List<ActionType> actions, BaseScreen.PopupListener listener)
        {
            // The menu shows every action as a button; it opens no popup.
        }

        @Override
        public void hideMenu()
        {
            // No popup to close.
        }
    };

    protected final TrickmodesView.Listener trickmodesListener = new TrickmodesView.Listener()
    {
        @Override
        public void onTrickmodeSelected(TrickmodesView.Trickmode trickmode)
        {
            PlaybackController player = PlaybackController.getInstance();
            switch (trickmode)
            {
            case PLAY_PAUSE:
                player.togglePlayback();
                break;
            case REWIND:
                player.seekBack();
                break;
            case RETURN_TO_LIVE:
                player.seekToLive();
                break;
            case MINIMIZE:
                // Over the menu the button makes the video big: the timeline takes the menu's place.
                try
                {
                    hostActivity.getNavigationStack().replace(TimelineScreen.class, Arrays.asList((Serializable) TimelineView.ViewMode.PLAYER));
                }
                catch (Exception e)
                {
                    ErrorLogger.logException(e);
                }
                break;
            default:
                // The bar moves the position itself; it shows no other controls over the menu.
                break;
            }
        }
    };

    /**
     * Playback starting or stopping changes what the menu shows.
     */
    protected final ScreenRouter.Listener screenRouterListener = new ScreenRouter.Listener()
    {
        @Override
        public void onAvailabilityChanged(ScreenRouter.Route oldRoute, ScreenRouter.Route newRoute)
        {
            uiHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (isPopulated)
                    {
                        refreshScreen();
                    }
                }
            });
        }
    };

    public ActionMenuBaseScreen(Context context, StackBase.ScreenDescriptor descriptor, NavigationBar.NavigationTitle navigationAction,
                                DmChannel channel, DmEvent event)
    {
        super(context, descriptor);

        this.navigationAction = navigationAction;
        this.menuChannel = channel;
        this.menuEvent = event;
        this.isPortrait = (AppCache.getOrientation(event, false) == ClientUiCommon.OrientationMode.ORIENTATION_PORTRAIT);
    }

    @Override
    public String getContentViewName()
    {
        return "action_menu";
    }

    /**
     * Creates the navigation bar; the subclass sets its actions and listener.
     */
    protected void initActionMenu(Context context)
    {
        initNavigationBar(context);
    }

    /**
     * Puts the background behind the views added so far.
     */
    protected void setupBackground(Context context)
    {
        videoView = new View(context);
        addView(videoView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ClientUiCommon.setBackgroundGradient(videoView, ClientUiCommon.backgroundGradient);
    }

    @Override
    protected void initOnce(Context context)
    {
        isLoading = true;
        AppCache.getInstance().loadActionMenu(menuChannel, menuEvent, screenDataCallback);
    }

    /**
     * The details come in twice: the event as known, then with its details, trailer, live restart
     * and related events.
     */
    @Override
    protected void onDataLoaded(AppCache.ScreenData screenData, Exception exception)
    {
        super.onDataLoaded(screenData, exception);

        if (screenData != null)
        {
            Map<String, Object> values = screenData.values;
            DmChannel channel = (DmChannel) values.get(AppCache.ACTION_MENU_CHANNEL_KEY);
            DmEvent event = (DmEvent) values.get(AppCache.ACTION_MENU_EVENT_KEY);
            populateEvent(channel != null ? channel : menuChannel, event != null ? event : menuEvent, (DmEvent) values.get(AppCache.ACTION_MENU_TRAILER_KEY),
                    (DmEvent) values.get(AppCache.ACTION_MENU_LIVE_RESTART_KEY), (DmEventList) values.get(AppCache.ACTION_MENU_RELATED_EVENTS_KEY),
                    !values.containsKey(AppCache.FETCHING_COMPLETE_KEY));
        }
    }

    /**
     * Takes the event to show; the subclass then shows it.
     *
     * @param presentEvent the event's trailer, or null
     * @param followingEvent the event's live-restart version, or null
     * @param reset true while more of the details are to come
     */
    protected void populateEvent(DmChannel channel, DmEvent event, DmEvent presentEvent, DmEvent followingEvent, DmEventList related, boolean reset)
    {
        menuChannel = channel;
        menuEvent = event;
        menuPresentEvent = presentEvent;
        menuFollowingEvent = followingEvent;
    }

    @Override
    public void onShow(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType)
    {
        super.onShow(overlayScreen, transitionType);

        // Back from a screen above (the PIN prompt, another menu): the state may have changed.
        trickmodesVisible = true;
        refreshScreen();
    }

    @Override
    public void onHide(OverlayScreen overlayScreen, ScreenStack.TransitionType transitionType)
    {
        super.onHide(overlayScreen, transitionType);

        trickmodesVisible = false;
    }

    @Override
    public void onDetach()
    {
        ScreenRouter.getInstance().removeListener(screenRouterListener);
        super.onDetach();
    }

    /**
     * The in-menu playback has been let go: the menu shows the event's image again.
     */
    protected void releaseResources()
    {
        refreshScreen();
    }

    /**
     * Shows the outcome of an action.
     */
    protected abstract void showMessage(String message);

    /**
     * Updates the buttons and the video; with all set, also the texts that show the event's state.
     */
    protected abstract void refreshScreenIf(boolean all);

    /**
     * Updates the buttons and the video.
     */
    protected abstract void refreshScreen();

    /**
     * Receives the branding's images: "IMAGE_ID_LOGO", "IMAGE_ID_BACKGROUND".
     */
    protected abstract void onImagesLoaded(Map<String, Bitmap> images, Exception exception);

    /**
     * Notes whether the event plays in the menu and lets the video through the background if so;
     * the subclass places the video (when makeVisible is set) and swaps the poster and the trick
     * modes.
     */
    protected void updateTrickmodeVisibility(boolean makeVisible)
    {
        isPlaying = isPlayingMenuEvent();
        if (isPlaying)
        {
            videoView.setBackgroundColor(Color.TRANSPARENT);
        }
        else
        {
            ClientUiCommon.setBackgroundGradient(videoView, ClientUiCommon.backgroundGradient);
        }
    }

    /**
     * Sets the buttons to what the event offers now: the row of actions, the poster's play icon,
     * the favourite star, and the lock and status icons of content outside the subscription.
     */
    protected void updateButtons()
    {
        List<ActionType> actions = new ArrayList<ActionType>();
        ActionHandler.addEventActions(menuChannel, menuEvent, actions, true, true);
        if (isPlayingMenuEvent())
        {
            ActionHandler.addPlayerActions(menuChannel, menuEvent, actions);
        }
        ActionHandler.sortActions(actions, ClientUiCommon.actionOrder);

        ActionType play = null;
        for (ActionType action : actions)
        {
            if (PLAY_ACTIONS.contains(action))
            {
                play = action;
                break;
            }
        }
        playButton.setTag(play != null ? new ItemTag(play) : null);
        playButton.setVisibility(play != null && !isPlayingMenuEvent() ? View.VISIBLE : View.GONE);

        List<ActionType> channelActions = new ArrayList<ActionType>();
        if (!ClientFlags.channelActionsDisabled)
        {
            ActionHandler.addChannelActions(menuChannel, menuEvent, channelActions);
        }
        titleButton.setTag(channelActions.isEmpty() ? null : new ItemTag(channelActions.get(0)));
        // The star is a glyph of the icon font, whatever the button's own font.
        SpannableString star = new SpannableString(EventTextFormatter.getFavoriteIcon(menuChannel, menuEvent, null, -1, true));
        star.setSpan(new IoUtils.TypefaceColorSpan(ClientUiCommon.getTypeface(ClientUiCommon.FontStyle.ICONS), titleButton.getTextSize(),
                titleButton.getCurrentTextColor()), 0, star.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleButton.setText(star);

        boolean entitled = AppCache.isEntitled(menuEvent) || AppCache.hasPurchase(menuEvent);
        lockIcon.setVisibility(entitled ? View.GONE : View.VISIBLE);
        statusIcons.setVisibility(entitled ? View.GONE : View.VISIBLE);

        Context context = getContext();
        castRow.removeAllViews();
        themedViews.views.clear();
        themedViews.views.add(titleButton);
        for (ActionType action : actions)
        {
            String title = EventTextFormatter.getString(action.titleResId);
            if (action == ActionType.RENT)
            {
                title = String.format(title, EventTextFormatter.getPrice(menuEvent));
            }

            StyledTextView button = new StyledTextView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            params.setMarginEnd(ClientUiCommon.gridUnit * 4);
            button.setLayoutParams(params);
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setMaxLines(1);
            button.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.headerFont));
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.headerTextSize);
            button.setTextColor(eventColors != null ? eventColors.textColor : ClientUiCommon.textColors.getColor());
            button.setUiTextCase(ClientUiCommon.buttonFormatter);
            button.setText(title);
            button.setTag(new ItemTag(action));
            button.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    ActionHandler.perform(((ItemTag) view.getTag()).action, menuChannel, menuEvent, menuPresentEvent, menuFollowingEvent,
                            (TextView) view, menuListener);
                }
            });
            castRow.addView(button);
            themedViews.views.add(button);
        }
    }

    /**
     * The poster's play icon was tapped.
     */
    protected void onPlayClicked(ItemTag tag, View view, ActionHandler.Host listener)
    {
        if (tag != null)
        {
            ActionHandler.perform(tag.action, menuChannel, menuEvent, menuPresentEvent, menuFollowingEvent, null, listener);
        }
    }

    /**
     * The favourite star was tapped: performs its action on the channel.
     */
    protected static void onTitleClicked(ItemTag tag, DmChannel channel, DmEvent event, DmEvent presentEvent, DmEvent followingEvent, TextView view,
                                         ActionHandler.Host listener)
    {
        if (tag != null)
        {
            ActionHandler.perform(tag.action, channel, event, presentEvent, followingEvent, view, listener);
        }
    }

    /**
     * Adds the values of a field of the event, at most maxValues of them (-1: all); empty values
     * are left out.
     */
    protected void getFieldValues(Field field, int maxValues, List<String> values)
    {
        List<String> found = new ArrayList<String>();
        switch (field)
        {
        case EVENT_ICONS:
            found.add(EventTextFormatter.getRecordingIcon(menuChannel, menuEvent, null, -1, true));
            break;
        case SERIES_DATA:
            found.add(EventTextFormatter.getSeasonEpisodeTitle(menuEvent));
            break;
        case TIME_DATA:
            found.add(EventTextFormatter.getEventTime(menuEvent, null, -1));
            break;
        case EXPIRATION_DURATION:
            found.add(EventTextFormatter.getExpirationText(menuEvent));
            break;
        case ENTITLEMENT_MESSAGE:
            if (!AppCache.isEntitled(menuEvent) && !AppCache.hasPurchase(menuEvent))
            {
                found.add(EventTextFormatter.getString(AppCache.isVod(menuEvent) ? R.string.DIC_ACTION_MENU_VOD_ENTITLEMENT_REQUIRED
                        : AppCache.isStandalone(menuEvent) ? R.string.DIC_ACTION_MENU_CONTENT_NOT_ENTITLED_STANDALONE
                        : R.string.DIC_ACTION_MENU_CONTENT_NOT_ENTITLED));
            }
            break;
        case PARENTAL_RATING:
            found.add(EventTextFormatter.getParentalRating(menuEvent));
            break;
        case VIDEO_FORMAT:
            found.add(EventTextFormatter.getVideoFormat(menuEvent));
            break;
        case AUDIO_FORMAT:
            found.add(EventTextFormatter.getAudioFormat(menuEvent));
            break;
        case DURATION:
            found.add(EventTextFormatter.getDuration(menuEvent));
            break;
        case GENRES:
            found.addAll(EventTextFormatter.getGenres(menuEvent));
            break;
        case AUDIO_LANGUAGES:
            found.addAll(EventTextFormatter.getAudioLanguages(menuEvent));
            break;
        case SUBTITLE_LANGUAGES:
            found.addAll(EventTextFormatter.getSubtitleLanguages(menuEvent));
            break;
        case DIRECTORS:
            found.addAll(EventTextFormatter.getDirectors(menuEvent));
            break;
        case ACTORS:
            found.addAll(EventTextFormatter.getActors(menuEvent));
            break;
        case PRODUCTION_YEAR:
            found.add(EventTextFormatter.getProductionYear(menuEvent));
            break;
        case STAR_RATING:
            found.add(EventTextFormatter.getStarRating(menuEvent));
            break;
        }

        int count = 0;
        for (String value : found)
        {
            if (!TextUtils.isEmpty(value) && (maxValues < 0 || count < maxValues))
            {
                values.add(value);
                count++;
            }
        }
    }

    /**
     * The label of a field; empty for the fields shown without one.
     */
    protected String getFieldLabel(Field field)
    {
        int resId;
        switch (field)
        {
        case PARENTAL_RATING:
            resId = R.string.DIC_ACTION_MENU_RATINGS;
            break;
        case DURATION:
            resId = R.string.DIC_ACTION_MENU_DURATION;
            break;
        case GENRES:
            resId = R.string.DIC_ACTION_MENU_GENRES;
            break;
        case AUDIO_LANGUAGES:
            resId = R.string.DIC_ACTION_MENU_AUDIOS;
            break;
        case SUBTITLE_LANGUAGES:
            resId = R.string.DIC_ACTION_MENU_SUBTITLES;
            break;
        case DIRECTORS:
            resId = R.string.DIC_ACTION_MENU_DIRECTORS;
            break;
        case ACTORS:
            resId = R.string.DIC_ACTION_MENU_ACTORS;
            break;
        case PRODUCTION_YEAR:
            resId = R.string.DIC_ACTION_MENU_PRODUCTION_YEAR;
            break;
        default:
            return "";
        }
        return EventTextFormatter.getString(resId);
    }

    /**
     * Whether the menu's event, its trailer or its live restart is playing.
     */
    private boolean isPlayingMenuEvent()
    {
        PlaybackController player = PlaybackController.getInstance();
        return player.isPlayingEvent(menuEvent) || player.isPlayingEvent(menuPresentEvent) || player.isPlayingEvent(menuFollowingEvent);
    }

    /**
     * A row of other events under its title; a tap on one opens its action menu.
     */
    protected class RelatedRow extends LinearLayout
    {
        private final TextView title;
        private final LinearLayout items;
        private int itemWidth = 0;
        private int itemHeight = 0;

        public RelatedRow(Context context)
        {
            super(context);

            setOrientation(VERTICAL);
            title = new TextView(context);
            title.setMaxLines(1);
            title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            title.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.headerFont));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.headerTextSize);
            addView(title);

            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.setHorizontalScrollBarEnabled(false);
            items = new LinearLayout(context);
            items.setOrientation(HORIZONTAL);
            scroll.addView(items);
            addView(scroll);
        }

        /**
         * The row's size: a fifth of the height for the title, the rest for 16:9 tiles.
         */
        public void setSize(int width, int height)
        {
            int titleHeight = height / 5;
            title.setLayoutParams(new LayoutParams(width, titleHeight));
            itemHeight = height - titleHeight;
            itemWidth = itemHeight * 16 / 9;
        }

        /**
         * Shows the events; a tap opens the menu of the event on the channel (null: the event's
         * own).
         */
        public void populate(Context context, SectionType section, DmEventList events, final DmChannel channel, Branding branding)
        {
            title.setText(EventTextFormatter.getString(section.titleResId));
            title.setTextColor(branding != null ? branding.textColor : ClientUiCommon.textColors.getColor());

            items.removeAllViews();
            for (final DmEvent event : events.items)
            {
                EventScrollerItem item = new EventScrollerItem(context);
                LayoutParams params = new LayoutParams(itemWidth, itemHeight);
                params.setMarginEnd(ClientUiCommon.gridUnit * 2);
                item.setLayoutParams(params);
                item.setItemSize(itemWidth, itemHeight);
                item.bind(channel, event, null, EventScrollerDisplayType.NONE, null);
                item.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        try
                        {
                            hostActivity.getNavigationStack().push(ActionMenuScreen.class, Arrays.asList((Serializable) channel, event));
                        }
                        catch (Exception e)
                        {
                            ErrorLogger.logException(e);
                        }
                    }
                });
                items.addView(item);
            }
        }
    }
}
