package com.calrizo.backup.data.local.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.calrizo.backup.data.dto.BackupRunDTO;

import dao.BackupRunDao;

/**
 * The local record of backup runs. Room opens it through the generated BackupDatabase_Impl.
 */
@Database(entities = {BackupRunDTO.class}, version = 1)
public abstract class BackupDatabase extends RoomDatabase {

  public abstract BackupRunDao backupDao();

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      db.execSQL("DELETE FROM `tbl_backup_run`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }
}
