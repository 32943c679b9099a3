/*
 * Applied by a ViewPager to every visible page on each scroll step.
 */
package app.ui.player;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Fades and slightly shrinks a page as it moves away from the centre.
 */
public class TabPageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        // Position is 0 at the centre and ±1 one page away, and the clamp caps the effect there:
        // at 0.5, alpha is 0.75 and scale 0.95; at 1 or beyond, alpha is 0.5 and scale 0.9.
        float away = Math.min(1f, Math.abs(position));
        page.setAlpha(1f - away * 0.5f);
        page.setScaleX(1f - away * 0.1f);
        page.setScaleY(1f - away * 0.1f);
    }
}
