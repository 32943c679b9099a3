/*
 * Hosts a topic-list page of the module: onViewCreated puts a ForumTopicFragment in its frame,
 * copying the module id and display mode from this page's arguments into the ARG_ keys that
 * fragment takes, and onResume registers a ForumBrowseCallback with the activity so that Back
 * first pops what was opened inside this page.
 */
package app.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.forum.callback.ForumBrowseCallback;

import com.appyet.activity.MainActivity;
import com.e.win.win.the.prediction.game.R;

/**
 * Holds a topic list page of the forum module, with the frame above it where a forum opened from
 * the list goes.
 */
public class ForumTopicRootFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_browse_root, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After recreation the child manager brings the fragment back under its tag, and adding
        // another would stack a second list on top of it.
        if (getChildFragmentManager().findFragmentByTag("ForumTopicFragment") != null) return;
        Bundle args = new Bundle();
        // This page receives ModuleId, while the inner list takes ARG_MODULE_ID, so the key is
        // renamed here.
        args.putLong("ARG_MODULE_ID", getArguments().getLong("ModuleId"));
        args.putSerializable("ARG_DISPLAY_MODE", getArguments().getSerializable("ARG_DISPLAY_MODE"));
        ForumTopicFragment fragment = new ForumTopicFragment();
        fragment.setArguments(args);
        getChildFragmentManager().beginTransaction().replace(R.id.forum_topic_root_frame, fragment, "ForumTopicFragment").commit();
    }

    /** Back pops the forums opened on this page while it is shown. */
    @Override
    public void onResume() {
        super.onResume();
        MainActivity activity = (MainActivity) getActivity();
        // Each resume replaces the activity's callback, so the page resumed last owns Back.
        activity.setBrowseCallback(new ForumBrowseCallback(activity, this));
    }
}
