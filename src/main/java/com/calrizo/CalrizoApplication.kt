package com.calrizo

import analytics.Analytics
import android.app.Application
import androidx.work.Configuration
import notificationhelper.NotificationHelper
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import prefs.BackupPrefs

class CalrizoApplication : Application(), Configuration.Provider {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Started once a process; the definitions take the current application.
        if (GlobalContext.getOrNull() == null) {
            startKoin {
                modules(module {
                    factory { NotificationHelper() }
                    factory { Analytics(instance) }
                    factory { BackupPrefs(instance) }
                })
            }
        }
    }

    /** Library manifests are not merged here, so WorkManager starts on demand with this. */
    override fun getWorkManagerConfiguration() = Configuration.Builder().build()

    companion object {
        lateinit var instance: CalrizoApplication
    }
}
