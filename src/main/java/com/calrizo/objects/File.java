package com.calrizo.objects;

import java.io.Serializable;
import java.util.Date;

/**
 * A file or folder of the account's storage, by its path there.
 */
public class File implements Serializable {
    private String accountId;
    private String id;
    private String parentId;
    private int rootType;
    private String name;
    private boolean backup;
    private boolean fromBackup;
    private boolean folder;
    private boolean readOnly;
    private long size;
    private long createdDate;
    private long lastModifiedDate;
    private long rowVersion;

    /** The root folder id of the storage root rootType (2 backups, 3 team folders, 4 music). */
    public static File newRootFile(String accountId, String id, int rootType, String name) {
        File file = new File();
        file.accountId = accountId;
        file.id = id;
        file.rootType = rootType;
        file.name = name;
        file.folder = true;
        return file;
    }

    /** A file at path id in the folder parentId. */
    public static File newFile(String accountId, String id, String parentId, int rootType, long size, long createdDate,
            long lastModifiedDate, boolean readOnly) {
        File file = newRootFile(accountId, id, rootType, id.substring(id.lastIndexOf('/') + 1));
        file.parentId = parentId;
        file.folder = false;
        file.size = size;
        file.createdDate = createdDate;
        file.lastModifiedDate = lastModifiedDate;
        file.readOnly = readOnly;
        return file;
    }

    public String getAccountId() { return accountId; }

    public String getId() { return id; }

    public String getParentId() { return parentId; }

    public int getRootType() { return rootType; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDisplayName() { return name; }

    public boolean isBackup() { return backup; }

    public void setBackup(boolean backup) { this.backup = backup; }

    /** Whether the file was reached through a device's backup. */
    public void setFromBackup(boolean fromBackup) { this.fromBackup = fromBackup; }

    public boolean isFile() { return !folder; }

    public boolean canModify() { return !readOnly; }

    public long getSize() { return size; }

    public Date getCreatedDate() { return new Date(createdDate); }

    public Date getLastModifiedDate() { return new Date(lastModifiedDate); }

    public long getRowVersion() { return rowVersion; }

    public void setRowVersion(long rowVersion) { this.rowVersion = rowVersion; }

    /** The name's extension, without the dot; empty for none. */
    public String getFileType() {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
