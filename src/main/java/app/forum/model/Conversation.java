package app.forum.model;

import java.util.Date;
import java.util.Map;

/**
 * A private conversation between forum users.
 */
public class Conversation {
    /** The conversation id. */
    public String a;
    /** The id of the user who wrote last. */
    public String f;
    /** The time of the last message. */
    public Date g;
    /** The subject. */
    public String h;
    /** The participants by user id, each a map with "username" (bytes) and "icon_url". */
    public Map<String, Object> l;
}
