/*
 * Hosts a StatisticsFragment for one forum module. It copies the ARG_MODULE_ID extra into the
 * fragment's arguments and places the fragment in the host layout's frame.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.forum.account.StatisticsFragment;

import com.e.win.win.the.prediction.game.R;

/**
 * The board statistics of the forum ARG_MODULE_ID names.
 */
public class ForumStatisticsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_host);
        setTitle(R.string.statistics);
        // After a recreation the fragment manager restores the earlier fragment itself, so adding
        // another here would stack a second copy.
        if (savedInstanceState != null) return;
        Bundle args = new Bundle();
        // A missing extra gives module id 0.
        args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
        StatisticsFragment fragment = new StatisticsFragment();
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.forum_host_frame, fragment).commit();
    }
}
