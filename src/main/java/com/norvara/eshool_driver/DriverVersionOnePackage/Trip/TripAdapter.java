/*
 * Fills the trip list with DriverTrip rows, each showing its localized name and either a
 * preformatted time string or a time plus period. Every row's edit button carries its trip id as a
 * tag, and clicking it opens TripSortingActivity with that id. Selection is kept in each item's
 * selected flag. getView checks the row and pushes the selected trip to the owning TripsActivity,
 * while updateTripInList and resetAdapter rewrite the flags and redraw.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Trip;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout.CheckableLinearLayout;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTrip;
import com.norvara.eshool_driver.R;

public class TripAdapter extends ArrayAdapter<DriverTrip> implements View.OnClickListener{
    private TripsActivity tripsActivity;
    private String locale ;

    /**
     * Position of the selected row as last seen by getView, or -1 for none; if several items are
     * flagged, it holds whichever was drawn last.
     */
    private int selectedIndex;

    public  static class DataHandler{
        TextView trip_name;
        ImageView trip_edit_btn;
        TextView trip_time;
        TextView trip_period;
    }

    public TripAdapter(TripsActivity tripsActivity ,int resource , String locale) {
        super(tripsActivity, resource);
        this.locale= locale;
        this.tripsActivity = tripsActivity;
        selectedIndex = -1 ;
    }
    /**
     * The tag is the Integer set from driverTrip.getId() in getView, unboxed here into the
     * "tripId" extra that TripSortingActivity reads.
     */
    @Override
    public void onClick(View view) {
        int trip_id = (int)view.getTag();

        Intent tripSortingIntent = new Intent(tripsActivity , TripSortingActivity.class);
        tripSortingIntent.putExtra("tripId", trip_id);
        tripsActivity.startActivity(tripSortingIntent);
    }

    @Override
    public void add(DriverTrip object) {
        super.add(object);
    }

    @Override
    public void insert(DriverTrip object, int index) {
        super.insert(object, index);
    }

    @Override
    public DriverTrip getItem(int i) {
        return super.getItem(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckableLinearLayout row= (CheckableLinearLayout) convertView;
        DataHandler dataHandler;

        // A null convertView means no recycled row, so the layout is inflated and its views are
        // cached in a DataHandler on the row's tag; recycled rows reuse that cache.
        if(row == null){
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row= (CheckableLinearLayout) layoutInflater.inflate(R.layout.trip_row_layout, parent, false);

            dataHandler = new DataHandler();
            dataHandler.trip_period = row.findViewById(R.id.row_trip_period);
            dataHandler.trip_name= row.findViewById(R.id.row_trip_name);
            dataHandler.trip_time= row.findViewById(R.id.row_trip_time);
            dataHandler.trip_edit_btn= row.findViewById(R.id.edit_trips_button);

            row.setTag(dataHandler);
        }else {
            dataHandler = (DataHandler) row.getTag();
        }

        DriverTrip driverTrip = getItem(position);

        // A non-empty timeStr replaces the time and hides the period view; otherwise the period is
        // shown again, because a recycled row may have hidden it.
        if(driverTrip.timeStr!=null && !driverTrip.timeStr.isEmpty()){
            dataHandler.trip_time.setText(driverTrip.timeStr);
            dataHandler.trip_period.setVisibility(View.GONE);
        }else{
            dataHandler.trip_time.setText(driverTrip.getTime());
            dataHandler.trip_period.setText(driverTrip.getPeriod());
            dataHandler.trip_period.setVisibility(View.VISIBLE);
        }
        dataHandler.trip_name.setText(driverTrip.getName().getLocalizedFiledByLocal(locale));

        dataHandler.trip_edit_btn.setTag(driverTrip.getId());
        dataHandler.trip_edit_btn.setOnClickListener(this);

        // A null flag leaves the row's checked state as it is. A true flag also calls
        // setCurrentTrip and updateTripId again each time the row is redrawn.
        if(driverTrip.selected!=null){
            row.setChecked(driverTrip.selected);
            if(driverTrip.selected){
                selectedIndex = position ;
                tripsActivity.setCurrentTrip(driverTrip);
                tripsActivity.updateTripId(driverTrip.id);
            }
        }

        return row;
    }

    /**
     * Clears only the item at selectedIndex; other items flagged true stay flagged.
     */
    public void resetAdapter() {
        if(selectedIndex !=-1){
            getItem(selectedIndex).selected= false;
            selectedIndex= -1;
        }
        notifyDataSetChanged();
    }

    /**
     * Sets every item's flag so that only ids equal to tripId are selected, and stores the
     * duration on those items. Example: ids 5, 7, 9 with tripId 7 become false, true, false.
     */
    public void updateTripInList(int tripId, String durationMillisec) {
        for(int i =0 ; i<getCount() ; i++){
            DriverTrip driverTrip = getItem(i);
            if(driverTrip.id==tripId){
                driverTrip.selected=true;
                driverTrip.durationMillisec = durationMillisec;
            }else {
                driverTrip.selected=false;
            }
        }
        notifyDataSetChanged();
    }
}
