package ec;

/**
 * A music file of the account's storage, by its path on the server.
 */
public class Track {
    public final String fileId;
    public final String name;

    public Track(String fileId, String name) {
        this.fileId = fileId;
        this.name = name;
    }

    /** The same file is the same track. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Track && ((Track) other).fileId.equals(fileId);
    }

    @Override
    public int hashCode() {
        return fileId.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
