/*
 * Keeps one notification builder for a backup and refreshes its text and progress bar from each
 * BackupState given to update; build then gives the notification to post. The channel is created
 * when the builder is made, and setOnlyAlertOnce makes repeated posts silent. After each update,
 * shouldUpdate tells the caller whether the text differs from the previous update, so an unchanged
 * notification need not be posted again.
 */
package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import backupcore.BackupState
import com.calrizo.R

/**
 * The backup's notification: progress while it runs, then how it ended. The cancel action is
 * there when a cancel intent is given.
 */
class NotificationBuilder @JvmOverloads constructor(
    private val context: Context,
    contentIntent: PendingIntent,
    cancelIntent: PendingIntent? = null
) {
    /** Whether the last update changed what the notification shows. */
    var shouldUpdate = false
        private set
    /**
     * The text of the previous update; it is null before the first one.
     */
    private var lastText: String? = null
    private val builder = NotificationCompat.Builder(context, createChannelId(context))
        .setSmallIcon(R.drawable.stat_music)
        .setContentTitle(context.getString(R.string.backup_notification_title))
        .setContentIntent(contentIntent)
        .setOnlyAlertOnce(true)

    init {
        // The cancel action has no icon (0) and is added only when a cancel intent was given.
        cancelIntent?.let { builder.addAction(0, context.getString(R.string.cancel), it) }
    }

    fun update(state: BackupState) {
        val text = when (state.status) {
            // Status 2 shows files done out of files total, which also changes the text on every
            // file.
            2 -> context.getString(R.string.backup_progress, state.filesDone, state.filesTotal)
            // Status 4 reports the error count when it is above zero, and plain success otherwise.
            4 -> if (state.errorCount > 0) context.getString(R.string.backup_finished_with_errors, state.errorCount)
                 else context.getString(R.string.backup_finished)
            else -> state.message
        }
        // The bar is first set from the counts, for example 3 of 10 files gives a 30% bar; any
        // status other than 2 then removes it.
        builder.setProgress(state.filesTotal, state.filesDone, false).setContentText(text)
        if (state.status != 2) {
            builder.setProgress(0, 0, false)
        }
        // Only the text is compared, so a progress change with the same text leaves shouldUpdate
        // false.
        shouldUpdate = text != lastText
        lastText = text
    }

    fun build(): Notification = builder.build()

    companion object {
        private const val CHANNEL_ID = "backup"

        fun createChannelId(context: Context): String {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating a channel whose id already exists does not add a second one, so this
                // can run for each builder.
                context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, context.getString(R.string.backup_channel_name), NotificationManager.IMPORTANCE_LOW)
                )
            }
            // The id is returned on every version, since older versions ignore channel ids.
            return CHANNEL_ID
        }
    }
}
