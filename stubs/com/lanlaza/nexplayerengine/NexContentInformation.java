/*
 * Stand-in for the content information of the outside player SDK (com.lanlaza.nexplayerengine):
 * the streams of the open content and the ids of the selected ones.
 */
package com.lanlaza.nexplayerengine;

public class NexContentInformation {
    public NexStreamInformation[] mArrStreamInformation;
    public int mStreamNum;
    public int mCurrVideoStreamID;
    public int mCurrAudioStreamID;
    public int mCurrTextStreamID;
}
