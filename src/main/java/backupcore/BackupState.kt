package backupcore

import android.content.Context
import androidx.work.WorkManager
import prefs.BackupPrefs

/**
 * The state of one backup run. Status: 1 started, 2 progress, 3 not signed in, 4 finished,
 * 5 failed or lost network, 6 cancelled, 7 queued.
 */
class BackupState {
    var status = 0
    var errorCode = 0
    var message: String? = null
    var messageResId = 0
    var errorCount = 0
    var filesDone = 0
    var filesTotal = 0

    companion object {
        /** The cached state of the active backup. */
        @JvmField
        var currentState: BackupState? = null

        /** The cached state, else the one that the active backup's work last reported. */
        @JvmStatic
        fun get(context: Context): BackupState? {
            if (currentState == null) {
                val id = BackupPrefs(context).getActiveBackupId() ?: return null
                val info = WorkManager.getInstance(context).getWorkInfoById(id).get() ?: return null
                val data = if (info.state.isFinished) info.outputData else info.progress
                currentState = BackupState().apply {
                    status = data.getInt("status", 0)
                    errorCode = data.getInt("errorCode", 0)
                    message = data.getString("message")
                    messageResId = data.getInt("messageResId", 0)
                    errorCount = data.getInt("errorCount", 0)
                    filesDone = data.getInt("filesDone", 0)
                    filesTotal = data.getInt("filesTotal", 0)
                }
            }
            return currentState
        }
    }
}
