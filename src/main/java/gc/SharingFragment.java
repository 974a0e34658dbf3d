/*
 * Supplies the sharing section by giving the base section class the sharing title string under the
 * TITLE argument.
 */
package gc;

import android.os.Bundle;

import com.calrizo.R;

/**
 * The sharing section.
 */
public class SharingFragment extends SectionFragment {
    public SharingFragment() {
        Bundle args = new Bundle();
        args.putInt("TITLE", R.string.sharing);
        setArguments(args);
    }
}
