/*
 * Sends an event's name and properties to the analytics tracker of the running application.
 */
package j8;

import com.calrizo.CalrizoApplication;

public final class Analytics {
    private Analytics() {
    }

    public static void log(Events event) {
        new analytics.Analytics(CalrizoApplication.instance).track(event.name, event.properties);
    }
}
