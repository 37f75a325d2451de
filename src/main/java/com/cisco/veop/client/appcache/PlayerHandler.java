package com.cisco.veop.client.appcache;

import com.cisco.veop.sf_sdk.core.EventBus;
import com.cisco.veop.sf_sdk.player.MediaPlayer;

import java.util.Collections;

/**
 * Binds the activity's media player to the playback layer while a session is ready: only an
 * attached player is played on.
 */
public class PlayerHandler {

    private static PlayerHandler instance = null;

    private MediaPlayer player = null;

    public static synchronized PlayerHandler getInstance() {
        if (instance == null) {
            instance = new PlayerHandler();
        }
        return instance;
    }

    public void attach(MediaPlayer mediaPlayer) {
        player = mediaPlayer;
        if (player != null) {
            EventBus.getInstance().setMediaPlayers(Collections.singletonList(player));
        }
    }

    /**
     * Takes the player from the playback layer. Unless the activity is only being restarted
     * (its player is then released with it), the player stops whatever it still plays.
     */
    public void detach(boolean restarting) {
        if (player != null) {
            EventBus.getInstance().setMediaPlayers(null);
            if (!restarting) {
                player.stopPlayback();
            }
            player = null;
        }
    }
}
