package com.calrizo.rootapp.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.calrizo.R;

import java.util.ArrayList;
import java.util.List;

import auth.AuthManager;
import ec.UserSession;

/**
 * The sliding menu: the sections of the account and logout. A tap shows the section in the
 * content frame and closes the menu.
 */
public class MenuFragment extends Fragment {

    /** What the menu needs of its activity. */
    public interface Listener {
        Fragment createFragment(int menuItemId);

        void popBackStackToRoot();

        void closeSlidingMenu();
    }

    public Listener listener;
    public ListView listView;
    private final List<MenuItem> items = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(getContext());
        listView.setOnItemClickListener((parent, view, position, id) -> select(items.get(position).getItemId()));
        refresh();
        return listView;
    }

    /** Shows the items that the signed-in account has. */
    public void refresh() {
        if (listView == null) return;
        Menu menu = new PopupMenu(requireContext(), listView).getMenu();
        requireActivity().getMenuInflater().inflate(R.menu.sliding_menu, menu);
        UserSession account = AuthManager.getInstance(requireContext()).authState.value;
        items.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            int id = item.getItemId();
            boolean musicOnly = account != null && account.musicPlayerOnly;
            if (!musicOnly || id == R.id.music || id == R.id.logout) {
                if (id != R.id.team_folders || (account != null && account.briefcaseInfo.hasTeamFolders)) {
                    items.add(item);
                }
            }
        }
        listView.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, items));
    }

    public void select(int menuItemId) {
        if (menuItemId == R.id.logout) {
            new MainActivity.LogoutConfirmDialog().show(getParentFragmentManager(), "logout");
            return;
        }
        listener.popBackStackToRoot();
        getParentFragmentManager().beginTransaction()
                .replace(R.id.content_frame, listener.createFragment(menuItemId))
                .commit();
        ((MainActivity) listener).activeMenuItemId = menuItemId;
        listener.closeSlidingMenu();
    }
}
