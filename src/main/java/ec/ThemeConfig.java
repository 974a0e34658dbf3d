/*
 * Answers theme lookups from a context and a dark flag fixed at construction. The names and the
 * logo come from the same resources for both themes. Only the primary and status-bar colours
 * switch between a dark and a light resource. Each call reads its resource again, and nothing is
 * cached.
 */
package ec;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.calrizo.R;

/**
 * The names, logo and colours of the light or the dark theme.
 */
public class ThemeConfig {
    private final Context context;
    private final boolean dark;

    public ThemeConfig(Context context, boolean dark) {
        this.context = context;
        this.dark = dark;
    }

    public boolean isDark() { return dark; }

    public String getBriefcaseName() { return context.getString(R.string.briefcase); }

    public String getBackupsName() { return context.getString(R.string.devices); }

    public String getTeamFoldersName() { return context.getString(R.string.team_folders); }

    public Drawable getLogo() { return context.getDrawable(R.drawable.logo); }

    public int getPrimaryColor() {
        return context.getColor(dark ? R.color.primary_dark_theme : R.color.primary_light_theme);
    }

    public int getStatusBarColor() {
        return context.getColor(dark ? R.color.status_bar_dark_theme : R.color.status_bar_light_theme);
    }
}
