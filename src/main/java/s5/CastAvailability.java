package s5;

import android.content.Context;

/**
 * Whether casting can be offered on this device.
 */
public class CastAvailability {
    public static final CastAvailability instance = new CastAvailability();

    /** 0 when casting is available: the cast device stand-in of stubs/ always is. */
    public int getStatus(Context context) {
        return 0;
    }
}
