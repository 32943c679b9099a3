/*
 * Builds a forum module's tabbed pages once a sign-in attempt has finished. onViewCreated creates
 * the Account page's fragment early and runs its LoadCardsTask, whose onPostExecute calls
 * addPages; addPages picks the pages by sign-in state and hands them to a pager adapter tied to
 * the activity's tab layout. add fills titles and pages together, so index i of one matches index
 * i of the other. builtSignedIn records the state the pages reflect, and isOutdated compares it
 * with the module's current ForumList.
 */
package app.forum.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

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
    /**
     * Parallel to pages: the pager reads a page's tab title from the same index.
     */
    public final List<String> titles = new ArrayList<>();
    public final List<Fragment> pages = new ArrayList<>();
    public ApplicationContext appContext;
    public long moduleId;
    public ForumList forumList;
    /** The sign-in state the pages were built for, null until they are. */
    public Boolean builtSignedIn;

    /**
     * Only the page shown is resumed, and with it the lists it holds: they alone build and take
     * toolbar items and long-press menus, which androidx also hands to the lists of hidden pages.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered with recursive true, so the callbacks fire for the pages and for the
        // fragments nested in them, such as the lists.
        getChildFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentStarted(FragmentManager fragments, Fragment fragment) {
                // A started fragment is hidden first, so a page that starts but is not resumed
                // under BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT never shows its menu.
                setShown(fragment, false);
            }

            @Override
            public void onFragmentResumed(FragmentManager fragments, Fragment fragment) {
                setShown(fragment, true);
            }

            @Override
            public void onFragmentPaused(FragmentManager fragments, Fragment fragment) {
                // Pausing hides it again when the user swipes to another page.
                setShown(fragment, false);
            }
        }, true);
    }

    private static void setShown(Fragment fragment, boolean shown) {
        // setMenuVisibility decides whether the fragment's toolbar items appear;
        // setUserVisibleHint passes the same state to the fragment itself.
        fragment.setMenuVisibility(shown);
        fragment.setUserVisibleHint(shown);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viewpager, container, false);
    }

    /**
     * Opening the module first does in the background what the Account page's load does (config,
     * then a sign-in with the stored credentials), so a returning user gets every page at once.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        moduleId = getArguments().getLong("ModuleId");
        forumList = appContext.forumManager.getForumList(moduleId);
        ForumAccountFragment account = new ForumAccountFragment();
        account.appContext = appContext;
        account.forumData = forumList;
        account.moduleId = moduleId;
        // account.new LoadCardsTask() creates a task bound to that fragment, so the load it
        // inherits works on the fields set just above.
        account.new LoadCardsTask() {
            // Replaces the task's own onPreExecute with nothing, since the fragment it belongs to
            // has not been added anywhere yet.
            @Override
            public void onPreExecute() {
            }

            @Override
            public void onPostExecute(Boolean result) {
                // The pages are built only while this fragment is still added, so a result that
                // arrives after leaving is dropped; the result value is not checked, so a guest or
                // a failed sign-in still gets pages.
                if (ForumModuleFragment.this.isAdded()) addPages(view, account);
            }
        }.execute();
    }

    /** True when the user signed in or out since the pages were built. */
    public boolean isOutdated() {
        // A null builtSignedIn means no pages yet, which is not outdated; pages built as a guest
        // become outdated once the ForumList gains an account.
        return builtSignedIn != null && builtSignedIn != forumList.isSignedIn();
    }

    private void addPages(View view, ForumAccountFragment account) {
        // Recorded before the pages are chosen, so the page set and the recorded state agree.
        builtSignedIn = forumList.isSignedIn();
        Bundle browseArgs = new Bundle();
        browseArgs.putLong("ModuleId", moduleId);
        add(getString(R.string.forums), new ForumBrowseRootFragment(), browseArgs);
        add(getString(R.string.timeline), new ForumTopicRootFragment(), topicArgs(moduleId, DisplayMode.Timeline));
        // Subscribed and Unread appear only when signed in, giving five pages instead of three.
        if (builtSignedIn) {
            add(getString(R.string.subscribed), new ForumTopicRootFragment(), topicArgs(moduleId, DisplayMode.Subscribed));
            add(getString(R.string.unread), new ForumTopicRootFragment(), topicArgs(moduleId, DisplayMode.Unread));
        }
        Bundle accountArgs = new Bundle();
        accountArgs.putLong("ARG_MODULE_ID", moduleId);
        // The fragment whose task just ran becomes the last page, so what its task loaded is
        // already on it.
        add(getString(R.string.account), account, accountArgs);

        RtlViewPager pager = view.findViewById(R.id.pager);
        // An offscreen limit equal to the page count keeps every page alive, so swiping back does
        // not rebuild a page.
        pager.setOffscreenPageLimit(pages.size());
        // Only the shown page is resumed, which the lifecycle callbacks above turn into menu
        // visibility.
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
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // As the download module's pages do: bring back the bars a scroll hid and rebuild
                // the toolbar for the page shown.
                activity.showToolbar(null);
                appContext.playerBar.show();
                activity.supportInvalidateOptionsMenu();
            }
        });
        // The header is shown before the tabs are tied to the pager, which takes its tab titles
        // from getPageTitle.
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
