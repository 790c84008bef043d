/*
 * Shows the host StudentsActivity's shared StudentsAdapter in a GridView whose column count
 * follows the screen width and is recomputed on configuration changes. Item clicks go to the
 * activity, and each scroll-state change calls the activity's onScroll. The host must be a
 * StudentsActivity, since it is cast to one in several places.
 */
package com.norvara.eshool_driver.DriverVersionOnePackage.Student;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.norvara.eshool_driver.R;

public class StudentsFragment extends Fragment implements AbsListView.OnScrollListener
{
    StudentsAdapter studentsAdapter;
    GridView studentGrid;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // studentGrid is set in onCreateView; the width, and so the column count, changes on
        // rotation.
        studentGrid.setNumColumns(factorGridColumnNumber());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view  =  inflater.inflate(R.layout.sudents_fragment, container, false);
        // The adapter belongs to the activity, so the grid shows the same data the activity
        // updates.
        studentsAdapter = ((StudentsActivity)getActivity()).getStudentsAdapter();
        studentGrid = view.findViewById(R.id.student_grid_view);
        studentGrid.setNumColumns(factorGridColumnNumber());
        studentGrid.setOnScrollListener(this);
        studentGrid.setOnItemClickListener((StudentsActivity)getActivity());
        studentGrid.setAdapter(studentsAdapter);
        // Consume every touch on the root except move events.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return motionEvent.getAction() != MotionEvent.ACTION_MOVE;
            }


        });

        return view;


    }



    // One column per 300dp of screen width.
    private int factorGridColumnNumber()
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // For example, 1080 px at density 3 gives 1080 / 900 = 1.2, so 1 column; 2560 px at
        // density 2 gives 4 columns. Widths under 300dp give 0.
        return (int)(displaymetrics.widthPixels / (300 * getResources().getDisplayMetrics().density));
    }


    /**
     * Called on each change between idle, touch scroll and fling.
     */
    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

        ((StudentsActivity)getActivity()).onScroll();
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
