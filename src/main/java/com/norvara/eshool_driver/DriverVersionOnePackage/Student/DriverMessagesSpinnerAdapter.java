/*
 * Backs a spinner of DriverMessages entries and shows each entry's message text. The closed
 * spinner row is inflated from the layout passed to the constructor, while open dropdown rows
 * always use spinner_dropdown_layout. Both views inflate a new row on every call instead of
 * reusing convertView. The list-changing overrides pass straight through to ArrayAdapter, which
 * keeps the items and their order.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Student;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvara.eshool_driver.DriverVersionOnePackage.Utils.DriverMessages;
import com.norvara.eshool_driver.R;

import java.util.Collection;

public class DriverMessagesSpinnerAdapter extends ArrayAdapter<DriverMessages> {

    /**
     * Layout used only by getView for the closed spinner row; dropdown rows ignore it.
     */
    private int resource;
    /**
     * Holds a row's text views; getView fills only messageText and getDropDownView fills only
     * messageDropDownName, and neither is kept after the call.
     */
    static class DataHandler {
        TextView messageText;
        TextView messageDropDownName;
    }

    public DriverMessagesSpinnerAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    public void addAll(@NonNull Collection<? extends DriverMessages> collection) {
        super.addAll(collection);
    }

    @Override
    public void add(@Nullable DriverMessages object) {
        super.add(object);
    }

    // The position is ignored; the item is appended.
    public void add(int position, @Nullable DriverMessages object) {
        super.add(object);
    }

    @Override
    public void insert(@Nullable DriverMessages object, int index) {
        super.insert(object, index);
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

    @Nullable
    @Override
    public DriverMessages getItem(int position) {
        return super.getItem(position);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the spinner adds the returned row to its parent itself.
        View row = inflater.inflate(this.resource, parent, false);
        DataHandler dataHandler = new DataHandler();
        dataHandler.messageText =  row.findViewById(R.id.spinner_data_text_view);
        DriverMessages driverMessages = getItem(position);
        // A null item leaves the text view as the layout defines it.
        if (driverMessages != null) {

            dataHandler.messageText.setText(driverMessages.message);

        }
        return row;
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The dropdown layout is fixed here and does not depend on the constructor's resource.
        View row = inflater.inflate(R.layout.spinner_dropdown_layout, parent, false);
        DataHandler dataHandler = new DataHandler();
        dataHandler.messageDropDownName = row.findViewById(R.id.spinner_row_text);
        DriverMessages driverMessages = getItem(position);
        if (driverMessages != null) {

            dataHandler.messageDropDownName.setText(driverMessages.message);

        }
        return row;

    }
}
