/*
 * Exercises the backup-run Room database under Robolectric. One test inserts, updates and reads a
 * run through the DAO on a fresh file. The other plants a table of a different layout in a file
 * first and expects Room to reject it on open.
 */
package com.calrizo.backup.data.local.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.calrizo.backup.data.dto.BackupRunDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dao.BackupRunDao;

@RunWith(RobolectricTestRunner.class)
public class BackupDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each test passes its own file name, so the two databases share no state. Main-thread queries
     * are allowed because Robolectric runs the test on the main thread, where Room otherwise
     * refuses to query.
     */
    private BackupDatabase open(String name) {
        return Room.databaseBuilder(context, BackupDatabase.class, name).allowMainThreadQueries().build();
    }

    @Test
    public void daoInsertsUpdatesAndReadsRuns() {
        BackupDatabase db = open("runs.db");
        BackupRunDao dao = db.backupDao();
        BackupRunDTO run = new BackupRunDTO();
        run.uniqueWorkId = "work-1";
        run.backupType = "AUTO";
        run.backupStatus = 1;
        long id = dao.insertRun(run);
        assertTrue(id > 0);

        // The id that insertRun returns is written back so the update reaches the row just
        // inserted; the status goes from 1 to 4 and a completion time is added.
        run.id = id;
        run.backupStatus = 4;
        run.completedTime = 1234L;
        dao.updateRun(run);

        BackupRunDTO read = dao.getRun(id);
        assertEquals("work-1", read.uniqueWorkId);
        assertEquals("AUTO", read.backupType);
        assertEquals(4, read.backupStatus);
        assertEquals(1234L, read.completedTime);
        db.close();
    }

    @Test
    public void tableOfAnotherLayoutFailsValidation() {
        SQLiteDatabase raw = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("old.db"), null);
        // The table has only two columns and is made outside Room before Room first opens the
        // file, so its layout differs from what the entity needs.
        raw.execSQL("CREATE TABLE tbl_backup_run (id INTEGER PRIMARY KEY, unique_work_id TEXT)");
        raw.close();

        BackupDatabase db = open("old.db");
        IllegalStateException e = assertThrows(IllegalStateException.class, () -> db.getOpenHelper().getWritableDatabase());
        // The message must name the table together with the entity class it maps to.
        assertTrue(e.getMessage(), e.getMessage().contains("tbl_backup_run(com.calrizo.backup.data.dto.BackupRunDTO)"));
    }
}
