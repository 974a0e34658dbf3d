/*
 * Downloads each chosen file on its own thread into the cache's files folder, then posts the
 * outcome to the main thread as a call to the fragment's onActionResult, under the action's
 * request code. The second half, onActionResult here, maps that code back to an action. It either
 * copies the file to Downloads or starts a view, edit or share intent on a FileProvider URI, and
 * any failure ends in a toast.
 */
package app.main.fileactions.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.calrizo.R;
import com.calrizo.briefcase.domain.entity.FileEntity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

import app.main.analytics.Analytics;
import app.main.analytics.AnalyticsEvent;
import app.main.analytics.Screen;
import app.main.dialogs.ResultDialog;
import app.main.fileactions.model.FileAction;
import app.main.network.ApiClient;
import app.shared.net.params.RequestParams;
import auth.AuthManager;

/**
 * Runs the file actions of a screen: the file's content comes from the server into the app's
 * cache, and its result (the local file) reaches the screen, a ResultDialog.Listener, which hands
 * it back to onActionResult for the matching Android intent.
 */
public class FileActionHandler {
    private final Fragment fragment;
    private final Screen screen;

    public FileActionHandler(Fragment fragment, Screen screen) {
        this.fragment = fragment;
        this.screen = screen;
    }

    /**
     * Each file gets its own analytics event and its own thread, and each delivers separately. So
     * three files give three onActionResult calls in any order, and an empty array does nothing.
     */
    public void perform(FileAction action, FileEntity[] files) {
        Activity activity = fragment.requireActivity();
        // The client is built once, with the session current at this moment, and all download
        // threads share it.
        ApiClient client = new ApiClient(activity.getApplicationContext(), AuthManager.getInstance(activity).authState.value);
        Handler main = new Handler(Looper.getMainLooper());
        for (FileEntity file : files) {
            Analytics.track(new AnalyticsEvent(action.name(), new AnalyticsEvent.Properties()
                    .put("fileType", file.getFileType()).put("screen", screen.name()).build()));
            new Thread(() -> {
                Object result;
                int resultCode = Activity.RESULT_OK;
                try {
                    byte[] content = client.requestExecutor.download(client.buildRequest("AjaxHandler.ashx",
                            new RequestParams().put("method", "Download").put("file", file.getId())), null);
                    // Files land at cacheDir/files/<name>, so a later download under the same name
                    // replaces the earlier bytes.
                    File local = new File(activity.getCacheDir(), "files/" + file.getName());
                    // mkdirs creates the folder on first use; its false result when the folder
                    // already exists is ignored.
                    local.getParentFile().mkdirs();
                    Files.write(local.toPath(), content);
                    result = local;
                } catch (Exception e) {
                    result = e;
                    resultCode = Activity.RESULT_CANCELED;
                }
                Object outcome = result;
                int code = resultCode;
                // The fragment must implement ResultDialog.Listener; the cast is made on the main
                // thread when the result arrives.
                main.post(() -> ((ResultDialog.Listener) fragment).onActionResult(action.requestCode, code, outcome));
            }).start();
        }
    }

    /** The local copy of a file that perform fetched: it is saved, or handed to an app. */
    public void onActionResult(int requestCode, int resultCode, Object object) {
        // The result can arrive after the fragment has left its activity; it is then dropped.
        Activity activity = fragment.getActivity();
        if (activity == null) return;
        // A cancelled result carries the exception as its object; only a toast is shown.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(activity, R.string.file_action_failed, Toast.LENGTH_LONG).show();
            return;
        }
        File local = (File) object;
        try {
            // The cached file is copied into the app's own Downloads folder on external storage,
            // replacing any file of the same name there.
            if (requestCode == FileAction.FILE_DOWNLOAD.requestCode) {
                File target = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), local.getName());
                Files.copy(local.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                Toast.makeText(activity, activity.getString(R.string.downloaded_to, target.getPath()), Toast.LENGTH_LONG).show();
                return;
            }
            // The authority, the package name plus ".files", has to match a FileProvider declared
            // for the cache's files folder.
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".files", local);
            // The type comes from the lower-cased extension, e.g. Photo.JPG gives jpg and then
            // image/jpeg; an unknown extension gives a null type.
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    MimeTypeMap.getFileExtensionFromUrl(local.getName()).toLowerCase(Locale.ROOT));
            Intent intent;
            // SHARE_FILE sends the URI as EXTRA_STREAM; every other code opens it as the intent's
            // data.
            if (requestCode == FileAction.SHARE_FILE.requestCode) {
                intent = new Intent(Intent.ACTION_SEND).setType(type).putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                boolean edit = requestCode == FileAction.EDIT_FILE.requestCode;
                intent = new Intent(edit ? Intent.ACTION_EDIT : Intent.ACTION_VIEW).setDataAndType(uri, type);
                // Only editing grants write access; read access is added to every intent below,
                // since the receiving app has no access of its own to the URI.
                if (edit) intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            activity.startActivity(intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
        } catch (ActivityNotFoundException | java.io.IOException e) {
            Toast.makeText(activity, R.string.file_action_failed, Toast.LENGTH_LONG).show();
        }
    }
}
