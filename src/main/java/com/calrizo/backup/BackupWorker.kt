/*
 * Runs one backup as a WorkManager coroutine job, and refuses to start when BackupUtils reports
 * that a backup of the same type is already active. doWork records this worker's id as the active
 * backup and loads auth and settings through initServices. It then checks permissions, builds a
 * BackupWork with its BackupProcessor, and executes it on Dispatchers.Default. The inner
 * StatusListener is registered on both objects and turns status changes into foreground promotion,
 * progress data and notifications. Every exit except a refusal goes through finishWork, which
 * leaves the foreground, removes the notification and closes the run's records; errors are mapped
 * into backupState and returned as failure output data.
 */
package com.calrizo.backup

import analytics.Analytics
import analytics.AnalyticsNotes
import android.annotation.SuppressLint
import android.app.ForegroundServiceStartNotAllowedException
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.os.bundleOf
import androidx.work.CoroutineWorker
import androidx.work.ForegroundInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import auth.AuthManager
import backupcore.BackupProcessor
import backupcore.BackupSettings
import backupcore.BackupState
import backupcore.BackupTypes
import backupcore.BackupWork
import backuputil.BackupStatusListener
import backuputil.BackupUtils
import com.calrizo.R
import com.calrizo.exceptions.BackupCancelledException
import com.calrizo.exceptions.BackupFailedException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import notification.NotificationBuilder
import notificationhelper.NotificationHelper
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import prefs.BackupPrefs
import java.util.concurrent.CancellationException

/**
 * notificationManager, authManager and backupSettings are filled only by initServices, and
 * backupWork only inside doWork, so code reached from the catch block checks
 * ::backupWork.isInitialized before touching it.
 */
class BackupWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(
    context,
    workerParams
), KoinComponent {
    /**
     * Stays null until initServices runs; notifyStatusChange and resolvePermissionResult post
     * nothing while it is null.
     */
    protected var notificationManager: NotificationManager? = null
    /**
     * A null value here makes doWork return a plain failure with no output data.
     */
    protected var backupSettings: BackupSettings? = null
    private lateinit var authManager: AuthManager
    lateinit var backupWork: BackupWork
    /**
     * One instance is shared: BackupWork and its processor receive it, so their updates and the
     * error mapping in doWork all write the object that toWorkData turns into output and progress
     * data.
     */
    var backupState = BackupState()
    private val notificationHelper: NotificationHelper by inject()

    private val analytics: Analytics by inject()

    private val backupPrefs by inject<BackupPrefs>()
    /**
     * Assigned in init with this worker's open and cancel intents, and used for both the
     * foreground notification and in-place progress updates.
     */
    protected var notificationBuilder: NotificationBuilder

    init {
        // WorkManager's cancel intent for this worker's id becomes the notification's cancel
        // action.
        val cancel =
            WorkManager.getInstance(context).createCancelPendingIntent(id)
        // Opens the backup status screen for the backup run by this worker
        val openStatusIntent = Intent("com.calrizo.action.OPEN_BACKUP_STATUS")
        openStatusIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        openStatusIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        openStatusIntent.setPackage(applicationContext.packageName)
        // The worker's id goes into the extras so the opened screen receives which run it came
        // from.
        openStatusIntent.putExtras(bundleOf("key_currently_active_backup_id" to id))
        // With request code 0 and FLAG_UPDATE_CURRENT, a later worker reuses the same
        // PendingIntent and replaces its extras; FLAG_IMMUTABLE is required for apps targeting
        // Android 12 and above.
        val openStatus = PendingIntent.getActivity(
            applicationContext,
            0,
            openStatusIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        notificationBuilder = NotificationBuilder(
            applicationContext,
            openStatus,
            cancel
        )
    }

    override suspend fun doWork(): Result {
        var result: Result
        // Stays NONE.name when the input data has no backup type.
        var backupType = BackupTypes.NONE.name
        // Set only when this run is refused, so the finally block leaves the running backup's
        // foreground service and notification alone.
        var refused = false
        try {
            Log.i(
                TAG,
                "Worker starting..."
            )
            inputData.getString("key_type_of_backup")
                ?.let { value -> backupType = value }
            Log.i(
                TAG,
                "Backup type is $backupType"
            )
            // For example, a second AUTO request while an AUTO backup is active returns failure
            // here without writing prefs or progress.
            if (BackupUtils.isBackupActive(context, backupType)) {
                Log.i(
                    TAG,
                    "Backup already running"
                )
                refused = true
                result = Result.failure()
                return result
            } else {
                // The active id is written before the first progress update so observers can match
                // the progress to this run.
                backupPrefs.setActiveBackupId(id)
                backupState.status = 7
                setProgress(BackupUtils.toWorkData(backupState))
            }
            // Must run before authManager is read on the next line, because it is a lateinit
            // property assigned only in initServices.
            initServices()
            val accountAuth = authManager.authState.account
            // With no account, the run fails with error data and clears the active id; finishWork
            // still runs, and completeCleanup returns early because backupWork was never assigned.
            if (accountAuth == null) {
                backupState.status = 3
                backupState.errorCode = 91
                backupPrefs.setActiveBackupId(null)
                result = Result.failure(BackupUtils.toWorkData(backupState))
                return result
            }
            // Null or disabled settings fail without output data.
            if (backupSettings == null) {
                return Result.failure()
            } else if (!backupSettings!!.backupEnabled) {
                return Result.failure()
            } else {
                // Repeats the settings check and succeeds only when permissions are also granted;
                // otherwise the failure is returned unchanged.
                result = resolvePermissionResult()
                if (result is Result.Success) {
                    val settings = backupSettings!!
                    // The result of execute decides the outcome: true gives success carrying the
                    // final state, false gives a plain failure.
                    result = withContext(Dispatchers.Default) {
                        backupWork = BackupWork(
                            applicationContext,
                            authManager.authState.account,
                            backupState,
                            settings.deviceName,
                            id,
                            backupType
                        )
                        val listener = StatusListener()
                        backupWork.listeners.add(listener)
                        // A reference is taken before the processor is built on this database;
                        // completeCleanup later calls database.close().
                        backupWork.database.acquireReference()
                        backupWork.processor = BackupProcessor(
                            backupWork.context,
                            backupWork.database,
                            backupWork.backupState,
                            backupWork.values,
                            backupWork.client,
                            backupWork.deviceName
                        )
                        // The same listener sits on both BackupWork and the processor, so statuses
                        // from either reach the worker.
                        backupWork.processor.listeners.add(listener)
                        when (backupWork.execute()) {
                            true -> Result.success(BackupUtils.toWorkData(backupState))
                            false -> Result.failure()
                        }
                    }
                }
                return result
            }
        } catch (throwable: Exception) {
            // The service is stopped first when WorkManager stopped the worker, whatever the
            // exception type.
            if (isStopped) {
                BackupUtils.stopService(context)
            }
            when (throwable) {
                is BackupCancelledException -> {
                    if (::backupWork.isInitialized) {
                        backupWork.handleCancelled(throwable)
                        notifyStatusChange()
                    }
                }
                is BackupFailedException -> {
                    if (::backupWork.isInitialized) {
                        backupWork.handleFailed(throwable)
                        notifyStatusChange()
                    }
                }
                is CancellationException -> {
                    // A stop can also come before backupWork is assigned.
                    if (::backupWork.isInitialized) {
                        backupWork.handleCancellation()
                    }
                    // Network is checked before battery, so a stop with no network and a low
                    // battery is reported as lost connection with status 5.
                    if (!BackupUtils.isNetworkAvailable(applicationContext)) {
                        backupState.status = 5
                        backupState.message = context.getString(R.string.lost_connection_to_network)
                        backupState.messageResId = R.string.lost_connection_to_network
                    } else if (BackupUtils.isBatteryLow(context)) {
                        backupState.status = 6
                        backupState.message = context.getString(R.string.device_battery_is_low_short)
                        backupState.messageResId = R.string.device_battery_is_low_short
                    } else {
                        backupState.status = 6
                        backupState.message = context.getString(R.string.backup_cancelled_by_user)
                        backupState.messageResId = R.string.backup_cancelled_by_user
                    }
                    // Only automatic backups are rescheduled after a stop; manual ones are not
                    // retried here.
                    if (backupType == BackupTypes.AUTO.name) {
                        BackupUtils.scheduleAutoBackup(
                            context,
                            forceBackup = true,
                            forceReschedule = true
                        )
                        Log.i(TAG, "check auto backup id after schedule backup when cancelled = " + backupPrefs.getAutoBackupId())
                    }
                }
                else -> {
                    // Any other exception becomes status 5 with a generic message, but a
                    // notification is posted only while the network is available.
                    backupState.status = 5
                    backupState.message = context.getString(R.string.service_connect_fail_generic)
                    backupState.messageResId = R.string.service_connect_fail_generic
                    if (BackupUtils.isNetworkAvailable(context)) {
                        notifyStatusChange()
                    }
                }
            }
            // When no backup of this type is still active, the active id falls back to the stored
            // auto backup id.
            if (!BackupUtils.isBackupActive(context, backupType)) {
                backupPrefs.setActiveBackupId(backupPrefs.getAutoBackupId())
            }
            result = Result.failure(BackupUtils.toWorkData(backupState))
            return result
        } finally {
            // Runs on every path, including the early returns above, except a refused second
            // backup, which would end the running backup's foreground and notification.
            if (!refused) {
                finishWork(backupType)
            }
        }
    }

    /**
     * Ends foreground mode, removes the foreground notification and then cleans up; every path
     * except a refusal calls it from the finally block in doWork.
     */
    private suspend fun finishWork(backupType: String) {
        if (backupPrefs.isForegroundActive()) {
            BackupUtils.setForegroundState(context, true, 2)
            // The flag is cleared only after the foreground state is updated, so the pair runs at
            // most once while the flag is set.
            backupPrefs.setForegroundActive(false)
        }
        try {
            // A failure to cancel the notification is logged and does not stop the cleanup below.
            NotificationManagerCompat.from(context)
                .cancel(R.id.foreground_backup_notification)
        } catch (e: Exception) {
            Log.i(
                TAG,
                "Failed to remove notification during stop foreground service",
                e
            )
        }
        when {
            // A stopped worker cleans up asynchronously; an active backup of this type keeps its
            // id; otherwise the active id is cleared.
            isStopped -> {
                Log.i(
                    TAG,
                    "Worker stopped"
                )
                BackupUtils.stopService(context)
                completeCleanupWhenCancelled()
            }
            BackupUtils.isBackupActive(context, backupType) -> {
                completeCleanup()
            }
            else -> {
                backupPrefs.setActiveBackupId(null)
                completeCleanup()
            }
        }
    }

    /**
     * Returns early when backupWork was never assigned, for example after a missing account or
     * disabled settings.
     */
    suspend fun completeCleanup() {
        if (!::backupWork.isInitialized) {
            return
        }
        Log.i(
            "BackupWork",
            "Updating backup run local >> " + backupWork.localRun
        )
        // The run row is updated only for a positive runId, with the end time taken here; a runId
        // of 0 skips the update.
        if (0L < backupWork.runId) {
            backupWork.runRepository.updateRun(
                backupWork.runId,
                backupWork.filesBackedUp,
                backupWork.bytesBackedUp,
                System.currentTimeMillis(),
                backupWork.backupState
            )
        }
        // Values are cleared and the database closed even when no run update happened.
        backupWork.values.clear()
        backupWork.database.close()
    }

    /**
     * Cleanup runs in a new scope on Dispatchers.Default, so it does not depend on the worker's
     * stopped coroutine, and this method returns without waiting; any exception is only logged.
     */
    private fun completeCleanupWhenCancelled() {
        CoroutineScope(Dispatchers.Default)
            .launch {
                val job = async {
                    try {
                        completeCleanup()
                    } catch (ignored: Exception) {
                        Log.i(
                            TAG, "Backup cleanup failed"
                        )
                    }
                }
                job.await()
            }
    }

    /**
     * From Android Q the data sync foreground service type is declared; older versions use the
     * constructor without a type.
     */
    private fun createForegroundInfo(): ForegroundInfo {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(
                R.id.foreground_backup_notification,
                notificationBuilder.build(),
                ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC
            )
        } else {
            ForegroundInfo(
                R.id.foreground_backup_notification,
                notificationBuilder.build()
            )
        }
    }

    /**
     * WorkManager also calls this itself when it needs foreground information for the worker, and
     * it returns the same notification as the status 1 path.
     */
    override suspend fun getForegroundInfo() = createForegroundInfo()

    /**
     * authManager must be set before settings are read, because the settings come from it.
     */
    protected fun initServices() {
        notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        authManager = AuthManager.getInstance(applicationContext)
        backupSettings = authManager.getBackupSettings(applicationContext)
    }

    /**
     * Builds a separate notification with the generic BackupUtils pending intent and posts it
     * under backupNotificationId, leaving the foreground notification untouched.
     */
    fun notifyStatusChange() {
        Log.i(
            "BackupWorker",
            "notifyStatusChange notificationamanager = $notificationManager"
        )
        if (notificationManager != null) {
            val notificationBuilder =
                NotificationBuilder(context, BackupUtils.getPendingIntent(context))
            notificationBuilder.update(backupState)
            notificationManager!!.notify(BackupUtils.getInstance().backupNotificationId, notificationBuilder.build())
        }
    }

    @SuppressLint("RestrictedApi")
    protected fun resolvePermissionResult(): Result {
        val context = applicationContext
        val perms = BackupUtils.hasPermissions(context)
        return if (backupSettings != null && backupSettings!!.backupEnabled && perms) {
            Result.success()
        } else {
            if (!perms && notificationManager != null) {
                val pendingIntent = BackupUtils.getPendingIntent(context)
                // Below Android O no channel is created and an empty channel id is passed.
                val channelId = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationBuilder.createChannelId(context)
                } else {
                    ""
                }
                val builder = NotificationCompat.Builder(context, channelId)
                builder.setContentTitle(context.getString(R.string.mobileBackup_notification_permDeniedTitle))
                val style = NotificationCompat.BigTextStyle()
                style.bigText(context.getString(R.string.mobileBackup_notification_permDeniedContent))
                builder.setStyle(style)
                builder.setSmallIcon(R.drawable.stat_music)
                builder.setOnlyAlertOnce(true)
                // A zero vibration pattern, a null sound and alert-once keep this notification
                // quiet when it is posted again.
                builder.setVibrate(longArrayOf(0L, 0L))
                builder.setSound(null)
                builder.setContentIntent(pendingIntent)
                builder.setAutoCancel(true)
                val notification = builder.build()
                notificationManager!!.notify(BackupUtils.getInstance().backupNotificationId, notification)
            }
            Result.failure()
        }
    }

    /**
     * Registered on BackupWork and the processor; every callback first checks isStopped so that a
     * stop aborts the backup from inside its own status flow.
     */
    private inner class StatusListener : BackupStatusListener {
        override suspend fun onStatusChanged(backupState: BackupState) {
            if (isStopped) {
                // The exception leaves execute and reaches doWork's CancellationException branch.
                throw CancellationException()
            }
            when (backupState.status) {
                1 -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        try {
                            setForeground(createForegroundInfo())
                        } catch (e: ForegroundServiceStartNotAllowedException) {
                            Log.e(
                                "BackupWorker",
                                "Failed to start backup foreground service from background",
                                e
                            )
                        }
                    } else {
                        setForeground(createForegroundInfo())
                    }
                }
                // Progress data is always published, but the notification is re-posted only when
                // the builder reports shouldUpdate.
                2 -> if (!isStopped) {
                    setProgress(BackupUtils.toWorkData(backupState))
                    notificationBuilder.update(backupState)
                    if (notificationBuilder.shouldUpdate && notificationManager != null) {
                        notificationManager!!.notify(
                            notificationHelper.foregroundNotificationId,
                            notificationBuilder.build()
                        )
                    }
                }
                // Status 4 posts a notification only when at least one error was counted.
                4 -> if (backupState.errorCount > 0 && !isStopped) {
                    notifyStatusChange()
                }
                // For statuses 5 and 6, errorCode 11 records an analytics note instead of a
                // notification; any other code notifies.
                5, 6 -> if (backupState.errorCode == 11) {
                    AnalyticsNotes.addNote(
                        context,
                        analytics,
                        "OSNoteSuspension"
                    )
                } else {
                    notifyStatusChange()
                }
            }
        }
    }

    companion object {
        private const val TAG = "BackupWorker"
    }

}
