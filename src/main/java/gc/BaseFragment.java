package gc;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {
    /** The fragment's action mode while one is open. */
    public ActionMode actionMode;
}
