package app.main.ui.session;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.calrizo.authentication.ui.activity.LoginAuthenticatorActivity;

public final class SessionExpiredHandler {
    private SessionExpiredHandler() {
    }

    /** Asks the user to sign in again; the activity gets the result as request 254. */
    public static void handle(Fragment fragment) {
        if (fragment.getActivity() != null) {
            fragment.getActivity().startActivityForResult(new Intent(fragment.getActivity(), LoginAuthenticatorActivity.class), 254);
        }
    }
}
