/*
 * Shows one level of a module's forum tree. onViewCreated reads ModuleId and ForumId from the
 * arguments, takes the module's shared ForumList, and starts LoadForumsTask, which loads the
 * config and the tree only if they are still missing. When the task ends on the main thread, the
 * children of forumId fill the list, and the empty view shows when there are none. Tapping a row
 * calls open, which puts either another level of forums or a topic list in the parent fragment's
 * frame and records it on that parent's back stack.
 */
package app.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.forum.common.BackgroundTask;
import app.forum.constants.types.DisplayMode;
import app.forum.data.model.ForumEntry;
import app.forum.data.model.ForumList;
import app.util.LogUtils;

import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the forums under ForumId, the root forums when it is absent. A forum with sub-forums opens
 * another list of them, any other forum its topics.
 */
public class ForumBrowseFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public String forumId;
    public ForumList forumList;
    public ListView listView;
    public TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_browse, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
        // A missing ForumId defaults to "-1", the parentId that flatten gives root forums, so the
        // first level lists the roots.
        forumId = getArguments().getString("ForumId", "-1");
        // The ForumList is shared per module, so a tree already loaded by another page is reused
        // and the task skips those requests.
        forumList = appContext.forumManager.getForumList(moduleId);
        listView = view.findViewById(R.id.list);
        emptyView = view.findViewById(R.id.empty);
        // The empty view stays hidden until the task ends, so no empty message shows while
        // loading.
        emptyView.setVisibility(View.GONE);
        listView.setOnItemClickListener((parent, row, position, id) -> open((ForumEntry) parent.getItemAtPosition(position)));
        new LoadForumsTask().execute();
    }

    /** The forums whose parent is parentId. */
    public static List<ForumEntry> childrenOf(ForumList forumList, String parentId) {
        // A linear scan of the flattened list that keeps server order; parentId must not be null,
        // and entries with a null parentId never match.
        List<ForumEntry> children = new ArrayList<>();
        for (ForumEntry entry : forumList.forums) {
            if (parentId.equals(entry.parentId)) children.add(entry);
        }
        return children;
    }

    public void open(ForumEntry entry) {
        Fragment fragment;
        Bundle args = new Bundle();
        // A sub-only forum opens another browse level even when no children are loaded, since it
        // only holds sub-forums; any forum with children browses too, so its sub-forums stay
        // reachable.
        if (entry.isSubOnly || !childrenOf(forumList, entry.id).isEmpty()) {
            fragment = new ForumBrowseFragment();
            // The two branches fill different argument keys: ModuleId and ForumId for a browse
            // level, ARG_ keys for the topic list.
            args.putLong("ModuleId", moduleId);
            args.putString("ForumId", entry.id);
        } else {
            fragment = new ForumTopicFragment();
            args.putLong("ARG_MODULE_ID", moduleId);
            args.putString("ARG_FORUM_ID", entry.id);
            args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Browse);
        }
        fragment.setArguments(args);
        // Goes through the parent's child manager, replacing what its frame holds and adding a
        // back stack entry, so Back returns to this level.
        FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
        ft.replace(R.id.forum_browse_root_frame, fragment, "ForumBrowseFragment");
        ft.addToBackStack("ForumBrowseFragment");
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.commit();
    }

    public class LoadForumsTask extends BackgroundTask<Void, Void, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // Each part loads only while still null; a failure in either is logged and
                // returned as false, and the list is still filled from whatever was loaded.
                if (forumList.config == null) appContext.forumManager.loadConfig(moduleId);
                if (forumList.info == null) appContext.forumManager.loadInfo(moduleId);
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
                return false;
            }
        }

        @Override
        public void onPostExecute(Boolean loaded) {
            // The task can finish after the user has left; without this check the toast and the
            // views would be used on a detached fragment.
            if (!isAdded()) return;
            if (!loaded) {
                Toast.makeText(getActivity(), R.string.standard_error_message, Toast.LENGTH_LONG).show();
            }
            // The theme is read once per load, so every row of this adapter uses the same card
            // layout and title colour.
            final boolean dark = appContext.themeManager.isDarkTheme();
            List<ForumEntry> forums = childrenOf(forumList, forumId);
            listView.setAdapter(new ArrayAdapter<ForumEntry>(appContext, R.layout.forum_topic, forums) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // A recycled row is reused as it is; only the title's text and colour are set
                    // on it.
                    View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(
                            dark ? R.layout.forum_browse_item_card_dark : R.layout.forum_browse_item_card_light, parent, false);
                    TextView title = row.findViewById(R.id.title);
                    title.setText(getItem(position).name);
                    title.setTextColor(getResources().getColor(dark ? R.color.theme_dark_title : R.color.theme_light_title));
                    return row;
                }
            });
            emptyView.setVisibility(forums.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
