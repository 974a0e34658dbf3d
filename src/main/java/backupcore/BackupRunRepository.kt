package backupcore

import android.content.Context
import android.util.Log
import androidx.room.Room
import com.calrizo.backup.data.dto.BackupRunDTO
import com.calrizo.backup.data.local.database.BackupDatabase

/**
 * Records backup runs in tbl_backup_run.
 */
class BackupRunRepository(private val context: Context) {
    private val database by lazy {
        Room.databaseBuilder(context, BackupDatabase::class.java, "backup_runs.db").build()
    }

    fun insertRun(run: BackupRunDTO): Long = database.backupDao().insertRun(run)

    /** Stores how the run ended, then closes the database. */
    fun updateRun(runId: Long, filesBackedUp: Int, bytesBackedUp: Long, completedTime: Long, state: BackupState) {
        val dao = database.backupDao()
        val run = dao.getRun(runId) ?: return
        run.completedTime = completedTime
        run.backupStatus = state.status
        run.errorCode = state.errorCode
        run.statusMessageRes = state.messageResId
        dao.updateRun(run)
        database.close()
        Log.i("BackupRunRepository", "Run $runId ended: $filesBackedUp files, $bytesBackedUp bytes")
    }
}
