package com.calrizo.objects;

import java.util.List;

import z7.b_2;

public class MusicMetadataList {

    @b_2("resourceList")
    private List<MusicMetadata> metadataList;

    /**
     * Stores the given list itself. It may be null.
     */
    public MusicMetadataList(List<MusicMetadata> metadataList) {
        this.metadataList = metadataList;
    }

    public MusicMetadataList() {
    }

    /**
     * Returns the stored list, or null after the no-arg constructor.
     */
    public List<MusicMetadata> getMusicMetadata() {
        return metadataList;
    }
}
