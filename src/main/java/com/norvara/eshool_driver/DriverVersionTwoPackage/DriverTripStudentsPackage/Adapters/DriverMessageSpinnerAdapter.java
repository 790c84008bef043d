/*
 * Spinner adapter for trip message entries that shows each entry's message text. The closed
 * spinner uses the layout resource passed in, while the open list uses a fixed dropdown layout.
 * Both getView and getDropDownView inflate a fresh row, fill its single text view from getItem and
 * return it. The add, insert and clear methods pass straight to ArrayAdapter, except add(int,
 * item), which appends.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverMessagesDB;
import com.norvara.eshool_driver.R;

import java.util.Collection;

public class DriverMessageSpinnerAdapter extends ArrayAdapter<DriverMessagesDB> {

    /**
     * This layout is inflated for the closed spinner's row only.
     */
    private int resource;

    public DriverMessageSpinnerAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    @Override
    public void clear() {
        super.clear();
    }

    public void addAll(Collection<? extends DriverMessagesDB> collection) {
        super.addAll(collection);
    }

    public void add(DriverMessagesDB object) {
        super.add(object);
    }

    // the position is ignored; the item is appended at the end
    public void add(int position, DriverMessagesDB object) {
        super.add(object);
    }

    public void insert(DriverMessagesDB object, int index) {
        super.insert(object, index);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public DriverMessagesDB getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is local and is never stored as a tag, so each call looks the text view up
        // again.
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(resource, parent,false);
        DataHandler holder = new DataHandler();
        holder.messageText = row.findViewById(R.id.spinner_data_text_view);
        DriverMessagesDB item = getItem(position);
        // A null item leaves the inflated text view as the layout defines it.
        if(item!=null) {
            holder.messageText.setText(item.message);
        }
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Dropdown rows always use spinner_dropdown_layout, whatever resource the constructor
        // received.
        View row = inflater.inflate(R.layout.spinner_dropdown_layout,parent,false);
        DataHandler holder = new DataHandler();
        holder.messageDropDownName = row.findViewById(R.id.spinner_row_text);
        DriverMessagesDB item = getItem(position);
        if(item!=null) {
            holder.messageDropDownName.setText(item.message);
        }
        return row;
    }

    /**
     * Only one field is set per row: messageText for the closed view, messageDropDownName for the
     * dropdown.
     */
    static class DataHandler{
        TextView messageText;
        TextView messageDropDownName;
    }
}
