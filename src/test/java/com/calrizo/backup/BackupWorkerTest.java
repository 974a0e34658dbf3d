/*
 * Tests the backup worker end to end under Robolectric. Each test gets a local server with a new
 * temporary data directory and a WorkManager rebuilt on a direct executor. It also gets granted
 * media permissions, mounted external storage with two files in DCIM served by a test media
 * provider, and a signed-in account. Tests enqueue one-time requests and poll their WorkInfo until
 * finished. They then check the state and output data, the files on the server, the posted
 * notifications, the run records and the backup preferences. Cancellation is injected either from
 * the media query or from the first progress report, through a custom worker factory.
 */
package com.calrizo.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import androidx.room.Room;
import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.ProgressUpdater;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerFactory;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;

import com.calrizo.backup.data.dto.BackupRunDTO;
import com.calrizo.backup.data.local.database.BackupDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import auth.AuthManager;
import backuputil.BackupUtils;
import prefs.BackupPrefs;
import stubs.CalrizoServer;

@RunWith(RobolectricTestRunner.class)
public class BackupWorkerTest {

    /** The device's media store: the paths in files; stop, when set, runs on each query. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because the framework makes the provider instance; setUp clears the list for each
         * test.
         */
        static final List<File> files = new ArrayList<>();
        /**
         * Lets a test cancel work in the middle of the media scan; setUp resets it to null.
         */
        static Runnable stop;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (stop != null) stop.run();
            // Each row has a single value, the path, so a projection of more than one column makes
            // addRow throw.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (File file : files) cursor.addRow(new Object[]{file.getPath()});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private Application app;
    /**
     * Used as WorkManager's executor, so workers run on the thread that hands them out rather than
     * on a pool.
     */
    private final Executor direct = Runnable::run;
    private CalrizoServer server;
    /**
     * Server data root; uploaded files land under the user id and device model (see the first
     * test).
     */
    private Path data;
    /** When set, a backup is stopped as it first reports progress, before its work is made. */
    private boolean stopAtFirstProgress;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        data = Files.createTempDirectory("server");
        // The accounts file path is relative, so it resolves against the working directory the
        // tests run from.
        server = new CalrizoServer(0, data, Paths.get("stubs/accounts.txt"));
        server.start();
        // Uses commit so the server URL is stored before the sign-in at the end of setUp.
        app.getSharedPreferences("settings", 0).edit().putString("server_url", server.url()).commit();
        // WorkManager keeps its instance, with an earlier test's application, in statics
        java.lang.reflect.Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManagerImpl.setDelegate(null);
        // When this factory returns null, WorkManager falls back to its default creation of the
        // worker class named in the request.
        WorkManager.initialize(app, new Configuration.Builder().setExecutor(direct).setWorkerFactory(new WorkerFactory() {
            @Override
            public ListenableWorker createWorker(Context context, String name, WorkerParameters p) {
                if (!stopAtFirstProgress) return null;
                // Wraps the real progress updater: the work is cancelled first and the progress is
                // still passed on, so the stop lands while the worker makes its first progress
                // report.
                ProgressUpdater stopping = (c, id, progress) -> {
                    cancel(id);
                    return p.getProgressUpdater().updateProgress(c, id, progress);
                };
                // Copies every parameter except the progress updater; the order must match the
                // WorkerParameters constructor.
                return new BackupWorker(context, new WorkerParameters(p.getId(), p.getInputData(), p.getTags(), p.getRuntimeExtras(),
                        p.getRunAttemptCount(), p.getBackgroundExecutor(), p.getTaskExecutor(), p.getWorkerFactory(), stopping,
                        p.getForegroundUpdater()));
            }
        }).build());
        // Grants the three media read permissions; the permission test denies one of them again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        // Mounted storage is the default; the exceptions test switches it to removed and back.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dcim = new File(Environment.getExternalStorageDirectory(), "DCIM");
        // The directory must exist before the two files are written into it.
        dcim.mkdirs();
        MediaProvider.files.clear();
        MediaProvider.stop = null;
        // Each file holds its own name as its content, which the first test compares on the
        // server.
        for (String name : new String[]{"a.jpg", "b.mp4"}) {
            File file = new File(dcim, name);
            Files.write(file.toPath(), name.getBytes());
            MediaProvider.files.add(file);
        }
        // Registers the provider under the authority media, the one MediaStore uses, so media
        // queries reach it.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Signs in last, once the server URL is stored.
        AuthManager.getInstance(app).signIn(app, "demo@calrizo.test", "demo");
    }

    @After
    public void tearDown() {
        // Stops this test's server so the next setUp can start its own.
        server.stop();
    }

    /**
     * Enqueues the request and polls up to 200 times, 50 ms apart (about 10 seconds). Each round
     * idles the main looper so posted callbacks run, and the first finished WorkInfo is returned.
     */
    private WorkInfo run(OneTimeWorkRequest request) throws Exception {
        WorkManager workManager = WorkManager.getInstance(app);
        workManager.enqueue(request);
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            WorkInfo info = workManager.getWorkInfoById(request.getId()).get();
            if (info.getState().isFinished()) return info;
            Thread.sleep(50);
        }
        throw new AssertionError("the backup did not finish");
    }

    private void cancel(UUID id) {
        try {
            // Blocks until the cancel is recorded. Failures become AssertionError because the
            // callers are lambdas that cannot throw checked exceptions.
            WorkManager.getInstance(app).cancelWorkById(id).getResult().get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private WorkInfo runBackup() throws Exception {
        // A request with no tag and no input data.
        return run(new OneTimeWorkRequest.Builder(BackupWorker.class).build());
    }

    private String lastNotificationText() {
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Reads the most recently posted notification; String.valueOf turns missing text into
        // "null".
        return String.valueOf(posted.get(posted.size() - 1).extras.get(Notification.EXTRA_TEXT));
    }

    @Test
    public void backsUpNewMediaOnceAndRecordsTheRun() throws Exception {
        WorkInfo info = runBackup();
        assertEquals(WorkInfo.State.SUCCEEDED, info.getState());
        // Output status 4 is the finished case that NotificationBuilder.update also handles.
        assertEquals(4, info.getOutputData().getInt("status", 0));
        assertEquals(2, info.getOutputData().getInt("filesDone", 0));
        Path device = data.resolve("1001/backup/" + android.os.Build.MODEL);
        for (File file : MediaProvider.files) {
            // substring(1) drops the leading slash, so the device's absolute path resolves inside
            // the device folder; each file's content must equal its name.
            assertEquals(file.getName(), new String(Files.readAllBytes(device.resolve(file.getPath().substring(1)))));
        }
        // status 1 took the foreground through WorkManager's service
        assertEquals("androidx.work.impl.foreground.SystemForegroundService",
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Opens the worker's run database by file name; main-thread queries are allowed because
        // the test runs there.
        BackupDatabase db = Room.databaseBuilder(app, BackupDatabase.class, "backup_runs.db").allowMainThreadQueries().build();
        BackupRunDTO run = db.backupDao().getRun(1);
        assertEquals(4, run.backupStatus);
        // An untagged request without input data is recorded with the type NONE.
        assertEquals("NONE", run.backupType);
        db.close();

        // A second run finds no new media, so filesTotal is 0; the -1 default would show that the
        // key is missing.
        WorkInfo second = runBackup();
        assertEquals(WorkInfo.State.SUCCEEDED, second.getState());
        assertEquals(0, second.getOutputData().getInt("filesTotal", -1));
    }

    @Test
    public void refusesWithoutAccountSettingsOrPermissions() throws Exception {
        // With backup turned off in backup_settings, the worker fails with empty output.
        app.getSharedPreferences("backup_settings", 0).edit().putBoolean("backup_enabled", false).commit();
        WorkInfo disabled = runBackup();
        assertEquals(WorkInfo.State.FAILED, disabled.getState());
        assertEquals(Data.EMPTY, disabled.getOutputData());
        // Clearing the backup settings restores the defaults for the next case.
        app.getSharedPreferences("backup_settings", 0).edit().clear().commit();

        // Without one of the three media permissions, the backup fails, posts a permission notice
        // and uploads nothing.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        assertEquals(WorkInfo.State.FAILED, runBackup().getState());
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals("Backup needs permission", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertTrue(data.toFile().list().length == 0);

        // Clearing the auth state signs out; the worker then outputs status 3 with error code 91.
        AuthManager.getInstance(app).authState.value = null;
        WorkInfo signedOut = run(new OneTimeWorkRequest.Builder(BackupWorker.class).build());
        assertEquals(3, signedOut.getOutputData().getInt("status", 0));
        assertEquals(91, signedOut.getOutputData().getInt("errorCode", 0));
    }

    @Test
    public void secondBackupOfATypeIsRefusedWhileOneRuns() throws Exception {
        // A day's initial delay keeps this AUTO request enqueued but not running, so the test can
        // mark it running itself.
        OneTimeWorkRequest running = new OneTimeWorkRequest.Builder(BackupWorker.class).addTag("AUTO")
                .setInitialDelay(1, TimeUnit.DAYS).build();
        WorkManager.getInstance(app).enqueue(running).getResult().get();
        // The state is set on another thread, which is joined so it is in the database before the
        // next check.
        Thread markRunning = new Thread(() -> WorkManagerImpl.getInstance(app).getWorkDatabase()
                .workSpecDao().setState(WorkInfo.State.RUNNING, running.getStringId()));
        markRunning.start();
        markRunning.join();
        assertFalse("one running backup is the asker itself", BackupUtils.Companion.isBackupActive(app, "AUTO"));
        // the running backup holds the foreground and its notification
        new BackupPrefs(app).setForegroundActive(true);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Posts a notification under the foreground id, as a running backup would hold.
        notifications.notify(com.calrizo.R.id.foreground_backup_notification, new Notification());

        // The second AUTO request must be refused without uploading and without taking away the
        // running one's flag or notification.
        WorkInfo second = run(new OneTimeWorkRequest.Builder(BackupWorker.class).addTag("AUTO")
                .setInputData(new Data.Builder().putString("key_type_of_backup", "AUTO").build()).build());
        assertEquals(WorkInfo.State.FAILED, second.getState());
        assertEquals(Data.EMPTY, second.getOutputData());
        assertTrue(data.toFile().list().length == 0);
        assertTrue(new BackupPrefs(app).isForegroundActive());
        assertNotNull(shadowOf(notifications).getNotification(com.calrizo.R.id.foreground_backup_notification));
    }

    @Test
    public void cancelAndFailureExceptionsEndTheBackupWithTheirMessage() throws Exception {
        // With storage removed, the backup ends with status 6, error code 30 and the "No external
        // storage" text.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        WorkInfo noStorage = runBackup();
        assertEquals(6, noStorage.getOutputData().getInt("status", 0));
        assertEquals(30, noStorage.getOutputData().getInt("errorCode", 0));
        assertEquals("No external storage", lastNotificationText());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Expired sessions end the backup with status 5, and the same message appears both in the
        // output and in the notification.
        server.expireSessions();
        WorkInfo expired = runBackup();
        assertEquals(5, expired.getOutputData().getInt("status", 0));
        assertEquals("Session timed out", expired.getOutputData().getString("message"));
        assertEquals("Session timed out", lastNotificationText());
    }

    /** Runs a backup that is cancelled while it looks for media, and gives its run record once it is updated. */
    private BackupRunDTO cancelledRun(String type) throws Exception {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackupWorker.class).addTag(type)
                .setInputData(new Data.Builder().putString("key_type_of_backup", type).build()).build();
        // The cancel runs inside the media query, so the worker is stopped while it scans.
        MediaProvider.stop = () -> cancel(request.getId());
        // run returns once the work is cancelled, but the run record is updated after that, so it
        // is polled until completedTime is set.
        assertEquals(WorkInfo.State.CANCELLED, run(request).getState());
        BackupDatabase db = Room.databaseBuilder(app, BackupDatabase.class, "backup_runs.db").allowMainThreadQueries().build();
        try {
            for (int i = 0; i < 100; i++) {
                BackupRunDTO run = db.backupDao().getRun(1);
                if (run.completedTime > 0) return run;
                Thread.sleep(50);
            }
            throw new AssertionError("the run record was not updated");
        } finally {
            db.close();
        }
    }

    @Test
    public void stoppedAutoBackupIsCancelledByUserAndRescheduled() throws Exception {
        BackupRunDTO run = cancelledRun("AUTO");
        // A stopped AUTO backup is recorded as status 6 with the cancelled-by-user message.
        assertEquals(6, run.backupStatus);
        assertEquals(com.calrizo.R.string.backup_cancelled_by_user, run.statusMessageRes);
        // A new auto backup id must be stored, and its work must still be pending.
        UUID autoId = new BackupPrefs(app).getAutoBackupId();
        assertNotNull(autoId);
        assertFalse(WorkManager.getInstance(app).getWorkInfoById(autoId).get().getState().isFinished());
    }

    @Test
    public void backupStoppedBeforeItsWorkIsMadeClearsTheActiveBackup() throws Exception {
        // Makes the worker factory cancel the work on its first progress report.
        stopAtFirstProgress = true;
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BackupWorker.class).build();
        assertEquals(WorkInfo.State.CANCELLED, run(request).getState());
        BackupPrefs prefs = new BackupPrefs(app);
        // Waits up to 100 times, 50 ms apart, while the stored active id still equals this
        // request's id.
        for (int i = 0; i < 100 && request.getId().equals(prefs.getActiveBackupId()); i++) Thread.sleep(50);
        assertEquals(null, prefs.getActiveBackupId());
    }

    @Test
    public void stoppedBackupWithoutNetworkReportsLostConnection() throws Exception {
        // With no active network, the stop is recorded as a lost connection with status 5.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        BackupRunDTO run = cancelledRun("NONE");
        assertEquals(5, run.backupStatus);
        assertEquals(com.calrizo.R.string.lost_connection_to_network, run.statusMessageRes);
        // A stopped backup of type NONE leaves no auto backup scheduled.
        assertEquals(null, new BackupPrefs(app).getAutoBackupId());
    }
}
