package backuputil

import backupcore.BackupState

interface BackupStatusListener {
    suspend fun onStatusChanged(backupState: BackupState)
}
