/*
 * Robolectric tests that treat the forum module's pager as a whole. They check three things: a
 * toolbar refresh and a long-press menu act only on the topic page currently shown; credentials
 * stored for the module sign a returning user in before the tabs are built; and signing in from a
 * topic list rebuilds the tabs once the activity resumes. Each test drives the module through
 * helpers inherited from StubForum and reads fragment fields directly.
 */
package app.forum.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.forum.StubForum;
import app.forum.data.model.ForumList;

import com.appyet.activity.forum.ForumSignInActivity;
import com.e.win.win.the.prediction.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForumModuleTest extends StubForum {
    @Test
    public void aToolbarItemAndALongPressItemActOnceOnThePageShown() {
        signIn("alice", "alice123");
        ForumModuleFragment module = openForum();
        ForumTopicFragment timeline = topics(module, 1);
        ForumTopicFragment subscribed = topics(module, 2);
        loaded(timeline);
        loaded(subscribed);
        ((ViewPager) module.getView().findViewById(R.id.pager)).setCurrentItem(2);
        Menu toolbar = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The refresh item may not be in the toolbar menu yet, so the test waits for it before
        // invoking it.
        waitFor(() -> toolbar.findItem(R.id.menu_refresh) != null);
        // The load tasks are captured before the refresh so identity can be compared afterwards.
        // An unchanged timeline task and a replaced subscribed task mean only the shown page
        // started a new load.
        Object timelineLoad = timeline.loadTask;
        Object subscribedLoad = subscribed.loadTask;
        toolbar.performIdentifierAction(R.id.menu_refresh, 0);
        assertSame(timelineLoad, timeline.loadTask);
        assertNotSame(subscribedLoad, subscribed.loadTask);
        // Three rows is the subscribed list's full content, one forum row plus two topics, so the
        // reload has finished.
        waitFor(() -> rows(subscribed).size() == 3);

        // List position 2 maps to adapter item 1, the same one-position offset the other
        // long-press tests show.
        longPress(subscribed, 2, R.id.menu_share);
        // The share intent arrives wrapped in a chooser, so the real share is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(subscribed.adapter.getItem(1).title, share.getStringExtra(Intent.EXTRA_SUBJECT));
        // A second started activity would mean the share fired on more than one page.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aReturningUserIsSignedInWithTheStoredCredentialsBeforeThePagesAreBuilt() {
        // Name and password are saved against the module's ForumList instead of calling signIn.
        // The five signed-in tabs then prove the stored credentials were used while the module was
        // being built.
        ForumList forum = app().forumManager.getForumList(MODULE_ID);
        app().preferences.saveFileKey(forum, "alice");
        app().preferences.savePassword(forum, "alice123");
        openForum();
        assertEquals("[Forums, Timeline, Subscribed, Unread, Account]", tabs().toString());
    }

    @Test
    public void aSignInFromATopicListRebuildsTheModuleOnReturn() {
        ForumTopicFragment timeline = topics(openForum(), 1);
        loaded(timeline);
        // As a guest, the floating button starts the sign-in activity; that started intent is used
        // to build the form below.
        timeline.floatingButton.performClick();
        ForumSignInActivity form = Robolectric.buildActivity(ForumSignInActivity.class, shadowOf(app()).getNextStartedActivity()).setup().get();
        form.fields[0].setText("alice");
        form.fields[1].setText("alice123");
        form.send();
        waitFor(form::isFinishing);
        // Pausing and resuming the main activity is the return from the sign-in form, which is
        // when the module is expected to rebuild with the signed-in tabs.
        controller.pause().resume();
        shownModule();
        assertEquals("[Forums, Timeline, Subscribed, Unread, Account]", tabs().toString());
    }
}
