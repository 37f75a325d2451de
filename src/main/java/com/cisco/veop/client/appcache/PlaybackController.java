package com.cisco.veop.client.appcache;

import android.graphics.Rect;
import android.text.TextUtils;

import com.cisco.veop.client.ClientFlags;
import com.cisco.veop.client.ClientUiCommon;
import com.cisco.veop.client.EventTextFormatter;
import com.cisco.veop.client.MainActivity;
import com.cisco.veop.client.widgets.TrickmodesView;
import com.cisco.veop.sf_sdk.appserver.json.ProximityMonitor;
import com.cisco.veop.sf_sdk.client.Analytics;
import com.cisco.veop.sf_sdk.client.PlaybackSession;
import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.dm.DmChannel;
import com.cisco.veop.sf_sdk.dm.DmEvent;
import com.cisco.veop.sf_sdk.log.ComponentBase;
import com.cisco.veop.sf_sdk.log.ExternalScreenMonitor;
import com.cisco.veop.sf_sdk.log.LocaleDirection;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.PlaybackGate;
import com.cisco.veop.sf_sdk.log.SubtitleTracks;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.player.MediaStream;
import com.cisco.veop.sf_sdk.player.Playback;
import com.cisco.veop.sf_sdk.player.PlaybackDescriptor;
import com.cisco.veop.sf_sdk.player.Player;
import com.cisco.veop.sf_ui.navigation.SingletonBase;
import com.cisco.veop.sf_ui.parser.PopupScheduler;
import com.cisco.veop.sf_ui.utils.PlaybackSettings;
import com.cisco.veop.sf_ui.utils.TaskScheduler;
import com.vodafone.pearlandroid.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * PlaybackController is used to control playback.
 */
public class PlaybackController extends ComponentBase {

    /** Tag for log messages */
    private static final String TAG = "PlaybackUtils";

    /** Common reason for blocking audio and video */
    private static final String BLOCK_REASON_COMMON = "BLOCK_VIDEO_REASON_COMMON";
    
    /** Audio and video blocking reason when external screen is connected */
    private static final String BLOCK_REASON_EXTERNAL_SCREEN = "BLOCK_VIDEO_REASON_EXTERNAL_SCREEN_CONNECTED";

    /** PlaybackController instance */
    private static PlaybackController instance = null;

    /** Candidate channel for playback */
    private DmChannel channel = null;

    /** External screen dialog task */
    private TaskScheduler.Task externalScreenDialog = null;

    /** Playback state */
    private Player.PlaybackState playerState = Player.PlaybackState.UNKNOWN;

    /** Reasons for which audio is currently blocked */
    private final Set<String> audioBlockReasons = new HashSet<String>();

    /** Reasons for which video is currently blocked */
    private final Set<String> videoBlockReasons = new HashSet<String>();

    /**
     * Gets PlaybackController instance
     */
    public static PlaybackController getInstance() {
        return instance;
    }

    /**
     * Sets PlaybackController instance
     * 
     * @param instance PlaybackController instance
     */
    public static void setInstance(PlaybackController instance) {
        // The previous instance is destroyed before the reference is replaced. Passing null
        // destroys the current one and leaves no instance.
        if (PlaybackController.instance != null)
            PlaybackController.instance.destroy();

        PlaybackController.instance = instance;
    }

    public void setVideoLayout(boolean visible, int left, int top, int right, int bottom) {
        ((MainActivity) SingletonBase.getInstance()).updateVideoBounds(visible, left, top, right, bottom);
    }

    /**
     * The guide covers the whole screen: the video is hidden, and what plays goes on playing, so an
     * event tuned from the guide plays on when its action menu shows the video again.
     */
    public void prepareForGuide() {
        setVideoLayout(false, 0, 0, 0, 0);
    }

    public void setVideoRect(Rect rect) {
        ((MainActivity) SingletonBase.getInstance()).updateVideoBounds(true, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * The state is captured before stopping. reloadPlayback decides from this captured value, not
     * from the live player state.
     */
    public void refreshPlayerState() {
        playerState = EventBus.getInstance().getPlaybackState();
        saveStateAndStop();
    }

    public void reloadPlayback() {
        // playerState only changes in refreshPlayerState and starts as UNKNOWN, so nothing is
        // reloaded until that method has run.
        if (playerState == Player.PlaybackState.SETUP ||
                playerState == Player.PlaybackState.PLAYING ||
                playerState == Player.PlaybackState.PAUSED) {
            // This reference is kept across saveStateAndStop below, so its type, channel, event
            // and descriptor can still be read to build the replacement session.
            PlaybackSession session = (PlaybackSession) EventBus.getInstance().getPlayback();

            if (session != null)  {
                boolean isExteranlScreenConnected = ExternalScreenMonitor.getInstance().isConnected();

                // The dialog is shown before anything is stopped or rebuilt.
                // showExternalScreenDialog creates at most one dialog.
                if (isExteranlScreenConnected)
                    showExternalScreenDialog(true);

                long playbackPosition = session.getPlaybackDescriptor().getPosition();
                saveStateAndStop();

                Playback.Type type = session.getPlaybackType();
                
                // Each branch builds a new session of the matching kind. The types differ in start
                // position and in whether the session is started, paused or left idle.
                switch (type) {
                // UNKNOWN is rebuilt as LINEAR. The event is looked up again in AppCache for the
                // channel, so the new session carries the event currently listed there, not the
                // old session's event.
                case UNKNOWN:
                case LINEAR:
                    DmChannel channel = session.getChannel();
                    DmEvent event = AppCache.getInstance().getCurrentEvent(channel);
                    session = new PlaybackSession(Playback.Type.LINEAR, channel, event, 0);
                    EventBus.getInstance().setPlayback(session);
                    
                    // With an external screen connected, the linear session is set but never
                    // started, as in playChannel.
                    if (! isExteranlScreenConnected) {
                        applySubtitleTrack();
                        refreshActivity();
                        EventBus.getInstance().play();
                    }
                    
                    break;

                case VOD:
                case PVR:
                    channel = session.getChannel();
                    event = session.getCurrentEvent();
                    // The new session starts at the position the old session had reached before
                    // it was stopped.
                    session = new PlaybackSession(type, channel, event, playbackPosition);
                    EventBus.getInstance().setPlayback(session);
                    refreshActivity();
                    EventBus.getInstance().play();
                    applySubtitleTrack();
                    
                    // VOD and PVR sessions are always left paused after a reload, whether or not a
                    // screen is connected.
                    EventBus.getInstance().setPaused(true);
                    break;
                    
                case LIVE_RESTART:
                case TRAILER:
                    channel = session.getChannel();
                    event = session.getCurrentEvent();
                    // Live restart and trailer sessions start again from position 0.
                    session = new PlaybackSession(type, channel, event, 0);
                    EventBus.getInstance().setPlayback(session);
                    applySubtitleTrack();
                    refreshActivity();
                    EventBus.getInstance().play();
                    
                    // These types are started and then paused only while an external screen is
                    // connected.
                    if (isExteranlScreenConnected)
                        EventBus.getInstance().setPaused(true);
                    
                    break;

                default:
                    break;
                }
            }
        }
    }

    /**
     * Only hides the playback error. Any exception, including the current activity not being a
     * MainActivity, is logged and swallowed.
     */
    private void refreshActivity() {
        try {
            ((MainActivity) SingletonBase.getInstance()).hidePlaybackError();
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Starts playback
     * 
     * @param channel The selected channel. If it is null, event must not be null.
     * @param event The selected event. Must be specified if channel is null.
     */
    public void playChannel(DmChannel channel, DmEvent event) {
        // Without a channel, it is resolved from the event. If no channel is found, the call does
        // nothing and the current playback keeps running.
        if (channel == null) {
            channel = AppCache.getInstance().getChannelOfEvent(event);

            if (channel == null)
                return;
        }

        // For a non-playable channel the call does nothing at all, not even stopping the current
        // playback.
        if (channel.isPlayable) {
            boolean isExternalScreenConnected = ExternalScreenMonitor.getInstance().isConnected();

            if (isExternalScreenConnected)
                showExternalScreenDialog(true);

            // Selecting the channel already playing stops it when an external screen is connected.
            // Otherwise an active playback is kept as is, and an inactive one falls through to a
            // restart.
            if (isPlayingChannel(channel, event)) {
                if (isExternalScreenConnected) {
                    saveStateAndStop();
                    return;
                }
                else if (isPlaybackActive())
                    return;
            }

            // stop the current playback
            saveStateAndStop();

            // create linear playback process
            PlaybackSession session = new PlaybackSession(Playback.Type.LINEAR, channel, event, 0);
            // The session is set even with an external screen connected, but it is only started
            // when no screen is connected.
            EventBus.getInstance().setPlayback(session);

            if (!isExternalScreenConnected) {
                // Only start video if external screen is not connected
                applySubtitleTrack();
                refreshActivity();
                EventBus.getInstance().play();
            }
        }
    }

    /**
     * Starts playback
     * 
     * @param channel The selected channel.
     * @param event The selected event. Must not be null.
     * @param startPosition Starting position in PVR playback.
     */
    public void playPvr(DmChannel channel, DmEvent event, long startPosition) {
        // The channel may still be null after resolving. Playback goes ahead with a null channel
        // as long as the event is present.
        if (channel == null) {
            channel = AppCache.getInstance().getChannelOfEvent(event);
        }

        if (event != null) {
            boolean isExternalScreenConnected = ExternalScreenMonitor.getInstance().isConnected();

            if (isExternalScreenConnected)
                showExternalScreenDialog(true);

            // For the event already playing: with a screen connected it is only paused, otherwise
            // an active playback is kept. An inactive one is rebuilt.
            if (isPlayingEvent(event)) {
                if (isExternalScreenConnected) {
                    EventBus.getInstance().setPaused(true);
                    return;
                }
                else if (isPlaybackActive())
                    return;
            }

            // stop the current playback
            saveStateAndStop();

            // create pvr playback process
            PlaybackSession session = new PlaybackSession(Playback.Type.PVR, channel, event, startPosition);
            EventBus.getInstance().setPlayback(session);
            applySubtitleTrack();
            refreshActivity();
            // The session is started before the optional pause below, so with a screen connected
            // it exists but stays paused.
            EventBus.getInstance().play();

            if (isExternalScreenConnected)
                EventBus.getInstance().setPaused(true);
        }
    }

    /**
     * Starts playback
     * 
     * @param event The selected event. Must not be null.
     * @param startPosition Starting position in VOD playback
     */
    public void playVod(DmEvent event, long startPosition) {
        if (event != null) {
            boolean isExternalScreenConnected = ExternalScreenMonitor.getInstance().isConnected();

            if (isExternalScreenConnected)
                showExternalScreenDialog(true);

            if (isPlayingEvent(event)) {
                if (isExternalScreenConnected) {
                    EventBus.getInstance().setPaused(true);
                    return;
                }
                else if (isPlaybackActive())
                    return;
            }

            // stop the current playback
            saveStateAndStop();

            // VOD sessions never carry a channel.
            PlaybackSession session = new PlaybackSession(Playback.Type.VOD, null, event, startPosition);
            EventBus.getInstance().setPlayback(session);
            applySubtitleTrack();
            refreshActivity();
            EventBus.getInstance().play();

            if (isExternalScreenConnected)
                EventBus.getInstance().setPaused(true);
        }
    }

    /**
     * Starts playback
     * 
     * @param channel The selected channel.
     * @param event The selected event. Must not be null.
     */
    public void playTrailer(DmChannel channel, DmEvent event) {
        if (event != null) {
            boolean isExternalScreenConnected = ExternalScreenMonitor.getInstance().isConnected();

            if (isExternalScreenConnected)
                showExternalScreenDialog(true);

            if (isPlayingEvent(event)) {
                if (isExternalScreenConnected) {
                    EventBus.getInstance().setPaused(true);
                    return;
                }
                else if (isPlaybackActive())
                    return;
            }

            // stop the current playback
            saveStateAndStop();

            PlaybackSession session = new PlaybackSession(Playback.Type.TRAILER, channel, event, 0);
            EventBus.getInstance().setPlayback(session);
            applySubtitleTrack();
            refreshActivity();
            EventBus.getInstance().play();

            if (isExternalScreenConnected)
                EventBus.getInstance().setPaused(true);
        }
    }

    /**
     * Starts playback
     * 
     * @param channel The selected channel.
     * @param event The selected event. Must not be null.
     */
    public void playRecording(DmChannel channel, DmEvent event, long startPosition) {
        if (event != null) {
            boolean isExternalScreenConnected = ExternalScreenMonitor.getInstance().isConnected();

            if (isExternalScreenConnected)
                showExternalScreenDialog(true);

            if (isPlayingEvent(event)) {
                if (isExternalScreenConnected) {
                    EventBus.getInstance().setPaused(true);
                    return;
                }
                else if (isPlaybackActive())
                    return;
            }

            // stop the current playback
            saveStateAndStop();

            // Builds a PVR session like playPvr, but a missing channel is not resolved from the
            // event.
            PlaybackSession session = new PlaybackSession(Playback.Type.PVR, channel, event, startPosition);
            EventBus.getInstance().setPlayback(session);
            applySubtitleTrack();
            refreshActivity();
            EventBus.getInstance().play();

            if (isExternalScreenConnected)
                EventBus.getInstance().setPaused(true);
        }
    }

    /**
     * Starts playback
     * 
     * @param channel The selected channel.
     * @param event The selected event. Must not be null.
     */
    public void playLiveRestart(DmChannel channel, DmEvent event, long startPosition) {
        if (event != null) {
            boolean isExternalScreenConnected = ExternalScreenMonitor.getInstance().isConnected();

            if (isExternalScreenConnected)
                showExternalScreenDialog(true);

            if (isPlayingEvent(event)) {
                if (isExternalScreenConnected) {
                    EventBus.getInstance().setPaused(true);
                    return;
                }
                else if (isPlaybackActive())
                    return;
            }

            // stop the current playback
            saveStateAndStop();

            // The caller's start position is used here, while reloadPlayback restarts live restart
            // at 0.
            PlaybackSession session = new PlaybackSession(Playback.Type.LIVE_RESTART, channel, event, startPosition);
            EventBus.getInstance().setPlayback(session);
            applySubtitleTrack();
            refreshActivity();
            EventBus.getInstance().play();

            if (isExternalScreenConnected)
                EventBus.getInstance().setPaused(true);
        }
    }

    /**
     * Checks if the specified channel and event are playing.
     * 
     * @param channel The specified channel. Can be null.
     * @param event The specified event. Can be null.
     * @return true if the specified channel/event are currently playing, false otherwise.
     */
    public boolean isPlayingChannel(DmChannel channel, DmEvent event) {
        boolean result = false;
        DmChannel currentChannel = getCurrentChannel();

        if (currentChannel != null) {
            // The channel takes precedence over the event. The event only counts when no channel
            // is given, by comparing its channelId with the current channel id. TextUtils.equals
            // tolerates nulls.
            if (channel != null) {
                result = channel.equals(currentChannel);
            }
            else if (event != null) {
                result = TextUtils.equals(event.channelId, currentChannel.id);
            }
        }

        return result;
    }

    /**
     * Checks if the specified event is playing.
     * 
     * @param event The specified event. Must not be null.
     * @return true if the specified event is currently playing, false otherwise.
     */
    public boolean isPlayingEvent(DmEvent event) {
        boolean result = false;
        DmEvent currentEvent = getCurrentEvent();

        if (currentEvent != null && event != null) {
            // Returns false when either the current or the given event is null.
            result = event.equals(currentEvent);
        }
        return result;
    }

    /**
     * Gets the current channel.
     * 
     * @return The channel currently being played, or null if there is none.
     */
    public DmChannel getCurrentChannel() {
        DmChannel channel = null;
        Playback playback = EventBus.getInstance().getPlayback();

        // Also returns null when a playback exists but is not a PlaybackSession.
        if (playback instanceof PlaybackSession) {
            channel = ((PlaybackSession) playback).getChannel();
        }

        return channel;
    }

    /**
     * Gets the selected subtitle track, or, if subtitles are enabled, creates a WEBVTT or SMPTE-TT stream
     * (depending on the 'subtitleFormat' flag) for the configured subtitle language.
     * 
     * @return subtitle stream, or null if there is none
     */
    public static MediaStream getSubtitleTrack() {
        MediaStream stream = null;
        int selected = SubtitleTracks.getInstance().getSelectedTrackId();
        boolean subtitleFlag = PlaybackSettings.getInstance().getState().subtitlesEnabled();

        // A selected track id other than 0 wins over the subtitle settings. With id 0 and
        // subtitles disabled, the result is null.
        if (selected != 0) {
            stream = SubtitleTracks.getStream(selected);
        }
        else if (subtitleFlag) {
            String languageName = PlaybackSettings.getInstance().getState().subtitleLanguage();
            String languageCode = LocaleDirection.getLanguageCode(languageName);
            // If no language code is found, the configured language name is used as it stands.
            if (!TextUtils.isEmpty(languageCode))
                languageName = languageCode;
            // Only the smptett flag value selects TEXT_SMPTEE_ID3. Every other value gives
            // TEXT_WEBVTT.
            MediaStream.StreamType format = (ClientFlags.subtitleFormat == ClientFlags.SubtitleFormat.smptett) ? MediaStream.StreamType.TEXT_SMPTEE_ID3
                    : MediaStream.StreamType.TEXT_WEBVTT;
            stream = new MediaStream(languageName, languageName, format);
        }
        return stream;
    }

    /**
     * Adds subtitle stream set to EventBus playback depending on subtitle flag
     */
    public static void applySubtitleTrack() {
        MediaStream stream = getSubtitleTrack();

        // A null stream only disables subtitles. The track list on the bus is not touched in that
        // case.
        if (stream != null) {
            EventBus.getInstance().setSubtitleEnabled(true);
            EventBus.getInstance().setSubtitleTracks(Arrays.asList(stream));
        }
        else {
            EventBus.getInstance().setSubtitleEnabled(false);
        }
    }

    /**
     * Gets the current event.
     * 
     * @return The event currently being played, or null if there is none.
     */
    public DmEvent getCurrentEvent() {
        DmEvent event = null;
        Playback playback = EventBus.getInstance().getPlayback();

        if (playback instanceof PlaybackSession) {
            event = ((PlaybackSession) playback).getCurrentEvent();
        }

        return event;
    }

    /**
     * Checks if the current playback is either playing or paused.
     * 
     * @return true if the current playback is either playing or paused, false otherwise.
     */
    public boolean isPlayingOrPaused() {
        Player.PlaybackState state = EventBus.getInstance().getPlaybackState();
        return (state == Player.PlaybackState.PLAYING || state == Player.PlaybackState.PAUSED);
    }

    /**
     * Checks if a playback is currently active.
     * 
     * @return true if a playback is currently active, false otherwise.
     */
    public boolean isPlaybackActive() {
        // SETUP counts as active, so a session that is still being set up is not restarted by the
        // play methods.
        return isPlayingOrPaused() || EventBus.getInstance().getPlaybackState() == Player.PlaybackState.SETUP;
    }

    /**
     * Set channel for playback
     * 
     * @param channel
     */
    public void setChannel(DmChannel channel) {
        this.channel = channel;
    }

    /**
     * Gets current channel
     * 
     * @return Current channel
     */
    public DmChannel getChannel() {
        return channel;
    }

    /** Resumes or starts the playback if playback is allowed */
    public void togglePlayPause() {
        if (PlaybackGate.getInstance().isPlaybackAllowed()) {
            // This method never pauses: in PLAYING it does nothing. Both resuming and starting
            // require the gate.
            if (EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PAUSED) {
                EventBus.getInstance().setPaused(false);

            } else if (EventBus.getInstance().getPlaybackState() != Player.PlaybackState.PLAYING) {
                EventBus.getInstance().play();
            }
        }
    }

    /**
     * Pause player
     */
    public void pause() {
        if (EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PLAYING) {
            EventBus.getInstance().setPaused(true);
        }
    }

    /** Resume player */
    public void resume() {
        if (EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PAUSED) {
            EventBus.getInstance().setPaused(false);
        }
    }

    /**
     * Toggle between Play/Pause playback
     */
    public void togglePlayback () {
        // Only resuming and starting are gated. Pausing a PLAYING session always goes ahead.
        if (EventBus.getInstance().getPlaybackState() == Player.PlaybackState.PAUSED) {
            if (PlaybackGate.getInstance().isPlaybackAllowed()) {
                EventBus.getInstance().setPaused(false);
            }
        }
        else if (EventBus.getInstance().getPlaybackState() != Player.PlaybackState.PLAYING) {
            if (PlaybackGate.getInstance().isPlaybackAllowed()) {
                refreshActivity(); //hide playback error
                EventBus.getInstance().play();
            }
        }
        else {
            refreshActivity(); //hide playback error
            EventBus.getInstance().setPaused(true);
        }
    }

    /**
     * Seeks current playback to specified position.
     * 
     * @param position Position to seek to.
     */
    public void seekTo(long position) {
        // Ignored unless the playback is PLAYING or PAUSED.
        if (isPlayingOrPaused()) {
            EventBus.getInstance().seekTo(position);
        }
    }

    /**
     * Seeks 15 seconds back from the current position, but not before the descriptor's start position
     */
    public void seekBack() {
        if (isPlayingOrPaused()) {
            PlaybackDescriptor descriptor = EventBus.getInstance().getDescriptor();

            if (descriptor != null) {
                // Clamped to the start position. With start 0 and current 120000 the target is 105000.
                // With current 10000 it would be -5000, so the target becomes 0.
                long position = Math.max(descriptor.getStartPosition(), descriptor.getPosition() - 15 * 1000);

                EventBus.getInstance().seekTo(position);
            }
        }
    }

    /**
     * Logs the current playback state and stops playback.
     */
    public void saveStateAndStop() {
        // Analytics is logged before clearPlayback, while the session and its position are still
        // available. clearPlayback runs even when there is no session.
        PlaybackSession playback = (PlaybackSession) EventBus.getInstance().getPlayback();

        if (playback != null) {
            Analytics.logPlaybackState(playback.getPlaybackType(), playback.getChannel(), playback.getCurrentEvent(), playback.getPlaybackDescriptor().getPosition());
        }

        EventBus.getInstance().clearPlayback();
    }

    /**
     * Seeks to live position
     */
    public void seekToLive() {
        if (isPlayingOrPaused()) {
            EventBus eventBus = EventBus.getInstance();

            // Only linear playback with a live descriptor is moved; every other type is ignored.
            if (eventBus.getType() == Playback.Type.LINEAR) {
                PlaybackDescriptor descriptor = eventBus.getDescriptor();

                if (descriptor.isLive()) {
                    // A paused linear session is unpaused first, then moved to the live position.
                    if (eventBus.getPlaybackState() == Player.PlaybackState.PAUSED) {
                        eventBus.setPaused(false);
                    }

                    eventBus.seekTo(descriptor.getLivePosition());
                }
            }
        }
    }

    /**
     * Shows or hides the return-to-live button of the trick-mode bars.
     */
    public void setReturnToLiveVisible(boolean visible) {
        TrickmodesView.setReturnToLiveVisible(visible);
    }

    /**
     * Lets the return-to-live button of the trick-mode bars be pressed, or not.
     */
    public void setReturnToLiveEnabled(boolean enabled) {
        TrickmodesView.setReturnToLiveEnabled(enabled);
    }

    /**
     * Blocks or unblocks video.
     * 
     * @param toBlock true to block the video, false to unblock ie. to allow the video.
     */
    public void setVideoBlocked(final boolean toBlock) {
        setVideoBlockedFor(toBlock, BLOCK_REASON_COMMON);
    }

    /**
     * Blocks or unblocks video.
     * 
     * @param toBlock true to block the video, false to unblock ie. to allow the video.
     * @param tag blocking reason (assigned for tag)
     */
    public void setVideoBlockedFor(final boolean toBlock, final String tag) {
        // Both reason sets are only read or changed inside main-thread tasks, so this method can
        // be called from any thread.
        TaskRunner.post(new TaskRunner.Task() {
            @Override
            public void execute() {
                // Video stays blocked while any reason remains. Adding the same tag twice counts
                // once, so a single unblock with that tag removes it. Unblocking with an empty set
                // still sends an unblock.
                if (toBlock) {
                    videoBlockReasons.add(tag);
                    EventBus.getInstance().setVideoBlocked(true);
                }
                else {
                    videoBlockReasons.remove(tag);
                    if (videoBlockReasons.isEmpty())
                        EventBus.getInstance().setVideoBlocked(false);
                }
            }
        });
    }

    /**
     * Blocks or unblocks audio.
     * 
     * @param toBlock true to block the audio, false to unblock ie. to allow the audio.
     */
    public void setAudioBlocked(final boolean toBlock) {
        setAudioBlockedFor(toBlock, BLOCK_REASON_COMMON);
    }

    /**
     * Blocks or unblocks audio.
     * 
     * @param toBlock true to block the audio, false to unblock ie. to allow the audio.
     * @param tag blocking reason (assigned for tag)
     */
    public void setAudioBlockedFor(final boolean toBlock, final String tag) {
        TaskRunner.post(new TaskRunner.Task() {
            @Override
            public void execute() {
                // Same rules as the video reasons: audio is only unblocked once no reason remains.
                if (toBlock) {
                    audioBlockReasons.add(tag);
                    EventBus.getInstance().setAudioBlocked(true);
                }
                else {
                    audioBlockReasons.remove(tag);
                    if (audioBlockReasons.isEmpty())
                        EventBus.getInstance().setAudioBlocked(false);
                }
            }
        });
    }

    /**
     * Invalidates the current playback session when the session is no longer valid.
     * 
     * @param isActive the playback session is invalidated if false
     */
    private void stopWhenInactive(final boolean isActive) {
        TaskRunner.post(new TaskRunner.Task() {

            @Override
            public void execute() {
                // Only false has an effect, and it invalidates the session rather than clearing
                // it. true does nothing.
                if (!isActive) {
                    PlaybackSession session = (PlaybackSession) EventBus.getInstance().getPlayback();
                    if (session != null) {
                        session.invalidate();
                    }
                }
            }
        });
    }

    @Override
    protected void onStart() {
        ErrorLogger.verbose(TAG, "start");

        // onStop removes exactly the three listeners added here.
        ExternalScreenMonitor.getInstance().addListener(externalScreenListener);
        EventBus.getInstance().addListener(playerListener);
        ProximityMonitor.getInstance().addListener(sessionListener);
    }

    @Override
    protected void onPause() {
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onStop() {
        ErrorLogger.verbose(TAG, "stop");

        ProximityMonitor.getInstance().removeListener(sessionListener);
        EventBus.getInstance().removeListener(playerListener);
        ExternalScreenMonitor.getInstance().removeListener(externalScreenListener);
    }

    /**
     * Locks landscape orientation.
     */
    public void lockLandscape() {
        // The orientation is only changed when the screen is not already horizontal.
        if (!ClientUiCommon.isHorizontal()) {
            OrientationManager.getInstance().setOrientation(ClientUiCommon.ScreenOrientation.HORIZONTAL);
        }
    }

    /** Playback change listener, remembers the channel of a linear playback */
    private final EventBus.Listener playerListener = new EventBus.EventBusListener() {

        @Override
        public void onPlayerChanged(EventBus notifier) {
            // Only linear changes update the remembered channel. After other types, getChannel
            // still returns the last linear channel while getCurrentChannel may differ.
            if (notifier.getType() == Playback.Type.LINEAR) {
                PlaybackSession session = (PlaybackSession) notifier.getPlayback();
                setChannel(session.getChannel());
            }
        }
    };

    /** External screen change change listener */
    private final ExternalScreenMonitor.ExternalScreenListener externalScreenListener = new ExternalScreenMonitor.ExternalScreenListener() {

        @Override
        public void onConnectionChanged(boolean isConnected) {
            onExternalScreenChanged(isConnected);
        }
    };

    /**
     * Shows or hides the external screen dialog and blocks or unblocks audio and video
     * 
     * @param isConnected
     *            flag for dialog show
     */
    private void onExternalScreenChanged(final boolean isConnected) {
        TaskRunner.post(new TaskRunner.Task() {
            @Override
            public void execute() {
                // Uses its own blocking reason, so connecting or disconnecting a screen never
                // lifts a block set through setVideoBlocked or setAudioBlocked, and vice versa.
                showExternalScreenDialog(isConnected);
                setAudioBlockedFor(isConnected, BLOCK_REASON_EXTERNAL_SCREEN);
                setVideoBlockedFor(isConnected, BLOCK_REASON_EXTERNAL_SCREEN);

                EventBus.getInstance().getType();
            }
        });
    }

    /** Session change change listener */
    private final ProximityMonitor.ProximityListener sessionListener = new ProximityMonitor.ProximityListener() {

        @Override
        public void onValidityChanged(boolean isValid) {
            // The validity flag is passed on as isActive, so only a session that became invalid is
            // invalidated.
            stopWhenInactive(isValid);
        }
    };

    /**
     * Creates or destroys external screen connected dialog
     * 
     * @param isConnected
     *            flag for dialog show
     */
    private void showExternalScreenDialog(boolean isConnected) {
        if (isConnected) {
            // At most one dialog exists. Repeated calls while it is shown do nothing.
            if (externalScreenDialog == null) {
                List<String> buttons = Arrays.asList(EventTextFormatter.getString(R.string.DIC_OK));
                List<Boolean> checkBox = Arrays.asList(false);

                externalScreenDialog = ((PopupScheduler)TaskScheduler.getInstance()).showDialog(
                        R.array.DIC_ERROR_OUTPUT_CONTROLS_EXTERNAL_SCREEN, buttons, checkBox,
                        new TaskScheduler.TaskListenerAdapter() {

                            @Override
                            public void onTaskUpdated(TaskScheduler.Task subject, Object extra) {
                                // Any update from the dialog, such as pressing OK, removes it.
                                TaskScheduler.getInstance().removeTask(subject);
                            }

                            @Override
                            public void onTaskRemoved(TaskScheduler.Task subject) {
                                // The field is only cleared if it still refers to this dialog, so
                                // removing an older dialog cannot drop a newer one.
                                if (subject == externalScreenDialog) {
                                    externalScreenDialog = null;
                                }
                            }
                        });
            }
        }
        else {
            if (externalScreenDialog != null)
                TaskScheduler.getInstance().removeTask(externalScreenDialog);

            // The field is cleared at once, whether or not the removal callback has run.
            externalScreenDialog = null;
        }
    }
}
