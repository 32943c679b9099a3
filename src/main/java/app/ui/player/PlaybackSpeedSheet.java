/*
 * Bottom sheet that lets the user pick a playback speed from a wheel of 0.2x to 2.0x and toggle
 * silence skipping, writing each change straight to the shared media player and refreshing the
 * player bar. onCreateView builds the speed list, binds the views and their listeners, then calls
 * syncSpeedWheel to show the player's current state. The reset and close buttons both dismiss the
 * sheet and then notify the dismiss listener held by the base class.
 */
package app.ui.player;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.e.win.win.the.prediction.game.R;
import com.google.android.material.button.MaterialButton;
import com.lantouzi.wheelview.WheelView;

import java.util.ArrayList;
import java.util.List;

public class PlaybackSpeedSheet extends BaseBottomSheetFragment {

    public View closeButton;
    public TextView speedText;
    public WheelView speedWheel;
    /**
     * Nineteen labels from "0.2" to "2.0" in steps of 0.1, parsed to floats when sent to the
     * player; a wheel position is an index into this list.
     */
    public List<String> speeds;
    public MaterialButton skipSilenceButton;
    public MaterialButton resetButton;

    public static PlaybackSpeedSheet newInstance() {
        return new PlaybackSpeedSheet();
    }

    public final void showSpeed(int index) {
        // Shows the label with an "x" suffix, e.g. index 13 gives "1.5x".
        speedText.setText(speeds.get(index) + "x");
    }

    /**
     * Needs speeds, speedText, speedWheel and skipSilenceButton to be assigned first, so it is
     * only called after onCreateView has bound them.
     */
    public final void syncSpeedWheel() {

        float speed = appContext.mediaPlayer.getPlaybackSpeed();
        // Falls back to "1.0" when the current speed is not in the list
        int index = 8;
        for (int i = 0; i < speeds.size(); i++) {
            // Exact float comparison: a speed set from one of these labels via Float.parseFloat
            // matches, while a value such as 1.25f matches nothing and the wheel shows 1.0x.
            if (Float.parseFloat(speeds.get(i)) == speed) {
                index = i;
                break;
            }
        }

        showSpeed(index);
        speedWheel.selectIndex(index);

        applySkipSilence(appContext.mediaPlayer.isSkipSilenceEnabled());
    }

    /**
     * Sets the icon and background tint from the checked state and the theme; the text and icon
     * color depend only on the theme.
     */
    public void applySkipSilence(boolean isChecked) {
        if (isChecked) {
            skipSilenceButton.setIconResource(R.drawable.check_circle_outline);
            if (appContext.themeManager.isDarkTheme()) {
                skipSilenceButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_dark));
            } else {
                skipSilenceButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_checked_light));
            }
        } else {
            skipSilenceButton.setIconResource(R.drawable.fast_forward_outline);

            if (appContext.themeManager.isDarkTheme()) {
                skipSilenceButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_dark));
            } else {
                skipSilenceButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_unchecked_light));
            }
        }

        if (appContext.themeManager.isDarkTheme()) {
            skipSilenceButton.setTextColor(getResources().getColor(R.color.bottomsheet_button_switch_text_dark));
            skipSilenceButton.setIconTint(getResources().getColorStateList(R.color.bottomsheet_button_switch_text_dark));
        } else {
            skipSilenceButton.setTextColor(getResources().getColor(R.color.bottomsheet_button_switch_text_light));
            skipSilenceButton.setIconTint(getResources().getColorStateList(R.color.bottomsheet_button_switch_text_light));
        }
        // If this changes the button's state, the checked-change listener added in onCreateView
        // runs, calling this method again and writing the same value to the player.
        skipSilenceButton.setChecked(isChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exo_media_player_speed_control, container, false);

        if (appContext.themeManager.isDarkTheme()) {
            view.findViewById(R.id.media_player_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_dark);
        } else {
            view.findViewById(R.id.media_player_frame).setBackgroundResource(R.drawable.bottomsheet_top_rounded_shape_light);
        }

        // The order must stay ascending with "1.0" at index 8, since syncSpeedWheel falls back to
        // that index.
        speeds = new ArrayList<>();
        speeds.add("0.2");
        speeds.add("0.3");
        speeds.add("0.4");
        speeds.add("0.5");
        speeds.add("0.6");
        speeds.add("0.7");
        speeds.add("0.8");
        speeds.add("0.9");
        speeds.add("1.0");
        speeds.add("1.1");
        speeds.add("1.2");
        speeds.add("1.3");
        speeds.add("1.4");
        speeds.add("1.5");
        speeds.add("1.6");
        speeds.add("1.7");
        speeds.add("1.8");
        speeds.add("1.9");
        speeds.add("2.0");

        speedText = view.findViewById(R.id.media_player_speed_wheel_text);
        speedWheel = view.findViewById(R.id.media_player_speed_wheel);

        if (appContext.themeManager.isDarkTheme()) {
            speedWheel.setMarkColor(getResources().getColor(R.color.speedwheel_mark_dark));
            speedWheel.setHighlightColor(getResources().getColor(R.color.speedwheel_hightlight_dark));
            speedText.setTextColor(getResources().getColor(R.color.speedwheel_hightlight_dark));
        } else {
            speedWheel.setMarkColor(getResources().getColor(R.color.speedwheel_mark_light));
            speedWheel.setHighlightColor(getResources().getColor(R.color.speedwheel_hightlight_light));
            speedText.setTextColor(getResources().getColor(R.color.speedwheel_hightlight_light));
        }

        speedWheel.setItems(speeds);
        speedWheel.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onWheelItemChanged(WheelView view, int position) {
                // Applies the speed as soon as the wheel moves to a new item, not only when
                // scrolling settles, so playback changes while the user drags.
                showSpeed(position);
                appContext.mediaPlayer.setPlaybackSpeed(Float.parseFloat(speeds.get(position)));
                appContext.playerBar.update();
            }

            @Override
            public void onWheelItemSelected(WheelView view, int position) {

            }
        });

        skipSilenceButton = view.findViewById(R.id.media_player_skip_silence);
        // Registered before syncSpeedWheel runs, so setting the initial checked state there can
        // also trigger this listener.
        skipSilenceButton.addOnCheckedChangeListener(new MaterialButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(MaterialButton button, boolean isChecked) {
                applySkipSilence(isChecked);
                appContext.mediaPlayer.setSkipSilenceEnabled(isChecked);
                appContext.playerBar.update();
            }
        });

        // Runs after the listener setup so the wheel, label and skip-silence button reflect the
        // player's current state when the sheet opens.
        syncSpeedWheel();

        resetButton = view.findViewById(R.id.media_player_reset);
        if (appContext.themeManager.isDarkTheme()) {
            resetButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_dark));
        } else {
            resetButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_light));
        }
        resetButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Resets to normal speed with silence skipping off, then syncs the views so they
                // show 1.0x and an unchecked button.
                appContext.mediaPlayer.setPlaybackSpeed(1.0f);
                appContext.mediaPlayer.setSkipSilenceEnabled(false);
                syncSpeedWheel();
                appContext.playerBar.update();

                dismiss();
                // The listener is read once into a local before the null check; it is passed a
                // null dialog, so it must not rely on that argument.
                DialogInterface.OnDismissListener listener = dismissListener;
                if (listener != null) {
                    listener.onDismiss(null);
                }
            }
        });

        closeButton = view.findViewById(R.id.media_player_close);
        if (appContext.themeManager.isDarkTheme()) {
            closeButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_dark));
        } else {
            closeButton.setBackgroundTintList(getResources().getColorStateList(R.color.bottomsheet_button_light));
        }
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Closing keeps whatever speed and skip-silence settings are already applied; only
                // the reset button restores the defaults.
                dismiss();
                DialogInterface.OnDismissListener listener = dismissListener;
                if (listener != null) {
                    listener.onDismiss(null);
                }
            }
        });

        return view;
    }
}
