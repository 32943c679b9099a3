package forumserver;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.server.XmlRpcServerConfigImpl;
import org.apache.xmlrpc.webserver.WebServer;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the forum's server, which can't be had here: a small XML-RPC server on 127.0.0.1
 * that keeps a forum in memory, seeded from forum-data.txt, and answers the app's forum client by
 * computing each call from that data and from what earlier calls changed.
 * Run: ForumServer PORT [DATA_FILE]; port 0 takes a free one.
 */
public class ForumServer {
    static class User {
        String id, name, password, avatar;
    }

    static class Forum {
        String id, parentId, name, description;
        boolean subOnly;
    }

    static class Post {
        String authorId, content;
        Date time;
    }

    static class Topic {
        String id, forumId, kind, title;
        int views;
        final List<Post> posts = new ArrayList<>();

        Date lastTime() {
            return posts.get(posts.size() - 1).time;
        }
    }

    static class Conversation {
        String id, subject;
        List<String> userIds;
        final List<Post> messages = new ArrayList<>();
    }

    static class PrivateMessage {
        String toId, fromId, subject, content;
        Date time;
    }

    final Map<String, String> config = new HashMap<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<Forum> forums = new ArrayList<>();
    final Map<String, Topic> topics = new LinkedHashMap<>();
    final Map<String, Set<String>> read = new HashMap<>();
    final Map<String, Set<String>> subscribedTopics = new HashMap<>();
    final Map<String, Set<String>> subscribedForums = new HashMap<>();
    final Map<String, Conversation> conversations = new LinkedHashMap<>();
    final List<PrivateMessage> messages = new ArrayList<>();
    final Set<String> online = new HashSet<>();
    final Map<String, String> sessions = new HashMap<>();
    private WebServer webServer;

    public static void main(String[] args) throws Exception {
        Path data = args.length > 1 ? Paths.get(args[1]) : Paths.get("stubs/forum-server/forum-data.txt");
        ForumServer server = start(Integer.parseInt(args[0]), data);
        System.out.println("Forum server on http://127.0.0.1:" + server.getPort() + "/RPC2");
    }

    /** Loads the data file and starts serving on 127.0.0.1 at port (0 for a free one). */
    public static ForumServer start(int port, Path data) throws Exception {
        ForumServer server = new ForumServer();
        server.load(Files.readAllLines(data, StandardCharsets.UTF_8));
        server.webServer = new WebServer(port, InetAddress.getByName("127.0.0.1"));
        PropertyHandlerMapping mapping = new PropertyHandlerMapping();
        Handler handler = server.new Handler();
        mapping.setRequestProcessorFactoryFactory(type -> request -> handler);
        mapping.addHandler("forum", Handler.class);
        server.webServer.getXmlRpcServer().setHandlerMapping(mapping);
        ((XmlRpcServerConfigImpl) server.webServer.getXmlRpcServer().getConfig()).setEncoding("UTF-8");
        server.webServer.start();
        return server;
    }

    public int getPort() {
        return webServer.getPort();
    }

    public void stop() {
        webServer.shutdown();
    }

    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.ROOT).parse(text);
    }

    private static Post post(String authorId, String content, Date time) {
        Post post = new Post();
        post.authorId = authorId;
        post.content = content;
        post.time = time;
        return post;
    }

    private Set<String> set(Map<String, Set<String>> map, String key) {
        return map.computeIfAbsent(key, k -> new HashSet<>());
    }

    void load(List<String> lines) throws Exception {
        for (String line : lines) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "config":
                    config.put(f[1], f[2]);
                    break;
                case "user": {
                    User user = new User();
                    user.id = f[1];
                    user.name = f[2];
                    user.password = f[3];
                    user.avatar = f[4];
                    users.put(user.id, user);
                    break;
                }
                case "forum": {
                    Forum forum = new Forum();
                    forum.id = f[1];
                    forum.parentId = f[2];
                    forum.name = f[3];
                    forum.description = f[4];
                    forum.subOnly = Boolean.parseBoolean(f[5]);
                    forums.add(forum);
                    break;
                }
                case "topic": {
                    Topic topic = new Topic();
                    topic.id = f[1];
                    topic.forumId = f[2];
                    topic.kind = f[4];
                    topic.title = f[5];
                    topic.views = Integer.parseInt(f[8]);
                    topic.posts.add(post(userNamed(f[3]).id, f[6], date(f[7])));
                    topics.put(topic.id, topic);
                    break;
                }
                case "reply":
                    topics.get(f[1]).posts.add(post(userNamed(f[2]).id, f[3], date(f[4])));
                    break;
                case "read":
                    set(read, f[1]).add(f[2]);
                    break;
                case "subscribe":
                    set(subscribedTopics, f[1]).add(f[2]);
                    break;
                case "subscribeforum":
                    set(subscribedForums, f[1]).add(f[2]);
                    break;
                case "conversation": {
                    Conversation conversation = new Conversation();
                    conversation.id = f[1];
                    conversation.subject = f[2];
                    conversation.userIds = new ArrayList<>(Arrays.asList(f[3].split(",")));
                    conversations.put(conversation.id, conversation);
                    break;
                }
                case "message":
                    conversations.get(f[1]).messages.add(post(f[2], f[3], date(f[4])));
                    break;
                case "pm": {
                    PrivateMessage message = new PrivateMessage();
                    message.toId = f[1];
                    message.fromId = f[2];
                    message.subject = f[3];
                    message.content = f[4];
                    message.time = date(f[5]);
                    messages.add(message);
                    break;
                }
                case "online":
                    online.add(f[1]);
                    break;
                default:
                    throw new IllegalArgumentException("Unknown record: " + line);
            }
        }
    }

    /** A user's avatar address on this server, or "" for none. */
    String avatarUrl(User user) {
        return user.avatar.isEmpty() ? "" : "http://127.0.0.1:" + getPort() + "/avatars/" + user.avatar;
    }

    User userNamed(String name) {
        for (User user : users.values()) {
            if (user.name.equalsIgnoreCase(name)) return user;
        }
        return null;
    }

    /** The XML-RPC methods, each named forum.NAME; the first argument is the session, "" for a guest. */
    public class Handler {
        private String userId(String session) {
            synchronized (ForumServer.this) {
                return sessions.get(session);
            }
        }

        private Map<String, Object> result(boolean success, String message) {
            Map<String, Object> reply = new HashMap<>();
            reply.put("result", success);
            if (message != null) reply.put("message", message);
            return reply;
        }

        private Map<String, Object> signInNeeded() {
            return result(false, "Please sign in first.");
        }

        private boolean unread(String userId, Topic topic) {
            return userId != null && !set(read, userId).contains(topic.id);
        }

        private Map<String, Object> topicRow(String userId, Topic topic) {
            Post first = topic.posts.get(0);
            User author = users.get(first.authorId);
            Map<String, Object> row = new HashMap<>();
            row.put("forum_id", topic.forumId);
            row.put("topic_id", topic.id);
            row.put("topic_title", topic.title);
            row.put("topic_author_name", author.name);
            row.put("topic_author_username", author.name);
            row.put("topic_author_id", author.id);
            row.put("icon_url", avatarUrl(author));
            row.put("reply_number", topic.posts.size() - 1);
            row.put("view_number", topic.views);
            row.put("new_post", unread(userId, topic));
            row.put("is_subscribed", userId != null && set(subscribedTopics, userId).contains(topic.id));
            row.put("is_approved", true);
            String content = first.content;
            row.put("short_content", content.length() > 100 ? content.substring(0, 100) : content);
            row.put("post_time", first.time);
            row.put("last_reply_time", topic.lastTime());
            return row;
        }

        /** Topics matching the filter, newest activity first, from start to end (both included). */
        private Map<String, Object> page(String session, Predicate<Topic> filter, int start, int end) {
            synchronized (ForumServer.this) {
                String userId = userId(session);
                List<Topic> found = topics.values().stream().filter(filter)
                        .sorted(Comparator.comparing(Topic::lastTime).reversed()).collect(Collectors.toList());
                List<Object> rows = new ArrayList<>();
                for (int i = Math.max(0, start); i <= end && i < found.size(); i++) rows.add(topicRow(userId, found.get(i)));
                Map<String, Object> reply = result(true, null);
                reply.put("total_topic_num", found.size());
                reply.put("topics", rows.toArray());
                return reply;
            }
        }

        public Map<String, Object> getConfig(String session) {
            Map<String, Object> reply = new HashMap<>();
            for (Map.Entry<String, String> entry : config.entrySet()) {
                String value = entry.getValue();
                reply.put(entry.getKey(), value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value);
            }
            reply.put("site_url", "http://127.0.0.1:" + getPort());
            return reply;
        }

        private Object[] children(String userId, String parentId) {
            List<Object> nodes = new ArrayList<>();
            for (Forum forum : forums) {
                if (!forum.parentId.equals(parentId)) continue;
                Map<String, Object> node = forumRow(userId, forum);
                node.put("children", children(userId, forum.id));
                nodes.add(node);
            }
            return nodes.toArray();
        }

        private Map<String, Object> forumRow(String userId, Forum forum) {
            Map<String, Object> row = new HashMap<>();
            row.put("forum_id", forum.id);
            row.put("parent_id", forum.parentId);
            row.put("forum_name", forum.name);
            row.put("description", forum.description);
            row.put("sub_only", forum.subOnly);
            row.put("new_post", topics.values().stream().anyMatch(t -> t.forumId.equals(forum.id) && unread(userId, t)));
            return row;
        }

        public Object[] getForums(String session) {
            synchronized (ForumServer.this) {
                return children(userId(session), "-1");
            }
        }

        public Map<String, Object> login(String session, String name, String password) {
            synchronized (ForumServer.this) {
                User user = userNamed(name);
                if (user == null || !user.password.equals(password)) {
                    return result(false, "Wrong user name or password.");
                }
                String token = UUID.randomUUID().toString();
                sessions.put(token, user.id);
                online.add(user.id);
                Map<String, Object> reply = result(true, null);
                reply.put("session", token);
                reply.put("user_id", user.id);
                reply.put("user_name", user.name);
                reply.put("icon_url", avatarUrl(user));
                return reply;
            }
        }

        public Map<String, Object> register(String session, String name, String password, String email) {
            synchronized (ForumServer.this) {
                if (name.trim().isEmpty() || password.isEmpty()) return result(false, "A user name and a password are needed.");
                if (userNamed(name) != null) return result(false, "That user name is taken.");
                User user = new User();
                user.id = String.valueOf(users.size() + 1);
                user.name = name.trim();
                user.password = password;
                user.avatar = "";
                users.put(user.id, user);
                return result(true, null);
            }
        }

        public Map<String, Object> getTopics(String session, String forumId, int start, int end, String mode) {
            String kind = mode.equals("TOP") ? "sticky" : mode.equals("ANN") ? "ann" : "normal";
            return page(session, t -> t.forumId.equals(forumId) && t.kind.equals(kind), start, end);
        }

        public Map<String, Object> getLatestTopics(String session, int start, int end) {
            return page(session, t -> true, start, end);
        }

        public Map<String, Object> getUnreadTopics(String session, int start, int end) {
            String userId = userId(session);
            if (userId == null) return signInNeeded();
            return page(session, t -> unread(userId, t), start, end);
        }

        public Map<String, Object> getSubscribedTopics(String session, int start, int end) {
            String userId = userId(session);
            if (userId == null) return signInNeeded();
            return page(session, t -> set(subscribedTopics, userId).contains(t.id), start, end);
        }

        public Map<String, Object> getSubscribedForums(String session) {
            synchronized (ForumServer.this) {
                String userId = userId(session);
                if (userId == null) return signInNeeded();
                List<Object> rows = new ArrayList<>();
                for (Forum forum : forums) {
                    if (set(subscribedForums, userId).contains(forum.id)) rows.add(forumRow(userId, forum));
                }
                Map<String, Object> reply = result(true, null);
                reply.put("forums", rows.toArray());
                return reply;
            }
        }

        private User named(String userName, String userId) {
            User user = users.get(userId);
            return user != null ? user : userNamed(userName);
        }

        private boolean wrote(Topic topic, String userId, boolean first) {
            for (int i = first ? 0 : 1; i < (first ? 1 : topic.posts.size()); i++) {
                if (topic.posts.get(i).authorId.equals(userId)) return true;
            }
            return false;
        }

        public Map<String, Object> getParticipatedTopics(String session, String userName, String userId, int start, int end) {
            User user = named(userName, userId);
            if (user == null) return result(false, "No such user.");
            return page(session, t -> wrote(t, user.id, true) || wrote(t, user.id, false), start, end);
        }

        public Map<String, Object> getTopicsStartedBy(String session, String userName, String userId) {
            User user = named(userName, userId);
            if (user == null) return result(false, "No such user.");
            return page(session, t -> wrote(t, user.id, true), 0, Integer.MAX_VALUE - 1);
        }

        public Map<String, Object> getTopicsRepliedBy(String session, String userName, String userId) {
            User user = named(userName, userId);
            if (user == null) return result(false, "No such user.");
            return page(session, t -> wrote(t, user.id, false), 0, Integer.MAX_VALUE - 1);
        }

        /** Topics whose title or posts hold every word of the query. */
        public Map<String, Object> searchTopics(String session, String query, int start, int end) {
            String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
            return page(session, t -> {
                StringBuilder text = new StringBuilder(t.title);
                for (Post post : t.posts) text.append(' ').append(post.content);
                String haystack = text.toString().toLowerCase(Locale.ROOT);
                return Arrays.stream(words).allMatch(haystack::contains);
            }, start, end);
        }

        private Map<String, Object> subscription(String session, String topicId, boolean subscribe) {
            synchronized (ForumServer.this) {
                String userId = userId(session);
                if (userId == null) return signInNeeded();
                if (!topics.containsKey(topicId)) return result(false, "No such topic.");
                if (subscribe) set(subscribedTopics, userId).add(topicId);
                else set(subscribedTopics, userId).remove(topicId);
                return result(true, null);
            }
        }

        public Map<String, Object> subscribeTopic(String session, String topicId) {
            return subscription(session, topicId, true);
        }

        public Map<String, Object> unsubscribeTopic(String session, String topicId) {
            return subscription(session, topicId, false);
        }

        public Map<String, Object> newTopic(String session, String forumId, String subject, String body) {
            synchronized (ForumServer.this) {
                String userId = userId(session);
                if (userId == null) return signInNeeded();
                if (subject.trim().isEmpty()) return result(false, "A subject is needed.");
                Topic topic = new Topic();
                topic.id = String.valueOf(topics.keySet().stream().mapToInt(Integer::parseInt).max().orElse(0) + 1);
                topic.forumId = forumId;
                topic.kind = "normal";
                topic.title = subject.trim();
                topic.posts.add(post(userId, body, new Date()));
                topics.put(topic.id, topic);
                set(read, userId).add(topic.id);
                Map<String, Object> reply = result(true, null);
                reply.put("topic_id", topic.id);
                return reply;
            }
        }

        private Map<String, Object> participants(Conversation conversation) {
            Map<String, Object> rows = new HashMap<>();
            for (String id : conversation.userIds) {
                User user = users.get(id);
                Map<String, Object> row = new HashMap<>();
                row.put("username", user.name.getBytes(StandardCharsets.UTF_8));
                row.put("icon_url", avatarUrl(user));
                rows.put(id, row);
            }
            return rows;
        }

        public Map<String, Object> getConversations(String session, int start, int end) {
            synchronized (ForumServer.this) {
                String userId = userId(session);
                if (userId == null) return signInNeeded();
                List<Conversation> mine = conversations.values().stream()
                        .filter(c -> c.userIds.contains(userId) && !c.messages.isEmpty())
                        .sorted(Comparator.comparing((Conversation c) -> c.messages.get(c.messages.size() - 1).time).reversed())
                        .collect(Collectors.toList());
                List<Object> rows = new ArrayList<>();
                for (int i = Math.max(0, start); i <= end && i < mine.size(); i++) {
                    Conversation conversation = mine.get(i);
                    Post last = conversation.messages.get(conversation.messages.size() - 1);
                    Map<String, Object> row = new HashMap<>();
                    row.put("conv_id", conversation.id);
                    row.put("conv_subject", conversation.subject);
                    row.put("last_user_id", last.authorId);
                    row.put("last_conv_time", last.time);
                    row.put("participants", participants(conversation));
                    rows.add(row);
                }
                Map<String, Object> reply = result(true, null);
                reply.put("list", rows.toArray());
                return reply;
            }
        }

        private Map<String, Object> messageRow(String fromId, String subject, String content, Date time) {
            Map<String, Object> row = new HashMap<>();
            row.put("author", users.get(fromId).name);
            row.put("subject", subject);
            row.put("content", content);
            row.put("time", time);
            return row;
        }

        public Map<String, Object> getMessages(String session, String conversationId) {
            synchronized (ForumServer.this) {
                String userId = userId(session);
                if (userId == null) return signInNeeded();
                Conversation conversation = conversations.get(conversationId);
                if (conversation == null || !conversation.userIds.contains(userId)) return result(false, "No such conversation.");
                List<Object> rows = new ArrayList<>();
                for (Post post : conversation.messages) rows.add(messageRow(post.authorId, conversation.subject, post.content, post.time));
                Map<String, Object> reply = result(true, null);
                reply.put("list", rows.toArray());
                return reply;
            }
        }

        public Map<String, Object> newConversation(String session, Object[] recipients, String subject, String body) {
            synchronized (ForumServer.this) {
                String userId = userId(session);
                if (userId == null) return signInNeeded();
                Conversation conversation = new Conversation();
                conversation.userIds = new ArrayList<>();
                conversation.userIds.add(userId);
                for (Object name : recipients) {
                    User user = userNamed(name.toString().trim());
                    if (user == null) return result(false, "No such user: " + name);
                    if (!conversation.userIds.contains(user.id)) conversation.userIds.add(user.id);
                }
                if (conversation.userIds.size() < 2) return result(false, "A recipient is needed.");
                conversation.id = String.valueOf(500 + conversations.size() + 1);
                conversation.subject = subject.trim();
                conversation.messages.add(post(userId, body, new Date()));
                conversations.put(conversation.id, conversation);
                Map<String, Object> reply = result(true, null);
                reply.put("conv_id", conversation.id);
                return reply;
            }
        }

        public Map<String, Object> getInbox(String session) {
            synchronized (ForumServer.this) {
                String userId = userId(session);
                if (userId == null) return signInNeeded();
                List<Object> rows = new ArrayList<>();
                messages.stream().filter(m -> m.toId.equals(userId)).sorted(Comparator.comparing((PrivateMessage m) -> m.time).reversed())
                        .forEach(m -> rows.add(messageRow(m.fromId, m.subject, m.content, m.time)));
                Map<String, Object> reply = result(true, null);
                reply.put("list", rows.toArray());
                return reply;
            }
        }

        public Map<String, Object> getOnlineUsers(String session) {
            synchronized (ForumServer.this) {
                List<Object> rows = new ArrayList<>();
                for (User user : users.values()) {
                    if (!online.contains(user.id)) continue;
                    Map<String, Object> row = new HashMap<>();
                    row.put("user_id", user.id);
                    row.put("user_name", user.name);
                    row.put("icon_url", avatarUrl(user));
                    rows.add(row);
                }
                Map<String, Object> reply = result(true, null);
                reply.put("list", rows.toArray());
                return reply;
            }
        }

        public Map<String, Object> getStatistics(String session) {
            synchronized (ForumServer.this) {
                Set<String> posters = new HashSet<>();
                int posts = 0;
                for (Topic topic : topics.values()) {
                    posts += topic.posts.size();
                    for (Post post : topic.posts) posters.add(post.authorId);
                }
                Map<String, Object> reply = result(true, null);
                reply.put("total_threads", topics.size());
                reply.put("total_posts", posts);
                reply.put("total_members", users.size());
                reply.put("active_members", posters.size());
                reply.put("total_online", online.size());
                reply.put("guest_online", Integer.parseInt(config.getOrDefault("guests_online", "0")));
                return reply;
            }
        }
    }
}
