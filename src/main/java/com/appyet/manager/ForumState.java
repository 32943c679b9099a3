/*
 * A screen stores a selected topic or conversation here and a later screen reads it; nothing here
 * clears them.
 */
package com.appyet.manager;

import app.forum.data.model.TopicListItem;
import app.forum.model.Conversation;

/**
 * The selection one forum screen hands to the next.
 */
public class ForumState {
    public TopicListItem selectedTopicItem;
    public Conversation selectedConversation;
}
