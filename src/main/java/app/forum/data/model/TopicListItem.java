/*
 * Extends Topic so that forum rows and topic rows can share one list, with type telling which kind
 * a row is.
 */
package app.forum.data.model;

/**
 * A row of a topic list: a topic, or a forum listed above the topics.
 */
public class TopicListItem extends Topic {
    public enum ItemType { Topic, Forum }

    public ItemType type;
    public String forumName;
    public String forumIconUrl;
    public String forumDescription;
}
