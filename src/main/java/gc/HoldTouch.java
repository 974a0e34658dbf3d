/*
 * Tints a transport button through the fragment when it is pressed, and untints it on release or
 * cancel; other motions change nothing.
 */
package gc;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.calrizo.rootapp.app.MusicPlayerFragment;

/** Shows a transport button in the accent colour while it is held. */
public class HoldTouch implements View.OnTouchListener {
    private final MusicPlayerFragment fragment;
    private final ImageButton button;

    public HoldTouch(MusicPlayerFragment fragment, ImageButton button) {
        this.fragment = fragment;
        this.button = button;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            fragment.tintButton(button, true);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            fragment.tintButton(button, false);
        }
        // Returning false leaves the event unconsumed, so the button still gets its pressed state
        // and its click.
        return false;
    }
}
