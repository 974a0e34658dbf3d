/*
 * Asks the user to confirm, then edits the shared playlist and reports to the target fragment
 * through ResultDialog.deliver. The file and the replace flag travel in the arguments Bundle, so
 * both are still there when the fragment is re-created.
 */
package app.main.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.calrizo.R;
import com.calrizo.objects.File;

import ec.Track;
import ic.DialogBuilders;
import ub.Playlist;

/**
 * Adds a music file to the playlist, at its end or in place of what it holds.
 */
public class AddToPlaylistDialog extends ResultDialog {

    public static AddToPlaylistDialog newInstance(File file, boolean replacePlaylist) {
        AddToPlaylistDialog dialog = new AddToPlaylistDialog();
        Bundle args = new Bundle();
        args.putSerializable("FILE", file);
        args.putBoolean("REPLACE", replacePlaylist);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        File file = (File) requireArguments().getSerializable("FILE");
        return DialogBuilders.alertBuilder(getActivity())
                .setMessage(getString(R.string.add_to_playlist_message, file.getDisplayName()))
                .setPositiveButton(R.string.add, (dialog, which) -> {
                    Playlist playlist = Playlist.get(requireContext());
                    // With REPLACE set the list is emptied first, so the file becomes its only
                    // track; otherwise the track goes after the existing items.
                    if (requireArguments().getBoolean("REPLACE")) playlist.items.clear();
                    playlist.items.add(new Track(file.getId(), file.getDisplayName()));
                    // The target gets RESULT_OK with the file itself as the result object, under
                    // the request code passed to showForResult.
                    deliver(getTargetFragment(), getTargetRequestCode(), Activity.RESULT_OK, file);
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
