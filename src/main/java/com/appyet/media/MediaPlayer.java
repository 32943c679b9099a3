/*
 * Wraps one lazily built ExoPlayer. Every accessor goes through getPlayer, so whichever method is
 * called first creates the player and all later calls share it.
 */
package com.appyet.media;

import android.content.Context;

import com.google.android.exoplayer2.ExoPlayer;

/**
 * The app's player: an ExoPlayer, made on first use, whose speed and skip-silence state are the
 * ones the player bar and the speed sheet show and change.
 */
public class MediaPlayer {
    private final Context context;
    private ExoPlayer player;

    public MediaPlayer(Context context) {
        this.context = context;
    }

    public ExoPlayer getPlayer() {
        // Built with the context given to the constructor, which ApplicationContext supplies as
        // the application itself, so the player isn't tied to any one screen.
        if (player == null) player = new ExoPlayer.Builder(context).build();
        return player;
    }

    public float getPlaybackSpeed() {
        return getPlayer().getPlaybackParameters().speed;
    }

    public void setPlaybackSpeed(float speed) {
        getPlayer().setPlaybackSpeed(speed);
    }

    public boolean isSkipSilenceEnabled() {
        return getPlayer().getSkipSilenceEnabled();
    }

    public void setSkipSilenceEnabled(boolean enabled) {
        getPlayer().setSkipSilenceEnabled(enabled);
    }
}
