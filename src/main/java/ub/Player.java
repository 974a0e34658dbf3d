package ub;

import ec.Track;

/**
 * Plays the playlist's tracks, locally or on a cast device.
 */
public interface Player {
    void play(Track track);

    /** Plays track after the current one. */
    void enqueue(Track track);

    /** Takes over a track at position, paused or playing. */
    void restore(Track track, long position, boolean paused);

    void playPause();

    void next();

    void previous();

    void stop();

    /** The screen lets go of the player. */
    void release();

    Track getCurrentTrack();

    long getPosition();

    boolean isPlaying();

    boolean isReady();

    boolean isShuffle();

    void setShuffle(boolean shuffle);

    boolean isRepeat();

    void setRepeat(boolean repeat);
}
