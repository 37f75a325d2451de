package com.cisco.veop.client.screens;

import android.view.View;
import android.widget.TextView;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.EventStatusHelper;
import com.cisco.veop.client.appcache.ParentalSettings;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.PurchaseController;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.client.screens.Action.ActionType;
import com.cisco.veop.client.widgets.BaseScreen;
import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.appserver.json.AppServer;
import com.cisco.veop.sf_sdk.appserver.json.Purchases;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.vodafone.pearlandroid.R;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Decides which actions an event and its channel offer, and performs them: playback through
 * PlaybackController, rentals through PurchaseController, recordings and favourite channels through
 * the back end, and the parental PIN before a locked event plays. The screen showing the actions
 * is the Host.
 * <p>
 * An event's recording state is its "EVENT_EXTENDED_PARAMS_IS_RECORDED" flag (booked, being recorded
 * or recorded), which the back end sets and perform keeps up to date after a change.
 */
public final class ActionHandler
{
    private static final String RECORDED_KEY = "EVENT_EXTENDED_PARAMS_IS_RECORDED";
    private static final String PARTIALLY_RECORDED_KEY = "EVENT_EXTENDED_PARAMS_IS_PARTIALLY_RECORDED";

    /**
     * What perform needs from the screen that shows the actions.
     */
    public interface Host
    {
        /**
         * The screen that shows the actions.
         */
        BaseScreen getContentView();

        /**
         * Shows the outcome of an action.
         */
        void showMessage(String message);

        /**
         * Asks for the parental PIN.
         */
        void showPincode(PinPromptScreen.Mode mode, ScreenRouter.PinSource source, PinPromptScreen.PinPromptListener listener);

        /**
         * The action is done and has changed the event or its channel: the host closes what it
         * opened for the action and shows them as they are now.
         */
        void dismiss();

        /**
         * Shows actions in a popup menu below the anchor (null: where the host puts it).
         */
        void showMenu(View anchor, String title, List<ActionType> actions, BaseScreen.PopupListener listener);

        /**
         * Closes the popup menu of actions, if one is open.
         */
        void hideMenu();
    }

    private ActionHandler()
    {
    }

    /**
     * Adds the actions the event offers. withRecording adds its recording actions (record, cancel,
     * stop, delete), withPlayback its playback actions (play, resume and restart, restart live,
     * trailer, rent), or unlock in their place while the parental lock applies to the event.
     */
    public static void addEventActions(DmChannel channel, DmEvent event, List<ActionType> actions, boolean withRecording, boolean withPlayback)
    {
        if (event == null)
        {
            return;
        }

        if (withPlayback)
        {
            if (ParentalSettings.getInstance().isLocked(channel, event))
            {
                // The info layer may have put it in already.
                if (!actions.contains(ActionType.UNLOCK))
                {
                    actions.add(ActionType.UNLOCK);
                }
            }
            else if (AppCache.isLinear(event))
            {
                if (AppCache.isOnAir(event) && isWatchable(event))
                {
                    actions.add(ActionType.PLAY);
                    if (AppCache.hasLiveRestart(event))
                    {
                        actions.add(ActionType.LIVE_RESTART);
                    }
                }
            }
            else if (AppCache.isCatchup(event))
            {
                addCatchupActions(channel, event, actions);
            }
            else if (AppCache.isVod(event))
            {
                if (AppCache.isEntitled(event) || AppCache.hasPurchase(event))
                {
                    addPlayActions(event, actions, ActionType.PLAY);
                }
                else if (hasOffer(event))
                {
                    actions.add(ActionType.RENT);
                }
                if (AppCache.hasTrailer(event))
                {
                    actions.add(ActionType.TRAILER);
                }
            }
            else if (AppCache.isPvr(event) && AppCache.isRecorded(event)
                    && EventStatusHelper.getRecordingStatus(event) != EventStatusHelper.RecordingStatus.BOOKED)
            {
                addPlayActions(event, actions, ActionType.PLAY);
            }
        }

        if (withRecording)
        {
            addRecordingActions(event, actions);
        }
    }

    /**
     * Adds what the channel offers: making it a favourite, or no longer one.
     */
    public static void addChannelActions(DmChannel channel, DmEvent event, List<ActionType> actions)
    {
        if (channel != null && !ClientFlags.disableFavorites)
        {
            actions.add(AppCache.isFavorite(channel) ? ActionType.FAVORITE_CHANNEL_REMOVE : ActionType.FAVORITE_CHANNEL_ADD);
        }
    }

    /**
     * Adds what the player offers for the channel's playback: back to live while it plays the
     * channel's live restart.
     */
    public static void addPlayerActions(DmChannel channel, DmEvent event, List<ActionType> actions)
    {
        PlaybackController player = PlaybackController.getInstance();
        if (player.isPlayingChannel(channel, event) && AppCache.isLiveRestart(player.getCurrentEvent()))
        {
            actions.add(ActionType.LIVE_RESTART_RETURN_TO_LIVE);
        }
    }

    /**
     * Adds what a catch-up event offers: watching it (or resuming and restarting it).
     */
    public static void addCatchupActions(DmChannel channel, DmEvent event, List<ActionType> actions)
    {
        if (AppCache.isCatchup(event) && isWatchable(event))
        {
            addPlayActions(event, actions, ActionType.WATCH);
        }
    }

    /**
     * Orders the actions as the list does (the UI configuration's); actions it does not list
     * follow in their own order.
     */
    public static void sortActions(List<ActionType> actions, final List<ActionType> order)
    {
        if (order != null)
        {
            Collections.sort(actions, new Comparator<ActionType>()
            {
                @Override
                public int compare(ActionType a, ActionType b)
                {
                    return rank(a) - rank(b);
                }

                private int rank(ActionType action)
                {
                    int index = order.indexOf(action);
                    return index < 0 ? order.size() : index;
                }
            });
        }
    }

    /**
     * Performs an action on the event (its trailer and live-restart version come from the event's
     * details; either may be null). view is the button that was tapped, if a text one.
     */
    public static void perform(ActionType action, final DmChannel channel, final DmEvent event, DmEvent trailer, DmEvent liveRestart,
                               final TextView view, final Host host)
    {
        if (action == null)
        {
            return;
        }

        host.hideMenu();
        PlaybackController player = PlaybackController.getInstance();
        switch (action)
        {
        case PLAY:
        case WATCH:
        case RESTART:
            play(channel, event, 0);
            break;
        case RESUME:
            play(channel, event, AppCache.getLastPlayPosition(event));
            break;
        case TRAILER:
            player.playTrailer(channel, trailer);
            break;
        case LIVE_RESTART:
            player.playLiveRestart(channel, liveRestart, 0);
            break;
        case LIVE_RESTART_RETURN_TO_LIVE:
            player.playChannel(channel, AppCache.getInstance().getCurrentEvent(channel));
            break;
        case UNLOCK:
            host.showPincode(PinPromptScreen.Mode.VERIFICATION, ScreenRouter.PinSource.PLAYBACK, new PinPromptScreen.PinPromptListener()
            {
                @Override
                public void onAccepted()
                {
                    play(channel, event, AppCache.getLastPlayPosition(event));
                    host.dismiss();
                }

                @Override
                public void onCancelled()
                {
                    // The event stays locked.
                }
            });
            break;
        case RENT:
            rent(event, host);
            break;
        case RECORD_EVENT:
        case RECORD_EPISODE:
            record(event, "EVENT", host);
            break;
        case RECORD_SEASON:
            record(event, "SEASON", host);
            break;
        case RECORD_ALL_EPISODES:
            record(event, "SERIES", host);
            break;
        case CANCEL_BOOKING:
        case CANCEL_EPISODE:
        case DELETE_RECORDING:
        case DELETE_EPISODE:
        case STOP_RECORDING:
            changeRecording(action, event, host);
            break;
        case FAVORITE_CHANNEL_ADD:
        case FAVORITE_CHANNEL_REMOVE:
            setFavorite(channel, event, action == ActionType.FAVORITE_CHANNEL_ADD, view, host);
            break;
        default:
            // MANAGE_RECORDING and CANCEL_SEASON are never offered.
            break;
        }
    }

    private static void addPlayActions(DmEvent event, List<ActionType> actions, ActionType play)
    {
        if (AppCache.getLastPlayPosition(event) > 0)
        {
            actions.add(ActionType.RESUME);
            actions.add(ActionType.RESTART);
        }
        else
        {
            actions.add(play);
        }
    }

    /**
     * A linear event still to end can be booked (an episode alone, with its season or with its
     * show); a booking can be cancelled, a recording on air stopped and a finished one deleted.
     */
    private static void addRecordingActions(DmEvent event, List<ActionType> actions)
    {
        boolean episode = AppCache.isEpisode(event);
        if (AppCache.isLinear(event) && !AppCache.isRecorded(event))
        {
            if ((AppCache.isUpcoming(event) || AppCache.isOnAir(event)) && isWatchable(event))
            {
                if (episode)
                {
                    actions.add(ActionType.RECORD_EPISODE);
                    actions.add(ActionType.RECORD_SEASON);
                    actions.add(ActionType.RECORD_ALL_EPISODES);
                }
                else
                {
                    actions.add(ActionType.RECORD_EVENT);
                }
            }
        }
        else if ((AppCache.isLinear(event) || AppCache.isPvr(event)) && AppCache.isRecorded(event))
        {
            if (AppCache.isUpcoming(event) || EventStatusHelper.getRecordingStatus(event) == EventStatusHelper.RecordingStatus.BOOKED)
            {
                actions.add(episode ? ActionType.CANCEL_EPISODE : ActionType.CANCEL_BOOKING);
            }
            else if ((AppCache.isOnAir(event) || EventStatusHelper.getRecordingStatus(event) == EventStatusHelper.RecordingStatus.IN_PROGRESS)
                    && !AppCache.isPartiallyRecorded(event))
            {
                actions.add(ActionType.STOP_RECORDING);
            }
            else
            {
                actions.add(episode ? ActionType.DELETE_EPISODE : ActionType.DELETE_RECORDING);
            }
        }
    }

    private static boolean isWatchable(DmEvent event)
    {
        return AppCache.isEntitled(event) && AppCache.isPlayable(event);
    }

    private static boolean hasOffer(DmEvent event)
    {
        Purchases.PurchaseList offers = (Purchases.PurchaseList) event.extendedParams.get("EVENT_EXTENDED_PARAMS_PURCHASES");
        return offers != null && !offers.offers.isEmpty();
    }

    /**
     * Plays the event from the position (linear events play live).
     */
    private static void play(DmChannel channel, DmEvent event, long position)
    {
        PlaybackController player = PlaybackController.getInstance();
        if (AppCache.isVod(event))
        {
            player.playVod(event, position);
        }
        else if (AppCache.isPvr(event) || AppCache.isCatchup(event))
        {
            player.playPvr(channel, event, position);
        }
        else if (AppCache.isLiveRestart(event))
        {
            player.playLiveRestart(channel, event, position);
        }
        else
        {
            player.playChannel(channel, event);
        }
    }

    /**
     * Rents the event and plays it; the purchase controller's answer comes on a worker.
     */
    private static void rent(final DmEvent event, final Host host)
    {
        PurchaseController.getInstance().purchase(event, new PurchaseController.PurchaseCallback()
        {
            @Override
            public void onSuccess(DmEvent purchased)
            {
                TaskRunner.post(new TaskRunner.Task()
                {
                    @Override
                    public void execute()
                    {
                        play(null, event, 0);
                        host.dismiss();
                    }
                });
            }

            @Override
            public void onError(DmEvent purchased, Exception e)
            {
                TaskRunner.post(new TaskRunner.Task()
                {
                    @Override
                    public void execute()
                    {
                        host.showMessage(EventTextFormatter.getString(R.string.DIC_ERROR_VOD_PURCHASE_FAILED));
                    }
                });
            }
        });
    }

    private static void record(final DmEvent event, final String scope, Host host)
    {
        final boolean onAir = AppCache.isOnAir(event);
        TaskRunner.runOnWorker(new Request(host, R.string.DIC_ERROR_BOOKING_GENERAL, R.string.DIC_ERROR_BOOKING_AUTHORIZATION)
        {
            @Override
            void send() throws IOException
            {
                AppServer.getInstance().record(event, scope);
            }

            @Override
            int onDone()
            {
                event.extendedParams.put(RECORDED_KEY, true);
                return onAir ? R.string.DIC_BOOKING_CURRENT_SUCCEEDED : R.string.DIC_BOOKING_FUTURE_SUCCEEDED;
            }
        });
    }

    /**
     * Cancels the booking, deletes or stops the recording of the event's airing.
     */
    private static void changeRecording(ActionType action, final DmEvent event, Host host)
    {
        final boolean stop = (action == ActionType.STOP_RECORDING);
        final boolean delete = (action == ActionType.DELETE_RECORDING || action == ActionType.DELETE_EPISODE);
        int failedId = stop ? R.string.DIC_ACTION_MENU_ACTION_STOP_RECORDING_FAIL
                : delete ? R.string.DIC_ACTION_MENU_ACTION_DELETE_RECORDING_FAIL : R.string.DIC_ACTION_MENU_ACTION_CANCEL_BOOKING_FAIL;
        TaskRunner.runOnWorker(new Request(host, failedId, failedId)
        {
            @Override
            void send() throws IOException
            {
                if (stop)
                {
                    AppServer.getInstance().stopRecording(event);
                }
                else
                {
                    AppServer.getInstance().cancelRecording(event);
                }
            }

            @Override
            int onDone()
            {
                if (stop)
                {
                    event.extendedParams.put(PARTIALLY_RECORDED_KEY, true);
                    return R.string.DIC_ACTION_MENU_ACTION_STOP_RECORDING_SUCCESS;
                }
                event.extendedParams.put(RECORDED_KEY, false);
                return delete ? R.string.DIC_ACTION_MENU_ACTION_DELETE_RECORDING_SUCCESS : 0;
            }
        });
    }

    private static void setFavorite(final DmChannel channel, final DmEvent event, final boolean favorite, final TextView view, Host host)
    {
        TaskRunner.runOnWorker(new Request(host, R.string.DIC_ERROR_FAVORITE_CHANNEL_GENERAL, R.string.DIC_ERROR_FAVORITE_CHANNEL_GENERAL)
        {
            @Override
            void send() throws IOException
            {
                AppServer.getInstance().setFavorite(channel, favorite);
            }

            @Override
            int onDone()
            {
                channel.isFavorite = favorite;
                if (view != null)
                {
                    view.setText(EventTextFormatter.getFavoriteIcon(channel, event, null, -1, true));
                }
                return 0;
            }
        });
    }

    /**
     * A back-end request made for an action. It is sent on a worker; then, on the main thread, a
     * success updates the local event or channel and the host, and the outcome is shown.
     */
    private abstract static class Request implements TaskRunner.Task
    {
        private final Host host;
        private final int failedId;
        /**
         * The message when the back end refuses the account (403).
         */
        private final int refusedId;

        Request(Host host, int failedId, int refusedId)
        {
            this.host = host;
            this.failedId = failedId;
            this.refusedId = refusedId;
        }

        abstract void send() throws IOException;

        /**
         * Makes the local event or channel follow the back end; returns the message to show (0:
         * none).
         */
        abstract int onDone();

        @Override
        public void execute()
        {
            IOException failure = null;
            try
            {
                send();
            }
            catch (IOException e)
            {
                ErrorLogger.logException(e);
                failure = e;
            }

            final IOException error = failure;
            TaskRunner.post(new TaskRunner.Task()
            {
                @Override
                public void execute()
                {
                    if (error == null)
                    {
                        int messageId = onDone();
                        host.dismiss();
                        if (messageId != 0)
                        {
                            host.showMessage(EventTextFormatter.getString(messageId));
                        }
                    }
                    else
                    {
                        boolean refused = error instanceof AppServerClient.ServerException
                                && "403".equals(((AppServerClient.ServerException) error).errorCode);
                        host.showMessage(EventTextFormatter.getString(refused ? refusedId : failedId));
                    }
                }
            });
        }
    }
}
