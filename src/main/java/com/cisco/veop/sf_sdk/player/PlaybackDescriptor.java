package com.cisco.veop.sf_sdk.player;

/**
 * The position and buffer window of a playback, in ms. On-demand content is played in offsets
 * from its start (the window starts at 0); live content in wall-clock time (UTC ms), the window
 * being the time-shift buffer that ends at the newest point.
 */
public class PlaybackDescriptor {

    /**
     * A position this close to the wall-clock time it was taken at is a wall-clock time, so the
     * content is live: no on-demand offset comes anywhere near the current UTC time.
     */
    private static final long LIVE_REFERENCE_TOLERANCE_MS = 24 * 60 * 60 * 1000L;

    private long startPosition = 0;
    private long endPosition = 0;
    private long position = 0;
    private long referencePosition = 0;
    private long referenceTime = 0;
    private boolean seekable = false;

    /**
     * Forgets everything, for a new playback.
     */
    public synchronized void reset() {
        startPosition = 0;
        endPosition = 0;
        position = 0;
        referencePosition = 0;
        referenceTime = 0;
        seekable = false;
    }

    public synchronized void setBufferRange(long start, long end) {
        startPosition = start;
        endPosition = end;
    }

    public synchronized void setCurrentPosition(long position) {
        this.position = position;
    }

    /**
     * Pairs a position with the wall-clock time (Clock) it was played at.
     */
    public synchronized void setReference(long position, long time) {
        referencePosition = position;
        referenceTime = time;
    }

    /**
     * The wall-clock time of the reference, 0 until one is set.
     */
    public synchronized long getReferenceTime() {
        return referenceTime;
    }

    public synchronized void setSeekable(boolean seekable) {
        this.seekable = seekable;
    }

    public synchronized boolean isSeekable() {
        return seekable;
    }

    public synchronized long getStartPosition() {
        return startPosition;
    }

    public synchronized long getEndPosition() {
        return endPosition;
    }

    public synchronized long getPosition() {
        return position;
    }

    public synchronized long getDuration() {
        return endPosition - startPosition;
    }

    public synchronized boolean isLive() {
        return referenceTime > 0 && Math.abs(referenceTime - referencePosition) < LIVE_REFERENCE_TOLERANCE_MS;
    }

    /**
     * The newest point of live content: the end of its window.
     */
    public synchronized long getLivePosition() {
        return endPosition;
    }
}
