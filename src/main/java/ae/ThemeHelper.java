package ae;

public final class ThemeHelper {
    public static final int LIGHT = 1;
    public static final int DARK = 2;
    public static final int FOLLOW_SYSTEM = 3;

    private ThemeHelper() {
    }

    /** The theme mode that a stored setting stands for; anything unknown follows the system. */
    public static int check(int mode) {
        return mode == LIGHT || mode == DARK ? mode : FOLLOW_SYSTEM;
    }
}
