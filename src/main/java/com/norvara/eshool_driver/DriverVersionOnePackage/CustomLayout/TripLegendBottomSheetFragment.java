/*
 * A bottom sheet that only shows the trip legend layout, themed with CustomBottomSheetDialogTheme,
 * dims the screen behind it to 0.3 and opens fully expanded.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.R;

public class TripLegendBottomSheetFragment extends BottomSheetDialogFragment {
    Main main;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(Dialog dialog, int id) {
        super.setupDialog(dialog, id);

        // Casts the application object, so the app's Application class must be Main.
        main = (Main) getActivity().getApplicationContext();
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        view = layoutInflater.inflate(R.layout.trip_legend_bottom_sheet_layout, null);
        view.setBackgroundColor(getResources().getColor(R.color.transparent_color));
        dialog.setContentView(view);
        dialog.getWindow().setDimAmount((float) 0.3);
        // After setContentView the view's parent is the sheet container, which
        // BottomSheetBehavior.from needs to carry that behavior; expanding skips the collapsed
        // peek height.
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
    }
}
