/*
 * Builds a section screen from its arguments: FILE holds the root (a File or a FileEntity) and
 * TITLE holds a string id. A nonzero TITLE makes the view just a centred name. A zero TITLE makes
 * a list with the name as its header and restarts a loader that fetches the folder's entries from
 * the server, then fills entries and the adapter in the same order. A tap opens the matching entry
 * as a file screen or a nested section, and this folder goes along as its parent. Search only
 * changes the name's label.
 */
package gc;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.calrizo.R;
import com.calrizo.briefcase.domain.entity.FileEntity;
import com.calrizo.exceptions.ResponseException;
import com.calrizo.exceptions.SessionException;
import com.calrizo.objects.File;
import com.calrizo.rootapp.app.FileFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.main.network.ApiLoader;
import app.main.ui.session.SessionExpiredHandler;
import app.shared.net.params.RequestParams;
import auth.AuthManager;
import k8.FragmentNavigator;
import k8.SearchableFragment;

/**
 * A section of the main screen; it shows which section it is, by its root's name or its title. A
 * folder section (no title) lists its folder's entries below the name.
 */
public class SectionFragment extends Fragment implements SearchableFragment {
    public TextView nameView;
    public ListView listView;
    public ArrayAdapter<String> adapter;
    /**
     * Kept parallel to the adapter: index i of entries is row i of the adapter, which the item
     * click relies on.
     */
    public final List<File> entries = new ArrayList<>();

    /** Loads the entries of a folder from the server. */
    public static class FolderListLoader extends ApiLoader {

        public File folder;

        public FolderListLoader(Context context, File folder) {
            super(context);
            this.folder = folder;
        }

        @Override
        public Object loadInBackground() throws IOException {
            // Asks the server for the folder's file list; the response body is cast straight to a
            // JSONArray.
            JSONArray json = (JSONArray) client.requestExecutor.execute(client.buildRequest("AjaxHandler.ashx",
                    RequestParams.forFile(client.context, client.session, folder, "GetFileList", new String[0])), null).body;
            List<File> files = new ArrayList<>();
            try {
                for (int i = 0; i < json.length(); i++) {
                    JSONObject entry = json.getJSONObject(i);
                    String id = entry.getString("id");
                    // Folders become root Files named after the last '/' segment of their id, so
                    // 'Music/Live' gives 'Live'. An id with no '/' keeps its whole value, because
                    // lastIndexOf gives -1 and substring then starts at 0.
                    files.add(entry.getBoolean("folder")
                            ? File.newRootFile(folder.getAccountId(), id, folder.getRootType(), id.substring(id.lastIndexOf('/') + 1))
                            : File.newFile(folder.getAccountId(), id, entry.getString("parent"), folder.getRootType(), entry.getLong("size"),
                                    entry.getLong("created"), entry.getLong("modified"), entry.getBoolean("readOnly")));
                }
                return files;
            } catch (JSONException e) {
                // One malformed entry fails the whole load as a ResponseException instead of
                // returning part of the list.
                throw new ResponseException(e);
            }
        }
    }

    public LoaderManager.LoaderCallbacks<Object> listLoaderCallbacks = new LoaderManager.LoaderCallbacks<Object>() {
        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            return new FolderListLoader(getActivity(), folder());
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            // Null data is treated as a failed load. Only a session failure is acted on; any other
            // failure leaves the current list as it was.
            if (data == null) {
                if (((FolderListLoader) loader).exception instanceof SessionException) {
                    SessionExpiredHandler.handle(SectionFragment.this);
                }
                return;
            }
            // Both lists are rebuilt together so their positions stay aligned.
            entries.clear();
            entries.addAll((List<File>) data);
            adapter.clear();
            for (File entry : entries) adapter.add(entry.getName());
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        }
    };

    public static SectionFragment newInstance(Serializable root, int titleId) {
        SectionFragment fragment = new SectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("FILE", root);
        args.putInt("TITLE", titleId);
        fragment.setArguments(args);
        return fragment;
    }

    public String sectionName() {
        Bundle args = requireArguments();
        Serializable root = args.getSerializable("FILE");
        // A nonzero title wins over the root's name.
        if (args.getInt("TITLE") != 0) return getString(args.getInt("TITLE"));
        // With no title, the root must be a File or a FileEntity; anything else fails the cast.
        return root instanceof File ? ((File) root).getName() : ((FileEntity) root).getName();
    }

    /** The section's folder; the briefcase and team folders hand it over as a FileEntity. */
    public File folder() {
        Serializable root = requireArguments().getSerializable("FILE");
        if (root instanceof File) return (File) root;
        FileEntity entity = (FileEntity) root;
        // A FileEntity becomes a root File under the signed-in user's id, keeping its id, root
        // type and name.
        return File.newRootFile(AuthManager.getInstance(requireContext()).authState.value.userId, entity.getId(),
                entity.getRootType(), entity.getName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        nameView = new TextView(getContext());
        nameView.setGravity(Gravity.CENTER);
        nameView.setText(sectionName());
        // Titled sections stop here, so listView and adapter stay null and no loader runs.
        if (requireArguments().getInt("TITLE") != 0) return nameView;
        listView = new ListView(getContext());
        // The header cannot be selected, and it shifts item positions by one.
        listView.addHeaderView(nameView, null, false);
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        // Subtracts the header count: with one header, list position 1 maps to entries[0].
        listView.setOnItemClickListener((parent, view, position, id) -> open(entries.get(position - listView.getHeaderViewsCount())));
        // listed anew each time the view is made, such as back from a file that was deleted
        getLoaderManager().restartLoader(0, null, listLoaderCallbacks);
        return listView;
    }

    /** Shows a file's details, or a folder's own section, over this section. */
    public void open(File entry) {
        Fragment next = entry.isFile() ? new FileFragment() : new SectionFragment();
        Bundle args = new Bundle();
        args.putSerializable("FILE", entry);
        // The opened screen receives this section's folder as PARENT_FILE alongside the entry.
        args.putSerializable("PARENT_FILE", folder());
        next.setArguments(args);
        FragmentNavigator.showFragment(requireActivity(), next, entry.isFile() ? "file" : "folder");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so returning from a nested screen puts this section's name back as
        // the title.
        requireActivity().setTitle(sectionName());
    }

    /** The section's search says where it looks. */
    @Override
    public boolean onSearchRequested() {
        // Only the label changes here; this method runs no search itself.
        nameView.setText(getString(R.string.search_in, sectionName()));
        return true;
    }
}
