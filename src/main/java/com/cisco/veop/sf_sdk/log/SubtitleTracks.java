package com.cisco.veop.sf_sdk.log;

import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.player.MediaPlayer;
import com.cisco.veop.sf_sdk.player.MediaStream;
import com.cisco.veop.sf_ui.utils.ListFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitle tracks of what the EventBus's player plays: its text streams, numbered from 1 in
 * the order the player lists them.
 */
public class SubtitleTracks {

    private static final SubtitleTracks instance = new SubtitleTracks();

    public static SubtitleTracks getInstance() {
        return instance;
    }

    /**
     * The number of the text stream the player has selected; 0 when it shows none.
     */
    public int getSelectedTrackId() {
        MediaPlayer player = EventBus.getInstance().getMediaPlayer();
        if (player == null) {
            return 0;
        }
        List<MediaStream> tracks = textStreams(player.getAvailableMediaStreams());
        for (MediaStream selected : textStreams(player.getSelectedMediaStreams())) {
            for (int i = 0; i < tracks.size(); i++) {
                if (MediaStream.matches(selected, tracks.get(i).getTag(), tracks.get(i).getLanguage(), tracks.get(i).getType())) {
                    return i + 1;
                }
            }
        }
        return 0;
    }

    /**
     * The text stream with the given number, or null.
     */
    public static MediaStream getStream(int id) {
        MediaPlayer player = EventBus.getInstance().getMediaPlayer();
        List<MediaStream> tracks = player != null ? textStreams(player.getAvailableMediaStreams()) : new ArrayList<MediaStream>();
        return id >= 1 && id <= tracks.size() ? tracks.get(id - 1) : null;
    }

    private static List<MediaStream> textStreams(List<MediaStream> streams) {
        return ListFilter.filter(streams, stream -> stream.getType() != MediaStream.StreamType.VIDEO && stream.getType() != MediaStream.StreamType.AUDIO);
    }
}
