/*
 * Stand-in for a stream of the outside player SDK (com.lanlaza.nexplayerengine). mType is 0 audio,
 * 1 video or 2 text; mArrTrackInformation is never null.
 */
package com.lanlaza.nexplayerengine;

public class NexStreamInformation {
    public int mID;
    public int mType;
    public NexID3TagText mName;
    public NexID3TagText mLanguage;
    public NexTrackInformation[] mArrTrackInformation = new NexTrackInformation[0];
    public int mTrackCount;
    public int mCurrTrackID;
}
