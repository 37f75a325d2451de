/*
 * Stand-in for a track (one bitrate of a stream) of the outside player SDK
 * (com.lanlaza.nexplayerengine). A bandwidth of 0 means unknown.
 */
package com.lanlaza.nexplayerengine;

public class NexTrackInformation {
    public int mTrackID;
    public int mBandWidth;
}
