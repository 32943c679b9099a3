/*
 * Hosts one topic list fragment in search mode for the query in ARG_SEARCH_QUERY, with the query
 * as the title. A tapped topic opens its web page through MainActivity.openTopic.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.forum.account.ForumTopicFragment;
import app.forum.constants.types.DisplayMode;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;

/**
 * The topics that match ARG_SEARCH_QUERY.
 */
public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_host);
        String query = getIntent().getStringExtra("ARG_SEARCH_QUERY");
        setTitle(query);
        // The title is set before this return so it applies after a recreation too. The fragment
        // manager restores the fragment then, so it is not added again.
        if (savedInstanceState != null) return;
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
        args.putString("ARG_SEARCH_QUERY", query);
        args.putSerializable("ARG_DISPLAY_MODE", DisplayMode.Search);
        ForumTopicFragment fragment = new ForumTopicFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.forum_host_frame, fragment).commit();
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        MainActivity.openTopic(this, (ApplicationContext) getApplicationContext(), moduleId);
    }
}
