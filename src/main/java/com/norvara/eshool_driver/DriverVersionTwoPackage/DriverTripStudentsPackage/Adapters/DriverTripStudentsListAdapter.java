/*
 * List adapter for a trip's students that recycles rows and draws each one with its photo,
 * localized name and a state badge. Only one state shows at a time: on bus first, then absent
 * (only when absence display is enabled), then next, or no badge. Callers change state in bulk.
 * updateStudentsStates copies the selected and absent flags by matching generated keys, and
 * updateStudentsNextStates marks the next students from a bracketed key string. Both then redraw.
 * grabStudentIdListForMessage collects composite ids, filtered by the selected flag or unfiltered.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.ViewDtos.DriverTripStudentsViewDto;
import com.norvara.eshool_driver.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DriverTripStudentsListAdapter extends ArrayAdapter<DriverTripStudentsViewDto> {

    private Context context;
    /**
     * Locale used to pick which localized name is shown.
     */
    private String locale;
    /**
     * When false, absent students are drawn like unmarked students.
     */
    private boolean displayStudentAbsence;

    public DriverTripStudentsListAdapter(Context context, int tvResId,String locale,boolean displayStudentAbsence) {
        super(context, tvResId);
        this.locale=locale;
        this.context=context;
        this.displayStudentAbsence=displayStudentAbsence;
    }

    public void add(DriverTripStudentsViewDto object) {
        super.add(object);
    }
    public void insert(DriverTripStudentsViewDto object, int index) {
        super.insert(object, index);
    }

    /**
     *
     * Full Name
     * Photo
     * Student Background selected or not
     * Student absence
     * student next order
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //DATA HandlerInitializer for retrieving the data in the view
        DataHandler dataHandler;
        // A new row is inflated and its views cached in the tag only when there is nothing to
        // recycle. Later calls reuse the cached holder.
        if(convertView==null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout._driver_student_list_item_layout, parent, false);
            dataHandler = new DataHandler();
            dataHandler.studentImageView = convertView.findViewById(R.id.row_student_image);
            dataHandler.studentNameTextView = convertView.findViewById(R.id.row_student_name);
            dataHandler.studentIndicatorTextView = convertView.findViewById(R.id.row_student_indicator_text_view);
            dataHandler.containerView = convertView.findViewById(R.id.row_student_bg);
            convertView.setTag(dataHandler);
        }else{
            dataHandler = (DataHandler) convertView.getTag();
        }

        DriverTripStudentsViewDto driverTripStudentsViewDto=getItem(position);
        // A null item returns the recycled row with its previous content unchanged.
        if (driverTripStudentsViewDto != null) {
            // set image
            if(driverTripStudentsViewDto.imageURL!=null && !driverTripStudentsViewDto.imageURL.equalsIgnoreCase("")) {
                dataHandler.studentImageView.setImageURI( driverTripStudentsViewDto.imageURL);
            }else{
                // a recycled row drops the photo of the student it showed before
                dataHandler.studentImageView.setImageURI((String) null);
            }
            // The name is chosen from the localized full name for the adapter's locale.
            dataHandler.studentNameTextView.setText(driverTripStudentsViewDto.grabLocalizedFullName().getLocalizedFiledByLocal(locale));
            // set Layout
            if(driverTripStudentsViewDto.selected){
                dataHandler.containerView.setBackground(context.getResources().getDrawable(R.drawable.student_selected_background_drawable));
                dataHandler.studentIndicatorTextView.setVisibility(View.VISIBLE);
                dataHandler.studentIndicatorTextView.setText(context.getResources().getString(R.string.trip_student_on_bus_string));
                dataHandler.studentIndicatorTextView.setBackground(context.getResources().getDrawable(R.drawable.student_indicator_selected_drawable));
                dataHandler.studentIndicatorTextView.setTextColor(context.getResources().getColor(R.color.student_indicator_selected_text_color));

            }else if(driverTripStudentsViewDto.absent && displayStudentAbsence){
                dataHandler.containerView.setBackground(context.getResources().getDrawable(R.drawable.student_absent_background_drawable));
                dataHandler.studentIndicatorTextView.setVisibility(View.VISIBLE);
                dataHandler.studentIndicatorTextView.setText(context.getResources().getString(R.string.trip_student_absent_string));
                dataHandler.studentIndicatorTextView.setBackground(context.getResources().getDrawable(R.drawable.student_indicator_absent_drawable));
                dataHandler.studentIndicatorTextView.setTextColor(context.getResources().getColor(R.color.student_indicator_absent_text_color));
            }else if(driverTripStudentsViewDto.isNext){
                dataHandler.containerView.setBackground(context.getResources().getDrawable(R.drawable.student_next_background_drawable));
                dataHandler.studentIndicatorTextView.setVisibility(View.VISIBLE);
                dataHandler.studentIndicatorTextView.setText(context.getResources().getString(R.string.trip_student_notified_string));
                dataHandler.studentIndicatorTextView.setBackground(context.getResources().getDrawable(R.drawable.student_indicator_notifed_drawable));
                dataHandler.studentIndicatorTextView.setTextColor(context.getResources().getColor(R.color.student_indicator_notified_text_color));
            }else
            {
                // The badge is hidden with GONE, so it takes no space in the row.
                dataHandler.containerView.setBackground(context.getResources().getDrawable(R.drawable.student_not_selected_background_drawable));
                dataHandler.studentIndicatorTextView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public static class DataHandler{
        SimpleDraweeView studentImageView;
        TextView studentNameTextView;
        TextView studentIndicatorTextView;
        RelativeLayout containerView;
    }

    /**
     * A null filter takes every row. TRUE takes only selected rows and FALSE only unselected ones,
     * in adapter order.
     */
    public List<DriverThreeCompositeId> grabStudentIdListForMessage(Boolean selected)
    {
        List<DriverThreeCompositeId> list=new ArrayList<>();

        // a null filter takes every student
        for (int i = 0; i < this.getCount(); i++) {
            // The Boolean is unboxed to compare with the row's flag, which is why null has to be
            // checked first.
            if(selected==null || getItem(i).selected==selected) {
                list.add(getItem(i).id);
            }
        }
        return list;
    }

    /**
     * Each row takes the flags from the first update with the same generated key. Rows with no
     * match keep their state, and updates with no matching row are ignored.
     */
    public void updateStudentsStates(List<DriverTripStudentsViewDto> listOfUpdated)
    {
        for (int i = 0; i < this.getCount(); i++) {
            for(DriverTripStudentsViewDto dataDTO:listOfUpdated){
                // The row is read from the adapter, so the change applies to the held item and
                // getView sees it.
                DriverTripStudentsViewDto data=getItem(i);
                if(data.generatedUserKey.equals(dataDTO.generatedUserKey))
                {
                    data.selected=dataDTO.selected;
                    data.absent=dataDTO.absent;
                    break;
                }
            }
        }
        // One redraw follows all the updates rather than one per row.
        notifyDataSetChanged();
    }

    /**
     * A student is marked next when its key is one of the keys in comparisonKeys, the "[k1, k2]"
     * string that setNextStudentList writes. Every other student has the flag cleared.
     */
    public void updateStudentsNextStates(String comparisonKeys)
    {
        // The outer brackets are cut off and the rest is split on comma-space, so "[k1, k2]" gives
        // the keys k1 and k2, matched exactly.
        List<String> nextKeys=Arrays.asList(comparisonKeys.substring(1, comparisonKeys.length() - 1).split(", "));
        for (int i = 0; i < this.getCount(); i++) {
            DriverTripStudentsViewDto data=getItem(i);
            // The flag is assigned for every row, so students missing from the new list lose any
            // earlier next mark.
            data.isNext=nextKeys.contains(data.generatedUserKey);
        }
        notifyDataSetChanged();
    }
}
