package k8;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calrizo.R;
import com.calrizo.briefcase.domain.entity.FileEntity;
import com.calrizo.rootapp.app.MusicPlayerFragment;

import gc.SectionFragment;

public final class FragmentNavigator {
    private FragmentNavigator() {
    }

    /** The briefcase section at its root folder; path is the folder's path below the root. */
    public static Fragment newBriefcaseFragment(FileEntity root, String path) {
        return SectionFragment.newInstance(root, 0);
    }

    public static Fragment newMusicPlayerFragment(Context context) {
        return new MusicPlayerFragment();
    }

    /** Shows fragment over the content, where back returns from it. */
    public static void showFragment(FragmentActivity activity, Fragment fragment, String tag) {
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }
}
