/*
 * Stand-in for the statistics monitor of the outside player SDK (com.lanlaza.nexplayerengine).
 * While statistics are enabled on the player (setProperties(35, flags)), the stand-in engine
 * reports the content duration once at start (initial statistics) and the bytes it received every
 * setDuration period while playing (general statistics). It fetches no segments, so it reports no
 * HTTP statistics; their keys exist because the app reads them.
 */
package com.lanlaza.nexplayerengine;

import android.os.SystemClock;

import java.util.HashMap;

public class NexStatisticsMonitor {
    static final int GENERAL = 0;
    static final int INITIAL = 1;

    public interface IStatistics {
    }

    public interface IStatisticsListener {
        void onUpdated(int monitorType, HashMap<IStatistics, Object> statistics);
    }

    public enum InitialStatisticsMetric implements IStatistics {
        CONTENT_DURATION
    }

    public enum GeneralStatisticsMetric implements IStatistics {
        BYTES_RECEIVED, NUM_SEG_IN_BUFFER, CUR_NETWORK_BW_BPS
    }

    public enum HttpStatisticsMetric implements IStatistics {
        DOWN_START
    }

    public enum HttpStatisticsParamKey {
        FILE_TYPE, MEDIA_COMPOSITION, SEG_DURATION, SEG_NO
    }

    public enum FileType {
        SEGMENT
    }

    /**
     * A media composition is a bit mask with one bit per media type, in declaration order.
     */
    public enum MediaType {
        BASEVIDEO, ENHANCEDVIDEO;

        public static boolean isMediaExist(MediaType type, int composition) {
            return (composition & (1 << type.ordinal())) != 0;
        }
    }

    private volatile IStatisticsListener mListener = null;
    private long mGeneralPeriodMs = 0;
    private long mLastGeneralReport = 0;

    public NexStatisticsMonitor(NexPlayer player) {
        player.mStatisticsMonitor = this;
    }

    /**
     * The period of the general statistics; other monitor types are not periodic.
     */
    public void setDuration(int monitorType, double seconds) {
        if (monitorType == GENERAL) {
            mGeneralPeriodMs = (long) (seconds * 1000);
        }
    }

    public void setListener(IStatisticsListener listener) {
        mListener = listener;
    }

    /**
     * Called on the engine thread; general statistics only once their period has passed.
     */
    void report(int monitorType, IStatistics metric, Object value) {
        IStatisticsListener listener = mListener;
        long now = SystemClock.elapsedRealtime();
        if (listener == null || (monitorType == GENERAL && now - mLastGeneralReport < mGeneralPeriodMs)) {
            return;
        }
        if (monitorType == GENERAL) {
            mLastGeneralReport = now;
        }
        HashMap<IStatistics, Object> statistics = new HashMap<>();
        statistics.put(metric, value);
        listener.onUpdated(monitorType, statistics);
    }
}
