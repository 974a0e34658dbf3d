package analytics

import android.content.Context
import android.os.Build

object AnalyticsNotes {
    /** Records a note about what the device did, such as the OS suspending the app. */
    fun addNote(context: Context, analytics: Analytics, note: String) {
        analytics.track("Note", org.json.JSONObject().put("note", note).put("app", context.packageName).put("device", Build.MODEL))
    }
}
