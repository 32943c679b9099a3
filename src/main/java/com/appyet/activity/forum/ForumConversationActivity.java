/*
 * Hosts the conversation list fragment for a forum module and routes its events. Picking a
 * conversation opens the message screen for it. The result of the new-conversation screen is
 * passed down to the list. The module id arrives in ARG_MODULE_ID and is passed on in both
 * directions.
 */
package com.appyet.activity.forum;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.forum.account.ForumConversationFragment;

import com.e.win.win.the.prediction.game.R;

/**
 * The signed-in user's conversations; a selected one opens its messages.
 */
public class ForumConversationActivity extends AppCompatActivity implements ForumConversationFragment.OnConversationSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_host);
        setTitle(R.string.conversations);
        // After a recreation the fragment manager restores the list itself, so adding one again
        // would stack a second copy.
        if (savedInstanceState != null) return;
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
        ForumConversationFragment fragment = new ForumConversationFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.forum_host_frame, fragment).commit();
    }

    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
        // The boxed moduleId is cast to long so the extra is stored as a long, which
        // ForumListActivity reads back with getLongExtra.
        startActivity(new Intent(this, ForumMessageActivity.class).putExtra("ARG_MODULE_ID", (long) moduleId)
                .putExtra("ARG_CONVERSATION_ID", conversationId));
    }

    /** The new-conversation screen is started through this activity; its result goes to the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment list = getSupportFragmentManager().findFragmentById(R.id.forum_host_frame);
        // Results the list started through the activity arrive here first; only request code 8 is
        // forwarded, and only to a fragment present in the frame.
        if (requestCode == 8 && list != null) list.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up simply finishes, returning to whatever started this screen.
        finish();
        return true;
    }
}
