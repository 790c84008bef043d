/*
 * A RelativeLayout item that inflates a horizontal bottom-sheet row and fills its image and label
 * from the XML attributes bottom_tab_image_source and bottom_tab_text_value.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.CustomLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvara.eshool_driver.R;

public class CustomBottomSheetHorizontalItemView extends RelativeLayout {
    private TextView textView;
    private ImageView imageView;

    public CustomBottomSheetHorizontalItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.customBottomBarTabsAttrs, 0, 0);
        String text = t.getString(R.styleable.customBottomBarTabsAttrs_bottom_tab_text_value);
        Drawable drawable = t.getDrawable(R.styleable.customBottomBarTabsAttrs_bottom_tab_image_source);
        // Recycles the TypedArray once both values are read; the String and Drawable already taken
        // stay usable.
        t.recycle();

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.trip_bottom_sheet_horizontal_layout, this, true);
        // Inflating with attachToRoot true adds the layout's root as child 0, and the cast needs
        // that root to be a RelativeLayout.
        RelativeLayout layout = (RelativeLayout) this.getChildAt(0);

        imageView = layout.findViewById(R.id.horizontal_bottom_sheet_item_image_view);
        // Without the attribute the drawable is null, and the image from the layout stays.
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }
        textView = layout.findViewById(R.id.horizontal_bottom_sheet_item_text_view);
        textView.setText(text);
    }
}
