/*
 * Builds analytics events as a name plus a JSON object of properties, which Analytics.track sends.
 * Properties is a fluent builder over one JSONObject, and the static helpers give ready-made
 * property sets for a session that expired and for a file on a screen.
 */
package app.main.analytics;

import com.calrizo.objects.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event: its name and properties.
 */
public class AnalyticsEvent {
    public final String name;
    public final JSONObject properties;

    public AnalyticsEvent(String name, JSONObject properties) {
        this.name = name;
        this.properties = properties;
    }

    public static AnalyticsEvent sessionExpired(String where) {
        return new AnalyticsEvent("Session expired", new Properties().put("where", where).build());
    }

    /** The properties that tell which file, on which screen. */
    public static Properties fileProperties(File file, Screen screen) {
        return new Properties().put("fileType", file.getFileType()).put("size", file.getSize()).put("screen", screen.name());
    }

    public static class Properties {
        private final JSONObject json = new JSONObject();

        public Properties put(String name, Object value) {
            try {
                json.put(name, value);
            } catch (JSONException e) {
                // JSONObject.put throws JSONException for a null name or a non-finite number such
                // as NaN; wrapping it as unchecked lets callers chain puts without a try.
                throw new IllegalArgumentException(e);
            }
            return this;
        }

        /**
         * build hands back the same JSONObject rather than a copy, so later puts on this
         * Properties change the built object too.
         */
        public JSONObject build() {
            return json;
        }
    }
}
