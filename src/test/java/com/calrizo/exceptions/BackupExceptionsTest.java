/*
 * Checks the message each backup exception picks for an error code, with the strings coming from
 * the app's Robolectric context.
 */
package com.calrizo.exceptions;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackupExceptionsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void cancelMessageDependsOnWhetherBackupStarted() {
        BackupCancelledException started = new BackupCancelledException(context, 20, true);
        assertEquals("Lost connection to network", started.getMessage());
        assertEquals(20, started.errorCode);
        // Code 20 reads as a lost connection once a backup has started and as no connection before
        // it. Code 1 is a user cancel, and an unmapped code such as 77 gives the not-started
        // message.
        assertEquals("No network connection", new BackupCancelledException(context, 20, false).getMessage());
        assertEquals("Backup cancelled by user", new BackupCancelledException(context, 1, false).getMessage());
        assertEquals("Backup not started", new BackupCancelledException(context, 77, false).getMessage());
    }

    @Test
    public void failureMessageFallsToUnknownError() {
        assertEquals("No external storage", new BackupFailedException(context, 102).getMessage());
        // A code with no message falls back to "Unknown error" but keeps its value, here 999, in
        // errorCode.
        BackupFailedException unknown = new BackupFailedException(context, 999);
        assertEquals("Unknown error", unknown.getMessage());
        assertEquals(999, unknown.errorCode);
    }
}
