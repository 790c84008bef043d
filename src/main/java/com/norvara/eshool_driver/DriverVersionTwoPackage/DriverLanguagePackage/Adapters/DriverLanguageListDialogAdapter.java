/*
 * Shows a list of languages as rows and tracks which one the user has marked as pending. Each row
 * shows the language name, a mark image for the entry flagged selected, and a background and label
 * state derived from the selected, restricted and pending flags. updatePendingLanguage moves the
 * pending mark and redraws the list, and grabPendingLanguage reads it back.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLanguagePackage.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverLanguagePackage.DriverLanguageDto;
import com.norvara.eshool_driver.R;

public class DriverLanguageListDialogAdapter extends ArrayAdapter<DriverLanguageDto> {

    /**
     * Layout resource inflated for every new row; it must contain the three view ids looked up in
     * getView.
     */
    private int resource;
    private Context context;
    private String locale;

    /**
     * Starts with an empty item list, so entries must be added through the inherited ArrayAdapter
     * methods before any row appears.
     */
    public DriverLanguageListDialogAdapter(Context context, int resource,String locale) {
        super(context, resource);
        this.resource = resource;
        this.context  = context;
        this.locale   = locale;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        DataHandler viewHandler;

        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and kept in the tag; recycled rows reuse that holder.
        if (convertView == null) {

            LayoutInflater inflater     = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView                 = inflater.inflate(resource, parent, false);

            viewHandler                 = new DataHandler();

            viewHandler.languageContainer
                    = convertView.findViewById(R.id.language_container_relative_layout);

            viewHandler.languageTextView
                    = convertView.findViewById(R.id.language_text_view);

            viewHandler.selectedImageView
                    = convertView.findViewById(R.id.language_selected_image_view);

            convertView.setTag( viewHandler );
        }
        else
        {
            viewHandler = (DataHandler) convertView.getTag();
        }

        DriverLanguageDto data = getItem(position);
        if( data != null )
        {
            viewHandler.languageTextView.setText( data.language );

            // Every branch sets visibility, background and enabled state, because a recycled row
            // still carries the state of the item it last showed.
            if( data.selected )
            {
                viewHandler.selectedImageView.setVisibility( View.VISIBLE );
                // Example: selected true, restricted true and pending false give the disabled
                // background and a disabled label; the same entry once pending gets the normal
                // background back.
                if( data.isRestricted && ! data.isPending  )
                {
                    viewHandler.languageContainer.setBackground(
                            ContextCompat.getDrawable(context,
                                    R.drawable.language_item_list_disabled_background_drawable)
                    );
                    viewHandler.languageTextView.setEnabled( false );
                }
                else
                {
                    viewHandler.languageContainer.setBackground(
                            ContextCompat.getDrawable(context,
                                    R.drawable.language_item_list_background_drawable)
                    );
                    viewHandler.languageTextView.setEnabled( true );
                }
            }
            else
            {
                viewHandler.selectedImageView.setVisibility( View.GONE );
                viewHandler.languageContainer.setBackground(
                        ContextCompat.getDrawable(context,
                                R.drawable.language_item_list_background_drawable)
                );
                viewHandler.languageTextView.setEnabled( true );
            }

            // The container's view selected state follows isPending, not the selected field.
            viewHandler.languageContainer.setSelected( data.isPending );
        }

        return convertView;
    }

    /**
     * Toggles the pending flag of entries whose acronym matches and clears it on all others, then
     * redraws: passing en twice sets then clears it, and passing fr next moves it. Expects every
     * item and acronym to be non-null.
     */
    public void updatePendingLanguage( String languageAbbreviation )
    {
        DriverLanguageDto data;

        for( int i = 0 ; i < getCount() ; i ++ )
        {
            data = getItem( i );
            if( data.languageAcronym.equals( languageAbbreviation ) )
                data.isPending = !data.isPending;
            else
                data.isPending = false;
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the first pending entry in list order, or null when none is pending.
     */
    public DriverLanguageDto grabPendingLanguage()
    {
        DriverLanguageDto data;

        for( int i = 0 ; i < getCount() ; i ++ )
        {
            data = getItem( i );
            if( data != null && data.isPending )
                return data;
        }

        return null;
    }

    /**
     * Holds one row's views so the lookups happen only when a row is inflated.
     */
    public static class DataHandler
    {
        RelativeLayout languageContainer;
        TextView languageTextView;
        ImageView selectedImageView;
    }
}
