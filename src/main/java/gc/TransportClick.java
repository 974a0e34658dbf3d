/*
 * One click listener serves both transport buttons: action 1 skips to the next track, and any
 * other value goes to the previous one.
 */
package gc;

import android.view.View;

import com.calrizo.rootapp.app.MusicPlayerFragment;

/** Action 1 plays the next track, 2 the previous one. */
public class TransportClick implements View.OnClickListener {
    private final MusicPlayerFragment fragment;
    private final int action;

    public TransportClick(MusicPlayerFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        // With no player attached, the click does nothing.
        if (fragment.player == null) return;
        if (action == 1) fragment.player.next(); else fragment.player.previous();
    }
}
