/*
 * Queries MediaStore for images, video and audio, and keeps the paths that are regular files with
 * no matching row in backed_up_files. It uploads each of them in turn as the body of a Backup.ashx
 * request. A successful upload records path, size and modified time, so the file counts as backed
 * up until any of the three changes. Progress goes into the shared BackupState and to every
 * listener after each file.
 */
package backupcore

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.provider.MediaStore
import app.main.network.ApiClient
import app.shared.net.params.RequestParams
import backuputil.BackupStatusListener
import com.calrizo.exceptions.BackupFailedException
import com.calrizo.exceptions.ResponseException
import com.calrizo.exceptions.SessionException
import okhttp3.RequestBody.Companion.asRequestBody
import java.io.File
import java.io.IOException

/**
 * Finds the device's media files that are new or changed since their last backup and uploads
 * them to the account's backup of this device.
 */
class BackupProcessor(
    val context: Context,
    val database: SQLiteDatabase,
    val backupState: BackupState,
    val values: ContentValues,
    val client: ApiClient,
    val deviceName: String
) {
    val listeners = mutableListOf<BackupStatusListener>()
    var filesBackedUp = 0
        private set
    var bytesBackedUp = 0L
        private set

    suspend fun process() {
        val files = findNewFiles()
        // filesTotal is set once, before any upload. filesDone also counts refused files, so it
        // reaches filesTotal even when errorCount is above zero.
        backupState.filesTotal = files.size
        for (file in files) {
            try {
                val params = RequestParams().put("device", deviceName).put("path", file.path)
                // The whole file is sent as the request body; the parsed answer is not used.
                client.requestExecutor.execute(client.buildRequest("Backup.ashx", params, file.asRequestBody()), null)
                // values is shared and reused: each put overwrites the previous file's entry
                // before the insert.
                values.put("path", file.path)
                values.put("size", file.length())
                values.put("modified", file.lastModified())
                // With CONFLICT_REPLACE, a row that clashes with an existing one on a unique
                // constraint replaces it instead of failing the insert.
                database.insertWithOnConflict("backed_up_files", null, values, SQLiteDatabase.CONFLICT_REPLACE)
                filesBackedUp++
                bytesBackedUp += file.length()
            } catch (e: SessionException) {
                // A rejected session ends the whole run at once with code 131; files after this
                // one wait for the next run.
                throw BackupFailedException(context, 131, e)
            } catch (e: ResponseException) {
                // The server refused this file: it is counted and the backup goes on.
                backupState.errorCount++
            } catch (e: IOException) {
                // Any other I/O failure, such as a dropped connection or an unreadable file, stops
                // the run with code 120. Files already uploaded keep their rows.
                throw BackupFailedException(context, 120, e)
            }
            // This is reached only for an uploaded or refused file, and the status is set to 2
            // after each.
            backupState.filesDone++
            backupState.status = 2
            listeners.forEach { it.onStatusChanged(backupState) }
        }
    }

    private fun findNewFiles(): List<File> {
        val types = arrayOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO,
            MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO).map { it.toString() }.toTypedArray()
        // A null cursor fails the run with code 110 before any upload.
        val cursor = context.contentResolver.query(
            MediaStore.Files.getContentUri("external"), arrayOf(MediaStore.MediaColumns.DATA),
            MediaStore.Files.FileColumns.MEDIA_TYPE + " IN (?, ?, ?)", types, null
        ) ?: throw BackupFailedException(context, 110)
        return cursor.use {
            // Rows are read one by one until moveToNext returns false. toList pulls them all while
            // use still holds the cursor open.
            generateSequence { if (it.moveToNext()) File(it.getString(0)) else null }
                .filter { file -> file.isFile && !isBackedUp(file) }.toList()
        }
    }

    /**
     * A file matches only when its path, current size and last-modified time all equal a stored
     * row; an edited photo with a new size, for example, is uploaded again.
     */
    private fun isBackedUp(file: File) = DatabaseUtils.queryNumEntries(
        database, "backed_up_files", "path = ? AND size = ? AND modified = ?",
        arrayOf(file.path, file.length().toString(), file.lastModified().toString())
    ) > 0
}
