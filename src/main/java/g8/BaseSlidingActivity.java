/*
 * Places each layout passed to setContentView above a menu container inside one FrameLayout, and
 * moves the content sideways to reveal the menu. setContentView must run before
 * setBehindContentView, closeSlidingMenu or handleBackNavigation, because it creates both the menu
 * container and slidingHelper. The nested AboveView holds the shown item and applies the
 * translation. SlidingMenu reads that item to report whether the menu is open, and SlidingHelper
 * only wraps it.
 */
package g8;

import android.content.res.TypedArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

/**
 * An activity with a sliding menu behind its content: the content slides right to show the menu.
 */
public class BaseSlidingActivity extends AppCompatActivity {

    public static class AboveView {
        private final View content;
        private final View behind;
        private int currentItem = 1;

        AboveView(View content, View behind) {
            this.content = content;
            this.behind = behind;
        }

        /** Item 0 shows the menu, 1 the content; always applies it even when already there. */
        public void setCurrentItem(int item, boolean smooth, boolean always, int velocity) {
            // The item is stored before any animation starts, so isMenuShowing reports the target
            // position at once.
            if (item == currentItem && !always) return;
            currentItem = item;
            // Item 0 moves the content right by the menu's width. For example, a 1080 px screen
            // gives an 864 px menu (4/5 of it), so the content moves to x = 864.
            float x = item == 0 ? behind.getLayoutParams().width : 0;
            if (smooth) {
                content.animate().translationX(x);
            } else {
                content.setTranslationX(x);
            }
        }
    }

    public static class SlidingMenu {
        public final AboveView aboveView;

        SlidingMenu(AboveView aboveView) {
            this.aboveView = aboveView;
        }

        public boolean isMenuShowing() {
            return aboveView.currentItem == 0;
        }
    }

    public static class SlidingHelper {
        public final SlidingMenu slidingMenu;

        SlidingHelper(SlidingMenu slidingMenu) {
            this.slidingMenu = slidingMenu;
        }
    }

    public SlidingHelper slidingHelper;
    private FrameLayout behind;

    @Override
    public void setContentView(int layoutResID) {
        FrameLayout root = new FrameLayout(this);
        behind = new FrameLayout(this);
        // The menu is added first so it sits below the content in the FrameLayout's drawing order.
        root.addView(behind, new FrameLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels * 4 / 5,
                ViewGroup.LayoutParams.MATCH_PARENT));
        View content = getLayoutInflater().inflate(layoutResID, root, false);
        TypedArray background = obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // The content gets the theme's window background so it hides the menu while it is not
        // slid.
        content.setBackground(background.getDrawable(0));
        background.recycle();
        root.addView(content);
        super.setContentView(root);
        slidingHelper = new SlidingHelper(new SlidingMenu(new AboveView(content, behind)));
    }

    public void setBehindContentView(View view) {
        behind.addView(view);
    }

    public void closeSlidingMenu() {
        slidingHelper.slidingMenu.aboveView.setCurrentItem(1, true, false, 0);
    }

    /** Back with no screen to return to shows the menu. */
    public void handleBackNavigation() {
        slidingHelper.slidingMenu.aboveView.setCurrentItem(0, true, false, 0);
    }
}
