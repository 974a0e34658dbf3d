package k8;

/**
 * A screen that answers the search key.
 */
public interface SearchableFragment {
    boolean onSearchRequested();
}
