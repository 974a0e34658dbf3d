/*
 * Shows a version's number and details and, on confirm, sends RestoreVersion for the file through
 * ResultDialog.callServer, which delivers the outcome to the target fragment.
 */
package app.main.dialogs;

import android.app.Dialog;
import android.os.Bundle;

import com.calrizo.R;
import com.calrizo.objects.File;

import app.main.model.FileVersion;
import app.shared.net.params.RequestParams;
import ic.DialogBuilders;

/**
 * Restores an older version of a file on the server, as its newest version.
 */
public class FileVersionDialog extends ResultDialog {
    /**
     * Both fields must be set before the dialog is shown; onCreateDialog reads version for the
     * title and message.
     */
    public File file;
    public FileVersion version;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // forFile does not use its session argument, so null loses nothing here, since ApiClient
        // adds the session itself. Version 3, for example, is sent as Version=3, and the server's
        // body comes back unchanged as the result.
        return DialogBuilders.alertBuilder(getActivity())
                .setTitle(getString(R.string.restore_version_n, version.number))
                .setMessage(version.details)
                .setPositiveButton(R.string.restore, (dialog, which) -> callServer(RequestParams.forFile(getContext(), null, file,
                        "RestoreVersion", new String[]{"Version", String.valueOf(version.number)}), body -> body))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
