/*
 * Tests ForumService calls directly against the stub forum, with no UI involved. They cover topic
 * paging and the sticky and announcement modes, loading config and the forum tree, sign-in,
 * subscriptions and the subscribed-forum cache, and statistics. The client is the app's own
 * forumManager, so sign-in done through the shared signIn helper is visible to it.
 */
package app.forum.service;

import static app.forum.StubForum.MODULE_ID;
import static app.forum.StubForum.app;
import static app.forum.StubForum.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.forum.StubForum;
import app.forum.data.model.ForumList;
import app.forum.data.model.Topic;
import app.forum.model.forum.StatisticsPayload;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ForumServiceTest extends StubForum {
    private ForumService forum;

    /**
     * The client is fetched again before each test so every test uses the current app's instance.
     */
    @Before
    public void useTheAppsForumClient() {
        forum = app().forumManager;
    }

    private static List<String> ids(List<Topic> topics) {
        List<String> ids = new ArrayList<>();
        for (Topic topic : topics) ids.add(topic.topicId);
        return ids;
    }

    @Test
    public void forumTopicsComeInPagesOfTheGivenSizeAndModesPickStickiesAndAnnouncements() throws Exception {
        // Forum 11 holds 25 ordinary topics, newest first. Page 0 of size 20 runs from 125, and
        // page 1 returns the remaining 5, ending at 101.
        List<Topic> first = forum.getTopics(MODULE_ID, "11", 0, 20, "");
        List<Topic> second = forum.getTopics(MODULE_ID, "11", 1, 20, "");
        assertEquals(20, first.size());
        assertEquals(5, second.size());
        assertEquals("125", first.get(0).topicId);
        assertEquals("101", second.get(4).topicId);
        // The mode argument picks the subset: an empty mode gives ordinary topics, TOP gives
        // stickies, and ANN gives announcements.
        assertEquals("[3, 2]", ids(forum.getTopics(MODULE_ID, "11", 0, 20, "TOP")).toString());
        assertEquals("[1]", ids(forum.getTopics(MODULE_ID, "11", 0, 20, "ANN")).toString());
    }

    @Test
    public void configAndForumTreeAreLoadedIntoTheModulesForumList() throws Exception {
        // Config is loaded before the forum tree. The list then reports statistics enabled and
        // holds six forums with parent links and sub-only flags.
        forum.loadConfig(MODULE_ID);
        forum.loadInfo(MODULE_ID);
        ForumList list = forum.getForumList(MODULE_ID);
        assertTrue(list.isStatisticsEnabled());
        assertEquals(6, list.forums.size());
        assertEquals("1", forum.getForumEntry(MODULE_ID, "12").parentId);
        assertTrue(forum.getForumEntry(MODULE_ID, "3").isSubOnly);
    }

    @Test
    public void signInChecksThePasswordAndFillsTheAccount() throws Exception {
        // logIn only records the credentials; signIn(MODULE_ID) uses them. A wrong password
        // returns a failed result with a message and leaves the account null.
        forum.logIn("alice", "wrong");
        ForumService.ActionResult failed = forum.signIn(MODULE_ID);
        assertFalse(failed.success);
        assertEquals("Wrong user name or password.", failed.message);
        assertNull(forum.getForumList(MODULE_ID).account);

        signIn("alice", "alice123");
        assertEquals("alice", forum.getForumList(MODULE_ID).account.userName);
        // A page size of 50 fits all 28 unread topics in one page.
        assertEquals(28, forum.getUnreadTopics(MODULE_ID, 0, 50).size());
    }

    @Test
    public void subscribingAddsTheTopicToTheSubscribedListAndUnsubscribingRemovesIt() throws Exception {
        // Subscribing fails for a guest. After sign-in, topic 101 is added after the two topics
        // already subscribed.
        assertFalse(forum.subscribeTopic(MODULE_ID, "101").success);
        signIn("alice", "alice123");
        assertTrue(forum.subscribeTopic(MODULE_ID, "101").success);
        assertEquals("[201, 125, 101]", ids(forum.getSubscribedTopics(MODULE_ID, 0, 20)).toString());
        assertTrue(forum.unsubscribeTopic(MODULE_ID, "101").success);
        assertEquals("[201, 125]", ids(forum.getSubscribedTopics(MODULE_ID, 0, 20)).toString());

        // The subscribed forums come from a cache that loadSubscribedForums fills. Clearing the
        // cache leaves null rather than an empty list.
        forum.loadSubscribedForums(MODULE_ID);
        assertEquals("Results Talk", forum.getSubscribedForums(MODULE_ID).get(0).name);
        forum.clearSubscribedCache(MODULE_ID);
        assertNull(forum.getSubscribedForums(MODULE_ID));
    }

    @Test
    public void statisticsAreCountedFromTheForumsData() {
        // Failure is reported through the result's success flag rather than an exception, and the
        // counts are whatever the stub's data yields.
        ForumService.ApiResult<StatisticsPayload> result = forum.fetchStatistics(MODULE_ID);
        assertTrue(result.success);
        assertEquals(Integer.valueOf(32), result.payload.threads);
        assertEquals(Integer.valueOf(36), result.payload.posts);
        assertEquals(Integer.valueOf(4), result.payload.members);
        assertEquals(Integer.valueOf(2), result.payload.totalOnline);
        assertEquals(Integer.valueOf(3), result.payload.guestOnline);
    }
}
