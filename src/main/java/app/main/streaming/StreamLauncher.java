/*
 * Starts playback of one file. It is appended to the playlist as a track, and the player type is
 * set to music. The track then goes to the remote player, or to the local one through an intent to
 * MusicService. Finally the music player screen is shown and a Stream event with the file's
 * properties is tracked.
 */
package app.main.streaming;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.calrizo.app.MusicService;
import com.calrizo.objects.File;

import a4.Utils;
import app.main.analytics.Analytics;
import app.main.analytics.AnalyticsEvent;
import app.main.analytics.Screen;
import ec.Track;
import ga.PlayerManager;
import ga.PlayerType;
import k8.FragmentNavigator;
import ub.Playlist;

public final class StreamLauncher {
    private StreamLauncher() {
    }

    /** Plays file now on the current player (the cast device while one is connected) and shows the player. */
    public static void stream(PlayerManager players, FragmentActivity activity, File file, Screen screen) {
        Track track = new Track(file.getId(), file.getDisplayName());
        // The track is appended and never replaces what the playlist holds, so each stream call
        // grows the list by one.
        Playlist.get(activity).items.add(track);
        players.setCurrentType(PlayerType.MusicPlayer);
        // targetOf returns 2 only while the remote player is ready; otherwise it returns 1 and the
        // local service plays.
        if (Utils.targetOf(players) == 2) {
            players.remotePlayer.play(track);
        } else {
            // The service gets the file id and name as extras rather than the Track object.
            activity.startService(new Intent(activity, MusicService.class)
                    .putExtra(MusicService.EXTRA_FILE_ID, track.fileId).putExtra(MusicService.EXTRA_NAME, track.name));
        }
        FragmentNavigator.showFragment(activity, FragmentNavigator.newMusicPlayerFragment(activity), "music-player");
        Analytics.track(new AnalyticsEvent("Stream", AnalyticsEvent.fileProperties(file, screen).build()));
    }
}
