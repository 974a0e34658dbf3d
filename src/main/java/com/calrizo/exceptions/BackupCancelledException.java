/*
 * Checked exception for a cancelled backup. The constructor resolves a string resource from the
 * error code and whether the backup had begun, and uses the localized text as the message. The
 * code is kept in errorCode, and the resource last chosen is kept in the shared static
 * messageResId.
 */
package com.calrizo.exceptions;

import android.content.Context;

import com.calrizo.R;

public class BackupCancelledException extends Exception {

    /**
     * Static and shared by every instance. It holds the resource chosen by the most recent
     * construction, so it describes only the last exception built.
     */
    public static int messageResId;
    public final int errorCode;

    public BackupCancelledException(Context context, final int errorCode, final boolean wasBackupStarted) {
        // The message is resolved before super can run, so context must be non-null and the static
        // resolver is used.
        super(context.getString(resolveMessageResId(errorCode, wasBackupStarted)));

        this.errorCode = errorCode;
    }

    /**
     * Synchronized on the class, so concurrent constructions do not interleave their writes to
     * messageResId.
     */
    private static synchronized int resolveMessageResId(final int errorCode, final boolean wasBackupStarted) {
        // The placement of default does not change matching. For example, code 20 gives
        // lost_connection_to_network when the backup had started and no_network_connection when it
        // had not. An unlisted code such as 5 gives backup_cancelled or backup_not_started. Codes
        // 1, 40 and 90 ignore the flag.
        switch (errorCode) {
            case 1:
                messageResId = R.string.backup_cancelled_by_user;
                break;
            default:
                messageResId = wasBackupStarted ? R.string.backup_cancelled : R.string.backup_not_started;
                break;
            case 2:
                messageResId = wasBackupStarted ? R.string.user_logged_out : R.string.user_is_not_logged_in;
                break;
            case 20:
                messageResId = wasBackupStarted ? R.string.lost_connection_to_network : R.string.no_network_connection;
                break;
            case 21:
                messageResId = wasBackupStarted ? R.string.lost_connection_to_wifi : R.string.no_wifi_connection;
                break;
            case 10:
                messageResId = wasBackupStarted ? R.string.session_timed_out : R.string.authentication_failed;
                break;
            case 30:
                messageResId = wasBackupStarted ? R.string.external_storage_was_removed : R.string.no_external_storage;
                break;
            case 40:
                messageResId = R.string.device_battery_is_low;
                break;
            case 90:
                messageResId = R.string.process_is_being_killed;
                break;
        }

        return messageResId;
    }

}
