/*
 * Adapts LanguageDto items into rows of a language picker, drawing each row from its selected,
 * restricted and pending flags. getView reuses rows through a view holder stored in the row tag.
 * updatePendingLanguage toggles which item is pending and redraws the list, and
 * grabPendingLanguage returns the pending item. The constructor passes no items to the superclass,
 * so rows appear only after items are added.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.norvara.eshool_driver.DriverVersionOnePackage.LanguagePackage.Objects.LanguageDto;
import com.norvara.eshool_driver.R;

public class LanguageListDialogAdapter extends ArrayAdapter<LanguageDto> {
    private int resource;
    private Context context;
    private String locale;

    public LanguageListDialogAdapter(@NonNull Context context, int resource, String locale) {
        super(context, resource);
        this.resource = resource;
        this.context = context;
        this.locale = locale;
    }

    /**
     * View holder kept in each row's tag, so findViewById runs only when a row is first inflated
     * and reused rows skip the lookups.
     */
    public static class DataHandler {
        TextView languageTextView;
        ImageView selectedImageView;
        RelativeLayout languageContainer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DataHandler handler;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
            handler = new DataHandler();
            handler.languageContainer = convertView.findViewById(R.id.language_container_relative_layout);
            handler.languageTextView = convertView.findViewById(R.id.language_text_view);
            handler.selectedImageView = convertView.findViewById(R.id.language_selected_image_view);
            convertView.setTag(handler);
        } else {
            handler = (DataHandler) convertView.getTag();
        }

        LanguageDto listModel = getItem(position);
        if (listModel != null) {
            handler.languageTextView.setText(listModel.language);
            // A selected, restricted, non-pending language gets the disabled background and
            // disabled text; every other flag combination gets the normal background with enabled
            // text. For example, selected=true, isRestricted=true and isPending=false is drawn
            // disabled, but the same item with isPending=true is drawn enabled.
            if (listModel.selected) {
                handler.selectedImageView.setVisibility(View.VISIBLE);
                if (listModel.isRestricted) {
                    if (listModel.isPending) {
                        handler.languageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.language_item_list_background_drawable));
                        handler.languageTextView.setEnabled(true);
                    } else {
                        handler.languageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.language_item_list_disabled_background_drawable));
                        handler.languageTextView.setEnabled(false);
                    }
                } else {
                    handler.languageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.language_item_list_background_drawable));
                    handler.languageTextView.setEnabled(true);
                }
            } else {
                handler.selectedImageView.setVisibility(View.GONE);
                handler.languageContainer.setBackground(ContextCompat.getDrawable(context, R.drawable.language_item_list_background_drawable));
                handler.languageTextView.setEnabled(true);
            }
            // The container's selected state mirrors isPending regardless of the other flags,
            // letting a state-aware background mark the pending row.
            handler.languageContainer.setSelected(listModel.isPending);
        }

        return convertView;
    }

    /**
     * Toggles the item whose acronym matches and clears every other item, so picking the same
     * language twice unpends it. With en pending, a call with "ku" leaves only ku pending; a
     * second call with "ku" leaves none pending.
     */
    public void updatePendingLanguage(String languageAcronymToSetAsPending) {
        for (int i = 0; i < getCount(); i++) {
            LanguageDto language = getItem(i);
            if (language.languageAcronym.equals(languageAcronymToSetAsPending)) {
                language.isPending = !language.isPending;
            } else {
                language.isPending = false;
            }
        }
        // Redraws the rows so backgrounds and selection reflect the new flags.
        notifyDataSetChanged();
    }

    /**
     * Returns the first pending item in list order, or null when no item is pending.
     */
    public LanguageDto grabPendingLanguage() {
        for (int i = 0; i < getCount(); i++) {
            LanguageDto language = getItem(i);
            if (language != null && language.isPending) {
                return language;
            }
        }
        return null;
    }
}
