/*
 * A topic as ForumService's topics parser fills it from a reply; a count that is missing or not an
 * Integer becomes 0, a missing flag becomes false, and a missing date stays null.
 */
package app.forum.data.model;

import java.util.Date;

public class Topic {
    public String forumId;
    public String topicId;
    public String title;
    public boolean isSticky;
    public boolean isAnnouncement;
    public boolean isClosed;
    public boolean isDeleted;
    public boolean isNew;
    public boolean isSubscribed;
    public boolean isApproved;
    public boolean isMoved;
    public boolean canDelete;
    public boolean canClose;
    public boolean canStick;
    public boolean canMove;
    public boolean canApprove;
    public boolean canRename;
    public int replyCount;
    public int viewCount;
    public int likeCount;
    public String authorName;
    public String authorUserName;
    public String authorId;
    public Date lastReplyTime;
    public Date postTime;
    public String shortContent;
    public String avatarUrl;
}
