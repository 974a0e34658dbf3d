package a4;

import ga.PlayerManager;

public final class Utils {
    private Utils() {
    }

    /** 2 while a cast device is connected, else 1, the local player. */
    public static int targetOf(PlayerManager playerManager) {
        return playerManager.remotePlayer.isReady() ? 2 : 1;
    }
}
