/*
 * A per-module cache that ForumService fills and the fragments read: config and info start null
 * and are set by the loads, forums is replaced whole by each loadInfo, and a non-null account
 * means signed in. Every feature flag reads config through configFlag, so before the config is
 * loaded each feature reports off.
 */
package app.forum.data.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What was loaded from one forum module's server.
 */
public class ForumList {
    public final long moduleId;
    /** The server's config, null until loaded. */
    public Map<String, Object> config;
    /** The forum tree as the server sent it, null until loaded. */
    public Object[] info;
    /** The forums of the tree, flattened. */
    public List<ForumEntry> forums = new ArrayList<>();
    /** The signed-in user, null for a guest. */
    public ForumAccount account;
    /** The subscribed forums, null until loaded or after the cache is cleared. */
    public List<ForumEntry> subscribedForums;

    public ForumList(long moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isSignedIn() {
        return account != null;
    }

    /**
     * Only a Boolean true counts: a missing key, a value of another type or a null config all give
     * false.
     */
    private boolean configFlag(String key) {
        return config != null && Boolean.TRUE.equals(config.get(key));
    }

    public boolean isGuestSearchAllowed() {
        return configFlag("guest_search");
    }

    public boolean isSignUpEnabled() {
        return configFlag("sign_up");
    }

    public boolean isMessageEnabled() {
        return configFlag("messages");
    }

    public boolean isConversationEnabled() {
        return configFlag("conversations");
    }

    public boolean isPeopleEnabled() {
        return configFlag("people");
    }

    public boolean isStatisticsEnabled() {
        return configFlag("statistics");
    }

    public boolean supportsUnreadStatus() {
        return configFlag("unread");
    }
}
