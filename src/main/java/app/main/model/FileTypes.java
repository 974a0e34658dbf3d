/*
 * Classifies files by their type string against two fixed extension lists, comparing in lower case
 * so that JPG and jpg match.
 */
package app.main.model;

import com.calrizo.objects.File;

import org.apache.commons.lang3.ArrayUtils;

import java.util.Locale;

public final class FileTypes {
    public static final String[] IMAGES = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    public static final String[] AUDIO = {"mp3", "m4a", "aac", "wav", "ogg", "flac"};

    private FileTypes() {
    }

    /** The server makes previews of images. */
    public static boolean hasPreview(String fileType) {
        // fileType must not be null. Lower-casing with the root locale keeps the match independent
        // of the device language.
        return ArrayUtils.contains(IMAGES, fileType.toLowerCase(Locale.ROOT));
    }

    /** Music files can go on the playlist. */
    public static boolean isPlayable(File file) {
        // isFile is checked first, so a folder never counts even if its type is in AUDIO; a file
        // of type MP3 becomes mp3 and matches.
        return file.isFile() && ArrayUtils.contains(AUDIO, file.getFileType().toLowerCase(Locale.ROOT));
    }
}
