/*
 * Hosts a ForumBrowseFragment as a child inside forum_browse_root_frame and passes it the module
 * id read from this fragment's own "ModuleId" argument. onCreateView stores that id before
 * onActivityCreated posts the child transaction, so the child always receives the value. A tag
 * lookup keeps a repeated call or a restored child from producing a second child. onResume
 * registers a ForumBrowseCallback for this fragment on the hosting MainActivity.
 */
package app.forum.account;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.forum.callback.ForumBrowseCallback;
import app.util.LogUtils;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;

public class ForumBrowseRootFragment extends Fragment {
    /**
     * Set in onCreateView from the "ModuleId" argument and read later by the posted runnable in
     * onActivityCreated.
     */
    public long moduleId;
    public ApplicationContext appContext;

    public ForumBrowseRootFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            Handler handler = new Handler();
            // A zero delay still runs the transaction in a later pass of the main looper, after
            // onActivityCreated has returned.
            handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Skip when the fragment is no longer attached
			        if (!ForumBrowseRootFragment.this.isAdded()) return;
					
					// A child already restored under this tag is kept, so only the first run adds
					// one.
					if (getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") == null) {
						ForumBrowseFragment fragment = new ForumBrowseFragment();
						Bundle args = new Bundle();
						args.putLong("ModuleId", moduleId);
						fragment.setArguments(args);
						// Retaining the child keeps its instance, and its loaded state, across
						// configuration changes.
						fragment.setRetainInstance(true);
						FragmentTransaction ft = getChildFragmentManager().beginTransaction();
						ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
						ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
						ft.commit();
					}
				}
            	
            }, 0);
            
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() must be non-null here; a missing "ModuleId" key yields 0.
        moduleId = getArguments().getLong("ModuleId");
        return inflater.inflate(R.layout.forum_browse_root, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            setMenuVisibility(true);
            MainActivity activity = (MainActivity)getActivity();
            // If the host is not a MainActivity, the cast throws and the exception is only logged,
            // so no callback is registered.
            activity.setBrowseCallback(new ForumBrowseCallback(activity, ForumBrowseRootFragment.this));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
