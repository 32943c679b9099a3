/*
 * A user's id, name and avatar address; getOnlineUsers fills it for other users too.
 */
package app.forum.data.model;

/**
 * The signed-in user of a forum.
 */
public class ForumAccount {
    public String userId;
    public String userName;
    public String avatarUrl;
}
