package app.main.player;

import android.content.Context;

import ga.PlayerManager;

public final class Players {
    private Players() {
    }

    /** The app's players: the local one and the cast device's. */
    public static PlayerManager fromContext(Context context) {
        return PlayerManager.get(context);
    }
}
