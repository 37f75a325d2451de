/*
 * Stand-in for a caption sample of the outside player SDK (com.lanlaza.nexplayerengine). Text
 * types: 17 CEA-708, 20/21 CEA-608, 32 3GPP timed text, 5/37 TTML, 48 WebVTT. The stand-in engine
 * decodes no media, so it never reports any.
 */
package com.lanlaza.nexplayerengine;

public class NexClosedCaption {
    private final int mTextType;
    private final int[] mTextboxCoordinates;

    public byte[] mCEA708Data;
    public int mCEA708Len;
    public int mCEA708ServiceNO;

    public NexClosedCaption(int textType, int[] textboxCoordinates) {
        mTextType = textType;
        mTextboxCoordinates = textboxCoordinates;
    }

    public int getTextType() {
        return mTextType;
    }

    /**
     * {left, width, top, height} of a 3GPP text box, or null.
     */
    public int[] getTextboxCoordinatesFor3GPPTT() {
        return mTextboxCoordinates;
    }
}
