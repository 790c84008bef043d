/*
 * Binds TripSortedStudent items to grid rows showing a photo and a localized name, caching each
 * row's views in a TripSortingHandler stored on the row's tag. Each bind also writes the row's
 * current adapter position into that handler, which TripSortingActivity reads during drag and drop
 * to find the source and target items. getIdList returns the students' composite ids in the
 * adapter's current order for saving.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Trip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.norvara.eshool_driver.DriverVersionOnePackage.AppUtils.StudentCompositeId;
import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.TripSortedStudent;
import com.norvara.eshool_driver.R;

import java.util.ArrayList;
import java.util.List;

public class TripSortingAdapter extends ArrayAdapter<TripSortedStudent> {
    private Context context ;
    private String locale;
    private  int resource;

    public  static class TripSortingHandler{
        ImageView student_image;
        TextView student_name;

        View backGround;

        /**
         * Rewritten on every bind, because recycled rows change position; the drag code depends on
         * it being current.
         */
        int position;
    }

    public TripSortingAdapter(Context context ,  int resource ,String locale) {
        super(context,  resource);
        this.resource=resource;
        this.context=context;
        this.locale= locale;
    }


    @Override
    public void add(TripSortedStudent object) {
        super.add(object);
    }

    @Override
    public void insert(TripSortedStudent object, int index) {
        super.insert(object, index);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public TripSortedStudent getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TripSortingHandler tripSortingHandler;

        // Only freshly inflated rows get a new handler; recycled rows reuse the handler on their
        // tag.
        if(convertView == null){
            LayoutInflater layoutInflater = (LayoutInflater)  context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(resource, parent, false);

            tripSortingHandler = new TripSortingHandler();
            tripSortingHandler.student_image= convertView.findViewById(R.id.trip_sorting_students_row_img);
            tripSortingHandler.student_name=convertView.findViewById(R.id.trip_sorting_students_row_name);
            tripSortingHandler.backGround=convertView.findViewById(R.id.trip_sorting_students_row_bg);

            convertView.setTag(tripSortingHandler);
        }else {
            tripSortingHandler = (TripSortingHandler) convertView.getTag();
        }

        TripSortedStudent sortedStudent =getItem(position);

        SimpleDraweeView student_image = (SimpleDraweeView) tripSortingHandler.student_image;
        // A null or empty URL clears the image, so a recycled row does not keep showing the
        // previous student's photo.
        if(sortedStudent.imageURL!=null && !sortedStudent.imageURL.equalsIgnoreCase("")){
            student_image.setImageURI(sortedStudent.imageURL);
        }else {
            student_image.setImageURI((String) null);
        }
        tripSortingHandler.student_name.setText(sortedStudent.localizedName.getLocalizedFiledByLocal(locale));

        tripSortingHandler.position= position;

        return  convertView;
    }

    /**
     * Collects the ids in display order, so index 0 is the first row; an empty adapter gives an
     * empty list.
     */
    public List<StudentCompositeId> getIdList() {
        List<StudentCompositeId> idList = new ArrayList<>();

        for(int i =0;i< getCount();i++){
            TripSortedStudent sortedStudent = getItem(i);
            idList.add(sortedStudent.compositeId);
        }

        return idList;
    }
}
