/*
 * Builds the trip screen's options bottom sheet and routes each of its three taps (update trips,
 * log out, change language) to a method on the hosting DriverTripsActivity, then closes the sheet.
 * onCreate applies the theme first, and setupDialog then inflates the layout, dims the window,
 * opens the sheet fully and wires the click listener. onClick dispatches on the view id, and each
 * handler calls the activity before dismiss.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CustomBottomSheetHorizontalItemView;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.R;

public class DriverTripsMainBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener{

    private CustomBottomSheetHorizontalItemView logoutHorizontalItemView, updateTripsHorizontalItemView,changeLanguageHorizontalItemView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, or the custom bottom
        // sheet theme is not applied.
        setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout._driver_trips_activity_main_options_bottom_sheet_layout,null);
        // A transparent background lets the theme's sheet shape show through the inflated layout.
        contentView.setBackgroundColor(getResources().getColor(R.color.transparent_color));
        // set content view INSIDE the Dialog
        dialog.setContentView(contentView);

        dialog.getWindow().setDimAmount(0.3f);

        // The content view only gets a parent once setContentView has run, so this lookup must
        // come after it. Forcing STATE_EXPANDED opens the sheet at full height instead of its peek
        // height.
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from((View) contentView.getParent());
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The items are looked up through the dialog because the content view now lives inside its
        // window.
        updateTripsHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_update_trips_item);
        logoutHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_logout_item);
        changeLanguageHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_change_language_item);

        updateTripsHorizontalItemView.setOnClickListener(this);
        logoutHorizontalItemView.setOnClickListener(this);
        changeLanguageHorizontalItemView.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // An id that matches no case does nothing and leaves the sheet open.
        switch (view.getId())
        {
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

    /**
     * The cast needs the host context to be a DriverTripsActivity, otherwise it throws
     * ClassCastException.
     */
    private void onLogOutClicked() {

        ((DriverTripsActivity)getContext()).callRemoveUserService();

        // Dismissing after the call closes the sheet once the activity has taken over the action.
        dismiss();
    }

    private void onUpdateTripsClicked() {
        ((DriverTripsActivity)getContext()).callGetDriverTripsService();

        dismiss();
    }

    private void onChangeLanguageViewClicked() {

        ((DriverTripsActivity)getContext()).showLanguageDialog();

        dismiss();
    }
}
