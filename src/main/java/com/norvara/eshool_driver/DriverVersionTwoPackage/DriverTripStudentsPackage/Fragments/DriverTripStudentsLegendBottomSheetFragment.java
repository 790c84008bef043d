/*
 * Shows a read-only legend of student states in a bottom sheet that opens fully expanded over a
 * lightly dimmed screen.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvara.eshool_driver.R;

public class DriverTripStudentsLegendBottomSheetFragment extends BottomSheetDialogFragment
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        View contentView = LayoutInflater.from(getContext()).
                inflate(R.layout._driver_student_states_legend_bottom_sheet_layout, null);
        // Makes the inflated root see-through so that the sheet container behind it provides the
        // visible background.
        contentView.setBackgroundColor(getResources().getColor(R.color.transparent_color));
        dialog.setContentView(contentView);
        dialog.getWindow().setDimAmount(0.3f);
        // The content's parent exists only after setContentView has wrapped the content in the
        // sheet container, so this call must come after it; expanding shows the whole legend
        // without dragging.
        BottomSheetBehavior.from((View) contentView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
