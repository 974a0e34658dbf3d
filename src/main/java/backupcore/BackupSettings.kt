package backupcore

class BackupSettings(val backupEnabled: Boolean, val deviceName: String)
