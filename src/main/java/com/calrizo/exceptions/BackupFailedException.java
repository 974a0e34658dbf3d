/*
 * Checked exception for a failed backup. Its message is a localized string chosen from an error
 * code through getErrorMessage, or taken directly from a resource id. Each path writes the chosen
 * resource to the static messageResId.
 */
package com.calrizo.exceptions;

import android.content.Context;

import com.calrizo.R;

public class BackupFailedException extends Exception {

    /**
     * Shared across all instances and overwritten by every getErrorMessage call and by the
     * resource-id constructor.
     */
    public static int messageResId;
    public int errorCode;

    public BackupFailedException(Context context, int errorCode) {
        super(getErrorMessage(context, errorCode));
        this.errorCode = errorCode;
    }

    public BackupFailedException(Context context, int errorCode, Throwable throwable) {
        super(getErrorMessage(context, errorCode), throwable);
        this.errorCode = errorCode;
    }

    /**
     * This path sets no errorCode, so it keeps the int default of 0. Only the static messageResId
     * records which resource was used.
     */
    public BackupFailedException(final int messageResId, final Context context) {
        super(context.getString(messageResId));
        BackupFailedException.messageResId = messageResId;
    }

    /**
     * Maps a code to a resource and returns its text. For example, 101 and 102 both give
     * no_external_storage, and an unlisted code such as 5 falls to unknown_error. The method is
     * public and static, so it can be called without building an exception.
     */
    public static String getErrorMessage(Context context, int errorCode) {
        switch (errorCode) {
            case 131:
                messageResId = R.string.session_timed_out;
                break;
            case 120:
                messageResId = R.string.network_error_message;
                break;
            case 110:
                messageResId = R.string.media_provider_error;
                break;
            case 101:
            case 102:
                messageResId = R.string.no_external_storage;
                break;
            case 11:
                messageResId = R.string.SuspendedNotificationTitle;
                break;
            default:
                messageResId = R.string.unknown_error;
                break;
        }

        return context.getString(messageResId);
    }

}
