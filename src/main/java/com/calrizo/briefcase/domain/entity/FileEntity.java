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

    public void fromFile(File file) {
        id = file.getId();
        name = file.getName();
        rootType = file.getRootType();
    }

    public String getId() { return id; }

    public String getName() { return name; }

    public int getRootType() { return rootType; }
}
