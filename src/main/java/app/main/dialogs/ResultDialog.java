package app.main.dialogs;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.main.network.ApiClient;
import app.shared.net.params.RequestParams;
import auth.AuthManager;

/**
 * A dialog whose outcome goes to its target fragment, a Listener, under the request code that it
 * was shown for.
 */
public class ResultDialog extends DialogFragment {
    public interface Listener {
        void onActionResult(int requestCode, int resultCode, Object object);
    }

    /** What a call's result is, made from the server's answer. */
    protected interface Answer {
        Object of(Object body) throws Exception;
    }

    public void showForResult(Fragment target, int requestCode) {
        setTargetFragment(target, requestCode);
        show(target.getParentFragmentManager(), getClass().getSimpleName());
    }

    protected void deliver(Fragment target, int requestCode, int resultCode, Object object) {
        if (target instanceof Listener) {
            ((Listener) target).onActionResult(requestCode, resultCode, object);
        }
    }

    /**
     * Makes the call params to the server off the main thread; the answer's result goes to the
     * target with RESULT_OK, a failure with RESULT_CANCELED and its exception.
     */
    protected void callServer(RequestParams params, Answer answer) {
        Fragment target = getTargetFragment();
        int requestCode = getTargetRequestCode();
        ApiClient client = new ApiClient(requireContext().getApplicationContext(),
                AuthManager.getInstance(requireContext()).authState.value);
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Object result;
            int resultCode = Activity.RESULT_OK;
            try {
                result = answer.of(client.requestExecutor.execute(client.buildRequest("AjaxHandler.ashx", params), null).body);
            } catch (Exception e) {
                result = e;
                resultCode = Activity.RESULT_CANCELED;
            }
            Object outcome = result;
            int code = resultCode;
            main.post(() -> deliver(target, requestCode, code, outcome));
        }).start();
    }
}
