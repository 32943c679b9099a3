/*
 * Pairs the activity with a page's root fragment; handleBack pops one entry from that fragment's
 * child back stack and returns false, leaving Back to the activity, when the page is not resumed
 * or nothing is stacked.
 */
package app.forum.callback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appyet.activity.MainActivity;

/**
 * Back on a forum module's page (the forum browser or a topic list): pops the forums and topics
 * opened on it before the module closes, while that page is the one shown.
 */
public class ForumBrowseCallback {
    public final MainActivity activity;
    public final Fragment rootFragment;

    public ForumBrowseCallback(MainActivity activity, Fragment rootFragment) {
        this.activity = activity;
        this.rootFragment = rootFragment;
    }

    /** True when Back popped the page's stack. */
    public boolean handleBack() {
        // A page that is no longer shown, but whose callback is still registered, must not take
        // Back.
        if (!rootFragment.isResumed()) return false;
        FragmentManager fragments = rootFragment.getChildFragmentManager();
        if (fragments.getBackStackEntryCount() == 0) return false;
        // The immediate pop runs at once, so the count is already lower when the next Back
        // arrives.
        fragments.popBackStackImmediate();
        return true;
    }
}
