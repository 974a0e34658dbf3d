package prefs

import android.content.Context
import java.util.UUID

/**
 * The backup's own preferences: the active and the auto backup's work ids, and whether the
 * backup holds the foreground.
 */
class BackupPrefs(context: Context) {
    private val prefs = context.getSharedPreferences("backup", Context.MODE_PRIVATE)

    fun setActiveBackupId(id: UUID?) = prefs.edit().putString("active_backup_id", id?.toString()).apply()

    fun getActiveBackupId(): UUID? = prefs.getString("active_backup_id", null)?.let(UUID::fromString)

    fun getAutoBackupId(): UUID? = prefs.getString("auto_backup_id", null)?.let(UUID::fromString)

    fun setAutoBackupId(id: UUID) = prefs.edit().putString("auto_backup_id", id.toString()).apply()

    fun isForegroundActive() = prefs.getBoolean("foreground_active", false)

    fun setForegroundActive(active: Boolean) = prefs.edit().putBoolean("foreground_active", active).apply()
}
