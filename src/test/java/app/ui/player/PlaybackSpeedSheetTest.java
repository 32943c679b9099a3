/*
 * Tests the playback speed sheet that the player bar's speed button opens, and the app player
 * state it edits. The sheet's wheel, skip-silence toggle and reset button write to
 * app().mediaPlayer, which passes speed and skip silence on to its ExoPlayer, and the bar's speed
 * label reflects that state. openSheet builds the activity, clicks the button and waits until the
 * fragment tagged "PlaybackSpeedSheet" exists.
 */
package app.ui.player;

import static app.forum.StubForum.app;
import static app.forum.StubForum.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.appyet.activity.MainActivity;
import com.e.win.win.the.prediction.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlaybackSpeedSheetTest {
    private MainActivity activity;

    private PlaybackSpeedSheet openSheet() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.player_bar_speed).performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PlaybackSpeedSheet") != null);
        return (PlaybackSpeedSheet) activity.getSupportFragmentManager().findFragmentByTag("PlaybackSpeedSheet");
    }

    /**
     * The bar's speed label, such as "1.4x", or "1.0x · Skip silence" while skip silence is on.
     */
    private String bar() {
        return ((TextView) activity.findViewById(R.id.player_bar_speed)).getText().toString();
    }

    @Test
    public void theAppsPlayerKeepsItsSpeedAndSkipSilenceInTheExoPlayer() {
        app().mediaPlayer.setPlaybackSpeed(1.5f);
        app().mediaPlayer.setSkipSilenceEnabled(true);
        // The speed is compared with no tolerance because 1.5f is exact in float and is passed
        // straight through.
        assertEquals(1.5f, app().mediaPlayer.getPlayer().getPlaybackParameters().speed, 0f);
        assertTrue(app().mediaPlayer.getPlayer().getSkipSilenceEnabled());
    }

    @Test
    public void theBarsSpeedButtonOpensTheSheetWhoseWheelSetsTheSpeed() {
        PlaybackSpeedSheet sheet = openSheet();
        // The wheel holds 19 speeds and starts at index 8, which is 1.0x. Index 12 is 1.4x, and
        // the tolerance allows for rounding in how the listed values are computed.
        assertEquals(19, sheet.speeds.size());
        assertEquals(8, sheet.speedWheel.getSelectedPosition());
        assertEquals("1.0x", sheet.speedText.getText().toString());

        sheet.speedWheel.selectIndex(12);
        assertEquals(1.4f, app().mediaPlayer.getPlaybackSpeed(), 0.0001f);
        assertEquals("1.4x", sheet.speedText.getText().toString());
        assertEquals("1.4x", bar());
    }

    @Test
    public void skipSilenceTogglesThePlayerAndResetRestoresOneWithSkipSilenceOff() {
        PlaybackSpeedSheet sheet = openSheet();
        sheet.skipSilenceButton.performClick();
        assertTrue(app().mediaPlayer.isSkipSilenceEnabled());
        assertTrue(sheet.skipSilenceButton.isChecked());
        assertEquals("1.0x · Skip silence", bar());

        // Moves the speed away from 1.0 first, so that the reset's return to 1.0 can be seen. The
        // reset also turns skip silence off and closes the sheet.
        sheet.speedWheel.selectIndex(3);
        sheet.resetButton.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PlaybackSpeedSheet") == null);
        assertEquals(1.0f, app().mediaPlayer.getPlaybackSpeed(), 0f);
        assertFalse(app().mediaPlayer.isSkipSilenceEnabled());
        assertEquals("1.0x", bar());
    }

    @Test
    public void aSpeedNotInTheListShowsOneAndCloseDismisses() {
        // 1.25 is not one of the listed speeds, so the sheet falls back to index 8 and shows
        // "1.0x".
        app().mediaPlayer.setPlaybackSpeed(1.25f);
        PlaybackSpeedSheet sheet = openSheet();
        assertEquals(8, sheet.speedWheel.getSelectedPosition());
        assertEquals("1.0x", sheet.speedText.getText().toString());
        sheet.closeButton.performClick();
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("PlaybackSpeedSheet") == null);
    }

    @Test
    public void thePlayerBarAndFooterVisibilityActOnTheBar() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.setPlayerBarVisibility(View.GONE);
        assertEquals(View.GONE, activity.findViewById(R.id.player_bar).getVisibility());
        app().playerBar.show();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_bar).getVisibility());
        activity.setFooterVisibility(View.GONE);
        // isShown is false when the bar or any of its ancestors is not visible, so hiding the
        // footer is enough to make the bar not shown.
        assertFalse(activity.findViewById(R.id.player_bar).isShown());
    }
}
