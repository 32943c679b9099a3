/*
 * A two-field form for the forum's search engine and custom search engine. onCreate fills the
 * fields from the stored settings. submit saves the values and hands them to the forum manager,
 * always reporting success.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import app.forum.data.model.ForumList;
import app.forum.service.ForumService;

import com.e.win.win.the.prediction.game.R;

/**
 * Edits the forum's search engines, which the topic lists hand to the forum client.
 */
public class ForumSettingsActivity extends ForumFormActivity {
    @Override
    public int[] hints() {
        return new int[]{R.string.search_engine, R.string.custom_search_engine};
    }

    @Override
    public int submitLabel() {
        return R.string.save;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because it builds the fields that are filled here.
        super.onCreate(savedInstanceState);
        ForumList forum = appContext.forumManager.getForumList(moduleId);
        fields[0].setText(appContext.forumSettings.getSearchEngine(forum));
        fields[1].setText(appContext.forumSettings.getCustomSearchEngine(forum));
    }

    @Override
    public ForumService.ActionResult submit(String[] values) {
        appContext.forumSettings.saveSearchEngines(appContext.forumManager.getForumList(moduleId), values[0], values[1]);
        // The values are stored for later sessions and also applied to the forum manager now.
        appContext.forumManager.setSearchEngines(values[0], values[1]);
        ForumService.ActionResult result = new ForumService.ActionResult();
        result.success = true;
        return result;
    }

    @Override
    public void done(String[] values) {
        finish();
    }
}
