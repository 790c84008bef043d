/*
 * Shows driver trips in a list, binding each trip's date, localized name and formatted time into a
 * recycled row. It marks the active trip through each item's selected flag. Tapping a row's edit
 * button opens the student sorting screen for that trip, with the trip id passed as an intent
 * extra. The active trip is tracked only in the items themselves: updateActiveTrip sets the flags
 * and redraws the list, and the lookup methods scan items in list order.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.Adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CheckableLinearLayout;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverAppUtilsPackage.DriverCommonFunctions;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripPackage.DriverTripsActivity;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsSortPackage.DriverTripStudentsSortingActivity;
import com.norvara.eshool_driver.R;

public class DriverTripsListAdapter extends ArrayAdapter<DriverTripDB> implements View.OnClickListener {

    private int selectedIndex;
    /**
     * Locale code passed to the localized trip-name lookup for every row.
     */
    private String locale;

    public DriverTripsListAdapter(DriverTripsActivity context, int resource, String locale) {
        super(context, resource);
        this.locale = locale;
        selectedIndex = -1;
    }

    @Override
    public void onClick(View v) {
        Intent intentToGoToDriverStudentsInsideTripScreen =
                new Intent(getContext(), DriverTripStudentsSortingActivity.class);
        // getView stores the trip id as the edit button's tag, so the click handler can find the
        // tapped trip without knowing its position.
        final int tripDriverId = (Integer) v.getTag();
        intentToGoToDriverStudentsInsideTripScreen.putExtra("DRIVER_TRIP_ID_FLAG", tripDriverId);
        getContext().startActivity(intentToGoToDriverStudentsInsideTripScreen);
    }

    @Override
    public void add(DriverTripDB object) {
        super.add(object);
    }

    @Override
    public void insert(DriverTripDB object, int index) {
        super.insert(object, index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        DataHandler dataHandler = null;

        // A row is inflated only when no recycled row is offered. The view holder is kept in the
        // row's tag, so reused rows skip the findViewById lookups.
        if (row == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout._driver_trips_list_item_layout, parent, false);
            dataHandler = new DataHandler();
            dataHandler.trip_period = row.findViewById(R.id.row_trip_period);
            dataHandler.trip_name = row.findViewById(R.id.row_trip_name);
            dataHandler.trip_time = row.findViewById(R.id.row_trip_time);
            dataHandler.trip_edit_btn = row.findViewById(R.id.edit_trips_button);
            row.setTag(dataHandler);
        } else {
            dataHandler = (DataHandler) row.getTag();
        }

        DriverTripDB driverTripDB = getItem(position);
        // Rows are filled only when isValid returns true; otherwise the row is returned unchanged.
        if (driverTripDB.isValid()) {
            dataHandler.trip_period.setText(driverTripDB.timeDto.dateStr);
            dataHandler.trip_name.setText(driverTripDB.grabTripLocalizedName().getLocalizedFiledByLocal(locale));
            dataHandler.trip_time.setText(DriverCommonFunctions.timeFormatterFromString(driverTripDB.timeDto.timeStr));
            // The selected state and the checked state both follow the item's selected flag. The
            // cast below requires the item layout's root view to be a CheckableLinearLayout.
            row.setSelected(driverTripDB.selected);
            ((CheckableLinearLayout) row).setChecked(driverTripDB.selected);
            dataHandler.trip_edit_btn.setTag(driverTripDB.id);
            // One adapter instance is the click listener for every row's button; the tag set above
            // tells the rows apart.
            dataHandler.trip_edit_btn.setOnClickListener(DriverTripsListAdapter.this);
        }

        return row;
    }

    /**
     * Sets selected on trips whose id matches and clears it on all others. For example, with ids
     * 3, 5, 8 and activeTripId 5, only the second item ends up selected. An id that is not in the
     * list clears them all.
     */
    public void updateActiveTrip(int activeTripId) {
        for (int i = 0; i < this.getCount(); i++) {
            DriverTripDB trip = this.getItem(i);
            if (trip != null)
                trip.selected = trip.id == activeTripId;
        }
        // Redraws the list so the rows pick up the new selected flags.
        this.notifyDataSetChanged();
    }

    public boolean isThereAnyActiveTrip() {
        boolean anyActive = false;
        for (int i = 0; i < this.getCount(); i++) {
            DriverTripDB trip = this.getItem(i);
            if (trip != null && trip.selected) {
                anyActive = true;
                break;
            }
        }
        return anyActive;
    }

    /**
     * Returns the id of the first selected trip in list order, or -1 when none is selected.
     */
    public int getTempActiveTripInLists() {
        int activeTripId = -1;
        for (int i = 0; i < this.getCount(); i++) {
            DriverTripDB trip = this.getItem(i);
            if (trip != null && trip.selected) {
                activeTripId = trip.id;
                break;
            }
        }
        return activeTripId;
    }

    /**
     * Linear scan that returns the first trip with the given id, or null if none matches.
     */
    public DriverTripDB getTripInsideListsById(int tripId) {
        DriverTripDB driverTripDB = null;
        for (int i = 0; i < this.getCount(); i++) {
            DriverTripDB trip = this.getItem(i);
            if (trip != null && trip.id == tripId) {
                driverTripDB = trip;
                break;
            }
        }
        return driverTripDB;
    }

    /**
     * View holder for a row's child views, stored in the row's tag.
     */
    public static class DataHandler {
        TextView trip_period;
        TextView trip_name;
        TextView trip_time;
        ImageView trip_edit_btn;
    }
}
