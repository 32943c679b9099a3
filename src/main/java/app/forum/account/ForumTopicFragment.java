/*
 * Shows one forum module's topics in a paged list, plus subscribed forums as extra rows in
 * Subscribed mode. The host activity passes in which listing to show (browse, subscribed,
 * participated, unread, timeline, started-by, replied-by or search). onCreate sets appContext,
 * onViewCreated sets up pull-to-refresh, and onActivityCreated reads the arguments, wires the list
 * and starts the first LoadTopicsTask. Each finished task advances pageIndex, turns topics into
 * TopicListItem rows and creates or extends TopicAdapter. Scrolling to the end, pulling to
 * refresh, the refresh menu item and a new-topic result all start further tasks, coordinated
 * through the shared fields pageIndex, hasMore, loading, loadTask and headerCount. Long-press
 * menus share a topic or toggle its subscription through SubscribeTask, and taps are passed to the
 * host through OnTopicSelectedListener or open a nested forum fragment.
 */
package app.forum.account;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appyet.activity.MainActivity;
import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.view.MultiSwipeRefreshLayout;
import com.appyet.view.observablescrollview.ObservableListView;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.e.win.win.the.prediction.game.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;

import app.forum.constants.types.DisplayMode;
import app.forum.constants.types.ScreenType;
import app.forum.data.model.ForumEntry;
import app.forum.data.model.ForumList;
import app.forum.data.model.Topic;
import app.forum.data.model.TopicListItem;
import app.util.ColorUtils;
import app.util.DateUtils;
import app.util.DensityUtils;
import app.util.LogUtils;
import app.forum.service.ForumService;
import app.forum.common.BackgroundTask;
import app.forum.common.ColorShader;
import app.forum.common.IconTinter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * The fragment handles search submit and close, pull-to-refresh and scroll-direction events
 * itself, and it requires its host activity to implement OnTopicSelectedListener (checked in
 * onAttach).
 */
public class ForumTopicFragment extends Fragment
        implements SearchView.OnQueryTextListener, SearchView.OnCloseListener, SwipeRefreshLayout.OnRefreshListener,
        ObservableScrollViewCallbacks {

    /**
     * Bound to the looper of the thread that constructs the fragment; used only to end the refresh
     * spinner after a delay.
     */
    public final Handler handler = new Handler();
    public OnTopicSelectedListener listener;
    public ObservableListView listView;
    public ForumTopicFragment.TopicAdapter adapter;
    public TextView emptyView;
    public View footerView;
    /**
     * Cleared when a page returns fewer than pageSize topics, and for StartedBy and RepliedBy,
     * which are not paged. While true, the loading footer stays in the list and reaching the end
     * of the list starts another load.
     */
    public boolean hasMore = true;
    /**
     * True from LoadTopicsTask.onPreExecute until its onPostExecute has handled the result; the
     * scroll listener checks it so it does not start a second page load.
     */
    public boolean loading = false;

    /**
     * Stays null until the first load. The refresh paths start a new task only when this is null
     * or FINISHED, and the scroll path only when it is FINISHED.
     */
    public ForumTopicFragment.LoadTopicsTask loadTask;
    public long moduleId;
    public com.appyet.data.Module module;
    public String forumId;
    /**
     * Index of the last page that loaded; -1 means none yet, so the next task asks for page 0.
     * Only onPostExecute advances it, and only after non-null data arrives.
     */
    public int pageIndex = -1;
    /**
     * Number of topics asked for per request, and the threshold onPostExecute uses to decide
     * whether more pages exist.
     */
    public int pageSize = 20;


    /**
     * Read from the arguments and used only by the Search display mode.
     */
    public String searchQuery;
    public ApplicationContext appContext;
    public FloatingActionButton floatingButton;
    /**
     * Set in onCreateOptionsMenu to true only for Browse mode; onActivityCreated and
     * onUpOrCancelMotionEvent read it before showing the floating button.
     */
    public boolean showFloatingButton = false;
    public View headerView;

    // Number of header views added in front of the list items
    public int headerCount = 0;
    /**
     * Non-null only when the host is MainActivity; onUpOrCancelMotionEvent needs it to hide and
     * show that activity's toolbar.
     */
    public MainActivity mainActivity;
    /**
     * These keys name both the fragment arguments and the intent extras sent to the sign-in,
     * new-topic and search screens, so the same strings must be used on both sides.
     */
    private static final String ARG_FORUM_ID = "ARG_FORUM_ID";
    private static final String ARG_MODULE_ID = "ARG_MODULE_ID";
    private static final String ARG_DISPLAY_MODE = "ARG_DISPLAY_MODE";
    private static final String ARG_USER_NAME = "ARG_USER_NAME";
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ARG_SEARCH_QUERY = "ARG_SEARCH_QUERY";
    /**
     * Decides which ForumManager query LoadTopicsTask runs; it is null when the argument is
     * absent.
     */
    public DisplayMode displayMode;
    public ForumList forumList;
    public MultiSwipeRefreshLayout swipeRefreshLayout;

    /**
     * Request code for the new-topic screen; onActivityResult reloads the list when that screen
     * returns result code 1.
     */
    private static final int REQ_NEW_TOPIC = 4;
    /**
     * userName and userId come from the arguments and feed the Participated, StartedBy and
     * RepliedBy queries.
     */
    public String userName;
    public String userId;

    public ForumTopicFragment() {
    }

    /**
     * Resolves the theme's actionBarSize attribute to pixels, with -1 if the attribute is not set.
     * The TypedArray is recycled once the value is read, as the platform requires.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        final int[] ABSZ = { com.just.agentweb.R.attr.actionBarSize };
        TypedArray a = getActivity().obtainStyledAttributes(tv.data, ABSZ);
        int actionBarHeight = a.getDimensionPixelSize(0, -1);
        a.recycle();
        return actionBarHeight;
    }

    /**
     * ListView keeps child views only for rows on screen, so a list position maps to a child index
     * relative to the first visible one. For example, with the first visible position at 10,
     * position 12 is child 2. Positions outside the visible range return null. Callers must pass
     * list positions, which include the header row.
     */
    public final View getChildViewAt(int position) {
        try {
            if (position < listView.getFirstVisiblePosition() ||
                    position > listView.getLastVisiblePosition()) {
                return null;
            }
            final int childIndex = position - listView.getFirstVisiblePosition();
            return listView.getChildAt(childIndex);
        } catch (Exception e) {
            LogUtils.logException(e);
            return null;
        }
    }

    /**
     * Fades the progress bar out, and ProgressHideListener sets it to GONE when the fade ends.
     * Nothing happens if the fragment no longer has a view.
     */
    public final void hideProgressBar() {
        try {
            if (getView() != null) {
                final ProgressBar progressBar = getView().findViewById(R.id.progress);
                final Animation progressHideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                progressHideAnimation.setAnimationListener(new ProgressHideListener(progressBar));
                progressBar.startAnimation(progressHideAnimation);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Routes a forum choice. A forum that is sub-only, or that is the parentId of any forum in the
     * module's list, opens a ForumBrowseFragment in the browse frame. Any other forum pushes a new
     * Browse-mode ForumTopicFragment onto the topic frame. Both transactions go through the parent
     * fragment's child manager and the back stack, so Back returns here. An unknown forum id does
     * nothing.
     */
    public void openForumFragment(Long moduleId, String forumId, String currentForumId) {
        try {
            boolean containsForum = false;
            final ForumList forumList = appContext.forumManager.getForumList(moduleId);
            ForumEntry entry = appContext.forumManager.getForumEntry(moduleId, forumId);
            if (entry == null) {
                return;
            }
            // The scan for child forums runs only when the entry is not sub-only, because a
            // sub-only entry already takes the browse branch.
            if (!entry.isSubOnly) {
                for (final ForumEntry f : forumList.forums) {
                    if (f.parentId.equals(forumId)) {
                        containsForum = true;
                        break;
                    }
                }
            }
            if (entry.isSubOnly || containsForum) {
                if (currentForumId != forumId) {
                    final Fragment newFragment = new ForumBrowseFragment();
                    final Bundle args = new Bundle();
                    // The browse fragment reads the plain "ForumId" and "ModuleId" keys, not this
                    // class's ARG_ keys.
                    args.putString("ForumId", forumId);
                    args.putLong("ModuleId", moduleId);
                    newFragment.setArguments(args);
                    final FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
                    ft.replace(R.id.forum_browse_root_frame, newFragment, "ForumBrowseFragment");
                    ft.addToBackStack("ForumBrowseFragment");

                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                    return;
                }
            }

            final Fragment newFragment = new ForumTopicFragment();
            final Bundle args = new Bundle();
            // The nested topic list gets its own arguments with Browse mode, so it loads sticky
            // topics and announcements on its first page.
            args.putString(ARG_FORUM_ID, forumId);
            args.putLong(ARG_MODULE_ID, moduleId);
            args.putSerializable(ARG_DISPLAY_MODE, DisplayMode.Browse);
            newFragment.setArguments(args);
            final FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
            ft.replace(R.id.forum_topic_root_frame, newFragment, "ForumTopicFragment");
            ft.addToBackStack("ForumTopicFragment");

            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.commit();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Takes an adapter index, with the header already subtracted, and opens the forum that the row
     * at that index refers to.
     */
    public final void openForum(int position) {
        try {
            TopicListItem topicListItem = adapter.getItem(position);
            openForumFragment(moduleId, topicListItem.forumId, "-1");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Ignores a missing row and forum rows. For a topic it stores the item in the shared
     * appContext.forumState before calling the listener, so the item is already in place when the
     * host handles the selection.
     */
    public final void selectTopic(int position) {
        try {
            TopicListItem topic = adapter.getItem(position);
            if (topic == null) {
                return;
            } else if (topic.type != TopicListItem.ItemType.Topic) {
                return;
            }
            appContext.forumState.selectedTopicItem = topic;
            listener.onTopicSelected(moduleId, topic.forumId, topic.topicId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Needs searchView, which onCreateOptionsMenu assigns. The searchable configuration comes from
     * the host activity's component when the search service is available. This fragment becomes
     * both the query and the close listener.
     */
    public final void setupSearchView() {
        try {
            searchView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            searchView.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            searchView.setIconifiedByDefault(true);
            searchView.setQueryHint(getString(R.string.search));

            SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
            if (searchManager != null) {
                SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
                searchView.setSearchableInfo(info);
            }
            searchView.setOnQueryTextListener(this);
            searchView.setOnCloseListener(this);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Takes an adapter index. Only topic rows can be shared. The shared text is the title, a blank
     * line, then the URL that ForumService builds from the forum list and the topic fields,
     * offered through the system chooser.
     */
    public final void shareTopic(int position) {
        try {
            TopicListItem item = adapter.getItem(position);
            if (item == null) {
                return;
            } else if (item.type != TopicListItem.ItemType.Topic) {
                return;
            }
            String shareUrl = ForumService.getTopicUrl(forumList, item.topicId, item.title, item.forumId, item.isAnnouncement);
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, item.title);
            sendIntent.putExtra(Intent.EXTRA_TEXT, item.title + "\n\n" + shareUrl);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getString(R.string.share)));
        } catch (Exception e) {
            LogUtils.logException(e);
        } catch (Error e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Shows the bar immediately, with no animation; any failure (for example, no view) is only
     * logged.
     */
    public final void showProgressBar() {
        try {
            ((ProgressBar) getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Takes an adapter index and adds headerCount to find the visible row. It flips that row's
     * subscribe icon at once to the opposite of the current flag, then SubscribeTask flips the
     * item's flag, calls the server and restores both if the call fails.
     */
    public final void toggleSubscribe(int position) {
        try {
            boolean sub = ((TopicListItem) adapter.getItem(position)).isSubscribed;
            if (sub) {
                ImageView subImage = (ImageView) getChildViewAt(position + headerCount).findViewById(R.id.subscribe_icon);
                subImage.setVisibility(View.GONE);
            } else {
                ImageView subImage = (ImageView) getChildViewAt(position + headerCount).findViewById(R.id.subscribe_icon);
                subImage.setVisibility(View.VISIBLE);
            }
            new SubscribeTask(position).execute();
        } catch (Exception e) {
            LogUtils.logException(e);
        } catch (Error e) {
            LogUtils.logError(e);
        }
    }

    /**
     * Opens the search screen for this module with the submitted query, then collapses the
     * expanded search field. Returning true marks the submit as handled.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        Intent searchIntent = new Intent(appContext, ForumSearchActivity.class);
        searchIntent.putExtra(ARG_MODULE_ID, moduleId);
        searchIntent.putExtra(ARG_SEARCH_QUERY, query);
        appContext.startActivity(searchIntent);
        if (searchMenuItem != null && searchMenuItem.isActionViewExpanded()) {
            searchMenuItem.collapseActionView();
        }
        return true;
    }

    /**
     * Returning false leaves text changes to the SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    @Override
    public void onRefresh() {
        // Stop the refresh indicator after a short delay
        handler.postDelayed(() -> swipeRefreshLayout.setRefreshing(false), 1000);
        // A pull during a running load only ends the spinner; a new task starts only when none is
        // running.
        if (loadTask == null ||
                loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {

            // In Subscribed mode the manager's cached subscription list is dropped, so the reload
            // fetches fresh data.
            if (displayMode == DisplayMode.Subscribed) {
                appContext.forumManager.clearSubscribedCache(moduleId);
            }
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            // Back to -1 so the new task requests page 0, which again fetches stickies,
            // announcements or subscribed forums as the mode needs.
            pageIndex = -1;
            hasMore = true;
            loadTask = new ForumTopicFragment.LoadTopicsTask();
            loadTask.execute();
        }
    }

    /**
     * Returning false lets the SearchView collapse normally.
     */
    @Override
    public boolean onClose() {
        return false;
    }

    /**
     * Runs after onViewCreated, when getView() is available, and relies on appContext from
     * onCreate. It reads the arguments, builds the header spacer and list listeners, then either
     * starts the first load or reattaches data kept from an earlier view.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            Bundle fragmentArguments = getArguments();
            // getLong yields 0 when the argument is missing.
            moduleId = fragmentArguments.getLong(ARG_MODULE_ID);
            userName = fragmentArguments.getString(ARG_USER_NAME);
            userId = fragmentArguments.getString(ARG_USER_ID);
            searchQuery = fragmentArguments.getString(ARG_SEARCH_QUERY);

            module = appContext.dataManager.getModule(moduleId);
            forumList = appContext.forumManager.getForumList(moduleId);

            displayMode = (DisplayMode) fragmentArguments.getSerializable(ARG_DISPLAY_MODE);

            // forumId stays null unless the argument is present; only Browse mode and the
            // new-topic screen use it.
            if (fragmentArguments.containsKey(ARG_FORUM_ID)) {
                forumId = fragmentArguments.getString(ARG_FORUM_ID);
            }

            View view = getView();
            emptyView = view.findViewById(R.id.empty);
            listView = view.findViewById(R.id.list);

            // The spacer keeps the first row from sitting under the overlaid toolbar. Its height
            // is the action bar height plus (margin + 4) dp: 54 dp extra in MainActivity and 4 dp
            // in the search screen. headerCount becomes 1 so taps and menu positions can be
            // shifted back to adapter indexes.
            headerCount = 0;
            if (getActivity() instanceof ForumSearchActivity || getActivity() instanceof MainActivity) {
                headerCount = 1;
                int margin = 0;
                if (getActivity() instanceof MainActivity) {
                    margin = 50;
                }
                headerView = new View(getActivity());
                headerView.setLayoutParams(new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        getActionBarHeight() + DensityUtils.dpToPx(appContext, margin + 4)));
                headerView.setMinimumHeight(getActionBarHeight());
                // A clickable spacer handles its own touches, so tapping it does not reach the
                // item click listener, which expects a TopicListItem at every position.
                headerView.setClickable(true);
                listView.addHeaderView(headerView);


            }
            // Registers this fragment for the scroll-direction callback that hides and shows the
            // toolbar and floating button.
            listView.setScrollViewCallbacks(this);

            floatingButton = view.findViewById(R.id.float_action_button);
            // Colour parsing has its own try block, so a bad theme colour string only loses the
            // custom colours and the rest of the setup still runs.
            try {
                floatingButton.setColorNormal(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor));
                // The pressed colour is the normal colour passed through ColorShader.shade with a
                // factor of 0.2.
                floatingButton
                        .setColorPressed(ColorShader.shade(Color.parseColor(appContext.themeManager.getTheme().FloatActionButtonBgColor),
                                0.2));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            if (showFloatingButton) {
                floatingButton.setVisibility(View.VISIBLE);
                floatingButton.show(false);
            } else {
                floatingButton.setVisibility(View.GONE);
                floatingButton.hide(false);
            }
            // Guests are sent to sign in first. Signed-in users open the new-topic screen for this
            // forum with a request code, so onActivityResult can reload the list afterwards.
            floatingButton.setOnClickListener(v -> {
                if (!forumList.isSignedIn()) {
                    Intent signInIntent = new Intent(appContext, ForumSignInActivity.class);
                    signInIntent.putExtra(ARG_MODULE_ID, moduleId);
                    appContext.startActivity(signInIntent);
                } else {
                    Intent newTopicIntent = new Intent(appContext, ForumNewTopicActivity.class);
                    newTopicIntent.putExtra(ARG_MODULE_ID, moduleId);
                    newTopicIntent.putExtra(ARG_FORUM_ID, forumId);
                    startActivityForResult(newTopicIntent, REQ_NEW_TOPIC);
                }
            });

            // Both views stay hidden until a load, or the reattach below, decides which one to
            // show.
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);

            // Long presses on the list then go to onCreateContextMenu and onContextItemSelected.
            registerForContextMenu(listView);

            // The empty-state text colour follows the dark or light theme.
            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }
            // ListView positions count the header, while adapter indexes do not. With the spacer
            // present, tapping list position 3 means adapter item 2. getItemAtPosition itself
            // takes the list position, so it is called before the shift.
            listView.setOnItemClickListener((parent, itemView, position, id) -> {
                TopicListItem selectedItem = (TopicListItem) parent.getItemAtPosition(position);
                if (selectedItem.type == TopicListItem.ItemType.Forum) {
                    openForum(position - headerCount);
                } else {
                    selectTopic(position - headerCount);
                }
            });

            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final AbsListView view, final int scrollState) {

                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
                                     final int totalItemCount) {

                    // Infinite scroll: when the last visible row is the last row of the list
                    // (footer included), the next page is requested. For example, first visible 15
                    // plus 6 visible equals a total of 21. It needs more pages, no load in
                    // progress and a finished earlier task.
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0) {
                        if (firstVisibleItem + visibleItemCount == totalItemCount) {
                            if (!loading) {
                                if (loadTask != null &&
                                        loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                                    loadTask = new ForumTopicFragment.LoadTopicsTask();
                                    loadTask.execute();
                                }
                            }
                        }
                    }
                }
            });
            // The loading footer sits at the end while more pages may exist; onPostExecute removes
            // it once hasMore is false.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView);
            }
            // With no task yet, the first page is fetched. A finished task means the view was
            // recreated, for example on returning from the back stack, so the existing adapter is
            // reattached without refetching. The empty view shows when there are no rows. A task
            // still running attaches the adapter itself when it finishes.
            if (loadTask == null) {
                loadTask = new ForumTopicFragment.LoadTopicsTask();
                loadTask.execute();
            } else if (loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                if (adapter != null) {
                    if (adapter.getCount() > 0) {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * When the new-topic screen returns result code 1, the list is cleared and reloaded from page
     * 0 so the new topic appears. This path does not check for a running task and does not clear
     * the subscribed cache.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_NEW_TOPIC) {
            if (resultCode == 1) {
                if (adapter != null) {
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.GONE);
                }
                pageIndex = -1;
                hasMore = true;
                loadTask = new ForumTopicFragment.LoadTopicsTask();
                loadTask.execute();
            }
        }
    }

    /**
     * Keeps the host as the selection listener. A host that does not implement the interface fails
     * here with a ClassCastException rather than later, when a topic is tapped.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnTopicSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    /**
     * Context-item callbacks are offered to every fragment, so a fragment that is not visible
     * returns false and leaves the event alone. Menu positions include the header and are shifted
     * by headerCount before use.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        if (!getUserVisibleHint()) {
            return false;
        }
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuItem.getMenuInfo();
        try {
            if (menuItem.getItemId() == R.id.menu_toggle_subscribe) {
                toggleSubscribe(info.position - headerCount);
                return true;
            } else if (menuItem.getItemId() == R.id.menu_share) {
                shareTopic(info.position - headerCount);
                return true;
            } else if (menuItem.getItemId() == R.id.menu_jump_to_original_post) {
                return true;
            } else if (menuItem.getItemId() == R.id.menu_jump_to_first_unread) {
                return true;
            } else if (menuItem.getItemId() == R.id.menu_jump_to_most_recent) {
                return true;
            }
            return super.onContextItemSelected(menuItem);
        } catch (Exception e) {
            LogUtils.logException(e);
            return super.onContextItemSelected(menuItem);
        }
    }

    /**
     * Enables the options menu. It also stores the application context, which every later callback
     * uses.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }

        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    /**
     * Titles the menu with the pressed topic's title, if there is one, and hides the subscribe
     * toggle for guests. The list position is shifted by headerCount to reach the adapter item.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        try {
            final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            final TopicListItem item = adapter.getItem(info.position - headerCount);
            String title = item.title;
            if (title != null) {
                menu.setHeaderTitle(title);
            }

            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.forum_topic_context_menu, menu);
            MenuItem menuToggleSubscribe = menu.findItem(R.id.menu_toggle_subscribe);
            if (!forumList.isSignedIn()) {
                menuToggleSubscribe.setVisible(false);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Both are assigned in onCreateOptionsMenu. searchView is set only when the host is
     * MainActivity, and onResume's app-bar click handler expands searchMenuItem.
     */
    public MenuItem searchMenuItem = null;
    public SearchView searchView = null;

    /**
     * Search is hidden for guests when guest search is not allowed. Otherwise it is shown only in
     * MainActivity, where its SearchView is set up. The new-thread item and the floating button
     * appear only in Browse mode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_topic_option_menu, menu);
        try {
            searchMenuItem = menu.findItem(R.id.menu_search);
            if (appContext.settings.getSearchBarMode() == 1) {
                searchMenuItem.setVisible(true);
            }
            if (!forumList.isSignedIn() && !forumList.isGuestSearchAllowed()) {
                searchMenuItem.setVisible(false);
            } else {
                searchMenuItem.setVisible(true);
                if (getActivity() instanceof MainActivity) {
                    searchView = (SearchView) searchMenuItem.getActionView();
                    setupSearchView();
                    searchMenuItem.setVisible(true);
                } else {
                    searchMenuItem.setVisible(false);
                }
            }
            MenuItem itemRefresh = menu.findItem(R.id.menu_refresh);
            MenuItem menuNewThread = menu.findItem(R.id.menu_new_thread);
            menuNewThread.setVisible(displayMode == DisplayMode.Browse);
            showFloatingButton = displayMode == DisplayMode.Browse;
            if (showFloatingButton) {
                floatingButton.show(false);
            } else {
                floatingButton.hide(false);
            }
            // Icons are tinted white when white contrasts with the action-bar background colour,
            // and grey600 otherwise.
            if (ColorUtils.parseContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                itemRefresh.setIcon(R.drawable.refresh);
                IconTinter.tint(appContext, itemRefresh, com.just.agentweb.R.color.white);
                menuNewThread.setIcon(R.drawable.pencil_outline);
                IconTinter.tint(appContext, menuNewThread, com.just.agentweb.R.color.white);
                searchMenuItem.setIcon(R.drawable.magnify);
                IconTinter.tint(appContext, searchMenuItem, com.just.agentweb.R.color.white);
            } else {
                itemRefresh.setIcon(R.drawable.refresh);
                IconTinter.tint(appContext, itemRefresh, R.color.grey600);
                menuNewThread.setIcon(R.drawable.pencil_outline);
                IconTinter.tint(appContext, menuNewThread, R.color.grey600);
                searchMenuItem.setIcon(R.drawable.magnify);
                IconTinter.tint(appContext, searchMenuItem, R.color.grey600);
            }
            // Subscribing is offered only from the per-row context menu, so the options-menu entry
            // stays hidden.
            MenuItem menuToggleSubscribe = menu.findItem(R.id.menu_toggle_subscribe);
            menuToggleSubscribe.setVisible(false);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_topic_card, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Refresh repeats onRefresh's reset without the spinner timing; new thread repeats the
     * floating button's sign-in or compose flow. Both fall through to the superclass result.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                if (loadTask == null ||
                        loadTask.getStatus() == BackgroundTask.TaskStatus.FINISHED) {
                    if (displayMode == DisplayMode.Subscribed) {
                        appContext.forumManager.clearSubscribedCache(moduleId);
                    }
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    pageIndex = -1;
                    hasMore = true;
                    loadTask = new ForumTopicFragment.LoadTopicsTask();
                    loadTask.execute();
                }
                break;
            case R.id.menu_new_thread:
                if (!forumList.isSignedIn()) {
                    Intent signInIntent = new Intent(appContext, ForumSignInActivity.class);
                    signInIntent.putExtra(ARG_MODULE_ID, moduleId);
                    appContext.startActivity(signInIntent);
                } else {
                    Intent newTopicIntent = new Intent(appContext, ForumNewTopicActivity.class);
                    newTopicIntent.putExtra(ARG_MODULE_ID, moduleId);
                    newTopicIntent.putExtra(ARG_FORUM_ID, forumId);
                    startActivityForResult(newTopicIntent, REQ_NEW_TOPIC);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Re-enables refresh each time the menu is prepared.
        menu.findItem(R.id.menu_refresh).setEnabled(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Records the screen with the tracker, wires the app-bar search field (if the host has one) to
     * expand the search item, and shows that field only in search-bar mode 2.
     */
    @Override
    public void onResume() {
        super.onResume();
        appContext.tracker.setCurrentScreen(ScreenType.FeedArticleView);
        TextView appBarSearch = getActivity().findViewById(R.id.app_bar_search);
        if (appBarSearch != null) {
            appBarSearch.setOnClickListener(v -> searchMenuItem.expandActionView());
            if (appContext.settings.getSearchBarMode() == 2) {
                appBarSearch.setVisibility(View.VISIBLE);
            } else {
                appBarSearch.setVisibility(View.GONE);
            }
        }
        setMenuVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Hide the floating button and toolbar while scrolling up, show them again when scrolling down
        if (scrollState == ScrollState.UP) {
            // The isHidden checks keep repeated scroll events in the same direction from
            // re-running the animation.
            if (showFloatingButton && !floatingButton.isHidden()) {
                floatingButton.hide(true);
            }
        } else if (scrollState == ScrollState.DOWN && showFloatingButton && floatingButton.isHidden()) {
            floatingButton.show(true);
        }
        // The toolbar and the shared player bar are hidden and shown together, and only when the
        // host is MainActivity.
        if (mainActivity != null) {
            if (scrollState == ScrollState.UP) {
                if (mainActivity.isToolbarVisible()) {
                    mainActivity.hideToolbar(null);
                    appContext.playerBar.hide();
                }
            } else if (scrollState == ScrollState.DOWN && !mainActivity.isToolbarVisible()) {
                mainActivity.showToolbar(null);
                appContext.playerBar.show();
            }
        }
    }

    /**
     * The swipe spinner's start and end offsets are both pushed down by the action bar height plus
     * 50 dp, so it appears below the overlaid toolbar. The list and the empty view are both
     * registered as swipeable children, so a pull works whichever one is showing.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        swipeRefreshLayout = view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_blue_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        int swipeOffsetBegin = getResources()
                .getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_start_margin);
        int swipeOffsetEnd = getResources()
                .getDimensionPixelSize(R.dimen.swipe_refresh_progress_bar_end_margin);
        int topOffset = getActionBarHeight() + DensityUtils.dpToPx(getContext(), 50.0F);
        swipeOffsetBegin += topOffset;
        swipeOffsetEnd += topOffset;
        swipeRefreshLayout.setProgressViewOffset(false, swipeOffsetBegin, swipeOffsetEnd);
        swipeRefreshLayout.setSwipeableChildren(R.id.list, R.id.empty);

        if (appContext.themeManager.isDarkTheme()) {
            swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_dark));
        } else {
            swipeRefreshLayout.setBackgroundColor(getResources().getColor(R.color.main_background_light));
        }
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }


    /**
     * View animations do not change visibility, so without setting GONE at the end the bar would
     * reappear once the fade finishes.
     */
    public class ProgressHideListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public ProgressHideListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

    }

    /**
     * Implemented by the host activity; receives the module, forum and topic ids of a tapped topic
     * row.
     */
    public interface OnTopicSelectedListener {
        public void onTopicSelected(Long moduleId, String forumId, String topicId);
    }

    /**
     * One holder class serves both row types. Forum rows fill only iconView and nameView; topic
     * rows fill the rest. The holder is cached in the row's tag.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView authorView;
        public TextView replyCountView;
        public ImageView replyIcon;
        public ImageView breaker;
        public TextView likeCountView;
        public ImageView likeIcon;
        public ImageView breaker3;
        public TextView viewCountView;
        public ImageView viewIcon;
        public ImageView breaker2;
        public ImageView subscribeIcon;
        public SimpleDraweeView userIcon;
        public TextView shortContentView;
        public TextView timeView;
        public ImageView stickyIcon;
        public ImageView announcementIcon;
        public ImageView closeIcon;
        public RelativeLayout forumTitleLayout;
        public TextView forumTitleView;
        public TextView nameView;
        public ImageView iconView;

    }

    /**
     * Loads one page for the current display mode. The query runs off the main thread into these
     * fields, and onPostExecute applies them to the list on the main thread.
     */
    public class LoadTopicsTask extends BackgroundTask<Void, Void, Boolean> {
        public List<ForumEntry> forums;
        public List<Topic> topics;
        public List<Topic> stickyTopics;

        public List<Topic> announcements;
        public String errorMessage;
        /**
         * Set to false only when a StartedBy or RepliedBy result reports failure; errorMessage
         * then carries that result's message.
         */
        public boolean success = true;

        public LoadTopicsTask() {
        }

        /**
         * The central progress bar is shown only while the list is empty; later pages rely on the
         * footer row instead.
         */
        @Override
        public void onPreExecute() {
            loading = true;

            if (adapter == null || adapter.getCount() == 0) {
                showProgressBar();
            }
        }

        @Override
        public Boolean doInBackground(Void... params) {
            try {
                // The next page number is computed locally. pageIndex changes only in
                // onPostExecute, so a load that fails asks for the same page again. For example,
                // -1 gives page 0.
                int tempPageIndex = pageIndex + 1;

                // The forum configuration and info are loaded on first use, before any topic
                // query. The search engines are set once, before the info load.
                if (forumList.config == null) {
                    appContext.forumManager.loadConfig(moduleId);
                }

                if (forumList.info == null) {
                    if (!appContext.forumManager.isSearchEngineSet()) {
                        final String searchEngines = appContext.forumSettings.getSearchEngine(forumList);
                        final String customSearchEngines = appContext.forumSettings.getCustomSearchEngine(forumList);
                        appContext.forumManager.setSearchEngines(searchEngines, customSearchEngines);
                    }
                    appContext.forumManager.loadInfo(moduleId);
                }

                if (displayMode == DisplayMode.Browse) {
                    // Only the first Browse page also fetches the sticky ("TOP") and announcement
                    // ("ANN") lists, which onPostExecute puts above the regular topics.
                    if (tempPageIndex == 0) {
                        stickyTopics = appContext.forumManager.getTopics(moduleId, forumId, tempPageIndex,
                                pageSize, "TOP");
                        announcements = appContext.forumManager.getTopics(moduleId, forumId, tempPageIndex,
                                pageSize, "ANN");
                    }
                    topics = appContext.forumManager.getTopics(moduleId, forumId, tempPageIndex, pageSize,
                            "");

                } else if (displayMode == DisplayMode.Subscribed) {
                    // On the first Subscribed page, the subscribed forums are reloaded and read so
                    // they can head the list as forum rows.
                    topics = appContext.forumManager.getSubscribedTopics(moduleId, tempPageIndex, pageSize);
                    if (tempPageIndex == 0) {
                        appContext.forumManager.loadSubscribedForums(moduleId);
                        forums = appContext.forumManager.getSubscribedForums(moduleId);
                    }
                } else if (displayMode == DisplayMode.Participated) {
                    topics = appContext.forumManager.getParticipatedTopics(moduleId, tempPageIndex, pageSize, userName, userId);
                } else if (displayMode == DisplayMode.Unread) {
                    topics = appContext.forumManager.getUnreadTopics(moduleId, tempPageIndex, pageSize);
                } else if (displayMode == DisplayMode.Timeline) {
                    topics = appContext.forumManager.getTimelineTopics(moduleId, tempPageIndex, pageSize);
                } else if (displayMode == DisplayMode.StartedBy) {
                    // Started-by and replied-by lists arrive in one result with no paging, so
                    // hasMore is cleared. A null result leaves topics null and success unchanged.
                    ForumService.ApiResult result = appContext.forumManager.getTopicsStartedBy(moduleId, userName, userId);
                    if (result != null) {
                        topics = (List<Topic>) result.payload;
                        success = result.success;
                        errorMessage = result.message;
                    }
                    hasMore = false;
                } else if (displayMode == DisplayMode.RepliedBy) {
                    ForumService.ApiResult result = appContext.forumManager.getTopicsRepliedBy(moduleId, userName, userId);
                    if (result != null) {
                        topics = (List<Topic>) result.payload;
                        success = result.success;
                        errorMessage = result.message;
                    }
                    hasMore = false;
                } else if (displayMode == DisplayMode.Search) {
                    topics = appContext.forumManager.searchTopics(moduleId, tempPageIndex, pageSize, searchQuery);
                }
                // True means no exception was thrown; empty or null lists are handled in
                // onPostExecute.
                return true;
            } catch (Exception e) {
                LogUtils.logException(e);
                return false;
            }
        }

        @Override
        public void onProgressUpdate(Void... values) {
        }

        @Override
        public void onPostExecute(Boolean result) {
            try {
                // The fragment may have been detached while the request ran, and its views are no
                // longer usable then, so the result is dropped.
                if (!ForumTopicFragment.this.isAdded()) {
                    return;
                }
                if (success) {
                    if (result != null && result) {
                        // With neither topics nor forums, the empty view shows and pageIndex is
                        // not advanced.
                        if (topics == null && forums == null) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                            loading = false;
                            hideProgressBar();
                        } else {
                            pageIndex++;

                            // Inserting at index 0 inside each loop reverses each list, and
                            // announcements go in after stickies, so they end up on top. For
                            // example, stickies [S1, S2], announcements [A1] and topics [T1]
                            // become [A1, S2, S1, T1]. Deleted entries are skipped.
                            if (pageIndex == 0) {
                                if (stickyTopics != null && stickyTopics.size() > 0) {
                                    for (Topic s : stickyTopics) {
                                        if (s.isDeleted) {
                                            continue;
                                        }
                                        s.isSticky = true;
                                        topics.add(0, s);
                                    }
                                }
                                if (announcements != null && announcements.size() > 0) {
                                    for (Topic s : announcements) {
                                        if (s.isDeleted) {
                                            continue;
                                        }
                                        s.isAnnouncement = true;
                                        topics.add(0, s);
                                    }
                                }
                            }

                            // Forum rows come first, then one topic row per topic, with the flags
                            // and counters copied for the adapter.
                            List<TopicListItem> items = new ArrayList<>();

                            if (forums != null && forums.size() > 0) {
                                for (ForumEntry f : forums) {
                                    TopicListItem fItem = new TopicListItem();
                                    fItem.type = TopicListItem.ItemType.Forum;
                                    fItem.forumId = f.id;
                                    fItem.forumName = f.name;
                                    fItem.forumIconUrl = f.logoUrl;
                                    fItem.isNew = f.isNew;
                                    fItem.forumDescription = f.description;
                                    items.add(fItem);
                                }
                            }

                            for (Topic t : topics) {
                                TopicListItem item = new TopicListItem();
                                item.type = TopicListItem.ItemType.Topic;
                                item.forumId = t.forumId;
                                item.topicId = t.topicId;
                                item.title = t.title;
                                item.isSticky = t.isSticky;
                                item.isAnnouncement = t.isAnnouncement;
                                item.isClosed = t.isClosed;
                                item.isDeleted = t.isDeleted;
                                item.replyCount = t.replyCount;
                                item.isNew = t.isNew;
                                item.viewCount = t.viewCount;
                                item.authorName = t.authorName;
                                item.authorUserName = t.authorUserName;
                                item.authorId = t.authorId;
                                item.likeCount = t.likeCount;
                                item.lastReplyTime = t.lastReplyTime;
                                item.postTime = t.postTime;
                                item.shortContent = t.shortContent;
                                item.avatarUrl = t.avatarUrl;
                                item.isSubscribed = t.isSubscribed;
                                item.isApproved = t.isApproved;
                                item.canDelete = t.canDelete;
                                item.canClose = t.canClose;
                                item.canStick = t.canStick;
                                item.canMove = t.canMove;
                                item.canApprove = t.canApprove;
                                item.canRename = t.canRename;
                                item.isMoved = t.isMoved;
                                items.add(item);
                            }

                            // The first load creates the adapter with the dark or light topic card
                            // layout; later pages append to it.
                            if (adapter == null) {
                                if (appContext.themeManager.isDarkTheme()) {
                                    adapter = new TopicAdapter(appContext, R.layout.forum_topic, items,
                                            R.layout.forum_topic_item_card_dark);
                                } else {
                                    adapter = new TopicAdapter(appContext, R.layout.forum_topic, items,
                                            R.layout.forum_topic_item_card_light);
                                }
                                listView.setAdapter(adapter);
                            } else {
                                adapter.addAll(items);
                                // After the view is recreated while a task runs, the new list has
                                // no adapter yet, so this attaches it.
                                if (listView.getAdapter() == null) {
                                    listView.setAdapter(adapter);
                                }
                            }
                            // A short page ends paging. With pageSize 20, a page of 13 topics
                            // clears hasMore. On page 0 the added stickies and announcements count
                            // toward the size, so 15 regular plus 5 sticky topics still leaves
                            // hasMore set.
                            if (topics.size() < pageSize) {
                                hasMore = false;
                            }

                            if (!hasMore) {
                                listView.removeFooterView(footerView);
                            }
                            if (adapter == null || adapter.getCount() == 0) {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                            // After the first page, the list scrolls to the first row below the
                            // header spacer.
                            if (pageIndex == 0) {
                                listView.setSelectionAfterHeaderView();
                            }
                            loading = false;
                            hideProgressBar();
                        }
                    } else {
                        // This is the branch where doInBackground threw an exception: a generic
                        // error toast and the empty view.
                        Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG)
                                .show();
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        loading = false;
                        hideProgressBar();
                    }
                } else {
                    // The server's own message is shown when there is one. Rows already loaded
                    // stay visible, and the empty view shows only when the adapter is empty.
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(appContext, errorMessage, Toast.LENGTH_LONG)
                                .show();
                    }

                    if (adapter == null || adapter.getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }

                    loading = false;
                    hideProgressBar();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Toggles one topic's subscription on the server. The flag is flipped before the call and
     * restored in onPostExecute if the call fails.
     */
    public class SubscribeTask extends BackgroundTask<Void, Void, ForumService.ActionResult> {
        public int position;
        public TopicListItem topicItem;

        public SubscribeTask(int position) {
            this.position = position;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            // The progress bar is shown before the item is checked, and onPostExecute hides it.
            showProgressBar();

            try {
                // The item is captured on the main thread. Cancellation is requested when the
                // index has no item or points at a forum row.
                topicItem = adapter.getItem(position);
                if (topicItem == null) {
                    cancel(false);
                } else if (topicItem.type != TopicListItem.ItemType.Topic) {
                    cancel(false);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public ForumService.ActionResult doInBackground(Void... params) {
            try {
                // The item's flag is flipped before the server call, so the adapter already
                // reflects the requested state. Any exception yields null, which onPostExecute
                // treats as a failure.
                if (topicItem.isSubscribed) {
                    topicItem.isSubscribed = false;
                    return appContext.forumManager.unsubscribeTopic(moduleId, topicItem.topicId);
                } else {
                    topicItem.isSubscribed = true;
                    return appContext.forumManager.subscribeTopic(moduleId, topicItem.topicId);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
                return null;
            }
        }

        @Override
        public void onPostExecute(ForumService.ActionResult result) {
            hideProgressBar();
            if (result == null || !result.success) {
                // The server kept the old state, so the flag flipped before the call and the row's
                // icon go back to it.
                topicItem.isSubscribed = !topicItem.isSubscribed;
                adapter.notifyDataSetChanged();
                // The server's message is preferred; the generic error text is used when there is
                // none or no result came back.
                if (result != null && !TextUtils.isEmpty(result.message)) {
                    Toast.makeText(getActivity(), result.message, Toast.LENGTH_LONG)
                            .show();
                } else {
                    Toast.makeText(getActivity(), getString(R.string.standard_error_message), Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    /**
     * Renders two row types, forum rows and topic rows, with separate layouts. Each topic row's
     * title, counters, time, avatar and status icons come from its TopicListItem.
     */
    public class TopicAdapter extends ArrayAdapter<TopicListItem> {
        public ApplicationContext appContext;
        public int layoutResId;
        public LayoutInflater inflater;

        /**
         * resourceId goes to ArrayAdapter, but topic rows are inflated from layoutResId, the
         * theme's card layout.
         */
        public TopicAdapter(Context context, int resourceId, List<TopicListItem> objects, int layoutResId) {
            super(context, resourceId, objects);
            this.appContext = (ApplicationContext) context.getApplicationContext();
            this.layoutResId = layoutResId;
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemViewType(int position) {
            final TopicListItem item = (TopicListItem) adapter.getItem(position);
            return item.type.ordinal();
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Forum rows use a theme-specific layout. Their name and icon are dimmed to the footer
            // colour when the forum supports unread status, the user is signed in and the forum
            // has nothing new; otherwise they use the title colour.
            if (getItemViewType(position) == TopicListItem.ItemType.Forum.ordinal()) {
                try {
                    ViewHolder viewHolder = null;
                    if (convertView == null) {
                        if (appContext.themeManager.isDarkTheme()) {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_dark, null, false);

                        } else {
                            convertView = inflater.inflate(R.layout.forum_browse_item_card_light, null, false);
                        }
                        viewHolder = new ViewHolder();
                        viewHolder.iconView = convertView.findViewById(com.just.agentweb.R.id.icon);
                        viewHolder.nameView = convertView.findViewById(com.just.agentweb.R.id.title);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    TopicListItem item = adapter.getItem(position);
                    viewHolder.nameView.setText(item.forumName);
                    if (appContext.themeManager.isDarkTheme()) {
                        if (forumList.supportsUnreadStatus() && forumList.isSignedIn() && !item.isNew) {
                            viewHolder.nameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                            viewHolder.iconView.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            viewHolder.nameView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                            viewHolder.iconView.setColorFilter(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forumList.supportsUnreadStatus() && forumList.isSignedIn() && !item.isNew) {
                            viewHolder.nameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                            viewHolder.iconView.setColorFilter(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            viewHolder.nameView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                            viewHolder.iconView.setColorFilter(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            } else {
                try {
                    ViewHolder viewHolder = null;
                    if (convertView == null) {
                        // Topic rows inflate the layout given to the constructor and cache every
                        // field view in the holder.
                        convertView = inflater.inflate(layoutResId, null, false);
                        viewHolder = new ViewHolder();
                        viewHolder.titleView = convertView.findViewById(R.id.topictitle);
                        viewHolder.replyCountView = convertView.findViewById(R.id.reply_num);
                        viewHolder.replyIcon = convertView.findViewById(R.id.reply_icon);
                        viewHolder.breaker = convertView.findViewById(R.id.breaker);
                        viewHolder.likeCountView = convertView.findViewById(R.id.like_num);
                        viewHolder.likeIcon = convertView.findViewById(R.id.like_icon);
                        viewHolder.breaker3 = convertView.findViewById(R.id.breaker3);
                        viewHolder.viewCountView = convertView.findViewById(R.id.view_num);
                        viewHolder.viewIcon = convertView.findViewById(R.id.view_icon);
                        viewHolder.breaker2 = convertView.findViewById(R.id.breaker2);
                        viewHolder.subscribeIcon = convertView.findViewById(R.id.subscribe_icon);
                        viewHolder.authorView = convertView.findViewById(R.id.topicauthor);
                        viewHolder.shortContentView = convertView.findViewById(R.id.shortcontent);
                        viewHolder.timeView = convertView.findViewById(R.id.topictime);
                        viewHolder.userIcon = convertView.findViewById(R.id.usericon);
                        viewHolder.stickyIcon = convertView.findViewById(R.id.topic_sticky);
                        viewHolder.announcementIcon = convertView.findViewById(R.id.topic_ann);
                        viewHolder.closeIcon = convertView.findViewById(R.id.close);
                        viewHolder.forumTitleLayout = convertView.findViewById(R.id.forumtitle_lay);
                        viewHolder.forumTitleView = convertView.findViewById(R.id.forumtitle);
                        convertView.setTag(viewHolder);
                    } else {
                        viewHolder = (ViewHolder) convertView.getTag();
                    }

                    final TopicListItem item = adapter.getItem(position);

                    // The title uses the same dimming rule as forum names: the footer colour for
                    // read topics when unread status is supported and the user is signed in.
                    if (appContext.themeManager.isDarkTheme()) {
                        if (forumList.supportsUnreadStatus() && forumList.isSignedIn() && !item.isNew) {
                            viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        } else {
                            viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        }
                    } else {
                        if (forumList.supportsUnreadStatus() && forumList.isSignedIn() && !item.isNew) {
                            viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        } else {
                            viewHolder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                    // The strike-through flag is both added and removed, because a recycled row
                    // may still carry it from a deleted topic.
                    if (item.isDeleted) {
                        viewHolder.titleView.setPaintFlags(viewHolder.titleView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    } else {
                        viewHolder.titleView.setPaintFlags(viewHolder.titleView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    }
                    viewHolder.titleView.setText(item.title);

                    if (appContext.themeManager.isDarkTheme()) {
                        viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        viewHolder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        viewHolder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        viewHolder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                        viewHolder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    } else {
                        viewHolder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        viewHolder.replyCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        viewHolder.likeCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        viewHolder.viewCountView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        viewHolder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                        viewHolder.shortContentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    }

                    // The author shown is the display name, then the user name, then the author
                    // id, and an empty string if all are null.
                    String author = item.authorName;
                    if (author == null) {
                        author = item.authorUserName;
                    }
                    if (author == null) {
                        author = item.authorId;
                    }
                    if (author == null) {
                        viewHolder.authorView.setText("");
                    } else {
                        viewHolder.authorView.setText(author);
                    }
                    // Each counter and its icon show only for values above zero. The like counter
                    // also toggles its own separator, breaker3.
                    int viewCount = item.viewCount;
                    if (viewCount > 0) {
                        viewHolder.viewCountView.setText(String.valueOf(viewCount));
                        viewHolder.viewCountView.setVisibility(View.VISIBLE);
                        viewHolder.viewIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.viewCountView.setVisibility(View.GONE);
                        viewHolder.viewIcon.setVisibility(View.GONE);
                    }
                    int replyCount = item.replyCount;
                    if (replyCount > 0) {
                        viewHolder.replyCountView.setText(String.valueOf(replyCount));
                        viewHolder.replyCountView.setVisibility(View.VISIBLE);
                        viewHolder.replyIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.replyCountView.setVisibility(View.GONE);
                        viewHolder.replyIcon.setVisibility(View.GONE);
                    }
                    int likeCount = item.likeCount;
                    if (likeCount > 0) {
                        viewHolder.likeCountView.setText(String.valueOf(likeCount));
                        viewHolder.likeCountView.setVisibility(View.VISIBLE);
                        viewHolder.likeIcon.setVisibility(View.VISIBLE);
                        viewHolder.breaker3.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.likeCountView.setVisibility(View.GONE);
                        viewHolder.likeIcon.setVisibility(View.GONE);
                        viewHolder.breaker3.setVisibility(View.GONE);
                    }
                    // The last reply time is used, with the post time as a fallback. A date from
                    // today shows only the time; other dates show the date, both in the device's
                    // default time zone.
                    Date date = item.lastReplyTime;
                    if (date == null) {
                        date = item.postTime;
                    }
                    if (date != null) {
                        viewHolder.timeView.setVisibility(View.VISIBLE);
                        if (DateUtils.isSameDay(date, new Date())) {
                            viewHolder.timeView.setText(DateUtils.formatTime(appContext, date, TimeZone.getDefault()));
                        } else {
                            viewHolder.timeView.setText(DateUtils.formatDate(appContext, date, TimeZone.getDefault()));
                        }
                    } else {
                        // With no date, the time view stays VISIBLE with empty text, so it still
                        // counts as shown in the separator count below.
                        viewHolder.timeView.setVisibility(View.VISIBLE);
                        viewHolder.timeView.setText("");
                    }

                    String summary = item.shortContent;
                    if (summary == null || summary.length() <= 0) {
                        viewHolder.shortContentView.setVisibility(View.GONE);
                    } else {
                        viewHolder.shortContentView.setText(item.shortContent);
                        viewHolder.shortContentView.setVisibility(View.VISIBLE);
                    }

                    // Without an avatar URL the theme's default avatar is shown; otherwise the
                    // image view loads the parsed URI.
                    final String imageUrl = item.avatarUrl;
                    if (imageUrl == null || imageUrl.length() <= 0) {
                        if (appContext.themeManager.isDarkTheme()) {
                            viewHolder.userIcon.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            viewHolder.userIcon.setImageResource(R.drawable.default_avatar_light);
                        }
                    } else {
                        final Uri uri = Uri.parse(item.avatarUrl);
                        viewHolder.userIcon.setImageURI(uri);
                    }

                    if (item.isClosed) {
                        viewHolder.closeIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.closeIcon.setVisibility(View.GONE);
                    }

                    if (item.isSticky) {
                        viewHolder.stickyIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.stickyIcon.setVisibility(View.GONE);
                    }

                    if (item.isAnnouncement) {
                        viewHolder.announcementIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.announcementIcon.setVisibility(View.GONE);
                    }

                    // Both separators are reset first, because recycled rows keep whatever state
                    // they last had.
                    viewHolder.breaker.setVisibility(View.GONE);
                    viewHolder.breaker2.setVisibility(View.GONE);

                    // Show separators only between the visible counters
                    int count = 0;
                    if (viewHolder.replyCountView.getVisibility() == View.VISIBLE) {
                        count++;
                    }
                    if (viewHolder.viewCountView.getVisibility() == View.VISIBLE) {
                        count++;
                    }
                    if (viewHolder.timeView.getVisibility() == View.VISIBLE) {
                        count++;
                    }
                    // For example, replies, views and time all showing gives a count of 3, so both
                    // separators show. Replies hidden with views and time showing gives 2, so only
                    // breaker2 shows. A count of 1 leaves both hidden.
                    if (count == 3) {
                        viewHolder.breaker.setVisibility(View.VISIBLE);
                        viewHolder.breaker2.setVisibility(View.VISIBLE);
                    } else if (count == 2) {
                        if (viewHolder.replyCountView.getVisibility() == View.VISIBLE &&
                                viewHolder.viewCountView.getVisibility() == View.VISIBLE &&
                                viewHolder.timeView.getVisibility() == View.GONE) {
                            viewHolder.breaker.setVisibility(View.VISIBLE);
                            viewHolder.breaker2.setVisibility(View.GONE);
                        } else {
                            viewHolder.breaker.setVisibility(View.GONE);
                            viewHolder.breaker2.setVisibility(View.VISIBLE);
                        }
                    }

                    // The icon follows the item's flag, which SubscribeTask flips and restores on
                    // failure.
                    if (item.isSubscribed) {
                        viewHolder.subscribeIcon.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.subscribeIcon.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            // Returns the same view that was bound; an exception while binding is logged and the
            // row is returned as it stands.
            return convertView;
        }
    }

}
