package com.cisco.veop.sf_sdk.log;

import com.cisco.veop.sf_sdk.player.MediaStream;

/**
 * Closed captions (CEA-608) as media streams: channel n (1 to 4) is the TEXT_CC stream tagged
 * "CC" + n.
 */
public class ClosedCaptions {

    private static final String TAG_PREFIX = "CC";

    public static MediaStream createMediaStream(int channel) {
        return new MediaStream(TAG_PREFIX + channel, null, MediaStream.StreamType.TEXT_CC);
    }

    /**
     * The channel of a closed-caption stream, or 0 for any other stream.
     */
    public static int getChannel(MediaStream stream) {
        if (stream == null || stream.getType() != MediaStream.StreamType.TEXT_CC
                || stream.getTag() == null || !stream.getTag().startsWith(TAG_PREFIX)) {
            return 0;
        }
        try {
            return Integer.parseInt(stream.getTag().substring(TAG_PREFIX.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
