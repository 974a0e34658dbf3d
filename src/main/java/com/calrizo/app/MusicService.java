package com.calrizo.app;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;

import app.main.network.ApiClient;
import app.shared.net.params.RequestParams;
import auth.AuthManager;
import ec.Track;
import ub.Player;
import ub.Playlist;

/**
 * The local player: a bound service that streams the playlist's tracks from the server with
 * MediaPlayer. Shuffle and repeat are kept in the "MusicService" preferences; each change of state
 * is sent as a local com.calrizo.media.ACTION_STATE_CHANGE broadcast.
 */
public class MusicService extends Service implements Player, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    public static final String ACTION_STATE_CHANGE = "com.calrizo.media.ACTION_STATE_CHANGE";
    /** Started with these extras, the service plays that file now. */
    public static final String EXTRA_FILE_ID = "fileId";
    public static final String EXTRA_NAME = "name";

    public class LocalBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private SharedPreferences prefs;
    private Playlist playlist;
    private Track currentTrack;
    private boolean prepared;
    private boolean preparing;
    private long startPosition;
    private boolean startPaused;

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("MusicService", MODE_PRIVATE);
        playlist = Playlist.get(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.hasExtra(EXTRA_FILE_ID)) {
            play(new Track(intent.getStringExtra(EXTRA_FILE_ID), intent.getStringExtra(EXTRA_NAME)));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        stop();
        release();
        super.onDestroy();
    }

    private void broadcast(String action, String error) {
        Intent intent = new Intent(ACTION_STATE_CHANGE).putExtra("specific_action", action);
        if (error != null) intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void play(Track track) {
        restore(track, 0, false);
    }

    @Override
    public void enqueue(Track track) {
        if (currentTrack == null) play(track); else playlist.queue.add(track);
    }

    @Override
    public void restore(Track track, long position, boolean paused) {
        currentTrack = track;
        playlist.holder.currentTrack = track;
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        mediaPlayer.reset();
        prepared = false;
        if (track == null) {
            broadcast("stop", null);
            return;
        }
        startPosition = position;
        startPaused = paused;
        try {
            ApiClient client = new ApiClient(this, AuthManager.getInstance(this).authState.value);
            mediaPlayer.setDataSource(client.buildRequest("Stream.ashx", new RequestParams().put("file", track.fileId)).url().toString());
            preparing = true;
            mediaPlayer.prepareAsync();
            broadcast("preparing", null);
        } catch (IOException e) {
            Log.e("MusicService", "Cannot play " + track.fileId, e);
            broadcast("error", e.getMessage());
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        preparing = false;
        prepared = true;
        mp.seekTo((int) startPosition);
        if (!startPaused) mp.start();
        broadcast(startPaused ? "pause" : "play", null);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        next();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        preparing = false;
        prepared = false;
        broadcast("error", "MediaPlayer error " + what + "/" + extra);
        return true;
    }

    @Override
    public void playPause() {
        if (!prepared) return;
        if (mediaPlayer.isPlaying()) mediaPlayer.pause(); else mediaPlayer.start();
        broadcast(mediaPlayer.isPlaying() ? "play" : "pause", null);
    }

    @Override
    public void next() {
        play(playlist.next(currentTrack, isShuffle(), isRepeat()));
    }

    @Override
    public void previous() {
        play(playlist.previous(currentTrack, isRepeat()));
    }

    @Override
    public void stop() {
        if (prepared) mediaPlayer.stop();
        prepared = false;
        broadcast("stop", null);
    }

    /** Frees the media player while nothing plays; the service keeps it while it plays. */
    @Override
    public void release() {
        if (mediaPlayer != null && !isPlaying()) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    @Override public Track getCurrentTrack() { return currentTrack; }

    @Override public long getPosition() { return prepared ? mediaPlayer.getCurrentPosition() : startPosition; }

    @Override public boolean isPlaying() { return prepared && mediaPlayer.isPlaying(); }

    @Override public boolean isReady() { return !preparing; }

    @Override public boolean isShuffle() { return prefs.getBoolean("shuffle", false); }

    @Override public void setShuffle(boolean shuffle) { prefs.edit().putBoolean("shuffle", shuffle).apply(); }

    @Override public boolean isRepeat() { return prefs.getBoolean("repeat", false); }

    @Override public void setRepeat(boolean repeat) { prefs.edit().putBoolean("repeat", repeat).apply(); }
}
