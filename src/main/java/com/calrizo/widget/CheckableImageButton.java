/*
 * Keeps a checked flag on an image button and exposes it both as drawable state and through one
 * listener. A click runs toggle before the usual click handling, toggle goes through setChecked,
 * and setChecked refreshes the drawable state and calls the listener only when the flag really
 * changes.
 */
package com.calrizo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * An image button that is checked or not; a click toggles it.
 */
public class CheckableImageButton extends ImageButton implements Checkable {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageButton button, boolean checked);
    }

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;
    private OnCheckedChangeListener listener;

    public CheckableImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // Toggling before super.performClick means any click listener already sees the new checked
        // state.
        toggle();
        return super.performClick();
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the current value again does nothing, so calling setChecked(true) twice notifies
        // the listener once.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (listener != null) listener.onCheckedChanged(this, checked);
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so that mergeDrawableStates has room to add state_checked when
        // the button is checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) mergeDrawableStates(state, CHECKED_STATE);
        return state;
    }
}
