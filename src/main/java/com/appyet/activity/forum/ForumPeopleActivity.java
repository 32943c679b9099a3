/*
 * Lists the forum's online users through the base list, one row per user.
 */
package com.appyet.activity.forum;

import app.forum.data.model.ForumAccount;
import app.forum.service.ForumService;

import java.util.List;

/**
 * The users online on the forum.
 */
public class ForumPeopleActivity extends ForumListActivity<ForumAccount> {
    @Override
    public ForumService.ApiResult<List<ForumAccount>> load() {
        return appContext.forumManager.getOnlineUsers(moduleId);
    }

    @Override
    public String title(ForumAccount user) {
        return user.userName;
    }

    @Override
    public String text(ForumAccount user) {
        // An empty second line, so each row shows only the user name.
        return "";
    }
}
