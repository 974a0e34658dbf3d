/*
 * Holds the resource id under which the backup's foreground notification is posted.
 */
package notificationhelper

import com.calrizo.R

class NotificationHelper {
    val foregroundNotificationId = R.id.foreground_backup_notification
}
