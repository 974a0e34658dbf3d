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
    /** Which of the player's actions asked for the clear, for the log. */
    private final int action;

    public ClearPlaylistListener(DialogFragment dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        Log.i("ClearPlaylistListener", "Clearing the playlist, action " + action);
        Playlist playlist = Playlist.get(dialog.requireContext());
        playlist.items.clear();
        playlist.queue.clear();
        MusicPlayerFragment fragment = (MusicPlayerFragment) dialog.getTargetFragment();
        if (fragment != null) {
            if (fragment.player != null) fragment.player.stop();
            fragment.updateEmptyView();
        }
    }
}
