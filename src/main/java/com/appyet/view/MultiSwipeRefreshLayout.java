/*
 * Decides whether the pull-to-refresh gesture may start by checking the registered children
 * instead of the layout's single target.
 */
package com.appyet.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout whose pull starts from any of several children: it only refuses while the
 * shown one of them can still scroll up.
 */
public class MultiSwipeRefreshLayout extends SwipeRefreshLayout {
    private View[] swipeableChildren = new View[0];

    public MultiSwipeRefreshLayout(Context context) {
        super(context);
    }

    public MultiSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Looks the children up by id at call time, so it must run after they are inflated. Ids that
     * aren't found become null and are ignored.
     */
    public void setSwipeableChildren(int... ids) {
        swipeableChildren = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            swipeableChildren[i] = findViewById(ids[i]);
        }
    }

    @Override
    public boolean canChildScrollUp() {
        for (View child : swipeableChildren) {
            // One visible child already at its top is enough to allow the pull. With no registered
            // children the method always returns true and the pull never starts.
            if (child != null && child.isShown() && !child.canScrollVertically(-1)) return false;
        }
        return true;
    }
}
