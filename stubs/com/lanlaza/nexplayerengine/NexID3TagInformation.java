/*
 * Stand-in for timed ID3 metadata of the outside player SDK (com.lanlaza.nexplayerengine). The
 * stand-in engine reads no media, so it never reports any.
 */
package com.lanlaza.nexplayerengine;

public class NexID3TagInformation {
    private final NexID3TagText mText;

    public NexID3TagInformation(NexID3TagText text) {
        mText = text;
    }

    public NexID3TagText getText() {
        return mText;
    }
}
