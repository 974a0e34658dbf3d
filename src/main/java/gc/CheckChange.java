/*
 * Passes a shuffle or repeat button's check change on to the player. The fragment tints the button
 * first; then, if a player is bound, toggle 3 sets shuffle and any other value sets repeat.
 */
package gc;

import com.calrizo.rootapp.app.MusicPlayerFragment;
import com.calrizo.widget.CheckableImageButton;

/** Toggle 3 is shuffle, 4 repeat: the player takes it and the button shows it. */
public class CheckChange implements CheckableImageButton.OnCheckedChangeListener {
    private final MusicPlayerFragment fragment;
    private final int toggle;

    public CheckChange(MusicPlayerFragment fragment, int toggle) {
        this.fragment = fragment;
        this.toggle = toggle;
    }

    @Override
    public void onCheckedChanged(CheckableImageButton button, boolean checked) {
        fragment.tintToggleButton(button, checked);
        // The tint changes even with no player bound, so the button can show a state that no
        // player has taken.
        if (fragment.player == null) return;
        if (toggle == 3) fragment.player.setShuffle(checked); else fragment.player.setRepeat(checked);
    }
}
