/*
 * Applies the player settings captured at bind time to the service once it connects, then makes
 * the service the fragment's player and refreshes the controls. Shuffle, repeat and restore all
 * run before the fragment sees the service, so the controls are refreshed against the captured
 * state. A disconnect only clears the fragment's player.
 */
package gc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.calrizo.app.MusicService;
import com.calrizo.rootapp.app.MusicPlayerFragment;

import ec.Track;

/**
 * Hands the bound MusicService to the fragment as its player, with the shuffle, repeat and
 * playback state captured from the player before it.
 */
public class PlaybackConnection implements ServiceConnection {
    private final MusicPlayerFragment fragment;
    private final boolean shuffle;
    private final boolean repeat;
    private final Track track;
    private final long position;
    private final boolean paused;

    public PlaybackConnection(MusicPlayerFragment fragment, boolean shuffle, boolean repeat, Track track,
            long position, boolean paused) {
        this.fragment = fragment;
        this.shuffle = shuffle;
        this.repeat = repeat;
        this.track = track;
        this.position = position;
        this.paused = paused;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        MusicService service = ((MusicService.LocalBinder) binder).getService();
        service.setShuffle(shuffle);
        service.setRepeat(repeat);
        // A null track skips restore, and position and paused are then ignored.
        if (track != null) {
            service.restore(track, position, paused);
        }
        fragment.player = service;
        fragment.updatePlaybackControls();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.player = null;
    }
}
