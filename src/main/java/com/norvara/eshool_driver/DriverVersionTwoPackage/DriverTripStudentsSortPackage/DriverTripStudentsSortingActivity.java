/*
 * Lets the driver reorder one trip's students by drag and drop in a grid and save that order to
 * the local database. onCreate registers the activity in the application context, reads the trip
 * id, and loads the stored students into the adapter as view rows. A long press attaches this
 * activity as drag listener to the visible rows and starts dragging the pressed row. onDrag
 * remembers the dragged row, marks drop targets, scrolls near the edges and, on drop, moves the
 * row within the adapter. Save writes the adapter's list for the trip and closes; back closes
 * without writing.
 */
package com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsSortPackage;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.DragEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverCommonDtosPackage.DriverThreeCompositeId;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverDatabasePackage.DatabaseDtos.DriverTripStudentsDB;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverMainContext;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsPackage.ViewDtos.DriverTripStudentsViewDto;
import com.norvara.eshool_driver.DriverVersionTwoPackage.DriverTripStudentsSortPackage.Adapters.DriverTripSortStudentsListAdapter;
import com.norvara.eshool_driver.R;

import java.util.ArrayList;
import java.util.List;

public class DriverTripStudentsSortingActivity extends AppCompatActivity implements AdapterView.OnItemLongClickListener,
        View.OnClickListener, View.OnDragListener
{
    private final int REQUEST_CAMERA_PERMISSION = 201;
    /**
     * A row whose top lies within this many pixels of the grid's top or bottom edge starts
     * auto-scrolling during a drag.
     */
    private static final int THRESHOLD = 100;
    /**
     * Number of positions the grid scrolls on each drag-location event near an edge.
     */
    private static final int OFFSET = 3;
    private DriverMainContext driverMainContext;
    private GridView studentListView;
    private ImageView toolbarBackImageView;
    private TextView toolbarSaveTextView;
    /**
     * Set on ACTION_DRAG_STARTED and read on enter and drop; every row listener receives the start
     * event and writes the same values.
     */
    private int draggedIndex;
    DriverTripStudentsViewDto dragged;
    private DriverTripSortStudentsListAdapter driverTripStudentsListAdapter;
    /**
     * Stays 0 when the intent carries no trip id extra, and both loading and saving then use 0.
     */
    private int tripId;
    private String locale;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._driver_students_sorting_activity_main_layout);
        driverMainContext = (DriverMainContext) getApplicationContext();
        // Makes this screen reachable from the application context; finishThisActivity and
        // onDestroy clear it again.
        driverMainContext.setDriverTripStudentsSortingActivity(this);
        locale = driverMainContext.getLocale();
        Intent intent = getIntent();
        if (intent.hasExtra("DRIVER_TRIP_ID_FLAG"))
            tripId = intent.getIntExtra("DRIVER_TRIP_ID_FLAG", -1);
        // Views come first because populateTripStudentsFromDatabase uses the grid.
        initViews();
        populateTripStudentsFromDatabase();

    }

    private void initViews()
    {
        studentListView = findViewById(R.id.trip_sorting_students_grid);
        toolbarBackImageView = findViewById(R.id.trip_sorting_students_back_btn);
        toolbarSaveTextView = findViewById(R.id.trip_sorting_students_save_btn);
        toolbarBackImageView.setOnClickListener(this);
        toolbarSaveTextView.setOnClickListener(this);
    }

    private void populateTripStudentsFromDatabase()
    {
        // The rows keep the order returned here, which is the starting order the driver edits.
        List<DriverTripStudentsDB> tripStudentsFromDB = driverMainContext.getDriverDataBaseFunctions().grabDriverTripStudents(tripId);
        driverTripStudentsListAdapter = new DriverTripSortStudentsListAdapter(this, R.layout._driver_student_list_item_layout, locale);
        studentListView.setAdapter(driverTripStudentsListAdapter);
        driverTripStudentsListAdapter.addAll(generateViewDtos(tripStudentsFromDB));
        // Dragging is enabled only once the grid has its adapter and rows.
        studentListView.setOnItemLongClickListener(this);
    }

    /**
     * Copies each stored record field by field in list order; position is not set here, and an
     * empty list gives an empty result.
     */
    private List<DriverTripStudentsViewDto> generateViewDtos(List<DriverTripStudentsDB> tripStudentsFromDB)
    {
        List<DriverTripStudentsViewDto> tripStudentsViewDtos = new ArrayList<>();
        for (DriverTripStudentsDB driverTripStudentsDB: tripStudentsFromDB)
        {
            DriverTripStudentsViewDto driverTripStudentsViewDto = new DriverTripStudentsViewDto();
            driverTripStudentsViewDto.generatedUserKey = driverTripStudentsDB.generatedUserKey;
            driverTripStudentsViewDto.imageURL = driverTripStudentsDB.imageURL;
            driverTripStudentsViewDto.fullName = driverTripStudentsDB.fullName;
            driverTripStudentsViewDto.tripId = driverTripStudentsDB.tripId;
            driverTripStudentsViewDto.id1 = driverTripStudentsDB.id1;
            driverTripStudentsViewDto.id2 = driverTripStudentsDB.id2;
            driverTripStudentsViewDto.sessionId = driverTripStudentsDB.sessionId;
            driverTripStudentsViewDto.absent = driverTripStudentsDB.absent;
            driverTripStudentsViewDto.selected = driverTripStudentsDB.selected;
            driverTripStudentsViewDto.isNext = driverTripStudentsDB.isNext;
            driverTripStudentsViewDto.latitude = driverTripStudentsDB.latitude;
            driverTripStudentsViewDto.longitude = driverTripStudentsDB.longitude;
            driverTripStudentsViewDto.locationDescription = driverTripStudentsDB.locationDescription;
            // The composite id is built from id1, id2 and sessionId, in that order.
            driverTripStudentsViewDto.id = new DriverThreeCompositeId(driverTripStudentsDB.id1, driverTripStudentsDB.id2, driverTripStudentsDB.sessionId);
            tripStudentsViewDtos.add(driverTripStudentsViewDto);
        }
        return tripStudentsViewDtos;
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent)
    {
        // Stays false for unhandled actions and for ACTION_DRAG_LOCATION away from the edges; the
        // handled cases set it to true.
        boolean isDragableArea = false;
        int studentListViewMeasuredHeight = studentListView.getMeasuredHeight();
        switch (dragEvent.getAction()) {
            case DragEvent.ACTION_DRAG_STARTED: {
                // The local state is the row view passed to the drag call in onItemLongClick; its
                // tag holds the adapter position of the dragged row.
                View dragView = (View) dragEvent.getLocalState();
                DriverTripSortStudentsListAdapter.DataHandler dragHandler = (DriverTripSortStudentsListAdapter.DataHandler) dragView.getTag();
                draggedIndex = dragHandler.position;
                dragged = driverTripStudentsListAdapter.getItem(draggedIndex);
                // Returning true here is what lets this row receive the later events of the drag.
                return true;
            }
            case DragEvent.ACTION_DRAG_ENTERED: {
                View v = view.findViewById(R.id.trip_sorting_students_row_ready_to_drop);
                DriverTripSortStudentsListAdapter.DataHandler targetHandler = (DriverTripSortStudentsListAdapter.DataHandler) view.getTag();
                int targetIndex = targetHandler.position;
                // The drop indicator appears only on rows other than the dragged one.
                if (targetIndex != draggedIndex) {
                    v.setVisibility(View.VISIBLE);
                }
                isDragableArea = true;
            }
            break;
            case DragEvent.ACTION_DRAG_EXITED: {
                View v = view.findViewById(R.id.trip_sorting_students_row_ready_to_drop);
                v.setVisibility(View.GONE);
                isDragableArea = true;
            }
            break;
            case DragEvent.ACTION_DRAG_LOCATION: {
                // getY is the hovered row's top inside the grid, not the finger position. With a
                // grid 1000 pixels tall, a row at 950 exceeds 900 and scrolls down 3 positions, a
                // row at 40 is under 100 and scrolls up, and a row at 500 returns false.
                float y = view.getY();
                // Auto-scroll the grid when dragging near its top or bottom edge
                if (y > studentListViewMeasuredHeight - THRESHOLD) {
                    studentListView.smoothScrollByOffset(OFFSET);
                    isDragableArea = true;
                } else if (y < THRESHOLD) {
                    studentListView.smoothScrollByOffset(-OFFSET);
                    isDragableArea = true;
                }
            }
            break;
            case DragEvent.ACTION_DROP: {
                // Dropping a row on itself returns false and leaves the order unchanged.
                if (dragEvent.getLocalState() == view)
                    return false;
                View v = view.findViewById(R.id.trip_sorting_students_row_ready_to_drop);
                v.setVisibility(View.GONE);
                DriverTripSortStudentsListAdapter.DataHandler targetHandler = (DriverTripSortStudentsListAdapter.DataHandler) view.getTag();
                int targetIndex = targetHandler.position;
                // The row is removed and then inserted at the target index. In A B C D, dropping A
                // on C gives B C A D, so a row moved down lands after the target. Dropping D on B
                // gives A D B C, so a row moved up lands before it.
                driverTripStudentsListAdapter.remove(dragged);
                driverTripStudentsListAdapter.insert(dragged, targetIndex);
                driverTripStudentsListAdapter.notifyDataSetChanged();
                isDragableArea = true;
            }
            // Also reached from ACTION_DROP, which has no break; both paths end with true.
            case DragEvent.ACTION_DRAG_ENDED:
                isDragableArea = true;
                break;
            default:
                break;
        }
        return isDragableArea;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l)
    {
        // pointToPosition at the row's own top-left corner gives its adapter position, and
        // INVALID_POSITION is -1, so any valid row passes the check.
        int x = (int)view.getX();
        int y = (int)view.getY();
        int itemPosition = studentListView.pointToPosition(x,y);

        if (itemPosition > AdapterView.INVALID_POSITION) {
            // Only rows laid out at this moment get this activity as drag listener, and each later
            // long press sets it again.
            int count = studentListView.getChildCount();
            for(int idx=0;idx<count;idx++)
            {
                View studentListItem = studentListView.getChildAt(idx);
                studentListItem.setOnDragListener(this);
            }
            // Child views are indexed from the first visible row: with position 6 and first
            // visible position 4, the row is child 2.
            int wantedPosition = itemPosition - studentListView.getFirstVisiblePosition();
            View wantedView = studentListView.getChildAt(wantedPosition);
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(wantedView);
            // startDragAndDrop exists from API 24; older devices use startDrag with the same
            // arguments.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                wantedView.startDragAndDrop(null, shadowBuilder, wantedView, 0);
            } else {
                wantedView.startDrag(null, shadowBuilder, wantedView, 0);
            }
        }
        // Returning false leaves the long click unconsumed.
        return false;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.trip_sorting_students_back_btn:
                finishThisActivity();
                break;
            case R.id.trip_sorting_students_save_btn:
                // Saves the rows for this trip in their current adapter order before closing.
                driverMainContext.getDriverDataBaseFunctions().updateTripStudentsSorting(tripId, driverTripStudentsListAdapter.getStudentsList());
                finishThisActivity();
                break;
            default:
        }
    }

    private void finishThisActivity()
    {
        // Clears the registration before finishing so the application context no longer holds this
        // screen.
        driverMainContext.setDriverTripStudentsSortingActivity(null);
        finish();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // a screen closed by system back leaves no reference behind
        if (driverMainContext.getDriverTripStudentsSortingActivity() == this)
        {
            driverMainContext.setDriverTripStudentsSortingActivity(null);
        }
    }


}
