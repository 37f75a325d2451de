/*
 * Stand-in for the NexPlayer engine of the outside player SDK (com.lanlaza.nexplayerengine), which
 * cannot be had. It decodes and draws nothing. It opens the stream over HTTP (a local path for
 * source type 0) and reads it as an HLS media playlist: the #EXTINF durations give the length, and
 * #EXT-X-ENDLIST marks on-demand content. Without it the stream is live, its window the sum of the
 * durations, and its newest point "now" at open. A stream that cannot be fetched, or is not a
 * playlist, fails to open. The position follows SystemClock.elapsedRealtime while playing.
 * Commands run in order on one engine thread, which also makes every listener call.
 */
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class NexPlayer {

    public enum NexErrorCode {
        SOURCE_OPEN_TIMEOUT(0x1001, "The source did not answer in time"),
        SOURCE_OPEN_FAILED(0x1002, "The source could not be fetched or is not a playlist"),
        INVALID_STATE(0x1003, "The command is not allowed in this state");

        private final int mCode;
        private final String mDesc;

        NexErrorCode(int code, String desc) {
            mCode = code;
            mDesc = desc;
        }

        public int getIntegerCode() {
            return mCode;
        }

        public String getDesc() {
            return mDesc;
        }
    }

    /**
     * Only SOCKET_CONNECTION_TIMEOUT, DATA_INACTIVITY_TIMEOUT and USERAGENT_STRING change what the
     * stand-in does: they are the connect timeout, the read timeout and the User-Agent of the open.
     */
    public enum NexProperty {
        MAX_BW, MIN_BW, INITIAL_BUFFERING_DURATION, RE_BUFFERING_DURATION, TIMESTAMP_DIFFERENCE_VDISP_WAIT,
        TIMESTAMP_DIFFERENCE_VDISP_SKIP, AV_SYNC_OFFSET, DATA_INACTIVITY_TIMEOUT, SOCKET_CONNECTION_TIMEOUT,
        PREFER_BANDWIDTH, PREFER_AV, ENABLE_TRACKDOWN, TRACKDOWN_VIDEO_RATIO, WEBVTT_WAITOPEN, START_NEARESTBW,
        CONTINUE_DOWNLOAD_AT_PAUSE, USERAGENT_STRING, ENABLE_WEBVTT
    }

    /**
     * Program date and time of a live stream: the tag is the UTC time of engine position 0, and the
     * offset is the current position, so tag + offset is the wall-clock time being played.
     */
    public static class PROGRAM_TIME {
        private String mTag = "";
        private long mOffset = 0;

        public String getTAG() {
            return mTag;
        }

        public long getOffset() {
            return mOffset;
        }
    }

    public interface IReleaseListener {
        void onPlayerRelease(NexPlayer nexplayer);
    }

    public interface IVideoRendererListener {
        void onVideoRenderPrepared(NexPlayer mp);
        void onVideoRenderCreate(NexPlayer mp, int width, int height, Object surface);
        void onVideoRenderDelete(NexPlayer mp);
        void onVideoRenderRender(NexPlayer mp);
        void onVideoRenderCapture(NexPlayer mp, int width, int height, int pixelFormat, Object buffer);
    }

    public interface IListener {
        void onEndOfContent(NexPlayer mp);
        void onStartVideoTask(NexPlayer mp);
        void onStartAudioTask(NexPlayer mp);
        void onTime(NexPlayer mp, int millisec);
        void onProgramTime(NexPlayer mp, String tag, int offset);
        void onSignalStatusChanged(NexPlayer mp, int pre, int now);
        void onRecording(NexPlayer mp, int recDuration, int recSize);
        void onRecordingEnd(NexPlayer mp, int success);
        void onRecordingErr(NexPlayer mp, int err);
        void onTimeshift(NexPlayer mp, int currTime, int totalTime);
        void onTimeshiftErr(NexPlayer mp, int err);
        void onAudioRenderPrepared(NexPlayer mp);
        void onAudioRenderCreate(NexPlayer mp, int samplingRate, int numOfChannels);
        void onAudioRenderDelete(NexPlayer mp);
        void onVideoRenderPrepared(NexPlayer mp);
        void onVideoRenderCreate(NexPlayer mp, int width, int height, Object surface);
        void onVideoRenderDelete(NexPlayer mp);
        void onVideoRenderRender(NexPlayer mp);
        void onVideoRenderCapture(NexPlayer mp, int width, int height, int pixelFormat, Object buffer);
        void onTextRenderInit(NexPlayer mp, int numTracks);
        void onTextRenderRender(NexPlayer mp, int trackIndex, NexClosedCaption textInfo);
        void onError(NexPlayer mp, NexErrorCode errorCode);
        void onStateChanged(NexPlayer mp, int pre, int now);
        void onAsyncCmdComplete(NexPlayer mp, int command, int result, int param1, int param2);
        void onRTSPCommandTimeOut(NexPlayer mp);
        void onPauseSupervisionTimeOut(NexPlayer mp);
        void onDataInactivityTimeOut(NexPlayer mp);
        void onBufferingBegin(NexPlayer mp);
        void onBuffering(NexPlayer mp, int progressInPercent);
        void onBufferingEnd(NexPlayer mp);
        void onStatusReport(NexPlayer mp, int msg, int param);
        void onPictureTimingInfo(NexPlayer mp, NexPictureTimingInfo[] pictureTimingInfo);
        void onHTTPRequest(NexPlayer mp, String request);
        String onModifyHttpRequest(NexPlayer mp, int requestHeaderCount, Object data);
        void onHTTPResponse(NexPlayer mp, String response);
        void onDownloaderError(NexPlayer mp, int errorCode, int param);
        void onDownloaderAsyncCmdComplete(NexPlayer mp, int command, int result, int param);
        void onDownloaderEventProgress(NexPlayer mp, int param1, int param2, long param3, long param4);
        void onDownloaderEventComplete(NexPlayer mp, int param);
        void onDownloaderEventState(NexPlayer mp, int param1, int param2);
        void onSessionData(NexPlayer mp, NexSessionData[] data);
        void onDownloaderEventBegin(NexPlayer mp, int param1, int param2);
        void onTimedMetaRenderRender(NexPlayer mp, NexID3TagInformation id3TagInfo);
    }

    // States (getState, onStateChanged).
    private static final int STATE_NONE = 0;
    private static final int STATE_CLOSED = 1;
    private static final int STATE_STOP = 2;
    private static final int STATE_PLAY = 3;
    private static final int STATE_PAUSE = 4;

    // Commands (onAsyncCmdComplete); an open or start of a local source is one less than the
    // streaming one.
    private static final int CMD_OPEN_STREAMING = 2;
    private static final int CMD_START_STREAMING = 6;
    private static final int CMD_STOP = 8;
    private static final int CMD_PAUSE = 9;
    private static final int CMD_RESUME = 10;
    private static final int CMD_SEEK = 11;
    private static final int CMD_SET_MEDIA_STREAM = 49;

    private static final int SOURCE_TYPE_NETWORK = 1;
    private static final int CONTENT_INFO_DURATION = 1;
    private static final int RENDER_MODE_OPENGL = 32;
    private static final int PROPERTY_STATISTICS = 35;
    private static final int TEXT_STREAM_OFF = -2;
    private static final long TIME_PERIOD_MS = 500;

    private final ScheduledExecutorService mEngine = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "NexPlayer");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<NexProperty, Object> mProperties = new EnumMap<>(NexProperty.class);
    private final List<IReleaseListener> mReleaseListeners = new CopyOnWriteArrayList<>();

    private volatile int mState = STATE_NONE;
    private IListener mListener = null;
    private NexALFactory mFactory = null;
    private ScheduledFuture<?> mTimeTask = null;

    NexStatisticsMonitor mStatisticsMonitor = null;
    int mStatisticsFlags = 0;

    // Engine thread only.
    private int mCommandOffset = 0;

    // The open content; guarded by this.
    private long mDuration = 0;
    private long mWindow = 0;
    private long mOpenedAt = 0;
    private long mWallClockAtZero = 0;
    private long mBytesReceived = 0;
    private long mPosition = 0;
    private long mPositionAt = 0;
    private boolean mEnded = false;
    private NexContentInformation mContentInfo = null;

    public int getVersion(int part) {
        return part == 0 ? 1 : 0;
    }

    /**
     * Fails unless an initialised NexALFactory was attached first.
     */
    public boolean init(Context context, int logLevel) {
        if (mFactory == null || !mFactory.mInitialized) {
            return false;
        }
        mState = STATE_CLOSED;
        return true;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void setNexALFactory(NexALFactory factory) {
        mFactory = factory;
    }

    public void setProperty(NexProperty property, int value) {
        synchronized (mProperties) {
            mProperties.put(property, value);
        }
    }

    public void setProperty(NexProperty property, String value) {
        synchronized (mProperties) {
            mProperties.put(property, value);
        }
    }

    /**
     * Property 35 enables statistics for NexStatisticsMonitor: 0x01 general, 0x02 initial.
     */
    public void setProperties(int property, int value) {
        if (property == PROPERTY_STATISTICS) {
            mStatisticsFlags = value;
        }
    }

    public int getState() {
        return mState;
    }

    public void open(final String path, String smiPath, String externalPdPath, final int sourceType, int transportType, int bufferingTime) {
        execute(() -> {
            int command = CMD_OPEN_STREAMING - (sourceType == SOURCE_TYPE_NETWORK ? 0 : 1);
            if (mState != STATE_CLOSED) {
                fail(command, NexErrorCode.INVALID_STATE);
                return;
            }
            try {
                load(path, sourceType);
            } catch (SocketTimeoutException e) {
                fail(command, NexErrorCode.SOURCE_OPEN_TIMEOUT);
                mListener.onError(this, NexErrorCode.SOURCE_OPEN_TIMEOUT);
                return;
            } catch (Exception e) {
                fail(command, NexErrorCode.SOURCE_OPEN_FAILED);
                mListener.onError(this, NexErrorCode.SOURCE_OPEN_FAILED);
                return;
            }
            mCommandOffset = command - CMD_OPEN_STREAMING;
            changeState(STATE_STOP);
            mListener.onAsyncCmdComplete(this, command, 0, 0, 0);
        });
    }

    /**
     * On live content a start position of 0 or less starts at the newest point.
     */
    public void start(final int startMs) {
        execute(() -> {
            int command = CMD_START_STREAMING + mCommandOffset;
            if (mState != STATE_STOP) {
                fail(command, NexErrorCode.INVALID_STATE);
                return;
            }
            synchronized (this) {
                moveTo(mDuration <= 0 && startMs <= 0 ? range()[1] : startMs);
            }
            changeState(STATE_PLAY);
            mListener.onAsyncCmdComplete(this, command, 0, 0, 0);
            if (mStatisticsMonitor != null && (mStatisticsFlags & 0x02) != 0) {
                mStatisticsMonitor.report(NexStatisticsMonitor.INITIAL, NexStatisticsMonitor.InitialStatisticsMetric.CONTENT_DURATION, (int) mDuration);
            }
            mTimeTask = mEngine.scheduleAtFixedRate(this::tick, 0, TIME_PERIOD_MS, TimeUnit.MILLISECONDS);
        });
    }

    public void pause() {
        switchPlay(STATE_PLAY, STATE_PAUSE, CMD_PAUSE);
    }

    public void resume() {
        switchPlay(STATE_PAUSE, STATE_PLAY, CMD_RESUME);
    }

    /**
     * While playing, the engine pauses for the seek and plays again after it.
     */
    public void seek(final int ms) {
        execute(() -> {
            int state = mState;
            if (state != STATE_STOP && state != STATE_PLAY && state != STATE_PAUSE) {
                fail(CMD_SEEK, NexErrorCode.INVALID_STATE);
                return;
            }
            if (state == STATE_PLAY) {
                holdPosition();
                changeState(STATE_PAUSE);
            }
            synchronized (this) {
                moveTo(ms);
            }
            mListener.onAsyncCmdComplete(this, CMD_SEEK, 0, 0, 0);
            if (state == STATE_PLAY) {
                changeState(STATE_PLAY);
            }
        });
    }

    public void stop() {
        execute(() -> {
            if (mState != STATE_PLAY && mState != STATE_PAUSE) {
                fail(CMD_STOP, NexErrorCode.INVALID_STATE);
                return;
            }
            holdPosition();
            cancelTime();
            changeState(STATE_STOP);
            mListener.onAsyncCmdComplete(this, CMD_STOP, 0, 0, 0);
        });
    }

    /**
     * Closing a player that is already closed does nothing.
     */
    public void close() {
        execute(() -> {
            if (mState <= STATE_CLOSED) {
                return;
            }
            cancelTime();
            synchronized (this) {
                mContentInfo = null;
            }
            changeState(STATE_CLOSED);
        });
    }

    /**
     * Runs on the caller's thread: tells the release listeners, then ends the engine thread.
     */
    public void release() {
        for (IReleaseListener listener : mReleaseListeners) {
            listener.onPlayerRelease(this);
        }
        mEngine.shutdownNow();
        mState = STATE_NONE;
    }

    public synchronized int getCurrentPosition() {
        return (int) position();
    }

    /**
     * [start, end] in ms, or null while nothing is open: [0, duration] on demand; on live content
     * the window, which moves with the clock.
     */
    public synchronized long[] getSeekableRangeInfo() {
        return mContentInfo != null ? range() : null;
    }

    public synchronized NexContentInformation getContentInfo() {
        return mContentInfo;
    }

    /**
     * Index 1 is the duration in ms, 0 for live content.
     */
    public synchronized int getContentInfoInt(int index) {
        return index == CONTENT_INFO_DURATION ? (int) mDuration : 0;
    }

    /**
     * Fills the holder on live content, and empties it otherwise.
     */
    public synchronized void getProgramTime(PROGRAM_TIME programTime) {
        if (mContentInfo == null || mDuration > 0) {
            programTime.mTag = "";
            programTime.mOffset = 0;
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        programTime.mTag = format.format(new Date(mWallClockAtZero));
        programTime.mOffset = position();
    }

    /**
     * Selects streams by id; the text id -2 turns text off.
     */
    public void setMediaStream(final int audioStreamId, final int textStreamId, final int videoStreamId, int audioTrackId) {
        execute(() -> {
            synchronized (this) {
                if (mContentInfo != null) {
                    mContentInfo.mCurrAudioStreamID = audioStreamId;
                    mContentInfo.mCurrTextStreamID = textStreamId;
                    mContentInfo.mCurrVideoStreamID = videoStreamId;
                }
            }
            mListener.onAsyncCmdComplete(this, CMD_SET_MEDIA_STREAM, 0, 0, 0);
        });
    }

    public void setVolume(float volume) {
        // No sound is made.
    }

    public void setVideoRendererListener(IVideoRendererListener listener) {
        // No video is rendered, so the renderer is never called.
    }

    public void addReleaseListener(IReleaseListener listener) {
        mReleaseListeners.add(listener);
    }

    /**
     * Square pixels.
     */
    public void getSARInfo(int[] sar) {
        sar[0] = 1;
        sar[1] = 1;
    }

    public int GetRenderMode() {
        return mFactory != null && mFactory.mOpenGl ? RENDER_MODE_OPENGL : 0;
    }

    public void GLInit(int width, int height) {
        // No video is rendered.
    }

    public void GLDraw(int mode) {
        // No video is rendered.
    }

    public void SetBitmap(Bitmap bitmap) {
        // No video is rendered.
    }

    public void setOutputPos(int x, int y, int width, int height) {
        // No video is rendered.
    }

    public void setDisplay(SurfaceHolder holder) {
        // No video is rendered.
    }

    private void execute(Runnable command) {
        if (!mEngine.isShutdown()) {
            mEngine.execute(command);
        }
    }

    private void switchPlay(final int from, final int to, final int command) {
        execute(() -> {
            if (mState != from) {
                fail(command, NexErrorCode.INVALID_STATE);
                return;
            }
            holdPosition();
            changeState(to);
            mListener.onAsyncCmdComplete(this, command, 0, 0, 0);
        });
    }

    private void fail(int command, NexErrorCode errorCode) {
        mListener.onAsyncCmdComplete(this, command, errorCode.getIntegerCode(), 0, 0);
    }

    private void changeState(int state) {
        int previous = mState;
        mState = state;
        mListener.onStateChanged(this, previous, state);
    }

    /**
     * Reads the playlist; throws when it cannot be fetched or is not a playlist.
     */
    private void load(String path, int sourceType) throws Exception {
        InputStream in;
        if (sourceType == SOURCE_TYPE_NETWORK) {
            URLConnection connection = new URL(path).openConnection();
            synchronized (mProperties) {
                connection.setConnectTimeout((Integer) mProperties.getOrDefault(NexProperty.SOCKET_CONNECTION_TIMEOUT, 0));
                connection.setReadTimeout((Integer) mProperties.getOrDefault(NexProperty.DATA_INACTIVITY_TIMEOUT, 0));
                if (mProperties.containsKey(NexProperty.USERAGENT_STRING)) {
                    connection.setRequestProperty("User-Agent", (String) mProperties.get(NexProperty.USERAGENT_STRING));
                }
            }
            // An HTTP error status throws here.
            in = connection.getInputStream();
        } else {
            in = new FileInputStream(path.startsWith("file:") ? new File(URI.create(path)) : new File(path));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) >= 0; ) {
                body.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        String[] lines = body.toString("UTF-8").split("\r?\n");
        if (!lines[0].trim().equals("#EXTM3U")) {
            throw new IllegalArgumentException("not a playlist: " + path);
        }
        long length = 0;
        boolean onDemand = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                length += (long) (Double.parseDouble(line.substring(8).split(",")[0].trim()) * 1000);
            } else if (line.trim().equals("#EXT-X-ENDLIST")) {
                onDemand = true;
            }
        }
        synchronized (this) {
            mBytesReceived = body.size();
            mDuration = onDemand ? length : 0;
            mWindow = onDemand ? 0 : length;
            mOpenedAt = SystemClock.elapsedRealtime();
            mWallClockAtZero = System.currentTimeMillis() - mWindow;
            mPosition = 0;
            mPositionAt = mOpenedAt;
            mEnded = false;
            mContentInfo = createContentInfo();
        }
    }

    /**
     * One video stream (id 0) and one audio stream (id 1), each with one track; text is off.
     */
    private static NexContentInformation createContentInfo() {
        NexContentInformation info = new NexContentInformation();
        info.mArrStreamInformation = new NexStreamInformation[] { createStream(0, 1, "video"), createStream(1, 0, "audio") };
        info.mStreamNum = info.mArrStreamInformation.length;
        info.mCurrVideoStreamID = 0;
        info.mCurrAudioStreamID = 1;
        info.mCurrTextStreamID = TEXT_STREAM_OFF;
        return info;
    }

    private static NexStreamInformation createStream(int id, int type, String name) {
        NexStreamInformation stream = new NexStreamInformation();
        stream.mID = id;
        stream.mType = type;
        stream.mName = new NexID3TagText(name.getBytes());
        stream.mArrTrackInformation = new NexTrackInformation[] { new NexTrackInformation() };
        stream.mTrackCount = 1;
        return stream;
    }

    /**
     * Called with the lock held.
     */
    private long[] range() {
        if (mDuration > 0) {
            return new long[] { 0, mDuration };
        }
        long elapsed = SystemClock.elapsedRealtime() - mOpenedAt;
        return new long[] { elapsed, elapsed + mWindow };
    }

    /**
     * Called with the lock held; the position stays inside the range.
     */
    private long position() {
        long position = mPosition + (mState == STATE_PLAY ? SystemClock.elapsedRealtime() - mPositionAt : 0);
        long[] range = range();
        return Math.max(range[0], Math.min(range[1], position));
    }

    private void moveTo(long ms) {
        long[] range = range();
        mPosition = Math.max(range[0], Math.min(range[1], ms));
        mPositionAt = SystemClock.elapsedRealtime();
        mEnded = false;
    }

    private synchronized void holdPosition() {
        mPosition = position();
        mPositionAt = SystemClock.elapsedRealtime();
    }

    private void cancelTime() {
        if (mTimeTask != null) {
            mTimeTask.cancel(false);
            mTimeTask = null;
        }
    }

    /**
     * Every TIME_PERIOD_MS from start to stop: onTime while playing, and end of content once an
     * on-demand position reaches the duration.
     */
    private void tick() {
        if (mState != STATE_PLAY) {
            return;
        }
        long position;
        long bytesReceived;
        boolean ended;
        synchronized (this) {
            position = position();
            bytesReceived = mBytesReceived;
            ended = !mEnded && mDuration > 0 && position >= mDuration;
            mEnded |= ended;
        }
        mListener.onTime(this, (int) position);
        if (ended) {
            mListener.onEndOfContent(this);
        }
        if (mStatisticsMonitor != null && (mStatisticsFlags & 0x01) != 0) {
            mStatisticsMonitor.report(NexStatisticsMonitor.GENERAL, NexStatisticsMonitor.GeneralStatisticsMetric.BYTES_RECEIVED, bytesReceived);
        }
    }
}
