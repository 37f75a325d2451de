/*
 * Builds the full-screen player overlay, which slides between three panels: the PLAYER details
 * panel, a NEXT panel of airing and upcoming events for one channel, and a CATCHUP panel of past
 * events. Data arrives through initOnce and onDataLoaded into setData, which fills the channel
 * ring and the details. showChannel and showCatchupChannel then render one channel per column and
 * fetch missing event lists on demand into the liveEvents and catchupEvents caches. Touch input
 * goes to one of three gesture detectors that setMode swaps. AppCache, ParentalSettings, EventBus
 * and orientation listeners keep the data current, and a timer replaces the overlay with the
 * fullscreen player after inactivity in PLAYER mode.
 */
package com.cisco.veop.client.screens;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.OrientationManager;
import com.cisco.veop.client.appcache.ParentalSettings;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.client.widgets.ActionButton;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.client.widgets.NavigationBar;
import com.cisco.veop.client.widgets.TrickmodesView;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerDisplayType;
import com.cisco.veop.client.widgets.eventscroller.EventScrollerItem;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.tracking.ViewTracker;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmImage;
import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.EventMatcher;
import com.cisco.veop.sf_sdk.log.IoUtils;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.player.Playback;
import com.cisco.veop.sf_ui.navigation.ScreenStack;
import com.cisco.veop.sf_ui.parser.OverlayScreen;
import com.cisco.veop.sf_ui.views.StyledTextView;
import com.cisco.veop.sf_ui.utils.AnimationFraction;
import com.cisco.veop.sf_ui.utils.StackBase;
import com.cisco.veop.sf_ui.utils.BidiUtils;
import com.cisco.veop.sf_ui.utils.TextMeasurer;
import com.cisco.veop.sf_ui.views.PosterImageView;
import com.cisco.veop.sf_ui.epg.TouchGestureDetector;
import com.fasterxml.jackson.core.JsonGenerator;
import com.vodafone.pearlandroid.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lint's ViewConstructor check is silenced because the only constructor takes a screen descriptor
 * and a mode besides the Context, so the view cannot be inflated from XML.
 */
@SuppressLint("ViewConstructor")
public class TimelineView extends BaseScreen
{
   /**
    * Alpha for the slots above and below the selected middle slot in both channel columns; the
    * middle slot always gets full alpha, so the selection stands out.
    */
   private static final float ALPHA_DIM = 0.4f;
   
   /**
    * Which panel is in front: PLAYER shows contentLayout, NEXT slides liveContainer in, CATCHUP
    * slides catchupContainer in. setMode moves between them and installs the matching gesture
    * detector.
    */
   public enum ViewMode
   {
      PLAYER,
      NEXT,
      CATCHUP
   }
   
   /**
    * Idle time in PLAYER mode before hideRunnable swaps this screen for the fullscreen player;
    * scheduleAutoHide restarts the countdown from zero on each call.
    */
   private static final long AUTO_HIDE_DELAY_MS = 3500L;
   /**
    * How long the details stay hidden after a play/pause, rewind or seekbar action on a linear
    * source before handleTrickmode's delayed task shows them again.
    */
   private static final long ACTION_DELAY_MS = 2000L;
   
   /**
    * True while the subtitles panel is open; it keeps scheduleAutoHide from arming the timer and
    * makes handleBack close the panel before anything else.
    */
   private boolean subtitlesOn = false;
   /**
    * Unbounded index of the channel shown in the NEXT column, reduced modulo the channel count
    * only where it is read. Integer.MIN_VALUE means nothing is shown yet, so the next showChannel
    * call with a real index never matches it and always draws.
    */
   private int channelIndex = Integer.MIN_VALUE;
   /**
    * Same scheme as channelIndex, kept separately for the CATCHUP column so the two columns can
    * point at different channels.
    */
   private int catchupIndex = Integer.MIN_VALUE;
   
   private RelativeLayout touchTarget = null;
   private View backgroundView = null;
   /**
    * Null until the constructor's setMode(false, PLAYER), so that first call passes the mode !=
    * newMode check and lays everything out.
    */
   private ViewMode mode = null;
   
   private RelativeLayout contentLayout = null;
   private StyledTextView statusView = null;
   private StyledTextView titleView = null;
   private StyledTextView airingTimeView = null;
   private StyledTextView favoriteButton = null;
   
   private StyledTextView prevTitleView = null;
   private StyledTextView centerTitleView = null;
   private StyledTextView nextTitleView = null;
   private StyledTextView rightTitleView = null;
   
   private PosterImageView posterView = null;
   private TextView channelNameView = null;
   private TextView channelNumberView = null;
   private ActionButton channelListButton = null;
   private HorizontalScrollView eventScroller = null;
   private LinearLayout actionRow = null;
   
   private TrickmodesView trickmodesBar = null;
   private View scrimView = null;
   private ImageView subtitlesButton = null;
   private TrickmodesView.SubtitlesPanel subtitlesPanel = null;

   /**
    * The channel and event that the details panel, the favorite button and the action buttons act
    * on; replaced when AppCache reports a newer object for either.
    */
   private DmChannel channel = null;
   private DmEvent event = null;
   /**
    * Restart event taken from the loaded screen data; it is only passed on to
    * ActionHandler.perform as an extra argument.
    */
   private DmEvent nextEvent = null;
   
   /**
    * Set by updateActions when an active playback lock applies and an UNLOCK button was added;
    * while true scheduleAutoHide does not arm the timer, so the overlay stays up for unlocking.
    */
   private boolean purchasable = false;
   
   private RelativeLayout liveContainer = null;
   private ImageView upArrow = null;
   private ImageView downArrow = null;
   private ImageView rightArrow = null;
   private ImageView liveLockIcon = null;
   
   private RelativeLayout catchupContainer = null;
   private ImageView catchupUpArrow = null;
   private ImageView catchupDownArrow = null;
   private ImageView leftArrow = null;
   private ImageView lockIcon = null;
   private TextView unsubscribedText = null;
   
   /**
    * Channel order used for zapping and for both columns; positions wrap around with modulo
    * arithmetic, so the list behaves as a ring.
    */
   private final List<DmChannel> channels = new ArrayList<DmChannel>();
   /**
    * Per-channel event lists for the NEXT column, filled by requestNextEvents. A missing key means
    * not yet fetched, which makes showChannel issue a request.
    */
   private final Map<DmChannel, List<DmEvent>> liveEvents = new HashMap<DmChannel, List<DmEvent>>();
   /**
    * Per-channel past events for the CATCHUP column, filled by requestCatchupEvents and read by
    * showCatchupChannel in the same way.
    */
   private final Map<DmChannel, List<DmEvent>> catchupEvents = new HashMap<DmChannel, List<DmEvent>>();
   /**
    * Holds each in-flight request callback until its result is delivered; the callback removes
    * itself in its posted task.
    */
   private final List<AppCache.DataCallback> pendingRequests = new ArrayList<AppCache.DataCallback>();
   
   /**
    * Two rows used as a double buffer: index 0 is the row on screen and index 1 the spare.
    * showChannel fills the spare, slides it in and swaps the entries.
    */
   private final LiveRow[] liveRows = new LiveRow[2];
   /**
    * Four slot views: three sit at slotOffsetA, B and C, and the fourth is a hidden spare that
    * showChannel loads with the incoming neighbour and animates in. liveTitles is rotated in step
    * so each text label moves with its cell.
    */
   private final PosterImageView[] liveCells = new PosterImageView[4];
   private final TextView[] liveTitles = new TextView[liveCells.length];
   
   /**
    * Same buffer and slot arrangement as the live column, used by showCatchupChannel for the
    * right-hand channel column of the CATCHUP panel.
    */
   private final CatchupRow[] catchupRows = new CatchupRow[2];
   private final PosterImageView[] catchupCells = new PosterImageView[4];
   private final TextView[] catchupTitles = new TextView[catchupCells.length];
   
   /**
    * Forwards AppCache event replacements so the cached lists, the details and the visible cells
    * pick up the new event object.
    */
   private final AppCache.EventReplaceListener eventListener = new AppCache.EventReplaceListener()
   {
      @Override
      public void onEventReplaced(DmChannel channel, DmEvent oldEvent, DmEvent newEvent) { onEventUpdated(channel, oldEvent, newEvent); }
   };
   
   /**
    * Forwards AppCache channel replacements to onChannelUpdated, which swaps the channel in the
    * ring, the details and the visible cells.
    */
   protected final AppCache.ChannelReplaceListener channelReplaceListener = new AppCache.ChannelReplaceListener()
   {
      @Override
      public void onChannelReplaced(DmChannel oldChannel, DmChannel newChannel) { onChannelUpdated(oldChannel, newChannel); }
   };
   
   /**
    * Forwards batches of old/new channel pairs to onChannelsChanged, which rewrites channel
    * references inside the cached live event lists.
    */
   private final AppCache.PairListListener pairListListener = new AppCache.PairListListener()
   {
      @Override
      public void onPairsChanged(List<Pair<DmChannel, DmChannel>> pairs) { onChannelsChanged(pairs); }
   };
   
   /**
    * Shared by the trickmodes bar and the subtitles panel, so every button in either one lands in
    * handleTrickmode.
    */
   private final TrickmodesView.Listener trickmodesListener = new TrickmodesView.Listener()
   {
      @Override
      public void onTrickmodeSelected(TrickmodesView.Trickmode button) { handleTrickmode(button); }
   };
   
   /**
    * Lock changes are queued with TaskRunner.post instead of being handled inside the callback;
    * onLockChanged then rebuilds the actions when either lock concerns the current channel or
    * event.
    */
   private final ParentalSettings.Listener lockListener = new ParentalSettings.Listener()
   {
      @Override
      public void onLockStateChanged(final ParentalSettings.Lock oldLock, final ParentalSettings.Lock newLock)
      {
         TaskRunner.post(new TaskRunner.Task()
         {
            @Override
            public void execute()
            {
               onLockChanged(oldLock, newLock);
            }
         });
      }
   };
   
   /**
    * Registered only in non-horizontal layouts, from onShown to onWillDisappear, so rotation is
    * watched only while this screen is visible.
    */
   private final OrientationManager.Listener orientationListener = new OrientationManager.Listener()
   {
      @Override
      public void onOrientationChange(OrientationManager.OrientationChange rotation) { onOrientationChanged(rotation); }
   };
   
   /**
    * Bridge that ActionHandler uses to show messages, pin prompts and menus over this screen and
    * to dismiss its overlays.
    */
   protected final ActionHandler.Host actionHost = new ActionHandler.Host()
   {
      @Override
      public BaseScreen getContentView() { return TimelineView.this; }

      @Override
      public void showMessage(String message) { handleMessage(message); }

      @Override
      public void showPincode(PinPromptScreen.Mode pincodeMode, ScreenRouter.PinSource lockType, PinPromptScreen.PinPromptListener listener)
      {
         showPinPrompt(pincodeMode, lockType, listener);
         // Rescheduling re-checks the conditions in scheduleAutoHide, which include pincodeMode,
         // so the timer follows the pin prompt's state.
         scheduleAutoHide();
      }

      @Override
      public void dismiss()
      {
         dismissOverlays();
      }
      
      @Override
      public void showMenu(View anchor, String title, List<Action.ActionType> actions, BaseScreen.PopupListener listener)
      {
         // The popup is anchored only in horizontal layout and with a real anchor view; otherwise
         // a null location is passed and showPopupMenu places it itself.
         boolean anchored = ClientUiCommon.isHorizontal() && anchor != null;
         if (anchored)
         {
            BaseScreen.getLocationInView(anchor, TimelineView.this, anchorLocation);
            // getLocationInView yields the anchor's top-left corner relative to this view; adding
            // its height moves the point to the bottom edge, so the menu opens below the anchor.
            anchorLocation[1] += anchor.getHeight();
         }
         
         showPopupMenu(true, anchored ? anchorLocation : null, title, actions, listener);
      }
      
      @Override
      public void hideMenu()
      {
         dismissMenu(true, false);
      }
   };
   
   /**
    * Reacts to user activity on the EventBus; registered from onShown until onWillDisappear or
    * onDetach.
    */
   private final EventBus.Listener playbackListener = new PlaybackListener();
   
   /**
    * Posted by scheduleAutoHide after AUTO_HIDE_DELAY_MS; replacing the top of the navigation
    * stack with FullscreenScreen closes the overlay. Failures are logged, not rethrown.
    */
   private final Runnable hideRunnable = new Runnable()
   {
      @Override
      public void run()
      {
         try
         {
            TimelineView.this.hostActivity.getNavigationStack().replace(FullscreenScreen.class, null);
         }
         catch (Exception e)
         {
            ErrorLogger.logException(e);
         }
      }
   };
   
   /**
    * RTL flag read once; it mirrors tap x values, swaps left and right swipes, flips the scroll
    * edge and negates every slide offset.
    */
   private final boolean rtl = BidiUtils.isRtl();
   /**
    * Mode to animate into on the first onShown; a CATCHUP request falls back to PLAYER when
    * catchup is disabled.
    */
   private final ViewMode initialMode;
   /**
    * All layout metrics below are computed once in the constructor from ClientUiCommon sizes and
    * the timeline width and height, and never change afterwards.
    */
   private final int screenWidth;
   private final int screenHeight;
   private final int panelWidth;
   private final int panelHeight;
   private final int panelTop;   
   private final int titleWidth;
   private final int titleHeight;
   private final int contentWidth;
   private final int titleTop;
   private final int metaWidth;
   private final int metaHeight;
   private final int contentStart;
   private final int metaTop;
   private final int dateWidth;
   private final int dateHeight;
   private final int dateStart;
   private final int dateTop;
   private final int arrowSize;
   private final int timeStart;
   private final int timeTop;
   private final int listWidth;
   private final int listHeight;
   private final int listStart;
   private final int listTop;
   private final int posterWidth;
   private final int posterHeight;
   private final int posterStart;
   private final int posterTop;
   private final int playIconSize;
   private final int playIconTop;
   private final int trickWidth;
   private final int trickHeight;
   private final int channelStart;
   private final int channelTop;
   private final int iconSize;
   private final int trickStart;
   private final int trickTop;
   private final int numberWidth;
   private final int numberHeight;
   private final int numberStart;
   private final int numberTop;
   private final int trickmodesWidth;
   private final int trickmodesHeight;
   private final int trickmodesLeft;
   private final int trickmodesTop;
   private final int slotWidth;
   private final int slotHeight;
   private final int cellPadding;
   private final int slotOffsetA;
   private final int slotOffsetB;
   private final int slotOffsetC;
   private final int liveTitleWidth;
   private final int liveTitleHeight;
   private final int liveTitleStart;
   private final int liveTitleTop;
   private final int catchupTitleWidth;
   private final int catchupTitleHeight;
   private final int catchupTitleStart;
   private final int catchupTitleTop;
   private final int liveCellTop;
   private final int liveIconStart;
   private final int cellWidth;
   private final int cellHeight;
   private final int gridCellWidth;
   private final int gridCellHeight;
   private final int gridCellStart;
   private final int gridCellTop;
   /**
    * Horizontal translation targets per mode for the content panel, the two side containers and
    * the arrows; each nonzero value is multiplied by -1 under RTL.
    */
   private final int contentPlayerX;
   private final int liveNextX;
   private final int catchupNextX;
   private final int rightArrowPlayerX;
   private final int leftArrowPlayerX;
   private final int contentNextX;
   private final int liveNextShowX;
   private final int catchupNextHiddenX;
   private final int rightArrowNextX;
   private final int leftArrowNextX;
   private final int contentCatchupX;
   private final int liveCatchupX;
   private final int catchupCatchupX;
   private final int rightArrowCatchupX;
   private final int leftArrowCatchupX;
   /**
    * One gesture detector per mode; setMode installs the matching one as this view's touch
    * listener, and the row scrollers forward copies of their events to the NEXT and CATCHUP ones.
    */
   private final TouchGestureDetector nextDragger;
   private final TouchGestureDetector catchupDragger;
   private final TouchGestureDetector playerDragger;
   /**
    * Start and width of the channel list button, which spans from just before the channel number
    * to the start of the text column.
    */
   private final int channelListStart;
   private final int channelListWidth;
   /**
    * Tops of the up and down arrow boxes in both channel columns, placed around the top and bottom
    * slots.
    */
   private final int upArrowTop;
   private final int downArrowTop;
   
   /**
    * User activity cancels the auto-hide timer and its end rearms it, so the overlay stays up
    * while the viewer is interacting.
    */
   private class PlaybackListener extends EventBus.EventBusListener
   {
      @Override
      public void onUserActivityStarted(EventBus bus)
      {
         TimelineView.this.cancelAutoHide();
         super.onUserActivityStarted(bus);
      }
      
      @Override
      public void onUserActivityEnded(EventBus bus)
      {
         TimelineView.this.scheduleAutoHide();
         super.onUserActivityEnded(bus);
      }
   }
   
   /**
    * Wraps TouchGestureDetector so the listeners can be written in left-to-right terms: under RTL
    * it mirrors tap x and swaps left and right swipes before the base class dispatches them.
    */
   private class DirectionalDragger extends TouchGestureDetector
   {
      public DirectionalDragger(Context context)
      {
         super(context);
      }
      
      public DirectionalDragger(Context context, boolean enabled)
      {
         super(context, enabled);
      }

      @Override
      protected void onSingleTap(View v, int xDown, int yDown)
      {
         // Example with screenWidth 1000: an RTL tap at x=100 reaches the listener as x=900, on
         // the same logical side as an LTR tap at 900.
         super.onSingleTap(v, rtl ? screenWidth - xDown : xDown, yDown);
      }

      @Override
      protected void onSwipeLeft(View v, int startX, int startY, int endX, int endY)
      {
         // Under RTL a physical left swipe is handed on as a right swipe, so a swipe toward the
         // logical start means the same thing in both directions.
         if (rtl)
         {
            super.onSwipeRight(v, startX, startY, endX, endY);
         }
         else
         {
            super.onSwipeLeft(v, startX, startY, endX, endY);
         }
      }

      @Override
      protected void onSwipeRight(View v, int startX, int startY, int endX, int endY)
      {
         if (rtl)
         {
            super.onSwipeLeft(v, startX, startY, endX, endY);
         }
         else
         {
            super.onSwipeRight(v, startX, startY, endX, endY);
         }
      }
   }
   
   /**
    * Gesture handling for PLAYER mode: horizontal taps and swipes open the side panels, and
    * vertical swipes zap to a neighbouring channel and reopen the overlay.
    */
   private class TimelineDragListener extends TouchGestureDetector.GestureAdapter
   {
      @Override
      public void onSingleTap(View v, int xDown, int yDown)
      {
         // The width splits into three bands. With screenWidth 1000 and panelWidth 850: x=900
         // opens NEXT, x=100 opens CATCHUP, and in between a tap above titleTop or below the
         // action list closes to fullscreen, while a tap on the details does nothing.
         if (xDown > panelWidth)
         {
            setMode(true, ViewMode.NEXT);
         }
         else if (ClientFlags.catchupDisabled == false && xDown < screenWidth - panelWidth)
         {
            setMode(true, ViewMode.CATCHUP);
         }
         else if (yDown > listTop + listHeight || yDown < titleTop)
         {
            try
            {
               hostActivity.getNavigationStack().replace(FullscreenScreen.class, null);
            }
            catch (Exception e)
            {
               ErrorLogger.logException(e);
            }
         }
      }
      
      @Override
      public void onSwipeLeft(View v, int startX, int startY, int endX, int endY)
      {
         // A left swipe always opens NEXT; only the right swipe and the left tap band check
         // ClientFlags.catchupDisabled.
         setMode(true, ViewMode.NEXT);
      }
      
      @Override
      public void onSwipeRight(View v, int startX, int startY, int endX, int endY)
      {
         if (ClientFlags.catchupDisabled == false)
         {
            setMode(true, ViewMode.CATCHUP);
         }
      }
      
      @Override
      public void onSwipeUp(View v, int startX, int startY, int endX, int endY)
      {
         // ClientUiCommon.isZappingNatural decides which vertical swipe counts as forward; the
         // down swipe passes the opposite value.
         zap(ClientUiCommon.isZappingNatural());
      }
      
      @Override
      public void onSwipeDown(View v, int startX, int startY, int endX, int endY)
      {
         zap(!ClientUiCommon.isZappingNatural());
      }
      
      /**
       * Steps through the ring from the channel PlaybackController is playing, not from
       * channelIndex, so zapping works before any column has been shown.
       */
      private void zap(boolean forward)
      {
         if (channels.isEmpty() == false)
         {
            DmChannel current = PlaybackController.getInstance().getChannel();
            int index = channels.indexOf(current);
            DmChannel target;
            // When the playing channel is not in the list, the first channel is taken instead of
            // stepping.
            if (index < 0)
            {
               target = channels.get(0);
            }
            else if (forward)
            {
               target = channels.get((index + 1) % channels.size());
            }
            else
            {
               // Adding size before the modulo keeps the result non-negative: with 5 channels and
               // index 0, (0 + 5 - 1) % 5 = 4, the last channel.
               target = channels.get((index + channels.size() - 1) % channels.size());
            }
            
            DmEvent targetEvent = AppCache.getInstance().getCurrentEvent(target);
            PlaybackController.getInstance().playChannel(target, targetEvent);
            try
            {
               // Replacing this screen with a fresh TimelineScreen in PLAYER mode rebuilds the
               // overlay for the channel that just started playing.
               hostActivity.getNavigationStack().replace(TimelineScreen.class, Arrays.asList((Serializable)ViewMode.PLAYER));
            }
            catch (Exception e)
            {
               ErrorLogger.logException(e);
            }
         }
      }
   }
   
   /**
    * Installed on catchupDragger, so it runs in CATCHUP mode: a tap past panelWidth or a left
    * swipe returns to PLAYER, and vertical swipes step the catchup column.
    */
   private class NextDragListener extends TouchGestureDetector.GestureAdapter
   {
      /**
       * Cleared by RightScroller while its row can still scroll toward its end, so a horizontal
       * drag inside the row does not also leave the mode; taps and vertical swipes are not gated.
       */
      private boolean enabled = true;
      
      public void setEnabled(boolean useful)
      {
         enabled = useful;
      }
      
      @Override
      public void onSingleTap(View v, int xDown, int yDown)
      {
         if (xDown > panelWidth)
         {
            setMode(true, ViewMode.PLAYER);
         }
      }
    
      @Override
      public void onSwipeLeft(View v, int startX, int startY, int endX, int endY)
      {
         if (enabled)
         {
            setMode(true, ViewMode.PLAYER);
         }
      }
      
      @Override
      public void onSwipeUp(View v, int startX, int startY, int endX, int endY)
      {
         // Same natural-zapping rule as the PLAYER zap, applied to the catchup column's own index.
         showCatchupChannel(true, nextCatchupIndex(ClientUiCommon.isZappingNatural()));
      }
      
      @Override
      public void onSwipeDown(View v, int startX, int startY, int endX, int endY)
      {
         showCatchupChannel(true, nextCatchupIndex(!ClientUiCommon.isZappingNatural()));
      }
   }

   /**
    * Installed on nextDragger, so it runs in NEXT mode: a tap on the left band or a right swipe
    * returns to PLAYER, and vertical swipes step the live column.
    */
   private class CatchupDragListener extends TouchGestureDetector.GestureAdapter
   {
      /**
       * Cleared by LeftScroller while its row can still scroll toward its start, so a drag inside
       * the row does not also close the panel.
       */
      private boolean enabled = true;
      
      public void setEnabled(boolean useful)
      {
         enabled = useful;
      }
      
      @Override
      public void onSingleTap(View v, int xDown, int yDown)
      {
         if (xDown < screenWidth - panelWidth)
         {
            setMode(true, ViewMode.PLAYER);
         }
      }
  
      @Override
      public void onSwipeRight(View v, int startX, int startY, int endX, int endY)
      {
         if (enabled)
         {
            setMode(true, ViewMode.PLAYER);
         }
      }
      
      @Override
      public void onSwipeUp(View v, int startX, int startY, int endX, int endY)
      {
         // Up goes to the previous index and down to the next, the same as the arrow buttons,
         // without the natural-zapping switch.
         showChannel(true, nextChannelIndex(false));
      }
      
      @Override
      public void onSwipeDown(View v, int startX, int startY, int endX, int endY)
      {
         showChannel(true, nextChannelIndex(true));
      }
   }
   
   /**
    * One horizontally scrolling strip of LiveEventCell views for a single channel; two instances
    * take turns through liveRows.
    */
   private class LiveRow extends RelativeLayout
   {
      private LeftScroller scroller = null;
      private LinearLayout content = null;
      
      public LiveRow(Context context)
      {
         super(context);
         
         scroller = new LeftScroller(context);
         
         // The scroller fills the row's width and is centred vertically in the panel by
         // gridCellTop.
         RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(gridCellWidth, gridCellHeight);
         params.setMarginStart(gridCellStart);
         params.topMargin = gridCellTop;
         scroller.setLayoutParams(params);
         scroller.setHorizontalScrollBarEnabled(false);
         scroller.setHorizontalFadingEdgeEnabled(false);
         scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
         addView(scroller);
         
         content = new LinearLayout(context);
         // The content fills the scroller's width, so a short list does not shrink its start edge
         // away from the slot column.
         content.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, gridCellHeight));
         content.setOrientation(LinearLayout.HORIZONTAL);
         scroller.addView(content);
      }
      
      public void resetScroll()
      {
         scroller.scrollToEdge();
      }
      
      /**
       * Rebuilds every cell from scratch on each call; a null list leaves the row empty and skips
       * the scroll reset.
       */
      public void setEvents(Context context, DmChannel channel, List<DmEvent> events)
      {
         content.removeAllViews();

         if (events != null)
         {
            // Time and lock state are read once for the whole pass, so every cell in the row is
            // judged against the same moment.
            long now = Clock.getInstance().now();
            boolean locked = ParentalSettings.getInstance().isLocked(channel, null);
            boolean nowAdded = false;
            boolean nextAdded = false;
            for (DmEvent event : events)
            {
               // Ended events are dropped, and on a locked channel the airing event is dropped
               // too, so only future ones remain. Example with now=1000: an event from 900 lasting
               // 200 is kept unless locked; one from 800 lasting 200 ends at 1000 and is dropped.
               if (event.startTime + event.duration > now && (locked == false || event.startTime > now))
               {
                  String label = "";
                  // Only the first airing event gets the now text and only the first future event
                  // the next text; all later cells get an empty label.
                  if (event.startTime <= now && nowAdded == false)
                  {
                     label = EventTextFormatter.getString(R.string.DIC_TIMELINE_NOW);
                     nowAdded = true;
                  }
                  else if (event.startTime > now && nextAdded == false)
                  {
                     label = EventTextFormatter.getString(R.string.DIC_TIMELINE_NEXT);
                     nextAdded = true;
                  }
                  
                  LiveEventCell view = new LiveEventCell(context);
                  LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
                  cellParams.setMarginStart(ClientUiCommon.spacing);
                  view.setLayoutParams(cellParams);
                  view.bind(context, channel, event, label);
                  content.addView(view);
               }
            }
            
            // The scroll reset is posted to the UI handler rather than run inline, so it happens
            // after this call has added all cells to the row.
            uiHandler.post(new Runnable()
            {
               @Override
               public void run()
               {
                  resetScroll();
               }
            });
         }
      }
   }
   
   /**
    * Horizontal scroller that knows which logical edge is its home and can jump straight to it.
    */
   private class EdgeScrollView extends HorizontalScrollView
   {
      private final int direction;
      
      public EdgeScrollView(Context context, int way)
      {
         super(context);
         direction = way;
         // Smooth scrolling is off so fullScroll jumps straight to the edge instead of animating
         // past the cells.
         setSmoothScrollingEnabled(false);
      }
      
      public void scrollToEdge()
      {
         // Under RTL the logical start edge is on the right, so the requested direction is flipped
         // before fullScroll.
         int way = direction;
         if (rtl)
         {
            way = (direction == FOCUS_LEFT ? FOCUS_RIGHT : FOCUS_LEFT);
         }
         
         fullScroll(way);
      }
   }
   
   /**
    * Scroller for NEXT rows. It resets to its start edge and shares its touch stream with
    * nextDragger, so mode gestures keep working over the row.
    */
   private class LeftScroller extends EdgeScrollView
   {
      public LeftScroller(Context context)
      {
         super(context, View.FOCUS_LEFT);
      }
      
      @Override
      public boolean onTouchEvent(MotionEvent ev)
      {
         // The copy is built from raw screen coordinates, so the dragger sees tap and swipe
         // positions in screen space like the other detectors, not relative to the scroller.
         MotionEvent event = MotionEvent.obtain(ev.getDownTime(),
               ev.getEventTime(),
               ev.getAction(),
               ev.getRawX(),
               ev.getRawY(),
               ev.getMetaState());
         
         // -1 (or +1 under RTL) asks whether the row can still scroll back toward its start. At
         // the start edge a right swipe reaches the listener unchanged and returns to PLAYER.
         if (canScrollHorizontally(rtl ? 1 : -1) == false)
         {
            // When no more drag directions are left simply use the other dragger.
            nextDragger.onTouch(touchTarget, event);
         }
         else
         {
            // When we have the possibility of horizontally scrolling disable all other dragger events.
            CatchupDragListener listener = (CatchupDragListener)nextDragger.getListener();
            // The flag is cleared only for this one forwarded event and restored right after, so
            // the row's scroll wins over the mode swipe only while it has room to move.
            listener.setEnabled(false);
            nextDragger.onTouch(touchTarget, event);
            listener.setEnabled(true);
         }
         // The original event still goes to the scroll view, so the row scrolls as usual whatever
         // the dragger did with the copy.
         return super.onTouchEvent(ev);
      }
   }
   
   /**
    * Scroller for CATCHUP rows; it resets to its end edge and gates catchupDragger's left swipe in
    * the same way as LeftScroller.
    */
   private class RightScroller extends EdgeScrollView
   {
      public RightScroller(Context context)
      {
         super(context, View.FOCUS_RIGHT);
      }
      
      @Override
      public boolean onTouchEvent(MotionEvent ev)
      {
         MotionEvent event = MotionEvent.obtain(ev.getDownTime(),
               ev.getEventTime(),
               ev.getAction(),
               ev.getRawX(),
               ev.getRawY(),
               ev.getMetaState());
         
         // +1 (or -1 under RTL) asks whether the row can still scroll toward its end; only at that
         // edge does a left swipe return to PLAYER.
         if (canScrollHorizontally(rtl ? -1 : 1) == false)
         {
            // When no more drag directions are left simply use the other dragger.
            catchupDragger.onTouch(touchTarget, event);
         }
         else
         {
            // When we have the possibility of horizontally scrolling disable all other dragger events.
            NextDragListener listener = (NextDragListener)catchupDragger.getListener();
            listener.setEnabled(false);
            catchupDragger.onTouch(touchTarget, event);
            listener.setEnabled(true);
         }
         return super.onTouchEvent(ev);
      }
   }
   
   /**
    * One tile in a NEXT row: an EventScrollerItem with a horizontally scrolling strip of action
    * buttons laid over it.
    */
   private class LiveEventCell extends RelativeLayout
   {
      private EventScrollerItem eventView = null;
      private HorizontalScrollView scroller = null;
      private LinearLayout actionRow = null;
     
      private DmEvent event = null;
      private DmChannel channel = null;
      private String label = "";
      
      private final int cellWidth = ClientUiCommon.eventCellWidth;
      private final int cellHeight = ClientUiCommon.eventCellHeight;
      /**
       * The action strip is three spacing units narrower than the tile and starts flush with the
       * tile's start edge.
       */
      private final int scrollerWidth = cellWidth - ClientUiCommon.spacing * 3;
      private final int rowHeight = ClientUiCommon.eventActionHeight;
      private final int leftMarginValue = 0;
      private final int topMarginValue = ClientUiCommon.eventActionsTop;
      
      public LiveEventCell(Context context)
      {
         super(context);

         eventView = new EventScrollerItem(context);
         eventView.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
         addView(eventView);
         
         scroller = new HorizontalScrollView(context);
         RelativeLayout.LayoutParams scrollerParams = new RelativeLayout.LayoutParams(scrollerWidth, rowHeight);
         scrollerParams.setMarginStart(leftMarginValue);
         scrollerParams.topMargin = topMarginValue;
         scroller.setLayoutParams(scrollerParams);
         scroller.setHorizontalScrollBarEnabled(false);
         scroller.setHorizontalFadingEdgeEnabled(false);
         scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
         addView(scroller);
         
         actionRow = new LinearLayout(context);
         actionRow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight));
         actionRow.setOrientation(LinearLayout.HORIZONTAL);
         scroller.addView(actionRow);
      }
      
      /**
       * Rebinds the tile in place; onEventUpdated and onChannelUpdated rely on this to refresh
       * cells without rebuilding the row.
       */
      public void bind(Context context, final DmChannel channel, final DmEvent event, String label)
      {
         // clear() recycles the item view and removes the previous action buttons, so rebinding
         // does not stack old buttons.
         clear();
         
         this.event = event;
         this.channel = channel;
         this.label = label;
         
         eventView.setItemSize(cellWidth, cellHeight);
         eventView.bind(this.channel,
                        this.event,
                        this.label,
                        EventScrollerDisplayType.LIVE_CONTENT_TIMELINE,
                        null);
         
         eventView.setOnClickListener(new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               try
               {
                  hostActivity.
                     getNavigationStack().
                     push(ActionMenuScreen.class, Arrays.asList((Serializable)LiveEventCell.this.channel, LiveEventCell.this.event));
               }
               catch (Exception e)
               {
                 ErrorLogger.logException(e);
               }
            }
         });
         
         // Raising the item and then the scroller keeps the action buttons above the item view so
         // they receive taps.
         eventView.bringToFront();
         scroller.bringToFront();
         
         int lines = eventView.getEventScrollerItemTitleLineCount();
         RelativeLayout.LayoutParams scrollerParams = (RelativeLayout.LayoutParams)scroller.getLayoutParams();
         // A title wrapping to more lines pushes the strip down one line height per extra line.
         // Example: 3 lines, line height 20 and eventActionsTop 100 give a top margin of 140.
         int marginTopValue = topMarginValue + (lines > 1 ? (lines-1) * ClientUiCommon.eventTitleLineHeight : 0);
         scrollerParams.topMargin = marginTopValue;
         scroller.setLayoutParams(scrollerParams);
         
         addActions(context, this.channel, this.event);
         
         // This listener replaces the one set above. An event on air starts playback and reopens
         // the overlay in PLAYER mode; any other event opens its action menu.
         View.OnClickListener listener = new View.OnClickListener()
         {
            @Override
            public void onClick(View v)
            {
               if (AppCache.isOnAir(event))
               {
                  PlaybackController.getInstance().playChannel(channel, event);
                  
                  try
                  {
                     hostActivity.getNavigationStack().replace(TimelineScreen.class, Arrays.asList((Serializable)ViewMode.PLAYER));
                  }
                  catch (Exception e)
                  {
                    ErrorLogger.logException(e);
                  }
               }
               else
               {
                  try
                  {
                     hostActivity.
                        getNavigationStack().
                        push(ActionMenuScreen.class, Arrays.asList((Serializable)LiveEventCell.this.channel, LiveEventCell.this.event));
                  }
                  catch (Exception e)
                  {
                    ErrorLogger.logException(e);
                  }
               }
            }
         };
         
         eventView.setOnClickListener(listener);
      }
      
      /**
       * Builds one button per action offered for the event; none are added when ActionHandler
       * offers nothing.
       */
      private void addActions(Context context, DmChannel channel, DmEvent event)
      {
         List<Action.ActionType> actions = new ArrayList<Action.ActionType>();
         // Upcoming and not-upcoming events ask ActionHandler for actions with opposite pairs of
         // boolean flags.
         if (AppCache.isUpcoming(event) == false)
         {
            ActionHandler.addEventActions(channel, event, actions, false, true);
         }
         else
         {
            ActionHandler.addEventActions(channel, event, actions, true, false);
         }
         
         // Sorting by ClientUiCommon.actionOrder gives every action strip the same button order.
         ActionHandler.sortActions(actions, ClientUiCommon.actionOrder);
         
         if (actions.isEmpty() == false)
         {
            final DmChannel actionChannel = channel;
            final DmEvent actionEvent = event;
            
            View.OnClickListener onClickListener = new View.OnClickListener()
            {
               @Override
               public void onClick(View view)
               {
                  // One listener serves every button: the tag set on each button tells perform
                  // which action to run, and the view itself is passed along as a TextView.
                  ActionHandler.perform((Action.ActionType) view.getTag(),
                                        actionChannel,
                                        actionEvent,
                                        null,
                                        null,
                                        (TextView)view,
                                        actionHost);
               }
            };
            
            int leftMarginValue = 0;
            for (Action.ActionType action : actions)
            {
               String titleText = EventTextFormatter.getString(action.titleResId);
               // The rent title is a format string that gets the event price from
               // EventTextFormatter.getPrice.
               if (action == Action.ActionType.RENT)
               {
                  titleText = String.format(EventTextFormatter.getString(action.titleResId), EventTextFormatter.getPrice(event));
               }
               
               ActionButton actionButton = new ActionButton(context, ClientUiCommon.darkButtonStyle);
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
               params.setMarginStart(leftMarginValue);
               actionButton.setLayoutParams(params);
               actionButton.setOnClickListener(onClickListener);
               actionButton.setTag(action);
               actionButton.setText(titleText);

               actionRow.addView(actionButton);
               // Only the first button sits flush; each later one gets a spacing gap at its start.
               leftMarginValue = ClientUiCommon.spacing;
            }
         }
      }
      
      private void clear()
      {
         eventView.onRecycle();
         actionRow.removeAllViews();
      }
      
      public DmChannel getChannel() { return channel; }
      public DmEvent getEvent() { return event; }
      public String getLabel() { return label; }
   }
   
   /**
    * One strip of CatchupEventCell views for a single channel, with a text label shown in place of
    * the strip when the channel has no catchup events.
    */
   private class CatchupRow extends RelativeLayout
   {
      private RightScroller scroller = null;
      private LinearLayout row = null;
      private StyledTextView emptyLabel = null;
      
      public CatchupRow(Context context)
      {
         super(context);
         
         scroller = new RightScroller(context);
         
         RelativeLayout.LayoutParams scrollerParams = new RelativeLayout.LayoutParams(gridCellWidth, gridCellHeight);
         scrollerParams.setMarginStart(gridCellStart);
         scrollerParams.topMargin = gridCellTop;
         scroller.setLayoutParams(scrollerParams);
         scroller.setHorizontalScrollBarEnabled(false);
         scroller.setHorizontalFadingEdgeEnabled(false);
         scroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
         addView(scroller);
         
         row = new LinearLayout(context);
         row.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, gridCellHeight));
         row.setOrientation(LinearLayout.HORIZONTAL);
         scroller.addView(row);
         
         emptyLabel = new StyledTextView(context);
         RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(gridCellWidth, gridCellHeight);
         // The label starts half a slot height below the row top and is indented by
         // emptyLabelMargin.
         emptyParams.setMarginStart(gridCellStart + ClientUiCommon.emptyLabelMargin);
         emptyParams.topMargin = gridCellTop + slotHeight / 2;
         emptyLabel.setLayoutParams(emptyParams);
         emptyLabel.setMaxLines(2);
         emptyLabel.setEllipsize(TextUtils.TruncateAt.END);
         emptyLabel.setIncludeFontPadding(false);
         emptyLabel.setPaddingRelative(0, 0, 0, 0);
         emptyLabel.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
         emptyLabel.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.emptyLabelFont));
         emptyLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.emptyLabelTextSize);
         emptyLabel.setTextColor(ClientUiCommon.darkTextColor.getColor());
         emptyLabel.setUiTextCase(ClientUiCommon.textCase);
         emptyLabel.setText(EventTextFormatter.getString(R.string.DIC_TIMELINE_CATCHUP_NO_INFORMATION));
         addView(emptyLabel);
         
         // Hidden until setEvents receives an empty, non-null list.
         emptyLabel.setVisibility(View.GONE);
      }
      
      public void resetScroll()
      {
         scroller.scrollToEdge();
      }
      
      /**
       * Rebuilds the row; a non-empty list fills the strip, an empty one shows the label, and null
       * only clears the cells and leaves visibility as it was.
       */
      public void setEvents(Context context, DmChannel channel, List<DmEvent> events)
      {
         row.removeAllViews();

         if (events != null)
         {
            if (events.isEmpty() == false)
            {
               // The scroller stays invisible until the posted scroll has moved it to its end
               // edge, so the start of the list never flashes on screen first.
               scroller.setVisibility(View.INVISIBLE);
               emptyLabel.setVisibility(View.GONE);
               
               // With few events the first cell gets a start margin that pushes the group toward
               // the end edge. Example: row 850, slot 100, cell 200, spacing 10, two events: 850 -
               // 100 - 2 * 210 = 330. With many events the value goes negative and is clamped to
               // 0.
               int leftMargin = gridCellWidth - slotWidth - events.size() * (cellWidth + ClientUiCommon.spacing);
               if (leftMargin < 0)
               {
                  leftMargin = 0;
               }
               
               final int lastIndex = events.size() - 1;
               int index = 0;
               for (DmEvent event : events)
               {
                  String label = null;
                  // Only the last event gets the catchup label; the index is advanced inside the
                  // same comparison.
                  if (index++ == lastIndex)
                  {
                     label = EventTextFormatter.getString(R.string.DIC_TIMELINE_CATCHUP);
                  }
                  
                  CatchupEventCell view = new CatchupEventCell(context);
                  LinearLayout.LayoutParams cellParams = new LinearLayout.LayoutParams(cellWidth, cellHeight);
                  cellParams.setMarginStart(leftMargin);
                  cellParams.setMarginEnd(ClientUiCommon.spacing);
                  view.setLayoutParams(cellParams);
                  view.bind(context, channel, event, label);
                  row.addView(view);
                  // Reset after the first cell so the later cells sit side by side.
                  leftMargin = 0;
               }
               
               // Scroll to the end edge first, then reveal the scroller, so the newest events are
               // what appears.
               uiHandler.post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     resetScroll();
                     scroller.setVisibility(View.VISIBLE);
                  }
               });
            }
            else
            {
               scroller.setVisibility(View.GONE);
               emptyLabel.setVisibility(View.VISIBLE);
            }
         }
      }
   }
   
   /**
    * One tile in a CATCHUP row: the same build as LiveEventCell, with catchup actions and a tap
    * that always opens the action menu.
    */
   private class CatchupEventCell extends RelativeLayout
   {
     private EventScrollerItem eventView = null;
     private HorizontalScrollView eventScroller = null;
     private LinearLayout actionRow = null;
    
     private DmEvent event = null;
     private DmChannel channel = null;
     private String label = "";
     
     private final int cellWidth = ClientUiCommon.eventCellWidth;
     private final int cellHeight = ClientUiCommon.eventCellHeight;
     private final int scrollerWidth = cellWidth - ClientUiCommon.spacing * 3;
     private final int rowHeight = ClientUiCommon.eventActionHeight;
     private final int leftMargin = 0;
     private final int topMargin = ClientUiCommon.eventActionsTop;
     
     public CatchupEventCell(Context context)
     {
        super(context);

        eventView = new EventScrollerItem(context);
        eventView.setLayoutParams(new RelativeLayout.LayoutParams(cellWidth, cellHeight));
        addView(eventView);
        
        eventScroller = new HorizontalScrollView(context);
        RelativeLayout.LayoutParams scrollerParams = new RelativeLayout.LayoutParams(scrollerWidth, rowHeight);
        scrollerParams.setMarginStart(leftMargin);
        scrollerParams.topMargin = topMargin;
        eventScroller.setLayoutParams(scrollerParams);
        eventScroller.setHorizontalScrollBarEnabled(false);
        eventScroller.setHorizontalFadingEdgeEnabled(false);
        eventScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
        addView(eventScroller);
        
        actionRow = new LinearLayout(context);
        actionRow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight));
        actionRow.setOrientation(LinearLayout.HORIZONTAL);
        eventScroller.addView(actionRow);
     }
     
     /**
      * Rebinds the tile in place, so onEventUpdated and onChannelUpdated can refresh it without
      * rebuilding the row.
      */
     public void bind(Context context, final DmChannel channel, final DmEvent event, String label)
     {
        clear();
        
        this.event = event;
        this.channel = channel;
        this.label = label;
        
        eventView.setItemSize(cellWidth, cellHeight);
        eventView.bind(channel, event, label, EventScrollerDisplayType.LIVE_CONTENT_TIMELINE, null);
        
        int lines = eventView.getEventScrollerItemTitleLineCount();
        RelativeLayout.LayoutParams scrollerParams = (RelativeLayout.LayoutParams)eventScroller.getLayoutParams();
        // Same line-count shift as in LiveEventCell: each title line beyond the first adds
        // eventTitleLineHeight to the strip's top margin.
        scrollerParams.topMargin = (lines > 1 ? (lines - 1) * ClientUiCommon.eventTitleLineHeight : 0) + topMargin;
        eventScroller.setLayoutParams(scrollerParams);
        
        addActions(context, channel, event);
        
        // Unlike a live tile, tapping here never starts playback; it always opens the event's
        // action menu.
        View.OnClickListener listener = new View.OnClickListener()
        {
           @Override
           public void onClick(View v)
           {
              try
              {
                 hostActivity.
                    getNavigationStack().
                    push(ActionMenuScreen.class,
                         Arrays.asList((Serializable)channel, event));
              }
              catch (Exception e)
              {
                ErrorLogger.logException(e);
              }
           }
        };
        
        eventView.setOnClickListener(listener);
     }
     
     private void addActions(Context context, DmChannel channel, DmEvent event)
     {
        List<Action.ActionType> actions = new ArrayList<Action.ActionType>();
        // Only catchup actions are offered here; no upcoming or live checks are made.
        ActionHandler.addCatchupActions(channel, event, actions);
        if (actions.isEmpty() == false)
        {
           final DmChannel actionChannel = channel;
           final DmEvent actionEvent = event;
           View.OnClickListener onClickListener = new View.OnClickListener()
           {
              @Override
              public void onClick(View view)
              {
                 ActionHandler.perform((Action.ActionType) view.getTag(),
                                       actionChannel,
                                       actionEvent,
                                       null,
                                       null,
                                       (TextView)view,
                                       actionHost);
              }
           };
           
           int leftMarginValue = 0;
           for (Action.ActionType action : actions)
           {
              String titleText = EventTextFormatter.getString(action.titleResId);
              if (action == Action.ActionType.RENT)
              {
                 titleText = String.format(EventTextFormatter.getString(action.titleResId), EventTextFormatter.getPrice(event));
              }
              
              TextView actionButton = new ActionButton(context, ClientUiCommon.darkButtonStyle);
              LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, rowHeight);
              params.setMarginStart(leftMarginValue);
              actionButton.setLayoutParams(params);
              actionButton.setOnClickListener(onClickListener);
              actionButton.setTag(action);
              actionButton.setText(titleText);

              actionRow.addView(actionButton);
              leftMarginValue = ClientUiCommon.spacing;
           }
        }
     }
     
     /**
      * Also clears the stored event, channel and label before bind sets them again.
      */
     private void clear()
     {
        event = null;
        channel = null;
        label = "";
        eventView.onRecycle();
        actionRow.removeAllViews();
     }
     
     public DmChannel getChannel() { return channel; }
     public DmEvent getEvent() { return event; }
     public String getLabel() { return label; }
  }
   
   /**
    * Computes every layout metric, builds the three panels, the arrows and the overlays, and ends
    * in PLAYER mode with the details hidden until data arrives; the first onShown animates to the
    * requested mode.
    */
   public TimelineView(Context c, StackBase.ScreenDescriptor container, ViewMode requestedMode)
   {
      super(c, container);
      
      // Only CATCHUP needs a fallback; NEXT and PLAYER are taken as requested.
      switch (requestedMode)
      {
         case CATCHUP:
            initialMode = ClientFlags.catchupDisabled ? ViewMode.PLAYER : requestedMode;
            break;
         default:
            initialMode = requestedMode;
            break;
      }
      
      screenWidth = ClientUiCommon.timelineWidth;
      screenHeight = ClientUiCommon.timelineHeight;
      // The side panels take 85% of the width; the rest is the strip that holds the mode arrows.
      // Example: width 1000 gives panelWidth 850, titleWidth 595 and contentWidth 255, where the
      // text column starts.
      panelWidth = (int)(screenWidth * 0.85f);
      panelHeight = screenHeight;
      panelTop = (screenHeight - panelHeight) / 2;
      
      titleWidth = (int)(panelWidth * 0.7f);
      titleHeight = ClientUiCommon.statusHeight;
      contentWidth = panelWidth - titleWidth;
      // The status line starts at 40% of the panel height, and the title, airing line and action
      // list stack below it.
      titleTop = (int)(panelHeight * 0.4f);
   
      metaWidth = titleWidth;
      metaHeight = ClientUiCommon.titleTextHeight + ClientUiCommon.spacing * 4;
      contentStart = contentWidth;
      
      // Horizontal layouts get four spacing units below the status line, other layouts two.
      if (ClientUiCommon.isHorizontal())
      {
         metaTop = titleTop + titleHeight + ClientUiCommon.spacing * 4;
      }
      else
      {
         metaTop = titleTop + titleHeight + ClientUiCommon.spacing * 2;
      }
      
      dateWidth = titleWidth;
      dateHeight = ClientUiCommon.airingTimeHeight;
      dateStart = contentWidth;
      dateTop = metaTop + metaHeight + ClientUiCommon.spacing;
      
      arrowSize = ClientUiCommon.infoTextHeight;
      timeStart = contentWidth;
      timeTop = dateTop + dateHeight + ClientUiCommon.spacing * 2;
      
      listWidth = titleWidth;
      listHeight = ClientUiCommon.actionButtonHeight;
      listStart = contentWidth;
      // The action list sits two spacing units lower than timeTop, so the unsubscribed note placed
      // at timeTop shares its band.
      listTop = dateTop + dateHeight + ClientUiCommon.spacing * 4;
      
      posterWidth = ClientUiCommon.posterWidth;
      posterHeight = ClientUiCommon.posterHeight;
      // The poster sits before the text column with a two-spacing gap.
      posterStart = contentStart - posterWidth - ClientUiCommon.spacing * 2;
      if (ClientUiCommon.isHorizontal())
      {
         // Horizontal layouts centre the poster on the title block; other layouts align the
         // poster's bottom edge with it.
         posterTop = metaTop + metaHeight / 2 - posterHeight / 2;
      }
      else
      {
         posterTop = metaTop + metaHeight - posterHeight;
      }
      
      playIconSize = ClientUiCommon.posterLabelHeight;
      // The channel name text is centred vertically on the poster and shown in place of a missing
      // logo.
      playIconTop = posterTop + (posterHeight - playIconSize) / 2;
      
      trickWidth = ClientUiCommon.favoriteButtonWidth;
      trickHeight = metaHeight;
      if (ClientUiCommon.isHorizontal())
      {
         // The favorite button sits before the poster; vertical layouts widen the gap and lift it
         // by one spacing unit.
         channelStart = posterStart - trickWidth - ClientUiCommon.spacing * 2;
         channelTop = metaTop;
      }
      else
      {
         channelStart = posterStart - trickWidth - ClientUiCommon.spacing * 4;
         channelTop = metaTop - ClientUiCommon.spacing;
      }
      
      iconSize = trickWidth;
      trickStart = channelStart;
      trickTop = channelTop;
      
      // Reserves the width of four zero digits in the channel number font for the number view.
      numberWidth = TextMeasurer.measureWidth(IoUtils.repeat("0", 4),
                                              ClientUiCommon.getTypeface(ClientUiCommon.channelNumberFont),
                                              ClientUiCommon.channelNumberTextSize);
      numberHeight = ClientUiCommon.channelNumberHeight;
      if (ClientUiCommon.isHorizontal())
      {
         numberStart = channelStart - numberWidth - ClientUiCommon.spacing;
         numberTop = metaTop + metaHeight / 2 - numberHeight / 2;
      }
      else
      {
         // Vertical layouts use numberHeight as the gap to the favorite button instead of one
         // spacing unit, and shift the number down.
         numberStart = channelStart - numberWidth - numberHeight;
         numberTop = metaTop + metaHeight / 2 - numberHeight + ClientUiCommon.spacing;
      }
      
      // The trickmodes bar spans the panel width in horizontal layouts and the whole width
      // otherwise, centred by trickmodesLeft.
      trickmodesWidth = ClientUiCommon.isHorizontal() ? panelWidth : screenWidth;
      trickmodesHeight = ClientUiCommon.trickmodesHeight;
      trickmodesLeft = (screenWidth - trickmodesWidth) / 2;
      trickmodesTop = 0;
      
      slotWidth = ClientUiCommon.channelSlotWidth;
      slotHeight = ClientUiCommon.channelSlotHeight;
      cellPadding = slotHeight;
      
      // Y positions of the three visible slots in each channel column. The gaps B - A and C - B
      // are reused to park the spare slot one step above A or below C during rotation.
      slotOffsetA = ClientUiCommon.headerHeight / 2 + cellPadding;
      slotOffsetB = panelHeight / 2 + ClientUiCommon.spacing * 8;
      slotOffsetC = panelHeight - (ClientUiCommon.headerHeight / 2 + cellPadding * 2);
      
      liveTitleWidth = slotWidth;
      liveTitleHeight = ClientUiCommon.channelNumberTitleHeight;
      liveTitleStart = 0;
      // Sits just above the middle slot, with a four-spacing gap, and shows the channel number.
      liveTitleTop = slotOffsetB - ClientUiCommon.spacing * 4 - liveTitleHeight;
      
      catchupTitleWidth = slotWidth;
      catchupTitleHeight = ClientUiCommon.posterHeight;
      catchupTitleStart = 0;
      // Sits below the middle slot, with a four-spacing gap, and shows the favorite icon text.
      catchupTitleTop = slotOffsetB + slotHeight + ClientUiCommon.spacing * 4;
      
      liveCellTop = slotOffsetB + slotHeight;
      
      liveIconStart = (slotWidth - iconSize) / 2;
      
      cellWidth = ClientUiCommon.eventCellWidth;
      cellHeight = ClientUiCommon.eventCellHeight;
      gridCellWidth = panelWidth;
      gridCellHeight = cellHeight;
      gridCellStart = 0;
      // Rows are centred vertically in the panel.
      gridCellTop = (panelHeight - gridCellHeight) / 2;

      // Sign applied to every slide offset so the panels move the other way under RTL.
      int direction = (rtl ? -1 : 1);
      
      // Content player animations
      contentPlayerX = 0;
      // Example LTR values with width 1000, panel 850, spacing 10: liveNextX = 860 parks the NEXT
      // panel past the right edge, and catchupNextX = -850 + 150 - 10 = -710 parks the CATCHUP
      // panel to the left.
      liveNextX = direction * (panelWidth + ClientUiCommon.spacing);
      catchupNextX = direction * (-panelWidth + (screenWidth - panelWidth) - ClientUiCommon.spacing);
      rightArrowPlayerX = direction * (panelWidth + ClientUiCommon.spacing);
      leftArrowPlayerX = 0;
      
      // Content next animations
      contentNextX = direction * (-panelWidth + (screenWidth - panelWidth) - ClientUiCommon.spacing);
      // In NEXT, with the same numbers, the live panel sits at x=150 and covers 150..1000, the
      // content panel moves to -710, and the left band stays free for the tap that returns to
      // PLAYER.
      liveNextShowX = (screenWidth - panelWidth) * direction;
      catchupNextHiddenX = direction * (-panelWidth + (screenWidth - panelWidth) - ClientUiCommon.spacing);
      rightArrowNextX = 0;
      leftArrowNextX = 0;

      // Content catchup animations
      contentCatchupX = direction * (panelWidth + ClientUiCommon.spacing);
      // In CATCHUP the content and live panels are moved to 860 in the example, and the catchup
      // panel sits at 0, covering 0..850.
      liveCatchupX = direction * (panelWidth + ClientUiCommon.spacing);
      catchupCatchupX = 0;
      rightArrowCatchupX = direction * (panelWidth + ClientUiCommon.spacing);
      leftArrowCatchupX = direction * (panelWidth + ClientUiCommon.spacing);
      
      initNavigationBar(c);
      
      // CLOSE and BACK are handled here and return true; every other action returns false for
      // default handling.
      navigationBar.setNavigationBarListener(new NavigationBar.NavigationListener()
      {
         @Override
         public boolean onNavigationAction(NavigationBar.NavigationBarAction action, Object data)
         {
            if (action == NavigationBar.NavigationBarAction.CLOSE)
            {
               closing = true;
               // In a side panel, CLOSE only slides back to PLAYER and clears closing again
               // instead of leaving the screen.
               if (mode == ViewMode.NEXT || mode == ViewMode.CATCHUP)
               {
                  setMode(true, ViewMode.PLAYER);
                  closing = false;
                  return true;
               }
               
               try
               {
                  StackBase navigationStack = hostActivity.getNavigationStack();
                  int top = navigationStack.getScreenCount();
                  int steps = 1;
                  // Counts this screen plus each consecutive ActionMenuScreen from index 1 upward,
                  // so those menus go away with it. Example: action menus at 1 and 2 and something
                  // else at 3 give steps = 3.
                  for (int i = 1; i < top && navigationStack.getScreen(i) instanceof ActionMenuScreen; ++i)
                  {
                     ++steps;
                  }
                  
                  navigationStack.popScreens(steps);
               }
               catch (Exception e)
               {
                  ErrorLogger.logException(e);
               }
               return true;
            }
            else if (action == NavigationBar.NavigationBarAction.BACK)
            {
               try
               {
                  // BACK trades the overlay for the action menu of the current channel and event
                  // rather than popping the stack.
                  hostActivity.
                     getNavigationStack().
                     replace(ActionMenuScreen.class,
                             Arrays.asList((Serializable)channel, event));
               }
               catch (Exception e)
               {
                  ErrorLogger.logException(e);
               }
               return true;
            }
            
            return false;
         }
      });
      
      backgroundView = new View(c);
      backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
      // Dims the video behind all panels across the full timeline area.
      backgroundView.setBackgroundColor(ClientUiCommon.getDimmerColor());
      addView(backgroundView);
      
      // With catchup enabled, the details move right by half the side band minus half a slot
      // height, clearing room for the left arrow. Example: (1000 - 850 - 50) / 2 = 50.
      int scrimPadding = ClientFlags.catchupDisabled ? 0 : (screenWidth - panelWidth - slotHeight) / 2;
      
      contentLayout = new RelativeLayout(c);
      // The content panel is screen-wide so setMode can slide it as one piece.
      RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(screenWidth, panelHeight);
      contentParams.topMargin = panelTop;
      contentLayout.setLayoutParams(contentParams);
      addView(contentLayout);
      
      // nextDragger carries the listener that handles NEXT mode and catchupDragger the one for
      // CATCHUP mode; both are built with the extra enabled argument, playerDragger without it.
      nextDragger = new DirectionalDragger(c, true);
      nextDragger.setListener(new CatchupDragListener());

      catchupDragger = new DirectionalDragger(c, true);
      catchupDragger.setListener(new NextDragListener());
      
      playerDragger = new DirectionalDragger(c);
      playerDragger.setListener(new TimelineDragListener());
      // PLAYER's detector is installed first; setMode replaces it on each mode change.
      setOnTouchListener(playerDragger);
      
      // The view the row scrollers pass to the mode detectors, so forwarded events report this
      // screen as their view.
      touchTarget = this;

      statusView = new StyledTextView(c);
      RelativeLayout.LayoutParams statusParams = new RelativeLayout.LayoutParams(titleWidth, titleHeight);
      statusParams.setMarginStart(contentWidth + scrimPadding);
      statusParams.topMargin = titleTop;
      statusView.setLayoutParams(statusParams);
      statusView.setMaxLines(1);
      statusView.setLines(1);
      statusView.setEllipsize(TextUtils.TruncateAt.END);
      statusView.setIncludeFontPadding(false);
      statusView.setPaddingRelative(0, 0, 0, 0);
      statusView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      statusView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.statusFont));
      statusView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.statusTextSize);
      statusView.setTextColor(ClientUiCommon.lightTextColor.getColor());
      statusView.setUiTextCase(ClientUiCommon.textCase);
      contentLayout.addView(statusView);

      titleView = new StyledTextView(c);
      RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(metaWidth, metaHeight);
      titleParams.setMarginStart(contentStart + scrimPadding);
      titleParams.topMargin = metaTop;
      titleView.setLayoutParams(titleParams);
      titleView.setMaxLines(1);
      titleView.setLines(1);
      titleView.setEllipsize(TextUtils.TruncateAt.END);
      titleView.setIncludeFontPadding(false);
      titleView.setPaddingRelative(0, 0, 0, 0);
      titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      titleView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.titleFont));
      titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.titleTextSize);
      titleView.setTextColor(ClientUiCommon.lightTextColor.getColor());
      contentLayout.addView(titleView);
      
      airingTimeView = new StyledTextView(c);
      RelativeLayout.LayoutParams dateParams = new RelativeLayout.LayoutParams(dateWidth, dateHeight);
      dateParams.setMarginStart(dateStart + scrimPadding);
      dateParams.topMargin = dateTop;
      airingTimeView.setLayoutParams(dateParams);
      airingTimeView.setMaxLines(1);
      airingTimeView.setLines(1);
      airingTimeView.setEllipsize(TextUtils.TruncateAt.END);
      airingTimeView.setIncludeFontPadding(false);
      airingTimeView.setPaddingRelative(0, 0, 0, 0);
      airingTimeView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
      contentLayout.addView(airingTimeView);

      eventScroller = new HorizontalScrollView(c);
      RelativeLayout.LayoutParams scrollerParams = new RelativeLayout.LayoutParams(listWidth, listHeight);
      scrollerParams.setMarginStart(listStart + scrimPadding);
      scrollerParams.topMargin = listTop;
      eventScroller.setLayoutParams(scrollerParams);
      eventScroller.setHorizontalScrollBarEnabled(false);
      eventScroller.setHorizontalFadingEdgeEnabled(false);
      eventScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
      contentLayout.addView(eventScroller);
      
      RelativeLayout.LayoutParams infoParams = new RelativeLayout.LayoutParams(
         RelativeLayout.LayoutParams.WRAP_CONTENT, arrowSize + ClientUiCommon.spacing * 2);
      infoParams.setMarginStart(timeStart + scrimPadding);
      infoParams.topMargin = timeTop;
      // The unsubscribed note shares timeTop with the action list band; updateSubscriptionInfo
      // toggles it.
      unsubscribedText = ClientUiCommon.createUnsubscribedTextView(infoParams, c, false);
      contentLayout.addView(unsubscribedText);
      
      actionRow = new LinearLayout(c);
      
      // The row wraps its content, so the scroller only scrolls when the buttons overflow
      // listWidth.
      actionRow.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, listHeight));
      actionRow.setOrientation(LinearLayout.HORIZONTAL);
      eventScroller.addView(actionRow);

      favoriteButton = new StyledTextView(c);
      RelativeLayout.LayoutParams trickParams = new RelativeLayout.LayoutParams(trickWidth, trickHeight);
      trickParams.setMarginStart(channelStart + scrimPadding);
      trickParams.topMargin = channelTop;
      favoriteButton.setLayoutParams(trickParams);
      favoriteButton.setMaxLines(1);
      favoriteButton.setLines(1);
      favoriteButton.setEllipsize(TextUtils.TruncateAt.END);
      favoriteButton.setIncludeFontPadding(false);
      favoriteButton.setPaddingRelative(0, 0, 0, 0);
      favoriteButton.setGravity(Gravity.CENTER);
      favoriteButton.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.buttonFont));
      favoriteButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.buttonTextSize);
      favoriteButton.setTextColor(ClientUiCommon.lightTextColor.getColor());
      favoriteButton.setUiTextCase(ClientUiCommon.textCase);
      favoriteButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // The tag chosen in setupTitleActions decides whether this press adds or removes the
            // favorite.
            ActionHandler.perform((Action.ActionType)v.getTag(), channel, event, null, nextEvent, (TextView)v, actionHost);
         }
      });
      contentLayout.addView(favoriteButton);

      RelativeLayout.LayoutParams trickImageParams = new RelativeLayout.LayoutParams(trickWidth, trickHeight);
      trickImageParams.setMarginStart(channelStart + scrimPadding);
      trickImageParams.topMargin = channelTop;
      // Shares the favorite button's box; when the channel is not entitled setupTitleActions hides
      // the button and updateSubscriptionInfo shows this icon there.
      lockIcon = ClientUiCommon.createUnsubscribedImageView(trickImageParams, c, false);
      contentLayout.addView(lockIcon);
      
      posterView = new PosterImageView(c)
      {
         @Override
         protected void drawContent(Canvas canvas)
         {
            // Draws nothing while the poster has no height; otherwise the bitmap when one is
            // loaded, and the placeholder until then.
            if (bounds.height() > 0)
            {
               if (bitmap != null && imageRect.height() > 0)
               {
                  canvas.drawBitmap(bitmap, null, imageRect, null);
               }
               else
               {
                  drawPlaceholder(canvas);
               }
            }
         }
      };
      RelativeLayout.LayoutParams posterParams = new RelativeLayout.LayoutParams(posterWidth, posterHeight);
      posterParams.setMarginStart(posterStart + scrimPadding);
      posterParams.topMargin = posterTop;
      posterView.setLayoutParams(posterParams);
      posterView.setImageIsCentered(true);
      contentLayout.addView(posterView);

      channelNameView = new TextView(c);
      RelativeLayout.LayoutParams channelNameParams = new RelativeLayout.LayoutParams(posterWidth, playIconSize);
      channelNameParams.setMarginStart(posterStart + scrimPadding);
      channelNameParams.topMargin = playIconTop;
      channelNameView.setLayoutParams(channelNameParams);
      channelNameView.setMaxLines(1);
      channelNameView.setLines(1);
      channelNameView.setEllipsize(TextUtils.TruncateAt.END);
      channelNameView.setIncludeFontPadding(false);
      channelNameView.setPaddingRelative(0, 0, 0, 0);
      channelNameView.setGravity(Gravity.CENTER);
      channelNameView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.posterLabelFont));
      channelNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.posterLabelTextSize);
      channelNameView.setTextColor(ClientUiCommon.lightTextColor.getColor());
      contentLayout.addView(channelNameView);

      channelNumberView = new TextView(c);
      RelativeLayout.LayoutParams numberParams = new RelativeLayout.LayoutParams(
         numberWidth, numberHeight * 3 + ClientUiCommon.spacing * 2);
      numberParams.setMarginStart(numberStart + scrimPadding);
      numberParams.topMargin = numberTop - (numberHeight + ClientUiCommon.spacing);
      channelNumberView.setLayoutParams(numberParams);
      channelNumberView.setMaxLines(1);
      channelNumberView.setLines(1);
      channelNumberView.setEllipsize(TextUtils.TruncateAt.END);
      channelNumberView.setIncludeFontPadding(false);
      channelNumberView.setPaddingRelative(0, 0, 0, 0);
      channelNumberView.setCompoundDrawablePadding(ClientUiCommon.spacing);
      channelNumberView.setGravity(Gravity.CENTER);
      channelNumberView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.channelNumberFont));
      channelNumberView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.channelNumberTextSize);
      channelNumberView.setTextColor(ClientUiCommon.lightTextColor.getColor());
      contentLayout.addView(channelNumberView);
      
      channelListStart = numberStart + scrimPadding - ClientUiCommon.spacing;
      if (ClientUiCommon.isHorizontal())
      {
         // The button runs from channelListStart to the text column, stopping five spacings short
         // in horizontal layouts and one otherwise.
         channelListWidth = (scrimPadding + contentStart) - channelListStart - ClientUiCommon.spacing * 5;
      }
      else
      {
         channelListWidth = (scrimPadding + contentStart) - channelListStart - ClientUiCommon.spacing;
      }
      
      channelListButton = new ActionButton(c, ClientUiCommon.lightButtonStyle);
      RelativeLayout.LayoutParams channelListParams = new RelativeLayout.LayoutParams(channelListWidth, listHeight);
      channelListParams.setMarginStart(channelListStart);
      channelListParams.topMargin = listTop;
      channelListButton.setLayoutParams(channelListParams);
      channelListButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            try
            {
               // Opens the zap list on top of this screen, which covers it; onScreenUncovered
               // redraws the columns when it returns.
               hostActivity.getNavigationStack().push(ZapListScreen.class, null);
            }
            catch (Exception e)
            {
               ErrorLogger.logException(e);
            }
         }
      });
      channelListButton.setText(EventTextFormatter.getString(R.string.DIC_TIMELINE_CHANNEL_LIST));
      contentLayout.addView(channelListButton);
      
      trickmodesBar = new TrickmodesView(c, TrickmodesView.DisplayMode.TIMELINE);
      RelativeLayout.LayoutParams trickmodesParams = new RelativeLayout.LayoutParams(trickmodesWidth, trickmodesHeight);
      trickmodesParams.leftMargin = trickmodesLeft; 
      trickmodesParams.topMargin = trickmodesTop;
      // Positioned with a plain left margin, not a start margin, so the bar is not mirrored under
      // RTL.
      trickmodesParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      
      trickmodesBar.setLayoutParams(trickmodesParams);
      trickmodesBar.setTrickmodesListener(trickmodesListener);
      trickmodesBar.setBackgroundColor(Color.TRANSPARENT);
      contentLayout.addView(trickmodesBar);
      
      scrimView = new View(c);
      scrimView.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenHeight));
      scrimView.setBackgroundColor(ClientUiCommon.getDimmerColor());
      // Clickable so taps outside the popup subtitles panel close it instead of reaching the views
      // below.
      scrimView.setClickable(true);
      scrimView.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            setSubtitlesVisible(false);
         }
      });
      addView(scrimView);
      
      // Horizontal layouts use a popup panel anchored to the bar's subtitles button; others use a
      // panel that covers the whole screen.
      if (ClientUiCommon.isHorizontal())
      {
         subtitlesPanel = new TrickmodesView.PopupSubtitlesPanel(c);
         subtitlesPanel.setLayoutParams(new RelativeLayout.LayoutParams(ClientUiCommon.subtitlesPopupWidth, RelativeLayout.LayoutParams.WRAP_CONTENT));
      }
      else
      {
         subtitlesPanel = new TrickmodesView.FullscreenSubtitlesPanel(c);
         subtitlesPanel.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
      }
      subtitlesPanel.setTrickmodesListener(trickmodesListener);
      addView(subtitlesPanel);
      
      subtitlesButton = trickmodesBar.createSubtitlesButton(c);
      // A 1x1 placeholder; updatePopupSubtitles moves it over the bar's own subtitles button so it
      // can be tapped above the scrim.
      subtitlesButton.setLayoutParams(new RelativeLayout.LayoutParams(1, 1));
      subtitlesButton.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            handleTrickmode(TrickmodesView.Trickmode.SUBTITLES);
         }
      });
      addView(subtitlesButton);
            
      liveContainer = new RelativeLayout(c);
      RelativeLayout.LayoutParams liveParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
      liveParams.topMargin = panelTop;
      liveContainer.setLayoutParams(liveParams);
      ClientUiCommon.setBackgroundGradient(liveContainer, ClientUiCommon.panelGradient);
      addView(liveContainer);

      int rowCount = liveRows.length;
      for (int i = 0; i < rowCount; ++i)
      {
         LiveRow row = new LiveRow(c);
         RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
            panelWidth - slotWidth, panelHeight);
         rowParams.setMarginStart(slotWidth);
         row.setLayoutParams(rowParams);
         liveContainer.addView(row);
         liveRows[i] = row;
      }
      
      centerTitleView = new StyledTextView(c);
      RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(liveTitleWidth, liveTitleHeight);
      centerParams.setMarginStart(liveTitleStart);
      centerParams.topMargin = liveTitleTop;
      centerTitleView.setLayoutParams(centerParams);
      centerTitleView.setMaxLines(1);
      centerTitleView.setLines(1);
      centerTitleView.setEllipsize(TextUtils.TruncateAt.END);
      centerTitleView.setIncludeFontPadding(false);
      centerTitleView.setPaddingRelative(0, 0, 0, 0);
      centerTitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
      centerTitleView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.channelNumberFont));
      centerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.channelNumberTitleTextSize);
      centerTitleView.setTextColor(ClientUiCommon.darkTextColor.getColor());
      centerTitleView.setUiTextCase(ClientUiCommon.textCase);
      liveContainer.addView(centerTitleView);
      
      prevTitleView = new StyledTextView(c);
      RelativeLayout.LayoutParams prevParams = new RelativeLayout.LayoutParams(catchupTitleWidth, catchupTitleHeight);
      prevParams.setMarginStart(catchupTitleStart);
      prevParams.topMargin = catchupTitleTop;
      prevTitleView.setLayoutParams(prevParams);
      prevTitleView.setMaxLines(1);
      prevTitleView.setLines(1);
      prevTitleView.setEllipsize(TextUtils.TruncateAt.END);
      prevTitleView.setIncludeFontPadding(false);
      prevTitleView.setPaddingRelative(0, 0, 0, 0);
      prevTitleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      prevTitleView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.buttonFont));
      prevTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.buttonTextSize);
      prevTitleView.setTextColor(ClientUiCommon.darkTextColor.getColor());
      prevTitleView.setUiTextCase(ClientUiCommon.textCase);
      liveContainer.addView(prevTitleView);

      RelativeLayout.LayoutParams liveIconParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
      liveIconParams.setMarginStart(liveIconStart);
      liveIconParams.topMargin = liveCellTop;
      liveLockIcon = ClientUiCommon.createUnsubscribedImageView(liveIconParams, c, true);
      liveContainer.addView(liveLockIcon);
      
      int cellCount = liveCells.length;
      for (int i = 0; i < cellCount; ++i)
      {
         PosterImageView cell = new PosterImageView(c)
         {
            @Override
            protected void drawContent(Canvas canvas)
            {
               // Unlike the poster, slot cells draw nothing without a bitmap; the text title
               // underneath shows the channel name instead.
               if (bounds.height() > 0 && bitmap != null && imageRect.height() > 0)
               {
                  canvas.drawBitmap(bitmap, null, imageRect, null);
               }
            }
         };
         
         cell.setLayoutParams(new RelativeLayout.LayoutParams(slotWidth, slotHeight));
         cell.setImageIsCentered(true);
         liveContainer.addView(cell);
         // Slots are placed with translationY so showChannel can animate them by changing the same
         // property.
         if (i == 0)
         {
            cell.setTranslationY(slotOffsetA);
         }
         else if (i == 1)
         {
            cell.setTranslationY(slotOffsetB);
         }
         else if (i == 2)
         {
            cell.setTranslationY(slotOffsetC);
         }
         else
         {
            cell.setVisibility(View.GONE);
         }
         
         TextView title = new TextView(c);
         title.setLayoutParams(new RelativeLayout.LayoutParams(slotWidth, slotHeight));
         title.setMaxLines(1);
         title.setLines(1);
         title.setEllipsize(TextUtils.TruncateAt.END);
         title.setIncludeFontPadding(false);
         title.setPaddingRelative(0, 0, 0, 0);
         title.setGravity(Gravity.CENTER);
         title.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.slotLabelFont));
         title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.slotLabelTextSize);
         title.setTextColor(ClientUiCommon.darkTextColor.getColor());
         liveContainer.addView(title);
         if (i == 0)
         {
            title.setTranslationY(slotOffsetA);
         }
         else if (i == 1)
         {
            title.setTranslationY(slotOffsetB);
         }
         else if (i == 2)
         {
            title.setTranslationY(slotOffsetC);
         }
         else
         {
            title.setVisibility(View.GONE);
         }
         liveTitles[i] = title;
         
         liveCells[i] = cell;
      }
      
      upArrowTop = ClientUiCommon.headerHeight / 2;
      downArrowTop = panelHeight - (ClientUiCommon.headerHeight / 2 + slotHeight * 2);
      
      upArrow = new ImageView(c);
      RelativeLayout.LayoutParams upArrowParams = new RelativeLayout.LayoutParams(slotWidth, slotHeight * 2);
      upArrowParams.topMargin = upArrowTop;
      upArrow.setLayoutParams(upArrowParams);
      upArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
      // Bottom padding of one slot height keeps the arrow image in the upper half of its
      // double-height box; the down arrow uses top padding for the mirror layout.
      upArrow.setPaddingRelative(0, 0, 0, slotHeight);
      upArrow.setImageResource(R.drawable.timeline_arrow_up);
      upArrow.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            // Up steps to the previous index, down to the next, matching the vertical swipes in
            // NEXT mode.
            showChannel(true, nextChannelIndex(false));
         }
      });
      upArrow.setColorFilter(ClientUiCommon.darkTextColor.getColor());
      liveContainer.addView(upArrow);

      downArrow = new ImageView(c);
      RelativeLayout.LayoutParams bottomArrowParams = new RelativeLayout.LayoutParams(slotWidth, slotHeight * 2);
      bottomArrowParams.topMargin = downArrowTop;
      downArrow.setLayoutParams(bottomArrowParams);
      downArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
      downArrow.setPaddingRelative(0, slotHeight, 0, 0);
      downArrow.setImageResource(R.drawable.timeline_arrow_down);
      downArrow.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            showChannel(true, nextChannelIndex(true));
         }
      });
      downArrow.setColorFilter(ClientUiCommon.darkTextColor.getColor());
      liveContainer.addView(downArrow);
      
      catchupContainer = new RelativeLayout(c);
      RelativeLayout.LayoutParams catchupParams = new RelativeLayout.LayoutParams(panelWidth, panelHeight);
      catchupParams.topMargin = panelTop;
      catchupContainer.setLayoutParams(catchupParams);
      ClientUiCommon.setBackgroundGradient(catchupContainer, ClientUiCommon.panelGradient);
      // The container is always built and filled, so setMode can set its alpha and translation
      // without checks, but it is attached only when catchup is enabled.
      if (ClientFlags.catchupDisabled == false)
      {
         addView(catchupContainer);
      }
      
      rowCount = catchupRows.length;
      for (int i = 0; i < rowCount; ++i)
      {
         CatchupRow row = new CatchupRow(c);
         RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
            panelWidth - slotWidth, panelHeight);
         // Catchup rows keep the slot column free at their end instead of their start.
         rowParams.setMarginEnd(slotWidth);
         row.setLayoutParams(rowParams);
         catchupContainer.addView(row);
         catchupRows[i] = row;
      }
      
      rightTitleView = new StyledTextView(c);
      RelativeLayout.LayoutParams titleCatchParams = new RelativeLayout.LayoutParams(liveTitleWidth, liveTitleHeight);
      // The number and favorite labels of this column are mirrored to the end side of the panel.
      titleCatchParams.setMarginStart(panelWidth - liveTitleWidth - liveTitleStart);
      titleCatchParams.topMargin = liveTitleTop;
      rightTitleView.setLayoutParams(titleCatchParams);
      rightTitleView.setMaxLines(1);
      rightTitleView.setLines(1);
      rightTitleView.setEllipsize(TextUtils.TruncateAt.END);
      rightTitleView.setIncludeFontPadding(false);
      rightTitleView.setPaddingRelative(0, 0, 0, 0);
      rightTitleView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
      rightTitleView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.channelNumberFont));
      rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.channelNumberTitleTextSize);
      rightTitleView.setTextColor(ClientUiCommon.darkTextColor.getColor());
      rightTitleView.setUiTextCase(ClientUiCommon.textCase);
      catchupContainer.addView(rightTitleView);
      
      nextTitleView = new StyledTextView(c);
      RelativeLayout.LayoutParams nextParams = new RelativeLayout.LayoutParams(catchupTitleWidth, catchupTitleHeight);
      nextParams.setMarginStart(panelWidth - catchupTitleWidth - catchupTitleStart);
      nextParams.topMargin = catchupTitleTop;
      nextTitleView.setLayoutParams(nextParams);
      nextTitleView.setMaxLines(1);
      nextTitleView.setLines(1);
      nextTitleView.setEllipsize(TextUtils.TruncateAt.END);
      nextTitleView.setIncludeFontPadding(false);
      nextTitleView.setPaddingRelative(0, 0, 0, 0);
      nextTitleView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
      nextTitleView.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.buttonFont));
      nextTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.buttonTextSize);
      nextTitleView.setTextColor(ClientUiCommon.darkTextColor.getColor());
      nextTitleView.setUiTextCase(ClientUiCommon.textCase);
      catchupContainer.addView(nextTitleView);
      
      cellCount = catchupCells.length;
      for (int i = 0; i < cellCount; ++i)
      {
         PosterImageView cell = new PosterImageView(c)
         {
            @Override
            protected void drawContent(Canvas canvas)
            {
               if (bounds.height() > 0 && bitmap != null && imageRect.height() > 0)
               {
                  canvas.drawBitmap(bitmap, null, imageRect, null);
               }
            }
         };
         
         RelativeLayout.LayoutParams cellParams = new RelativeLayout.LayoutParams(slotWidth, slotHeight);
         // Catchup slots sit in the column at the panel's end edge.
         cellParams.setMarginStart(panelWidth - slotWidth);
         cell.setLayoutParams(cellParams);
         cell.setImageIsCentered(true);
         catchupContainer.addView(cell);
         if (i == 0)
         {
            cell.setTranslationY(slotOffsetA);
         }
         else if (i == 1)
         {
            cell.setTranslationY(slotOffsetB);
         }
         else if (i == 2)
         {
            cell.setTranslationY(slotOffsetC);
         }
         else
         {
            cell.setVisibility(View.GONE);
         }
         
         TextView title = new TextView(c);
         RelativeLayout.LayoutParams cellTitleParams = new RelativeLayout.LayoutParams(slotWidth, slotHeight);
         cellTitleParams.setMarginStart(panelWidth - slotWidth);
         title.setLayoutParams(cellTitleParams);
         title.setMaxLines(1);
         title.setLines(1);
         title.setEllipsize(TextUtils.TruncateAt.END);
         title.setIncludeFontPadding(false);
         title.setPaddingRelative(0, 0, 0, 0);
         title.setGravity(Gravity.CENTER);
         title.setTypeface(ClientUiCommon.getTypeface(ClientUiCommon.slotLabelFont));
         title.setTextSize(TypedValue.COMPLEX_UNIT_PX, ClientUiCommon.slotLabelTextSize);
         title.setTextColor(ClientUiCommon.darkTextColor.getColor());
         catchupContainer.addView(title);
         if (i == 0)
         {
            title.setTranslationY(slotOffsetA);
         }
         else if (i == 1)
         {
            title.setTranslationY(slotOffsetB);
         }
         else if (i == 2)
         {
            title.setTranslationY(slotOffsetC);
         }
         else
         {
            title.setVisibility(View.GONE);
         }
         catchupTitles[i] = title;
         
         catchupCells[i] = cell;
      }
      
      catchupUpArrow = new ImageView(c);
      RelativeLayout.LayoutParams catchupUpParams = new RelativeLayout.LayoutParams(slotWidth, slotHeight * 2);
      catchupUpParams.topMargin = upArrowTop;
      catchupUpParams.setMarginStart(panelWidth - slotWidth);
      catchupUpArrow.setLayoutParams(catchupUpParams);
      catchupUpArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
      catchupUpArrow.setPaddingRelative(0, 0, 0, slotHeight);
      catchupUpArrow.setImageResource(R.drawable.timeline_arrow_up);
      catchupUpArrow.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            showCatchupChannel(true, nextCatchupIndex(false));
         }
      });
      catchupUpArrow.setColorFilter(ClientUiCommon.darkTextColor.getColor());
      catchupContainer.addView(catchupUpArrow);

      catchupDownArrow = new ImageView(c);
      RelativeLayout.LayoutParams catchupDownParams = new RelativeLayout.LayoutParams(slotWidth, slotHeight * 2);
      catchupDownParams.topMargin = downArrowTop;
      catchupDownParams.setMarginStart(panelWidth - slotWidth);
      catchupDownArrow.setLayoutParams(catchupDownParams);
      catchupDownArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
      catchupDownArrow.setPaddingRelative(0, slotHeight, 0, 0);
      catchupDownArrow.setImageResource(R.drawable.timeline_arrow_down);
      catchupDownArrow.setOnClickListener(new View.OnClickListener()
      {
         @Override
         public void onClick(View v)
         {
            showCatchupChannel(true, nextCatchupIndex(true));
         }
      });
      catchupDownArrow.setColorFilter(ClientUiCommon.darkTextColor.getColor());
      catchupContainer.addView(catchupDownArrow);
      
      // Padding shrinks the arrow image to roughly a slotHeight square centred in the side band.
      // Example: (1000 - 850 - 50) / 2 = 50 on each side.
      int arrowPaddingX = (screenWidth - panelWidth - slotHeight) / 2;
      int arrowPaddingY = (panelHeight - slotHeight) / 2;
      
      rightArrow = new ImageView(c);
      RelativeLayout.LayoutParams rightArrowParams = new RelativeLayout.LayoutParams(screenWidth - panelWidth, panelHeight);
      rightArrowParams.topMargin = panelTop;
      // Both arrows start at the left edge with a plain left margin and are given to
      // BidiUtils.mirrorView with the screen width; setMode then moves them with translationX.
      rightArrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      rightArrow.setLayoutParams(rightArrowParams);
      rightArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
      rightArrow.setPaddingRelative(arrowPaddingX, arrowPaddingY, arrowPaddingX, arrowPaddingY);
      rightArrow.setImageResource(R.drawable.timeline_arrow_right);
      rightArrow.setColorFilter(ClientUiCommon.lightTextColor.getColor());
      BidiUtils.mirrorView(rightArrow, screenWidth);
      addView(rightArrow);

      arrowPaddingX = (screenWidth - panelWidth - slotHeight) / 2;
      arrowPaddingY = (panelHeight - slotHeight) / 2;
      leftArrow = new ImageView(c);
      RelativeLayout.LayoutParams leftArrowParams = new RelativeLayout.LayoutParams(screenWidth - panelWidth, panelHeight);
      leftArrowParams.topMargin = panelTop;
      leftArrowParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      leftArrow.setLayoutParams(leftArrowParams);
      leftArrow.setScaleType(ImageView.ScaleType.FIT_CENTER);
      leftArrow.setPaddingRelative(arrowPaddingX, arrowPaddingY, arrowPaddingX, arrowPaddingY);
      
      leftArrow.setImageResource(R.drawable.timeline_arrow_left);
      leftArrow.setColorFilter(ClientUiCommon.lightTextColor.getColor());
      // Without catchup the left arrow is never attached, though setMode still updates its
      // properties.
      if (ClientFlags.catchupDisabled == false)
      {
         BidiUtils.mirrorView(leftArrow, screenWidth);
         addView(leftArrow);
      }
      
      ViewTracker viewRegistry = ViewTracker.getInstance();
      // Registration only happens when a ViewTracker instance exists; the string keys name the
      // arrows, airing time, title, number and status views for tracking.
      if (viewRegistry != null)
      {
         viewRegistry.register(upArrow, new ViewTracker.TrackingItem("upImageView", true));
         viewRegistry.register(downArrow, new ViewTracker.TrackingItem("downImageView", true));
         viewRegistry.register(catchupUpArrow, new ViewTracker.TrackingItem("upImageViewCatchup", true));
         viewRegistry.register(catchupDownArrow, new ViewTracker.TrackingItem("downImageViewCatchup", true));
         viewRegistry.register(airingTimeView, new ViewTracker.TrackingItem("airing_time", false));
         viewRegistry.register(titleView, new ViewTracker.TrackingItem("info_title", true));
         viewRegistry.register(channelNumberView, new ViewTracker.TrackingItem("LCN", true));
         viewRegistry.register(statusView, new ViewTracker.TrackingItem("event_status", true));
      }
      
      onViewsCreated(c);
      
      // Drawing order: content and navigation bar above the side containers and arrows added
      // earlier.
      contentLayout.bringToFront();
      navigationBar.bringToFront();
      
      scrimView.setVisibility(View.GONE);
      subtitlesPanel.setVisibility(View.GONE);
      subtitlesButton.setVisibility(View.GONE);
      
      // Detail views start hidden; updateDetails makes them visible once data is set.
      setViewsVisible(false, false, statusView, titleView, airingTimeView, favoriteButton, posterView, channelNameView, channelNumberView, channelListButton, eventScroller);
      // Lays PLAYER out directly; the animation to initialMode waits for the first onShown.
      setMode(false, ViewMode.PLAYER);
      // setMode just armed the auto-hide timer; it is cancelled because the screen is not shown
      // yet, and onShown schedules it again.
      cancelAutoHide();
      // Registered for the view's lifetime and removed in onDetach, unlike the EventBus and
      // orientation listeners tied to visibility.
      ParentalSettings.getInstance().addListener(lockListener);
   }
   
   @Override
   public void onShow(OverlayScreen overlayScreen, ScreenStack.TransitionType transition)
   {
      super.onShow(overlayScreen, transition);
      trickmodesBar.onWillAppear();
      
      // Video keeps its full size behind the overlay instead of shrinking into a window.
      PlaybackController.getInstance().setVideoLayout(false, 0, 0, ClientUiCommon.videoWidth, ClientUiCommon.videoHeight);
   }
   
   @Override
   public void onShown(OverlayScreen overlayScreen, ScreenStack.TransitionType transition)
   {
      // Read before super.onShown, so the value reflects the state before the base class handles
      // this show.
      boolean wasPending = this.isFirstShow;
      super.onShown(overlayScreen, transition);

      EventBus.getInstance().addListener(playbackListener);
      trickmodesBar.onDidAppear();
      
      if (ClientUiCommon.isHorizontal() == false)
      {
         OrientationManager.getInstance().addListener(orientationListener);
      }
      
      if (wasPending)
      {
         // Only the first show animates to the requested mode; later shows keep the current mode.
         setMode(true, initialMode);
      }
      
      scheduleAutoHide();
   }

   @Override
   public void onWillDisappear()
   {
      // Paired with the add in onShown, so activity events stop touching the timer once the screen
      // starts to go away.
      EventBus.getInstance().removeListener(playbackListener);
      
      cancelAutoHide();
      dismissOverlays();
      trickmodesBar.onWillDisappear();
      
      if (ClientUiCommon.isHorizontal() == false)
      {
         OrientationManager.getInstance().removeListener(orientationListener);
      }
      super.onWillDisappear();
   }
   
   @Override
   public void onHide(OverlayScreen overlayScreen, ScreenStack.TransitionType transition)
   {
      trickmodesBar.onDidDisappear();
      super.onHide(overlayScreen, transition);
   }

   @Override
   public void onDetach()
   {
      // Also removes the listeners added in initOnce and the constructor, so this view stops
      // receiving cache and lock updates.
      EventBus.getInstance().removeListener(playbackListener);
      
      AppCache.getInstance().removeEventReplaceListener(eventListener);
      AppCache.getInstance().removeChannelReplaceListener(channelReplaceListener);
      AppCache.getInstance().removePairListener(pairListListener);
      ParentalSettings.getInstance().removeListener(lockListener);
      
      cancelAutoHide();
      dismissOverlays();
      // Releases the poster image once the view is detached.
      posterView.reset();
   }
   
   @Override
   public void onScreenUncovered()
   {
      super.onScreenUncovered();
      
      // Resetting the stored index to the sentinel makes the next show call differ from it, so
      // each column redraws at the same channel and picks up changes made while covered.
      int index = channelIndex;
      channelIndex = Integer.MIN_VALUE;
      
      showChannel(false, index);

      index = catchupIndex;
      catchupIndex = Integer.MIN_VALUE;
      
      // showCatchupChannel returns early when catchup is disabled, leaving the catchup index at
      // the sentinel.
      showCatchupChannel(false, index);
      
      scheduleAutoHide();
   }
   
   @Override
   public void onScreenCovered()
   {
      cancelAutoHide();
      super.onScreenCovered();
   }
   
   @Override
   public boolean handleBack()
   {
      // While a pin prompt is up, back goes to its stack and that result is returned; every other
      // branch returns true.
      if (pincodeMode)
      {
         return screenStack.handleBack();
      }
      
      // Order of precedence: close subtitles, then the menu, then leave a side panel, and only
      // from PLAYER leave for the action menu.
      if (subtitlesOn)
      {
         setSubtitlesVisible(false);
      }
      else if (menuOpen)
      {
         dismissMenu(true, true);
      }
      else if (mode != ViewMode.PLAYER)
      {
         setMode(true, ViewMode.PLAYER);
      }
      else
      {
         try
         {
            hostActivity.
               getNavigationStack().
               replace(ActionMenuScreen.class,
                       Arrays.asList((Serializable)channel, event));
         }
         catch (Exception e)
         {
            ErrorLogger.logException(e);
         }
      }
      
      return true;
   }

   @Override
   public void export(JsonGenerator generator, Rect bounds)
   {
   }
   
   @Override
   public String getContentViewName()
   {
      // Name used for tracking: "pincode" whenever a pin prompt is up, otherwise one name per
      // mode, with NEXT reported as "timeline".
      return pincodeMode ? "pincode" : mode == ViewMode.PLAYER ? "infolayer" : mode == ViewMode.CATCHUP ? "timeline_catchup" : "timeline";
   }

   @Override
   protected void onOverlayShown()
   {
      super.onOverlayShown();
      
      // An overlay pauses the auto-hide timer, and hiding it rearms the timer, so the overlay is
      // not removed underneath it.
      cancelAutoHide();
   }
   
   @Override
   protected void onOverlayHidden()
   {
      super.onOverlayHidden();
      
      scheduleAutoHide();
   }
   
   @Override
   protected void initOnce(Context context)
   {
      // needsDataLoad limits this to one run. Only linear sources register for data changes and
      // request timeline data; other sources render their details straight away.
      if (needsDataLoad)
      {
         needsDataLoad = false;
         
         // Channel and event come from the playback controller first, so the back title and the
         // non-linear details can be filled before any timeline data arrives.
         channel = PlaybackController.getInstance().getChannel();
         event = PlaybackController.getInstance().getCurrentEvent();
         
         navigationBar.setNavigationBarBackTitle(EventTextFormatter.getEventTitle(event, false, null, -1.0f));

         if (EventBus.getInstance().getType() == Playback.Type.LINEAR)
         {
            AppCache.getInstance().addEventReplaceListener(eventListener);
            AppCache.getInstance().addChannelReplaceListener(channelReplaceListener);
            AppCache.getInstance().addPairListener(pairListListener);
            
            // Change listeners are added before the request is made; the result comes back through
            // screenDataCallback.
            AppCache.getInstance().loadTimeline(channel, event, screenDataCallback);
         }
         else
         {
            updateDetails(false);
         }
      }
   }
   
   @Override
   protected void onDataLoaded(AppCache.ScreenData data, Exception exception)
   {
      if (exception != null)
      {
         ErrorLogger.logException(exception);
      }
      else
      {
         try
         {
            // Every value is read from the screen data map by key; only the channel list is
            // required, and the other three may be null.
            final 
            DmChannelList channelList = (DmChannelList)data.values.get("SCREEN_DATA_TIMELINE_CHANNELS");
            
            final
            DmChannel channel = (DmChannel)data.values.get("SCREEN_DATA_TIMELINE_PLAYER_CHANNEL");
            
            final
            DmEvent event = (DmEvent)data.values.get("SCREEN_DATA_TIMELINE_PLAYER_EVENT");
            
            final
            DmEvent nextEvent = (DmEvent)data.values.get("SCREEN_DATA_TIMELINE_PLAYER_LIVE_RESTART_EVENT");

            if (channelList == null)
            {
               // A missing channel list is thrown into the catch below so it is logged the same
               // way as any other failure.
               throw new Exception("nullness check");
            }
            else
            {
               // setData runs on uiHandler, so the views are changed there and not on the thread
               // that delivered the data.
               uiHandler.post(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     setData(channelList, channel, event, nextEvent);
                  }
               });
            }
         }
         catch (Exception e)
         {
            ErrorLogger.logException(e);
         }
      }
   }
   
   private void handleMessage(String message)
   {
   }
   
   /**
    * Swaps a replaced event into the cached live list of its channel, the details panel and the
    * visible cells; events are compared with EventMatcher, not by reference.
    */
   private void onEventUpdated(DmChannel channel, DmEvent oldEvent, DmEvent newEvent)
   {
     Context context = getContext();
     if (context != null && oldEvent != null && newEvent != null)
     {
        List<DmEvent> oldList = liveEvents.get(channel);
        if (oldList != null)
        {
           int count = oldList.size();
           for (int i = 0; i < count; ++i)
           {
              // Every matching entry in the list is replaced, not only the first.
              if (EventMatcher.matches(oldList.get(i), oldEvent))
              {
                 oldList.set(i, newEvent);
              }
           }
        }
        
        // The event on display also gets its details refreshed. Only cells in the rows on screen
        // are rebound; the off-screen buffer rows are rebuilt when next shown.
        if (EventMatcher.matches(event, oldEvent))
        {
           event = newEvent;
           updateDetails(false);
        }
        
        {
           final
           LinearLayout row = liveRows[0].content;
           
           final
           LinearLayout catchupRow = catchupRows[0].row;
           
           int childCount = row.getChildCount();
           for (int i = 0; i < childCount; ++i)
           {
              View view = row.getChildAt(i);
              if (view instanceof LiveEventCell)
              {
                 LiveEventCell cell = (LiveEventCell)view;
                 if (EventMatcher.matches(cell.getEvent(), oldEvent))
                 {
                    cell.bind(context, cell.getChannel(), newEvent, cell.getLabel());
                 }
              }
           }
           
           childCount = catchupRow.getChildCount();
           for (int i = 0; i < childCount; ++i)
           {
              View view = catchupRow.getChildAt(i);
              if (view instanceof CatchupEventCell)
              {
                 CatchupEventCell cell = (CatchupEventCell)view;
                 if (EventMatcher.matches(cell.getEvent(), oldEvent))
                 {
                    cell.bind(context, cell.getChannel(), newEvent, cell.getLabel());
                 }
              }
           }
        }
     }
   }
   
   /**
    * Swaps a replaced channel into the ring, the current channel, the details, the column titles
    * and the cells of the visible rows.
    */
   private void onChannelUpdated(DmChannel oldChannel, DmChannel newChannel)
   {
      Context context = getContext();
      if (context != null && oldChannel != null && newChannel != null)
      {
         int index = channels.indexOf(oldChannel);
         if (index >= 0)
         {
            // Replacing at the same index keeps the ring order, so channelIndex still points at
            // the same place.
            channels.remove(index);
            channels.add(index, newChannel);
         }
         
         if (EventMatcher.matches(channel, oldChannel))
         {
            channel = newChannel;
         }
         
         // The refresh is animated only when the screen is currently shown.
         updateDetails(isScreenShown);
         // index >= 0 is tested first, so the modulo only runs with a non-empty list. Example with
         // 5 channels and channelIndex -1: ((-1 % 5) + 5) % 5 = 4.
         if (index >= 0 && index == ((channelIndex % channels.size()) + channels.size()) % channels.size())
         {
            updateChannelTitles(index);
         }
         
         LinearLayout row = liveRows[0].content;
         LinearLayout catchupRow = catchupRows[0].row;
         
         int childCount = row.getChildCount();
         for (int i = 0; i < childCount; ++i)
         {
            View view = row.getChildAt(i);
            if (view instanceof LiveEventCell)
            {
               LiveEventCell cell = (LiveEventCell)view;
               // Cells of the replaced channel in the rows on screen are rebound to the new
               // channel object, keeping their event and label.
               if (EventMatcher.matches(cell.getChannel(), oldChannel))
               {
                  cell.bind(context, newChannel, cell.getEvent(), cell.getLabel());
               }
            }
         }
         
         childCount = catchupRow.getChildCount();
         for (int i = 0; i < childCount; ++i)
         {
            View view = catchupRow.getChildAt(i);
            if (view instanceof CatchupEventCell)
            {
               CatchupEventCell cell = (CatchupEventCell)view;
               if (EventMatcher.matches(cell.getChannel(), oldChannel))
               {
                  cell.bind(context, newChannel, cell.getEvent(), cell.getLabel());
               }
            }
         }
      }
   }
   
   /**
    * Applies a batch of old/new channel pairs: cached live lists get their channel references
    * swapped, and the current event is replaced when it matches the old channel's first event.
    */
   private void onChannelsChanged(final List<Pair<DmChannel, DmChannel>> changePairs)
   {
      for (List<DmEvent> events : liveEvents.values())
      {
         // update the channel references in all event objects
         AppCache.getInstance().replacePairsInEventList(events, changePairs);
      }
      
      for (Pair<DmChannel, DmChannel> p : changePairs)
      {
         DmChannel first = p.first;
         DmChannel second = p.second;
         // Each pair is compared by the first event of the old and new channel; a channel with no
         // events contributes null, which replaceCurrentEvent ignores.
         replaceCurrentEvent(first,
            first.events.items.isEmpty() == false ? first.events.items.get(0) : null,
            second.events.items.isEmpty() == false ? second.events.items.get(0) : null);
      }
   }
   
   /**
    * Rebuilds the actions only when the old or the new lock concerns the current channel and
    * event, so unrelated lock changes do not touch the view.
    */
   private void onLockChanged(ParentalSettings.Lock oldLock, ParentalSettings.Lock newLock)
   {
      boolean oldApplies = ParentalSettings.getInstance().appliesTo(oldLock, channel, event);
      boolean newApplies = ParentalSettings.getInstance().appliesTo(newLock, channel, event);
      if (oldApplies || newApplies)
      {
         updateActions();
         // The rebuild may set or clear purchasable, so the auto-hide timer is rescheduled against
         // the new value.
         scheduleAutoHide();
      }
   }
   
   /**
    * Installs freshly loaded timeline data: replaces the ring, the current channel and events,
    * refreshes the details, and shows both columns at the current channel.
    */
   private void setData(DmChannelList channelList, DmChannel channel, DmEvent event, DmEvent nextEvent)
   {
      Context context = getContext();
      if (context != null)
      {
         channels.clear();
         channels.addAll(channelList.items);
         
         this.channel = channel;
         this.event = event;
         this.nextEvent = nextEvent;
         
         int index = channels.indexOf(this.channel);
         // When the current channel is not in the list, both columns start at the first channel.
         if (index < 0)
         {
            index = 0;
         }
         
         updateDetails(true);
         
         showChannel(false, index);
         // Both columns open on the same channel without animation; the sentinel indexes make sure
         // each call draws.
         showCatchupChannel(false, index);
         
         // Clears the flag set by a close request that came in while data was loading.
         closing = false;
      }
   }
   
   /**
    * Refreshes the back title, favorite button, action buttons and subscription views, then either
    * only the action list or all detail texts, the poster and the channel number.
    */
   private void updateDetails(final boolean animated)
   {
      if (event != null && TextUtils.isEmpty(event.title) == false)
      {
         navigationBar.setNavigationBarBackTitle(EventTextFormatter.getEventTitle(event, false, null, -1.0f));
      }
      else 
      {
         navigationBar.setNavigationBarBackTitle("");
      }

      // Passed to setViewsVisible alongside the views to show; it only clears closing.
      final Runnable showPlayerRunnable = new Runnable()
      {
        @Override
        public void run()
        {
           closing = false;
        }
      };
      
      // Title actions run first, and both they and updateActions clear actionRow; the favorite
      // button's tag comes from the title pass.
      setupTitleActions();  // Setup title actions etc
      updateActions();
      updateSubscriptionInfo();
      
      // When isInfoAvailable reports false for a non-null event, only the action scroller is shown
      // and the texts keep their previous values.
      if (AppCache.isInfoAvailable(event) == false && event != null)
      {
         setViewsVisible(true, animated, showPlayerRunnable, eventScroller);
      }
      else
      {
         if (AppCache.isOnAir(event))
         {
            statusView.setText(EventTextFormatter.getString(R.string.DIC_TIMELINE_ON_AIR));
         }
         else
         {
            statusView.setText("");
         }
         
         String titleString = EventTextFormatter.getEventTitle(event, false, null, -1.0f);
         titleView.setText(titleString);
      
         SpannableStringBuilder description = new SpannableStringBuilder();
         
         String coreTitle = EventTextFormatter.getRecordingIcon(channel, event, null, -1, false);
         if (TextUtils.isEmpty(coreTitle) == false)
         {
            // The recording marker is wrapped with BidiUtils.wrapRtlEmbed and followed by a space,
            // and its span colors only that part red in the bold airing font.
            coreTitle = BidiUtils.wrapRtlEmbed(coreTitle) + " ";
            int start = description.length();
            int stop = start + coreTitle.length();
            description.append(coreTitle);

            description.setSpan(new IoUtils.TypefaceColorSpan(ClientUiCommon.getTypeface(ClientUiCommon.airingTimeBoldFont),
                                                          ClientUiCommon.airingTimeTextSize,
                                                          Color.RED),
                                start, stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
         
         String timeString = EventTextFormatter.getEventTime(event, null, -1.0f);
         if (TextUtils.isEmpty(timeString) == false)
         {
            int start = description.length();
            int stop = start + timeString.length();
            description.append(timeString);
         
            description.setSpan(new IoUtils.TypefaceColorSpan(ClientUiCommon.getTypeface(ClientUiCommon.airingTimeFont),
                                                          ClientUiCommon.airingTimeTextSize,
                                                          ClientUiCommon.lightTextColor.getColor()),
                                start, stop, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
         
         String seasonString = EventTextFormatter.getSeasonEpisode(event);
         if (TextUtils.isEmpty(seasonString) == false)
         {
            // The season text is joined to the time with " - " only when a time is present.
            // Example: time T and season S give T - S; with no time the line is just S.
            if (TextUtils.isEmpty(timeString) == false)
            {
               seasonString = " - " + seasonString;
            }
   
            int currentlength = description.length();
            int plussewithseason = currentlength + seasonString.length();
            description.append(seasonString);
            
            description.setSpan(new IoUtils.TypefaceColorSpan(ClientUiCommon.getTypeface(ClientUiCommon.airingTimeFont),
                                                          ClientUiCommon.airingTimeTextSize,
                                                          ClientUiCommon.lightTextColor.getColor()),
                                currentlength, plussewithseason, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
         }
         
         airingTimeView.setText(description);
         
         // Poster
         DmImage coverImage = EventTextFormatter.getChannelLogo(channel, event);
         // A logo with a URL goes into the poster; otherwise the channel name is written over it
         // as text.
         if (coverImage != null && TextUtils.isEmpty(coverImage.url) == false)
         {
            posterView.loadImage(coverImage.url, 0, posterHeight, null);
         }
         else
         {
            channelNameView.setText(EventTextFormatter.getChannelName(channel, event, null, -1));
         }
         // Channel number
         channelNumberView.setText(EventTextFormatter.getChannelNumber(channel, event));
         
         setViewsVisible(true, animated, showPlayerRunnable, statusView, titleView, airingTimeView, favoriteButton, posterView, channelNameView, channelNumberView, channelListButton, eventScroller);
      }
   }
   
   /**
    * Rebuilds the main action buttons from the current channel and event, adding UNLOCK first when
    * the playback lock blocks them.
    */
   private void updateActions()
   {
      Context context = getContext();
      if (context != null)
      {
         // Any open popup menu is dismissed first, since its actions may no longer apply.
         dismissMenu(false, false);
         
         List<Action.ActionType> actions = new ArrayList<Action.ActionType>();
         purchasable = false;
         if (event != null)
         {
            ParentalSettings.Lock lock = ParentalSettings.getInstance().getLock(ScreenRouter.PinSource.PLAYBACK);
            // UNLOCK is offered only when the playback lock both applies to this channel and event
            // and is active; that also sets purchasable, which pauses auto-hide.
            if (ParentalSettings.getInstance().appliesTo(lock, channel, event) && lock.active)
            {
               actions.add(Action.ActionType.UNLOCK);
               purchasable = true;
            }
         }
         
         // addEventActions and addPlayerActions fill the same list; sorting afterwards puts UNLOCK
         // in its configured place.
         ActionHandler.addEventActions(channel, event, actions, false, true);
         ActionHandler.addPlayerActions(channel, event, actions);

         ActionHandler.sortActions(actions, ClientUiCommon.actionOrder);
         
         actionRow.removeAllViews();
         if (actions.isEmpty() == false)
         {
            final View.OnClickListener onClickListener = new View.OnClickListener()
            {
               @Override
               public void onClick(View view)
               {
                  ActionHandler.perform((Action.ActionType) view.getTag(),
                                        channel,
                                        event,
                                        null,
                                        nextEvent,
                                        (TextView)view,
                                        actionHost);
               }
            };
            
            int leftMarginValue = 0;
            for (Action.ActionType action : actions)
            {
               String titleText = EventTextFormatter.getString(action.titleResId);
               if (action == Action.ActionType.RENT)
               {
                  // Unlike the cell strips, this formats the string already fetched in titleText.
                  titleText = String.format(titleText, EventTextFormatter.getPrice(event));
               }
               
               ActionButton actionButton = new ActionButton(context, ClientUiCommon.lightButtonStyle);
               LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listHeight);
               params.setMarginStart(leftMarginValue);
               actionButton.setLayoutParams(params);
               actionButton.setOnClickListener(onClickListener);
               actionButton.setTag(action);
               actionButton.setText(titleText);

               actionRow.addView(actionButton);
               leftMarginValue = ClientUiCommon.spacing;
            }
         }
      }
   }
   
   /**
    * Decides whether the favorite button is shown and which of the two favorite actions its tag
    * holds.
    */
   protected void setupTitleActions()
   {
      Context context = getContext();
      if (context != null)
      {
         dismissMenu(false, false);
         
         List<Action.ActionType> actions = new ArrayList<Action.ActionType>();
         if (ClientFlags.channelActionsDisabled == false)
         {
            ActionHandler.addChannelActions(channel, event, actions);
         }
         
         ActionHandler.sortActions(actions, ClientUiCommon.actionOrder);

         actionRow.removeAllViews();
         favoriteButton.setEnabled(true);
         // && binds tighter than ||: the button is hidden when neither favorite action is offered,
         // or when the channel is not entitled.
         if (actions.contains(Action.ActionType.FAVORITE_CHANNEL_ADD) == false &&
             actions.contains(Action.ActionType.FAVORITE_CHANNEL_REMOVE) == false ||
             AppCache.getInstance().isChannelEntitled(channel, event) == false)
         {
            favoriteButton.setVisibility(View.GONE);
         }
         else
         {
            favoriteButton.setText(EventTextFormatter.getFavoriteIcon(channel, event, null, -1, true));
            favoriteButton.setVisibility(View.VISIBLE);
            
            // remove returns true only when the action was in the list, so the tag matches the
            // action ActionHandler actually offered.
            if (actions.remove(Action.ActionType.FAVORITE_CHANNEL_ADD))
            {
               favoriteButton.setTag(Action.ActionType.FAVORITE_CHANNEL_ADD);
            }
            else if (actions.remove(Action.ActionType.FAVORITE_CHANNEL_REMOVE))
            {
               favoriteButton.setTag(Action.ActionType.FAVORITE_CHANNEL_REMOVE);
            }
         }
      }
   }
   
   private void updateSubscriptionInfo()
   {
     // Lock icon and unsubscribed note are both visible or both hidden, following
     // isChannelEntitled for the current channel and event.
     boolean subscribed = AppCache.getInstance().isChannelEntitled(channel, event);
     if (subscribed == false)
     {
        lockIcon.setVisibility(View.VISIBLE);
        unsubscribedText.setVisibility(View.VISIBLE);
     }
     else
     {
        lockIcon.setVisibility(View.GONE);
        unsubscribedText.setVisibility(View.GONE);
     }
   }
   

   /**
    * Returns the neighbour without wrapping; showChannel wraps it and reads its sign against the
    * old index to choose the animation direction.
    */
   private int nextChannelIndex(boolean forward)
   {
      return forward ? channelIndex + 1 : channelIndex - 1;
   }
   
   /**
    * Sets channelIndex to a position already inside the list and refreshes the favorite texts of
    * both columns without moving either column.
    */
   private void updateChannelTitles(int index)
   {
      Context context = getContext();
      if (context != null && channels.isEmpty() == false)
      {
         this.channelIndex = index;

         StyledTextView previous = prevTitleView;
         StyledTextView next = nextTitleView;
         
         DmChannel channel = channels.get(index);
         
         previous.setVisibility(View.VISIBLE);        
         previous.setAlpha(1.0f);
         previous.setText(EventTextFormatter.getFavoriteIcon(channel, event, null, -1, false));

         next.setVisibility(View.VISIBLE);
         next.setAlpha(1.0f);
         next.setText(EventTextFormatter.getFavoriteIcon(channel, event, null, -1, false));
      }
   }
   
   /**
    * Shows the channel at an unbounded index in the NEXT column: swaps the row buffer, binds the
    * events, requesting them when not cached, updates the lock icon, then places the slots at once
    * or rotates them with an animation. The same index as channelIndex does nothing.
    */
   private void showChannel(boolean animated, int index)
   {
      Context context = getContext();
      if (context != null && channels.isEmpty() == false && this.channelIndex != index)
      {
         int oldIndex = this.channelIndex;
         this.channelIndex = index;

         final int count = channels.size();
         // Wraps the unbounded index into the list. Example with 5 channels: -1 gives ((-1 % 5) +
         // 5) % 5 = 4, and 7 gives 2.
         int position = ((index % count) + count) % count;
         
         final LiveRow oldRow = liveRows[0];
         LiveRow newRow = liveRows[1];
         // After the swap, index 0 is the row being shown and index 1 the one leaving.
         liveRows[0] = newRow;
         liveRows[1] = oldRow;
            
        final PosterImageView a = liveCells[0];
        PosterImageView b = liveCells[1];
        final PosterImageView c = liveCells[2];
        PosterImageView d = liveCells[3];
         
        final TextView ta = liveTitles[0];
        TextView tb = liveTitles[1];
        final TextView tc = liveTitles[2];
        TextView td = liveTitles[3];
         
        StyledTextView previous = prevTitleView;
         
        DmChannel channel = channels.get(position);
        DmChannel next = channels.get((position + 1) % count);
        DmChannel previousChannel = channels.get((position + count - 1) % count);
              
        List<DmEvent> events = liveEvents.get(channel);
        newRow.setEvents(context, channel, events);
        // A null list means not cached: the row is drawn empty now and refilled by the request
        // callback if this channel is still current when it returns.
        if (events == null)
        {
           requestNextEvents(channel);
        }
        
        // Entitlement is checked for the channel alone, with a null event.
        boolean subscribed = AppCache.getInstance().isChannelEntitled(channel, (DmEvent)null); 
        if (subscribed == false)
        {
           liveLockIcon.setVisibility(View.VISIBLE);
        }
        else
        {
           liveLockIcon.setVisibility(View.GONE);
        }
        
        // Instant layout: the three slots take the previous, current and next channels and the
        // spare stays hidden; slot positions are not reset here.
        if (animated == false)
        {
           oldRow.setVisibility(View.GONE);
           
           newRow.setTranslationY(0);
           newRow.setVisibility(View.VISIBLE);
           
           a.setVisibility(View.VISIBLE);
           b.setVisibility(View.VISIBLE);
           c.setVisibility(View.VISIBLE);
           d.setVisibility(View.GONE);
           
           centerTitleView.setVisibility(View.VISIBLE);
           previous.setVisibility(View.VISIBLE);
           previous.setAlpha(1.0f);
           
           a.setAlpha(ALPHA_DIM);
           b.setAlpha(1.0f);
           c.setAlpha(ALPHA_DIM);
           
           ta.setVisibility(View.VISIBLE);
           tb.setVisibility(View.VISIBLE);
           tc.setVisibility(View.VISIBLE);
           td.setVisibility(View.GONE);
           
           centerTitleView.setText(EventTextFormatter.getChannelNumber(channel, event));
           previous.setText(EventTextFormatter.getFavoriteIcon(channel, event, null, -1, false));
           
           // Each slot shows the channel logo when it has a URL; otherwise the slot is cleared and
           // its title view shows the channel name.
           DmImage image = EventTextFormatter.getChannelLogo(previousChannel, null);
           if (image != null && TextUtils.isEmpty(image.url) == false)
           {
              a.loadImage(image.url, 0, slotHeight, null);
              ta.setText("");
           }
           else
           {
              a.reset();
              a.setBitmap(null, false);
              ta.setText(EventTextFormatter.getChannelName(previousChannel, null, null, -1));
           }
           
           image = EventTextFormatter.getChannelLogo(channel, null);
           if (image != null && TextUtils.isEmpty(image.url) == false)
           {
              b.loadImage(image.url, 0, slotHeight, null);
              tb.setText("");
           }
           else
           {
              b.reset();
              b.setBitmap(null, false);
              tb.setText(EventTextFormatter.getChannelName(channel, null, null, -1));
           }
           
           image = EventTextFormatter.getChannelLogo(next, null);
           if (image != null && TextUtils.isEmpty(image.url) == false)
           {
              c.loadImage(image.url, 0, slotHeight, null);
              tc.setText("");
           }
           else
           {
              c.reset();
              c.setBitmap(null, false);
              tc.setText(EventTextFormatter.getChannelName(next, null, null, -1));
           }
        }
        else
        {
           // Compared on unbounded indexes, so stepping from 0 to -1 still counts as moving up
           // although the wrapped position jumps to the last channel.
           boolean movingUp = index < oldIndex;
           
           // Rotate the four slot views so the new selection lands in the middle slot
           if (movingUp)
           {
              // Moving up, the spare becomes the top slot and every other slot shifts one down, so
              // the old bottom slot becomes the spare. Moving down is the mirror: the old top slot
              // becomes the spare and the spare enters at the bottom.
              liveCells[0] = d;
              liveCells[1] = a;
              liveCells[2] = b;
              liveCells[3] = c;

              liveTitles[0] = td;
              liveTitles[1] = ta;
              liveTitles[2] = tb;
              liveTitles[3] = tc;
           }
           else
           {
              liveCells[0] = b;
              liveCells[1] = c;
              liveCells[2] = d;
              liveCells[3] = a;
              
              liveTitles[0] = tb;
              liveTitles[1] = tc;
              liveTitles[2] = td;
              liveTitles[3] = ta;            
           }
           
           liveCells[0].setAlpha(ALPHA_DIM);
           liveCells[1].setAlpha(1.0f);
           liveCells[2].setAlpha(ALPHA_DIM);
           
           AnimatorSet animatorSet = new AnimatorSet();
           List<Animator> animations = new ArrayList<Animator>();
           
           // The new row enters from a full panel height above when moving up, or below when
           // moving down, while the old row leaves the opposite way.
           newRow.setTranslationY(movingUp ? -panelHeight : panelHeight);
           newRow.setVisibility(View.VISIBLE);
           ObjectAnimator rowShow = ObjectAnimator.ofFloat(newRow, "translationY",
                                                           newRow.getTranslationY(), 0.0f);
           animations.add(rowShow);
           
           ObjectAnimator rowHide = ObjectAnimator.ofFloat(oldRow, "translationY",
                                                           oldRow.getTranslationY(),
                                                           movingUp ? panelHeight : -panelHeight);
           animations.add(rowHide);
           
           centerTitleView.setText(EventTextFormatter.getChannelNumber(channel, event));
           previous.setText(EventTextFormatter.getFavoriteIcon(channel, event, null, -1, false));
           
           ObjectAnimator hideMeta = ObjectAnimator.ofFloat(liveContainer, "alpha", 1.0f, 0.0f);
           ObjectAnimator showMeta = ObjectAnimator.ofFloat(liveContainer, "alpha", 0.0f, 1.0f);
           
           // The spare gets the channel that becomes newly visible at the edge it enters from: the
           // new previous channel when moving up, the new next one when moving down.
           DmChannel purgeChannel = movingUp ? previousChannel : next;
           DmImage image = EventTextFormatter.getChannelLogo(purgeChannel, null);
           if (image != null && TextUtils.isEmpty(image.url) == false)
           {
              d.loadImage(image.url, 0, slotHeight, null);
              td.setText("");
           }
           else
           {
              d.reset();
              d.setBitmap(null, false);
              td.setText(EventTextFormatter.getChannelName(!movingUp ? next : previousChannel, null, null, -1));
           }
           
           // The spare starts one slot gap outside the column. Example with A=100, B=400, C=700:
           // moving up it starts at -200, moving down at 1000.
           float y = movingUp ? slotOffsetA - (slotOffsetB - slotOffsetA) : slotOffsetC + (slotOffsetC - slotOffsetB);
           d.setTranslationY(y);
           d.setVisibility(View.VISIBLE);
           
           td.setTranslationY(y);
           td.setVisibility(View.VISIBLE);
           
           // Every slot slides one position: the spare into the edge slot, the middle slots one
           // step on, and the slot at the far edge one gap outside, where it is hidden when the
           // animation ends.
           rowHide = ObjectAnimator.ofFloat(d, "translationY", d.getTranslationY(), movingUp ? slotOffsetA : slotOffsetC);
           animations.add(rowHide);
           
           rowHide = ObjectAnimator.ofFloat(a, "translationY", a.getTranslationY(), movingUp ? slotOffsetB : slotOffsetA - (slotOffsetB - slotOffsetA));
           animations.add(rowHide);
           
           rowHide = ObjectAnimator.ofFloat(b, "translationY", b.getTranslationY(), movingUp ? slotOffsetC : slotOffsetA);
           animations.add(rowHide);
           
           rowHide = ObjectAnimator.ofFloat(c, "translationY", c.getTranslationY(), movingUp ? slotOffsetC + (slotOffsetC - slotOffsetB) : slotOffsetB);
           animations.add(rowHide);
           
           ObjectAnimator titleHide = ObjectAnimator.ofFloat(td, "translationY", td.getTranslationY(), movingUp ? slotOffsetA : slotOffsetC);
           animations.add(titleHide);
           
           titleHide = ObjectAnimator.ofFloat(ta, "translationY", ta.getTranslationY(), movingUp ? slotOffsetB : slotOffsetA - (slotOffsetB - slotOffsetA));
           animations.add(titleHide);
           
           titleHide = ObjectAnimator.ofFloat(tb, "translationY", tb.getTranslationY(), movingUp ? slotOffsetC : slotOffsetA);
           animations.add(titleHide);
           
           titleHide = ObjectAnimator.ofFloat(tc, "translationY", tc.getTranslationY(), movingUp ? slotOffsetC + (slotOffsetC - slotOffsetB) : slotOffsetB);
           animations.add(titleHide);
           
           animations.add(hideMeta);
           animations.add(showMeta);
           
           animatorSet.playTogether(animations);
           final boolean movingUpFinal = movingUp;
           // Once the animation ends, the row that left and the slot pushed out are hidden, both
           // rows return to their start edge, and input is re-enabled.
           animatorSet.addListener(new AnimatorListenerAdapter()
           {
              @Override
              public void onAnimationEnd(Animator animation)
              {
                 oldRow.setVisibility(View.GONE);
                 if (movingUpFinal)
                 {
                    c.setVisibility(View.GONE);
                    tc.setVisibility(View.GONE);
                 }
                 else
                 {
                    a.setVisibility(View.GONE);
                    ta.setVisibility(View.GONE);
                 }
                 liveRows[0].resetScroll();
                 liveRows[1].resetScroll();
                 setUserInteractionEnabled(true);
              }
           });
           
           // Input stays off while the rotation runs, so a second swipe cannot start another
           // rotation over it.
           setUserInteractionEnabled(false);
           animatorSet.start();
        }
      }
   }

   /**
    * Same unwrapped stepping as nextChannelIndex, for the catchup column.
    */
   private int nextCatchupIndex(boolean forward)
   {
     return forward ? catchupIndex + 1 : catchupIndex - 1;
   }

   /**
    * Same flow as showChannel for the CATCHUP column, using the catchup arrays and cache; it does
    * nothing when catchup is disabled and has no lock icon.
    */
   private void showCatchupChannel(boolean animated, int index)
   {
      Context context = getContext();
      if (context != null && channels.isEmpty() == false && !ClientFlags.catchupDisabled && this.catchupIndex != index)
      {
         int oldIndex = this.catchupIndex;
         this.catchupIndex = index;
         
         final int count = channels.size();
         int position = ((index % count) + count) % count;
         
         final CatchupRow oldRow = catchupRows[0];
         CatchupRow newRow = catchupRows[1];
         catchupRows[0] = newRow;
         catchupRows[1] = oldRow;
         
         final PosterImageView a = catchupCells[0];
         PosterImageView b = catchupCells[1];
         final PosterImageView c = catchupCells[2];
         PosterImageView d = catchupCells[3];
         
         final TextView ta = catchupTitles[0];
         TextView tb = catchupTitles[1];
         final TextView tc = catchupTitles[2];
         TextView td = catchupTitles[3];
         
         StyledTextView next = nextTitleView;
         
         DmChannel channel = channels.get(position);
         DmChannel following = channels.get((position + 1) % count);
         DmChannel previous = channels.get((position + count - 1) % count);
              
         List<DmEvent> events = catchupEvents.get(channel);
         newRow.setEvents(context, channel, events);
         if (events == null)
         {
            // As in showChannel, the empty row is refilled by the request callback only if this
            // channel is still current.
            requestCatchupEvents(channel);
         }

         if (animated == false)
         {
            oldRow.setVisibility(View.GONE);
            
            newRow.setTranslationY(0);
            newRow.setVisibility(View.VISIBLE);
            
            a.setVisibility(View.VISIBLE);
            b.setVisibility(View.VISIBLE);
            c.setVisibility(View.VISIBLE);
            d.setVisibility(View.GONE);
            
            a.setAlpha(ALPHA_DIM);
            b.setAlpha(1.0f);
            c.setAlpha(ALPHA_DIM);
            
            rightTitleView.setVisibility(View.VISIBLE);
            next.setVisibility(View.VISIBLE);
            next.setAlpha(1.0f);
            
            ta.setVisibility(View.VISIBLE);
            tb.setVisibility(View.VISIBLE);
            tc.setVisibility(View.VISIBLE);
            td.setVisibility(View.GONE);
            
            rightTitleView.setText(EventTextFormatter.getChannelNumber(channel, event));
            next.setText(EventTextFormatter.getFavoriteIcon(channel, event, null, -1, false));
            
            DmImage image = EventTextFormatter.getChannelLogo(previous, null);
            if (image != null && TextUtils.isEmpty(image.url) == false)
            {
               a.loadImage(image.url, 0, slotHeight, null);
               ta.setText("");
            }
            else
            {
               a.reset();
               a.setBitmap(null, false);
               ta.setText(EventTextFormatter.getChannelName(previous, null, null, -1));
            }
            
            image = EventTextFormatter.getChannelLogo(channel, null);
            if (image != null && TextUtils.isEmpty(image.url) == false)
            {
               b.loadImage(image.url, 0, slotHeight, null);
               tb.setText("");
            }
            else
            {
               b.reset();
               b.setBitmap(null, false);
               tb.setText(EventTextFormatter.getChannelName(channel, null, null, -1));
            }
            
            image = EventTextFormatter.getChannelLogo(following, null);
            if (image != null && TextUtils.isEmpty(image.url) == false)
            {
               c.loadImage(image.url, 0, slotHeight, null);
               tc.setText("");
            }
            else
            {
              c.reset();
              c.setBitmap(null, false);
              tc.setText(EventTextFormatter.getChannelName(following, null, null, -1));
            }
         }
         else
         {
            // Unbounded indexes again decide the direction, so wrapping past the ends keeps the
            // slide direction matching the step.
            boolean movingUp = index < oldIndex;
            
            // Rotate the four slot views so the new selection lands in the middle slot
            if (movingUp)
            {
               catchupCells[0] = d;
               catchupCells[1] = a;
               catchupCells[2] = b;
               catchupCells[3] = c;
               
               catchupTitles[0] = td;
               catchupTitles[1] = ta;
               catchupTitles[2] = tb;
               catchupTitles[3] = tc;
            }
            else
            {
               catchupCells[0] = b;
               catchupCells[1] = c;
               catchupCells[2] = d;
               catchupCells[3] = a;
               
               catchupTitles[0] = tb;
               catchupTitles[1] = tc;
               catchupTitles[2] = td;
               catchupTitles[3] = ta;            
            }
            
            catchupCells[0].setAlpha(ALPHA_DIM);
            catchupCells[1].setAlpha(1.0f);
            catchupCells[2].setAlpha(ALPHA_DIM);
            
            AnimatorSet animatorSet = new AnimatorSet();
            List<Animator> animations = new ArrayList<Animator>();
            
            newRow.setTranslationY(movingUp ? -panelHeight : panelHeight);
            newRow.setVisibility(View.VISIBLE);
            ObjectAnimator rowShow = ObjectAnimator.ofFloat(newRow, "translationY",
                                                            newRow.getTranslationY(), 0.0f);
            animations.add(rowShow);
            
            ObjectAnimator rowHide = ObjectAnimator.ofFloat(oldRow, "translationY",
                                                            oldRow.getTranslationY(),
                                                            movingUp ? panelHeight : -panelHeight);
            animations.add(rowHide);
            
            rightTitleView.setText(EventTextFormatter.getChannelNumber(channel, event));
            next.setText(EventTextFormatter.getFavoriteIcon(channel, event, null, -1, false));
            
            ObjectAnimator hideMeta = ObjectAnimator.ofFloat(catchupContainer, "alpha", 1.0f, 0.0f);
            ObjectAnimator showMeta = ObjectAnimator.ofFloat(catchupContainer, "alpha", 0.0f, 1.0f);
            
            // The spare gets the channel newly visible at its entry edge, as in showChannel.
            DmChannel purgeChannel = movingUp ? previous : following;
            DmImage image = EventTextFormatter.getChannelLogo(purgeChannel, null);
            if (image != null && TextUtils.isEmpty(image.url) == false)
            {
               d.loadImage(image.url, 0, slotHeight, null);
               td.setText("");
            }
            else
            {
               d.reset();
               d.setBitmap(null, false);
               td.setText(EventTextFormatter.getChannelName(!movingUp ? following : previous, null, null, -1));
            }
            
            float y = movingUp ? slotOffsetA - (slotOffsetB - slotOffsetA) : slotOffsetC + (slotOffsetC - slotOffsetB);
            d.setTranslationY(y);
            d.setVisibility(View.VISIBLE);
            
            td.setTranslationY(y);
            td.setVisibility(View.VISIBLE);
            
            rowHide = ObjectAnimator.ofFloat(d, "translationY", d.getTranslationY(), movingUp ? slotOffsetA : slotOffsetC);
            animations.add(rowHide);
            
            rowHide = ObjectAnimator.ofFloat(a, "translationY", a.getTranslationY(), movingUp ? slotOffsetB : slotOffsetA - (slotOffsetB - slotOffsetA));
            animations.add(rowHide);
            
            rowHide = ObjectAnimator.ofFloat(b, "translationY", b.getTranslationY(), movingUp ? slotOffsetC : slotOffsetA);
            animations.add(rowHide);
            
            rowHide = ObjectAnimator.ofFloat(c, "translationY", c.getTranslationY(), movingUp ? slotOffsetC + (slotOffsetC - slotOffsetB) : slotOffsetB);
            animations.add(rowHide);
            
            ObjectAnimator titleHide = ObjectAnimator.ofFloat(td, "translationY", td.getTranslationY(), movingUp ? slotOffsetA : slotOffsetC);
            animations.add(titleHide);
            
            titleHide = ObjectAnimator.ofFloat(ta, "translationY", ta.getTranslationY(), movingUp ? slotOffsetB : slotOffsetA - (slotOffsetB - slotOffsetA));
            animations.add(titleHide);
            
            titleHide = ObjectAnimator.ofFloat(tb, "translationY", tb.getTranslationY(), movingUp ? slotOffsetC : slotOffsetA);
            animations.add(titleHide);
            
            titleHide = ObjectAnimator.ofFloat(tc, "translationY", tc.getTranslationY(), movingUp ? slotOffsetC + (slotOffsetC - slotOffsetB) : slotOffsetB);
            animations.add(titleHide);
            
            animations.add(hideMeta);
            animations.add(showMeta);
            
            animatorSet.playTogether(animations);
            final boolean movingUpFinal = movingUp;
            animatorSet.addListener(new AnimatorListenerAdapter()
            {
               @Override
               public void onAnimationEnd(Animator animation)
               {
                  oldRow.setVisibility(View.GONE);
                  if (movingUpFinal)
                  {
                     c.setVisibility(View.GONE);
                     tc.setVisibility(View.GONE);
                  }
                  else
                  {
                     a.setVisibility(View.GONE);
                     ta.setVisibility(View.GONE);
                  }
                  catchupRows[0].resetScroll();
                  catchupRows[1].resetScroll();
                  setUserInteractionEnabled(true);
               }
            });
            
            setUserInteractionEnabled(false);
            animatorSet.start();
         }
      }
   }
   
   /**
    * Switches the visible panel, the active gesture detector, the tracked page and the navigation
    * bar actions, either at once or with a 400 ms slide. Asking for the current mode does nothing.
    */
   private void setMode(boolean animated, ViewMode newMode)
   {
      Context context = getContext();
      if (context != null && mode != newMode)
      {
         ViewMode oldMode = mode;
         
         mode = newMode;
         switch(mode)
         {
            case NEXT:
            {
               // Each mode reports its own page name to Analytics.
               Analytics.trackPage("TV_TIME_LINE");
               setOnTouchListener(nextDragger);
               break;
            }
            case CATCHUP:
            {
               Analytics.trackPage("TV_CATCHUP_TIME_LINE");
               setOnTouchListener(catchupDragger);
               break;
            }
            case PLAYER:
            {
               Analytics.trackPage("PLAYER_TV");
               setOnTouchListener(playerDragger);
               break;
            }
         }
         
         // Called for every mode, but scheduleAutoHide only arms the timer in PLAYER mode.
         scheduleAutoHide();
         
         // Instant layout: the panels and arrows go straight to their target translation and alpha
         // for the new mode.
         if (animated == false)
         {
            switch(mode)
            {
               case NEXT:
               {
                  navigationBar.setActions(false, NavigationBar.NavigationBarAction.CLOSE);
                  navigationBar.setBackgroundColor(Color.TRANSPARENT);
                  navigationBar.setNavigationBarTextColor(ClientUiCommon.darkTextColor);
                  
                  // Each arrow's tag stores a ViewMode; in the side panels both arrows have their
                  // image cleared, in PLAYER the images are restored.
                  rightArrow.setTag(ViewMode.PLAYER);
                  rightArrow.setImageBitmap(null);
                  rightArrow.setTranslationX(rightArrowPlayerX);

                  contentLayout.setAlpha(0.0f);
                  contentLayout.setTranslationX(contentNextX);
                  liveContainer.setAlpha(1.0f);
                  liveContainer.setTranslationX(liveNextShowX);

                  leftArrow.setTag(ViewMode.PLAYER);
                  leftArrow.setImageBitmap(null);
                  leftArrow.setTranslationX(leftArrowNextX);
                  
                  catchupContainer.setAlpha(0.0f);
                  catchupContainer.setTranslationX(catchupNextHiddenX);
                  break;
               }
               case CATCHUP:
               {
                  navigationBar.setActions(false, NavigationBar.NavigationBarAction.CLOSE);
                  navigationBar.setBackgroundColor(Color.TRANSPARENT);
                  navigationBar.setNavigationBarTextColor(ClientUiCommon.darkTextColor);
                  
                  rightArrow.setTag(ViewMode.PLAYER);
                  rightArrow.setImageBitmap(null);
                  rightArrow.setTranslationX(rightArrowCatchupX);
               
                  contentLayout.setAlpha(0.0f);
                  contentLayout.setTranslationX(contentCatchupX);
                  liveContainer.setAlpha(0.0f);
                  liveContainer.setTranslationX(liveCatchupX);

                  leftArrow.setTag(ViewMode.PLAYER);
                  leftArrow.setImageBitmap(null);
                  leftArrow.setTranslationX(leftArrowCatchupX); 
               
                  catchupContainer.setAlpha(1.0f);
                  catchupContainer.setTranslationX(catchupCatchupX);
                  break;
               }
               case PLAYER:
               {
                  navigationBar.setActions(false, NavigationBar.NavigationBarAction.BACK, NavigationBar.NavigationBarAction.CLOSE);
                  navigationBar.setBackgroundColor(Color.TRANSPARENT);
                  navigationBar.setNavigationBarTextColor(ClientUiCommon.lightTextColor);
                  
                  rightArrow.setTag(ViewMode.NEXT);
                  rightArrow.setImageResource(R.drawable.timeline_arrow_right);
                  rightArrow.setTranslationX(rightArrowPlayerX);
                  rightArrow.setColorFilter(ClientUiCommon.lightTextColor.getColor());
                  
                  contentLayout.setAlpha(1.0f);
                  contentLayout.setTranslationX(contentPlayerX);
                  liveContainer.setAlpha(0.0f);
                  liveContainer.setTranslationX(liveNextX);
                  
                  leftArrow.setTag(ViewMode.CATCHUP);
                  leftArrow.setImageResource(R.drawable.timeline_arrow_left);
                  leftArrow.setTranslationX(leftArrowPlayerX);
                  leftArrow.setColorFilter(ClientUiCommon.lightTextColor.getColor());
                  
                  catchupContainer.setAlpha(0.0f);
                  catchupContainer.setTranslationX(catchupNextX);
                  break;
               }
            }
         }
         else
         {
            AnimatorSet animatorSet = new AnimatorSet();
            AnimationFraction fraction = new AnimationFraction();
            List<Animator> animations = new ArrayList<Animator>();
            
            switch(mode)
            {
               case NEXT:
               {
                  // Animated switch: the arrows go straight to their target places and fade in,
                  // while the panels slide and fade together.
                  navigationBar.setActions(true, NavigationBar.NavigationBarAction.CLOSE);
                  navigationBar.setBackgroundColor(Color.TRANSPARENT);
                  navigationBar.setNavigationBarTextColor(ClientUiCommon.darkTextColor);
                  
                  rightArrow.setTag(ViewMode.PLAYER);
                  rightArrow.setImageBitmap(null);
                  rightArrow.setTranslationX(rightArrowNextX);
                  rightArrow.setAlpha(0.0f);
                  
                  leftArrow.setTag(ViewMode.PLAYER);
                  leftArrow.setImageBitmap(null);
                  leftArrow.setTranslationX(leftArrowNextX);
                  leftArrow.setAlpha(0.0f);
                  
                  // Both live rows go back to their start edge before the panel slides in.
                  liveRows[0].resetScroll();
                  liveRows[1].resetScroll();
                  
                  ObjectAnimator animator = ObjectAnimator.ofFloat(liveContainer, "translationX",
                                                                   liveContainer.getTranslationX(),
                                                                   liveNextShowX);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(liveContainer, "alpha",
                                                    liveContainer.getAlpha(), 1.0f);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(rightArrow, "alpha",
                                                    rightArrow.getAlpha(), 1.0f);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(contentLayout, "translationX",
                                                    contentLayout.getTranslationX(), contentNextX);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(contentLayout, "alpha",
                                                    contentLayout.getAlpha(), 0.0f);
                  animations.add(animator);
                  
                  // The AnimationFraction animates from 0 to 1 when a side panel opens and from 1
                  // to 0 when returning to PLAYER, in step with the panels.
                  animator = ObjectAnimator.ofFloat(fraction, "fraction", 0.0f, 1.0f);
                  animations.add(animator);
                  
                  animatorSet.playTogether(animations);
                  break;
               }
               case CATCHUP:
               {
                  navigationBar.setActions(true, NavigationBar.NavigationBarAction.CLOSE);
                  navigationBar.setBackgroundColor(Color.TRANSPARENT);
                  navigationBar.setNavigationBarTextColor(ClientUiCommon.darkTextColor);
                  
                  rightArrow.setTag(ViewMode.PLAYER);
                  rightArrow.setImageBitmap(null);
                  rightArrow.setTranslationX(rightArrowCatchupX);
                  rightArrow.setAlpha(0.0f);
                  
                  leftArrow.setTag(ViewMode.PLAYER);
                  leftArrow.setImageBitmap(null);
                  leftArrow.setTranslationX(leftArrowCatchupX); 
                  leftArrow.setAlpha(0.0f);
                  
                  // Both catchup rows go back to their end edge before the panel slides in.
                  catchupRows[0].resetScroll();
                  catchupRows[1].resetScroll();
                  
                  ObjectAnimator animator = ObjectAnimator.ofFloat(catchupContainer, "translationX",
                                                                   catchupContainer.getTranslationX(),
                                                                   catchupCatchupX);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(catchupContainer, "alpha",
                                                    catchupContainer.getAlpha(), 1.0f);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(rightArrow, "alpha",
                                                    rightArrow.getAlpha(), 1.0f);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(contentLayout, "translationX",
                                                    contentLayout.getTranslationX(), contentCatchupX);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(contentLayout, "alpha",
                                                    contentLayout.getAlpha(), 0.0f);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(fraction, "fraction", 0.0f, 1.0f);
                  animations.add(animator);
                  
                  animatorSet.playTogether(animations);
                  break;
               }
               case PLAYER:
               {
                  navigationBar.setActions(true, NavigationBar.NavigationBarAction.BACK, NavigationBar.NavigationBarAction.CLOSE);
                  navigationBar.setBackgroundColor(Color.TRANSPARENT);
                  navigationBar.setNavigationBarTextColor(ClientUiCommon.lightTextColor);
                  
                  rightArrow.setTag(ViewMode.NEXT);
                  rightArrow.setImageResource(R.drawable.timeline_arrow_right);
                  rightArrow.setTranslationX(rightArrowPlayerX);
                  rightArrow.setColorFilter(ClientUiCommon.lightTextColor.getColor());
                  rightArrow.setAlpha(0.0f);
                  
                  leftArrow.setTag(ViewMode.CATCHUP);
                  leftArrow.setImageResource(R.drawable.timeline_arrow_left);
                  leftArrow.setTranslationX(leftArrowPlayerX);
                  leftArrow.setColorFilter(ClientUiCommon.lightTextColor.getColor());
                  leftArrow.setAlpha(0.0f);
                  
                  ObjectAnimator animator = ObjectAnimator.ofFloat(contentLayout, "translationX",
                                                                   contentLayout.getTranslationX(),
                                                                   contentPlayerX);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(contentLayout, "alpha",
                                                    contentLayout.getAlpha(), 1.0f);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(rightArrow, "alpha",
                                                    rightArrow.getAlpha(), 1.0f);
                  animations.add(animator);
                  
                  animator = ObjectAnimator.ofFloat(leftArrow, "alpha",
                                                    leftArrow.getAlpha(), 1.0f);
                  animations.add(animator);
                  
                  ObjectAnimator fractionAnimator = ObjectAnimator.ofFloat(fraction, "fraction", 1.0f, 0.0f);
                  
                  // The panel that leaves depends on where the switch came from: NEXT slides the
                  // live panel away, any other previous mode slides the catchup panel away.
                  if (oldMode == ViewMode.NEXT)
                  {
                     animator = ObjectAnimator.ofFloat(liveContainer, "translationX",
                                                       liveContainer.getTranslationX(),
                                                       liveNextX);
                     animations.add(animator);
                     
                     animator = ObjectAnimator.ofFloat(liveContainer, "alpha",
                                                       liveContainer.getAlpha(), 0.0f);
                     animations.add(animator);
                  }
                  else
                  {
                     animator = ObjectAnimator.ofFloat(catchupContainer, "translationX",
                                                       catchupContainer.getTranslationX(),
                                                       catchupNextX);
                     animations.add(animator);
                     
                     animator = ObjectAnimator.ofFloat(catchupContainer, "alpha",
                                                       catchupContainer.getAlpha(), 0.0f);
                     animations.add(animator);
                  }
                  
                  animations.add(fractionAnimator);
                  
                  animatorSet.playTogether(animations);
                  break;
               }
            }
            
            // Input is disabled for the 400 ms slide and re-enabled when it ends.
            animatorSet.setDuration(400L);
            animatorSet.addListener(new AnimatorListenerAdapter()
            {
               @Override
               public void onAnimationEnd(Animator animation)
               {
                  setUserInteractionEnabled(true);
               }
            });
            
            setUserInteractionEnabled(false);
            animatorSet.start();
         }
      }
   }
   
   /**
    * Replaces the displayed event only when the update is for the displayed channel and its old
    * event matches the one shown; null events are ignored.
    */
   private void replaceCurrentEvent(DmChannel channel, DmEvent oldEvent, DmEvent newEvent)
   {
      if (EventMatcher.matches(this.channel, channel) &&
          oldEvent != null && newEvent != null &&
          EventMatcher.matches(event, oldEvent))
      {
         event = newEvent;
         updateDetails(false);
      }
   }
   
   /**
    * Asks AppCache for one channel's NEXT events; the reply fills liveEvents and redraws the
    * on-screen row if that channel is still current.
    */
   private void requestNextEvents(final DmChannel requestedChannel)
   {
      final
      AppCache.DataCallback callback = new AppCache.DataCallback()
      {
         @Override
         public void onData(AppCache.ScreenData data) { deliver(data, null); }
         
         @Override
         public void onError(Exception exception) { deliver(null, exception); }
         
         // Errors are logged, but a task is still posted so the callback leaves pendingRequests in
         // either case.
         private void deliver(final AppCache.ScreenData data, final Exception exception)
         {
            if (exception != null)
            {
               ErrorLogger.logException(exception);
            }
            
            final
            AppCache.DataCallback self = this;
            
            TaskRunner.post(new TaskRunner.Task()
            {
               @Override
               public void execute()
               {
                  pendingRequests.remove(self);
                  
                  if (exception == null)
                  {
                     Context context = getContext();
                     if (context != null)
                     {
                        DmChannelList list = (DmChannelList)data.values.get("SCREEN_DATA_TIMELINE_EVENTS_NEXT");
                        if (list != null)
                        {
                           for (DmChannel item : list.items)
                           {
                              // Every channel in the reply is cached, not only the requested one.
                              liveEvents.put(item, item.events.items);
                           }
                           
                           // The row is redrawn only if the requested channel is still at the
                           // current wrapped position, since the column may have moved on while
                           // loading; otherwise the cached list waits for the next showChannel.
                           final int count = channels.size();
                           int position = ((channelIndex % count) + count) % count;
                           
                           DmChannel current = channels.get(position);
                           if (EventMatcher.matches(requestedChannel, current))
                           {
                              // Index 0 is the row on screen after the last buffer swap.
                              LiveRow row = liveRows[0];
                              List<DmEvent> events = liveEvents.get(requestedChannel);
                              row.setEvents(context, requestedChannel, events);
                           }
                        }
                     }
                  }
               }
            });
         }
      };
      
      pendingRequests.add(callback);
      AppCache.getInstance().loadTimelineEvents(true, false, requestedChannel, callback);
   }
   
   /**
    * Catchup version of requestNextEvents: same callback flow, a different result key, and
    * catchupEvents with the catchup row as target.
    */
   private void requestCatchupEvents(final DmChannel requestedChannel)
   {
      final
      AppCache.DataCallback callback = new AppCache.DataCallback()
      {
         @Override
         public void onData(AppCache.ScreenData data) { deliver(data, null); }
         
         @Override
         public void onError(Exception exception) { deliver(null, exception); }
         
         private void deliver(final AppCache.ScreenData data, final Exception exception)
         {
            if (exception != null)
            {
               ErrorLogger.logException(exception);
            }
            
            final
            AppCache.DataCallback self = this;
            
            TaskRunner.post(new TaskRunner.Task()
            {
               @Override
               public void execute()
               {
                  pendingRequests.remove(self);
                  
                  if (exception == null)
                  {
                     Context context = getContext();
                     if (context != null)
                     {
                        DmChannelList list = (DmChannelList)data.values.get("SCREEN_DATA_TIMELINE_EVENTS_CATCHUP");
                        if (list != null)
                        {
                           for (DmChannel item : list.items)
                           {
                              catchupEvents.put(item, item.events.items);
                           }
                           
                           final int count = channels.size();
                           // Checked against the catchup column's own index, which may differ from
                           // the live column's.
                           int position = ((catchupIndex % count) + count) % count;
                           
                           DmChannel current = channels.get(position);
                           if (EventMatcher.matches(requestedChannel, current))
                           {
                              CatchupRow row = catchupRows[0];
                              List<DmEvent> events = catchupEvents.get(requestedChannel);
                              row.setEvents(context, requestedChannel, events);
                           }
                        }
                     }
                  }
               }
            });
         }
      };
      
      pendingRequests.add(callback);
      AppCache.getInstance().loadTimelineEvents(false, true, requestedChannel, callback);
   }
   
   private void onOrientationChanged(OrientationManager.OrientationChange rotation)
   {
      // Only a landscape-to-portrait turn acts: it locks the vertical orientation and trades the
      // overlay for the action menu of what is playing.
      if (rotation == OrientationManager.OrientationChange.LANDSCAPE_TO_PORTRAIT)
      {
         OrientationManager.getInstance().setOrientation(ClientUiCommon.ScreenOrientation.VERTICAL);

         DmEvent event = PlaybackController.getInstance().getCurrentEvent();
         DmChannel channel = PlaybackController.getInstance().getChannel();
         
         try
         {
            hostActivity.
               getNavigationStack().
               replace(ActionMenuScreen.class,
                       Arrays.asList((Serializable)channel, event));
         }
         catch (Exception e)
         {
            ErrorLogger.logException(e);
         }
      }
   }
   
   /**
    * Records the new state and updates whichever panel kind was built for this layout, then
    * rechecks auto-hide, which subtitlesOn blocks.
    */
   private void setSubtitlesVisible(boolean displayed)
   {
      Context context = getContext();
      if (context != null)
      {
         subtitlesOn = displayed;
         if (subtitlesPanel instanceof TrickmodesView.FullscreenSubtitlesPanel)
         {
            updateFullscreenSubtitles(context);
         }
         else if (subtitlesPanel instanceof TrickmodesView.PopupSubtitlesPanel)
         {
            updatePopupSubtitles(context);
         }
         
         scheduleAutoHide();
      }
   }
   
   /**
    * The fullscreen panel is raised and refreshed each time it opens.
    */
   private void updateFullscreenSubtitles(Context context)
   {
      if (subtitlesOn)
      {
         subtitlesPanel.bringToFront();
         subtitlesPanel.setVisibility(View.VISIBLE);
         
         subtitlesPanel.refresh(context);
      }
      else
      {
         subtitlesPanel.setVisibility(View.GONE);
      }
   }
   
   /**
    * The popup is placed from the bar's subtitles anchor: its bottom sits at the anchor's top, its
    * right edge past the anchor, and the 1x1 button is moved over the real button.
    */
   private void updatePopupSubtitles(Context context)
   {
      trickmodesBar.setSubtitlesButtonSelected(subtitlesOn);
      
      if (subtitlesOn)
      {
         Rect padding = trickmodesBar.getSubtitleAnchorPoint();
         int width = padding.right - padding.left;
         int height = padding.bottom - padding.top;
         
         RelativeLayout.LayoutParams panelParams = (RelativeLayout.LayoutParams)subtitlesPanel.getLayoutParams();
         
         // Example: width 1000, content left 0, bar left 75, anchor 600..640, spacing 10: width
         // 40, panelRight = 640 + 40 + 20 = 700, right margin 1000 - 0 - 75 - 700 = 225.
         int panelRight = padding.right + ClientUiCommon.spacing * 4 + width / 2;
         panelParams.rightMargin = getWidth() - contentLayout.getLeft() - trickmodesBar.getLeft() - panelRight;
         // A right margin below one spacing unit is clamped up to it, so the panel never touches
         // the screen edge.
         if (panelParams.rightMargin < ClientUiCommon.spacing)
         {
            panelParams.rightMargin = ClientUiCommon.spacing;
         }
         panelParams.bottomMargin = getHeight() - (contentLayout.getTop() + trickmodesBar.getTop() + padding.top);
         panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
         panelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         subtitlesPanel.setLayoutParams(panelParams);
         // The notch offset is measured from the right edge to the anchor's centre, minus the
         // panel's right margin.
         subtitlesPanel.setNotchOffsetFromRight(getWidth() - trickmodesBar.getLeft() - (width / 2 + padding.left) - panelParams.rightMargin);
         subtitlesPanel.refresh(context);
         
         RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)subtitlesButton.getLayoutParams();
         buttonParams.topMargin = contentLayout.getTop() + trickmodesBar.getTop() + padding.top;
         int leftMargin = contentLayout.getLeft() + trickmodesBar.getLeft();
         buttonParams.leftMargin = leftMargin + padding.left;
         buttonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
         subtitlesButton.setLayoutParams(buttonParams);
         
         // Scrim, panel and button are raised in that order, so the button sits above the panel
         // and both sit above the scrim.
         scrimView.bringToFront();
         subtitlesPanel.bringToFront();
         subtitlesButton.bringToFront();
         
         scrimView.setVisibility(View.VISIBLE);
         subtitlesPanel.setVisibility(View.VISIBLE);
         subtitlesButton.setVisibility(View.VISIBLE);
      }
      else
      {
         scrimView.setVisibility(View.GONE);
         subtitlesPanel.setVisibility(View.GONE);
         subtitlesButton.setVisibility(View.GONE);
      }
   }
   
   /**
    * Trickmode buttons act only in PLAYER mode; in the side panels every press is ignored.
    */
   private void handleTrickmode(TrickmodesView.Trickmode buttonId)
   {
      if (mode == ViewMode.PLAYER)
      {
         Playback.Type sourceType = EventBus.getInstance().getType();
         
         switch (buttonId)
         {
            case PLAY_PAUSE:
            {
               if (sourceType == Playback.Type.LINEAR)
               {
                  // On linear sources the details hide and a task posted for ACTION_DELAY_MS shows
                  // them again.
                  setDetailsVisibility(View.GONE);
                  
                  TaskRunner.post(new TaskRunner.Task()
                  {
                     @Override
                     public void execute()
                     {
                        setDetailsVisibility(View.VISIBLE);
                     }
                  }, ACTION_DELAY_MS);
                  
                  // After play/pause on a linear source the return-to-live button is enabled.
                  TrickmodesView.setReturnToLiveEnabled(true);
               }
               
               PlaybackController.getInstance().togglePlayPause();
               break;
            }
            case REWIND:
            {
               if (sourceType == Playback.Type.LINEAR)
               {
                  setDetailsVisibility(View.GONE);
                  TaskRunner.post(new TaskRunner.Task()
                  {
                     @Override
                     public void execute()
                     {
                        setDetailsVisibility(View.VISIBLE);
                     }
                  },
                  ACTION_DELAY_MS);
               }
               
               PlaybackController.getInstance().seekBack();
               break;
            }
            case RETURN_TO_LIVE:
            {
               PlaybackController.getInstance().seekToLive();
               break;
            }
            case STOP:
            {
               // Playback state is saved before stopping, and the overlay then gives way to the
               // action menu.
               PlaybackController.getInstance().saveStateAndStop();
               
               try
               {
                  hostActivity.
                     getNavigationStack().
                     replace(ActionMenuScreen.class,
                             Arrays.asList((Serializable)channel, event));
               }
               catch (Exception e)
               {
                  ErrorLogger.logException(e);
               }
               
               break;
            }
            case SUBTITLES:
            {
               setSubtitlesVisible(!subtitlesOn);
               break;
            }
            case MINIMIZE:
            {
               // Minimizing sets closing and uses what PlaybackController is playing, not the
               // fields of this view.
               closing = true;
               DmChannel channel = PlaybackController.getInstance().getChannel();
               DmEvent event = PlaybackController.getInstance().getCurrentEvent();
               try
               {
                  hostActivity.
                     getNavigationStack().
                     replace(ActionMenuScreen.class,
                             Arrays.asList((Serializable)channel, event));
               }
               catch (Exception e)
               {
                  ErrorLogger.logException(e);
               }
               break;
            }
            case SEEKBAR_START:
            {
               if (sourceType == Playback.Type.LINEAR)
               {
                  setDetailsVisibility(View.GONE);
                  TaskRunner.post(new TaskRunner.Task()
                  {
                     @Override
                     public void execute()
                     {
                        setDetailsVisibility(View.VISIBLE);
                     }
                  },
                  ACTION_DELAY_MS);
               }
               break;
            }
            case SEEKBAR_END:
            {
               if (sourceType == Playback.Type.LINEAR)
               {
                  setDetailsVisibility(View.GONE);
                  TaskRunner.post(new TaskRunner.Task()
                  {
                     @Override
                     public void execute()
                     {
                        setDetailsVisibility(View.VISIBLE);
                     }
                  },
                  ACTION_DELAY_MS);
               }
               break;
            }
            default:
            {
               break;
            }
         }
      }
   }
   
   /**
    * Hides or shows the details and both side arrows together; channelNameView is not part of the
    * set.
    */
   private void setDetailsVisibility(int visibility)
   {
      statusView.setVisibility(visibility);
      titleView.setVisibility(visibility);
      airingTimeView.setVisibility(visibility);
      posterView.setVisibility(visibility);
      channelNumberView.setVisibility(visibility);
      channelListButton.setVisibility(visibility);
      
      favoriteButton.setVisibility(visibility);

      eventScroller.setVisibility(visibility);
      rightArrow.setVisibility(visibility);
      leftArrow.setVisibility(visibility);
   }
   
   /**
    * Always cancels first, so the hide runs AUTO_HIDE_DELAY_MS after the most recent call.
    */
   private void scheduleAutoHide()
   {
      cancelAutoHide();
      
      // The timer is armed only in PLAYER mode with no pending unlock, no subtitles panel and no
      // pin prompt.
      if (mode == ViewMode.PLAYER && purchasable == false && subtitlesOn == false && pincodeMode == false)
      {
         scheduleRunnable(hideRunnable, AUTO_HIDE_DELAY_MS);
      }
   }
   
   private void cancelAutoHide()
   {
      cancelRunnable(hideRunnable);
   }
}
