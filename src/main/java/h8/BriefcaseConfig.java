package h8;

import android.content.Context;

import com.calrizo.R;

/**
 * The app's look: its accent colour.
 */
public class BriefcaseConfig {
    public static class Accent {
        private final int color;

        Accent(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }

    public final Accent accent;

    private BriefcaseConfig(Context context) {
        accent = new Accent(context.getResources().getColor(R.color.accent, null));
    }

    public static BriefcaseConfig get(Context context) {
        return new BriefcaseConfig(context);
    }
}
