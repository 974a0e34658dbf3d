package com.calrizo.objects;

import java.io.Serializable;

/**
 * A file or folder of the account's storage.
 */
public class File implements Serializable {
    private String accountId;
    private String id;
    private int rootType;
    private String name;
    private boolean backup;
    private boolean fromBackup;

    /** The root folder id of the storage root rootType (2 backups, 3 team folders, 4 music). */
    public static File newRootFile(String accountId, String id, int rootType, String name) {
        File file = new File();
        file.accountId = accountId;
        file.id = id;
        file.rootType = rootType;
        file.name = name;
        return file;
    }

    public String getAccountId() { return accountId; }

    public String getId() { return id; }

    public int getRootType() { return rootType; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public boolean isBackup() { return backup; }

    public void setBackup(boolean backup) { this.backup = backup; }

    /** Whether the file was reached through a device's backup. */
    public void setFromBackup(boolean fromBackup) { this.fromBackup = fromBackup; }
}
