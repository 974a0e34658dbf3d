/*
 * Makes an error dialog fragment from two string resource ids. The factory stores the ids in the
 * arguments bundle, which lasts when the fragment is recreated. The nested ErrorDialog reads them
 * back in onCreateDialog and builds an alert whose only button is OK, which just dismisses it.
 */
package gc;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import ic.DialogBuilders;

public final class ErrorDialogs {
    private ErrorDialogs() {
    }

    public static DialogFragment createErrorDialog(int titleId, int messageId) {
        ErrorDialog dialog = new ErrorDialog();
        Bundle args = new Bundle();
        args.putInt("title", titleId);
        args.putInt("message", messageId);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Static with a no-argument constructor so the framework can recreate it from its arguments.
     */
    public static class ErrorDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return DialogBuilders.alertBuilder(getActivity())
                    .setTitle(requireArguments().getInt("title"))
                    .setMessage(requireArguments().getInt("message"))
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
    }
}
