package com.calrizo.rootapp.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.calrizo.R;
import com.calrizo.Start;
import com.calrizo.authentication.ui.activity.LoginAuthenticatorActivity;
import com.calrizo.objects.File;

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
import java.util.function.BooleanSupplier;

import k8.FragmentNavigator;
import stubs.CalrizoServer;

@RunWith(RobolectricTestRunner.class)
public class FileFragmentTest {

    private CalrizoServer server;
    private Path data;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        data = Files.createTempDirectory("server");
        byte[] image = Files.readAllBytes(Paths.get("src/main/res/drawable/logo.png"));
        Path versions = Files.createDirectories(data.resolve("1001/.versions/docs/photo.png"));
        Files.write(versions.resolve("1"), "a".getBytes());
        Files.write(versions.resolve("2"), "bb".getBytes());
        Files.write(versions.resolve("3"), image);
        Files.write(Files.createDirectories(data.resolve("1001/docs")).resolve("photo.png"), image);
        server = new CalrizoServer(0, data, Paths.get("stubs/accounts.txt"));
        server.start();
        main = Start.signIn(server, "demo@calrizo.test", "demo");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private FileFragment show(boolean readOnly) throws InterruptedException {
        FileFragment fragment = new FileFragment();
        Bundle args = new Bundle();
        // created 2 Jan 1970 03:04:05 UTC, modified a day later
        args.putSerializable("FILE", File.newFile("1001", "docs/photo.png", "docs", 1, 2560, 97445000L, 183845000L, readOnly));
        fragment.setArguments(args);
        FragmentNavigator.showFragment(main, fragment, "file");
        await(() -> fragment.versions.size() > 0 && fragment.previewImage.getVisibility() == View.VISIBLE);
        return fragment;
    }

    private AlertDialog dialog(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void showsDatesSizePreviewAndVersionsNewestFirst() throws Exception {
        FileFragment fragment = show(false);
        assertEquals(3, fragment.versions.size());
        assertEquals(3, fragment.versions.get(0).number);
        assertTrue(fragment.versions.get(0).current);
        assertEquals(1, fragment.versions.get(2).number);
        assertEquals("2.5 KB", fragment.sizeTextView.getText().toString());
        assertTrue(fragment.createdTextView.getText().toString(), fragment.createdTextView.getText().toString().contains("03:04:05"));
        assertTrue(fragment.lastModifiedTextView.getText().toString().contains("03:04:05"));
        assertEquals("photo.png", main.getTitle().toString());
    }

    @Test
    public void restoringAnOlderVersionReloadsTheList() throws Exception {
        FileFragment fragment = show(false);
        fragment.onVersionItemClick(fragment.listView, 3);
        dialog("FileVersionDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> fragment.versions.size() == 4);
        assertEquals(4, fragment.versions.get(0).number);
        assertEquals("a", new String(Files.readAllBytes(data.resolve("1001/docs/photo.png"))));
    }

    @Test
    public void renameDeleteAndReadOnlyMenu() throws Exception {
        FileFragment readOnly = show(true);
        RoboMenu menu = new RoboMenu(main);
        readOnly.onCreateOptionsMenu(menu, main.getMenuInflater());
        assertFalse(menu.findItem(R.id.edit).isVisible());
        assertFalse(menu.findItem(R.id.rename).isVisible());
        assertFalse(menu.findItem(R.id.delete).isVisible());
        assertTrue(menu.findItem(R.id.download).isVisible());
        main.onBackPressed();

        FileFragment fragment = show(false);
        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.rename));
        AlertDialog rename = dialog("RenameDialog");
        ((EditText) rename.findViewById(R.id.name)).setText("beach.png");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "beach.png".equals(main.getTitle().toString()));
        assertEquals(1, fragment.file.getRowVersion());

        fragment.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        dialog("DeleteDialog").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("file") == null);
        assertFalse(Files.exists(data.resolve("1001/docs/photo.png")));
    }

    @Test
    public void expiredSessionSignsInAgain() throws Exception {
        server.expireSessions();
        FileFragment fragment = new FileFragment();
        Bundle args = new Bundle();
        args.putSerializable("FILE", File.newFile("1001", "docs/photo.png", "docs", 1, 2560, 0, 0, false));
        fragment.setArguments(args);
        FragmentNavigator.showFragment(main, fragment, "file");
        // sign-in started for request 254, after the start of this screen itself
        await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            return started != null && started.requestCode == 254
                    && started.intent.getComponent().getClassName().equals(LoginAuthenticatorActivity.class.getName());
        });
    }
}
