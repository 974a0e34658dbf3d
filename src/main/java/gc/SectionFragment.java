package gc;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrizo.R;
import com.calrizo.briefcase.domain.entity.FileEntity;
import com.calrizo.objects.File;

import java.io.Serializable;

import k8.SearchableFragment;

/**
 * A section of the main screen; it shows which section it is, by its root's name or its title.
 */
public class SectionFragment extends Fragment implements SearchableFragment {
    public TextView nameView;

    public static SectionFragment newInstance(Serializable root, int titleId) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("FILE", root);
        args.putInt("TITLE", titleId);
        fragment.setArguments(args);
        return fragment;
    }

    public String sectionName() {
        Bundle args = requireArguments();
        Serializable root = args.getSerializable("FILE");
        if (args.getInt("TITLE") != 0) return getString(args.getInt("TITLE"));
        return root instanceof File ? ((File) root).getName() : ((FileEntity) root).getName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nameView = new TextView(getContext());
        nameView.setGravity(Gravity.CENTER);
        nameView.setText(sectionName());
        return nameView;
    }

    @Override
    public void onResume() {
        super.onResume();
        requireActivity().setTitle(sectionName());
    }

    /** The section has no files to list here, so its search says where it looks. */
    @Override
    public boolean onSearchRequested() {
        nameView.setText(getString(R.string.search_in, sectionName()));
        return true;
    }
}
