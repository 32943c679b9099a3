/*
 * Shows a module's downloaded media as one page of feed folders, or as the files of one open
 * folder, in a single list. onViewCreated reads the module id, sets up the list and the Back
 * callback, and starts on the folder page. Tapping a folder calls showFolder, which swaps in a
 * media adapter and sets openFolder. Back, while enabled, calls showFolders, which clears
 * openFolder again. Whether Back is taken follows openFolder and whether the page is resumed, so
 * those three calls keep the callback's state in step.
 */
package app.ui.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.home.list.FolderMediaAdapter;
import app.home.list.LocalMediaAdapter;
import app.util.LogUtils;
import app.util.MimeUtils;

import com.appyet.context.ApplicationContext;
import com.appyet.entity.mediastore.MediaStoreItem;
import com.e.win.win.the.prediction.game.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A module's downloaded media (DisplayType "Download"): one folder per feed with its item count;
 * a folder shows its media, and Back returns to the folders.
 */
public class FeedItemsFragment extends Fragment {
    public ApplicationContext appContext;
    public long moduleId;
    public RecyclerView listView;
    public FolderMediaAdapter folderAdapter;
    public LocalMediaAdapter mediaAdapter;
    public File openFolder;
    private OnBackPressedCallback backToFolders;

    /** Where a module's downloaded media are kept, one folder per feed. */
    public static File podcastsDir(Context context, long moduleId) {
        // Module 42's folders live under Podcasts/42 in the app's external files folder.
        return new File(context.getExternalFilesDir("Podcasts"), String.valueOf(moduleId));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appContext = (ApplicationContext) requireContext().getApplicationContext();
        // The fragment must be created with arguments that hold "ModuleId".
        moduleId = getArguments().getLong("ModuleId");
        // The same list view serves both pages; only its adapter is swapped.
        listView = PageScrollListener.setUp(this, view);
        listView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                // The listener is set on each row as it attaches. A row with no adapter position
                // reports -1, which onItemClick's position check rejects.
                row.setOnClickListener(v -> onItemClick(listView.getChildAdapterPosition(v)));
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
        // Starts disabled and is tied to the view's lifecycle, so it leaves the dispatcher when
        // the view is destroyed.
        backToFolders = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                showFolders();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(getViewLifecycleOwner(), backToFolders);
        showFolders();
    }

    /** Back acts on the page shown: an open folder takes it only while this page is. */
    @Override
    public void onResume() {
        super.onResume();
        backToFolders.setEnabled(openFolder != null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // While another page covers this one, Back must not be caught to return to the folders.
        backToFolders.setEnabled(false);
    }

    /** The files, none for null, by name regardless of case. */
    static List<File> sorted(File[] files) {
        List<File> list = new ArrayList<>(Arrays.asList(files != null ? files : new File[0]));
        list.sort((a, b) -> a.getName().compareToIgnoreCase(b.getName()));
        return list;
    }

    private static MediaStoreItem header(String title) {
        MediaStoreItem item = new MediaStoreItem();
        item.title = title;
        return item;
    }

    public void showFolders() {
        List<MediaStoreItem> items = new ArrayList<>();
        // The header takes position 0, which is why onItemClick ignores that position.
        items.add(header(getString(R.string.podcasts)));
        // listFiles gives null when the folder is missing, and sorted turns that into no folders.
        for (File folder : sorted(podcastsDir(requireContext(), moduleId).listFiles(File::isDirectory))) {
            List<File> files = sorted(folder.listFiles(File::isFile));
            MediaStoreItem item = new MediaStoreItem();
            item.itemType = 1;
            item.title = folder.getName();
            item.count = files.size();
            // Points at the folder's first file by name, or at the folder itself when it holds no
            // files.
            item.filePath = files.isEmpty() ? folder.getPath() : files.get(0).getPath();
            items.add(item);
        }
        // Clearing openFolder and disabling Back go together, so Back is taken only while a folder
        // is open.
        openFolder = null;
        backToFolders.setEnabled(false);
        folderAdapter = new FolderMediaAdapter(appContext, items, R.layout.media_folder_item);
        listView.setAdapter(folderAdapter);
    }

    public void showFolder(File folder) {
        List<MediaStoreItem> items = new ArrayList<>();
        items.add(header(folder.getName()));
        for (File file : sorted(folder.listFiles(File::isFile))) {
            MediaStoreItem item = new MediaStoreItem();
            item.itemType = 1;
            item.title = file.getName();
            item.filePath = file.getPath();
            item.mediaType = mediaType(file);
            item.duration = duration(file);
            items.add(item);
        }
        openFolder = folder;
        backToFolders.setEnabled(true);
        mediaAdapter = new LocalMediaAdapter(appContext, items, R.layout.media_local_item);
        listView.setAdapter(mediaAdapter);
    }

    public void onItemClick(int position) {
        if (openFolder != null || position <= 0) return;
        // The folder is found again by the tapped row's title under the module's folder: for
        // module 42, the title "Show" opens Podcasts/42/Show.
        showFolder(new File(podcastsDir(requireContext(), moduleId), folderAdapter.getItem(position).title));
    }

    /** "Local.Video", "Local.Audio", "Local.Image", or "Local.File" by the file's MIME type. */
    public static String mediaType(File file) {
        String mime = MimeUtils.getMimeType(file.getPath());
        if (mime == null) return "Local.File";
        if (mime.startsWith("video")) return "Local.Video";
        if (mime.startsWith("audio")) return "Local.Audio";
        return mime.startsWith("image") ? "Local.Image" : "Local.File";
    }

    private static long duration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String millis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration metadata is a count of milliseconds as text; a file with none gets 0.
            return millis == null ? 0 : Long.parseLong(millis);
        } catch (Exception e) {
            LogUtils.logException(e);
            // Files that cannot be read also get 0, so one bad file does not stop the folder from
            // listing.
            return 0;
        } finally {
            try {
                // Runs on every path, including after a failure, so the retriever is always
                // released.
                retriever.release();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
