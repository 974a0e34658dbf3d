package ub;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ec.Track;
import rc.ListenerSet;

/**
 * The app's one playlist: its tracks and the track that plays now.
 */
public class Playlist {
    public interface OnItemsChangeListener {
        void onItemsChanged();
    }

    public static class Holder {
        public Track currentTrack;
    }

    /** The tracks; each change calls the registered listener sets. */
    public static class Items extends ArrayList<Track> {
        private final List<ListenerSet<?>> observers = new ArrayList<>();

        public void register(ListenerSet<?> observer) {
            observers.add(observer);
        }

        public void unregister(ListenerSet<?> observer) {
            observers.remove(observer);
        }

        private void changed() {
            for (ListenerSet<?> observer : new ArrayList<>(observers)) {
                observer.notifyListeners();
            }
        }

        @Override
        public boolean add(Track track) {
            super.add(track);
            changed();
            return true;
        }

        @Override
        public Track remove(int index) {
            Track removed = super.remove(index);
            changed();
            return removed;
        }

        @Override
        public boolean remove(Object track) {
            boolean removed = super.remove(track);
            changed();
            return removed;
        }

        @Override
        public void clear() {
            super.clear();
            changed();
        }
    }

    private static Playlist instance;

    public final Items items = new Items();
    public final Holder holder = new Holder();
    /** Tracks queued to play next, before the playlist's order. */
    public final List<Track> queue = new ArrayList<>();
    private final Random random = new Random();

    public static synchronized Playlist get(Context context) {
        if (instance == null) {
            instance = new Playlist();
        }
        return instance;
    }

    /** The queued track, else a random one with shuffle, else the one after current; null at the end. */
    public Track next(Track current, boolean shuffle, boolean repeat) {
        if (!queue.isEmpty()) return queue.remove(0);
        if (items.isEmpty()) return null;
        if (shuffle) return items.get(random.nextInt(items.size()));
        int index = items.indexOf(current) + 1;
        return index < items.size() ? items.get(index) : repeat ? items.get(0) : null;
    }

    /** The track before current; with repeat the first goes round to the last. */
    public Track previous(Track current, boolean repeat) {
        int index = items.indexOf(current) - 1;
        if (index >= 0) return items.get(index);
        return repeat && !items.isEmpty() ? items.get(items.size() - 1) : null;
    }
}
