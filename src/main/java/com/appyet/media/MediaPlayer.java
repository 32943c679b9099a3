package com.appyet.media;

import android.content.Context;

/**
 * The app's player.
 */
public class MediaPlayer {
    private float playbackSpeed = 1.0f;
    private boolean skipSilence;

    public MediaPlayer(Context context) {
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setPlaybackSpeed(float speed) {
        playbackSpeed = speed;
    }

    public boolean isSkipSilenceEnabled() {
        return skipSilence;
    }

    public void setSkipSilenceEnabled(boolean enabled) {
        skipSilence = enabled;
    }
}
