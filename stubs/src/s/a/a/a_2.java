package s.a.a;

import android.view.View;

/**
 * Stand-in for the badge library's badge type, which no package registry serves.
 */
public interface a_2 {
    /** Sets the gravity offset. */
    a_2 z(float offset, boolean dp);

    /** Sets the text size. */
    a_2 h(float size, boolean sp);

    /** Sets the text colour. */
    a_2 a(int color);

    /** Sets the background colour. */
    a_2 d(int color);

    /** Turns the shadow on or off. */
    a_2 g(boolean shadow);

    /** Sets the padding around the text. */
    a_2 f(float horizontal, float vertical, boolean dp);

    /** Shows the badge on the target view. */
    a_2 b(View target);

    /** Sets the text and shows the badge. */
    a_2 c(String text);

    /** Hides the badge. */
    a_2 e(boolean animate);
}
