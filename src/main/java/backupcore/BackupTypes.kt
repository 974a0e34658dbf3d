package backupcore

enum class BackupTypes {
    NONE, AUTO
}
