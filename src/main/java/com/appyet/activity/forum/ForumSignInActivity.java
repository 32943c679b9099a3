/*
 * A user name and password form that signs in to the module's forum.
 */
package com.appyet.activity.forum;

import android.content.Intent;

import app.forum.data.model.ForumList;
import app.forum.service.ForumService;

import com.e.win.win.the.prediction.game.R;

/**
 * Signs in to the forum, stores the credentials and returns RESULT_OK.
 */
public class ForumSignInActivity extends ForumFormActivity {
    @Override
    public int[] hints() {
        return new int[]{R.string.user_name, R.string.password};
    }

    @Override
    public int submitLabel() {
        return R.string.sign_in;
    }

    @Override
    public ForumService.ActionResult submit(String[] values) {
        // The credentials are set on the forum manager before signIn uses them; on failure they
        // are cleared so a wrong pair is not kept.
        appContext.forumManager.logIn(values[0], values[1]);
        ForumService.ActionResult result = appContext.forumManager.signIn(moduleId);
        if (!result.success) appContext.forumManager.logIn(null, null);
        return result;
    }

    @Override
    public void done(String[] values) {
        ForumList forum = appContext.forumManager.getForumList(moduleId);
        appContext.preferences.saveFileKey(forum, values[0]);
        appContext.preferences.savePassword(forum, values[1]);
        // The module id extra tells the caller which module's screen to rebuild.
        setResult(RESULT_OK, new Intent().putExtra("ARG_MODULE_ID", moduleId));
        finish();
    }
}
