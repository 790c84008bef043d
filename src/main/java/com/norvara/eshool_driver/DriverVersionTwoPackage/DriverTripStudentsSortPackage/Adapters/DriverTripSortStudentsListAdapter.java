/*
 * Supplies the rows of a list of trip students, each showing the student's photo and their name in
 * the given locale, and reports the list's current order back. getView inflates a row layout only
 * when no recycled view is offered, caches the row's child views in a DataHandler kept as the
 * view's tag, and refills them for each position. getStudentsList walks the adapter's items in
 * display order and writes each item's index into its position field.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsSortPackage.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.ViewDtos.DriverTripStudentsViewDto;
import com.norvara.eshool_driver.R;

import java.util.ArrayList;
import java.util.List;

public class DriverTripSortStudentsListAdapter extends ArrayAdapter<DriverTripStudentsViewDto> {
    private Context context;
    private String locale;

    public DriverTripSortStudentsListAdapter(Context context, int resource, String locale) {
        super(context, resource);
        this.locale = locale;
        this.context = context;
    }

    @Override
    public void add(DriverTripStudentsViewDto object) {
        super.add(object);
    }

    @Override
    public void insert(DriverTripStudentsViewDto object, int index) {
        super.insert(object, index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        DataHandler dataHandler;

        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are looked up once; recycled rows reuse the handler stored in their tag.
        if (row == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            row = layoutInflater.inflate(R.layout._driver_students_sorting_list_item_layout, parent, false);

            dataHandler = new DataHandler();
            dataHandler.studentImageView = row.findViewById(R.id.trip_sorting_students_row_img);
            dataHandler.studentNameTextView = row.findViewById(R.id.trip_sorting_students_row_name);
            dataHandler.backGround = row.findViewById(R.id.trip_sorting_students_row_bg);
            dataHandler.containerView = row.findViewById(R.id.row_student_bg);

            row.setTag(dataHandler);
        } else {
            dataHandler = (DataHandler) row.getTag();
        }

        DriverTripStudentsViewDto viewDto = this.getItem(position);
        if (viewDto != null) {

            // A null or empty URL leaves the image view as it was.
            if (viewDto.imageURL != null && !viewDto.imageURL.equalsIgnoreCase("")) {
                dataHandler.studentImageView.setImageURI(viewDto.imageURL);
            }
            dataHandler.studentNameTextView.setText(viewDto.grabLocalizedFullName().getLocalizedFiledByLocal(locale));
            // Every bound row is reset to the not-selected background, so a recycled row does not
            // carry over another student's background.
            dataHandler.containerView.setBackground(context.getResources().getDrawable(R.drawable.student_not_selected_background_drawable));
            dataHandler.position = position;
        }

        return row;
    }

    static public class DataHandler {
        public int position;
        SimpleDraweeView studentImageView;
        TextView studentNameTextView;
        TextView studentIndicatorTextView;
        LinearLayout backGround;
        RelativeLayout containerView;

    }

    /**
     * Items come back in the adapter's current order, and each one's position field is overwritten
     * with its index; for example, the third row gets 2. The list holds the adapter's own item
     * objects, so the adapter's items carry the new positions too.
     */
    public List<DriverTripStudentsViewDto> getStudentsList() {
        List<DriverTripStudentsViewDto> driverTripStudentsViewDtos = new ArrayList<>();
        for (int i = 0; i < this.getCount(); i ++) {
            DriverTripStudentsViewDto viewDto = this.getItem(i);
            viewDto.position = i;
            driverTripStudentsViewDtos.add(viewDto);
        }
        return driverTripStudentsViewDtos;
    }

}
