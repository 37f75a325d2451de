package com.cisco.veop.sf_sdk.player;

import java.util.List;

/**
 * Describes one audio, video or text stream of a playback: its tag (the stream's name), its
 * language and its type; a stream the player has selected also carries the bandwidths of its
 * tracks and the bandwidth of the current one.
 */
public class MediaStream {

    public enum StreamType {
        VIDEO,
        AUDIO,
        TEXT_WEBVTT,
        TEXT_CC,
        TEXT_SMPTEE_ID3
    }

    private final String tag;
    private final String language;
    private final StreamType type;
    private final int[] bandwidths;
    private final int currentBandwidth;

    public MediaStream(String tag, String language, StreamType type) {
        this(tag, language, type, new int[0], 0);
    }

    public MediaStream(String tag, String language, StreamType type, int[] bandwidths, int currentBandwidth) {
        this.tag = tag;
        this.language = language;
        this.type = type;
        this.bandwidths = bandwidths;
        this.currentBandwidth = currentBandwidth;
    }

    public String getTag() {
        return tag;
    }

    public String getLanguage() {
        return language;
    }

    public StreamType getType() {
        return type;
    }

    /**
     * Whether this description fits a stream the player offers under the given name, language and
     * type. The type must be the same; the tag and the language are compared without case, and
     * one left empty in the description fits any value.
     */
    public static boolean matches(MediaStream description, String name, String language, StreamType type) {
        if (description == null || description.type != type) {
            return false;
        }
        return fits(description.tag, name) && fits(description.language, language);
    }

    private static boolean fits(String wanted, String offered) {
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(offered);
    }

    /**
     * One line for the log: each stream as described by toString, comma separated.
     */
    public static String describe(List<MediaStream> streams) {
        if (streams == null) {
            return "none";
        }
        StringBuilder builder = new StringBuilder("[");
        for (MediaStream stream : streams) {
            if (builder.length() > 1) {
                builder.append(", ");
            }
            builder.append(stream);
        }
        return builder.append(']').toString();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder()
                .append(type).append(": ").append(tag).append(" (").append(language).append(')');
        if (bandwidths.length > 0) {
            builder.append(", bandwidth ").append(currentBandwidth).append(" of ").append(bandwidths.length).append(" tracks");
        }
        return builder.toString();
    }
}
