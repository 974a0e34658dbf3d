/*
 * Static dialog helpers: a plain AlertDialog builder for a context, and tinting a drawable with a
 * colour resource resolved with no theme.
 */
package ic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.app.AlertDialog;

import rc.Tints;

public final class DialogBuilders {
    private DialogBuilders() {
    }

    public static AlertDialog.Builder alertBuilder(Context context) {
        return new AlertDialog.Builder(context);
    }

    /** Tints drawable with the colour resource colorId. */
    public static void applyColor(int colorId, Resources resources, Drawable drawable) {
        // Tints.tint mutates the drawable first, so other drawables from the same resource keep
        // their colour.
        Tints.tint(drawable, resources.getColor(colorId, null));
    }
}
