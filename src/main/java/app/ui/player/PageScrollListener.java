/*
 * Watches a vertical page list and, each time a scroll comes to rest, tells the parent screen once
 * which way the content moved. onScrolled records the last non-zero vertical step.
 * onScrollStateChanged reads that step at idle, reports it and clears it, so a settle with no
 * movement reports nothing. setUp wires this listener in only when the page's parent fragment
 * implements the callbacks.
 */
package app.ui.player;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;

/**
 * Hands a page list's scrolling on to the screen holding the pages: when a scroll settles, whether
 * the content went up or down.
 */
public class PageScrollListener extends RecyclerView.OnScrollListener {
    private final ObservableScrollViewCallbacks callbacks;
    /**
     * The last non-zero vertical scroll delta; zero means there is nothing to report at the next
     * idle.
     */
    private int lastDy;

    public PageScrollListener(ObservableScrollViewCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** Sets up a page's list, handing its scrolling to the page's parent when that listens. */
    public static RecyclerView setUp(Fragment page, View view) {
        RecyclerView list = (RecyclerView) view;
        list.setLayoutManager(new LinearLayoutManager(page.getContext()));
        if (page.getParentFragment() instanceof ObservableScrollViewCallbacks) {
            list.addOnScrollListener(new PageScrollListener((ObservableScrollViewCallbacks) page.getParentFragment()));
        }
        return list;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        if (dy != 0) lastDy = dy;
    }

    @Override
    public void onScrollStateChanged(RecyclerView view, int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE && lastDy != 0) {
            // A positive dy means the list scrolled toward its end, so dy 12 reports UP and dy -5
            // reports DOWN.
            callbacks.onUpOrCancelMotionEvent(lastDy > 0 ? ScrollState.UP : ScrollState.DOWN);
            lastDy = 0;
        }
    }
}
