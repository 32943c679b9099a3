package q.rorbin.badgeview;

import android.view.View;

/**
 * Stand-in for the badge library's badge type, which no package registry serves.
 */
public interface Badge {
    /** Sets the padding around the text. */
    Badge setBadgePadding(float padding, boolean dp);

    /** Sets the text size. */
    Badge setBadgeTextSize(float size, boolean sp);

    /** Sets the text colour. */
    Badge setBadgeTextColor(int color);

    /** Sets the background colour. */
    Badge setBadgeBackgroundColor(int color);

    /** Turns the shadow on or off. */
    Badge setShowShadow(boolean shadow);

    /** Moves the badge in from the target's top end corner. */
    Badge setGravityOffset(float offsetX, float offsetY, boolean dp);

    /** Shows the badge on the target view. */
    Badge bindTarget(View target);

    /** Sets the text and shows the badge. */
    Badge setBadgeText(String text);

    /** Hides the badge. */
    void hide(boolean animate);
}
