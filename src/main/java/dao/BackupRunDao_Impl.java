/*
 * Implements the backup-run DAO on Room's runtime helpers. The constructor builds an insertion
 * adapter and an update adapter, and both bind columns 2 to 7 through bindRun. insertRun and
 * updateRun run those adapters inside a transaction that commits only when the statement returns.
 * getRun maps the first row of a one-parameter query back into a BackupRunDTO.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.calrizo.backup.data.dto.BackupRunDTO;

/**
 * Room-style implementation of BackupRunDao on tbl_backup_run.
 */
public final class BackupRunDao_Impl implements BackupRunDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<BackupRunDTO> __insertionAdapterOfBackupRunDTO;

  private final EntityDeletionOrUpdateAdapter<BackupRunDTO> __updateAdapterOfBackupRunDTO;

  public BackupRunDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBackupRunDTO = new EntityInsertionAdapter<BackupRunDTO>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores NULL in the id column when the DTO's id is 0, so a fresh DTO is not
        // inserted with id 0. OR ABORT makes a conflicting row fail the statement instead of
        // replacing it.
        return "INSERT OR ABORT INTO `tbl_backup_run` (`id`,`unique_work_id`,`completed_time`,`backup_type`,`backup_status`,`error_code`,`status_message_res`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackupRunDTO value) {
        stmt.bindLong(1, value.id);
        bindRun(stmt, value);
      }
    };
    this.__updateAdapterOfBackupRunDTO = new EntityDeletionOrUpdateAdapter<BackupRunDTO>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `tbl_backup_run` SET `id` = ?,`unique_work_id` = ?,`completed_time` = ?,`backup_type` = ?,`backup_status` = ?,`error_code` = ?,`status_message_res` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BackupRunDTO value) {
        stmt.bindLong(1, value.id);
        bindRun(stmt, value);
        // Position 8 is the WHERE id, bound to the same value as position 1, so the row keeps its
        // id and is matched by it.
        stmt.bindLong(8, value.id);
      }
    };
  }

  /** Binds the columns after id, at positions 2 to 7. */
  private static void bindRun(SupportSQLiteStatement stmt, BackupRunDTO value) {
    // The two string columns go through bindString, so uniqueWorkId and backupType must be
    // non-null here; the framework statement rejects a null string.
    stmt.bindString(2, value.uniqueWorkId);
    stmt.bindLong(3, value.completedTime);
    stmt.bindString(4, value.backupType);
    stmt.bindLong(5, value.backupStatus);
    stmt.bindLong(6, value.errorCode);
    stmt.bindLong(7, value.statusMessageRes);
  }

  @Override
  public long insertRun(final BackupRunDTO run) {
    // Room's guard against running this blocking call inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfBackupRunDTO.insertAndReturnId(run);
      // Marked successful only after the insert returns; if it throws, endTransaction in finally
      // rolls the insert back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateRun(final BackupRunDTO run) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An id with no matching row updates nothing; the count that handle returns is not used.
      __updateAdapterOfBackupRunDTO.handle(run);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public BackupRunDTO getRun(final long id) {
    // Takes a pooled query with one argument slot; release in finally hands it back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM tbl_backup_run WHERE id = ?", 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, without being copied, and with no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // No matching row gives null rather than an exception.
      if (!_cursor.moveToFirst()) {
        return null;
      }
      final BackupRunDTO _result = new BackupRunDTO();
      // Columns are looked up by name, so the column order of SELECT * does not matter; a missing
      // column throws.
      _result.id = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "id"));
      _result.uniqueWorkId = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "unique_work_id"));
      _result.completedTime = _cursor.getLong(CursorUtil.getColumnIndexOrThrow(_cursor, "completed_time"));
      _result.backupType = _cursor.getString(CursorUtil.getColumnIndexOrThrow(_cursor, "backup_type"));
      _result.backupStatus = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "backup_status"));
      _result.errorCode = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "error_code"));
      _result.statusMessageRes = _cursor.getInt(CursorUtil.getColumnIndexOrThrow(_cursor, "status_message_res"));
      return _result;
    } finally {
      // The cursor is closed before the query is released, on both the null path and the found
      // path.
      _cursor.close();
      _statement.release();
    }
  }
}
