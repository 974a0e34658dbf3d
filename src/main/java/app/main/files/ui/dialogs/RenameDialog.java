/*
 * Shows an edit field filled with currentName and, on confirm, sends Rename with the trimmed text
 * through ResultDialog.callServer. The answer is turned into fileEntity on the background thread,
 * so the target gets back the same object it passed in, changed in place.
 */
package app.main.files.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.EditText;

import com.calrizo.R;
import com.calrizo.briefcase.domain.entity.FileEntity;

import org.json.JSONObject;

import app.main.dialogs.ResultDialog;
import app.shared.net.params.RequestParams;
import ic.DialogBuilders;

/**
 * Renames a file on the server; the result is the file with its new name and row version.
 */
public class RenameDialog extends ResultDialog {
    /**
     * Both fields must be set by the caller before show; they are not kept in the arguments.
     */
    public FileEntity fileEntity;
    public String currentName;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText nameField = new EditText(getContext());
        // Giving the field an id lets Android keep its text when the view is re-created.
        nameField.setId(R.id.name);
        nameField.setText(currentName);
        return DialogBuilders.alertBuilder(getActivity())
                .setTitle(R.string.rename)
                .setView(nameField)
                .setPositiveButton(R.string.rename, (dialog, which) -> callServer(new RequestParams().put("method", "Rename")
                        .put("file", fileEntity.getId()).put("Name", nameField.getText().toString().trim()), body -> {
                    // The body must be a JSON object with name and rowVersion. A different shape
                    // or a missing key throws, and callServer delivers that as RESULT_CANCELED.
                    JSONObject renamed = (JSONObject) body;
                    fileEntity.setName(renamed.getString("name"));
                    fileEntity.setRowVersion(renamed.getLong("rowVersion"));
                    return fileEntity;
                }))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
