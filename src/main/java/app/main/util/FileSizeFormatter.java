package app.main.util;

import java.util.Locale;

public final class FileSizeFormatter {
    private static final String[] PREFIXES = {"", "K", "M", "G", "T"};

    private FileSizeFormatter() {
    }

    /** size in bytes with one decimal in the largest unit below it; bytesPrefix is the byte's symbol ("B"). */
    public static String format(long size, String bytesPrefix) {
        if (size < 1024) {
            return size + " " + bytesPrefix;
        }
        int unit = 0;
        double value = size;
        while (value >= 1024 && unit < PREFIXES.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.getDefault(), "%.1f %s%s", value, PREFIXES[unit], bytesPrefix);
    }
}
