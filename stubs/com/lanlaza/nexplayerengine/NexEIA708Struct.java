/*
 * Stand-in for the CEA-708 caption decoder of the outside player SDK
 * (com.lanlaza.nexplayerengine). It decodes nothing: it accepts any non-empty byte stream.
 */
package com.lanlaza.nexplayerengine;

public class NexEIA708Struct {

    /**
     * True when the bytes were taken, which asks the view to redraw.
     */
    public boolean SetSourceByteStream(int serviceNo, byte[] data, int length) {
        return data != null && length > 0;
    }
}
