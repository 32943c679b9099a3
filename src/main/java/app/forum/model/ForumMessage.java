/*
 * A message as parsed from a reply's list; a missing time stays null.
 */
package app.forum.model;

import java.util.Date;

/**
 * A private message, or a message of a conversation.
 */
public class ForumMessage {
    public String author;
    public String subject;
    public String content;
    public Date time;
}
