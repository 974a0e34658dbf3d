package app.main.fileactions.model;

/**
 * A file action of the file menu, with the request code that its result comes back under.
 */
public enum FileAction {
    FILE_DOWNLOAD(990), VIEW_FILE(991), EDIT_FILE(992), SHARE_FILE(993);

    public final int requestCode;

    FileAction(int requestCode) {
        this.requestCode = requestCode;
    }
}
