package ga;

import com.calrizo.rootapp.app.MusicPlayerFragment;

public final class PlaybackHelper {
    private PlaybackHelper() {
    }

    /** Shows the fragment's player's track as the playlist's current one. */
    public static void bind(MusicPlayerFragment fragment) {
        if (fragment.player != null) {
            fragment.playlist.holder.currentTrack = fragment.player.getCurrentTrack();
        }
        fragment.updateEmptyView();
    }
}
