package app.shared.net.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named values of one server call.
 */
public class RequestParams {
    public final Map<String, String> values = new LinkedHashMap<>();

    public RequestParams put(String name, String value) {
        values.put(name, value);
        return this;
    }
}
