/*
 * A two-field form, subject then body, that posts a topic; the forum id comes from the starting
 * intent, not from a field.
 */
package com.appyet.activity.forum;

import app.forum.service.ForumService;

import com.e.win.win.the.prediction.game.R;

/**
 * Posts a new topic to the forum ARG_FORUM_ID names, and returns result 1.
 */
public class ForumNewTopicActivity extends ForumFormActivity {
    @Override
    public int[] hints() {
        return new int[]{R.string.subject, R.string.body};
    }

    @Override
    public int submitLabel() {
        return R.string.post;
    }

    @Override
    public ForumService.ActionResult submit(String[] values) {
        // ARG_FORUM_ID is read at submit time; without it the forum manager is passed null.
        return appContext.forumManager.newTopic(moduleId, getIntent().getStringExtra("ARG_FORUM_ID"), values[0], values[1]);
    }

    @Override
    public void done(String[] values) {
        setResult(1);
        finish();
    }
}
