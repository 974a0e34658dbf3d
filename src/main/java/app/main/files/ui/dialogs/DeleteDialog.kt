/*
 * Sends Delete for the file's id through ResultDialog.callServer once the user agrees. The target
 * fragment then gets the server's body with RESULT_OK, or the exception with RESULT_CANCELED.
 */
package app.main.files.ui.dialogs

import android.app.Dialog
import android.os.Bundle
import app.main.dialogs.ResultDialog
import app.shared.net.params.RequestParams
import com.calrizo.R
import com.calrizo.briefcase.domain.entity.FileEntity
import ic.DialogBuilders

/**
 * Deletes a file on the server once the user confirms.
 */
class DeleteDialog : ResultDialog() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The file comes from the arguments that newInstance set, so it is still there after the
        // fragment is re-created.
        val file = requireArguments().getSerializable("FILE") as FileEntity
        return DialogBuilders.alertBuilder(activity)
            .setMessage(getString(R.string.delete_message, file.name))
            .setPositiveButton(R.string.delete) { _, _ ->
                callServer(RequestParams().put("method", "Delete").put("file", file.id)) { body -> body }
            }
            .setNegativeButton(R.string.cancel, null)
            .create()
    }

    companion object {
        /**
         * Use this factory rather than the constructor, since onCreateDialog needs the FILE
         * argument.
         */
        fun newInstance(file: FileEntity) = DeleteDialog().apply {
            arguments = Bundle().apply { putSerializable("FILE", file) }
        }
    }
}
