package app.ui.player;

import androidx.fragment.app.Fragment;

public class LocalDownloadFragment extends Fragment {
}
