/*
 * Tints a drawable after mutate, so the tint does not spread to other drawables that share its
 * constant state.
 */
package rc;

import android.graphics.drawable.Drawable;

public final class Tints {
    private Tints() {
    }

    public static void tint(Drawable drawable, int color) {
        drawable.mutate().setTint(color);
    }
}
