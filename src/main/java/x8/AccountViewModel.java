package x8;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import ec.UserSession;

/**
 * The signed-in account as the screens observe it.
 */
public class AccountViewModel extends ViewModel {
    public final MutableLiveData<UserSession> account = new MutableLiveData<>();

    /** Forgets the account on logout. */
    public void clear() {
        account.setValue(null);
    }
}
