/*
 * A RelativeLayout that tracks three flags, checked, absent and next, and adds the matching state
 * attributes to its drawable state. Each setter stores a change and calls refreshDrawableState,
 * which rebuilds the state through onCreateDrawableState.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.norvara.eshool_driver.R;

/**
 * Exposes checked, absent and next as drawable states, so selectors in backgrounds can style the row.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    /**
     * Each set holds one attribute, so each merge fills one of the three reserved slots.
     */
    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

    private static final int[] ABSENT_STATE_SET = {
            R.attr.state_absent
    };

    private static final int[] NEXT_STATE_SET = {
            R.attr.state_next
    };

    private boolean mChecked = false;
    private boolean mAbsent = false;
    private boolean mNext = false;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    public boolean isAbsent() {
        return mAbsent;
    }

    public boolean isNext() {
        return mNext;
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshes only on a real change, so repeated calls with the same value cause no redraw.
        if (checked != mChecked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    public void setAbsent(boolean absent) {
        if (absent != mAbsent) {
            mAbsent = absent;
            refreshDrawableState();
        }
    }

    public void setNext(boolean next) {
        if (next != mNext) {
            mNext = next;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        // Goes through setChecked so the state refresh happens.
        setChecked(!mChecked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves three extra slots, for absent, next and checked. A new merged state needs
        // extraSpace raised too, or the merge overruns the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 3);
        // Merge order doesn't change which states are present; a flag that is false adds nothing
        // and leaves its slot unused.
        if (mAbsent) {
            mergeDrawableStates(drawableState, ABSENT_STATE_SET);
        }

        if (mNext) {
            mergeDrawableStates(drawableState, NEXT_STATE_SET);
        }

        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

}
