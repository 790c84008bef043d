/*
 * A bottom sheet menu with three items, update trips, log out and change language, each forwarding
 * to the current TripsActivity held by the Main application object. The sheet is built in
 * setupDialog like the legend sheet, fully expanded with a 0.3 dim. Each item closes the sheet
 * after forwarding.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.Trip.TripsActivity;
import com.norvara.eshool_driver.R;

public class TripMainBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    private Main main;
    private CustomBottomSheetHorizontalItemView updateTripsHorizontalItemView, changeLanguageHorizontalItemView;
    private CustomBottomSheetHorizontalItemView logoutHorizontalItemView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(Dialog dialog, int id) {
        super.setupDialog(dialog, id);

        // Requires the Application class to be Main; the reference is kept for the click handlers.
        main = (Main) getActivity().getApplicationContext();
        View view;
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        view = layoutInflater.inflate(R.layout.trip_main_options_bottom_sheet_layout, null);
        view.setBackgroundColor(getResources().getColor(R.color.transparent_color));
        dialog.setContentView(view);
        dialog.getWindow().setDimAmount((float) 0.3);
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);


        // These are looked up on the dialog after setContentView, so the ids must exist in the
        // inflated layout, or the setOnClickListener calls below throw NullPointerException.
        updateTripsHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_update_trips_item);
        logoutHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_logout_item);
        changeLanguageHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_change_language_item);
        updateTripsHorizontalItemView.setOnClickListener(this);
        logoutHorizontalItemView.setOnClickListener(this);
        changeLanguageHorizontalItemView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three items; a click from any other id does nothing and leaves
        // the sheet open.
        switch (v.getId()) {
            case R.id.bottom_sheet_update_trips_item:
                onUpdateTripsClicked();
                break;
            case R.id.bottom_sheet_logout_item:
                onLogOutClicked();
                break;
            case R.id.bottom_sheet_change_language_item:
                onChangeLanguageViewClicked();
                break;
        }
    }

    private void onLogOutClicked() {
        TripsActivity tripsActivity = main.getTripsActivity();
        // With no TripsActivity available the action is skipped, but the sheet still closes.
        if(tripsActivity!=null){
            tripsActivity.onLogOutClicked();
        }
        // Dismissing after the call means the activity handles the action while the sheet is still
        // showing.
        dismiss();
    }

    private void onUpdateTripsClicked() {
        TripsActivity tripsActivity = main.getTripsActivity();
        if(tripsActivity!=null){
            tripsActivity.onUpdateTripsClicked();
        }
        dismiss();
    }

    /**
     * Opens the activity's language dialog before this sheet closes.
     */
    private void onChangeLanguageViewClicked() {
        TripsActivity tripsActivity = main.getTripsActivity();
        if(tripsActivity!=null){
            tripsActivity.showLanguageDialog();
        }
        dismiss();
    }

}
