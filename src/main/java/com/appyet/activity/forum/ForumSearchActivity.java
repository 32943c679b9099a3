package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

import app.forum.account.ForumTopicFragment;

public class ForumSearchActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {
    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
    }
}
