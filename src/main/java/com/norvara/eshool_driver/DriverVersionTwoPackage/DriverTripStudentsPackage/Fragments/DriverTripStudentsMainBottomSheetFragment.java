/*
 * Shows the options menu of the trip students screen as a fully expanded bottom sheet and passes
 * each tapped item to the hosting DriverTripStudentsActivity. setupDialog inflates the layout,
 * finds each item view in the dialog and makes this fragment their single click listener. onClick
 * then picks the action by view id. Each action helper calls the host activity and then dismisses
 * the sheet, so the sheet must be shown from that activity.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Fragments;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CustomBottomSheetHorizontalItemView;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.DriverTripStudentsActivity;
import com.norvara.eshool_driver.R;

public class DriverTripStudentsMainBottomSheetFragment extends BottomSheetDialogFragment implements View.OnClickListener
{
    private boolean mapOpened;
    private CustomBottomSheetHorizontalItemView stopTripHorizontalItemView;
    private CustomBottomSheetHorizontalItemView mapViewHorizontalItemView;
    private CustomBottomSheetHorizontalItemView studentsViewHorizontalItemView;
    private CustomBottomSheetHorizontalItemView checkInAllHorizontalItemView;
    private CustomBottomSheetHorizontalItemView checkInAllByQRHorizontalItemView;
    private CustomBottomSheetHorizontalItemView checkOutAllHorizontalItemView;
    private CustomBottomSheetHorizontalItemView checkOutAllByQRHorizontalItemView;
    private CustomBottomSheetHorizontalItemView changeLanguageHorizontalItemView;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Applies the custom bottom sheet theme, which has to be set here, before the dialog is
        // created, to take effect.
        this.setStyle(STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme);
    }

    @Override
    public void setupDialog(Dialog dialog, int style)
    {
        super.setupDialog(dialog, style);
        // Boolean.parseBoolean gives true only for the tag "true" in any letter case; a null or
        // any other tag gives false.
        mapOpened = Boolean.parseBoolean(getTag());
        View contentView = LayoutInflater.from(getContext()).
                inflate(R.layout._driver_students_activity_main_options_bottom_sheet_layout, null);
        contentView.setBackgroundColor(getResources().getColor(R.color.transparent_color));
        dialog.setContentView(contentView);
        // Dims the screen behind the sheet by 30 percent, on a scale where 0 is no dimming and 1
        // is fully dark.
        dialog.getWindow().setDimAmount(0.3f);
        // The content's parent exists only after setContentView, so this must follow it; expanding
        // shows every item at once.
        BottomSheetBehavior.from((View) contentView.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        // findViewById on the dialog works only after setContentView; an id absent from the layout
        // gives null, and the setOnClickListener calls below then throw.
        stopTripHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_stop_trip_item);
        mapViewHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_map_view_item);
        studentsViewHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_students_view_item);
        checkInAllHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_check_in_all_students_item);
        checkOutAllHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_check_out_all_students_item);
        checkInAllByQRHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_check_in_all_students_by_qr_item);
        checkOutAllByQRHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_check_out_all_students_by_qr_item);
        changeLanguageHorizontalItemView = dialog.findViewById(R.id.bottom_sheet_change_language_item);
        // Every item shares this fragment as its listener, so onClick has to tell them apart by
        // view id.
        stopTripHorizontalItemView.setOnClickListener(this);
        mapViewHorizontalItemView.setOnClickListener(this);
        studentsViewHorizontalItemView.setOnClickListener(this);
        checkInAllHorizontalItemView.setOnClickListener(this);
        checkOutAllHorizontalItemView.setOnClickListener(this);
        checkInAllByQRHorizontalItemView.setOnClickListener(this);
        checkOutAllByQRHorizontalItemView.setOnClickListener(this);
        changeLanguageHorizontalItemView.setOnClickListener(this);
        manageItemViews();
    }

    @Override
    public void onClick(View v)
    {
        // The change language item also routes here but matches no case: this screen has no
        // language dialog. Tapping it does nothing, and the sheet stays open.
        switch (v.getId())
        {
            case R.id.bottom_sheet_stop_trip_item:
                onStopTripClicked();
                break;
            case R.id.bottom_sheet_map_view_item:
                onMapViewClicked();
                break;
            case R.id.bottom_sheet_students_view_item:
                // the students view is the screen under this sheet
                this.dismiss();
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
            default:
        }
    }


    /**
     * Each helper casts the context to DriverTripStudentsActivity, which throws ClassCastException
     * if another activity hosts the sheet, and runs the host action before closing the sheet.
     */
    private void onStopTripClicked()
    {
        ((DriverTripStudentsActivity) getContext()).onStopTripClicked();
        this.dismiss();
    }

    /**
     * Opens the map screen through the host activity rather than starting it from the sheet.
     */
    private void onMapViewClicked()
    {
        ((DriverTripStudentsActivity) getContext()).launchDriverMapActivity();
        this.dismiss();
    }

    private void onCheckInAllStudentsViewClicked()
    {
        ((DriverTripStudentsActivity) getContext()).onCheckInAllStudentsViewClicked();
        this.dismiss();
    }

    private void onCheckOutAllStudentsViewClicked()
    {
        ((DriverTripStudentsActivity) getContext()).onCheckOutAllStudentsViewClicked();
        this.dismiss();
    }

    /**
     * Check-in by QR opens the host's scan for checking, and the next helper opens its scan for
     * unchecking.
     */
    private void onCheckInAllStudentsByQRViewClicked()
    {
        ((DriverTripStudentsActivity) getContext()).openQRScanForCheckActivity();
        this.dismiss();
    }

    private void onCheckOutAllStudentsByQRViewClicked()
    {
        ((DriverTripStudentsActivity) getContext()).openQRScanForUnCheckActivity();
        this.dismiss();
    }

    private void manageItemViews()
    {
    }
}
