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

    @Override
    public String toString() {
        return name;
    }
}
