/*
 * Shows the music player fragment's playlist as multiple-choice list rows. Every count, item and
 * row is read straight from the fragment's playlist at the moment the list asks for it. The
 * adapter adds itself to the fragment's playlistObserver when it is built, and on each items
 * change it tells the list to redraw. The row whose track is the playlist holder's current track
 * is drawn bold.
 */
package gc;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrizo.rootapp.app.MusicPlayerFragment;

import ec.Track;
import ub.Playlist;

/**
 * The playlist's rows; the track that plays is in bold.
 */
public class TrackAdapter extends BaseAdapter implements Playlist.OnItemsChangeListener {
    private final MusicPlayerFragment fragment;

    public TrackAdapter(MusicPlayerFragment fragment) {
        this.fragment = fragment;
        fragment.playlistObserver.add(this);
    }

    @Override
    public void onItemsChanged() {
        notifyDataSetChanged();
    }

    @Override public int getCount() { return fragment.playlist.items.size(); }

    @Override public Track getItem(int position) { return fragment.playlist.items.get(position); }

    /**
     * The position doubles as the id, so a row's id changes when tracks are added or removed
     * before it.
     */
    @Override public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so every attribute set below must be set again for each
        // position.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_multiple_choice, parent, false));
        Track track = getItem(position);
        view.setText(track.name);
        // This is an identity comparison, so an equal but distinct Track object is not drawn bold.
        view.setTypeface(null, track == fragment.playlist.holder.currentTrack ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
