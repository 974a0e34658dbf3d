package analytics

import android.content.Context
import com.calrizo.R
import com.mixpanel.android.mpmetrics.MixpanelAPI
import org.json.JSONObject

/**
 * The app's analytics, on Mixpanel. Its server is the "mixpanel_server_url" setting.
 */
class Analytics(context: Context) {
    private val mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token), false)
        .apply { setServerURL(context.getString(R.string.mixpanel_server_url)) }

    fun track(event: String, properties: JSONObject) = mixpanel.track(event, properties)
}
