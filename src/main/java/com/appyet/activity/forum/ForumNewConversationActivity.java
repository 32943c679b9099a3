/*
 * A three-field form, with recipients, subject and body, sent as a new conversation for the
 * module.
 */
package com.appyet.activity.forum;

import app.forum.service.ForumService;

import com.e.win.win.the.prediction.game.R;

import java.util.Arrays;

/**
 * Starts a conversation with the users named in the first field, and returns result 1.
 */
public class ForumNewConversationActivity extends ForumFormActivity {
    @Override
    public int[] hints() {
        return new int[]{R.string.recipients, R.string.subject, R.string.body};
    }

    @Override
    public int submitLabel() {
        return R.string.send;
    }

    @Override
    public ForumService.ActionResult submit(String[] values) {
        // Recipients are split on commas, dropping the spaces around them, so "a , b" gives [a,
        // b].
        return appContext.forumManager.newConversation(moduleId, Arrays.asList(values[0].split("\\s*,\\s*")), values[1], values[2]);
    }

    @Override
    public void done(String[] values) {
        setResult(1);
        finish();
    }
}
