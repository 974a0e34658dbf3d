package analytics

import android.content.Context
import j8.AnalyticsManager
import org.json.JSONObject

/**
 * The app's analytics, on the Mixpanel of AnalyticsManager.
 */
class Analytics(context: Context) {
    private val mixpanel = AnalyticsManager.INSTANCE.run {
        initialise(context, null)
        mixpanel
    }

    fun track(event: String, properties: JSONObject) = mixpanel.track(event, properties)
}
