package com.cisco.veop.sf_sdk.client;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.appcache.AppCache;
import com.cisco.veop.client.appcache.PlaybackController;
import com.cisco.veop.client.appcache.ScreenRouter;
import com.cisco.veop.client.widgets.TrickmodesView;
import com.cisco.veop.sf_sdk.appserver.AppServerClient;
import com.cisco.veop.sf_sdk.appserver.json.ErrorClassifier;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.core.HttpTransport;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmChannelList;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.dm.DmEventList;
import com.cisco.veop.sf_sdk.dm.DmStreamingSessionObject;
import com.cisco.veop.sf_sdk.log.EventMatcher;
import com.cisco.veop.sf_sdk.log.JsonMapper;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.player.MediaPlayer;
import com.cisco.veop.sf_sdk.player.PlaybackBase;
import com.cisco.veop.sf_sdk.player.Player.PlaybackState;
import com.cisco.veop.sf_sdk.player.PlaybackDescriptor;
import com.cisco.veop.sf_sdk.player.Playback;
import com.cisco.veop.sf_sdk.player.SessionSetup;
import com.vodafone.pearlandroid.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Playback that holds a streaming session at the application server: it opens the session,
 * keeps it alive, closes it, and keeps the current event of a linear playback up to date.
 */
public class PlaybackSession extends PlaybackBase {

	/** 
	 * Maximum number of keep-alive failures to tolerate before terminating the playback session
	 */
	private final static int maxKeepAliveFailures = 3;
	
	/**
	 * Timelines shorter than this are treated as having no room to return to live.
	 */
	public final static long returnToLiveMarginMs = 5 * 60 * 1000;
	
	public final static long shortDelayMs = 10 * 1000;
	
	/**
	 * Distance from the start of the timeline within which a paused playback seeks to live.
	 */
	public final static long liveEdgeToleranceMs = 30 * 1000;

	/**
	 * Amount of time added on each side of the timeline when fetching the channel's events.
	 */
	private final static long fetchWindowPaddingMs = 15 * 60 * 1000;

	/**
	 * The events are fetched again when the timeline comes closer than this to an edge of the fetched window.
	 */
	private final static long fetchWindowMarginMs = 5 * 60 * 1000;

	/**
	 * Type of the current playback.
	 */
	private final Playback.Type playbackType;

	/**
	 * Initial event, if any.
	 */
	private final DmEvent initialEvent;

	/** Initial position in the timeline to start playback. */
	private final long initialPosition;

	/**
	 * True while the current route shows the return-to-live state; drives the TSTV overlay.
	 */
	private boolean returnToLiveActive = false;
	
	/**
	 * True to report the PlaybackState.SETUP state in getPlaybackState() while the setup runs.
	 */
	private boolean setupInProgress = false;

	/**
	 * Number of consecutive keep-alive failures. See {@link #maxKeepAliveFailures}.
	 */
	private int keepAliveFailureCount = 0;
	
	/**
	 * The current playback position.
	 */
	private long playbackPosition = 0;

	/**
	 * The current playing event.
	 */
	private DmEvent currentEvent = null;

	/**
	 * The current playing channel.
	 */
	private DmChannel channel = null;

	/**
	 * List of events on the current channel, for updating the current event.
	 */
	private DmEventList eventList = new DmEventList();

	/**
	 * The time window for which the event list has been fetched: start = fetchWindow[0], end = fetchWindow[1].
	 */
	private long[] fetchWindow = new long[] { 0, 0 };

	/**
	 * Listener for fetching additional information about the channel's events.
	 */
	private final AppCache.DataCallback channelEventsListener = new AppCache.DataCallback() {
		@Override
		public void onData(final AppCache.ScreenData data) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onChannelEventsLoaded(data, null);
				}
			});
		}
		@Override
		public void onError(final Exception error) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					onChannelEventsLoaded(null, error);
				}
			});
		}
	};

	/**
	 * Listener for route changes of the screen router.
	 */
	private final ScreenRouter.Listener availabilityListener = new ScreenRouter.Listener() {
		@Override
		public void onAvailabilityChanged(final ScreenRouter.Route oldRoute, final ScreenRouter.Route newRoute) {
			TaskRunner.post(new TaskRunner.Task() {
				@Override
				public void execute() {
					PlaybackSession.this.onAvailabilityChanged(oldRoute, newRoute);
				}
			});
		}
	};

	/**
	 * Observer for channel replacements; the playback follows a replaced channel.
	 */
	protected final AppCache.ChannelReplaceListener channelSwitchListener = new AppCache.ChannelReplaceListener() {
		@Override
		public void onChannelReplaced(DmChannel oldChannel, DmChannel newChannel) {
			PlaybackSession.this.onChannelReplaced(oldChannel, newChannel);
		}
	};

	/**
	 * Constructs the playback session.
	 * 
	 * @param playbackType Playback's type.
	 * @param channel Channel of the playback, if any.
	 * @param event Starting event, if any.
	 * @param position Position to start the playback.
	 */
	public PlaybackSession(Playback.Type playbackType, DmChannel channel, DmEvent event, long position) {
		this.playbackType = playbackType;
		this.channel = channel;
		this.initialEvent = event;
		this.playbackPosition = position;
		this.initialPosition = position;
		this.currentEvent = initialEvent;
		// Seeded with the initial event so that syncCurrentEvent can match it before the first
		// fetch of the channel's events arrives. The fetch replaces this list as a whole.
		if (getPlaybackType() == Playback.Type.LINEAR && currentEvent != null) {
			eventList.items.add(currentEvent);
			eventList.total = eventList.items.size();
		}
		// The route listener is always registered. The channel-replace listener is registered only
		// when a channel is given, so a session without a channel never follows replacements.
		ScreenRouter.getInstance().addListener(availabilityListener);
		if (this.channel != null) {
			AppCache.getInstance().addChannelReplaceListener(channelSwitchListener);
		}
	}

	/*
	 * Return the current event playing in the session.
	 */
	public DmEvent getCurrentEvent() {
		return currentEvent;
	}

	/*
	 * Return the current channel playing in the session.
	 */
	public DmChannel getChannel() {
		return channel;
	}

	/*
	 * Returns the type of the current playback.
	 */
	@Override
	public Playback.Type getPlaybackType() {
		return playbackType;
	}

	@Override
	public PlaybackState getPlaybackState() {
		// SETUP hides the base state from startPlayback until setup completes or fails, or until
		// stopPlayback or onPlayerError runs.
		if (setupInProgress)
			return PlaybackState.SETUP;
		else
			return super.getPlaybackState();
	}

	public long getPlaybackPosition() {
		return playbackPosition;
	}
 
	public void refreshSession() {
		if (playerSession != null) {
			renewSession();
		}
	}

	@Override
	public void startPlayback() {
		returnToLiveActive = false;
		// Set before super.startPlayback so that any state query during the base start already
		// reports SETUP.
		setupInProgress = true;

		super.startPlayback();
	}

	@Override
	public void stopPlayback() {
		setupInProgress = false;

		super.stopPlayback();

		// The published route is cleared and the session closed only after the base stop, on every
		// stop path.
		clearEventState();
		releaseSession();
	}

	@Override
	public void onPlayerReady(MediaPlayer player, PlaybackDescriptor descriptor) {
		super.onPlayerReady(player, descriptor);
		playbackPosition = descriptor.getStartPosition();
		if (getPlaybackType() == Playback.Type.LINEAR) {
			// Order matters: first check whether a paused playback must seek to live, then move
			// the fetch window, then match the timeline against the events already held.
			disableReturnToLiveWhenPaused();
			refreshFetchWindow();
			syncCurrentEvent();
		}
	}

	@Override
	public void onPlayerStarted(MediaPlayer player) {
		// Reported before the base class handles the event, with the position as it is at that
		// moment.
		Analytics.reportStarted(getPlaybackType(), getChannel(), getCurrentEvent(), getCurrentPosition());

		super.onPlayerStarted(player);
	}

	@Override
	public void onPlayerStopped(MediaPlayer player) {
		clearEventState();
		releaseSession();
		
		super.onPlayerStopped(player);
	}

	@Override
	public void onPlayerPaused(MediaPlayer player) {
		Analytics.reportPaused(getPlaybackType(), getChannel(), getCurrentEvent(), getCurrentPosition());

		super.onPlayerPaused(player);
	}

	@Override
	public void onPlayerResumed(MediaPlayer player) {
		Analytics.reportResumed(getPlaybackType(), getChannel(), getCurrentEvent(), getCurrentPosition());

		super.onPlayerResumed(player);
	}

	@Override
	public void onPlayerError(MediaPlayer player, Exception ex) {
		// Cleared first so that getPlaybackState stops reporting SETUP for a session that failed.
		setupInProgress = false;

		Analytics.reportError(ex);

		clearEventState();
		releaseSession();
		
		super.onPlayerError(player, ex);
	}
	
	@Override
	public void onPlayerCompleted(MediaPlayer player) {
		Analytics.reportCompleted(getPlaybackType(), getChannel(), getCurrentEvent(), getCurrentPosition());

		clearEventState();
		releaseSession();

		super.onPlayerCompleted(player);
	}
	
	@Override
	public void onPlayerBuffering(MediaPlayer player) {
		Analytics.reportBuffering(getPlaybackType(), getChannel(), getCurrentEvent(), getCurrentPosition());

		super.onPlayerBuffering(player);
	}

	@Override
	public void onPlayerBuffered(MediaPlayer player) {
		Analytics.reportBuffered(getPlaybackType(), getChannel(), getCurrentEvent(), getCurrentPosition());
		
		super.onPlayerBuffered(player);
	}

	/*
	 * Passes the error to the listener when this is the active playback.
	 */
	@Override
	protected void dispatchPlaybackError(MediaPlayer player, Exception ex) {
		// Errors from a playback that is not the active one on the EventBus are dropped.
		if (playbackListener != null && EventBus.getInstance().getPlayback() == this) {
			playbackListener.onPlaybackError(this, ex);
		}
	}

	/**
	 * Gets the streaming session from the application server and sets its content type and start time.
	 * 
	 * @return The streaming session, or null if there is none.
	 */
	@Override
	protected DmStreamingSessionObject createStreamingSession() {
		DmStreamingSessionObject sessionObject = com.cisco.veop.sf_sdk.appserver.json.SessionService.getInstance().getStreamingSession(getPlaybackType(), getChannel(), getCurrentEvent());

		if (sessionObject != null) {
			String url = sessionObject.getSessionPlaybackUrl();
			sessionObject.setSessionPlaybackUrl(com.cisco.veop.client.appcache.UrlResolver.getInstance().resolveUrl(url));
			// A playback type not listed here keeps the content type returned by the server.
			switch (getPlaybackType()) {
				case LINEAR:
					sessionObject.setSessionContentType("linear");
					break;
				case PVR:
					sessionObject.setSessionContentType("cdvr");
					break;
				case VOD:
					sessionObject.setSessionContentType("vod");
					break;
				case TRAILER:
					sessionObject.setSessionContentType("trailer");
					break;
				case LIVE_RESTART:
					sessionObject.setSessionContentType("TSTV");
					break;
			}
			// Always the position given to the constructor, even when the session is created again
			// later.
			sessionObject.setSessionPlaybackTime(initialPosition);
		}

		return sessionObject;
	}

	/**
	 * Sends a keep-alive for the streaming session and stops the playback when it fails fatally or too often.
	 */
	@Override
	protected void sendKeepAlive() {
		if (streamingSession != null) {
			// A one-element array lets the posted Runnable read the outcome of the call below.
			final Exception[] failure = new Exception[] {null};

			if (ClientFlags.vqanReportDisabled == false) {
				
				// Get the VQAN report data.
				com.cisco.veop.sf_sdk.log.analytics.VqanReporter.VqanReport vqanReport = com.cisco.veop.sf_sdk.log.analytics.VqanReporter.getInstance().buildReport();
				streamingSession.extendedParams.put("VQAN_REPORT_PARAMETER", vqanReport);
			}

			// Execute the REST Call.
			try {
				// The call blocks the calling thread. Its outcome is handled on the main handler,
				// so keepAliveFailureCount is changed only there.
				com.cisco.veop.sf_sdk.appserver.json.SessionService.getInstance().keepAliveSession(streamingSession);
			} catch (Exception ex) {
				failure[0] = ex;
			}
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (failure[0] != null) {
						PlaybackError error = new PlaybackError(ErrorType.KEEP_ALIVE_FAILED, failure[0]);
						// A fatal failure aborts at once and does not touch the counter. Other
						// failures only count: the 1st, 2nd and 3rd in a row are tolerated and the
						// 4th (count 4 > 3) aborts.
						boolean abortPlayback = isKeepAliveFatal(error) || ++keepAliveFailureCount > maxKeepAliveFailures;
						if (abortPlayback) {
							// Marked aborted before stopping, and stopped before the error is
							// dispatched.
							aborted = true;
							stopPlayback();
							onPlayerError(mediaPlayer, error);
						}
					} else {
						// A success resets the count, so only consecutive failures lead to an
						// abort.
						keepAliveFailureCount = 0;
					}
				}
			});
		}
	}

	@Override
	protected synchronized void startKeepAlive() {
		super.startKeepAlive();
		
		// Every fresh keep-alive cycle starts with no failures counted.
		keepAliveFailureCount = 0;
	}

	/**
	 * Send a Close Session REST Call.
	 */
	private void releaseSession() {
		if (streamingSession != null) {
			TaskRunner.runOnWorker(new TaskRunner.Task() {

				@Override
				public void execute() {
					com.cisco.veop.sf_sdk.appserver.json.SessionService.getInstance().closeSession(streamingSession);
				}
			});

			try {
				// Blocks the calling thread for 100 ms after scheduling the close. An interrupt
				// ends the wait early and is only logged; sleep clears the thread's interrupt
				// flag.
				Thread.sleep(100);
			} catch (InterruptedException ex) {
				ErrorLogger.logException(ex);
			}
		}
	}
	
	/**
	 * Returns a map of session parameters for the streaming session.
	 */
	@Override
	protected Map<String, Object> getSessionParameters() throws Exception {
		Map<String, Object> sessionParameters = new HashMap<String, Object>();
		
		DrmAwarePlaybackSessionProvider.openStreamingSession(streamingSession, sessionParameters);
		
		return sessionParameters;
	}

	@Override
	protected void onSetupCompleted(SessionSetup.SetupType type, String message) {
		setupInProgress = false;

		publishCurrentEvent();

		super.onSetupCompleted(type, message);
	}

	@Override
	protected void onSetupFailed(SessionSetup.SetupType type, Exception ex) {
		setupInProgress = false;

		super.onSetupFailed(type, ex);
	}

	/**
	 * While paused close to the start of the timeline, disables return-to-live and seeks to live.
	 */
	private void disableReturnToLiveWhenPaused() {
		// Only a paused playback is considered.
		if (getPlaybackState() == PlaybackState.PAUSED) {
			long startTime = timeline.getStartTime();
			long endTime = timeline.getEndTime();
			long currentTime = timeline.getCurrentTime();

			// A timeline shorter than the margin is treated as empty.
			if (endTime - startTime < returnToLiveMarginMs) {
				startTime = endTime = currentTime;
			}

			// Example: for a timeline from 0 to 60 min with the current time 20 s after the start,
			// 20 s <= 30 s, so return-to-live is disabled and playback seeks to live. For a 3 min
			// timeline both edges equal the current time, so this is false.
			boolean shouldEnableSnapToLive = (startTime != endTime) && (currentTime - startTime) <= liveEdgeToleranceMs;

			if (shouldEnableSnapToLive) {
				// Posted, so the seek happens after onPlayerReady returns.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						TrickmodesView.setReturnToLiveEnabled(false);
						PlaybackController.getInstance().seekToLive();
					}
				});
			}
		}
	}

	/**
	 * Fetches the channel's events again when the timeline comes near an edge of the fetched window.
	 */
	private void refreshFetchWindow() {
		long startTime = timeline.getStartTime();
		long endTime = timeline.getEndTime();

		// If the fetch window margin-extended window doesn't cover the window...
		if ((startTime - fetchWindowMarginMs < fetchWindow[0]) || (fetchWindow[1] < endTime + fetchWindowMarginMs)) {
			// Move the fetch window.
			fetchWindow[0] = startTime - fetchWindowPaddingMs;
			fetchWindow[1] = endTime + fetchWindowPaddingMs;
			AppCache.getInstance().loadChannelEventsRange(channel, fetchWindow[0], fetchWindow[1], channelEventsListener);
		}
	}

	/**
	 * Process the list of events that was retrieved.
	 * 
	 * @param screenData Fetched data holding the channels with their events.
	 * @param error Error in fetching the events, if any.
	 */
	private void onChannelEventsLoaded(AppCache.ScreenData screenData, Exception error) {
		if (error != null) {
			ErrorLogger.logException(error);
			// Reset the fetch window so that the next update fetches again.
			fetchWindow[0] = 0;
			fetchWindow[1] = 0;
		} else {
			try {
				// A null screenData, a missing key or an unexpected type ends in the catch below.
				// A channel that is not in the list leaves the events and the window unchanged, so
				// no refetch happens until the timeline drifts.
				DmChannelList channelList = (DmChannelList)screenData.values.get("LINEAR_EVENTS_ON_CHANNELS");
				int i = channelList.items.indexOf(channel);
				if (0 <= i) {
					eventList = channelList.items.get(i).events;
					syncCurrentEvent();
				}
			} catch (Exception ex) {
				ErrorLogger.logException(ex);
				// Reset the fetch window so that the next update fetches again.
				fetchWindow[0] = 0;
				fetchWindow[1] = 0;
			}
		}
	}

	/**
	 * Advances the current event to the one that the current playback time plays and publishes
	 * it when it changed.
	 */
	private void syncCurrentEvent() {
		// Only the active playback, while playing or paused, follows the timeline.
		PlaybackState playbackState = EventBus.getInstance().getPlaybackState();
		// Called from onPlayerReady and after each event fetch. In any other state, or when
		// another playback is active, nothing changes.
		if ((playbackState == PlaybackState.PLAYING || playbackState == PlaybackState.PAUSED)
				&& EventBus.getInstance().getPlayback() == this) {

			long currentPosition = timeline.getCurrentTime();

			DmEvent oldEvent = currentEvent;

			DmEvent newEvent = null;
			// The first event whose half-open range [start, start + duration) holds the position
			// wins. Example: start 1000 and duration 500 cover 1000 to 1499. When no event
			// matches, the current event becomes null.
			for (DmEvent aCandidate : eventList.items) {
				if (aCandidate.startTime <= currentPosition && currentPosition < aCandidate.startTime + aCandidate.duration) {
					newEvent = aCandidate;
					break;
				}
			}

			// The route is republished only when the event changes as EventMatcher sees it. Null
			// to null publishes nothing.
			if (!EventMatcher.matches(oldEvent, newEvent)) {
				currentEvent = newEvent;
				publishCurrentEvent();
			}
		}
	}

	/**
	 * Publishes the current event.
	 */
	private void publishCurrentEvent() {
		ScreenRouter.Route route = ScreenRouter.getInstance().createRoute(getPlaybackType(), channel, currentEvent);
		ScreenRouter.getInstance().setRoute(route);
	}

	/**
	 * Clears the published event.
	 */
	private void clearEventState() {
		ScreenRouter.getInstance().setRoute(ScreenRouter.NONE);
	}
	
	/**
	 * Updates the return-to-live state when the route of this playback changes.
	 */
	private void onAvailabilityChanged(final ScreenRouter.Route oldRoute, final ScreenRouter.Route newRoute) {
		
		if (EventBus.getInstance().getPlayback() == this) {
			boolean isActive = ScreenRouter.getInstance().matches(newRoute, channel, currentEvent);
			// The old route is checked as well, so the button is also hidden when this playback's
			// route is left.
			boolean wasActive = ScreenRouter.getInstance().matches(oldRoute, channel, currentEvent);

			if (isActive || wasActive) {
				// When isActive is false the expression short-circuits and newRoute.visible is not
				// read.
				boolean showReturnToLiveButton = isActive && newRoute.visible;
				// Synchronize the return-to-live button.
				PlaybackController.getInstance().setReturnToLiveVisible(showReturnToLiveButton);
				PlaybackController.getInstance().setReturnToLiveEnabled(showReturnToLiveButton);

				// LINEAR is not listed, so a linear playback never changes the TSTV overlay and
				// returnToLiveActive stays false.
				switch (getPlaybackType()) {
					case PVR:
					case VOD:
					case TRAILER:
					case LIVE_RESTART:
						// Toggle the TSTV overlay when the return-to-live state changes.
						boolean setupTstvOverlay = true;
						boolean wasReturnToLiveActive = returnToLiveActive;
						returnToLiveActive = showReturnToLiveButton;
						// The overlay is enabled on every update while active, but disabled only
						// on the change from active to inactive.
						if (returnToLiveActive) {
							EventBus.getInstance().setTstvOverlayEnabled(setupTstvOverlay);
						} else if (wasReturnToLiveActive) {
							EventBus.getInstance().setTstvOverlayEnabled(!setupTstvOverlay);
						}
						break;
				}
			}
		}
	}

	/**
	 * Handles a replacement of the old channel with a new one.
	 * @param oldChannel Replaced channel.
	 * @param newChannel Replacement channel.
	 */
	private void onChannelReplaced(DmChannel oldChannel, DmChannel newChannel) {
		// Called directly on the notifying thread, not posted. Replacements involving null are
		// ignored.
		if (oldChannel != null && newChannel != null) {
			if (EventMatcher.matches(channel, oldChannel))
				channel = newChannel;
		}
	}

	/** 
	 * Maps an exception to the string array resource of its error message.
	 * 
	 * @param ex Exception to use for an error reporting.
	 * @return Array resource Id of the error message.
	 */
	public static int getErrorMessageResId(Exception ex) {
		// The generic message is the fallback for every exception, classification or code not
		// matched below.
		int errorId = R.array.DIC_ERROR_PLAYBACK;

		if (ex instanceof AppServerClient.ServerException) {
			switch (ErrorClassifier.classify((AppServerClient.ServerException)ex)) {
				case CONTENT_NOT_PLAYABLE:
					errorId = R.array.DIC_ERROR_PLAYBACK_CONTENT_NOT_PLAYABLE;
					break;
				case OFF_NETWORK_ERROR:
					errorId = R.array.DIC_ERROR_PLAYBACK_OFF_NETWORK;
					break;
				case GEO_LOCATION_ERROR:
					errorId = R.array.DIC_ERROR_PLAYBACK_GEO_LOCATION;
					break;
				case CONCURENCY_LIMIT_EXCEEDED:
					errorId = R.array.DIC_ERROR_PLAYBACK_CONCURRENCY;
					break;
				case HOT_SPOT_ERROR:
					errorId = R.array.DIC_ERROR_PLAYBACK_BLACKLISTED;
					break;
				case NETWORK_TYPE_ERROR:
					errorId = R.array.DIC_ERROR_PLAYBACK_NETWORK_TYPE;
					break;
				case PROXY_OR_VPN_ERROR:
					errorId = R.array.DIC_ERROR_PLAYBACK_PROXY_VPN;
					break;
				case NOT_ENTITLED:
					errorId = R.array.DIC_ERROR_PLAYBACK_CONTENT_NOT_ENTITLED;
					break;	
				case DEVICE_NOT_FOUND:
					errorId = R.array.DIC_ERROR_PLAYBACK_DEVICE_NOT_FOUND;
					break;
				case CONTENT_NOT_FOUND:
					errorId = R.array.DIC_ERROR_PLAYBACK_CONTENT_NOT_FOUND;
					break;
				case OUT_OF_HOME_ERROR:
					errorId = R.array.DIC_ERROR_PLAYBACK_DEVICE_OUT_OF_HOME;
					break;
				case OUT_OF_CITY_ERROR:
					errorId = R.array.DIC_ERROR_PLAYBACK_DEVICE_OUT_OF_CITY;
					break;
			}
		} else if (ex instanceof PlaybackError) {
			PlaybackError playbackError = (PlaybackError)ex;
			// The body is read as {"errorResponse": {"errorCode": "..."}}, with the code parsed in
			// base 10. A malformed body, a missing key or a non-numeric code leaves the generic
			// message.
			if (playbackError.type == ErrorType.KEEP_ALIVE_FAILED && playbackError.cause != null && playbackError.cause instanceof HttpTransport.ErrorResponse) {
				HttpTransport.ErrorResponse errorResponse = (HttpTransport.ErrorResponse)playbackError.cause;
				try {
					Map<String, Map<String, String>> error = JsonMapper.getObjectMapper().readValue(errorResponse.body, Map.class);
					int code = Integer.parseInt(error.get("errorResponse").get("errorCode"), 10);
					switch (code) {
					case 3001:
						errorId = R.array.DIC_ERROR_PLAYBACK_OFF_NETWORK;
						break;
					case 3002:
						errorId = R.array.DIC_ERROR_PLAYBACK_BLACKLISTED;
						break;
					case 3003:
						errorId = R.array.DIC_ERROR_PLAYBACK_NETWORK_TYPE;
						break;
					case 601:
						errorId = R.array.DIC_ERROR_PLAYBACK_PROXY_VPN;
						break;
					case 3005:
						errorId = R.array.DIC_ERROR_PLAYBACK_DEVICE_OUT_OF_HOME;
						break;
					case 3006:
						errorId = R.array.DIC_ERROR_PLAYBACK_DEVICE_OUT_OF_CITY;
						break;
					case 602:
						errorId = R.array.DIC_ERROR_PLAYBACK_GEO_LOCATION;
						break;					
					}
				} catch (Exception regardLess) {
					// We don't process exceptions in error handling.
				}
			}
		} else if (ex instanceof com.cisco.veop.sf_sdk.drm.vgdrm.DrmClient.DrmException) {
			int drmError = ((com.cisco.veop.sf_sdk.drm.vgdrm.DrmClient.DrmException)ex).errorCode;
			// Any DRM error code other than the two below gets the general DRM message.
			errorId = R.array.DIC_ERROR_PLAYBACK_DRM;
			if (drmError == -41942916) {
				errorId = R.array.DIC_ERROR_VOD_RENTAL_PERIOD_EXPIRED;
			} else if (drmError == -41942891) {
				errorId = R.array.DIC_ERROR_PLAYBACK_JAILBROKEN_DEVICE; // Jailbroken device.
			}
		}
		return errorId;
	}
	
	/**
	 * Checks whether a keep-alive failure is fatal and should cause the playback to be stopped.
	 *
	 * @param ex Object describing the keep-alive failure. 
	 * @return Returns True when the keep-alive failed in a manner that should stop the playback.
	 */
	public boolean isKeepAliveFatal(Exception ex) {
		// Only the listed codes in a keep-alive ErrorResponse are fatal. An unreadable body counts
		// as non-fatal, so that failure only counts toward maxKeepAliveFailures.
		boolean isFatal = false;
		
		if (ex instanceof PlaybackError) {
			PlaybackError playbackError = (PlaybackError)ex;
			if (playbackError.type == ErrorType.KEEP_ALIVE_FAILED && playbackError.cause != null && playbackError.cause instanceof HttpTransport.ErrorResponse) {
				HttpTransport.ErrorResponse errorResponse = (HttpTransport.ErrorResponse)playbackError.cause;
				try {
					Map<String, Map<String, String>> error = JsonMapper.getObjectMapper().readValue(errorResponse.body, Map.class);
					int code = Integer.parseInt(error.get("errorResponse").get("errorCode"), 10);
					switch (code) {
						case 3001:
						case 3002:
						case 3003:
						case 3005:
						case 3006:
						case 601:
						case 602:
						case 400:
						case 404:
						case 2000:
							isFatal = true;
							break;
					}
				} catch (Exception regardLess) {
					// We don't process exceptions in error handling.
				}
			}
		}
		
		return isFatal;
	}
}
