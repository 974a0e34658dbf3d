package j8;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An analytics event of the music player.
 */
public class Events {
    public final String name;
    public final JSONObject properties;

    private Events(String name, JSONObject properties) {
        this.name = name;
        this.properties = properties;
    }

    /** Playback on target (1 local, 2 cast) of a playlist of size tracks, moved from prevTarget (0 none). */
    public static Events create(int playlistSize, int target, int prevTarget) {
        try {
            return new Events("Music playback", new JSONObject().put("playlistSize", playlistSize)
                    .put("target", target).put("prevTarget", prevTarget));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
