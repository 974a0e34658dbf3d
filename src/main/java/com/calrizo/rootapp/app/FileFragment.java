/*
 * Shows one file's details: its created and modified dates, size, an image preview and a list of
 * its stored versions, plus an options menu of file actions. onCreate reads the file from the
 * arguments and builds the date format, onCreateView inflates a list with a header, and
 * onActivityCreated binds the header views and starts loader 2 for the preview and loader 1 for
 * the versions. The loader callbacks fill the preview image and the shared versions list behind
 * the adapter. Menu items open dialogs or pass the file to the FileActionHandler, and their
 * results come back through onActionResult by request code.
 */
package com.calrizo.rootapp.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spanned;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.main.analytics.Analytics;
import app.main.analytics.AnalyticsEvent;
import app.main.analytics.Screen;
import app.main.dialogs.AddToPlaylistDialog;
import app.main.dialogs.FileVersionDialog;
import app.main.dialogs.ResultDialog;
import app.main.fileactions.handler.FileActionHandler;
import app.main.fileactions.handler.StreamableTypes;
import app.main.fileactions.model.FileAction;
import app.main.files.ui.dialogs.DeleteDialog;
import app.main.files.ui.dialogs.RenameDialog;
import app.main.model.FileTypes;
import app.main.model.FileVersion;
import app.main.network.ApiLoader;
import app.main.player.Players;
import app.main.streaming.StreamLauncher;
import app.main.ui.session.SessionExpiredHandler;
import app.main.util.FileSizeFormatter;
import app.shared.net.params.RequestParams;

import com.calrizo.CalrizoApplication;
import com.calrizo.R;
import com.calrizo.briefcase.domain.entity.FileEntity;
import com.calrizo.core.ui.custom.DynamicFileIcon;
import com.calrizo.exceptions.ResponseException;
import com.calrizo.exceptions.SessionException;
import com.calrizo.objects.File;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import gc.BaseFragment;

import org.apache.commons.lang3.ArrayUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;

public class FileFragment extends BaseFragment implements ResultDialog.Listener {

    /**
     * Background loader whose result is the preview bitmap from client.fetchPreview for its file;
     * when the result is null, previewLoaderCallbacks reads the loader's exception field to decide
     * what to show.
     */
    public static class ImagePreviewLoader extends ApiLoader {

        public File file;

        public ImagePreviewLoader(Context context, File file) {
            super(context);
            this.file = file;
        }

        @Override
        public Object loadInBackground() throws IOException {
            return client.fetchPreview(this.file, null);
        }
    }

    public static class VersionListLoader extends ApiLoader {

        public File file;

        public VersionListLoader(Context context, File file) {
            super(context);
            this.file = file;
        }

        @Override
        public Object loadInBackground() throws IOException {
            // Asks AjaxHandler.ashx for GetVersionList with a Backup parameter of "True" or
            // "False" taken from file.isBackup(); the response body is cast straight to a
            // JSONArray.
            Request request = client.buildRequest("AjaxHandler.ashx", RequestParams.forFile(client.context, client.session, file, "GetVersionList", new String[]{"Backup", file.isBackup() ? "True" : "False"}));
            JSONArray versionsJson = (JSONArray) client.requestExecutor.execute(request, null).body;
            List<FileVersion> fileVersions = new ArrayList<>();
            try {
                int n = versionsJson.length();
                // The server lists versions oldest first; they are shown newest first
                for (int i = 0; i < n; i++) {
                    // Reads the array from its end: with n = 3 the loop takes indices 2, 1, 0, so
                    // list index 0 holds the last array entry.
                    fileVersions.add(new FileVersion(this.file, versionsJson.getJSONObject(n - i - 1)));
                }

                return fileVersions;
            } catch (JSONException e) {
                // A malformed entry fails the whole load rather than returning a partial list.
                throw new ResponseException(e);
            }
        }
    }

    public TextView createdTextView;
    public TextView lastModifiedTextView;
    public TextView sizeTextView;

    public File file;
    public File parentFile;
    /**
     * Backing list of the versions adapter; the version loader refills this same instance, so the
     * adapter never needs a new reference.
     */
    public List<FileVersion> versions = new ArrayList<>();
    /**
     * Filled from file in onActivityCreated and shared by the header icon and the icon of every
     * version row.
     */
    public FileEntity fileEntity = new FileEntity();

    /**
     * Built in onCreate, so it exists before onActivityCreated and the adapter format any dates.
     */
    public SimpleDateFormat dateFormat;
    public ProgressBar previewProgress;
    public ImageView previewImage;
    public DynamicFileIcon noPreviewIcon;
    public ListView listView;

    public TextView previewText;
    public BaseAdapter adapter;

    /**
     * Runs download, view, edit and share for this screen and receives the results of request
     * codes 990 to 993 in onActionResult.
     */
    public final FileActionHandler tracker;

    public FileFragment() {
        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
        tracker = new FileActionHandler(this, Screen.FileDetails);
    }

    @Override
    public void onActionResult(int requestCode, int resultCode, Object object) {
        // Codes 1, 3 and 4 come from the delete, rename and version dialogs started here; code 0
        // from the playlist dialog falls to default and does nothing.
        switch (requestCode) {
            // Request codes of the file actions started through the tracker
            case 991:
            case 992:
            case 990:
            case 993:
                this.tracker.onActionResult(requestCode, resultCode, object);
                // Once the tracker has handled a file action result, any open action mode is
                // closed.
                if (this.actionMode != null) {
                    this.actionMode.finish();
                }
                return;
            case 1:
                if ((resultCode == Activity.RESULT_OK) && (getFragmentManager() != null)) {
                    // A confirmed delete leaves the screen showing a file that is gone, so it is
                    // popped off the back stack; the null check covers a fragment already
                    // detached.
                    getFragmentManager().popBackStack();
                }
                return;
            case 2:
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // restartLoader, not initLoader, so loader 1 drops its cached list and fetches
                    // the versions again after a version was changed.
                    getLoaderManager().restartLoader(1, null, this.versionsLoaderCallbacks);
                }
                return;
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    if (this.getActivity() == null) {
                        return;
                    }
                    // The rename dialog returns the updated FileEntity; its name and row version
                    // are copied into file and the title is refreshed, so later menu actions use
                    // the new values.
                    if (object != null) {
                        FileEntity fileEntity = (FileEntity) object;
                        this.file.setName(fileEntity.getName());
                        this.file.setRowVersion(fileEntity.getRowVersion());
                        this.getActivity().setTitle(this.file.getDisplayName());
                    }
                }
                return;
            default:
                return;
        }
    }

    /**
     * Does nothing when the file cannot be modified. The list position counts the header row, so
     * with one header, position 1 maps to index 0 and a tap on the header gives -1, which the
     * range check rejects. The current version opens no dialog; the dialog's result returns as
     * code 4.
     */
    public void onVersionItemClick(ListView l, int position) {
        if (!this.file.canModify()) {
            return;
        }

        final int index = position - l.getHeaderViewsCount();
        if (index >= 0 && index < this.versions.size()) {
            FileVersion version = this.versions.get(index);
            if (!version.current) {
                FileVersionDialog dialog = new FileVersionDialog();
                dialog.file = this.file;
                dialog.version = version;
                dialog.showForResult(this, 4);
            }
        }
    }

    /**
     * A null result means the load failed; only a SessionException gets the expired-session
     * handling and analytics event, and any other failure leaves the displayed list as it was.
     */
    public LoaderManager.LoaderCallbacks<List<FileVersion>> versionsLoaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return new VersionListLoader(getActivity(), file);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            List<FileVersion> versions = (List<FileVersion>) data;
            if (versions == null) {
                IOException e = ((VersionListLoader) loader).exception;
                if ((e != null) && (e instanceof SessionException)) {
                    SessionExpiredHandler.handle(FileFragment.this);
                    Analytics.track(AnalyticsEvent.sessionExpired("File version loader"));
                }
            } else {
                // Replaces the contents in place and then notifies the adapter, which reads this
                // same list.
                FileFragment.this.versions.clear();
                FileFragment.this.versions.addAll(versions);
                FileFragment.this.adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Both the progress bar and the placeholder icon are hidden first, then either the bitmap or
     * the placeholder icon and text are shown.
     */
    public LoaderManager.LoaderCallbacks<Bitmap> previewLoaderCallbacks = new LoaderManager.LoaderCallbacks() {
        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            return new ImagePreviewLoader(getActivity(), file);
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            Bitmap preview = (Bitmap) data;
            noPreviewIcon.setVisibility(View.GONE);
            previewProgress.setVisibility(View.GONE);

            if (preview == null) {
                IOException error = ((ImagePreviewLoader) loader).exception;

                Log.e(getTag(), "From image preview ...The exception is; " + error.getClass().getSimpleName());
                // An expired session is reported to SessionExpiredHandler and tracked; the
                // placeholder is still shown below.
                if (error instanceof SessionException) {
                    SessionExpiredHandler.handle(FileFragment.this);
                    Analytics.track(AnalyticsEvent.sessionExpired("File image preview loader"));
                }
                noPreviewIcon.setVisibility(View.VISIBLE);
                previewText.setVisibility(View.VISIBLE);
            } else {
                previewImage.setImageBitmap(preview);
                previewImage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader loader) {

        }
    };

    /**
     * Relies on file and dateFormat from onCreate and on the header view added in onCreateView.
     * The three detail text views are null-checked, while the preview views, the list and the
     * version labels are used without a check.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View mainView = getView();

        createdTextView = mainView.findViewById(R.id.createdTextView);
        if (createdTextView != null) {
            createdTextView.setText(dateFormat.format(file.getCreatedDate()));
        }

        lastModifiedTextView = mainView.findViewById(R.id.lastModifiedDateTextView);
        if (lastModifiedTextView != null) {
            lastModifiedTextView.setText(dateFormat.format(file.getLastModifiedDate()));
        }

        sizeTextView = mainView.findViewById(R.id.sizeTextView);
        if (sizeTextView != null) {
            String bytesPrefix = CalrizoApplication.instance.getString(R.string.BytesPrefix);
            sizeTextView.setText(FileSizeFormatter.format(file.getSize(), bytesPrefix));
        }

        previewText = mainView.findViewById(R.id.previewText);

        previewProgress = mainView.findViewById(R.id.previewProgress);
        previewImage = mainView.findViewById(R.id.previewImage);
        noPreviewIcon = mainView.findViewById(R.id.noPreviewIcon);

        fileEntity.fromFile(file);

        noPreviewIcon.setFile(fileEntity);

        // Only file types with a preview start loader 2; progress shows and the placeholders hide
        // until previewLoaderCallbacks reports the result.
        if (FileTypes.hasPreview(file.getFileType())) {
            previewProgress.setVisibility(View.VISIBLE);
            noPreviewIcon.setVisibility(View.INVISIBLE);
            previewText.setVisibility(View.INVISIBLE);

            getLoaderManager().initLoader(2, null, previewLoaderCallbacks);
        }


        // Reads versions directly, so its count follows whatever the version loader last put
        // there.
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return FileFragment.this.versions.size();
            }

            @Override
            public Object getItem(int position) {
                return FileFragment.this.versions.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row view when the list supplies one and inflates file_version
                // only otherwise.
                View view = convertView;
                if (view == null)
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.file_version, parent, false);
                FileVersion version = FileFragment.this.versions.get(position);

                {
                    DynamicFileIcon icon = view.findViewById(R.id.icon);
                    // Every version row gets the same icon, built from the file's own entity.
                    icon.setFile(fileEntity);
                }

                {
                    TextView topLine = view.findViewById(R.id.topLine);
                    topLine.setText(String.format(getString(R.string.version_n), version.number));
                }
                {
                    TextView bottomLine = view.findViewById(R.id.bottomLine);

                    CharSequence text = getResources().getString(R.string.version_details, version.details, dateFormat.format(version.date));

                    bottomLine.setText(text, (text instanceof Spanned) ? TextView.BufferType.SPANNABLE : TextView.BufferType.NORMAL);
                }

                return view;
            }
        };

        // The list is the root view inflated in onCreateView, found by the platform list id.
        listView = mainView.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onVersionItemClick((ListView) parent, position);
            }
        });
        listView.setAdapter(adapter);

        // Files under root type 5 have no version list
        if (this.file.getRootType() != 5) {
            // initLoader reuses an existing loader 1 and its result if one is already running for
            // this fragment.
            getLoaderManager().initLoader(1, null, this.versionsLoaderCallbacks);
        } else {
            // Hides the versions heading and divider so an empty versions section does not appear.
            mainView.findViewById(R.id.versionsLabel).setVisibility(View.GONE);
            mainView.findViewById(R.id.versionsDivider).setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The arguments must carry "FILE"; "PARENT_FILE" is optional, and without it a root file
        // is built from the file's account id, parent id and root type with an empty name.
        this.file = (File) getArguments().getSerializable("FILE");
        this.parentFile = (File) getArguments().getSerializable("PARENT_FILE");
        if (this.parentFile == null) {
            this.parentFile = File.newRootFile(this.file.getAccountId(), this.file.getParentId(), this.file.getRootType(), "");
        }

        // getBestDateTimePattern reorders the skeleton fields for the default locale; with the UTC
        // time zone, dates are shown in UTC rather than the device's zone.
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "EEE, dd MMM yyyy HH:mm:ss");
        dateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.file, menu);

        // Read-only files lose edit, rename and delete.
        if (!this.file.canModify()) {
            menu.findItem(R.id.edit).setVisible(false);
            menu.findItem(R.id.rename).setVisible(false);
            menu.findItem(R.id.delete).setVisible(false);
        }
        menu.findItem(R.id.addToPlaylist).setVisible(FileTypes.isPlayable(this.file));

        // Streaming shows only for a file outside root type 5 whose type, lowercased, is in
        // StreamableTypes.EXTENSIONS, so a type of "MP4" is compared as "mp4".
        boolean isVisible = (this.file.getRootType() != 5)
                && this.file.isFile()
                && ArrayUtils.contains(StreamableTypes.EXTENSIONS, this.file.getFileType().toLowerCase(Locale.getDefault()));

        menu.findItem(R.id.stream).setVisible(isVisible);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The header is added with isSelectable false, so the file details above the versions do
        // not act as a selectable item.
        ListView v = (ListView) inflater.inflate(R.layout.file, container, false);
        //noinspection ConstantConditions
        v.addHeaderView(inflater.inflate(R.layout.file_header, v, false), null, false);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Screen screen = Screen.FileDetails;

        int id = item.getItemId();

        // A fresh entity is built on each selection, so actions pick up a name and row version
        // changed by an earlier rename.
        FileEntity fileEntity = new FileEntity();
        fileEntity.fromFile(this.file);

        if (id == R.id.delete) {
            // Delete, rename and playlist results return to onActionResult as codes 1, 3 and 0.
            DeleteDialog.Companion.newInstance(fileEntity).showForResult(this, 1);
            Analytics.track(new AnalyticsEvent("Delete", AnalyticsEvent.fileProperties(this.file, screen).build()));
        } else if (id == R.id.rename) {
            RenameDialog renameDialog = new RenameDialog();
            renameDialog.fileEntity = fileEntity;
            renameDialog.currentName = fileEntity.getName();
            renameDialog.showForResult(this, 3);
        } else if (id == R.id.download) {
            tracker.perform(FileAction.FILE_DOWNLOAD, new FileEntity[]{fileEntity});
        } else if (id == R.id.view) {
            tracker.perform(FileAction.VIEW_FILE, new FileEntity[]{fileEntity});
        } else if (id == R.id.edit) {
            tracker.perform(FileAction.EDIT_FILE, new FileEntity[]{fileEntity});
        } else if (id == R.id.share) {
            tracker.perform(FileAction.SHARE_FILE, new FileEntity[]{fileEntity});
        } else if (id == R.id.addToPlaylist) {
            AddToPlaylistDialog.newInstance(this.file, false).showForResult(this, 0);
        } else if (id == R.id.stream) {
            StreamLauncher.stream(Players.fromContext(getContext()), getActivity(), this.file, screen);
        } else {
            // Unhandled items go to the superclass; every branch above returns true.
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Sets the title each time the fragment starts, using the name that the rename result may
        // have updated.
        getActivity().setTitle(this.file.getDisplayName());
    }
}
