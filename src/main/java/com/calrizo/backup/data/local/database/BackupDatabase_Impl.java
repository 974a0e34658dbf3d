/*
 * Room-style database implementation for a single table, tbl_backup_run. createOpenHelper wires a
 * RoomOpenHelper delegate that creates, drops, opens and validates that table, then hands it to
 * the configured SQLite helper factory. createInvalidationTracker makes that table the only
 * observed one. backupDao lazily builds one shared BackupRunDao_Impl bound to this database, so it
 * is created on first use.
 */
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
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class BackupDatabase_Impl extends BackupDatabase {
  /**
   * Volatile so the unlocked read in backupDao sees a fully built instance once another thread has
   * assigned it. It stays null until backupDao is first called.
   */
  public volatile BackupRunDao_Impl backupRunDao;

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version this helper creates and migrates to.
    final RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public final void createAllTables(SupportSQLiteDatabase db) {
        // Every column is NOT NULL and id autoincrements. onValidateSchema expects exactly these columns, so a
        // change here must also be made there.
        db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_backup_run` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unique_work_id` TEXT NOT NULL, `completed_time` INTEGER NOT NULL, `backup_type` TEXT NOT NULL, `backup_status` INTEGER NOT NULL, `error_code` INTEGER NOT NULL, `status_message_res` INTEGER NOT NULL)");
        // This index on id must match the single entry built in onValidateSchema, or validation fails.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_tbl_backup_run_id` ON `tbl_backup_run` (`id`)");
        // Room's bookkeeping table stores the schema identity hash in a single row keyed by id 42.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The value written here equals the first hash string given to RoomOpenHelper at the end
        // of this call. The open helper compares the two when the database is opened again.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4bc634e374d465f8b377289944c0e504')");
      }

      @Override
      public final void dropAllTables(SupportSQLiteDatabase db) {
        // Only the one app table is dropped. The master table is left in place.
        db.execSQL("DROP TABLE IF EXISTS `tbl_backup_run`");
        // mCallbacks may be null when no callbacks were registered, so each loop in this delegate
        // is guarded. Callbacks run in list order.
        if (BackupDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, size = BackupDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
            BackupDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public final void onCreate(SupportSQLiteDatabase db) {
        if (BackupDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, size = BackupDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
            BackupDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
          }
        }
      }

      @Override
      public final void onOpen(SupportSQLiteDatabase db) {
        // mDatabase is assigned first, so internalInitInvalidationTracker and the callbacks called
        // after it find it set.
        BackupDatabase_Impl.this.mDatabase = db;
        BackupDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (BackupDatabase_Impl.this.mCallbacks != null) {
          for (int i = 0, size = BackupDatabase_Impl.this.mCallbacks.size(); i < size; i++) {
            BackupDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
          }
        }
      }

      @Override
      public final void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public final void onPreMigrate(SupportSQLiteDatabase db) {
        // Room drops any FTS sync triggers before migrating. This schema registers no FTS shadow
        // tables.
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected columns, sized for all seven. In Room's Column arguments, true marks NOT NULL,
        // the fourth value is the primary-key position, so id alone has 1, and the default value
        // is null.
        final HashMap<String, TableInfo.Column> _columnsTbl_backup_run = new HashMap<String, TableInfo.Column>(7);
        _columnsTbl_backup_run.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsTbl_backup_run.put("unique_work_id", new TableInfo.Column("unique_work_id", "TEXT", true, 0, null, 1));
        _columnsTbl_backup_run.put("completed_time", new TableInfo.Column("completed_time", "INTEGER", true, 0, null, 1));
        _columnsTbl_backup_run.put("backup_type", new TableInfo.Column("backup_type", "TEXT", true, 0, null, 1));
        _columnsTbl_backup_run.put("backup_status", new TableInfo.Column("backup_status", "INTEGER", true, 0, null, 1));
        _columnsTbl_backup_run.put("error_code", new TableInfo.Column("error_code", "INTEGER", true, 0, null, 1));
        _columnsTbl_backup_run.put("status_message_res", new TableInfo.Column("status_message_res", "INTEGER", true, 0, null, 1));
        // The table has no foreign keys, so an empty set is expected.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTbl_backup_run = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTbl_backup_run = new HashSet<TableInfo.Index>(1);
        // Non-unique, ascending index on id, matching the CREATE INDEX in createAllTables.
        _indicesTbl_backup_run.add(new TableInfo.Index("index_tbl_backup_run_id", false, Arrays.asList("id"), Arrays.asList("ASC")));
        final TableInfo _infoTbl_backup_run = new TableInfo("tbl_backup_run", _columnsTbl_backup_run, _foreignKeysTbl_backup_run, _indicesTbl_backup_run);
        // Reads the live columns, foreign keys and indices of the table as it exists on disk.
        final TableInfo _existingTbl_backup_run = TableInfo.read(db, "tbl_backup_run");
        // Any difference, such as an extra column, a nullability change or a renamed index, fails
        // validation. The message lists both expected and found schemas so the open helper can
        // report the mismatch.
        if (!_infoTbl_backup_run.equals(_existingTbl_backup_run)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_backup_run(com.calrizo.backup.data.dto.BackupRunDTO).\n"
                  + " Expected:\n" + _infoTbl_backup_run + "\n"
                  + " Found:\n" + _existingTbl_backup_run);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4bc634e374d465f8b377289944c0e504", "09558f0770b5c35ede988772cfb2557e");
    // configuration.name may be null, which the SQLite helper treats as an in-memory database.
    final Context context = configuration.context;
    final String name = configuration.name;
    // The check comes before building the helper configuration, so a missing context fails fast.
    if (context == null) {
      throw new IllegalArgumentException("Must set a non-null context to create the configuration.");
    }
    // The RoomOpenHelper becomes the SQLite callback, so the delegate methods above run when the
    // database is created, opened or migrated.
    final SupportSQLiteOpenHelper.Configuration helperConfiguration = SupportSQLiteOpenHelper.Configuration.builder(context).name(name).callback(openHelper).build();
    return configuration.sqliteOpenHelperFactory.create(helperConfiguration);
  }

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty.
    final HashMap<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Only tbl_backup_run is tracked, so observers are notified only of writes to that table.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "tbl_backup_run");
  }

  @Override
  public final List getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
    // Returns an empty list because no automatic migrations are declared.
    return Arrays.asList();
  }

  @Override
  public final Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  @Override
  public final Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // BackupRunDao is registered with an empty list, which means it requires no type converters.
    _typeConvertersMap.put(BackupRunDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final BackupRunDao backupDao() {
    // Double-checked locking: the fast path skips the lock once the DAO exists. The second null
    // check inside the lock stops two threads that both saw null from creating two instances.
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
