package app.shared.net.params;

import android.content.Context;

import com.calrizo.objects.File;

import java.util.LinkedHashMap;
import java.util.Map;

import ec.UserSession;

/**
 * The named values of one server call.
 */
public class RequestParams {
    public final Map<String, String> values = new LinkedHashMap<>();

    /**
     * A call of method on file; extra holds more names and values in turn, such as
     * {"Backup", "True"}.
     */
    public static RequestParams forFile(Context context, UserSession session, File file, String method, String[] extra) {
        RequestParams params = new RequestParams().put("method", method).put("file", file.getId());
        for (int i = 0; i + 1 < extra.length; i += 2) {
            params.put(extra[i], extra[i + 1]);
        }
        return params;
    }

    public RequestParams put(String name, String value) {
        values.put(name, value);
        return this;
    }
}
