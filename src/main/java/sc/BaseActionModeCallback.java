/*
 * Base for action modes: it colours the status bar with the BriefcaseConfig accent while the mode
 * is open and sets it to black when the mode closes. Subclasses supply the menu handling.
 */
package sc;

import android.app.Activity;
import android.view.Menu;

import androidx.appcompat.view.ActionMode;

import h8.BriefcaseConfig;

/**
 * An action mode in the app's accent colour.
 */
public abstract class BaseActionModeCallback implements ActionMode.Callback {
    protected final Activity activity;
    protected final BriefcaseConfig theme;

    public BaseActionModeCallback(Activity activity, BriefcaseConfig theme) {
        this.activity = activity;
        this.theme = theme;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Subclasses that override this need to call super to keep the colouring.
        activity.getWindow().setStatusBarColor(theme.accent.getColor());
        // Returning true lets the action mode start.
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(android.R.color.black, null));
    }
}
