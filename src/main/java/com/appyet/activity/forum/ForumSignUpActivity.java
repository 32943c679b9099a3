/*
 * Signs a new user up through the sign-in form. It asks for a user name, password and email,
 * registers the account, and only after a successful registration goes on into the inherited
 * sign-in with the same values.
 */
package com.appyet.activity.forum;

import app.forum.service.ForumService;

import com.e.win.win.the.prediction.game.R;

/**
 * Registers a user, then signs in as ForumSignInActivity does.
 */
public class ForumSignUpActivity extends ForumSignInActivity {
    @Override
    public int[] hints() {
        return new int[]{R.string.user_name, R.string.password, R.string.email};
    }

    @Override
    public int submitLabel() {
        return R.string.sign_up;
    }

    @Override
    public ForumService.ActionResult submit(String[] values) {
        ForumService.ActionResult result = appContext.forumManager.register(moduleId, values[0], values[1], values[2]);
        // A failed registration is returned as is, so no sign-in is tried.
        return result.success ? super.submit(values) : result;
    }
}
