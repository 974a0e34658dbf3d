package ga;

public interface PlayerListener {
    /** A cast device took over: the local player is detached. */
    void onPlayerDetached();

    /** The cast device is gone: the local player is attached again. */
    void onPlayerAttached();

    void onPlayerStateChanged(PlayerType prevType, PlayerType currentType);

    void onPlayerIdle();
}
