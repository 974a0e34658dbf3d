package stubs.cast;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a cast device and its sender library, which can't be had here. It can be connected
 * and disconnected, takes the media that it is told to play, and reports its position (advancing
 * with the clock while it plays) and state.
 */
public class CastDevice {
    public interface ConnectionListener {
        void onConnectionChanged(boolean connected);
    }

    private static final CastDevice device = new CastDevice();

    private final List<ConnectionListener> listeners = new ArrayList<>();
    private boolean connected;
    private String mediaUrl;
    private boolean playing;
    private long position;
    private long playingSince;

    public static CastDevice get() {
        return device;
    }

    public void addListener(ConnectionListener listener) {
        listeners.add(listener);
    }

    public void connect() {
        setConnected(true);
    }

    public void disconnect() {
        stop();
        setConnected(false);
    }

    private void setConnected(boolean connected) {
        this.connected = connected;
        for (ConnectionListener listener : new ArrayList<>(listeners)) {
            listener.onConnectionChanged(connected);
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public void load(String url, long positionMs, boolean autoplay) {
        mediaUrl = url;
        position = positionMs;
        playing = false;
        if (autoplay) play();
    }

    public void play() {
        if (mediaUrl != null && !playing) {
            playingSince = System.currentTimeMillis();
            playing = true;
        }
    }

    public void pause() {
        position = getPosition();
        playing = false;
    }

    public void stop() {
        pause();
        mediaUrl = null;
        position = 0;
    }

    public long getPosition() {
        return playing ? position + System.currentTimeMillis() - playingSince : position;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }
}
