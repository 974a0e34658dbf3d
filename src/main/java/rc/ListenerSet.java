package rc;

import java.util.ArrayList;
import java.util.List;

/**
 * Listeners of one kind, all told of a change through the notifier.
 */
public class ListenerSet<T> {
    public interface Notifier<T> {
        void notify(T listener);
    }

    private final Notifier<T> notifier;
    private final List<T> listeners = new ArrayList<>();

    public ListenerSet(Notifier<T> notifier) {
        this.notifier = notifier;
    }

    public void add(T listener) {
        listeners.add(listener);
    }

    public void notifyListeners() {
        for (T listener : new ArrayList<>(listeners)) {
            notifier.notify(listener);
        }
    }
}
