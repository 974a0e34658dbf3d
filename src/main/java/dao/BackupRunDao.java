/*
 * Declares the Room operations on tbl_backup_run: insert a run and get its row id, update a run,
 * and fetch one by id.
 */
package dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import com.calrizo.backup.data.dto.BackupRunDTO;

@Dao
public interface BackupRunDao {

  @Insert
  long insertRun(BackupRunDTO run);

  @Update
  void updateRun(BackupRunDTO run);

  @Query("SELECT * FROM tbl_backup_run WHERE id = ?")
  BackupRunDTO getRun(long id);
}
