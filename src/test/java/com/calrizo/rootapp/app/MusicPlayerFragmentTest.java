/*
 * Tests the music player screen on its own. setUp fills the playlist with four tracks, registers
 * their stream URLs with Robolectric's media player, binds a real MusicService and adds the
 * fragment to a bare activity. The tests cover playback, transport buttons, stored shuffle and
 * repeat, removing checked rows, handing playback to a cast device and the error broadcast.
 */
package com.calrizo.rootapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrizo.R;
import com.calrizo.app.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import app.main.network.ApiClient;
import app.shared.net.params.RequestParams;
import ec.Track;
import ga.RemotePlayer;
import gc.ErrorDialogs;
import stubs.cast.CastDevice;
import ub.Playlist;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerFragmentTest {

    private Application app;
    private Playlist playlist;
    private MusicService service;
    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private MusicPlayerFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        playlist = Playlist.get(app);
        // The playlist is cleared first so it holds only the four tracks added below.
        playlist.items.clear();
        for (int i = 0; i < 4; i++) {
            Track track = new Track("music/track" + i + ".mp3", "Track " + i);
            playlist.items.add(track);
            // Robolectric's media player is told of each stream that the service asks for
            String url = new ApiClient(app, null).buildRequest("Stream.ashx", new RequestParams().put("file", track.fileId)).url().toString();
            // Each stream gets a 180000 ms duration and no preparation delay, so the service can
            // start it at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        service = Robolectric.buildService(MusicService.class).create().get();
        // This binder answers any bind to the MusicService component, so the fragment's player is
        // this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class), service.onBind(null));
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        fragment = new MusicPlayerFragment();
        // commitNow attaches the fragment at once; idling then lets its binding complete.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // CastDevice.get returns one shared instance, so it is disconnected, which also stops its
        // media, to keep a connection from carrying into the next test.
        CastDevice.get().disconnect();
    }

    private void tapTrack(int position) {
        fragment.listView.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappedTrackPlaysOnTheBoundService() {
        assertSame(service, fragment.player);
        assertEquals(4, fragment.listView.getAdapter().getCount());
        tapTrack(2);
        assertSame(playlist.items.get(2), service.getCurrentTrack());
        assertTrue(service.isPlaying());
        // Once playing, the play button shows the pause image.
        assertEquals(R.drawable.btn_music_player_pause_normal, shadowOf(fragment.playButton.getDrawable()).getCreatedFromResId());

        // leaving the screen and coming back binds the service again, still playing
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // A single bound connection after the restart shows the earlier binding was not left in
        // place beside the new one.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertSame(service, fragment.player);
        assertTrue(service.isPlaying());
    }

    @Test
    public void transportAndRememberedShuffleAndRepeat() {
        tapTrack(0);
        fragment.getView().findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next moves from track 0 to track 1, and the play button then pauses.
        assertSame(playlist.items.get(1), service.getCurrentTrack());
        fragment.playButton.performClick();
        assertFalse(service.isPlaying());

        fragment.shuffleButton.performClick();
        fragment.repeatButton.performClick();
        // Both toggles are stored under "shuffle" and "repeat" in the MusicService preferences.
        assertTrue(app.getSharedPreferences("MusicService", 0).getBoolean("shuffle", false));
        assertTrue(app.getSharedPreferences("MusicService", 0).getBoolean("repeat", false));
        // with shuffle on, a tapped track is queued after the current one
        tapTrack(3);
        assertSame(playlist.items.get(1), service.getCurrentTrack());
        fragment.getView().findViewById(R.id.nextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Next then plays the queued track 3 rather than track 2.
        assertSame(playlist.items.get(3), service.getCurrentTrack());
    }

    @Test
    public void selectedRowsAreRemovedTogether() {
        Track first = playlist.items.get(0);
        Track third = playlist.items.get(2);
        // Select items starts the action mode; rows 1 and 3 are checked, and a callback built here
        // runs the remove action.
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.select_items));
        fragment.listView.setItemChecked(1, true);
        fragment.listView.setItemChecked(3, true);
        fragment.new ActionModeCallback(activity, fragment.theme).onActionItemClicked(fragment.actionMode, new RoboMenuItem(R.id.remove));
        // Only tracks 0 and 2 remain, in their order, and the action mode is closed.
        assertEquals(2, playlist.items.size());
        assertSame(first, playlist.items.get(0));
        assertSame(third, playlist.items.get(1));
        assertEquals(null, fragment.actionMode);
    }

    @Test
    public void castDeviceTakesOverTrackPositionAndPause() {
        Track track = playlist.items.get(1);
        tapTrack(1);
        // restore sets the track to 42000 ms, and the cast device below ends up paused at that
        // point.
        service.restore(track, 42000, true);
        shadowOf(Looper.getMainLooper()).idle();

        // Connecting switches the fragment's player to a RemotePlayer, which loads the same track
        // at that position. A paused CastDevice reports its stored position unchanged, so 42000 is
        // exact.
        CastDevice.get().connect();
        assertTrue(fragment.player instanceof RemotePlayer);
        assertSame(track, fragment.player.getCurrentTrack());
        assertEquals(42000, CastDevice.get().getPosition());
        assertFalse(CastDevice.get().isPlaying());
        assertTrue(CastDevice.get().getMediaUrl().contains("track1.mp3"));
    }

    @Test
    public void errorBroadcastShowsNoInternetDialog() {
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(MusicService.ACTION_STATE_CHANGE)
                .putExtra("specific_action", "error").putExtra("error", "stream failed"));
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 is the error dialog because the player fragment added in setUp is at index 0.
        ErrorDialogs.ErrorDialog dialog = (ErrorDialogs.ErrorDialog) activity.getSupportFragmentManager().getFragments().get(1);
        assertEquals(R.string.no_internet, dialog.requireArguments().getInt("title"));
        assertTrue(dialog.getDialog().isShowing());
    }
}
