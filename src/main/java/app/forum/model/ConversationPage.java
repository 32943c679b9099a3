/*
 * Holds d, the conversations parsed from one getConversations reply.
 */
package app.forum.model;

import java.util.List;

/**
 * A page of conversations.
 */
public class ConversationPage {
    public List<Conversation> d;
}
