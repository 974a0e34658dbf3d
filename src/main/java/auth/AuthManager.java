package auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import java.io.IOException;

import app.main.network.ApiClient;
import app.shared.net.params.RequestParams;
import backupcore.BackupSettings;
import ec.UserSession;

/**
 * Holds the signed-in account, kept in preferences, and the account's backup settings.
 */
public class AuthManager {
    /** Local broadcast that the account was signed out: the screens go back to sign-in. */
    public static final String ACTION_LOGOUT = "com.calrizo.action.LOGOUT";

    private static AuthManager instance;

    public final AuthState authState = new AuthState();
    private final Context context;
    private final SharedPreferences prefs;

    private AuthManager(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        authState.value = new Gson().fromJson(prefs.getString("account", null), UserSession.class);
    }

    public static synchronized AuthManager getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AuthManager(context.getApplicationContext());
        }
        return instance;
    }

    /** Signs in on the server and keeps the account it answers. */
    public UserSession signIn(Context context, String email, String password) throws IOException {
        ApiClient client = new ApiClient(context, null);
        Object body = client.requestExecutor.execute(client.buildRequest("Login",
                new RequestParams().put("email", email).put("password", password)), null).body;
        UserSession account = new Gson().fromJson(body.toString(), UserSession.class);
        prefs.edit().putString("account", body.toString()).apply();
        authState.value = account;
        return account;
    }

    public void signOut() {
        prefs.edit().remove("account").apply();
        authState.value = null;
    }

    public boolean isAuthenticated() {
        return authState.value != null;
    }

    /** Settings default to backup on, under the device's name. */
    public BackupSettings getBackupSettings(Context context) {
        SharedPreferences settings = context.getSharedPreferences("backup_settings", Context.MODE_PRIVATE);
        return new BackupSettings(settings.getBoolean("backup_enabled", true),
                settings.getString("device_name", Build.MODEL));
    }

    /** The signed-in account, or null. */
    public static class AuthState {
        public UserSession value;

        public UserSession getAccount() {
            return value;
        }
    }
}
