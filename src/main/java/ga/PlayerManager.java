/*
 * Holds one process-wide manager, made on the first get call, which owns the remote player and a
 * list of player listeners. Every cast connection change is passed to each listener: a connection
 * means detached, and a disconnection means attached. setCurrentType notifies listeners only when
 * the type really changes. isActive follows the cast connection through the remote player.
 */
package ga;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import stubs.cast.CastDevice;

/**
 * Knows which kind of player is in use and tells its listeners when a cast device connects or
 * goes.
 */
public class PlayerManager {
    private static PlayerManager instance;

    public final RemotePlayer remotePlayer;
    public PlayerType currentType = PlayerType.None;
    private final List<PlayerListener> listeners = new ArrayList<>();

    private PlayerManager(Context context) {
        CastDevice device = CastDevice.get();
        remotePlayer = new RemotePlayer(context, device);
        device.addListener(connected -> {
            // Iterates over a copy so a listener can add or remove listeners during its callback
            // without a ConcurrentModificationException.
            for (PlayerListener listener : new ArrayList<>(listeners)) {
                if (connected) {
                    listener.onPlayerDetached();
                } else {
                    listener.onPlayerAttached();
                }
            }
        });
    }

    public static synchronized PlayerManager get(Context context) {
        if (instance == null) {
            // Uses the application context so the singleton holds no activity alive.
            instance = new PlayerManager(context.getApplicationContext());
        }
        return instance;
    }

    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    public void setCurrentType(PlayerType type) {
        PlayerType prevType = currentType;
        currentType = type;
        // Setting the same type again changes nothing that listeners can see.
        if (prevType != type) {
            for (PlayerListener listener : new ArrayList<>(listeners)) {
                listener.onPlayerStateChanged(prevType, type);
            }
        }
    }

    /** Active while a cast device is connected. */
    public boolean isActive() {
        return remotePlayer.isReady();
    }
}
