/*
 * Stand-in for the text holder of the outside player SDK (com.lanlaza.nexplayerengine): the type
 * of stream names and languages and of timed ID3 text. The app's code never names this type, so
 * the name is the stand-in's own.
 */
package com.lanlaza.nexplayerengine;

public class NexID3TagText {
    private final byte[] mTextData;

    public NexID3TagText(byte[] textData) {
        mTextData = textData;
    }

    public byte[] getTextData() {
        return mTextData;
    }
}
