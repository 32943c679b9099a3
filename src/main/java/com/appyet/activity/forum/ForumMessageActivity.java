/*
 * Shows forum messages in the base list: each row has author and subject as its title and the
 * message body as its text.
 */
package com.appyet.activity.forum;

import app.forum.model.ForumMessage;
import app.forum.service.ForumService;

import com.e.win.win.the.prediction.game.R;

import java.util.List;

/**
 * The messages of the conversation ARG_CONVERSATION_ID names, or the inbox without one.
 */
public class ForumMessageActivity extends ForumListActivity<ForumMessage> {
    @Override
    public ForumService.ApiResult<List<ForumMessage>> load() {
        String conversationId = getIntent().getStringExtra("ARG_CONVERSATION_ID");
        if (conversationId == null) return appContext.forumManager.getInbox(moduleId);
        return appContext.forumManager.getMessages(moduleId, conversationId);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart rather than onCreate, so it is applied after the base's onCreate and
        // again each time the screen comes back into view.
        setTitle(R.string.messages);
    }

    @Override
    public String title(ForumMessage message) {
        return message.author + " · " + message.subject;
    }

    @Override
    public String text(ForumMessage message) {
        return message.content;
    }
}
