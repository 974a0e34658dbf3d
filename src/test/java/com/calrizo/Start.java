/*
 * Runs the app end to end under Robolectric against a local test server. It stores the server's
 * URL in the settings preferences, then fills in and submits the login screen. After waiting for
 * the activity that the login starts, it builds that main activity. It prints the main screen's
 * title, its menu entries and whether the menu is showing, and the shown section's name.
 */
package com.calrizo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.calrizo.authentication.ui.activity.LoginAuthenticatorActivity;
import com.calrizo.rootapp.app.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

import gc.SectionFragment;
import stubs.CalrizoServer;

/**
 * Starts the app as a user would, under Robolectric: the stand-in server, the launcher, sign-in
 * with a stand-in account, then prints the main screen. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    /** Signs in on the launcher and opens the main screen that it starts. */
    public static MainActivity signIn(CalrizoServer server, String email, String password) throws Exception {
        // Uses commit rather than apply so the URL is written before the login activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putString("server_url", server.url()).commit();
        LoginAuthenticatorActivity login = Robolectric.buildActivity(LoginAuthenticatorActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The click only starts sign-in, and the next activity is started later from posted work.
        login.findViewById(R.id.sign_in).performClick();
        Intent main = null;
        // Polls up to 100 times, 50 ms apart (about 5 seconds), and stops as soon as the login has
        // started an activity.
        for (int i = 0; i < 100 && main == null; i++) {
            Thread.sleep(50);
            // Idling runs the tasks queued on the main looper, including whatever starts the next
            // activity.
            shadowOf(Looper.getMainLooper()).idle();
            main = shadowOf(login).getNextStartedActivity();
        }
        // The intent the login started is used to build the main activity, so it gets the same
        // extras a real launch would.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // Idles once more so work posted during setup, such as fragment transactions, has run
        // before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void start() throws Exception {
        CalrizoServer server = new CalrizoServer(0, Files.createTempDirectory("calrizo"), Paths.get("stubs/accounts.txt"));
        server.start();
        MainActivity main = signIn(server, "demo@calrizo.test", "demo");
        System.out.println("Main screen: " + main.getTitle());
        ListView menu = main.menuFragment.listView;
        StringBuilder items = new StringBuilder();
        // Joins the string forms of the menu items with commas.
        for (int i = 0; i < menu.getCount(); i++) items.append(i > 0 ? ", " : "").append(menu.getItemAtPosition(i));
        System.out.println("Menu: " + items + (main.slidingHelper.slidingMenu.isMenuShowing() ? " (showing)" : ""));
        // The cast expects the content frame to hold a SectionFragment after sign-in.
        SectionFragment section = (SectionFragment) main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        System.out.println("Section: " + section.nameView.getText());
        server.stop();
    }
}
