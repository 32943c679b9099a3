/*
 * Forum client shared by the app: every request goes through call, which builds an XML-RPC client
 * for the module's forumUrl and puts the module's session token, or an empty string, first in the
 * arguments of forum.<method>. Replies are maps read through small helpers that turn byte arrays
 * into strings, missing flags into false and missing numbers into 0. The load methods write into
 * the module's ForumList and throw on failure, while the action methods wrap the reply in an
 * ActionResult or ApiResult and turn exceptions into a failed result. One pair of credentials
 * serves every module through logIn and signIn; resetForum clears them.
 */
package app.forum.service;

import app.forum.data.model.ForumAccount;
import app.forum.data.model.ForumEntry;
import app.forum.data.model.ForumList;
import app.forum.data.model.Topic;
import app.forum.model.Conversation;
import app.forum.model.ConversationPage;
import app.forum.model.ForumMessage;
import app.forum.model.forum.StatisticsPayload;
import app.util.LogUtils;

import com.appyet.context.ApplicationContext;
import com.appyet.data.Module;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * The forum client: XML-RPC calls to the address that each forum module's setting gives, and one
 * ForumList per module holding what was loaded.
 */
public class ForumService {
    /**
     * success and message come from the reply's result and message; payload is set only when
     * success is true.
     */
    public static class ApiResult<T> {
        public boolean success;
        public String message;
        public T payload;
    }

    public static class ActionResult {
        public boolean success;
        public String message;
    }

    private final ApplicationContext appContext;
    /**
     * Both maps are used only under this object's lock: getForumList and resetForum are
     * synchronized, and call and signIn touch sessions inside synchronized blocks.
     */
    private final Map<Long, ForumList> forumLists = new HashMap<>();
    /**
     * The session token from each module's last successful signIn; a module without one sends an
     * empty session.
     */
    private final Map<Long, String> sessions = new HashMap<>();
    /**
     * Kept for all modules alike until resetForum clears them.
     */
    private String userName;
    private String password;
    private String searchEngine;
    private String customSearchEngine;

    public ForumService(ApplicationContext appContext) {
        this.appContext = appContext;
    }

    /**
     * Creates the ForumList on first request, so every caller for one module gets the same
     * instance.
     */
    public synchronized ForumList getForumList(long moduleId) {
        ForumList forumList = forumLists.get(moduleId);
        if (forumList == null) {
            forumList = new ForumList(moduleId);
            forumLists.put(moduleId, forumList);
        }
        return forumList;
    }

    /** The web address of a topic on the forum's site. */
    public static String getTopicUrl(ForumList forumList, String topicId, String title, String forumId, boolean isAnnouncement) {
        // Without a config the address starts with the path; with site_url S, topic 12 in forum 3
        // gives S/topic/12?forum=3, and an announcement uses /announcement/ instead of /topic/.
        String site = forumList.config == null ? "" : String.valueOf(forumList.config.get("site_url"));
        return site + (isAnnouncement ? "/announcement/" : "/topic/") + topicId + "?forum=" + forumId;
    }

    /**
     * A new client is built for each request, with a 10-second connection timeout and a 20-second
     * reply timeout.
     */
    private Object call(long moduleId, String method, Object... params) throws Exception {
        Module module = appContext.dataManager.getModule(moduleId);
        XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
        config.setServerURL(new URL(module.forumUrl));
        config.setConnectionTimeout(10000);
        config.setReplyTimeout(20000);
        XmlRpcClient client = new XmlRpcClient();
        client.setConfig(config);
        Object[] args = new Object[params.length + 1];
        String session;
        // Read under the lock, since signIn and resetForum change the map from other threads.
        synchronized (this) {
            session = sessions.get(moduleId);
        }
        // For example, params (a, b) are sent as (session or "", a, b).
        args[0] = session == null ? "" : session;
        System.arraycopy(params, 0, args, 1, params.length);
        return client.execute("forum." + method, args);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object value) {
        return (Map<String, Object>) value;
    }

    private static String string(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // XML-RPC base64 values arrive as byte[] and are decoded with the platform charset; other
        // values use toString.
        if (value instanceof byte[]) return new String((byte[]) value);
        return value == null ? null : value.toString();
    }

    private static boolean flag(Map<String, Object> map, String key) {
        return Boolean.TRUE.equals(map.get(key));
    }

    private static int number(Map<String, Object> map, String key) {
        Object value = map.get(key);
        // Only an Integer counts; a missing value or one of another type gives 0.
        return value instanceof Integer ? (Integer) value : 0;
    }

    private static ActionResult action(Map<String, Object> reply) {
        ActionResult result = new ActionResult();
        result.success = flag(reply, "result");
        result.message = string(reply, "message");
        return result;
    }

    private static ActionResult failure(Exception e) {
        ActionResult result = new ActionResult();
        // Only an XmlRpcException's message is passed on; other exceptions leave the message null,
        // and success stays false either way.
        result.message = e instanceof XmlRpcException ? e.getMessage() : null;
        return result;
    }

    public void loadConfig(long moduleId) throws Exception {
        // The whole reply map becomes the config that ForumList's flags read.
        Map<String, Object> config = map(call(moduleId, "getConfig"));
        getForumList(moduleId).config = config;
    }

    /** Loads the forum tree. */
    public void loadInfo(long moduleId) throws Exception {
        Object[] tree = (Object[]) call(moduleId, "getForums");
        List<ForumEntry> forums = new ArrayList<>();
        // flatten walks the tree depth-first, giving the top nodes parentId "-1" and every child
        // its parent's forum_id in place of any parent_id from the server.
        flatten(tree, "-1", forums);
        ForumList forumList = getForumList(moduleId);
        // Both are assigned only after the walk has finished, so a failed call or cast leaves the
        // previous tree in place.
        forumList.forums = forums;
        forumList.info = tree;
    }

    private static void flatten(Object[] nodes, String parentId, List<ForumEntry> out) {
        for (Object node : nodes) {
            Map<String, Object> item = map(node);
            ForumEntry entry = forum(item);
            entry.parentId = parentId;
            out.add(entry);
            // For example, a tree [A with children [B]] yields A with parent "-1" and then B with
            // A's id, so a parent always comes before its children.
            if (item.get("children") != null) flatten((Object[]) item.get("children"), entry.id, out);
        }
    }

    private static ForumEntry forum(Map<String, Object> item) {
        ForumEntry entry = new ForumEntry();
        entry.id = string(item, "forum_id");
        entry.parentId = string(item, "parent_id");
        entry.name = string(item, "forum_name");
        entry.description = string(item, "description");
        entry.logoUrl = string(item, "logo_url");
        entry.isNew = flag(item, "new_post");
        entry.isSubOnly = flag(item, "sub_only");
        return entry;
    }

    /** The forum with that id, or null. */
    public ForumEntry getForumEntry(long moduleId, String forumId) {
        for (ForumEntry entry : getForumList(moduleId).forums) {
            // A linear search of the flattened list, in which the first match wins.
            if (entry.id.equals(forumId)) return entry;
        }
        return null;
    }

    public synchronized boolean isLoggedIn() {
        // True when credentials are kept, even if no module holds a session yet.
        return userName != null && password != null;
    }

    /** Keeps the credentials that signIn uses. */
    public synchronized void logIn(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    /** Signs in to the module's forum with the kept credentials and fills its account. */
    public ActionResult signIn(long moduleId) {
        // Without credentials it returns a failed result with no message and makes no request.
        if (!isLoggedIn()) return new ActionResult();
        try {
            // The credentials follow the session slot that call puts first.
            Map<String, Object> reply = map(call(moduleId, "login", userName, password));
            ActionResult result = action(reply);
            if (result.success) {
                ForumAccount account = new ForumAccount();
                account.userId = string(reply, "user_id");
                account.userName = string(reply, "user_name");
                account.avatarUrl = string(reply, "icon_url");
                // Stored under the lock so that call on another thread sends it with the next
                // request.
                synchronized (this) {
                    sessions.put(moduleId, string(reply, "session"));
                }
                // The account is set only on success; a failed login leaves the earlier account in
                // place.
                getForumList(moduleId).account = account;
            }
            return result;
        } catch (Exception e) {
            // Any exception becomes a failed ActionResult, so signIn never throws.
            return failure(e);
        }
    }

    /** Forgets what was loaded for the module, its session and the kept credentials. */
    public synchronized boolean resetForum(long moduleId) {
        ForumList forumList = getForumList(moduleId);
        forumList.config = null;
        forumList.info = null;
        forumList.forums = new ArrayList<>();
        forumList.account = null;
        // Clearing subscribedForums makes the next loadSubscribedForums fetch again.
        forumList.subscribedForums = null;
        sessions.remove(moduleId);
        // The credentials are shared, so resetting one module also stops signIn for every other
        // module until logIn runs again.
        userName = null;
        password = null;
        return true;
    }

    /** Loads the config and forums of every forum module again. */
    public void reload() {
        // Failures are logged per module, so one unreachable forum does not stop the others from
        // reloading; accounts and sessions are left as they are.
        for (Module module : appContext.dataManager.getModules()) {
            if (!"Forum".equals(module.type)) continue;
            try {
                loadConfig(module.id);
                loadInfo(module.id);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    public synchronized boolean isSearchEngineSet() {
        // Only the first engine decides this; the custom one may still be null.
        return searchEngine != null;
    }

    public synchronized void setSearchEngines(String searchEngine, String customSearchEngine) {
        this.searchEngine = searchEngine;
        this.customSearchEngine = customSearchEngine;
    }

    private List<Topic> topics(Map<String, Object> reply) {
        List<Topic> topics = new ArrayList<>();
        // A reply without topics gives an empty list rather than an error.
        Object[] list = (Object[]) reply.get("topics");
        if (list == null) return topics;
        for (Object value : list) {
            Map<String, Object> item = map(value);
            Topic topic = new Topic();
            topic.forumId = string(item, "forum_id");
            topic.topicId = string(item, "topic_id");
            topic.title = string(item, "topic_title");
            topic.authorName = string(item, "topic_author_name");
            topic.authorUserName = string(item, "topic_author_username");
            topic.authorId = string(item, "topic_author_id");
            topic.replyCount = number(item, "reply_number");
            topic.viewCount = number(item, "view_number");
            topic.likeCount = number(item, "like_count");
            topic.isNew = flag(item, "new_post");
            topic.isClosed = flag(item, "is_closed");
            topic.isDeleted = flag(item, "is_deleted");
            topic.isSubscribed = flag(item, "is_subscribed");
            topic.isApproved = flag(item, "is_approved");
            topic.shortContent = string(item, "short_content");
            topic.avatarUrl = string(item, "icon_url");
            // Dates arrive as XML-RPC dateTime values and are cast directly, so a missing one
            // stays null.
            topic.postTime = (Date) item.get("post_time");
            topic.lastReplyTime = (Date) item.get("last_reply_time");
            topics.add(topic);
        }
        return topics;
    }

    /** Start and end index of a page, the end included. */
    private static Object[] range(int page, int pageSize) {
        // Pages count from 0: page 2 of size 20 asks for 40 through 59.
        return new Object[]{page * pageSize, page * pageSize + pageSize - 1};
    }

    /** A page of a forum's topics; mode "TOP" gives its stickies, "ANN" its announcements. */
    public List<Topic> getTopics(long moduleId, String forumId, int page, int pageSize, String mode) throws Exception {
        Object[] r = range(page, pageSize);
        return topics(map(call(moduleId, "getTopics", forumId, r[0], r[1], mode)));
    }

    public List<Topic> getSubscribedTopics(long moduleId, int page, int pageSize) throws Exception {
        Object[] r = range(page, pageSize);
        return topics(map(call(moduleId, "getSubscribedTopics", r[0], r[1])));
    }

    /** Loads the subscribed forums unless they are cached. */
    public void loadSubscribedForums(long moduleId) throws Exception {
        ForumList forumList = getForumList(moduleId);
        // A cached list, even an empty one, skips the request; clearSubscribedCache or resetForum
        // makes the next call fetch again.
        if (forumList.subscribedForums != null) return;
        List<ForumEntry> forums = new ArrayList<>();
        // These entries are parsed by forum alone, so their parentId is the server's parent_id and
        // not one set by flatten.
        for (Object value : (Object[]) map(call(moduleId, "getSubscribedForums")).get("forums")) {
            forums.add(forum(map(value)));
        }
        forumList.subscribedForums = forums;
    }

    public List<ForumEntry> getSubscribedForums(long moduleId) {
        // Null until loadSubscribedForums has run.
        return getForumList(moduleId).subscribedForums;
    }

    public void clearSubscribedCache(long moduleId) {
        getForumList(moduleId).subscribedForums = null;
    }

    public List<Topic> getParticipatedTopics(long moduleId, int page, int pageSize, String userName, String userId) throws Exception {
        Object[] r = range(page, pageSize);
        // A null user name or id is sent as an empty string, since plain XML-RPC has no null
        // value.
        return topics(map(call(moduleId, "getParticipatedTopics", nonNull(userName), nonNull(userId), r[0], r[1])));
    }

    public List<Topic> getUnreadTopics(long moduleId, int page, int pageSize) throws Exception {
        Object[] r = range(page, pageSize);
        return topics(map(call(moduleId, "getUnreadTopics", r[0], r[1])));
    }

    public List<Topic> getTimelineTopics(long moduleId, int page, int pageSize) throws Exception {
        Object[] r = range(page, pageSize);
        // The timeline comes from the server's getLatestTopics.
        return topics(map(call(moduleId, "getLatestTopics", r[0], r[1])));
    }

    public List<Topic> searchTopics(long moduleId, int page, int pageSize, String query) throws Exception {
        Object[] r = range(page, pageSize);
        return topics(map(call(moduleId, "searchTopics", nonNull(query), r[0], r[1])));
    }

    /** Calls method and, when the reply says it went through, reads its payload with parse. */
    private <T> ApiResult<T> fetch(long moduleId, String method, Function<Map<String, Object>, T> parse, Object... params) {
        // Unlike the list methods above, which throw, fetch catches every exception and returns a
        // result with success false and the message that failure keeps.
        ApiResult<T> result = new ApiResult<>();
        try {
            Map<String, Object> reply = map(call(moduleId, method, params));
            result.success = flag(reply, "result");
            result.message = string(reply, "message");
            // parse runs only when the reply's result is true, so payload stays null on any
            // refusal.
            if (result.success) result.payload = parse.apply(reply);
        } catch (Exception e) {
            result.message = failure(e).message;
        }
        return result;
    }

    private ApiResult<List<Topic>> userTopics(long moduleId, String method, String userName, String userId) {
        // Both the user name and the id are sent, with empty strings standing for those not given.
        return fetch(moduleId, method, this::topics, nonNull(userName), nonNull(userId));
    }

    public ApiResult<List<Topic>> getTopicsStartedBy(long moduleId, String userName, String userId) {
        return userTopics(moduleId, "getTopicsStartedBy", userName, userId);
    }

    public ApiResult<List<Topic>> getTopicsRepliedBy(long moduleId, String userName, String userId) {
        return userTopics(moduleId, "getTopicsRepliedBy", userName, userId);
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Wraps the reply in an ActionResult and catches every exception, so the action methods that
     * use it never throw.
     */
    private ActionResult act(long moduleId, String method, Object... params) {
        try {
            return action(map(call(moduleId, method, params)));
        } catch (Exception e) {
            return failure(e);
        }
    }

    public ActionResult subscribeTopic(long moduleId, String topicId) {
        return act(moduleId, "subscribeTopic", topicId);
    }

    public ActionResult unsubscribeTopic(long moduleId, String topicId) {
        return act(moduleId, "unsubscribeTopic", topicId);
    }

    /** A page of the signed-in user's conversations. */
    public ApiResult<ConversationPage> getConversations(long moduleId, int page, int pageSize) {
        Object[] r = range(page, pageSize);
        // Each list entry's conv_id, last_user_id, last_conv_time, conv_subject and participants
        // go to the conversation's fields, with participants kept as the raw map.
        return fetch(moduleId, "getConversations", reply -> {
            ConversationPage conversations = new ConversationPage();
            conversations.d = new ArrayList<>();
            for (Object value : (Object[]) reply.get("list")) {
                Map<String, Object> item = map(value);
                Conversation conversation = new Conversation();
                conversation.a = string(item, "conv_id");
                conversation.f = string(item, "last_user_id");
                conversation.g = (Date) item.get("last_conv_time");
                conversation.h = string(item, "conv_subject");
                conversation.l = map(item.get("participants"));
                conversations.d.add(conversation);
            }
            return conversations;
        }, r[0], r[1]);
    }

    public ApiResult<StatisticsPayload> fetchStatistics(long moduleId) {
        return fetch(moduleId, "getStatistics", reply -> {
            StatisticsPayload payload = new StatisticsPayload();
            // A direct cast to Integer leaves a missing figure null rather than 0.
            payload.threads = (Integer) reply.get("total_threads");
            payload.posts = (Integer) reply.get("total_posts");
            payload.members = (Integer) reply.get("total_members");
            payload.activeMembers = (Integer) reply.get("active_members");
            payload.totalOnline = (Integer) reply.get("total_online");
            payload.guestOnline = (Integer) reply.get("guest_online");
            return payload;
        });
    }

    /** Registers a user on the module's forum. */
    public ActionResult register(long moduleId, String userName, String password, String email) {
        return act(moduleId, "register", nonNull(userName), nonNull(password), nonNull(email));
    }

    public ActionResult newTopic(long moduleId, String forumId, String subject, String body) {
        return act(moduleId, "newTopic", nonNull(forumId), nonNull(subject), nonNull(body));
    }

    /** Starts a conversation with the users named in recipients. */
    public ActionResult newConversation(long moduleId, List<String> recipients, String subject, String body) {
        // recipients must not be null: toArray runs before act, outside its catch; the names are
        // sent as an XML-RPC array.
        return act(moduleId, "newConversation", recipients.toArray(), nonNull(subject), nonNull(body));
    }

    private ApiResult<List<ForumMessage>> messages(long moduleId, String method, Object... params) {
        // Shared by getMessages and getInbox, which differ only in the method called and its
        // arguments.
        return fetch(moduleId, method, reply -> {
            List<ForumMessage> messages = new ArrayList<>();
            for (Object value : (Object[]) reply.get("list")) {
                Map<String, Object> item = map(value);
                ForumMessage message = new ForumMessage();
                message.author = string(item, "author");
                message.subject = string(item, "subject");
                message.content = string(item, "content");
                message.time = (Date) item.get("time");
                messages.add(message);
            }
            return messages;
        }, params);
    }

    /** The messages of a conversation, oldest first. */
    public ApiResult<List<ForumMessage>> getMessages(long moduleId, String conversationId) {
        return messages(moduleId, "getMessages", conversationId);
    }

    /** The signed-in user's private messages, newest first. */
    public ApiResult<List<ForumMessage>> getInbox(long moduleId) {
        return messages(moduleId, "getInbox");
    }

    public ApiResult<List<ForumAccount>> getOnlineUsers(long moduleId) {
        return fetch(moduleId, "getOnlineUsers", reply -> {
            List<ForumAccount> users = new ArrayList<>();
            // Each list entry becomes a ForumAccount with the same keys signIn reads.
            for (Object value : (Object[]) reply.get("list")) {
                Map<String, Object> item = map(value);
                ForumAccount user = new ForumAccount();
                user.userId = string(item, "user_id");
                user.userName = string(item, "user_name");
                user.avatarUrl = string(item, "icon_url");
                users.add(user);
            }
            return users;
        });
    }
}
