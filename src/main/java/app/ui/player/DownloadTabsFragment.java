/*
 * Builds the download screen as a tabbed pager with an optional podcast tab and a fixed local tab,
 * and styles the activity's toolbar for it. onCreate reads the module id, onActivityCreated sets
 * the toolbar title and back arrow, and onViewCreated fills the parallel titles/types lists before
 * attaching the adapter and tab strip. TabPagerAdapter reads those lists and moduleId from the
 * enclosing fragment, so they must be filled before the adapter is set on the pager. Scroll
 * gestures and page changes hide or show the toolbar and the shared player bar together.
 */
package app.ui.player;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;


import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.appyet.view.observablescrollview.ObservableScrollViewCallbacks;
import com.appyet.view.observablescrollview.ScrollState;
import com.duolingo.open.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.just.agentweb.filechooser.R;

import app.util.ColorUtils;
import app.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the scroll callbacks so that scrolling in a child list can collapse or restore the
 * toolbar and player bar.
 */
public class DownloadTabsFragment extends Fragment implements ObservableScrollViewCallbacks {

    public ApplicationContext appContext;
    public MainActivity mainActivity;
    public TabLayout tabLayout;
    public RtlViewPager pager;
    public TabPagerAdapter pagerAdapter;
    /**
     * Parallel to types: index i holds the tab label for the page whose kind is types[i].
     */
    public List<String> titles;
    public List<String> types;
    public Long moduleId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = (ApplicationContext) getActivity().getApplicationContext();
        mainActivity = (MainActivity) getActivity();

        // Throws if the fragment was created without arguments; Bundle.getLong gives 0 when the
        // key is absent.
        moduleId = this.getArguments().getLong("ModuleId");

        // Log Panel
        appContext.tracker.trackScreen("Download");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params in the root of the layout are not applied
        // against a container.
        return inflater.inflate(com.e.win.win.the.prediction.game.R.layout.viewpager, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Ui
        mainActivity.setHeaderVisibility(View.VISIBLE, View.GONE);
        mainActivity.setFooterVisibility(View.GONE);

        mainActivity.resetToolbar();

        // Set Title
        Spannable title = new SpannableString(getResources().getString(R.string.download));
        // The span covers the whole title, tinting it with the color that contrasts with the
        // theme's action bar background.
        title.setSpan(new ForegroundColorSpan(ColorUtils.getContrastColor(Color.parseColor(appContext.themeManager.getTheme().ActionBarBgColor))), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set home button icon
        androidx.appcompat.app.ActionBar actionBar = mainActivity.getSupportActionBar();
        actionBar.setTitle(title);
        // A white contrast color means the bar is dark, so the light arrow drawables are used;
        // otherwise the dark ones are used.
        if (ColorUtils.parseContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
            // RTL layout direction only exists from API 17, so older devices always get the
            // left-pointing arrow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl()) {
                actionBar.setHomeAsUpIndicator(com.e.win.win.the.prediction.game.R.drawable.arrow_right_light);
            } else {
                actionBar.setHomeAsUpIndicator(com.e.win.win.the.prediction.game.R.drawable.arrow_left_light);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && appContext.isRtl()) {
                actionBar.setHomeAsUpIndicator(com.e.win.win.the.prediction.game.R.drawable.arrow_right_dark);
            } else {
                actionBar.setHomeAsUpIndicator(com.e.win.win.the.prediction.game.R.drawable.arrow_left_dark);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Header and footer visibility is set again on resume because other screens share and
        // change these activity views.
        setMenuVisibility(true);
        mainActivity.setFooterVisibility(View.GONE);
        mainActivity.setHeaderVisibility(View.VISIBLE, View.GONE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments
        try {
            this.getArguments();
        } catch (Exception ex) {
            LogUtils.logError(ex);
        }

        // Toolbar Tab
        tabLayout = getActivity().findViewById(com.e.win.win.the.prediction.game.R.id.home_tab_pager_tab);

        // Create data
        titles = new ArrayList<String>();
        types = new ArrayList<String>();

        // When podcast downloads are allowed the podcast tab comes first and the player bar is
        // hidden; the local tab is always added last, giving one or two pages.
        if (appContext.settings.MetadataSetting.IsAllowPodcastDownload) {
            titles.add(getString(com.e.win.win.the.prediction.game.R.string.podcasts));
            types.add("Exo");

            mainActivity.setPlayerBarVisibility(View.GONE);
        }

        titles.add(getString(com.e.win.win.the.prediction.game.R.string.local));
        types.add("Local");

        pager = view.findViewById(com.e.win.win.the.prediction.game.R.id.pager);
        // A limit of 5 exceeds the two possible pages, so every page stays alive rather than being
        // destroyed when off screen.
        pager.setOffscreenPageLimit(5);

        // With this behavior only the visible page reaches the resumed state; neighbouring pages
        // stay started.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);

        pager.setPageTransformer(true, new TabPageTransformer());

        pager.setAdapter(pagerAdapter);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The callback can fire after the fragment is detached, so the activity is checked
                // before use.
                if ((getActivity() != null) && (getActivity() instanceof MainActivity)) {
                    MainActivity mainActivity = (MainActivity) getActivity();
                    mainActivity.showToolbar(null);
                    appContext.playerBar.show();

                    // Rebuilds the options menu so it matches the newly selected page.
                    mainActivity.supportInvalidateOptionsMenu();
                }
            }
        });

        // Converts 4 dp to pixels and truncates; at density 2.0 this gives 8 px, at 1.5 it gives 6
        // px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Must run after setAdapter so the tabs are created from getPageTitle.
        tabLayout.setupWithViewPager(pager);
    }

    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
    }

    @Override
    public void onDownMotionEvent() {
    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {
        // Scrolling up hides the toolbar and player bar and scrolling down shows them; any other
        // state leaves them as they are.
        if (scrollState == ScrollState.UP) {
            mainActivity.hideToolbar(null);
            appContext.playerBar.hide();
        } else if (scrollState == ScrollState.DOWN) {
            mainActivity.showToolbar(null);
            appContext.playerBar.show();
        }
    }

    /**
     * Inner class so it reads the fragment's titles, types and moduleId directly; getCount is
     * titles.size(), so both lists must stay equal in length.
     */
    public class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public Fragment getItem(int position) {
            // Any type other than "Local" falls through to the feed list, so "Exo" pages show feed
            // items filtered for downloads.
            if (types.get(position).equals("Local")) {
                Fragment fragment = new LocalDownloadFragment();
                fragment.setRetainInstance(true);
                return fragment;
            } else {
                Fragment fragment = new FeedItemsFragment();
                Bundle args = new Bundle();
                args.putString("DisplayType", "Download");
                // Passes the module id read in onCreate to the feed list, 0 if none was supplied.
                args.putLong("ModuleId", moduleId);
                args.putBoolean("HideTabStrip", false);
                fragment.setArguments(args);
                fragment.setRetainInstance(true);
                return fragment;
            }

        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
