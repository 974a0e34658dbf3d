package ga;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import com.calrizo.R;

import stubs.cast.CastDevice;

/**
 * The cast button of the toolbar: it connects to the cast device or disconnects from it.
 */
public final class CastHelper {
    private CastHelper() {
    }

    /** Lets the players follow the cast device from the start. */
    public static void initialise(Activity activity) {
        PlayerManager.get(activity);
    }

    public static void setUpMenu(Activity activity, Menu menu) {
        MenuItem item = menu.findItem(R.id.media_route_menu_item);
        CastDevice device = CastDevice.get();
        item.setTitle(device.isConnected() ? R.string.cast_disconnect : R.string.cast_connect);
        item.setOnMenuItemClickListener(clicked -> {
            if (device.isConnected()) device.disconnect(); else device.connect();
            activity.invalidateOptionsMenu();
            return true;
        });
    }
}
