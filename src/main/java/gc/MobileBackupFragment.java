/*
 * Shows the backup section's title with a status line under it, after making sure the daily auto
 * backup is scheduled once per stored flag. The constructor sets a TITLE argument, so the base
 * onCreateView returns only the name view and no folder list; this class then rewrites that view's
 * text. The status comes, in order of preference, from: no active backup, the backup's own
 * message, the finished text for status 4, or else files done out of total.
 */
package gc;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calrizo.R;

import backupcore.BackupState;
import backuputil.BackupUtils;

/**
 * The backup status screen: the state of the active backup.
 */
public class MobileBackupFragment extends SectionFragment {
    public MobileBackupFragment() {
        Bundle args = new Bundle();
        args.putInt("TITLE", R.string.mobile_backup);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Mobile backup is initialised on the first visit of a session (logout clears the flag):
        // the daily auto backup is scheduled.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(requireContext());
        if (!prefs.getBoolean("MobileBackupInitialized", false)) {
            BackupUtils.Companion.scheduleAutoBackup(requireContext(), false, false);
            // The flag is written only after scheduling returns, so if scheduling throws the flag
            // stays unset and scheduling is tried again on the next visit.
            prefs.edit().putBoolean("MobileBackupInitialized", true).apply();
        }
        BackupState state = BackupState.get(requireContext());
        String status;
        if (state == null) {
            status = getString(R.string.no_active_backup);
        } else if (state.getMessage() != null) {
            status = state.getMessage();
        } else if (state.getStatus() == 4) {
            status = getString(R.string.backup_finished);
        } else {
            // The counts are the format arguments of backup_progress; for example, 3 done of 10
            // total passes 3 and 10.
            status = getString(R.string.backup_progress, state.getFilesDone(), state.getFilesTotal());
        }
        // nameView was made by the base class; this replaces its text with the name and the status
        // on two lines.
        nameView.setText(sectionName() + "\n" + status);
        return view;
    }
}
