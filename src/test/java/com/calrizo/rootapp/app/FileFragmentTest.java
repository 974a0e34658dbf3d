/*
 * Drives the file details screen end to end. setUp fills a stub server with a folder holding one
 * photo and three stored versions of it, signs a user in, and the helpers reach the screen through
 * the menu and the folder list. Tests check what the screen shows, restoring a version, the
 * read-only menu, rename and delete, and the sign-in an expired session triggers. Results arrive
 * after the calls that ask for them, so the helpers poll and idle the main looper.
 */
package com.calrizo.rootapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calrizo.R;
import com.calrizo.Start;
import com.calrizo.authentication.ui.activity.LoginAuthenticatorActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.FileTime;
import java.util.Date;
import java.util.function.BooleanSupplier;

import gc.SectionFragment;
import stubs.CalrizoServer;

@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {

    private CalrizoServer server;
    private Path photo;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Path data = Files.createTempDirectory("server");
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        // Three versions sit under .versions at the photo's relative path: one byte, two bytes,
        // and the same image as the current file, so version 3 matches the photo.
        Path versions = Files.createDirectories(data.resolve("1001/.versions/briefcase/docs/photo.png"));
        Files.write(versions.resolve("1"), "a".getBytes());
        Files.write(versions.resolve("2"), "bb".getBytes());
        Files.write(versions.resolve("3"), image);
        photo = Files.write(Files.createDirectories(data.resolve("1001/briefcase/docs")).resolve("photo.png"), image);
        // modified 3 Jan 1970 03:04:05 UTC
        Files.setLastModifiedTime(photo, FileTime.fromMillis(183845000L));
        server = new CalrizoServer(0, data, Paths.get("stubs/accounts.txt"));
        server.start();
        main = Start.signIn(server, "demo@calrizo.test", "demo");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 100 times, each time sleeping 30 ms and then running the main looper's queued
     * work, which gives a condition about 3 seconds. The final assert fails the test if the
     * condition never turns true, and a condition already true returns without any sleep.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private Fragment content() {
        // Idling first lets pending fragment transactions commit before the content frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the row named name once the section shown has listed it. */
    private void tap(String name) throws InterruptedException {
        ListView list = ((SectionFragment) content()).listView;
        // A one-element array lets the lambda store the matching row; if the name appears twice,
        // the last row wins.
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < list.getCount(); i++) if (name.equals(list.getItemAtPosition(i))) row[0] = i;
            return row[0] >= 0;
        });
        list.performItemClick(null, row[0], 0);
    }

    /** Opens the photo's details as a user does: Briefcase in the menu, the docs folder, the file. */
    private FileFragment show() throws InterruptedException {
        main.menuFragment.select(R.id.briefcase);
        tap("docs");
        tap("photo.png");
        FileFragment fragment = (FileFragment) content();
        // The version list and the preview image both arrive later, so the helper waits for both.
        await(() -> fragment.versions.size() > 0 && fragment.previewImage.getVisibility() == View.VISIBLE);
        return fragment;
    }

    private AlertDialog dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void showsDatesSizePreviewAndVersionsNewestFirst() throws Exception {
        FileFragment fragment = show();
        // Versions are listed newest first: number 3, the current one, leads and number 1 is last.
        assertEquals(3, fragment.versions.size());
        assertEquals(3, fragment.versions.get(0).number);
        assertTrue(fragment.versions.get(0).current);
        assertEquals(1, fragment.versions.get(2).number);
        assertEquals("198 B", fragment.sizeTextView.getText().toString());
        long created = Files.readAttributes(photo, BasicFileAttributes.class).creationTime().toMillis();
        // The expected text is built with the fragment's own dateFormat, so the check does not
        // depend on its pattern.
        assertEquals(fragment.dateFormat.format(new Date(created)), fragment.createdTextView.getText().toString());
        // 183845000 ms is 2 days plus 11045000 ms, which is 3 h 4 min 5 s, so the time reads
        // 03:04:05 in UTC.
        assertTrue(fragment.lastModifiedTextView.getText().toString().contains("03:04:05"));
        assertEquals("photo.png", main.getTitle().toString());
        assertEquals("docs", fragment.parentFile.getName());

        // back returns to the folder's list
        main.onBackPressed();
        assertEquals("docs", ((SectionFragment) content()).nameView.getText().toString());
        tap("photo.png");
    }

    @Test
    public void restoringAnOlderVersionReloadsTheList() throws Exception {
        FileFragment fragment = show();
        // Position 3 selects version 1, whose content is "a"; the dialog's positive button
        // confirms the restore.
        fragment.onVersionItemClick(fragment.listView, 3);
        dialog("FileVersionDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The restore adds version 4 and writes the old bytes over the current file.
        await(() -> fragment.versions.size() == 4);
        assertEquals(4, fragment.versions.get(0).number);
        assertEquals("a", new String(Files.readAllBytes(photo)));
    }

    @Test
    public void renameDeleteAndReadOnlyMenu() throws Exception {
        // The file is made read-only before the screen opens, so the menu hides edit, rename and
        // delete but keeps download.
        photo.toFile().setReadOnly();
        FileFragment readOnly = show();
        RoboMenu menu = new RoboMenu(main);
        readOnly.onCreateOptionsMenu(menu, main.getMenuInflater());
        assertFalse(menu.findItem(R.id.edit).isVisible());
        assertFalse(menu.findItem(R.id.rename).isVisible());
        assertFalse(menu.findItem(R.id.delete).isVisible());
        assertTrue(menu.findItem(R.id.download).isVisible());
        main.onBackPressed();
        // Write access returns before the file is reopened, so the second visit gets the full
        // menu.
        photo.toFile().setWritable(true);

        tap("photo.png");
        FileFragment fragment = (FileFragment) content();
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.rename));
        AlertDialog rename = dialog("RenameDialog");
        ((EditText) rename.findViewById(R.id.name)).setText("beach.png");
        // The title changes only after the rename has been applied, hence the wait below.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "beach.png".equals(main.getTitle().toString()));
        assertEquals(1, fragment.file.getRowVersion());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        dialog("DeleteDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("file") == null);
        assertFalse(Files.exists(photo));
        // the folder's list is loaded again without the file
        SectionFragment docs = (SectionFragment) content();
        await(() -> docs.adapter.getCount() == 0);
    }

    @Test
    public void expiredSessionSignsInAgain() throws Exception {
        main.menuFragment.select(R.id.briefcase);
        tap("docs");
        // Waiting for the single row of docs ensures the listing finished with a live session
        // before the sessions expire.
        await(() -> ((SectionFragment) content()).adapter.getCount() == 1);
        server.expireSessions();
        tap("photo.png");
        // sign-in started for request 254, after the start of this screen itself
        await(() -> {
            // Each started activity is handed back only once, so each poll takes the next one
            // until the sign-in for request 254 appears.
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            return started != null && started.requestCode == 254
                    && started.intent.getComponent().getClassName().equals(LoginAuthenticatorActivity.class.getName());
        });
    }
}
