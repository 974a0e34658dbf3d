package j8;

import android.content.Context;

import com.calrizo.R;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import ec.UserSession;

/**
 * The app's Mixpanel; its server is the "mixpanel_server_url" setting, on this machine.
 */
public enum AnalyticsManager {
    INSTANCE;

    public MixpanelAPI mixpanel;

    /** Sets up Mixpanel once, and names the account's events after its user id. */
    public synchronized void initialise(Context context, UserSession account) {
        if (mixpanel == null) {
            mixpanel = MixpanelAPI.getInstance(context.getApplicationContext(), context.getString(R.string.mixpanel_token), false);
            mixpanel.setServerURL(context.getString(R.string.mixpanel_server_url));
        }
        if (account != null) {
            mixpanel.identify(account.userId);
        }
    }
}
