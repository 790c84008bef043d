/*
 * Adapts DriverTripStudents for a grid or list. Each row comes from student_new_row_layout, and
 * its view references are cached in a DataHandler stored as the row's tag, so recycled rows skip
 * findViewById. Binding loads the student's image through a SimpleDraweeView, shows the name
 * localized by locale, and styles the row by state in a fixed priority: selected, then absent,
 * then isNext, then a plain default. Every branch sets the row background and the indicator's
 * visibility, so a recycled row never keeps the previous student's styling.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverTripStudents;
import com.norvara.eshool_driver.R;

public class StudentsAdapter extends ArrayAdapter<DriverTripStudents>
{
    /**
     * Read on each getView call, so a new value only shows once rows are bound again.
     */
    public String locale;
    /**
     * Used in getView to fetch the drawables, strings and colours for each state.
     */
    private Context context;
    /**
     * View holder kept as the row's tag; it stays valid only because every row this adapter binds
     * was inflated in getView.
     */
    public static class DataHandler
    {
        ImageView student_image;
        TextView student_name;
        TextView student_indicator_text_view;
        RelativeLayout backGround;
    }


    /**
     * The resource goes to ArrayAdapter, but getView always inflates student_new_row_layout,
     * whatever is passed.
     */
    public StudentsAdapter(@NonNull Context context, @LayoutRes int resource, String locale) {
        super(context, resource);
        this.locale = locale;
        this.context = context;

    }



    @Override
    public void add(@Nullable DriverTripStudents object) {
        super.add(object);
    }

    @Override
    public void insert(@Nullable DriverTripStudents object, int index) {
        super.insert(object, index);
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

    @Nullable
    @Override
    public DriverTripStudents getItem(int position) {
        return super.getItem(position);
    }



    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        // On a recycled row this new holder is replaced by the one stored in the row's tag.
        DataHandler dataHandler = new DataHandler();
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.student_new_row_layout, parent, false);

            dataHandler.student_image =  row.findViewById(R.id.row_student_image);
            dataHandler.student_name = row.findViewById(R.id.row_student_name);
            dataHandler.student_indicator_text_view = row.findViewById(R.id.row_student_indicator_text_view);
            dataHandler.backGround = row.findViewById(R.id.row_student_bg);
            row.setTag(dataHandler);

        } else
        {
            // The cast assumes convertView came from this adapter's getView and so carries a
            // DataHandler tag.
            dataHandler = (DataHandler) row.getTag();
        }
        DriverTripStudents driverTripStudents = getItem(position);
        if (driverTripStudents != null) {

            // The layout's row_student_image must be a SimpleDraweeView, or this cast throws
            // ClassCastException.
            SimpleDraweeView student_image =  (SimpleDraweeView)dataHandler.student_image;
            // A null or empty URL clears the image a recycled row may still show.
            if (driverTripStudents.imageURL != null && driverTripStudents.imageURL.equalsIgnoreCase("") == false)
            student_image.setImageURI(driverTripStudents.imageURL);
            else
            student_image.setImageURI((String) null);
            // getName() must not return null, or binding throws NullPointerException.
            dataHandler.student_name.setText(driverTripStudents.getName().getLocalizedFiledByLocal(this.locale));
            // Branch order sets the priority: a student with selected and absent both true is
            // shown as on the bus, not absent.
            if (driverTripStudents.selected)
            {
                dataHandler.backGround.setBackground(this.context.getResources().getDrawable(R.drawable.student_selected_background_drawable));
                dataHandler.student_indicator_text_view.setVisibility(View.VISIBLE);
                dataHandler.student_indicator_text_view.setText(this.context.getResources().getString(R.string.trip_student_on_bus_string));
                dataHandler.student_indicator_text_view.setBackground(this.context.getResources().getDrawable(R.drawable.student_indicator_selected_drawable));
                dataHandler.student_indicator_text_view.setTextColor(this.context.getResources().getColor(R.color.student_indicator_selected_text_color));
            }
            else if (driverTripStudents.absent)
            {
                dataHandler.backGround.setBackground(this.context.getResources().getDrawable(R.drawable.student_absent_background_drawable));
                dataHandler.student_indicator_text_view.setVisibility(View.VISIBLE);
                dataHandler.student_indicator_text_view.setText(this.context.getResources().getString(R.string.trip_student_absent_string));
                dataHandler.student_indicator_text_view.setBackground(this.context.getResources().getDrawable(R.drawable.student_indicator_absent_drawable));
                dataHandler.student_indicator_text_view.setTextColor(this.context.getResources().getColor(R.color.student_indicator_absent_text_color));
            }
            else if (driverTripStudents.isNext)
            {
                dataHandler.backGround.setBackground(this.context.getResources().getDrawable(R.drawable.student_next_background_drawable));
                dataHandler.student_indicator_text_view.setVisibility(View.VISIBLE);
                dataHandler.student_indicator_text_view.setText(this.context.getResources().getString(R.string.trip_student_notified_string));
                dataHandler.student_indicator_text_view.setBackground(this.context.getResources().getDrawable(R.drawable.student_indicator_notifed_drawable));
                dataHandler.student_indicator_text_view.setTextColor(this.context.getResources().getColor(R.color.student_indicator_notified_text_color));
            }
            else
            {
                // GONE hides the indicator and frees its space; its old text and colours stay but
                // are not seen.
                dataHandler.backGround.setBackground(this.context.getResources().getDrawable(R.drawable.student_not_selected_background_drawable));
                dataHandler.student_indicator_text_view.setVisibility(View.GONE);
            }

        }
        return row;
    }
}
