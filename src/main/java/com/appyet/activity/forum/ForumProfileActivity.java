/*
 * Shows three tabs of topic lists for one user, one per display mode, in a pager linked to a tab
 * bar. Each page is a topic list fragment built from the intent's module id, user name and user
 * id, plus that page's mode. A tapped topic opens its web page through MainActivity.openTopic.
 */
package com.appyet.activity.forum;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.forum.account.ForumTopicFragment;
import app.forum.constants.types.DisplayMode;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;
import com.google.android.material.tabs.TabLayout;

/**
 * A user's profile: the topics they started, replied to and took part in.
 */
public class ForumProfileActivity extends AppCompatActivity implements ForumTopicFragment.OnTopicSelectedListener {
    /**
     * MODES and TITLES are parallel arrays: index i of each belongs to the same tab, so they must
     * keep the same length and order.
     */
    private static final DisplayMode[] MODES = {DisplayMode.StartedBy, DisplayMode.RepliedBy, DisplayMode.Participated};
    private static final int[] TITLES = {R.string.started_by, R.string.replied_by, R.string.participated};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forum_profile);
        setTitle(getIntent().getStringExtra("ARG_USER_NAME"));
        ViewPager pager = findViewById(R.id.pager);
        // With the limit at the page count, all three pages are created and kept, so switching
        // tabs does not rebuild them.
        pager.setOffscreenPageLimit(MODES.length);
        // Only the page in view is resumed; the others are held at started.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Arguments are copied from the intent on every call, so a page the adapter
                // rebuilds gets the same user.
                Bundle args = new Bundle();
                args.putLong("ARG_MODULE_ID", getIntent().getLongExtra("ARG_MODULE_ID", 0));
                args.putString("ARG_USER_NAME", getIntent().getStringExtra("ARG_USER_NAME"));
                args.putString("ARG_USER_ID", getIntent().getStringExtra("ARG_USER_ID"));
                args.putSerializable("ARG_DISPLAY_MODE", MODES[position]);
                Fragment fragment = new ForumTopicFragment();
                fragment.setArguments(args);
                return fragment;
            }

            @Override
            public int getCount() {
                return MODES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.profile_tabs)).setupWithViewPager(pager);
    }

    @Override
    public void onTopicSelected(Long moduleId, String forumId, String topicId) {
        MainActivity.openTopic(this, (ApplicationContext) getApplicationContext(), moduleId);
    }
}
