/*
 * Robolectric tests for the downloads module that MainActivity opens with module id 2. Each test
 * first creates any files it needs and changes any settings, then opens the module, which puts a
 * DownloadTabsFragment under the tag "Module". Page 0 lists podcast files grouped in one folder
 * per feed, and page 1 lists the local download folder. The helpers make files of exact sizes and
 * read row texts back by view id, and the assertions check tabs, titles, bar visibility, icons,
 * sizes and the effects of back and delete.
 */
package app.ui.player;

import static app.forum.StubForum.app;
import static app.forum.StubForum.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appyet.activity.MainActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.e.win.win.the.prediction.game.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadModuleTest {
    /**
     * Module id of the downloads module. The same value goes to openModule and to
     * FeedItemsFragment.podcastsDir, so the podcast files a test creates sit in the folder that
     * module's podcast page reads.
     */
    private static final long DOWNLOADS = 2;
    private MainActivity activity;

    /**
     * Builds a fresh activity and keeps it in the field, because tabs() and the tests use it
     * later. The cast at the end throws if another fragment type holds the "Module" tag, and the
     * method returns null if no fragment does.
     */
    private DownloadTabsFragment openDownloads() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.openModule(false, true, DOWNLOADS);
        waitFor(() -> true);
        return (DownloadTabsFragment) activity.getSupportFragmentManager().findFragmentByTag("Module");
    }

    /**
     * Selects page 1, waits until both child pages exist, and takes the second child fragment. It
     * then waits for exactly three rows, so every caller creates exactly three files in
     * downloadDir before calling it.
     */
    private LocalDownloadFragment openLocalWithThreeFiles() {
        DownloadTabsFragment tabs = openDownloads();
        tabs.pager.setCurrentItem(1);
        waitFor(() -> tabs.getChildFragmentManager().getFragments().size() == 2);
        LocalDownloadFragment local = (LocalDownloadFragment) tabs.getChildFragmentManager().getFragments().get(1);
        waitFor(() -> local.listView.getChildCount() == 3);
        return local;
    }

    /**
     * Creates the folders, then sizes a new or existing file to the given number of bytes with
     * setLength, writing no content. For example, 1572864 gives the file that the size test
     * expects to read "1.5 MB".
     */
    private static void file(File dir, String name, long size) throws Exception {
        dir.mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(new File(dir, name), "rw")) {
            out.setLength(size);
        }
    }

    /**
     * Reads the text of view id from each attached row in on-screen order and skips rows that lack
     * that view. This lets the header row and the media rows of one list be checked separately.
     */
    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Returns the tab titles in tab order, taken from the activity that openDownloads stored.
     */
    private List<String> tabs() {
        TabLayout tabs = activity.findViewById(R.id.home_tab_pager_tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        return titles;
    }

    @Test
    public void theDownloadModuleShowsItsTitleUntilBackTabsAndHidesTheBarsOnScrollingUp() {
        openDownloads();
        assertEquals("[Podcasts, Local]", tabs().toString());
        assertEquals("Download", activity.getSupportActionBar().getTitle().toString());
        // Back leaves the module and restores the app name as the action bar title. The module is
        // then opened again because the scroll check below needs its fragment.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        activity.openModule(false, true, DOWNLOADS);
        waitFor(() -> true);

        // The listener is driven directly with a null RecyclerView, so this test depends on its
        // scroll handling not using that argument. A downward scroll of 30 followed by idle hides
        // the toolbar and the player bar, and an upward scroll of 30 shows the toolbar again.
        PageScrollListener list = new PageScrollListener((DownloadTabsFragment) activity.getSupportFragmentManager().findFragmentByTag("Module"));
        list.onScrolled(null, 0, 30);
        list.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_IDLE);
        assertFalse(activity.isToolbarVisible());
        assertEquals(View.GONE, activity.findViewById(R.id.player_bar).getVisibility());
        list.onScrolled(null, 0, -30);
        list.onScrollStateChanged(null, RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(activity.isToolbarVisible());
    }

    @Test
    public void withoutPodcastDownloadsOnlyTheLocalTabShows() {
        // The setting is turned off before the module opens, and the tab list then holds only the
        // local page.
        app().settings.MetadataSetting.IsAllowPodcastDownload = false;
        openDownloads();
        assertEquals("[Local]", tabs().toString());
    }

    @Test
    public void podcastsListOneFolderPerFeedWithItsCountAndAFolderItsMediaUntilBack() throws Exception {
        File podcasts = FeedItemsFragment.podcastsDir(app(), DOWNLOADS);
        file(new File(podcasts, "Match Review"), "episode1.mp3", 100);
        file(new File(podcasts, "Match Review"), "episode2.mp3", 100);
        file(new File(podcasts, "Highlights"), "goal.mp4", 100);
        DownloadTabsFragment tabs = openDownloads();
        FeedItemsFragment feeds = (FeedItemsFragment) tabs.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> feeds.listView.getChildCount() == 3);
        // Row 0 is the "Podcasts" header. Rows 1 and 2 are the feed folders in name order, so
        // Highlights (1 file) comes before Match Review (2 files).
        assertEquals("[Podcasts]", texts(feeds.listView, R.id.group_ba_title).toString());
        assertEquals("[Highlights, Match Review]", texts(feeds.listView, R.id.media_file_name).toString());
        assertEquals("[1, 2]", texts(feeds.listView, R.id.media_folder_count).toString());

        // Row 2 is Match Review. Its contents are the header plus two episodes, which is again 3
        // rows, so the wait also needs mediaAdapter to be set before it can tell that the list has
        // switched.
        feeds.listView.getChildAt(2).performClick();
        waitFor(() -> feeds.mediaAdapter != null && feeds.listView.getChildCount() == 3);
        assertEquals("Match Review", feeds.openFolder.getName());
        assertEquals(View.VISIBLE, feeds.listView.getChildAt(1).findViewById(R.id.media_file_name).getVisibility());
        assertEquals(View.GONE, feeds.listView.getChildAt(1).findViewById(R.id.media_info).getVisibility());
        // Back first closes the open folder and stays in the module; the same tabs fragment still
        // holds the "Module" tag.
        activity.onBackPressed();
        assertNull(feeds.openFolder);
        assertEquals(tabs, activity.getSupportFragmentManager().findFragmentByTag("Module"));
        waitFor(() -> feeds.listView.getChildCount() == 3);
        // Opens Highlights, whose single file gives the header plus one row. In this folder the
        // row shows media_info with "0:00", unlike the Match Review rows, where media_info is
        // gone.
        feeds.listView.getChildAt(1).performClick();
        waitFor(() -> feeds.listView.getChildCount() == 2);
        assertEquals(View.VISIBLE, feeds.listView.getChildAt(1).findViewById(R.id.media_info).getVisibility());
        assertEquals("[0:00]", texts(feeds.listView, R.id.media_info_text).toString());
    }

    @Test
    public void fileIconsFollowTheMimeType() throws Exception {
        File downloads = LocalDownloadFragment.downloadDir(app());
        // The numeric prefixes set the row order that the test uses when it indexes the icons by
        // position.
        file(downloads, "1-song.mp3", 10);
        file(downloads, "2-photo.png", 10);
        file(downloads, "3-notes.txt", 10);
        LocalDownloadFragment local = openLocalWithThreeFiles();
        List<SimpleDraweeView> icons = new ArrayList<>();
        for (int i = 0; i < 3; i++) icons.add(local.listView.getChildAt(i).findViewById(R.id.icon));
        // The audio file gets the ic_audio resource. The image gets a loading controller and no
        // tint, and the text file gets the generic file icon with a tint.
        assertEquals(R.drawable.ic_audio, shadowOf(icons.get(0).getDrawable()).getCreatedFromResId());
        assertNotNull(icons.get(1).getController());
        assertNull(icons.get(1).getColorFilter());
        assertEquals(R.drawable.ic_insert_drive_file_grey600_24dp, shadowOf(icons.get(2).getDrawable()).getCreatedFromResId());
        assertNotNull(icons.get(2).getColorFilter());
        RecyclerView.ViewHolder notesRow = local.listView.findViewHolderForAdapterPosition(2);
        // Rebinds the tinted notes holder with other positions. Binding the audio item clears the
        // tint, and binding the text item then the image leaves no tint again, so a reused row
        // does not keep the tint of the item it showed before.
        local.adapter.onBindViewHolder(notesRow, 0);
        assertNull(icons.get(2).getColorFilter());
        local.adapter.onBindViewHolder(notesRow, 2);
        local.adapter.onBindViewHolder(notesRow, 1);
        assertNull(icons.get(2).getColorFilter());
    }

    @Test
    public void backOnTheLocalPageLeavesTheModuleWhileAPodcastFolderIsOpen() throws Exception {
        file(new File(FeedItemsFragment.podcastsDir(app(), DOWNLOADS), "Match Review"), "episode1.mp3", 100);
        DownloadTabsFragment tabs = openDownloads();
        FeedItemsFragment feeds = (FeedItemsFragment) tabs.getChildFragmentManager().getFragments().get(0);
        waitFor(() -> feeds.listView.getChildCount() == 2);
        // The click opens the folder at once; no wait is needed before openFolder is checked.
        feeds.listView.getChildAt(1).performClick();
        assertNotNull(feeds.openFolder);
        tabs.pager.setCurrentItem(1);
        waitFor(() -> true);
        // With a podcast folder still open on page 0 and page 1 showing, back leaves the module
        // and shows the home list instead of closing the folder.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, activity.homeList.getVisibility());
    }

    @Test
    public void localListsTheDownloadFolderInBytesKilobytesAndMegabytesAndDeleteRemovesAFile() throws Exception {
        File downloads = LocalDownloadFragment.downloadDir(app());
        file(downloads, "a-notes.txt", 1024);
        file(downloads, "b-table.csv", 2048);
        file(downloads, "c-video.bin", 1572864);
        LocalDownloadFragment local = openLocalWithThreeFiles();
        // 1024 bytes stays in bytes, 2048 shows as "2 KB", and 1572864 (1.5 × 1048576) shows as
        // "1.5 MB".
        assertEquals("[1024 bytes, 2 KB, 1.5 MB]", texts(local.listView, R.id.size).toString());

        // Row 0's context button opens a popup menu. Running its delete item removes the file from
        // disk and drops the adapter to two items.
        local.listView.getChildAt(0).findViewById(R.id.context).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_delete, 0);
        assertFalse(new File(downloads, "a-notes.txt").exists());
        assertEquals(2, local.adapter.getItemCount());
    }
}
