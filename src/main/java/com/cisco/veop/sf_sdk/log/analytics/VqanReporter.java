package com.cisco.veop.sf_sdk.log.analytics;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects the video-quality (VQAN) samples of the current playback. The player reports samples
 * as they come; each keep-alive of the streaming session takes the samples gathered since the
 * previous one as a VqanReport.
 */
public class VqanReporter {

    private static final VqanReporter instance = new VqanReporter();

    /** A change of the video bitrate. */
    public static class BitrateChange implements Serializable {
        private static final long serialVersionUID = 1L;

        public int bitrate;
        public boolean isSeeking;
        /** The time the switch took, -1 when unknown. */
        public long switchTime;
    }

    /** A stall: when it began (ms from the session start) and how long it lasted. */
    public static class Stall implements Serializable {
        private static final long serialVersionUID = 1L;

        public long startTime;
        public long duration;
    }

    /**
     * One sample; times are ms from the session start. Fields the sample does not carry stay
     * null.
     */
    public static class Report implements Serializable {
        private static final long serialVersionUID = 1L;

        public long timestamp;
        public Long startupTime;
        public Integer contentDuration;
        public Integer playbackPosition;
        public Long bytesReceived;
        public Long bufferLevel;
        public Long bufferLevelInterval;
        public Integer downloadRate;
        public Long downloadRateInterval;
        public Integer segmentNumber;
        public BitrateChange bitrateChange;
        public Stall stall;
    }

    /** The samples of one keep-alive period, oldest first. */
    public static class VqanReport implements Serializable {
        private static final long serialVersionUID = 1L;

        public final ArrayList<Report> reports;

        VqanReport(List<Report> reports) {
            this.reports = new ArrayList<>(reports);
        }
    }

    private final List<Report> pending = new ArrayList<>();

    public static VqanReporter getInstance() {
        return instance;
    }

    /**
     * A new playback: samples of the previous one are dropped.
     */
    public synchronized void startSession() {
        pending.clear();
    }

    public synchronized void report(Report report) {
        pending.add(report);
    }

    /**
     * Takes the samples reported since the previous report.
     */
    public synchronized VqanReport buildReport() {
        VqanReport report = new VqanReport(pending);
        pending.clear();
        return report;
    }
}
