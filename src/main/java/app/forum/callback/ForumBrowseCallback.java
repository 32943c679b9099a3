package app.forum.callback;

import androidx.fragment.app.FragmentManager;

import app.forum.account.ForumBrowseRootFragment;

import com.appyet.activity.MainActivity;

/**
 * Back in the forum browser: pops the forums and topics it opened before the module closes.
 */
public class ForumBrowseCallback {
    public final MainActivity activity;
    public final ForumBrowseRootFragment rootFragment;

    public ForumBrowseCallback(MainActivity activity, ForumBrowseRootFragment rootFragment) {
        this.activity = activity;
        this.rootFragment = rootFragment;
    }

    /** True when Back popped the browser's stack. */
    public boolean handleBack() {
        if (!rootFragment.isAdded()) return false;
        FragmentManager fragments = rootFragment.getChildFragmentManager();
        if (fragments.getBackStackEntryCount() == 0) return false;
        fragments.popBackStackImmediate();
        return true;
    }
}
