package com.calrizo.backup.data.dto;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * One backup run, a row of tbl_backup_run.
 */
@Entity(tableName = "tbl_backup_run", indices = {@Index("id")})
public class BackupRunDTO {

  @PrimaryKey(autoGenerate = true)
  public long id;

  @ColumnInfo(name = "unique_work_id")
  public String uniqueWorkId;

  @ColumnInfo(name = "completed_time")
  public long completedTime;

  @ColumnInfo(name = "backup_type")
  public String backupType;

  @ColumnInfo(name = "backup_status")
  public int backupStatus;

  @ColumnInfo(name = "error_code")
  public int errorCode;

  @ColumnInfo(name = "status_message_res")
  public int statusMessageRes;
}
