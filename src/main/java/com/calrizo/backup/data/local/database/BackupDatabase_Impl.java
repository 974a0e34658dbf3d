package com.calrizo.backup.data.local.database;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.BackupRunDao;
import dao.BackupRunDao_Impl;
import m1.i_2;
import m1.r_2;

/**
 * Room-style implementation of BackupDatabase with one table, tbl_backup_run, and one DAO created
 * lazily.
 */
public final class BackupDatabase_Impl extends BackupDatabase {
  public static final int RESERVED;
  public volatile BackupRunDao_Impl backupRunDao;

  static {
    RESERVED = 0;
  }

  @Override
  public final q1.c_2 e(i_2 configuration) {
    final r_2 openHelper = new r_2(configuration, new r_2.a_2(1) {
      @Override
      public final void a(q1.b_2 db) {
        final r1.b_2 database = (r1.b_2) db;
        // Every column is NOT NULL and id autoincrements. g() expects exactly these columns, so a
        // change here must also be made there.
        database.j("CREATE TABLE IF NOT EXISTS `tbl_backup_run` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unique_work_id` TEXT NOT NULL, `completed_time` INTEGER NOT NULL, `backup_type` TEXT NOT NULL, `backup_status` INTEGER NOT NULL, `error_code` INTEGER NOT NULL, `status_message_res` INTEGER NOT NULL)");
        // This index on id must match the single entry built in g(), or validation fails.
        database.j("CREATE INDEX IF NOT EXISTS `index_tbl_backup_run_id` ON `tbl_backup_run` (`id`)");
        database.j("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to the helper below. The row id 42 is
        // rewritten in place by INSERT OR REPLACE.
        database.j("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4bc634e374d465f8b377289944c0e504')");
      }

      @Override
      public final void b(q1.b_2 db) {
        ((r1.b_2) db).j("DROP TABLE IF EXISTS `tbl_backup_run`");
        if (BackupDatabase_Impl.this.g != null) {
          for (int i = 0, size = BackupDatabase_Impl.this.g.size(); i < size; i++) {
            (BackupDatabase_Impl.this.g.get(i)).getClass();
          }
        }
      }

      @Override
      public final void c() {
        if (BackupDatabase_Impl.this.g != null) {
          for (int i = 0, size = BackupDatabase_Impl.this.g.size(); i < size; i++) {
            (BackupDatabase_Impl.this.g.get(i)).getClass();
          }
        }
      }

      @Override
      public final void d(q1.b_2 db) {
        // Field a is assigned first, so l and the callbacks called after it find it set.
        BackupDatabase_Impl.this.a = db;
        BackupDatabase_Impl.this.l(db);
        if (BackupDatabase_Impl.this.g != null) {
          for (int i = 0, size = BackupDatabase_Impl.this.g.size(); i < size; i++) {
            BackupDatabase_Impl.this.g.get(i).a(db);
          }
        }
      }

      @Override
      public final void e() {
      }

      @Override
      public final void f(q1.b_2 db) {
        o1.c_2.a(db);
      }

      @Override
      public final r_2.b_2 g(q1.b_2 db) {
        // This is the expected shape of tbl_backup_run, compared with what the open database
        // actually contains.
        final HashMap<String, o1.d_2.a_2> _columnsTbl_backup_run = new HashMap<String, o1.d_2.a_2>(7);
        // id is the only primary-key column, at position 1. The others use 0.
        _columnsTbl_backup_run.put("id", new o1.d_2.a_2("id", "INTEGER", true, 1, null, 1));
        _columnsTbl_backup_run.put("unique_work_id", new o1.d_2.a_2("unique_work_id", "TEXT", true, 0, null, 1));
        _columnsTbl_backup_run.put("completed_time", new o1.d_2.a_2("completed_time", "INTEGER", true, 0, null, 1));
        _columnsTbl_backup_run.put("backup_type", new o1.d_2.a_2("backup_type", "TEXT", true, 0, null, 1));
        _columnsTbl_backup_run.put("backup_status", new o1.d_2.a_2("backup_status", "INTEGER", true, 0, null, 1));
        _columnsTbl_backup_run.put("error_code", new o1.d_2.a_2("error_code", "INTEGER", true, 0, null, 1));
        _columnsTbl_backup_run.put("status_message_res", new o1.d_2.a_2("status_message_res", "INTEGER", true, 0, null, 1));
        final HashSet<o1.d_2.b_2> _foreignKeysTbl_backup_run = new HashSet<o1.d_2.b_2>(0);
        final HashSet<o1.d_2.d_3> _indicesTbl_backup_run = new HashSet<o1.d_2.d_3>(1);
        _indicesTbl_backup_run.add(new o1.d_2.d_3("index_tbl_backup_run_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final o1.d_2 _infoTbl_backup_run = new o1.d_2("tbl_backup_run", _columnsTbl_backup_run, _foreignKeysTbl_backup_run, _indicesTbl_backup_run);
        // Reads the live table. A missing or altered table makes the comparison below fail.
        final o1.d_2 _existingTbl_backup_run = o1.d_2.a(db, "tbl_backup_run");
        if (!_infoTbl_backup_run.equals(_existingTbl_backup_run)) {
          // The message lists expected and found layouts side by side so a mismatch can be
          // located.
          return new r_2.b_2(false, "tbl_backup_run(com.calrizo.backup.data.dto.BackupRunDTO).\n"
                  + " Expected:\n" + _infoTbl_backup_run + "\n"
                  + " Found:\n" + _existingTbl_backup_run);
        }
        return new r_2.b_2(true, null);
      }
    }, "4bc634e374d465f8b377289944c0e504", "09558f0770b5c35ede988772cfb2557e");
    final Context context = configuration.b;
    final String name = configuration.c;
    // This check runs after openHelper is built, but before any helper configuration uses the
    // context.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    final q1.c_2.b_2 helperConfiguration = new q1.c_2.b_2(context, name, openHelper, false, false);
    return configuration.a.a(helperConfiguration);
  }

  @Override
  public final androidx.room.c_2 d() {
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // tbl_backup_run is the only table given. There are no shadow tables or views.
    return new androidx.room.c_2(this, shadowTablesMap, viewTables, "tbl_backup_run");
  }

  @Override
  public final List f() {
    return Arrays.asList();
  }

  @Override
  public final Set<Class<? extends n1.a_2>> g() {
    return new HashSet<Class<? extends n1.a_2>>();
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> h() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // BackupRunDao needs no type converters, hence the empty list.
    _typeConvertersMap.put(BackupRunDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final BackupRunDao backupDao() {
    // Double-checked locking. The unlocked read is valid only because backupRunDao is volatile,
    // and the lock ensures a single instance.
    if (backupRunDao != null) {
      return backupRunDao;
    } else {
      synchronized(this) {
        if(backupRunDao == null) {
          backupRunDao = new BackupRunDao_Impl(this);
        }
        return backupRunDao;
      }
    }
  }
}
