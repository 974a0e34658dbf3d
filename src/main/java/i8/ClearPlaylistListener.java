/*
 * Handles the confirm button of a clear-playlist dialog. It empties the shared playlist's items
 * and queue; then, if the dialog has a target fragment, it stops that fragment's player and
 * refreshes its empty view.
 */
package i8;

import android.content.DialogInterface;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.calrizo.rootapp.app.MusicPlayerFragment;

import ub.Playlist;

/**
 * Clears the playlist, stops the player and refreshes the dialog's target fragment.
 */
public class ClearPlaylistListener implements DialogInterface.OnClickListener {
    private final DialogFragment dialog;

    public ClearPlaylistListener(DialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Log.i("ClearPlaylistListener", "Clearing the playlist");
        Playlist playlist = Playlist.get(dialog.requireContext());
        // Items.clear notifies the observers registered on the items, so lists redraw before the
        // player is stopped.
        playlist.items.clear();
        playlist.queue.clear();
        // The target is cast without a check, so it must be a MusicPlayerFragment or null.
        MusicPlayerFragment fragment = (MusicPlayerFragment) dialog.getTargetFragment();
        if (fragment != null) {
            if (fragment.player != null) fragment.player.stop();
            fragment.updateEmptyView();
        }
    }
}
