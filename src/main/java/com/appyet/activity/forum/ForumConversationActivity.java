package com.appyet.activity.forum;

import androidx.appcompat.app.AppCompatActivity;

import app.forum.account.ForumConversationFragment;

public class ForumConversationActivity extends AppCompatActivity implements ForumConversationFragment.OnConversationSelectedListener {
    @Override
    public void onConversationSelected(Long moduleId, String conversationId) {
    }
}
