/*
 * Robolectric tests for the home list adapters. They check that subtitle, badge text and thumbnail
 * are bound, and that rebinding a recycled holder to an item without images hides the thumbnail
 * left by the previous item. HomeListAdapter is tested through MainActivity's own list, while
 * HomeListAdapter2 and HomeListAdapter3 are built directly on a FrameLayout parent.
 */
package app.home.list;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.PlayerPresenter;
import app.ui.player.HomeMenu;
import app.ui.player.MediaFileList;

import com.appyet.activity.MainActivity;
import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeListAdapterTest {
    /**
     * A one-image list shared by the tests, so an item has a thumbnail to show.
     */
    private static final List<String> COVER = Collections.singletonList("file:///sdcard/cover.png");

    @Test
    public void aModuleRowShowsItsSubtitleAndBadgeTextAndARecycledRowDropsTheOldThumbnail() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets the list lay out its holders before one is looked up by
        // position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.home_list);
        HomeListAdapter.ItemViewHolder row = (HomeListAdapter.ItemViewHolder) list.findViewHolderForAdapterPosition(3);
        // The item at position 3 is changed in place and then rebound to the existing holder, so
        // the check covers only binding, not data loading.
        PlayerPresenter.Item forum = activity.homeAdapter.getItem(3);
        forum.subtitle = "3 new topics";
        forum.badgeText = "3";
        forum.imageUrls = COVER;
        activity.homeAdapter.onBindViewHolder(row, 3);
        assertEquals(View.VISIBLE, row.subtitleView.getVisibility());
        assertEquals(View.VISIBLE, ((TextView) row.badge).getVisibility());
        assertEquals("3", ((TextView) row.badge).getText().toString());
        assertEquals(View.VISIBLE, row.thumbView.getVisibility());

        // The same holder is rebound to position 5, whose image list the test leaves untouched. A
        // hidden thumbnail shows the earlier image was not carried over.
        activity.homeAdapter.onBindViewHolder(row, 5);
        assertEquals(View.GONE, row.thumbView.getVisibility());
    }

    @Test
    public void theMenuAndFileListsKeepBadgeTextAndDropARecycledThumbnail() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApplicationContext app = (ApplicationContext) activity.getApplicationContext();
        FrameLayout parent = new FrameLayout(activity);
        HomeMenu.MenuItem2 news = new HomeMenu.MenuItem2();
        news.badgeText = "2";
        news.thumbnailUrls = COVER;
        HomeListAdapter2 menu = new HomeListAdapter2(app, new HomeMenu(),
                new ArrayList<>(Arrays.asList(news, new HomeMenu.MenuItem2())), R.layout.explore_home_list_item);
        // View type 1 is passed to get an ordinary item holder.
        HomeListAdapter2.ItemViewHolder menuRow = (HomeListAdapter2.ItemViewHolder) menu.onCreateViewHolder(parent, 1);
        menu.onBindViewHolder(menuRow, 0);
        assertEquals("2", ((TextView) menuRow.badge).getText().toString());
        assertEquals(View.VISIBLE, menuRow.thumbView.getVisibility());
        // The second menu item has no thumbnail list, so rebinding this holder must hide the image
        // from the first item.
        menu.onBindViewHolder(menuRow, 1);
        assertEquals(View.GONE, menuRow.thumbView.getVisibility());

        MediaFileList.ListItem song = new MediaFileList.ListItem();
        song.imageUrls = COVER;
        HomeListAdapter3 files = new HomeListAdapter3(app, Arrays.asList(song, new MediaFileList.ListItem()),
                R.layout.explore_home_list_item);
        HomeListAdapter3.HomeItemHolder fileRow = (HomeListAdapter3.HomeItemHolder) files.onCreateViewHolder(parent, 1);
        // The same recycle check for the file list: the first item has the cover, and the empty
        // second item must hide it.
        files.onBindViewHolder(fileRow, 0);
        assertEquals(View.VISIBLE, fileRow.thumbView.getVisibility());
        files.onBindViewHolder(fileRow, 1);
        assertEquals(View.GONE, fileRow.thumbView.getVisibility());
    }
}
