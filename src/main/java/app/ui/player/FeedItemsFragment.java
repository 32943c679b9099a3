package app.ui.player;

import androidx.fragment.app.Fragment;

public class FeedItemsFragment extends Fragment {
}
