/*
 * Lists the files in the app's Download folder, sorted by name without regard to case. Each row's
 * menu offers a delete action. The list is read once, when the view is created. After a delete,
 * the row is removed through the adapter rather than by reading the folder again.
 */
package app.ui.player;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.home.list.FileListAdapter;

import com.appyet.context.ApplicationContext;
import com.e.win.win.the.prediction.game.R;

import java.io.File;
import java.util.List;

/**
 * The files in the app's download folder; a row's menu deletes its file.
 */
public class LocalDownloadFragment extends Fragment {
    public RecyclerView listView;
    public FileListAdapter adapter;

    /** Where downloaded files are kept: Download under the app's external files folder. */
    public static File downloadDir(Context context) {
        return context.getExternalFilesDir("Download");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.download_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only plain files are listed, and a missing folder gives null, which sorted turns into an
        // empty list.
        List<File> files = FeedItemsFragment.sorted(downloadDir(requireContext()).listFiles(File::isFile));
        adapter = new FileListAdapter((ApplicationContext) requireContext().getApplicationContext(), files, R.layout.file_list_item);
        // The adapter calls showMenu with the row's position and the view to anchor the menu to.
        adapter.setListener(this::showMenu);
        listView = PageScrollListener.setUp(this, view);
        listView.setAdapter(adapter);
    }

    public void showMenu(int position, View anchor) {
        // The file is taken when the menu opens, so the delete acts on that file even if the list
        // changes meanwhile.
        final File file = adapter.getItem(position);
        PopupMenu menu = new PopupMenu(getContext(), anchor);
        menu.getMenu().add(0, R.id.menu_delete, 0, R.string.delete);
        menu.setOnMenuItemClickListener(item -> {
            // The row is removed only when File.delete reports success; on failure the list stays
            // as it was.
            if (file.delete()) adapter.removeFile(file);
            return true;
        });
        menu.show();
    }
}
