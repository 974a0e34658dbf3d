package gc;

import android.view.View;

import com.calrizo.rootapp.app.MusicPlayerFragment;

/** Plays or pauses; with nothing loaded yet it plays the playlist's first track. */
public class PlayButtonClick implements View.OnClickListener {
    private final MusicPlayerFragment fragment;

    public PlayButtonClick(MusicPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        if (fragment.player == null) return;
        if (fragment.player.getCurrentTrack() == null && !fragment.playlist.items.isEmpty()) {
            fragment.playTrack(0);
        } else {
            fragment.player.playPause();
        }
    }
}
