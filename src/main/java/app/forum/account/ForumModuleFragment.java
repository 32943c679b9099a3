package app.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import app.forum.constants.types.DisplayMode;
import app.forum.data.model.ForumList;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.e.win.win.the.prediction.game.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum module: Forums, Timeline, Subscribed and Unread (signed in only) and Account, as pages in
 * the activity's tabs.
 */
public class ForumModuleFragment extends Fragment {
    public final List<String> titles = new ArrayList<>();
    public final List<Fragment> pages = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewpager, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long moduleId = getArguments().getLong("ModuleId");
        ApplicationContext appContext = (ApplicationContext) requireContext().getApplicationContext();
        ForumList forumList = appContext.forumManager.getForumList(moduleId);

        Bundle browseArgs = new Bundle();
        browseArgs.putLong("ModuleId", moduleId);
        add(getString(R.string.forums), new ForumBrowseRootFragment(), browseArgs);
        add(getString(R.string.timeline), new ForumTopicRootFragment(), topicArgs(moduleId, DisplayMode.Timeline));
        if (forumList.isSignedIn()) {
            add(getString(R.string.subscribed), new ForumTopicRootFragment(), topicArgs(moduleId, DisplayMode.Subscribed));
            add(getString(R.string.unread), new ForumTopicRootFragment(), topicArgs(moduleId, DisplayMode.Unread));
        }
        Bundle accountArgs = new Bundle();
        accountArgs.putLong("ARG_MODULE_ID", moduleId);
        add(getString(R.string.account), new ForumAccountFragment(), accountArgs);

        RtlViewPager pager = view.findViewById(R.id.pager);
        pager.setOffscreenPageLimit(pages.size());
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        MainActivity activity = (MainActivity) getActivity();
        activity.setHeaderVisibility(View.VISIBLE, View.GONE);
        activity.tabLayout.setupWithViewPager(pager);
    }

    private void add(String title, Fragment page, Bundle args) {
        page.setArguments(args);
        titles.add(title);
        pages.add(page);
    }

    private static Bundle topicArgs(long moduleId, DisplayMode mode) {
        Bundle args = new Bundle();
        args.putLong("ModuleId", moduleId);
        args.putSerializable("ARG_DISPLAY_MODE", mode);
        return args;
    }
}
