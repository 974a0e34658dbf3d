/*
 * Checks that Gson fills the music metadata list from JSON, and how the artist-and-album line is
 * built.
 */
package com.calrizo.objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.List;

import org.junit.Test;

public class MusicMetadataTest {

    @Test
    public void gsonReadsResourceList() {
        // The second entry has only fileId and title, so missing keys must parse as null rather
        // than fail.
        String json = "{\"resourceList\": [{\"fileId\": \"f1\", \"title\": \"Mustapha\", \"artist\": \"Queen\", \"albumTitle\": \"Jazz\"},"
                + " {\"fileId\": \"f2\", \"title\": \"Intro\"}]}";
        List<MusicMetadata> list = new Gson().fromJson(json, MusicMetadataList.class).getMusicMetadata();
        assertEquals(2, list.size());
        assertEquals("f2", list.get(1).getFileId());
        assertTrue(list.get(0).toString(), list.get(0).toString().contains("title=Mustapha, artist=Queen, albumArtists=null, albumTitle=Jazz"));
    }

    @Test
    public void artistAndAlbumJoinsThePartsPresent() {
        // Artist and album are joined with " - " only when both are present. A null or empty part
        // is dropped, and with neither part the result is an empty string.
        assertEquals("Queen - Jazz", MusicMetadata.getArtistAndAlbum(new MusicMetadata("f", "t", "Queen", null, "Jazz", null, null)));
        assertEquals("Queen", MusicMetadata.getArtistAndAlbum(new MusicMetadata("f", "t", "Queen", null, "", null, null)));
        assertEquals("Jazz", MusicMetadata.getArtistAndAlbum(new MusicMetadata("f", "t", null, null, "Jazz", null, null)));
        assertEquals("", MusicMetadata.getArtistAndAlbum(new MusicMetadata("f")));
    }
}
