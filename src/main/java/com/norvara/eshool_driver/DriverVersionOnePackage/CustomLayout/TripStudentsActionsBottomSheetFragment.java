/*
 * Shows a bottom sheet of trip actions over the students screen and forwards each tap to the
 * StudentsActivity held by the Main application object. setupDialog inflates the layout, expands
 * the sheet, finds the eight items and registers this fragment as their click listener. It then
 * hides either the map item or the students item, based on the fragment tag. onClick dispatches on
 * the view id to one handler per item. Each handler looks up the activity, calls it only when it
 * is non-null, and dismisses the sheet afterwards.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvara.eshool_driver.DriverVersionOnePackage.Main;
import com.norvara.eshool_driver.DriverVersionOnePackage.Student.StudentsActivity;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.CONSTANTS;
import com.norvara.eshool_driver.R;

import java.util.Objects;

public class TripStudentsActionsBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener {
    /**
     * Application object cast from the activity's application context; its getStudentsActivity
     * result may be null, which every handler checks before calling it.
     */
    private Main main;
    /**
     * True when the map is the view now shown, parsed from the fragment tag; it decides which of
     * the map and students items is visible.
     */
    private boolean mapOpened;
    private CustomBottomSheetHorizontalItemView stopTripHorizontalItemView;
    private CustomBottomSheetHorizontalItemView mapViewHorizontalItemView;
    private CustomBottomSheetHorizontalItemView studentsViewHorizontalItemView;
    private CustomBottomSheetHorizontalItemView checkInAllHorizontalItemView;
    private CustomBottomSheetHorizontalItemView checkOutAllHorizontalItemView;
    private CustomBottomSheetHorizontalItemView checkInAllByQRHorizontalItemView;
    private CustomBottomSheetHorizontalItemView checkOutAllByQRHorizontalItemView;
    private CustomBottomSheetHorizontalItemView changeLanguageHorizontalItemView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be applied here, before the dialog is built, for setStyle to take
        // effect on it.
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);

    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        // The application context is cast to Main, so this throws ClassCastException unless the
        // app's application class is Main or a subclass.
        main = (Main) this.getActivity().getApplicationContext();
        // Boolean.parseBoolean yields true only for the tag "true" in any letter case; a null or
        // any other tag leaves mapOpened false, so the map item is offered.
        mapOpened = Boolean.parseBoolean(this.getTag());
        @SuppressLint("InflateParams") View view = LayoutInflater.from(getContext()).inflate(R.layout.trip_options_bottom_sheet_layout, null);
        view.setBackgroundColor(getResources().getColor(R.color.transparent_color));
        dialog.setContentView(view);
        // Sets the backdrop dim to 0.3; requireNonNull fails at once if the dialog has no window.
        Objects.requireNonNull(dialog.getWindow()).setDimAmount(0.3f);

        // Set behavior state to EXPANDED on initial dialog show
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        // Init List-Item instances
        stopTripHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_stop_trip_item);
        // These lookups need setContentView above to have attached the layout first; an id missing
        // from the layout leaves its field null, and the listener registration below then throws.
        mapViewHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_map_view_item);
        studentsViewHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_students_view_item);
        checkInAllHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_check_in_all_students_item);
        checkOutAllHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_check_out_all_students_item);
        checkInAllByQRHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_check_in_all_students_by_qr_item);
        checkOutAllByQRHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_check_out_all_students_by_qr_item);
        changeLanguageHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_change_language_item);
        // Set ClickListener
        stopTripHorizontalItemView.setOnClickListener(this);
        mapViewHorizontalItemView.setOnClickListener(this);
        studentsViewHorizontalItemView.setOnClickListener(this);
        checkInAllHorizontalItemView.setOnClickListener(this);
        checkOutAllHorizontalItemView.setOnClickListener(this);
        checkInAllByQRHorizontalItemView.setOnClickListener(this);
        checkOutAllByQRHorizontalItemView.setOnClickListener(this);
        changeLanguageHorizontalItemView.setOnClickListener(this);

        // Must run after mapOpened is assigned, since it reads that flag.
        manageItemViews();
    }

    /**
     * Shows exactly one of the two view-switching items: with the map open it offers the students
     * view, otherwise it offers the map.
     */
    private void manageItemViews() {
        if (mapOpened) {
            mapViewHorizontalItemView.setVisibility(View.GONE);
            studentsViewHorizontalItemView.setVisibility(View.VISIBLE);
        } else {
            mapViewHorizontalItemView.setVisibility(View.VISIBLE);
            studentsViewHorizontalItemView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id not listed falls to default and leaves the
        // sheet open.
        switch (view.getId()) {
            case R.id.bottom_sheet_stop_trip_item:
                onStopTripClicked();
                break;
            case R.id.bottom_sheet_map_view_item:
                onMapViewClicked();
                break;
            case R.id.bottom_sheet_students_view_item:
                onStudentsViewClicked();
                break;
            case R.id.bottom_sheet_check_in_all_students_item:
                onCheckInAllStudentsViewClicked();
                break;
            case R.id.bottom_sheet_check_out_all_students_item:
                onCheckOutAllStudentsViewClicked();
                break;
            case R.id.bottom_sheet_check_in_all_students_by_qr_item:
                onCheckInAllStudentsByQRViewClicked();
                break;
            case R.id.bottom_sheet_check_out_all_students_by_qr_item:
                onCheckOutAllStudentsByQRViewClicked();
                break;
            case R.id.bottom_sheet_change_language_item:
                onChangeLanguageViewClicked();
                break;
            default:
                break;
        }
    }

    private void onStopTripClicked() {
        StudentsActivity activity = main.getStudentsActivity();
        if (activity != null) {
            // Hands stop-trip to the activity's alert dialog of type stopTrip; the trailing flag
            // is true here but false for the check-all and uncheck-all dialogs.
            activity.createAlertDialog(getString(R.string.stop_trip), CONSTANTS.DIALOG_TYPE.stopTrip, true);
        }
        // Dismissal runs whether or not an activity was found, so after any listed item is tapped
        // the sheet closes.
        dismiss();
    }

    private void onMapViewClicked() {
        StudentsActivity activity = main.getStudentsActivity();
        if (activity != null) {
            // The fragment is named by a plain string, so a rename has to match the name
            // StudentsActivity.showFragment expects.
            activity.showFragment("map_fragment");
        }
        dismiss();
    }

    private void onStudentsViewClicked() {
        StudentsActivity activity = main.getStudentsActivity();
        if (activity != null) {
            activity.showFragment("students_fragment");
        }
        dismiss();
    }

    private void onCheckInAllStudentsViewClicked() {
        StudentsActivity activity = main.getStudentsActivity();
        if (activity != null) {
            activity.createAlertDialog(getString(R.string.check_all_students), CONSTANTS.DIALOG_TYPE.selectAll, false);
        }
        dismiss();
    }

    private void onCheckOutAllStudentsViewClicked() {
        StudentsActivity activity = main.getStudentsActivity();
        if (activity != null) {
            activity.createAlertDialog(getString(R.string.uncheck_all_students), CONSTANTS.DIALOG_TYPE.unSelectAll, false);
        }
        dismiss();
    }

    private void onCheckInAllStudentsByQRViewClicked() {
        StudentsActivity activity = main.getStudentsActivity();
        if (activity != null) {
            // Check-in and check-out by QR use separate activity openers, so each item reaches its
            // own scan flow.
            activity.openQRScanForCheckActivity();
        }
        dismiss();
    }

    private void onCheckOutAllStudentsByQRViewClicked() {
        StudentsActivity activity = main.getStudentsActivity();
        if (activity != null) {
            activity.openQRScanForUnCheckActivity();
        }
        dismiss();
    }

    private void onChangeLanguageViewClicked() {
        StudentsActivity activity = main.getStudentsActivity();
        if (activity != null) {
            activity.showLanguageDialog();
        }
        dismiss();
    }


}
