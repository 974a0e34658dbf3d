/*
 * Implements the Player interface by driving a cast device. Each track change ends in load, which
 * builds the server's stream URL from the track's file id and the current auth state, then hands
 * that URL to the device with a start position and an autoplay flag. The current track, shuffle
 * and repeat are kept here, while play state and position are read from the device. next and
 * previous ask the shared Playlist for the track that follows. enqueue starts playback directly
 * when no track is loaded.
 */
package ga;

import android.content.Context;

import app.main.network.ApiClient;
import app.shared.net.params.RequestParams;
import auth.AuthManager;
import ec.Track;
import stubs.cast.CastDevice;
import ub.Player;
import ub.Playlist;

/**
 * Plays the playlist on the connected cast device, which streams the tracks from the server.
 */
public class RemotePlayer implements Player {
    private final Context context;
    private final CastDevice device;
    private Track currentTrack;
    private boolean shuffle;
    private boolean repeat;

    public RemotePlayer(Context context, CastDevice device) {
        this.context = context;
        this.device = device;
    }

    private void load(Track track, long position, boolean autoplay) {
        currentTrack = track;
        // A null track stops the device and clears currentTrack, so a later enqueue plays the
        // track instead of queuing it.
        if (track == null) {
            device.stop();
        } else {
            // A new client is made on each load, so the URL carries the auth state current at that
            // moment.
            ApiClient client = new ApiClient(context, AuthManager.getInstance(context).authState.value);
            device.load(client.buildRequest("Stream.ashx", new RequestParams().put("file", track.fileId)).url().toString(),
                    position, autoplay);
        }
    }

    @Override public void play(Track track) { load(track, 0, true); }

    @Override public void enqueue(Track track) {
        if (currentTrack == null) play(track); else Playlist.get(context).queue.add(track);
    }

    /**
     * paused is inverted into autoplay: a paused track is loaded at its position without starting.
     */
    @Override public void restore(Track track, long position, boolean paused) { load(track, position, !paused); }

    @Override public void playPause() {
        if (device.isPlaying()) device.pause(); else device.play();
    }

    @Override public void next() { play(Playlist.get(context).next(currentTrack, shuffle, repeat)); }

    @Override public void previous() { play(Playlist.get(context).previous(currentTrack, repeat)); }

    /**
     * Unlike load(null), stop leaves currentTrack set.
     */
    @Override public void stop() { device.stop(); }

    @Override public void release() { }

    @Override public Track getCurrentTrack() { return currentTrack; }

    @Override public long getPosition() { return device.getPosition(); }

    @Override public boolean isPlaying() { return device.isPlaying(); }

    @Override public boolean isReady() { return device.isConnected(); }

    @Override public boolean isShuffle() { return shuffle; }

    @Override public void setShuffle(boolean shuffle) { this.shuffle = shuffle; }

    @Override public boolean isRepeat() { return repeat; }

    @Override public void setRepeat(boolean repeat) { this.repeat = repeat; }
}
