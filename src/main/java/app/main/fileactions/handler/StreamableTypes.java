package app.main.fileactions.handler;

public final class StreamableTypes {
    /** Types, in lower case, that the players can stream. */
    public static final String[] EXTENSIONS = {"mp3", "m4a", "aac", "wav", "ogg", "flac"};

    private StreamableTypes() {
    }
}
