/*
 * Reads one entry of the server's version list from JSON and keeps the file it belongs to. Every
 * key must be present, or the constructor throws JSONException.
 */
package app.main.model;

import com.calrizo.objects.File;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

/**
 * One version of a file, as the server's version list gives it.
 */
public class FileVersion {
    public final File file;
    public final int number;
    public final String details;
    public final Date date;
    public final boolean current;

    public FileVersion(File file, JSONObject json) throws JSONException {
        this.file = file;
        number = json.getInt("number");
        details = json.getString("details");
        // The date is read as milliseconds since the epoch, the unit java.util.Date takes.
        date = new Date(json.getLong("date"));
        current = json.getBoolean("current");
    }
}
