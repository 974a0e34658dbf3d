/*
 * Sends one analytics event through a new analytics.Analytics, made on the application instance on
 * each call.
 */
package app.main.analytics;

import com.calrizo.CalrizoApplication;

public final class Analytics {
    private Analytics() {
    }

    public static void track(AnalyticsEvent event) {
        new analytics.Analytics(CalrizoApplication.instance).track(event.name, event.properties);
    }
}
