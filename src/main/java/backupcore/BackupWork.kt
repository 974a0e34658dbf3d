package backupcore

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.os.Environment
import app.main.network.ApiClient
import backuputil.BackupStatusListener
import com.calrizo.R
import com.calrizo.backup.data.dto.BackupRunDTO
import com.calrizo.exceptions.BackupCancelledException
import com.calrizo.exceptions.BackupFailedException
import ec.UserSession
import java.util.UUID

/**
 * One backup run: records the run, lets the processor upload the new files, and reports its
 * start and end to the listeners.
 */
class BackupWork(
    val context: Context,
    account: UserSession?,
    val backupState: BackupState,
    val deviceName: String,
    private val workId: UUID,
    private val backupType: String
) {
    val listeners = mutableListOf<BackupStatusListener>()
    /** The files already backed up, with the size and time they had then. */
    val database: SQLiteDatabase = filesDatabase(context)
    lateinit var processor: BackupProcessor
    val values = ContentValues()
    val client = ApiClient(context, account)
    val runRepository = BackupRunRepository(context)
    var localRun: BackupRunDTO? = null
    var runId = 0L
    val filesBackedUp get() = if (::processor.isInitialized) processor.filesBackedUp else 0
    val bytesBackedUp get() = if (::processor.isInitialized) processor.bytesBackedUp else 0L

    suspend fun execute(): Boolean {
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            throw BackupCancelledException(context, 30, false)
        }
        val run = BackupRunDTO()
        run.uniqueWorkId = workId.toString()
        run.backupType = backupType
        run.backupStatus = 1
        localRun = run
        runId = runRepository.insertRun(run)
        report(1)
        processor.process()
        report(4)
        return true
    }

    private suspend fun report(status: Int) {
        backupState.status = status
        listeners.forEach { it.onStatusChanged(backupState) }
    }

    fun handleCancelled(e: BackupCancelledException) {
        setError(6, e.errorCode, e.message, BackupCancelledException.messageResId)
    }

    fun handleFailed(e: BackupFailedException) {
        setError(5, e.errorCode, e.message, BackupFailedException.messageResId)
    }

    fun handleCancellation() {
        setError(6, 1, context.getString(R.string.backup_cancelled_by_user), R.string.backup_cancelled_by_user)
    }

    private fun setError(status: Int, errorCode: Int, message: String?, messageResId: Int) {
        backupState.status = status
        backupState.errorCode = errorCode
        backupState.message = message
        backupState.messageResId = messageResId
    }

    companion object {
        private var helper: SQLiteOpenHelper? = null

        /** The helper keeps the database open for the application; each run takes a reference. */
        @Synchronized
        private fun filesDatabase(context: Context): SQLiteDatabase {
            val app = context.applicationContext
            val open = helper?.takeIf { it.databaseName != null && app.getDatabasePath(it.databaseName).exists() }
                ?: object : SQLiteOpenHelper(app, "backed_up_files.db", null, 1) {
                    override fun onCreate(db: SQLiteDatabase) = db.execSQL(
                        "CREATE TABLE backed_up_files (path TEXT PRIMARY KEY, size INTEGER NOT NULL, modified INTEGER NOT NULL)"
                    )

                    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
                }
            helper = open
            return open.writableDatabase
        }
    }
}
