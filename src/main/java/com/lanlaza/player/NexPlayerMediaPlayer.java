/*
 * Adapts the NexPlayer engine to the SDK's MediaPlayer interface. Public calls such as
 * startPlayback, seekPlayback and pauseResumePlayback drive the engine directly, while the
 * engine's IListener callbacks are reposted through mHandler so that playback state, the video
 * display and the MediaPlayer.Listener are updated on the thread that built this object. Open and
 * start complete asynchronously: onAsyncCmdComplete starts playback at the requested position once
 * an open succeeds, and re-applies the preferred streams once a start succeeds. Engine positions
 * and seekable ranges are normalised by getProperSeekableRangeAndPlaybackTime before they reach
 * the shared PlaybackDescriptor, and while paused a one-second timer keeps those position updates
 * flowing. When enabled, quality analytics for startup, stalls, bitrate changes and engine
 * statistics are sent to VqanReporter.
 */
package com.lanlaza.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cisco.veop.sf_sdk.log.Clock;
import com.cisco.veop.sf_sdk.log.ClosedCaptions;
import com.cisco.veop.sf_sdk.log.ErrorLogger;
import com.cisco.veop.sf_sdk.log.LocaleDirection;
import com.cisco.veop.sf_sdk.log.TaskRunner;
import com.cisco.veop.sf_sdk.log.analytics.VqanReporter;
import com.cisco.veop.sf_sdk.log.analytics.VqanReporter.BitrateChange;
import com.cisco.veop.sf_sdk.log.analytics.VqanReporter.Report;
import com.cisco.veop.sf_sdk.log.analytics.VqanReporter.Stall;
import com.cisco.veop.sf_sdk.player.MediaPlayer;
import com.cisco.veop.sf_sdk.player.MediaStream;
import com.cisco.veop.sf_sdk.player.MediaStream.StreamType;
import com.cisco.veop.sf_sdk.player.PlaybackDescriptor;
import com.cisco.veop.sf_sdk.player.Player.OutputType;
import com.cisco.veop.sf_sdk.player.Player.PlaybackState;
import com.cisco.veop.sf_sdk.subtitles.smpte.SmpteSubtitle;
import com.lanlaza.nexplayerengine.NexALFactory;
import com.lanlaza.nexplayerengine.NexClosedCaption;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexID3TagInformation;
import com.lanlaza.nexplayerengine.NexPictureTimingInfo;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexSessionData;
import com.lanlaza.nexplayerengine.NexStatisticsMonitor;
import com.lanlaza.nexplayerengine.NexStreamInformation;
import com.lanlaza.nexplayerengine.NexTrackInformation;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public class NexPlayerMediaPlayer implements MediaPlayer, NexPlayer.IListener {
	private static final boolean DEBUG = false;

	private static final boolean DEBUG_PRINT_CONTENT_INFO = false;
	private static final boolean DEBUG_PRINT_STREAM_INFO = false;

	private static final boolean DEBUG_DUMP_VIDEO_CHUNKS = false;

	private static final String LOG_TAG = "NexPlayerMediaPlayer";

	/**
	 * Integer-to-name tables for engine codes. The state and command tables are only used to build
	 * log messages: a missing state key logs "null", and a missing command key logs the raw number
	 * instead.
	 */
	private static final Hashtable<Integer, String> mPlayerStateMappingTable = new Hashtable<Integer, String>(5);
	private static final Hashtable<Integer, String> mCommandsMappingTable = new Hashtable<Integer, String>(12);
	private static final Hashtable<Integer, String> mCodecsMappingTable = new Hashtable<Integer, String>();
	private static final Hashtable<Integer, String> mAudioCodecsMappingTable = new Hashtable<Integer, String>();

	/**
	 * Parsers for the program-time tag of live streams. getProperSeekableRangeAndPlaybackTime
	 * tries the whole-second pattern first and falls back to the millisecond one, because a tag
	 * with a fractional part stops the first pattern at the '.' where it expects the literal 'Z'.
	 */
	private static final DateFormat mProgramTimeFormat1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
	private static final DateFormat mProgramTimeFormat2 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

	static {
		// Both patterns quote 'Z' as a literal rather than parsing it as a zone, so without an
		// explicit UTC zone the parse would use the device's default time zone and shift every
		// live timestamp.
		mProgramTimeFormat1.setTimeZone(TimeZone.getTimeZone("UTC"));
		mProgramTimeFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));

		// These codes match the raw states tested elsewhere in this class: 3 is playing, 4 is
		// paused, and 1 is the closed state that stopPlayer waits for.
		mPlayerStateMappingTable.put(0, "STATE_NONE");
		mPlayerStateMappingTable.put(1, "STATE_CLOSED");
		mPlayerStateMappingTable.put(4, "STATE_PAUSED");
		mPlayerStateMappingTable.put(3, "STATE_PLAY");
		mPlayerStateMappingTable.put(2, "STATE_STOP");

		// onAsyncCmdComplete reacts to 8 (stop) and 11 (seek), and to the open and start code
		// groups around 2 and 6.
		mCommandsMappingTable.put(0, "CMD_NONE");
		mCommandsMappingTable.put(2, "CMD_OPEN_STREAMING");
		mCommandsMappingTable.put(9, "CMD_PAUSE");
		mCommandsMappingTable.put(10, "CMD_RESUME");
		mCommandsMappingTable.put(11, "CMD_SEEK");		
		mCommandsMappingTable.put(49, "CMD_SET_MEDIA_STREAM");
		mCommandsMappingTable.put(6, "CMD_START_STREAMING");
		mCommandsMappingTable.put(8, "CMD_STOP");

		mCodecsMappingTable.put(32, "MPEG4V");
		mCodecsMappingTable.put(193, "H264");
		mCodecsMappingTable.put(1599556950, "WMV");
		mCodecsMappingTable.put(219, "RV");

		mAudioCodecsMappingTable.put(64, "AAC");
		mAudioCodecsMappingTable.put(65, "AAC_GENERIC");
		mAudioCodecsMappingTable.put(65, "AAC_PLUS");
		mAudioCodecsMappingTable.put(103, "MPEG2AAC");
		mAudioCodecsMappingTable.put(8192, "AC3");
	}

	/**
	 * Error reported to the listener when NexPlayer fails.
	 *
	 */
	public static class NexPlayerMediaPlayerException extends Exception {
		private static final long serialVersionUID = 1L;

		/**
		 * The message carries the engine's integer code and description, or "unknown" when the
		 * error code is null.
		 */
		public NexPlayerMediaPlayerException(NexPlayer.NexErrorCode errorCode) {
			super(new StringBuilder()
				.append("NexPlayerMediaPlayerException")
				.append(": ").append("errorCode: ").append(errorCode != null ? "code: " + errorCode.getIntegerCode() + ", description: " + errorCode.getDesc() : "unknown")
				.toString());
		}
		
		@Override
		public String toString() {
			// Returns the bare message, which already starts with the class's simple name, instead
			// of the default fully qualified class name prefix.
			return getMessage();
		}
	}

	/**
	 * Controls the pause-time polling timer. FALSE lets each tick report the position, TRUE
	 * suppresses ticks while the engine is buffering, and TRUE_LINGER is a one-shot signal telling
	 * the running task to skip two more ticks before it resumes reporting.
	 */
	private enum PauseOnTimePollingTimer {
		FALSE,
		TRUE,
		TRUE_LINGER;
	}

	/**
	 * Language codes seen in ID3 SMPTE subtitles for the current stream. It is null until
	 * startPlayback first runs, recreated on every startPlayback, and filled from
	 * onTimedMetaRenderRender through TaskRunner.
	 */
	protected HashSet<String> mSMPTETracks;

	/**
	 * Text selection state written by updateSelectedMediaStreams and setShowSubtitles. The
	 * closed-caption channel is 0 and the SMPTE language code is "" whenever a different text type
	 * is selected.
	 */
	protected boolean mShowSubtitles = false;
	protected StreamType mSelectedTextStreamType = null;
	protected int mSelectedClosedCaptionsChannel = 0;

	protected String mSelectedSMPTELanguageCode = "";

	/**
	 * Created without a Looper argument, so it posts to the looper of the thread running the
	 * constructor; every reposted engine callback and listener notification runs there.
	 */
	protected final Handler mHandler = new Handler();


	/**
	 * Read only in startPlayback, so a change through enableWebVTT takes effect at the next open.
	 */
	private boolean mIsWebVTTEnabled = true;

	/**
	 * Set when a seek starts from PLAYING, so that a paused state reported by the engine while
	 * that seek runs is swallowed in onStateChanged instead of surfacing as a user pause.
	 */
	private boolean mIsPauseFromSeek = false;

    protected boolean mVqanEnable = false;
    protected int mVqanLastTrackBitrate = 0;
    /**
     * Clock time at which the current analytics session started; every report timestamp is
     * measured from it.
     */
    protected long mVqanStartPlaybackTime = 0L;
    protected long mVqanSegmentDuration = 0L;
    /**
     * Last cumulative byte count from the engine, kept so each report carries only the bytes
     * received since the previous sample.
     */
    protected long mVqanLastBytesReceived = 0L;
    /**
     * Times of the previous bandwidth and buffer samples. Zero means no sample yet, so the first
     * sample of a session only sets the baseline and reports no rate or level.
     */
    protected long mVqanLastDownloadByteSecTime = 0L;
    protected long mVqanLastBufferLevelTimeTime = 0L;
    /**
     * Stall opened by onBufferingBegin and closed and reported by onBufferingEnd; null while not
     * buffering.
     */
    protected Stall mVqanStall = null;
    protected NexStatisticsMonitor mVqanNexStatisticsMonitor = null;

    /**
     * Receives engine statistics while analytics is enabled. Type 1 carries initial metrics, type
     * 0 periodic general metrics and type 2 per-download HTTP metrics; each metric found fills a
     * field of one Report, which is sent only if at least one field was set.
     */
    protected NexStatisticsMonitor.IStatisticsListener mVqanStatisticsListener = new NexStatisticsMonitor.IStatisticsListener() {
        @Override
        public void onUpdated(int monitorType, HashMap<NexStatisticsMonitor.IStatistics, Object> mapStatisticsMetric) {
            boolean update = false;
            Report report = new Report();
            report.timestamp = Clock.getInstance().now() - mVqanStartPlaybackTime;
            switch (monitorType) {
                case 1: // initial statistics
                    if (!getIsLive()) {
                        Object contentDurationObj = mapStatisticsMetric.get(NexStatisticsMonitor.InitialStatisticsMetric.CONTENT_DURATION);
                        if (contentDurationObj instanceof Integer) {
                            report.contentDuration = (Integer)contentDurationObj;
                            update = true;
                        }
                    }
                    break;
                case 0: // general statistics
                    if (!getIsLive()) {
                        // Position and content duration are only meaningful for VOD, so live
                        // streams skip both.
                        report.playbackPosition = mNexPlayer.getCurrentPosition();
                        update = true;
                    }

                    Object bytesReceivedObj = mapStatisticsMetric.get(NexStatisticsMonitor.GeneralStatisticsMetric.BYTES_RECEIVED);
                    if (bytesReceivedObj instanceof Long) {
                        // Converts the cumulative counter into a delta, for example samples of
                        // 5,000,000 and then 7,500,000 bytes report 2,500,000.
                        report.bytesReceived = ((Long)bytesReceivedObj) - mVqanLastBytesReceived;
                        mVqanLastBytesReceived = ((Long)bytesReceivedObj);
                        update = true;
                    }

                    Object bufferSegCountObj = mapStatisticsMetric.get(NexStatisticsMonitor.GeneralStatisticsMetric.NUM_SEG_IN_BUFFER);
                    if (bufferSegCountObj instanceof Integer) {
                        // Buffer level is the segment count times the last known video segment
                        // duration, for example 4 segments of 2000 gives 8000. It stays 0 until an
                        // HTTP video segment download has supplied a duration.
                        if ( mVqanLastBufferLevelTimeTime != 0) {
                            long duration_ms = mVqanSegmentDuration;
                            report.bufferLevel = duration_ms * ((Integer)bufferSegCountObj);
                            report.bufferLevelInterval = Clock.getInstance().now() - mVqanLastBufferLevelTimeTime;
                        }
                        mVqanLastBufferLevelTimeTime = Clock.getInstance().now();
                        update = true;
                    }

                    Object bandwidthObj = mapStatisticsMetric.get(NexStatisticsMonitor.GeneralStatisticsMetric.CUR_NETWORK_BW_BPS);
                    if (bandwidthObj instanceof Integer) {
                        if ( mVqanLastDownloadByteSecTime != 0L) {
                            // Bits per second become bytes per second by integer division, for
                            // example 4,000,000 becomes 500,000.
                            report.downloadRate = ((Integer) bandwidthObj) / 8;
                            report.downloadRateInterval = Clock.getInstance().now() - mVqanLastDownloadByteSecTime;
                        }
                        mVqanLastDownloadByteSecTime = Clock.getInstance().now();
                        update = true;
                    }
                    break;
                case 2: // HTTP statistics
                    Object downStartObj = mapStatisticsMetric.get(NexStatisticsMonitor.HttpStatisticsMetric.DOWN_START);
                    // Only segment downloads that carry base or enhanced video are used;
                    // playlists, other file types and audio-only segments are ignored.
                    if (!(downStartObj instanceof Map)) {
                        break;
                    }

                    Map<NexStatisticsMonitor.HttpStatisticsParamKey, Object> downStartParams = (Map<NexStatisticsMonitor.HttpStatisticsParamKey, Object>)downStartObj;
                    if ((NexStatisticsMonitor.FileType)downStartParams.get(NexStatisticsMonitor.HttpStatisticsParamKey.FILE_TYPE) != NexStatisticsMonitor.FileType.SEGMENT) {
                        break;
                    }

                    int subType = (Integer)downStartParams.get(NexStatisticsMonitor.HttpStatisticsParamKey.MEDIA_COMPOSITION);
                    boolean isVideo = NexStatisticsMonitor.MediaType.isMediaExist(NexStatisticsMonitor.MediaType.BASEVIDEO, subType);
                    isVideo = NexStatisticsMonitor.MediaType.isMediaExist(NexStatisticsMonitor.MediaType.ENHANCEDVIDEO, subType) || isVideo;
                    if (!isVideo) {
                        break;
                    }

                    Object segDurationObj = downStartParams.get(NexStatisticsMonitor.HttpStatisticsParamKey.SEG_DURATION);
                    if (segDurationObj != null) {
                        // Remembered for the buffer-level computation in the general-statistics
                        // case.
                        mVqanSegmentDuration = (long) ((Integer)segDurationObj);
                    }

                    Object segNoObj = downStartParams.get(NexStatisticsMonitor.HttpStatisticsParamKey.SEG_NO);
                    if (segNoObj != null) {
                        // A segment number alone is enough to send a report.
                        update = true;
                        report.segmentNumber = (Integer)segNoObj;
                    }

                    break;
            }

            if (update) {
                VqanReporter.getInstance().report(report);
            }
        }
    };
	

	private boolean mIsMuted = false;

	private boolean mIsHidden = false;

	private boolean mIsPaused = false;

	private boolean mIsSeeking = false;

	private long mStartPlaybackTime = 0;

	
	private String mPlaybackUri = null;

	
	private PlaybackState mPlaybackState = PlaybackState.STOPPED;

	
	private OutputType mMediaPlaybackOutputType = OutputType.FIT;

	
	private MediaPlayer.Listener mMediaPlayerListener = null;


	private PauseOnTimePollingTimer mPauseOnTimePollingTimer = PauseOnTimePollingTimer.FALSE;

	private Timer mOnTimePollingTimer = null;


	private final long[] mTmpProperSeekableRange1 = { 0, 0, 0 };

	private final long[] mTmpProperSeekableRange2 = { 0, 0, 0 };

	private final long[] mTmpProperSeekableRange3 = { 0, 0, 0 };


	/*
	 * NexPlayer instance.
	 */
	protected final NexPlayer mNexPlayer = new NexPlayer();

	/*
	 * NexALFactory instance.
	 */
	protected final NexALFactory mNexALFactory = new NexALFactory();

	/*
	 * Program time holder used for live streams.
	 */

	private final NexPlayer.PROGRAM_TIME mProgramTime = new NexPlayer.PROGRAM_TIME();

	/*
	 * PlaybackDescriptor instance.
	 */
	private final PlaybackDescriptor mPlaybackDescriptor = new PlaybackDescriptor();

	private final List<MediaStream> mPreferredMediaStreams = new ArrayList<MediaStream>();

	protected final NexPlayerVideoDisplay mNexPlayerVideoDisplay;

	/**
	 * Initialises the engine in a fixed order: the abstraction-layer factory first, then the
	 * listener and factory are attached to the player before the player is initialised. A failed
	 * init is only logged and construction continues. The display listener recomputes the output
	 * rectangle whenever the video or renderer size changes.
	 */
	@TargetApi(17)
	public NexPlayerMediaPlayer(Context context, NexPlayerVideoDisplay nexPlayerVideoDisplay) {
		mNexPlayerVideoDisplay = nexPlayerVideoDisplay;

		ErrorLogger.debug(LOG_TAG, new StringBuilder()
		.append("NexPlayer version: ")
		.append(mNexPlayer.getVersion(0)).append(".")
		.append(mNexPlayer.getVersion(1)).append(".")
		.append(mNexPlayer.getVersion(2)).append(".")
		.append(mNexPlayer.getVersion(3))
		.toString());

		/*
		 * Initialize the NexPlayer SDK.
		 */
		{
			if( !mNexALFactory.init(
				context, 
				Build.MODEL,
				"HW OPENGL",
				-1,
				mNexPlayerVideoDisplay.getColorDepth()) ) {
				ErrorLogger.debug(LOG_TAG, "NexPlayerSDK Initiaize Fail (NexALFactory).");
			}

			mNexPlayer.setListener(this);
			mNexPlayer.setNexALFactory(mNexALFactory);

			if( !mNexPlayer.init(context, -1) ) {
				ErrorLogger.debug(LOG_TAG, "NexPlayerSDK Initiaize Fail (NexPlayer).");
			}

			// Engine tuning applied once per instance. Apart from the user agent and
			// ENABLE_WEBVTT, which startPlayback sets on each open, nothing in this class changes
			// these values later, so they hold for every stream this instance plays.
			mNexPlayer.setProperty(NexPlayer.NexProperty.MAX_BW, 0);
			mNexPlayer.setProperty(NexPlayer.NexProperty.MIN_BW, 0);
			mNexPlayer.setProperty(NexPlayer.NexProperty.INITIAL_BUFFERING_DURATION, 3500);
			mNexPlayer.setProperty(NexPlayer.NexProperty.RE_BUFFERING_DURATION, 5000);
			mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_WAIT, -50);
			mNexPlayer.setProperty(NexPlayer.NexProperty.TIMESTAMP_DIFFERENCE_VDISP_SKIP, 50);
			mNexPlayer.setProperty(NexPlayer.NexProperty.AV_SYNC_OFFSET,0);
			mNexPlayer.setProperty(NexPlayer.NexProperty.DATA_INACTIVITY_TIMEOUT, 20000);
			mNexPlayer.setProperty(NexPlayer.NexProperty.SOCKET_CONNECTION_TIMEOUT, 10000);
			mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_BANDWIDTH, 100);
			mNexPlayer.setProperty(NexPlayer.NexProperty.PREFER_AV, 1);
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_TRACKDOWN, 1);
			mNexPlayer.setProperty(NexPlayer.NexProperty.TRACKDOWN_VIDEO_RATIO, 70);
			mNexPlayer.setProperty(NexPlayer.NexProperty.WEBVTT_WAITOPEN, 0);

		    mNexPlayer.setProperty(NexPlayer.NexProperty.START_NEARESTBW, 0);
            mNexPlayer.setProperty(NexPlayer.NexProperty.CONTINUE_DOWNLOAD_AT_PAUSE, 1);
		}

		mNexPlayerVideoDisplay.setListener(new NexPlayerVideoRenderer.INexVideoRendererListener() {
			
			@Override
			public void onVideoSizeChanged() {
				setPlayerOutputPosition();
			}
			
			@Override
			public void onRendererSizeChanged() {
				setPlayerOutputPosition();
			}
		});
		// Hands the engine to the display last, after it is fully configured.
		mNexPlayerVideoDisplay.setNexPlayer(mNexPlayer);
	}

    public void setUserAgent(String userAgent) {
        mNexPlayer.setProperty(NexPlayer.NexProperty.USERAGENT_STRING, userAgent);
    }

    public NexPlayer getNexPlayer(){
    	return mNexPlayer;
    }

    /**
     * The statistics monitor is created once and reused. Disabling only detaches the listener,
     * leaving the monitor and the engine properties in place, so re-enabling reattaches the same
     * monitor.
     */
    public void enableVqan(boolean enabled) {
        mVqanEnable = enabled;

        if (mVqanEnable) {
            mNexPlayer.setProperties(35, 0x01 | 0x02 | 0x08);

            if (mVqanNexStatisticsMonitor == null) {
                mVqanNexStatisticsMonitor = new NexStatisticsMonitor(mNexPlayer);
                mVqanNexStatisticsMonitor.setDuration(0, 2.0);
            }

            mVqanNexStatisticsMonitor.setListener(mVqanStatisticsListener);
        } else if (mVqanNexStatisticsMonitor != null) {
            mVqanNexStatisticsMonitor.setListener(null);
        }
    }

    /**
     * Resets the session clock and all delta baselines so that timestamps, byte deltas and rate
     * intervals restart at the new stream. startPlayback calls it when analytics is enabled.
     */
    protected void startVqanSession() {
        VqanReporter.getInstance().startSession();

        mVqanLastTrackBitrate = 0;
        mVqanStartPlaybackTime = Clock.getInstance().now();
        mVqanSegmentDuration = 0L;
        mVqanLastBytesReceived = 0L;
        mVqanLastDownloadByteSecTime = 0L;
        mVqanLastBufferLevelTimeTime = 0L;
        mVqanStall = null;
    }

    /**
     * Finds the current video stream by ID, then its current track by ID. Each loop is bounded by
     * the smaller of the array length and the engine's declared count. A report is sent only when
     * the track bandwidth differs from the last one reported, so the first known bitrate of a
     * session is always reported because the baseline starts at 0.
     */
    protected void updateVqanContentBitrate() {
        NexContentInformation contentInfo = mNexPlayer.getContentInfo();

        NexStreamInformation currentVideoStreamInfo = null;
        if (contentInfo != null && contentInfo.mArrStreamInformation != null) {
            for (int i = 0; i < Math.min(contentInfo.mArrStreamInformation.length, contentInfo.mStreamNum); ++i) {
                if (contentInfo.mCurrVideoStreamID == contentInfo.mArrStreamInformation[i].mID) {
                    currentVideoStreamInfo = contentInfo.mArrStreamInformation[i];
                    break;
                }
            }
        }

        NexTrackInformation currentVideoTrackinfo = null;
        if (currentVideoStreamInfo != null && currentVideoStreamInfo.mArrTrackInformation != null) {
            for (int i = 0; i < Math.min(currentVideoStreamInfo.mArrTrackInformation.length, currentVideoStreamInfo.mTrackCount); ++i) {
                if (currentVideoStreamInfo.mCurrTrackID == currentVideoStreamInfo.mArrTrackInformation[i].mTrackID) {
                    currentVideoTrackinfo = currentVideoStreamInfo.mArrTrackInformation[i];
                    break;
                }
            }
        }

        if (currentVideoTrackinfo != null && mVqanLastTrackBitrate != currentVideoTrackinfo.mBandWidth) {
            mVqanLastTrackBitrate = currentVideoTrackinfo.mBandWidth;

            Report report = new Report();
            report.timestamp = Clock.getInstance().now() - mVqanStartPlaybackTime;

            BitrateChange actionBw = new BitrateChange();
            actionBw.bitrate = currentVideoTrackinfo.mBandWidth;
            // Marks whether the change happened while a seek was in flight; onAsyncCmdComplete
            // clears mIsSeeking when the engine finishes the seek.
            actionBw.isSeeking = mIsSeeking;
            actionBw.switchTime = -1L;

            report.bitrateChange = actionBw;
            VqanReporter.getInstance().report(report);
        }
    }

	
	public void updatePlayerOutputPosition() {
		setPlayerOutputPosition();
	}

	/**
	 * Centres an output rectangle on the render surface according to mMediaPlaybackOutputType. It
	 * returns early while the video size is unknown, which also avoids dividing by a zero width or
	 * height. An output larger than the surface gets negative offsets.
	 */
	protected void setPlayerOutputPosition() {
		Point videoSize = new Point();
		mNexPlayerVideoDisplay.getVideoSize(videoSize);
		final int videoWidth = videoSize.x;
		final int videoHeight = videoSize.y;

		if ( videoWidth == 0 || videoHeight == 0 ) {
			return;
		}

		Rect renderSurfaceSize = new Rect();
		mNexPlayerVideoDisplay.getVideoBounds(renderSurfaceSize);
		final int renderSurfaceWidth = renderSurfaceSize.width();
		final int renderSurfaceHeight = renderSurfaceSize.height();
		final int renderSurfacePositionX = renderSurfaceSize.left;
		final int renderSurfacePositionY = renderSurfaceSize.top;

		int outputWidth = 0;
		int outputHeight = 0;
		int outputPositionX = 0;
		int outputPositionY = 0;

		switch ( mMediaPlaybackOutputType ) {
			case STRETCH:
				// Width is scaled against the 4:3 width of the video height. For example, 1280x720
				// video on a 1920x1080 surface: the 4:3 width is 960, so the output is 2560x1080
				// at x = -320, filling the surface height.
				float proposedOutputWidth = (float)videoWidth * renderSurfaceWidth / ((int)(videoHeight * (4.0 / 3) + 0.5));
				float proposedOutputHeight = (float)videoHeight * renderSurfaceHeight / videoHeight;

				outputWidth = (int)proposedOutputWidth;
				outputHeight = (int)proposedOutputHeight;

				outputPositionX = ((renderSurfaceWidth - outputWidth) / 2) + renderSurfacePositionX;
				outputPositionY = ((renderSurfaceHeight - outputHeight) / 2) + renderSurfacePositionY;

				break;
			case SCALE:
				// One factor for both axes, taken from the surface width over the 4:3 width of the
				// video height. For example, 1280x720 on 1920x1080 gives factor 2, an output of
				// 2560x1440, and an offset of -320, -180.
				float aspectRatio = (float)renderSurfaceWidth / ((int)(videoHeight * (4.0 / 3) + 0.5));
				proposedOutputWidth = aspectRatio * videoWidth;
				proposedOutputHeight = aspectRatio * videoHeight;
				outputWidth = (int)proposedOutputWidth;
				outputHeight = (int)proposedOutputHeight;

				outputPositionX = ((renderSurfaceWidth - outputWidth) / 2) + renderSurfacePositionX;
				outputPositionY = ((renderSurfaceHeight - outputHeight) / 2) + renderSurfacePositionY;

				break;
			default:
				// Fit the video inside the render surface.
				float minAspectRatio = Math.min((float)renderSurfaceWidth / videoWidth, (float)renderSurfaceHeight / videoHeight);
				// The smaller factor keeps the whole frame visible. For example, 640x480 on
				// 1920x1080 takes min(3, 2.25) = 2.25, giving 1440x1080 at x = 240, y = 0.
				proposedOutputWidth = minAspectRatio * videoWidth;
				proposedOutputHeight = minAspectRatio * videoHeight;
				outputWidth = (int)proposedOutputWidth;
				outputHeight = (int)proposedOutputHeight;

				outputPositionX = ((renderSurfaceWidth - outputWidth) / 2) + renderSurfacePositionX;
				outputPositionY = ((renderSurfaceHeight - outputHeight) / 2) + renderSurfacePositionY;

				break;
		}

		mNexPlayerVideoDisplay.setOutputPosition(outputPositionX, outputPositionY, outputWidth, outputHeight);
	}

	@Override
	public void onEndOfContent(NexPlayer mp) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				stopPlayback();

				if (mMediaPlayerListener != null) {
					mMediaPlayerListener.onFinished(NexPlayerMediaPlayer.this);
				}
			}
		});
	}

	@Override
	public void onStartVideoTask(NexPlayer arg0) {
		printContentInfo();
	}

	@Override
	public void onStartAudioTask(NexPlayer arg0) {
	}

	@Override
	public void onTime(final NexPlayer mp, final int time) {
		updatePlaybackBuffer(mp, time);
	}

	/**
	 * The empty callbacks below are not used by this class; they exist to satisfy the IListener
	 * interface.
	 */
	@Override
	public void onProgramTime(NexPlayer arg0, String arg1, int arg2) {}

	@Override
	public void onSignalStatusChanged(NexPlayer arg0, int arg1, int arg2) {}

	@Override
	public void onRecording(NexPlayer arg0, int arg1, int arg2) {}

	@Override
	public void onRecordingEnd(NexPlayer arg0, int arg1) {}

	@Override
	public void onRecordingErr(NexPlayer arg0, int arg1) {}

	@Override
	public void onTimeshift(NexPlayer arg0, int arg1, int arg2) {}

	@Override
	public void onTimeshiftErr(NexPlayer arg0, int arg1) {}

	@Override
	public void onAudioRenderPrepared(NexPlayer arg0) {}

	@Override
	public void onAudioRenderCreate(NexPlayer arg0, int arg1, int arg2) {}

	@Override
	public void onAudioRenderDelete(NexPlayer arg0) {}

	@Override
	public void onVideoRenderPrepared(NexPlayer arg0) {}

	@Override
	public void onVideoRenderCreate(NexPlayer arg0, int arg1, int arg2, Object arg3) {}

	@Override
	public void onVideoRenderDelete(NexPlayer arg0) {}

	@Override
	public void onVideoRenderRender(NexPlayer arg0) {}

	@Override
	public void onVideoRenderCapture(NexPlayer arg0, int arg1, int arg2, int arg3, Object arg4) {}

	@Override
	public void onTextRenderInit(NexPlayer arg0, int arg1) {}

	// Closed captions are handed to the video display for rendering.
	@Override
	public void onTextRenderRender(NexPlayer arg0, int arg1, NexClosedCaption nexCc) {
		 mNexPlayerVideoDisplay.renderClosedCaption(nexCc);	
	}
	
	@Override
	public void onError(final NexPlayer arg0, final NexPlayer.NexErrorCode errorCode) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("onError").append(": ")
		.append("errorCode: ").append(errorCode != null ? "code: " + errorCode.getIntegerCode() + ", description: " + errorCode.getDesc() : "unknown")
		.toString());

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				stopPlayback();

				if (mMediaPlayerListener != null) {
					mMediaPlayerListener.onError(NexPlayerMediaPlayer.this, new NexPlayerMediaPlayerException(errorCode));
				}
			}
		});
	}
	
	@Override
	public void onStateChanged(final NexPlayer mediaPlayer, final int prevState, final int state) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("onStateChanged").append(":")
		.append(" state: ").append(state).append(": ").append(mPlayerStateMappingTable.get(state))
    	.append(", ").append("prevState: ").append(prevState).append(": ").append(mPlayerStateMappingTable.get(prevState))
    	.toString());

		// 3: play, 4: paused
		if (mVqanEnable && (state == 3) && (prevState != 4)) {
		    Report report = new Report();
		    report.timestamp = Clock.getInstance().now() - mVqanStartPlaybackTime;
		    report.startupTime = Clock.getInstance().now() - mVqanStartPlaybackTime;
		    VqanReporter.getInstance().report(report);
        }

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				switch (state) {
					case 0: // none
					case 2: // stopped
						// A plain stop only updates the state; only the closed state also resets
						// the display and notifies onStopped.
						mPlaybackState = PlaybackState.STOPPED;
						mIsPauseFromSeek = false;
						break;
					case 1: // closed
						mPlaybackState = PlaybackState.STOPPED;
						mIsPauseFromSeek = false;
						mNexPlayerVideoDisplay.onPlaybackStop();

						if (mMediaPlayerListener != null) {
							mMediaPlayerListener.onStopped(NexPlayerMediaPlayer.this);
						}

						break;
					case 3: // playing
						// Volume stays at 0 while a pause is pending. With prepareOnly, the pause
						// request made right after open reaches an engine that is not yet playing,
						// so it is only recorded; when the engine reaches playing, the volume is
						// kept silent and pauseResumePlayback(true) below issues the actual pause.
						mediaPlayer.setVolume(mIsMuted || mIsPaused ? 0.0f : 1.0f);
						mPlaybackState = PlaybackState.PLAYING;
						mIsPauseFromSeek = false;

						// Coming from paused counts as a resume, and any other previous state
						// counts as a fresh start.
						if (prevState != 4) {
							mNexPlayerVideoDisplay.onPlaybackPlay();
						} else {
							mNexPlayerVideoDisplay.onPlaybackResume();
						}

						if (mMediaPlayerListener != null) {
							if (prevState != 4) {
								mMediaPlayerListener.onStarted(NexPlayerMediaPlayer.this);
							} else {
								mMediaPlayerListener.onResumed(NexPlayerMediaPlayer.this);
							}
						}

						if (mIsPaused) {
							pauseResumePlayback(true);
						}

						break;
					case 4: // paused
						// A pause caused by seeking is consumed once and leaves mPlaybackState as
						// it was.
						if (mIsPauseFromSeek) {
							mIsPauseFromSeek = false;
							break;
						}
						mPlaybackState = PlaybackState.PAUSED;
						mNexPlayerVideoDisplay.onPlaybackPause();

						if (mMediaPlayerListener != null) {
							mMediaPlayerListener.onPaused(NexPlayerMediaPlayer.this);
						}
						break;
					default:
						break;
				}
			}
		});
	}

	@Override
	public void onAsyncCmdComplete(NexPlayer mediaPlayer, int command, int lParam, int lparam4, int param3) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("onAsyncCmdComplete").append(": ")
		.append("command: ").append(mCommandsMappingTable.containsKey(command) ? mCommandsMappingTable.get(command) : String.valueOf(command))
		.append(", ").append("result: ").append(lParam)
		.toString());

		switch (command) {
			case 1:
				// Fall through.
			case 2:
				// Fall through.
			case 3:
				// Open finished: start playback.
				if (lParam == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							printStreamsInfo();

							// The engine starts at the position passed to startPlayback, which was
							// stored because open has to finish before start can be issued.
							mediaPlayer.start((int) mStartPlaybackTime);	
						}
					});
				}
				break;
			case 5:
				// Fall through.
			case 6:
				// Fall through.
			case 7:
				// Start finished: apply the preferred streams.
				if (lParam == 0) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							// Re-applies the stored preferences now that the engine is running. If
							// content information was unavailable when the preferences were set,
							// only the text-type selection took effect at that time.
							updateSelectedMediaStreams(mPreferredMediaStreams);	
						}
					});
				}
				break;
			case 8: // stop
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mNexPlayerVideoDisplay.clearCanvas();
						mNexPlayerVideoDisplay.clearSubtitles();
					}
				});
				break;
			case 11: // seek
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the handler thread like the other state writes, and ends the
						// window in which bitrate reports are flagged as seeking.
						mIsSeeking = false;
					}
				});
				break;
			default:
				break;
		}
	}

	@Override
	public void onRTSPCommandTimeOut(NexPlayer mp) {
		// This timeout and the two below are all reported as SOURCE_OPEN_TIMEOUT, so each one
		// stops playback and reaches the listener exactly like an engine error.
		onError(mp, NexPlayer.NexErrorCode.SOURCE_OPEN_TIMEOUT);
	}

	@Override
	public void onPauseSupervisionTimeOut(NexPlayer mp) {
		onError(mp, NexPlayer.NexErrorCode.SOURCE_OPEN_TIMEOUT);
	}

	@Override
	public void onDataInactivityTimeOut(NexPlayer mp) {
		onError(mp, NexPlayer.NexErrorCode.SOURCE_OPEN_TIMEOUT);	
	}

	@Override
	public void onBufferingBegin(NexPlayer arg0) {
	    if (mVqanEnable) {
            mVqanStall = new Stall();
            mVqanStall.startTime = Clock.getInstance().now() - mVqanStartPlaybackTime;
        }

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pauseResumeOnTimePolling(true);
				mNexPlayerVideoDisplay.onBufferingBegin();

				if (mMediaPlayerListener != null) {
					mMediaPlayerListener.onSetup(NexPlayerMediaPlayer.this);
				}
			}
		});
	}

	
	@Override
	public void onBuffering(NexPlayer arg0, final int param) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mNexPlayerVideoDisplay.onBuffering(param);

				if (mMediaPlayerListener != null) {
					mMediaPlayerListener.onProgress(NexPlayerMediaPlayer.this, param);
				}
			}
		});
	}

	@Override
	public void onBufferingEnd(NexPlayer arg0) {
	    if (mVqanEnable && mVqanStall != null) {
            Report report = new Report();
            report.timestamp = Clock.getInstance().now() - mVqanStartPlaybackTime;
            long stallEnd = Clock.getInstance().now() - mVqanStartPlaybackTime;
            mVqanStall.duration = stallEnd - mVqanStall.startTime;
            report.stall = mVqanStall;
            mVqanStall = null;
            VqanReporter.getInstance().report(report);
        }

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				pauseResumeOnTimePolling(false);
				mNexPlayerVideoDisplay.onBufferingEnd();

				if (mMediaPlayerListener != null) {
					mMediaPlayerListener.onProgress(NexPlayerMediaPlayer.this, 100);
				}
			}
		});
	}

	@Override
	public void onStatusReport(NexPlayer mp, int iStatus, int iParam) {
		if (iStatus == 9) { // content info updated
            if (mVqanEnable) {
                updateVqanContentBitrate();
            }

			printContentInfo();
		} else if (iStatus == 5) { // track info updated
		    if (mVqanEnable) {
		        updateVqanContentBitrate();
            }
        }
	}

	@Override
	public void onPictureTimingInfo(NexPlayer mp, NexPictureTimingInfo[] PTInfo) {}

	@Override
	public void onHTTPRequest(NexPlayer mp, String request) {}
	
	@Override
	public String onModifyHttpRequest(NexPlayer mp, int requestHeaderCount, Object data) {
		return null;
	}

	@Override
	public void onHTTPResponse(NexPlayer mp, String baseURL) {}

	@Override
	public void onDownloaderError(NexPlayer arg0, int arg1, int arg2) {}

	@Override
	public void onDownloaderAsyncCmdComplete(NexPlayer arg0, int arg1, int arg2, int arg3) {}

	@Override
	public void onDownloaderEventProgress(NexPlayer arg0, int arg1, int arg2, long arg3, long arg4) {}

	@Override
	public void onDownloaderEventComplete(NexPlayer arg0, int arg1) {}

	@Override
	public void onDownloaderEventState(NexPlayer arg0, int arg1, int arg2) {}

	@Override
	public void onSessionData(NexPlayer arg0, NexSessionData[] data) {}

	@Override
	public void onDownloaderEventBegin(NexPlayer arg0, int arg1, int arg2) {}
	
	@Override
	public void onTimedMetaRenderRender(final NexPlayer nexplayer, final NexID3TagInformation id3tagInfo){
		long utcTime = SystemClock.uptimeMillis();

		byte[] textData = id3tagInfo.getText().getTextData();
		int start = 0;
		for (start = 0; (start < textData.length); start++) {
			if (textData[start] == '<') {
				break;
			}
		}

		ErrorLogger.debug("SMPTEDEBUG",
				String.format(Locale.US, "onTimedMetaRenderRender (%d) %s", utcTime, new String(textData)));

		final List<SmpteSubtitle> smpte = SmpteSubtitle.parse(textData, start, textData.length, utcTime);
		final List<String> languageList = new ArrayList<>();
		if(smpte!=null){
			for(SmpteSubtitle smpteItem : smpte){
				// Each subtitle's language is normalised to a code. A subtitle is shown
				// immediately only when SMPTE text is selected and its code matches the selected
				// one.
				String language = LocaleDirection.getLanguageCode(smpteItem.getLanguage());
				languageList.add(language);
				if (showSMPTE() && mSelectedSMPTELanguageCode.equals(language)) {
					mNexPlayerVideoDisplay.showSMPTESubtitle(smpteItem);
				}
			}
			// Every language seen is added to the track set through TaskRunner, so these languages
			// are listed as available streams once that task has run.
			TaskRunner.post(new TaskRunner.Task() {
				@Override
				public void execute() {
					mSMPTETracks.addAll(languageList);
				}
			});
		}
    }

	@Override
	public void stopPlayback() {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("stopPlayback").append(": ")
    	.append("state: ").append(mPlayerStateMappingTable.get(mNexPlayer.getState()))
    	.toString());

		mIsPaused = false;
		mIsSeeking = false;

		mPlaybackState = PlaybackState.STOPPED;
		mNexPlayerVideoDisplay.onPlaybackStop();

		stopPlayer();
	}

	@Override
	public void pauseResumePlayback(boolean pause) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("pauseResumePlayback").append(": ")
		.append("isPaused: ").append(pause)
		.toString());

		mIsPaused = pause;

		mPlaybackState = mIsPaused ? PlaybackState.PAUSED : PlaybackState.PLAYING;

		// 3: playing, 4: paused
		if ((mIsPaused == true) && (mNexPlayer.getState() == 3)) {
			mNexPlayer.pause();
			startOnTimePolling();
		} else if ((mIsPaused != true) && (mNexPlayer.getState() == 4)) {
			stopOnTimePolling();
			mNexPlayer.resume();
		} else if ((mIsPaused == true) && (mNexPlayer.getState() == 4)) {
			handlePauseWhenPaused();
		}
	}

	@Override
	public void seekPlayback(long seekStartPosition) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("seekPlayback").append(": ")
		.append("seekTime: ").append(seekStartPosition)
		.toString());

		/*
		 * Obtain the seekable range info.
		 */
		long seekableRange[] = mNexPlayer.getSeekableRangeInfo();

		if (seekableRange != null) {
			mIsSeeking = true;
			if (mPlaybackState == PlaybackState.PLAYING) {
				mIsPauseFromSeek = true;
			}

			/*
			 * When a seeking operation occurs, it is necessary to clear the subtitles.
			 */
			mNexPlayerVideoDisplay.clearSubtitles();

			// For live streams, the program-time correction puts the normalised range in
			// wall-clock milliseconds, so the subtraction below removes the same offset again.
			getProperSeekableRangeAndPlaybackTime(mNexPlayer, seekableRange, mNexPlayer.getCurrentPosition(), true, mTmpProperSeekableRange2);

			long seekTimeInPlaybackTime = Math.min(mTmpProperSeekableRange2[1], Math.max(mTmpProperSeekableRange2[0], seekStartPosition));
			long seekTimeInSeekableRangeTime = seekTimeInPlaybackTime - (mTmpProperSeekableRange2[0] - seekableRange[0]);
			// The engine takes an int, so the long position is narrowed here.
			mNexPlayer.seek((int) seekTimeInSeekableRangeTime);
		}
	}

	@Override
	public void mutePlayback(boolean mute) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("mutePlayback").append(": ")
		.append("mute: ").append(mute)
		.toString());

		// The mute flag is also re-applied on every move into playing and on each startPlayback.
		mIsMuted = mute;

		/*
		 * Sets the volume of this player to mute or max.
		 */
		mNexPlayer.setVolume(mIsMuted ? 0.0f : 1.0f);
	}

	@Override
	public boolean isMuted() {
		return mIsMuted;
	}

	@Override
	public void hideVideo(boolean hide) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("hideVideo").append(": ")
		.append("hide: ").append(hide)
		.toString());

		mIsHidden = hide;

		mNexPlayerVideoDisplay.hideVideo(mIsHidden);
	}

	@Override
	public boolean isVideoHidden() {
		return mIsHidden;
	}

	@Override
	public void setShowSubtitles(boolean value) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("setShowSubtitles").append(": ")
		.append("show: ").append(value)
		.toString());

		mShowSubtitles = value;
		// Only records the flag and updates the display; the engine's text stream changes only at
		// the next updateSelectedMediaStreams, for example after setPreferredMediaStreams or a
		// completed start.
		mNexPlayerVideoDisplay.showSubtitles(mShowSubtitles || showClosedCaption(), mShowSubtitles || showSMPTE());
	}

	@Override
	public boolean getShowSubtitles() {
		return mShowSubtitles;
	}

	@Override
	public long getPlaybackRawPosition(boolean correctCurrentPosition) {
		getProperSeekableRangeAndPlaybackTime(mNexPlayer, mNexPlayer.getSeekableRangeInfo(), mNexPlayer.getCurrentPosition(), correctCurrentPosition, mTmpProperSeekableRange3);
		return mTmpProperSeekableRange3[2];
	}

	@Override
	public PlaybackState getPlaybackState() {
		return mPlaybackState;
	}

	@Override
	public PlaybackDescriptor getPlaybackDescriptor() {
		return mPlaybackDescriptor;
	}

	@Override
	public OutputType getPlaybackOuputType() {
		return mMediaPlaybackOutputType;
	}

	@Override
	public void setPlaybackOutputType(OutputType outputType) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("setPlaybackOutputType").append(": ")
		.append("outputType: ").append(outputType != null ? outputType.name() : "")
		.toString());

		mMediaPlaybackOutputType = outputType;

		int state = mNexPlayer.getState();
	    switch (state) {
	        case 2: // stopped
	        case 1: // closed
	            break;
	        default:
	            setPlayerOutputPosition();
	            break;
	    }
	}

	@Override
	public List<MediaStream> getAvailableMediaStreams() {
		List<MediaStream> mediaStreamDescriptors = new ArrayList<MediaStream>();

		NexContentInformation contentInfo = mNexPlayer.getContentInfo();
		if (contentInfo != null && contentInfo.mArrStreamInformation != null) {
			for (NexStreamInformation streamInfo : contentInfo.mArrStreamInformation) {
				// 1: video, 0: audio, 2: text
				if ((streamInfo.mType == 1)
				|| (streamInfo.mType == 0)
				|| (streamInfo.mType == 2)) {
					StreamType mediaStreamType = getStreamType(streamInfo.mType);
					String tag = streamInfo.mName != null ? new String(streamInfo.mName.getTextData()) : null;
					String language = streamInfo.mLanguage != null ? new String(streamInfo.mLanguage.getTextData()) : null;
					MediaStream mediaStreamDescriptor = new MediaStream(tag, language, mediaStreamType);
					mediaStreamDescriptors.add(mediaStreamDescriptor);
				}
			}

			if (mSMPTETracks!= null && !mSMPTETracks.isEmpty()) {
				for (String tag : mSMPTETracks) {
					MediaStream mediaStreamDescriptor = new MediaStream(tag, tag, StreamType.TEXT_SMPTEE_ID3);
					mediaStreamDescriptors.add(mediaStreamDescriptor);
				}
			}

			if (showClosedCaption()) {
				mediaStreamDescriptors.add(ClosedCaptions.createMediaStream(1));
			}
		}

		return mediaStreamDescriptors;
	}

	@Override
	public List<MediaStream> getSelectedMediaStreams() {
		List<MediaStream> mediaStreamDescriptors = new ArrayList<MediaStream>();

		NexContentInformation contentInfo = mNexPlayer.getContentInfo();
		if (contentInfo != null && contentInfo.mArrStreamInformation != null) {
			for (NexStreamInformation streamInfo : contentInfo.mArrStreamInformation) {
				if ((streamInfo.mType == 1 && streamInfo.mID == contentInfo.mCurrVideoStreamID)
				|| (streamInfo.mType == 0 && streamInfo.mID == contentInfo.mCurrAudioStreamID)
				|| (streamInfo.mType == 2 && streamInfo.mID == contentInfo.mCurrTextStreamID)) {
					StreamType mediaStreamType = getStreamType(streamInfo.mType);
					String tag = streamInfo.mName != null ? new String(streamInfo.mName.getTextData()) : null;
					String language = streamInfo.mLanguage != null ? new String(streamInfo.mLanguage.getTextData()) : null;

					int bandwidth = 0;
					int[] bandwidthValues = new int[streamInfo.mArrTrackInformation.length];
					for (int index = 0; index < streamInfo.mArrTrackInformation.length; index++) {
						NexTrackInformation trackInfo = streamInfo.mArrTrackInformation[index];
						bandwidthValues[index] = trackInfo.mBandWidth;

						if (trackInfo.mTrackID == streamInfo.mCurrTrackID) {
							bandwidth = trackInfo.mBandWidth;
						}
					}

					MediaStream mediaStreamDescriptor = new MediaStream(tag, language, mediaStreamType, bandwidthValues, bandwidth);
					mediaStreamDescriptors.add(mediaStreamDescriptor);
				}
			}

			if (mSelectedSMPTELanguageCode != null
			&& mSelectedTextStreamType == StreamType.TEXT_SMPTEE_ID3) {
				if (mSMPTETracks.contains(mSelectedSMPTELanguageCode)) {
					MediaStream mediaStreamDescriptor = new MediaStream(mSelectedSMPTELanguageCode, mSelectedSMPTELanguageCode, StreamType.TEXT_SMPTEE_ID3);
					mediaStreamDescriptors.add(mediaStreamDescriptor);
				}
			}

			if (mSelectedTextStreamType == StreamType.TEXT_CC) {
				mediaStreamDescriptors.add(ClosedCaptions.createMediaStream(mSelectedClosedCaptionsChannel));
			}
		}

		return mediaStreamDescriptors;
	}

	@Override
	public void setPreferredMediaStreams(List<MediaStream> mediaStreams) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("setPreferredMediaStreams").append(": ")
		.append("mediaStreamDescriptors").append(": ").append(MediaStream.describe(mediaStreams))
		.toString());

		mPreferredMediaStreams.clear();
		if (mediaStreams != null) {
			mPreferredMediaStreams.addAll(mediaStreams);
		}

		updateSelectedMediaStreams(mPreferredMediaStreams);
	}

	@Override
	public void selectMediaStream(MediaStream mediaStream) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("selectMediaStream").append(": ")
		.append("getClosedCaptionsMediaStreamDescriptor").append(": ").append(mediaStream != null ? mediaStream.toString() : "")
		.toString());

		updateSelectedMediaStreams(Arrays.asList(mediaStream));
	}

	@Override
	public void enableWebVTT(boolean enableWebVTT) {
		ErrorLogger.debug(LOG_TAG, "enableWebVTT is " + enableWebVTT);
		mIsWebVTTEnabled = enableWebVTT;
	}

	@Override
	public void setPlaybackSpeed(float speed) {
		// Not Supported.
	}

	@Override
	public float getPlaybackSpeed() {
		// Not Supported.
		return 1;
	}
	
	@Override
	public List<Float> getAvailablePlaybackSpeed(){
		return defaultSpeeds;
	}
	
	@Override
	public String getPlayerId() {
		// The log tag doubles as the player identifier.
		return LOG_TAG;
	}

	@Override
	public void startPlayback(String url, long startPosition, boolean prepareOnly) {
		ErrorLogger.verbose(LOG_TAG, new StringBuilder()
		.append("startPlayback").append(": ")
		.append("url: ").append(url).append(", ").append("startPosition: ").append(startPosition)
		.append(", ")
		.append("state: ").append(mPlayerStateMappingTable.get(mNexPlayer.getState()))
		.append(", ").append("prepareOnly: ").append(prepareOnly)
		.toString());

		stopPlayer();

		mIsPaused = false;
		mIsSeeking = false;

        if (mVqanEnable) {
            startVqanSession();
        }

		if (mSelectedTextStreamType != StreamType.TEXT_CC && mIsWebVTTEnabled) {
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_WEBVTT, 1);
		} else {
			ErrorLogger.verbose(LOG_TAG, "disable webvtt");
			mNexPlayer.setProperty(NexPlayer.NexProperty.ENABLE_WEBVTT, 0);    		
		}

		mPlaybackUri = url;
		// Reported as PLAYING straight away, before the engine has opened anything.
		mPlaybackState = PlaybackState.PLAYING;
		mStartPlaybackTime = startPosition;

		mPlaybackDescriptor.reset();
		mSMPTETracks = new HashSet<>();

		mNexPlayerVideoDisplay.onPlaybackStart();

		mNexPlayer.setVolume(mIsMuted ? 0.0f : 1.0f);
		
		// The case-folded "http" prefix also matches https. A null or empty URI counts as a local
		// source.
		boolean isNetworkReource = !TextUtils.isEmpty(mPlaybackUri) 
				&& mPlaybackUri.toLowerCase(Locale.US).startsWith("http");
		
		// 1: network source, 0: local source
		int sourceType = isNetworkReource? 1 : 0;

		mNexPlayer.open(mPlaybackUri,null, null, sourceType, 0, 0);

		if (prepareOnly) {
			// Only records the pause request here, since the engine is not playing yet; see the
			// playing case in onStateChanged.
			pauseResumePlayback(prepareOnly);
		}
	}


	@Override
	public void setMediaPlayerListener(MediaPlayer.Listener playerListener) {
		// Null is accepted; every notification in this class checks for it first.
		mMediaPlayerListener = playerListener;
	}

	@Override
	public void releaseMediaPlayerResources() {
		stopPlayback();

		mNexPlayer.release();
		mNexALFactory.release();
	}

	private void stopPlayer() {
		// Issues stop once when the engine is playing or paused, then calls close every 100 ms
		// until the state is 1, 0 or -1. The wait blocks the calling thread, which is the handler
		// thread when reached from onEndOfContent or onError.
		stopOnTimePolling();

		if ((mNexPlayer.getState() == 3)
		|| (mNexPlayer.getState() == 4)) {
			mNexPlayer.stop();

			do {
				try {
					Thread.sleep(100);
				} catch (Exception e) {
					e.printStackTrace();
				}

				mNexPlayer.close();
			} while (mNexPlayer.getState() != 1 && mNexPlayer.getState() != 0 && mNexPlayer.getState() != -1);
		} else {
			mNexPlayer.close();
		}

		mNexPlayerVideoDisplay.clearCanvas();
	}

	/**
	 * Queried on each call, so the live or VOD decision follows the engine's current content
	 * information.
	 */
	private boolean getIsLive() {
		// Content duration; zero or less means live.
		return mNexPlayer.getContentInfoInt(1) <= 0;
	}

	/**
	 * Each text type is shown only when subtitles are on and that type is the selected one.
	 */
	private boolean showClosedCaption() {
		return mShowSubtitles && (mSelectedTextStreamType == StreamType.TEXT_CC);
	}

	private boolean showSMPTE() {
		return mShowSubtitles && (mSelectedTextStreamType == StreamType.TEXT_SMPTEE_ID3);
		}

	/**
	 * Writes [start, end, current] into the output array. For live streams with correction, all
	 * three are shifted so the current position maps to the parsed program time plus its offset.
	 * For VOD streams, all three are shifted so the range starts at 0, unless start equals end.
	 * Finally, the current position is clamped into the range.
	 */
	private void getProperSeekableRangeAndPlaybackTime(NexPlayer mp, long[] seekableRangeInput, long currentPositionArgument, boolean correctCurrentPosition, final long[] seekableRangeAndPlaybackTimeOutput) {
		/*
		 * The seekable range is expected in the format of [ start; end ].
		 * In case seekable range is null both ends fall back to the current position.
		 */

		if (seekableRangeInput != null) {
			seekableRangeAndPlaybackTimeOutput[0] = seekableRangeInput[0];
			seekableRangeAndPlaybackTimeOutput[1] = seekableRangeInput[1];
		} else {
			seekableRangeAndPlaybackTimeOutput[0] = currentPositionArgument;
			seekableRangeAndPlaybackTimeOutput[1] = currentPositionArgument;
		}

		seekableRangeAndPlaybackTimeOutput[2] = currentPositionArgument;

		if (getIsLive()) {
			/*
			 * Convert to live time format (unix time in ms) if needed.
			 */

			long startOffset = 0;
			if ( correctCurrentPosition ) {
				mp.getProgramTime(mProgramTime);

				String programTimeString = mProgramTime.getTAG();
				if (!TextUtils.isEmpty(programTimeString)) {

					Exception programTimeException = null;

					Date programTimeDate = null;
					try {
						programTimeDate = mProgramTimeFormat1.parse(programTimeString);
					} catch (Exception e) {
						programTimeException = e;
					}

					if (programTimeDate == null) {
						try {
							programTimeDate = mProgramTimeFormat2.parse(programTimeString);
							programTimeException = null;
						} catch (Exception e) {
							programTimeException = e;
						}
					}

					if (programTimeException != null) {
						ErrorLogger.logException(programTimeException);
					} else if(programTimeDate != null){
						// Example: a program time of T ms, an offset of 500 and a current position
						// of 90,000 give startOffset = T + 500 - 90,000, so the current position
						// becomes T + 500 in wall-clock milliseconds. If parsing fails, the
						// exception is logged and the offset stays 0.
						startOffset = programTimeDate.getTime() + mProgramTime.getOffset() - currentPositionArgument;
					}
				}
			} else {
				startOffset = 0;
			}

			seekableRangeAndPlaybackTimeOutput[0] += startOffset;
			seekableRangeAndPlaybackTimeOutput[1] += startOffset;
			seekableRangeAndPlaybackTimeOutput[2] += startOffset;
		} else {
			/*
			 * Simulate a download buffer starting at time 0.
			 */
			if (seekableRangeAndPlaybackTimeOutput[0] != seekableRangeAndPlaybackTimeOutput[1]) {
				long startOffset = -seekableRangeAndPlaybackTimeOutput[0];
				seekableRangeAndPlaybackTimeOutput[0] += startOffset;
				seekableRangeAndPlaybackTimeOutput[1] += startOffset;
				seekableRangeAndPlaybackTimeOutput[2] += startOffset;
			} 
		}

		/*
		 * Playback time shall be within download buffer (seekable range).
		 */
		seekableRangeAndPlaybackTimeOutput[2] = Math.min(seekableRangeAndPlaybackTimeOutput[1], Math.max(seekableRangeAndPlaybackTimeOutput[0], seekableRangeAndPlaybackTimeOutput[2]));
	}

	private void updatePlaybackBuffer(NexPlayer mp, int time) {
		// Runs on the engine or timer thread and copies the results into final locals before
		// posting, because the scratch array is overwritten on the next tick. The reference time
		// is set only while the descriptor's reference is not positive.
		getProperSeekableRangeAndPlaybackTime(mp, mp.getSeekableRangeInfo(), time, true, mTmpProperSeekableRange1);

		final boolean isSeekable = mTmpProperSeekableRange1[0] != mTmpProperSeekableRange1[1];
		
		final long now = Clock.getInstance().now();
		
		final long playbackBufferStartTime = mTmpProperSeekableRange1[0];
		final long playbackBufferEndTime = mTmpProperSeekableRange1[1];
		final long playbackCurrentTime = mTmpProperSeekableRange1[2];

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mPlaybackDescriptor.setSeekable(isSeekable);
				if (mPlaybackDescriptor.getReferenceTime() <= 0) {
					mPlaybackDescriptor.setReference(playbackCurrentTime, now);
				}
				mPlaybackDescriptor.setCurrentPosition(playbackCurrentTime);
				mPlaybackDescriptor.setBufferRange(playbackBufferStartTime, playbackBufferEndTime);

				if (mMediaPlayerListener != null) {
					mMediaPlayerListener.onMediaInfo(NexPlayerMediaPlayer.this, mPlaybackDescriptor);
				}
			}
		});
	}

	/**
	 * The first loop lets the first text-type preference set the text selection, and leaves the
	 * previous selection when there is none. The second loop maps each preference to the first
	 * engine stream that matches it; for each type, the earliest preference wins, and text is
	 * chosen only while subtitles are shown. Names and languages are lower-cased before matching.
	 */
	private void updateSelectedMediaStreams(List<MediaStream> preferredMediaStreamDescriptors) {
		/*
		 * Use preferred streams.
		 */
		for (MediaStream preferredDescriptor : preferredMediaStreamDescriptors) {
			StreamType streamType = preferredDescriptor.getType();

			if (streamType == StreamType.TEXT_CC) {
				mSelectedTextStreamType = streamType;
				mSelectedClosedCaptionsChannel = ClosedCaptions.getChannel(preferredDescriptor);
				mSelectedSMPTELanguageCode = "";
				break;
			}
			if (streamType == StreamType.TEXT_SMPTEE_ID3) {
				mSelectedTextStreamType = streamType;
				mSelectedClosedCaptionsChannel = 0;
				mSelectedSMPTELanguageCode = preferredDescriptor.getLanguage();
				break;
			}
			if (streamType == StreamType.TEXT_WEBVTT) {
				mSelectedTextStreamType = streamType;
				mSelectedClosedCaptionsChannel = 0;
				mSelectedSMPTELanguageCode = "";
				break;
			}
		}

		NexContentInformation contentInfo = mNexPlayer.getContentInfo();
		if (contentInfo != null && contentInfo.mArrStreamInformation != null) {
			int videoStreamId = contentInfo.mCurrVideoStreamID;
			int audioStreamId = contentInfo.mCurrAudioStreamID;
			// -1 stays when subtitles are shown but no WebVTT preference matched.
			int textStreamId = -1;

			if (preferredMediaStreamDescriptors != null) {
				boolean hasVideo = false, hasAudio = false, hasText = false;

				for (MediaStream mediaStreamDescriptor : preferredMediaStreamDescriptors) {
					for (NexStreamInformation streamInfo : contentInfo.mArrStreamInformation) {
						if ((streamInfo.mType == 1)
						|| (streamInfo.mType == 0)
						|| (streamInfo.mType == 2)) {
							StreamType mediaStreamType = getStreamType(streamInfo.mType);
							String name = streamInfo.mName != null ? new String(streamInfo.mName.getTextData()).toLowerCase() : null;
							String language = streamInfo.mLanguage != null ? new String(streamInfo.mLanguage.getTextData()).toLowerCase() : null;
							if (MediaStream.matches(mediaStreamDescriptor, name, language, mediaStreamType)) {
								switch (mediaStreamType) {
									case VIDEO:
										if (!hasVideo) {
											hasVideo = true;
											videoStreamId = streamInfo.mID;
										}
										break;
									case AUDIO:
										if (!hasAudio) {
											hasAudio = true;
											audioStreamId = streamInfo.mID;
										}
										break;
									case TEXT_WEBVTT:
										if (!hasText) {
											if (mShowSubtitles) {
												hasText = true;
												textStreamId = streamInfo.mID;
											}
										}
										break;
									default:
										break;
								}

								// Stops at the first engine stream matching this preference, even
								// if the stream found is a type that is already chosen.
								break;
							}
						}
					}
				}
			}

			/*
			 * If the subtitles are to be hidden, disable the text track.
			 */
			if (!mShowSubtitles) {
				textStreamId = -2;
			}

			/*
			 * If the IDs have changed, update the streams.
			 */
			if ((videoStreamId != contentInfo.mCurrVideoStreamID) ||
				(audioStreamId != contentInfo.mCurrAudioStreamID) ||
				(textStreamId != contentInfo.mCurrTextStreamID)) {
				mNexPlayer.setMediaStream(audioStreamId, textStreamId, videoStreamId, -1);
			}
		}
	}

	/**
	 * Engine type 2 always maps to TEXT_WEBVTT; unknown types map to null.
	 */
	private StreamType getStreamType(int contentType) {
		StreamType mediaStreamType = null;

		switch (contentType) {
			case 1:
				mediaStreamType = StreamType.VIDEO;
				break;
			case 0:
				mediaStreamType = StreamType.AUDIO;
				break;
			case 2:
				mediaStreamType = StreamType.TEXT_WEBVTT;
				break;
			default:
				break;
		}

		return mediaStreamType;
	}

	/**
	 * Has no effect unless a polling timer is running, since only the timer task reads this value.
	 */
	private void pauseResumeOnTimePolling(boolean isPauseOnTimePolling) {
		mPauseOnTimePollingTimer = isPauseOnTimePolling
		? PauseOnTimePollingTimer.TRUE
		: PauseOnTimePollingTimer.TRUE_LINGER;
	}

	/**
	 * The engine is already paused, so no state change will arrive; the listener is told again
	 * directly.
	 */
	private void handlePauseWhenPaused() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mMediaPlayerListener != null) {
					mMediaPlayerListener.onPaused(NexPlayerMediaPlayer.this);
				}
			}
		});
	}

	/**
	 * The task runs on the Timer's own thread, first after one second and then every second,
	 * feeding the engine position into onTime. Trace of TRUE_LINGER: tick 1 sets the counter to 2
	 * and drops it to 1, tick 2 drops it to 0, and tick 3 reports again. Any previous timer is
	 * cancelled and the state is reset to FALSE before scheduling.
	 */
	private void startOnTimePolling() {
		TimerTask timerTask = new TimerTask() {
			private int mPauseLingerCounter = 0;

			@Override
			public void run() {
				if (mPauseOnTimePollingTimer == PauseOnTimePollingTimer.TRUE_LINGER) {
					mPauseLingerCounter = 2;
					mPauseOnTimePollingTimer = PauseOnTimePollingTimer.FALSE;
				}

				if (mPauseOnTimePollingTimer == PauseOnTimePollingTimer.FALSE) {
					if (mPauseLingerCounter <= 0) {
						onTime(mNexPlayer, mNexPlayer.getCurrentPosition());
					} else if (mPauseLingerCounter > 0) {
						mPauseLingerCounter--;
					}
				}
			}
		};
		stopOnTimePolling();

		mPauseOnTimePollingTimer = PauseOnTimePollingTimer.FALSE;

		mOnTimePollingTimer = new Timer();
		mOnTimePollingTimer.schedule(timerTask, 1000, 1000);
	}

	private void stopOnTimePolling() {
		// Does nothing when no timer is running; this is how the timer is ended on resume and on
		// stop.
		if (mOnTimePollingTimer != null) {
			mOnTimePollingTimer.cancel();
			mOnTimePollingTimer.purge();
			mOnTimePollingTimer = null;
		}
	}

	@Override
	public long getDuration() {
		return mPlaybackDescriptor.getEndPosition() - mPlaybackDescriptor.getStartPosition();
	}

	@Override
	public long getCurrentPosition() {
		return mPlaybackDescriptor.getPosition();
	}

	private void printContentInfo() {
	}

	private void printStreamsInfo() {
	}
}
