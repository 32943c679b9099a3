/*
 * Saves and reads a forum user name and password for each module in a private SharedPreferences
 * file. The keys look like "1.user" and "1.password" for module 1.
 */
package com.appyet.manager;

import android.content.Context;
import android.content.SharedPreferences;

import app.forum.data.model.ForumList;

/**
 * The forum credentials the user signed in with, kept per forum module.
 */
public class Preferences {
    private final SharedPreferences store;

    public Preferences(Context context) {
        store = context.getSharedPreferences("forum_credentials", Context.MODE_PRIVATE);
    }

    /** The stored user name of the forum, or null. */
    public String getFileKey(ForumList forum) {
        return store.getString(forum.moduleId + ".user", null);
    }

    public String getPassword(ForumList forum) {
        return store.getString(forum.moduleId + ".password", null);
    }

    public void saveFileKey(ForumList forum, String userName) {
        // Each save is its own edit, so saving only the user name leaves any stored password as it
        // was.
        store.edit().putString(forum.moduleId + ".user", userName).apply();
    }

    public void savePassword(ForumList forum, String password) {
        store.edit().putString(forum.moduleId + ".password", password).apply();
    }
}
