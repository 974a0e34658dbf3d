/*
 * Wrapper that holds a list of MusicMetadata for JSON mapping through Gson.
 */
package com.calrizo.objects;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class MusicMetadataList {

    /**
     * Gson reads and writes this field under the JSON key "resourceList" instead of its Java name.
     */
    @SerializedName("resourceList")
    private List<MusicMetadata> metadataList;

    public MusicMetadataList(List<MusicMetadata> metadataList) {
        this.metadataList = metadataList;
    }

    /**
     * Leaves the list null, so getMusicMetadata can return null if the JSON lacks the key.
     */
    public MusicMetadataList() {
    }

    public List<MusicMetadata> getMusicMetadata() {
        return metadataList;
    }
}
