/*
 * Tests the main screen against a stub server. It covers the section each account opens on, menu
 * taps, search and recreation, and the intents that open the music player, the backup status and a
 * new sign-in. It also covers the ways back to sign-in after logout. The music service is bound in
 * setUp, so the screen's binding connects to a real instance.
 */
package com.calrizo.rootapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calrizo.R;
import com.calrizo.Start;
import com.calrizo.app.MusicService;
import com.calrizo.authentication.ui.activity.LoginAuthenticatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.time.Duration;
import java.nio.file.Paths;

import auth.AuthManager;
import gc.DevicesFragment;
import gc.MobileBackupFragment;
import gc.SectionFragment;
import gc.SharingFragment;
import prefs.BackupPrefs;
import stubs.CalrizoServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private CalrizoServer server;

    @Before
    public void setUp() throws Exception {
        server = new CalrizoServer(0, Files.createTempDirectory("server"), Paths.get("stubs/accounts.txt"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric hands this binder to any bindService call for the MusicService component, so
        // the activity reaches the service made here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                Robolectric.buildService(MusicService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Fragment content(MainActivity activity) {
        // Idling for a simulated second runs delayed posts as well as queued ones before the
        // content frame is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    @Test
    public void signInOpensTheDefaultSectionOfTheAccount() throws Exception {
        MainActivity main = Start.signIn(server, "demo@calrizo.test", "demo");
        assertTrue(content(main) instanceof DevicesFragment);
        assertEquals(R.id.devices, main.activeMenuItemId);
        // The demo account opens on Devices with the sliding menu left open.
        assertTrue(main.slidingHelper.slidingMenu.isMenuShowing());

        // After sign-out, a second account opens on its own default section, Team folders.
        AuthManager.getInstance(main).signOut();
        MainActivity team = Start.signIn(server, "team@calrizo.test", "team");
        assertEquals("Team folders", ((SectionFragment) content(team)).nameView.getText().toString());
        assertEquals(R.id.team_folders, team.activeMenuItemId);
    }

    @Test
    public void menuTapShowsSectionAndSurvivesRecreation() throws Exception {
        MainActivity main = Start.signIn(server, "demo@calrizo.test", "demo");
        // Row 5 of the menu list is Sharing; choosing it closes the sliding menu.
        main.menuFragment.listView.performItemClick(null, 5, 5);
        assertTrue(content(main) instanceof SharingFragment);
        assertFalse(main.slidingHelper.slidingMenu.isMenuShowing());
        // Search is handled by the section shown, which retitles itself for the search.
        assertTrue(main.onSearchRequested());
        assertEquals("Search in Sharing", ((SectionFragment) content(main)).nameView.getText().toString());

        // An activity built directly, with no sign-in step, keeps its chosen section across
        // recreation.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().menuFragment.listView.performItemClick(null, 5, 5);
        controller.recreate();
        assertEquals(R.id.sharing, controller.get().activeMenuItemId);
        assertTrue(content(controller.get()) instanceof SharingFragment);
    }

    @Test
    public void intentsOpenThePlayerAndTheBackupStatus() throws Exception {
        MainActivity main = Start.signIn(server, "demo@calrizo.test", "demo");
        main.onNewIntent(new Intent("com.calrizo.action.OPEN_MUSIC_PLAYER"));
        // The player is found by its fragment tag, and Music becomes the active menu item.
        assertEquals("music-player", content(main).getTag());
        assertEquals(R.id.music, main.activeMenuItemId);

        main.onNewIntent(new Intent("com.calrizo.action.OPEN_BACKUP_STATUS"));
        assertTrue(content(main) instanceof MobileBackupFragment);
        assertEquals("Mobile backup\nNo backup is running", ((SectionFragment) content(main)).nameView.getText().toString());
        // the first visit initialises mobile backup: the auto backup is scheduled
        assertNotNull(new BackupPrefs(main).getAutoBackupId());
        // Initialisation stores an auto-backup id and sets a flag in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main).getBoolean("MobileBackupInitialized", false));

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.newIntent(new Intent("com.calrizo.action.RE_AUTHENTICATE"));
        // The re-authenticate intent starts the sign-in activity for a result with request code
        // 254.
        ShadowActivity.IntentForResult login = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(254, login.requestCode);
        assertEquals(LoginAuthenticatorActivity.class.getName(), login.intent.getComponent().getClassName());
        // Recreating before the result arrives checks that the new instance still handles it.
        controller.recreate();
        // signed in again as another account, the screen shows that account's content
        AuthManager.getInstance(main).signIn(main, "team@calrizo.test", "team");
        // RESULT_OK for request 254 reloads the screen for whichever account is now signed in.
        controller.get().onActivityResult(254, Activity.RESULT_OK, null);
        assertEquals(R.id.team_folders, controller.get().activeMenuItemId);
        assertEquals("Team folders", ((SectionFragment) content(controller.get())).nameView.getText().toString());
    }

    @Test
    public void logoutReturnsToSignInWithTheStateCleared() throws Exception {
        MainActivity main = Start.signIn(server, "demo@calrizo.test", "demo");
        main.menuFragment.select(R.id.logout);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing logout shows a confirmation dialog tagged "logout". Confirming it finishes the
        // activity and starts one with the logout action.
        AlertDialog dialog = (AlertDialog) ((MainActivity.LogoutConfirmDialog)
                main.getSupportFragmentManager().findFragmentByTag("logout")).getDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthManager.ACTION_LOGOUT, login.getAction());
        // Once the sign-in activity has run with that intent, no account is authenticated.
        Robolectric.buildActivity(LoginAuthenticatorActivity.class, login).setup();
        assertFalse(AuthManager.getInstance(main).isAuthenticated());

        MainActivity again = Start.signIn(server, "demo@calrizo.test", "demo");
        // Cancelling the sign-in for request 254 finishes the screen and starts the sign-in
        // activity.
        again.onActivityResult(254, Activity.RESULT_CANCELED, null);
        assertTrue(again.isFinishing());
        assertEquals(LoginAuthenticatorActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A logout broadcast through LocalBroadcastManager finishes a running screen the same way.
        LocalBroadcastManager.getInstance(third).sendBroadcast(new Intent(AuthManager.ACTION_LOGOUT));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(third.isFinishing());
        assertEquals(AuthManager.ACTION_LOGOUT, shadowOf(third).getNextStartedActivity().getAction());
    }
}
