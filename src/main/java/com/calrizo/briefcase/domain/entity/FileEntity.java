package com.calrizo.briefcase.domain.entity;

import com.calrizo.objects.File;

import java.io.Serializable;

/**
 * A file as the screens pass it around.
 */
public class FileEntity implements Serializable {
    private String id;
    private String name;
    private int rootType;
    private boolean folder;
    private long rowVersion;

    public void fromFile(File file) {
        id = file.getId();
        name = file.getName();
        rootType = file.getRootType();
        folder = !file.isFile();
        rowVersion = file.getRowVersion();
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public int getRootType() { return rootType; }

    public boolean isFolder() { return folder; }

    public long getRowVersion() { return rowVersion; }

    public void setRowVersion(long rowVersion) { this.rowVersion = rowVersion; }

    /** The name's extension, without the dot; empty for none. */
    public String getFileType() {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
