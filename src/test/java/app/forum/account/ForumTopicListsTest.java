/*
 * Robolectric tests for the forum's topic lists. They cover the tab sets for guests and members,
 * browsing down the forum tree and back, paging twenty rows at a time, reloading and recovering
 * from a failed page, search, profile pages, posting a new topic, long-press actions, and hiding
 * bars on scroll. Tests read fragment fields such as listView, adapter, hasMore and footerView
 * directly and poll with waitFor, because loads complete after the triggering call returns.
 */
package app.forum.account;

import static app.forum.StubForum.MODULE_ID;
import static app.forum.StubForum.app;
import static app.forum.StubForum.loaded;
import static app.forum.StubForum.rows;
import static app.forum.StubForum.signIn;
import static app.forum.StubForum.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.forum.StubForum;
import app.forum.constants.types.DisplayMode;

import com.appyet.activity.forum.ForumNewTopicActivity;
import com.appyet.activity.forum.ForumProfileActivity;
import com.appyet.activity.forum.ForumSearchActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.view.observablescrollview.ScrollState;
import com.e.win.win.the.prediction.game.R;
import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumTopicListsTest extends StubForum {
    /**
     * getChildAt counts only visible children, so the adapter position is shifted by the first
     * visible position. For example, position 5 with first visible position 3 clicks child 2.
     */
    private static void click(ListView list, int position) {
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
    }

    @Test
    public void guestsGetForumsTimelineAndAccountAndSignedInUsersAlsoSubscribedAndUnread() {
        openForum();
        assertEquals("[Forums, Timeline, Account]", tabs().toString());
        signIn("alice", "alice123");
        // Signing in does not change an open module; openModule is called again so the pages are
        // rebuilt with the signed-in tab set.
        activity.openModule(true, false, MODULE_ID);
        shownModule();
        assertEquals("[Forums, Timeline, Subscribed, Unread, Account]", tabs().toString());
    }

    @Test
    public void browsingOpensSubForumsThenALeafForumsTopicsAndBackPopsThem() {
        ForumModuleFragment module = openForum();
        ForumBrowseRootFragment root = (ForumBrowseRootFragment) module.pages.get(0);
        // The browse fragment may be added later and fills later, so the wait covers both its
        // presence and the three top-level forum rows.
        waitFor(() -> root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") != null
                && ((ForumBrowseFragment) root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment")).listView.getCount() == 3);
        ForumBrowseFragment forums = (ForumBrowseFragment) root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
        click(forums.listView, 0);
        // Opening a forum replaces the fragment under the same tag, so a change of instance is the
        // signal that navigation happened.
        waitFor(() -> root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") != forums);
        ForumBrowseFragment general = (ForumBrowseFragment) root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
        waitFor(() -> general.listView != null && general.listView.getCount() == 2);
        click(general.listView, 0);
        // A leaf forum shows its topics in a ForumTopicFragment that reuses the browse tag, so the
        // same lookup returns it.
        waitFor(() -> root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") instanceof ForumTopicFragment);
        ForumTopicFragment topics = (ForumTopicFragment) root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment");
        assertEquals(DisplayMode.Browse, topics.displayMode);
        // Announcement and sticky rows come before the ordinary topics, which start at 125 and
        // count down.
        assertEquals("[1, 2, 3, 125, 124]", loaded(topics).subList(0, 5).toString());
        assertTrue(topics.adapter.getItem(0).isAnnouncement);
        assertTrue(topics.adapter.getItem(1).isSticky);

        // The first back returns to the sub-forum list. The remaining three pop the top-level list
        // and leave the module until the home list shows.
        activity.onBackPressed();
        assertEquals(general, root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment"));
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.homeList.getVisibility());
    }

    @Test
    public void pagingLoadsTheNextTwentyAtTheListEndAndStopsOnAShortPage() {
        ForumModuleFragment module = openForum();
        ForumBrowseRootFragment root = (ForumBrowseRootFragment) module.pages.get(0);
        waitFor(() -> root.getChildFragmentManager().findFragmentByTag("ForumBrowseFragment") != null);
        // The topic fragment is built by hand for forum 11 in browse mode, so paging is tested on
        // a forum whose counts are known.
        ForumTopicFragment topics = new ForumTopicFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putLong("ARG_MODULE_ID", MODULE_ID);
        args.putString("ARG_FORUM_ID", "11");
        args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Browse);
        topics.setArguments(args);
        root.getChildFragmentManager().beginTransaction().replace(R.id.forum_browse_root_frame, topics).commitNow();
        // 23 rows is 1 announcement plus 2 stickies plus a full first page of 20 topics. Because
        // the page was full, hasMore stays true.
        assertEquals(23, loaded(topics).size());
        assertTrue(topics.hasMore);
        topics.listView.setSelection(topics.listView.getCount() - 1);
        // Selecting the last row requests the next page. That page holds only 5 topics, so the
        // list reaches 23 + 5 = 28, and a page shorter than 20 clears hasMore and removes the
        // loading footer.
        waitFor(() -> rows(topics).size() == 28);
        assertFalse(topics.hasMore);
        assertEquals(0, topics.listView.getFooterViewsCount());
    }

    @Test
    public void timelineUnreadAndSubscribedListsAndAForumRowOpensThatForumUntilBack() {
        signIn("alice", "alice123");
        ForumModuleFragment module = openForum();
        // Timeline starts with the newest topics, subscribed starts with its forum row, and unread
        // shows only the first page of 20.
        assertEquals("[301, 202, 201, 125]", loaded(topics(module, 1)).subList(0, 4).toString());
        assertEquals("[forum:Results Talk, 201, 125]", loaded(topics(module, 2)).toString());
        assertEquals(20, loaded(topics(module, 3)).size());

        ForumTopicFragment subscribed = topics(module, 2);
        ((ViewPager) module.getView().findViewById(R.id.pager)).setCurrentItem(2);
        // Index 0 is the subscribed list's forum row, so this opens that forum inside the same
        // page.
        subscribed.openForum(0);
        // The forum replaces subscribed in the page's own frame, so the wait ends once a different
        // fragment occupies it.
        waitFor(() -> module.pages.get(2).getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame) != subscribed);
        ForumTopicFragment forum = (ForumTopicFragment) module.pages.get(2).getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame);
        assertEquals("[202, 201]", loaded(forum).toString());

        // Back pops only the opened forum: the module stays under its tag, and the same subscribed
        // instance returns to the frame.
        activity.onBackPressed();
        assertEquals(module, activity.getSupportFragmentManager().findFragmentByTag("Module"));
        assertEquals(subscribed, module.pages.get(2).getChildFragmentManager().findFragmentById(R.id.forum_topic_root_frame));
    }

    @Test
    public void aReloadedListPagesToItsEndAgain() {
        ForumTopicFragment timeline = topics(openForum(), 1);
        loaded(timeline);
        timeline.listView.setSelection(timeline.listView.getCount() - 1);
        waitFor(() -> !timeline.hasMore);
        // The fully paged count is remembered. After the refresh resets the list to the first 20
        // rows, paging again must reach the same total, which shows the reload reset the paging
        // state.
        int all = rows(timeline).size();
        timeline.onRefresh();
        waitFor(() -> rows(timeline).size() == 20);
        timeline.listView.setSelection(timeline.listView.getCount() - 1);
        waitFor(() -> rows(timeline).size() == all);
    }

    @Test
    public void aTapOnTheLoadingRowSelectsNothingAndAPageThatFailedLoadsOnceTheListShowsAgain() {
        ForumTopicFragment timeline = topics(openForum(), 1);
        loaded(timeline);
        String address = app().dataManager.getModule(MODULE_ID).forumUrl;
        // The module's address is pointed at a local port with no server, so the next page load
        // fails; the list is hidden afterwards, as the wait checks.
        app().dataManager.getModule(MODULE_ID).forumUrl = "http://127.0.0.1:1/RPC2";
        timeline.listView.setSelection(timeline.listView.getCount() - 1);
        waitFor(() -> timeline.listView.getVisibility() == View.GONE);
        View footer = timeline.footerView;
        // The footer's centre is tapped with a real DOWN/UP pair rather than performItemClick, so
        // the list's own touch handling decides what the loading row does. No started activity
        // means it selected nothing.
        float x = footer.getLeft() + footer.getWidth() / 2f, y = footer.getTop() + footer.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        timeline.listView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        timeline.listView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The address is restored, then the fragment is detached and reattached so its view is
        // built again. The list must be visible again, and paging must now load beyond 20 rows.
        app().dataManager.getModule(MODULE_ID).forumUrl = address;
        FragmentManager page = timeline.getParentFragmentManager();
        page.beginTransaction().detach(timeline).commitNow();
        page.beginTransaction().attach(timeline).commitNow();
        assertEquals(View.VISIBLE, timeline.listView.getVisibility());
        timeline.listView.setSelection(timeline.listView.getCount() - 1);
        waitFor(() -> rows(timeline).size() > 20);
    }

    @Test
    public void theSearchFieldOpensSearchWithTheQueryAndItListsTheMatches() {
        signIn("alice", "alice123");
        ForumTopicFragment timeline = topics(openForum(), 1);
        loaded(timeline);
        // Submitting a query does not filter the list in place; it starts the search activity,
        // which hosts its results in forum_host_frame.
        timeline.onQueryTextSubmit("derby");
        Intent search = shadowOf(app()).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
        ForumSearchActivity host = Robolectric.buildActivity(ForumSearchActivity.class, search).setup().get();
        ForumTopicFragment results = (ForumTopicFragment) host.getSupportFragmentManager().findFragmentById(R.id.forum_host_frame);
        assertEquals("[201]", loaded(results).toString());

        // Position 1 is the first result after the list's leading row. Clicking it opens the topic
        // as an ACTION_VIEW whose address names topic 201 in forum 12.
        results.listView.performItemClick(null, 1, 0);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("/topic/201?forum=12"));
    }

    @Test
    public void theProfileListsTheTopicsTheUserStartedRepliedToAndTookPartIn() {
        // The profile is opened for a user by module id, user name and user id. Each of its
        // fragments is a topic list, and the sizes are asserted in fragment order.
        Intent intent = new Intent(app(), ForumProfileActivity.class).putExtra("ARG_MODULE_ID", MODULE_ID)
                .putExtra("ARG_USER_NAME", "alice").putExtra("ARG_USER_ID", "1");
        ForumProfileActivity profile = Robolectric.buildActivity(ForumProfileActivity.class, intent).setup().get();
        List<Integer> sizes = new ArrayList<>();
        for (Fragment page : profile.getSupportFragmentManager().getFragments()) {
            sizes.add(loaded((ForumTopicFragment) page).size());
        }
        assertEquals("[8, 2, 10]", sizes.toString());
    }

    @Test
    public void guestsAreSentToSignInAndSignedInUsersPostANewTopicThatTheListReloadsWith() {
        ForumModuleFragment module = openForum();
        ForumTopicFragment timeline = topics(module, 1);
        loaded(timeline);
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        // For a guest, the long-press menu hides the subscribe toggle, and the floating button
        // leads to sign-in instead of the new-topic form.
        timeline.onCreateContextMenu(menu, timeline.listView, new AdapterView.AdapterContextMenuInfo(null, 1, 0));
        assertFalse(menu.findItem(R.id.menu_toggle_subscribe).isVisible());
        timeline.floatingButton.performClick();
        assertEquals(ForumSignInActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        signIn("bob", "bob123");
        // forumId is set so the new topic has a target forum. Once signed in, the button starts
        // the form for a result instead of starting sign-in.
        timeline.forumId = "12";
        timeline.floatingButton.performClick();
        Intent post = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<ForumNewTopicActivity> form = Robolectric.buildActivity(ForumNewTopicActivity.class, post).setup();
        form.get().fields[0].setText("Cup final predictions");
        form.get().fields[1].setText("Who lifts the cup?");
        form.get().send();
        waitFor(() -> form.get().isFinishing());
        assertEquals(1, shadowOf(form.get()).getResultCode());
        // The form's result code 1 is passed back with request code 4. The list then reloads to 20
        // rows with the new topic first.
        timeline.onActivityResult(4, 1, null);
        waitFor(() -> rows(timeline).size() == 20 && timeline.adapter.getItem(0).title.equals("Cup final predictions"));
    }

    @Test
    public void theLongPressMenuSubscribesAndSharesThePressedRowAndASwipeReloadsTheSubscribedList() throws Exception {
        signIn("alice", "alice123");
        ForumModuleFragment module = openForum();
        ForumTopicFragment timeline = topics(module, 1);
        ForumTopicFragment subscribed = topics(module, 2);
        assertEquals("[forum:Results Talk, 201, 125]", loaded(subscribed).toString());
        assertEquals("301", loaded(timeline).get(0));
        ((ViewPager) module.getView().findViewById(R.id.pager)).setCurrentItem(1);
        // Long-pressing list position 1 opens a dialog titled with adapter item 0. Choosing
        // subscribe shows the subscribe icon on that visible row.
        AlertDialog menu = longPress(timeline, 1, R.id.menu_toggle_subscribe);
        assertEquals(timeline.adapter.getItem(0).title, shadowOf(menu).getTitle().toString());
        assertEquals(View.VISIBLE, timeline.listView.getChildAt(1).findViewById(R.id.subscribe_icon).getVisibility());
        // The subscription is confirmed through the service; any exception during the poll counts
        // as "not yet".
        waitFor(() -> {
            try {
                return app().forumManager.getSubscribedTopics(MODULE_ID, 0, 20).size() == 3;
            } catch (Exception e) {
                return false;
            }
        });
        // The subscribed list does not update by itself; onRefresh reloads it, and 301 then
        // appears after the forum row.
        subscribed.onRefresh();
        waitFor(() -> rows(subscribed).toString().equals("[forum:Results Talk, 301, 201, 125]"));

        longPress(timeline, 1, R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the topic title, a blank line, and then the topic's address on the
        // local stub server.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("How do I change my avatar\n\nhttp://127.0.0.1:"));
    }

    @Test
    public void scrollingUpHidesTheToolbarAndPlayerBarAndScrollingDownShowsThem() {
        ForumTopicFragment timeline = topics(openForum(), 1);
        loaded(timeline);
        // An upward scroll hides both the toolbar and the player bar; a downward scroll brings
        // both back.
        timeline.onUpOrCancelMotionEvent(ScrollState.UP);
        assertFalse(activity.isToolbarVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.player_bar).getVisibility());
        timeline.onUpOrCancelMotionEvent(ScrollState.DOWN);
        assertTrue(activity.isToolbarVisible());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.player_bar).getVisibility());
    }
}
