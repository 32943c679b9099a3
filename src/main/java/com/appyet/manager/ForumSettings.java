/*
 * Stores the search engine choice for each forum module in a private SharedPreferences file. Every
 * key is prefixed with the module id.
 */
package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.forum.data.model.ForumList;

/**
 * Per-forum values the user can change: the search engines the topic lists use.
 */
public class ForumSettings {
    private final SharedPreferences store;

    public ForumSettings(Context context) {
        store = context.getSharedPreferences("forum_settings", Context.MODE_PRIVATE);
    }

    public String getSearchEngine(ForumList forum) {
        // For module 1 the key is "1.searchEngine"; an unset value reads as an empty string.
        return store.getString(forum.moduleId + ".searchEngine", "");
    }

    public String getCustomSearchEngine(ForumList forum) {
        return store.getString(forum.moduleId + ".customSearchEngine", "");
    }

    public void saveSearchEngines(ForumList forum, String searchEngine, String customSearchEngine) {
        // Both values go in one edit, so they are saved together. apply updates memory at once and
        // writes to disk in the background.
        store.edit().putString(forum.moduleId + ".searchEngine", searchEngine)
                .putString(forum.moduleId + ".customSearchEngine", customSearchEngine).apply();
    }
}
