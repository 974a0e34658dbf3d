package backupcore

/**
 * The state of one backup run. Status: 1 started, 2 progress, 3 not signed in, 4 finished,
 * 5 failed or lost network, 6 cancelled, 7 queued.
 */
class BackupState {
    var status = 0
    var errorCode = 0
    var message: String? = null
    var messageResId = 0
    var errorCount = 0
    var filesDone = 0
    var filesTotal = 0
}
