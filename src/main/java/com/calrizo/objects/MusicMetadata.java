/*
 * Serializable value holder for one track's tags, keyed by a file id. Every field is a nullable
 * string set only through the constructors and read through getters. getArtistAndAlbum builds a
 * display line from artist and album title, and toString prints every field through Guava's
 * helper.
 */
package com.calrizo.objects;

import android.text.TextUtils;

import java.io.Serializable;

import com.google.common.base.MoreObjects;

public class MusicMetadata implements Serializable {

    private String fileId;
    private String title;
    private String artist;
    private String albumArtist;
    private String albumTitle;
    private String year;
    private String genre;

    /**
     * For example, artist "A" with album "B" gives "A - B". An empty artist with a null album
     * gives "". The metadata argument itself must be non-null.
     */
    public static String getArtistAndAlbum(MusicMetadata metadata) {
        String artistAndAlbum;

        if (TextUtils.isEmpty(metadata.getArtist())) {
            // TextUtils.isEmpty treats null and "" alike. The album is tested only for null here,
            // so an empty album title passes through as "".
            artistAndAlbum = metadata.getAlbumTitle() != null ? metadata.getAlbumTitle() : "";
        } else if (TextUtils.isEmpty(metadata.getAlbumTitle())) {
            // Returns the artist unchanged, since only the album title is empty.
            artistAndAlbum = metadata.getArtist();
        } else {
            artistAndAlbum = metadata.getArtist() + " - " + metadata.getAlbumTitle();
        }

        return artistAndAlbum;
    }

    /**
     * Sets only fileId. Every tag field stays null until set by another constructor.
     */
    public MusicMetadata(String fileId) {
        this.fileId = fileId;
    }

    public MusicMetadata(String fileId, String title, String artist, String albumArtist, String albumTitle, String year, String genre) {
        this.fileId = fileId;
        this.title = title;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.albumTitle = albumTitle;
        this.year = year;
        this.genre = genre;
    }

    /**
     * Leaves every field null, including fileId.
     */
    public MusicMetadata() {
    }

    /**
     * Returns the single albumArtist field.
     */
    public String getAlbumArtists() {
        return albumArtist;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public String getArtist() {
        return artist;
    }

    public String getFileId() {
        return fileId;
    }

    public String getGenre() {
        return genre;
    }

    public String getTitle() {
        return title;
    }

    public String getYear() {
        return year;
    }

    @Override
    public String toString() {
        // The albumArtist field is printed under the label "albumArtists".
        MoreObjects.ToStringHelper helper = MoreObjects.toStringHelper(this);
        helper.add("fileId", fileId);
        helper.add("title", getTitle());
        helper.add("artist", getArtist());
        helper.add("albumArtists", getAlbumArtists());
        helper.add("albumTitle", getAlbumTitle());
        helper.add("year", getYear());
        helper.add("genre", getGenre());
        return helper.toString();
    }

}
