/*
 * Builds the app's look from a context. It takes the accent colour from resources and the stored
 * theme mode from the private "settings" preferences. It then makes a ThemeConfig that is dark
 * when the checked mode is DARK, or when it is FOLLOW_SYSTEM while the system is in night mode.
 */
package h8;

import android.content.Context;
import android.content.res.Configuration;

import com.calrizo.R;

import ae.ThemeHelper;
import ec.ThemeConfig;

/**
 * The app's look: the theme that the "theme_mode" setting picks, and the accent colour.
 */
public class BriefcaseConfig {
    public static class Settings {
        /** A ThemeHelper mode. */
        public final int mode;

        Settings(int mode) {
            this.mode = mode;
        }
    }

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
    public final Settings settings;
    public final ThemeConfig theme;

    private BriefcaseConfig(Context context) {
        accent = new Accent(context.getResources().getColor(R.color.accent, null));
        // A missing theme_mode falls back to following the system.
        settings = new Settings(context.getSharedPreferences("settings", Context.MODE_PRIVATE).getInt("theme_mode", ThemeHelper.FOLLOW_SYSTEM));
        // The raw stored value stays in settings, and only the checked value picks the theme.
        int mode = ThemeHelper.check(settings.mode);
        // Only the night bits of uiMode count: night-no or undefined both give a light theme under
        // FOLLOW_SYSTEM.
        boolean systemDark = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        theme = new ThemeConfig(context, mode == ThemeHelper.DARK || (mode == ThemeHelper.FOLLOW_SYSTEM && systemDark));
    }

    public static BriefcaseConfig getInstance(Context context) {
        // Nothing is cached, so each call reads preferences and resources again.
        return new BriefcaseConfig(context);
    }
}
