/*
 * Binds the player bar view to the shared MediaPlayer. update reads the speed and skip-silence
 * state into the speed label. It runs once at construction and again whenever the speed sheet
 * closes, since the sheet changes those values.
 */
package com.appyet.view;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.ui.player.PlaybackSpeedSheet;

import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;

/**
 * The player bar at the bottom of the main screen: it shows the player's speed and skip-silence
 * state, and its speed button opens the playback speed sheet.
 */
public class PlayerBar {
    private final ApplicationContext appContext;
    public final View view;
    private final TextView speedView;

    public PlayerBar(final FragmentActivity activity, View view) {
        // The application context is cast to ApplicationContext to reach its shared mediaPlayer.
        this.appContext = (ApplicationContext) activity.getApplicationContext();
        this.view = view;
        speedView = view.findViewById(R.id.player_bar_speed);
        speedView.setOnClickListener(v -> {
            PlaybackSpeedSheet sheet = PlaybackSpeedSheet.newInstance();
            sheet.dismissListener = dialog -> update();
            sheet.show(activity.getSupportFragmentManager(), "PlaybackSpeedSheet");
        });
        // This first update builds the ExoPlayer if nothing has built it yet.
        update();
    }

    public void update() {
        // Float concatenation: a speed of 1 gives "1.0x", and 1.5 with skip silence on gives "1.5x
        // · " followed by the skip_silence string.
        String text = appContext.mediaPlayer.getPlaybackSpeed() + "x";
        if (appContext.mediaPlayer.isSkipSilenceEnabled()) {
            text += " · " + appContext.getString(R.string.skip_silence);
        }
        speedView.setText(text);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        view.setVisibility(View.GONE);
    }
}
